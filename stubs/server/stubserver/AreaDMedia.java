// Backend stand-in: the routes of area D's media and old album screens.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

import static stubserver.Http.need;
import static stubserver.Store.o;

/**
 * Old ("SpaceAlbumInfo") albums: table "albums" {guid,title,content,classGuid,prtGuid,name,isvisible,limit,bookface,time},
 * photos in table "images" {guid,albumGuid,userGuid,img,ThumbImg,title,content,time}. The list routes are in AreaA.
 */
final class AreaDMedia {
	private AreaDMedia() {
	}

	static void register(Http.Routes r, Store s) {
		// a head teacher hides a class album from the class
		r.get("SpaceAlbumInfo/HideAlbum/*", q -> {
			need(s.byGuid("albums", q.p(0)), "album").put("isvisible", 0);
			return "true";
		});

		// an album and its photos go
		r.get("SpaceAlbumInfo/DeleteAlbum/*", q -> {
			JSONObject a = need(s.byGuid("albums", q.p(0)), "album");
			s.t("albums").remove(a);
			s.t("images").removeIf(i -> a.getString("guid").equals(i.getString("albumGuid")));
			return "true";
		});

		// a new album (no guid, or the zero guid) or an edit; limit 1 (不公开) keeps it out of the class's list
		r.post("SpaceAlbumInfo/SaveAlbum", q -> {
			JSONObject b = q.json();
			String title = b.getString("title");
			if (title == null || title.trim().isEmpty()) {
				return "false";
			}
			String guid = b.getString("guid");
			JSONObject a;
			if (guid == null || guid.isEmpty() || Store.ZERO.equals(guid)) {
				JSONObject u = need(s.user(b.getString("prtGuid")), "user");
				a = s.add("albums", o("guid", Store.guid(), "classGuid", u.getString("classGuid"), "prtGuid", u.getString("guid"),
						"name", u.getString("name"), "bookface", "", "time", Store.now()));
			} else {
				a = need(s.byGuid("albums", guid), "album");
			}
			int limit = b.getIntValue("limit");
			a.put("title", title);
			a.put("content", b.getString("content") == null ? "" : b.getString("content"));
			a.put("limit", limit);
			a.put("isvisible", limit == 1 ? 0 : 1);
			return "true";
		});

		// photo operations of an album
		r.get("SpaceAlbumInfo/SetBookFace/*/*", q -> {
			JSONObject a = need(s.byGuid("albums", q.p(0)), "album");
			JSONObject img = need(s.byGuid("images", q.p(1)), "photo");
			a.put("bookface", img.getString("img"));
			return "true";
		});
		r.get("SpaceAlbumInfo/DeleteImg/*", q -> s.t("images").remove(need(s.byGuid("images", q.p(0)), "photo")) ? "true" : "false");
		r.post("SpaceAlbumInfo/DeleteImgs", q -> {
			JSONObject b = q.json();
			List<String> guids = Arrays.asList(String.valueOf(b.getString("guids")).split(","));
			String album = b.getString("albumGuid");
			return s.t("images").removeIf(i -> guids.contains(i.getString("guid")) && album.equals(i.getString("albumGuid")))
					? "OK" : "false";
		});
		r.post("SpaceAlbumInfo/MoveImgs", q -> {
			JSONObject b = q.json();
			List<String> guids = Arrays.asList(String.valueOf(b.getString("guids")).split(","));
			String album = b.getString("albumGuid");
			String to = need(s.byGuid("albums", b.getString("newAlbumGuid")), "album").getString("guid");
			List<JSONObject> moved = s.where("images", i -> guids.contains(i.getString("guid")) && album.equals(i.getString("albumGuid")));
			for (JSONObject i : moved) {
				i.put("albumGuid", to);
			}
			return moved.isEmpty() ? "false" : "OK";
		});

		// a photo's title and description
		r.post("SpaceAlbumInfo/UpdateImg", q -> {
			JSONObject b = q.json();
			JSONObject img = need(s.byGuid("images", b.getString("guid")), "photo");
			img.put("title", b.getString("title") == null ? "" : b.getString("title"));
			img.put("content", b.getString("content") == null ? "" : b.getString("content"));
			return "true";
		});

		// a photo stored by the upload host joins an album (answers {result, msg = points of the route's rule})
		Http.Handler addImg = q -> {
			JSONObject b = q.json();
			JSONObject a = need(s.byGuid("albums", b.getString("albumGuid")), "album");
			JSONObject u = need(s.user(b.getString("userGuid")), "user");
			String img = String.valueOf(b.getString("img")).replaceFirst("^http://[^/]+", ""); // the upload's URL or path
			if (!img.startsWith("/") || !s.files.containsKey(img)) {
				return o("result", false, "msg", 0);
			}
			String url = "http://phone.eduapp.example" + img;
			s.add("images", o("guid", Store.guid(), "albumGuid", a.getString("guid"), "userGuid", u.getString("guid"), "img", url,
					"ThumbImg", url, "title", "无标题", "content", "", "time", Store.now()));
			if (a.getString("bookface") == null || a.getString("bookface").isEmpty()) {
				a.put("bookface", url);
			}
			return o("result", true, "msg", AreaD.points(s, u, q.path.substring(q.path.lastIndexOf('/') + 1)));
		};
		r.post("SpaceAlbumInfo/AddImgPoint", addImg);
		r.post("SpaceAlbumInfo/AddImg", addImg);
	}
}

// Backend stand-in: the routes of area D, class album, photo and file uploads, media.
package stubserver;

import static stubserver.Http.need;
import static stubserver.Store.o;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Class albums share the "albums" and "images" tables with the space album routes. Album: guid, title, content,
 * classGuid, prtGuid (creator), name, isvisible, limit, bookface ("" = the newest photo), readtimes, time (last
 * change). Image: guid, albumGuid, userGuid, img, ThumbImg, title, content, time. Album comment ("albumReviews"): guid,
 * albumGuid, pGuid (zero guid, or the comment replied to), userGuid, userName, targetUserGuid, targetUserName,
 * content, time.
 */
final class AreaD {
	private AreaD() {
	}

	static void register(Http.Routes r, Store s) {
		// album photos and message attachments (multipart, one file a request; also served over HTTPS, see
		// StubServer): the stored path is the reply, e.g. /upload/album/<guid>_x.jpg
		Http.Handler upload = AreaF.upload(s);
		r.post("ashx/FileAPPAlbumHandler.ashx", upload);
		r.post("ashx/FileAPPHeadHandler.ashx", upload);

		// a class's albums, newest change first ("MyInfo/GetClassAllAlbum//{class}" lands here too)
		r.get("MyInfo/GetClassAllAlbum/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : Store.newestFirst(s.where("albums", a -> q.p(0).equals(a.getString("classGuid"))))) {
				out.add(o("guid", a.getString("guid"), "title", a.getString("title"), "content", str(a, "content"),
						"bookface", cover(s, a), "imgCount", photos(s, a.getString("guid")).size(),
						"readtimes", a.getIntValue("readtimes"), "createTimeStr", a.getString("time")));
			}
			return out;
		});

		// new album (zero albumGuid, in classGuid) or an edit of title and description
		r.post("MyInfo/SaveClassAlbumNew", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			String title = str(b, "title").trim();
			if (u == null || title.isEmpty()) {
				return o("code", 0, "message", "相册名称不能为空");
			}
			String guid = b.getString("albumGuid");
			JSONObject a;
			if (guid == null || Store.ZERO.equals(guid)) {
				JSONObject c = s.byGuid("classes", b.getString("classGuid"));
				if (c == null) {
					return o("code", 0, "message", "班级不存在");
				}
				a = s.add("albums", o("guid", Store.guid(), "classGuid", c.getString("guid"), "prtGuid", u.getString("guid"),
						"name", u.getString("name"), "isvisible", 1, "limit", 2, "bookface", "", "readtimes", 0));
			} else {
				a = s.byGuid("albums", guid);
				if (a == null) {
					return o("code", 0, "message", "相册不存在");
				}
			}
			a.put("title", title);
			a.put("content", str(b, "content").trim());
			a.put("time", Store.now());
			return o("code", 1, "message", a.getString("guid"));
		});

		// deletes an album with its photos; a class left without albums gets the default "我的相册"
		r.get("MyInfo/DeleteClassAlbum/*", q -> {
			JSONObject a = s.byGuid("albums", q.p(0));
			if (a == null) {
				return "false";
			}
			s.t("images").removeAll(photos(s, a.getString("guid")));
			s.t("albums").remove(a);
			String cls = a.getString("classGuid");
			if (s.where("albums", x -> cls.equals(x.getString("classGuid"))).isEmpty()) {
				s.add("albums", o("guid", Store.guid(), "title", "我的相册", "content", "", "classGuid", cls,
						"prtGuid", a.getString("prtGuid"), "name", a.getString("name"), "isvisible", 1, "limit", 2,
						"bookface", "", "readtimes", 0, "time", Store.now()));
			}
			return "true";
		});

		// one page of an album's photos, newest first; createTimeStr is the day (the screen groups by it)
		r.get("MyInfo/GetClassAlbumImagePage/*/*/*", q -> {
			JSONObject page = Store.page(photos(s, need(s.byGuid("albums", q.p(0)), "album").getString("guid")), q.i(1), q.i(2),
					"guid", "img", "ThumbImg", "time");
			JSONArray rows = new JSONArray();
			for (Object x : page.getJSONArray("Rows")) {
				JSONObject i = (JSONObject) x;
				rows.add(o("guid", i.getString("guid"), "img", i.getString("img"), "thumbImg", i.getString("ThumbImg"),
						"createTimeStr", i.getString("time").substring(0, 10)));
			}
			page.put("Rows", rows);
			return page;
		});

		// the album header; each read counts as a view
		r.get("MyInfo/GetClassAlbumModelV2/*", q -> {
			JSONObject a = need(s.byGuid("albums", q.p(0)), "album");
			a.put("readtimes", a.getIntValue("readtimes") + 1);
			return o("title", a.getString("title"), "content", str(a, "content"), "bookface", cover(s, a),
					"reviewtimes", s.where("albumReviews", v -> a.getString("guid").equals(v.getString("albumGuid"))).size(),
					"readtimes", a.getIntValue("readtimes"), "praisetimes", a.getIntValue("praisetimes"),
					"limit", a.getIntValue("limit"), "userGuid", a.getString("prtGuid"));
		});

		r.post("MyInfo/DelClassAlbumImg", q -> {
			JSONObject b = q.json();
			List<JSONObject> gone = chosen(s, b);
			s.t("images").removeAll(gone);
			JSONObject a = s.byGuid("albums", b.getString("albumGuid"));
			for (JSONObject i : gone) {
				if (a != null && str(a, "bookface").equals(i.getString("ThumbImg"))) {
					a.put("bookface", "");
				}
			}
			return gone.isEmpty() ? "false" : "true";
		});

		r.post("MyInfo/MoveClassImg", q -> {
			JSONObject b = q.json();
			JSONObject to = s.byGuid("albums", b.getString("newAlbumGuid"));
			List<JSONObject> moved = chosen(s, b);
			if (to == null || moved.isEmpty()) {
				return "false";
			}
			for (JSONObject i : moved) {
				i.put("albumGuid", to.getString("guid"));
			}
			to.put("time", Store.now());
			return "true";
		});

		r.get("MyInfo/SetClassAlbumBookFace/*/*", q -> {
			JSONObject a = s.byGuid("albums", q.p(0)), i = s.byGuid("images", q.p(1));
			if (a == null || i == null || !a.getString("guid").equals(i.getString("albumGuid"))) {
				return "false";
			}
			a.put("bookface", i.getString("ThumbImg"));
			return "true";
		});

		// an album's comments, newest first, each with its replies (oldest first)
		r.get("MyInfo/GetClassAlbumReview/*/*/*/*", q -> {
			List<JSONObject> top = Store.newestFirst(s.where("albumReviews",
					v -> q.p(0).equals(v.getString("albumGuid")) && Store.ZERO.equals(v.getString("pGuid"))));
			JSONObject page = Store.page(top, q.i(2), q.i(3), "guid");
			JSONArray rows = new JSONArray();
			for (Object x : page.getJSONArray("Rows")) {
				JSONObject v = s.byGuid("albumReviews", ((JSONObject) x).getString("guid"));
				JSONObject u = s.user(v.getString("userGuid"));
				JSONArray replies = new JSONArray();
				for (JSONObject rp : s.where("albumReviews", w -> v.getString("guid").equals(w.getString("pGuid")))) {
					replies.add(Store.pick(rp, "guid", "userGuid", "userName", "targetUserGuid", "targetUserName", "content"));
				}
				rows.add(o("guid", v.getString("guid"), "userGuid", v.getString("userGuid"), "userName", v.getString("userName"),
						"headurl", u == null ? "" : str(u, "headImg"), "content", v.getString("content"),
						"updateTimeStr", v.getString("time"), "imgs", "", "thumbImgs", "", "praisetimes", 0,
						"rePraisetimes", 0, "attractive", 0, "wisdom", 0, "active", 0, "SecondReview", replies));
			}
			page.put("Rows", rows);
			return page;
		});

		// a comment (zero pGuid) or a reply to one; an incoming guid is ignored
		r.post("MyInfo/AddClassAlbumReview", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid")), a = s.byGuid("albums", b.getString("articleGuid"));
			String p = b.getString("pGuid") == null ? Store.ZERO : b.getString("pGuid");
			JSONObject parent = s.byGuid("albumReviews", p);
			if (u == null || a == null || str(b, "content").trim().isEmpty() || !Store.ZERO.equals(p)
					&& (parent == null || !a.getString("guid").equals(parent.getString("albumGuid")))) {
				return o("code", 0, "points", 0, "guid", "");
			}
			JSONObject v = s.add("albumReviews", o("guid", Store.guid(), "albumGuid", a.getString("guid"), "pGuid", p,
					"userGuid", u.getString("guid"), "userName", u.getString("name"),
					"targetUserGuid", str(b, "targetUserGuid"), "targetUserName", str(b, "targetUserName"),
					"content", b.getString("content"), "time", Store.now()));
			return o("code", 1, "points", points(s, u, "AddClassAlbumReview"), "guid", v.getString("guid"));
		});

		// photos uploaded before (stored paths, comma-separated) join an album: code 1, -1 when none is a stored file
		r.post("MyInfo/AddClassAlbumImgs", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid")), a = s.byGuid("albums", b.getString("albumGuid"));
			if (u == null || a == null) {
				return o("code", 0, "points", 0);
			}
			int n = 0;
			for (String path : str(b, "imgs").split(",")) {
				path = path.trim();
				if (s.files.containsKey(path)) {
					String url = "http://www.upload-host.example" + path;
					s.add("images", o("guid", Store.guid(), "albumGuid", a.getString("guid"), "userGuid", u.getString("guid"),
							"img", url, "ThumbImg", url, "title", "", "content", "", "time", Store.now()));
					n++;
				}
			}
			if (n == 0) {
				return o("code", -1, "points", 0);
			}
			a.put("time", Store.now());
			return o("code", 1, "points", points(s, u, "AddClassAlbumImgs"));
		});
	}

	/** The points the store's rule for an action gives (added to the user's history), 0 without a rule. */
	static int points(Store s, JSONObject u, String action) {
		JSONObject rule = s.first("pointRules", "action", action);
		int n = rule == null ? 0 : rule.getIntValue("points");
		if (n > 0) {
			AreaA.addPoints(s, u, n, rule.getString("discription"));
		}
		return n;
	}

	/** An album's photos, newest first. */
	static List<JSONObject> photos(Store s, String albumGuid) {
		return Store.newestFirst(s.where("images", i -> albumGuid.equals(i.getString("albumGuid"))));
	}

	/** The album's chosen cover, else its newest photo, else "". */
	private static String cover(Store s, JSONObject a) {
		if (!str(a, "bookface").isEmpty()) {
			return a.getString("bookface");
		}
		List<JSONObject> l = photos(s, a.getString("guid"));
		return l.isEmpty() ? "" : l.get(0).getString("ThumbImg");
	}

	/** The photos named in {guids:"g1,g2", albumGuid} that are in that album. */
	private static List<JSONObject> chosen(Store s, JSONObject b) {
		List<String> guids = Arrays.asList(str(b, "guids").split(","));
		String album = str(b, "albumGuid");
		return s.where("images", i -> guids.contains(i.getString("guid")) && album.equals(i.getString("albumGuid")));
	}

	private static String str(JSONObject o, String k) {
		String v = o.getString(k);
		return v == null ? "" : v;
	}
}

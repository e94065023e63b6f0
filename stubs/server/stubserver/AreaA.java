// Backend stand-in: routes of area A (sign-in, main screen, account, settings, help, messages pushed to a user).
package stubserver;

import static stubserver.Http.need;
import static stubserver.Store.o;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

final class AreaA {
	private AreaA() {
	}

	static void register(Http.Routes r, Store s) {
		// sign-in service stand-in: the RSA password cannot be read here, so a known login name signs in
		r.post("PersonInfo/LogInGtClientV2", q -> {
			JSONObject b = q.json();
			JSONObject u = s.first("users", "loginName", b.getString("userName"));
			if (u == null) {
				return o("code", 1, "msg", "用户名或密码错误");
			}
			JSONObject sch = s.school(u.getString("schGuid"));
			int point = 0;
			if (sch != null && !Store.today().equals(u.getString("lastLoginDay"))) {
				point = sch.getIntValue("loginPoints"); // first sign-in of the day earns points
				if (point > 0) {
					addPoints(s, u, point, "每日登录");
				}
			}
			u.put("lastLoginDay", Store.today());
			u.put("lastLoginTime", Store.now());
			u.put("gtClientid", b.getString("gtClientid"));
			u.put("device", b.getString("device"));
			u.put("appVersion", b.getString("version"));
			return o("code", 0, "msg", "登录成功", "userGuid", u.getString("guid"), "userName", u.getString("name"),
					"userSignature", u.getString("signature"), "LoginName", u.getString("loginName"),
					"schGuid", u.getString("schGuid"), "classGuid", u.getString("classGuid"),
					"roleType", u.getIntValue("roleType"), "schName", sch == null ? "" : sch.getString("name"),
					"userHeadImgUrl", u.getString("headImg"), "isPublication", u.getIntValue("isPublication"),
					"isReview", u.getIntValue("isReview"), "isUpload", u.getIntValue("isUpload"),
					"isSpace", u.getIntValue("isSpace"), "point", point);
		});

		r.post("PersonInfo/UpdateUserNameAndPwd", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("guid"));
			String name = b.getString("username"), oldPwd = b.getString("oldpwd"), newPwd = b.getString("newpwd");
			if (u == null) {
				return change(false, "用户不存在");
			}
			if (newPwd == null || newPwd.isEmpty()) { // login name change
				JSONObject other = s.first("users", "loginName", name);
				if (name == null || name.isEmpty() || other != null && other != u) {
					return change(false, "该用户名已被使用");
				}
				u.put("loginName", name);
				return change(true, "用户名修改成功");
			}
			if (!u.getString("password").equals(oldPwd)) {
				return change(false, "原密码错误");
			}
			u.put("password", newPwd);
			StubServer.setChatPassword(u.getString("guid"), newPwd);
			return change(true, "密码修改成功");
		});

		r.post("EmailInfo/SendVerifyCode", q -> {
			JSONObject b = q.json();
			JSONObject u = byNameAndTel(s, b.getString("name"), b.getString("tel"));
			if (u == null) {
				return o("SendResult", "false", "SendMsg", "姓名与手机号不匹配");
			}
			// The code is only stored in verifyCodes and never sent to the phone, unlike the real
			// service, which delivers it to the user.
			String code = String.format("%06d", new Random().nextInt(1000000));
			s.add("verifyCodes", o("guid", Store.guid(), "userGuid", u.getString("guid"), "tel", u.getString("tel"),
					"markCode", b.getString("markCode"), "code", code, "used", 0, "time", Store.now()));
			return o("SendResult", "true", "SendMsg", "验证码已发送");
		});

		r.post("PersonInfo/ResetPassword", q -> {
			JSONObject b = q.json();
			JSONObject u = byNameAndTel(s, b.getString("name"), b.getString("tel"));
			if (u == null) {
				return "false";
			}
			List<JSONObject> codes = Store.newestFirst(s.where("verifyCodes",
					c -> u.getString("guid").equals(c.getString("userGuid")) && c.getIntValue("used") == 0));
			if (codes.isEmpty() || !codes.get(0).getString("code").equals(b.getString("verifyCode"))) {
				return "err";
			}
			codes.get(0).put("used", 1);
			u.put("password", "888888");
			StubServer.setChatPassword(u.getString("guid"), "888888");
			return "true";
		});

		r.post("SystemInfo/SaveFeedBack", q -> {
			JSONObject b = q.json();
			if (b.getString("content") == null || b.getString("content").isEmpty()) {
				return "false";
			}
			s.add("feedback", o("guid", Store.guid(), "content", b.getString("content"), "prtGuid", b.getString("prtGuid"),
					"prtName", b.getString("prtName"), "time", Store.now()));
			return "true";
		});

		// a message to one user (reply from the push popup, contact message, leave request, customer service)
		r.post("EmailInfo/SendAppMsg", q -> {
			JSONObject b = q.json();
			JSONObject from = s.user(b.getString("guid"));
			int obj = b.getIntValue("reciveObj");
			String content = b.getString("content");
			if (from == null || content == null || content.trim().isEmpty()) {
				return "false";
			}
			JSONObject to = s.user(b.getString("reciveGuid"));
			if (to == null && (obj == 6 || obj == 2)) { // the head teacher of the sender's class
				JSONObject cls = s.byGuid("classes", from.getString("classGuid"));
				to = cls == null ? null : s.user(cls.getString("headGuid"));
			}
			if (to == null && obj != 5) { // 5 = customer service: kept for the service desk
				return "false";
			}
			JSONObject m = s.addMsg(from, to, obj, content, b.getString("replyGuid"));
			if (to != null) {
				StubServer.sendNotice(to.getString("guid"), s.noticeBody(m));
			}
			return "true";
		});

		r.get("HomeInfo/GetRecivedMsgLatestInfo/*", q -> o("unread", s.unread(need(s.user(q.p(0)), "user").getString("guid"))));

		r.get("HomeInfo/GetHomeInfoNew2/*/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			JSONObject m = s.latestReceived(u.getString("guid"));
			List<JSONObject> notices = Store.newestFirst(s.where("articles", a -> a.getIntValue("menuId") == Store.NOTICE_MENU
					&& u.getString("schGuid").equals(a.getString("schGuid"))));
			JSONObject n = notices.isEmpty() ? null : notices.get(0);
			JSONArray out = new JSONArray();
			out.add(o("type", 0, "content", m == null ? "" : Store.msgText(m), "time", m == null ? "" : m.getString("time"),
					"unread", s.unread(u.getString("guid"))));
			out.add(o("type", 1, "content", n == null ? "" : n.getString("title"), "time", n == null ? "" : n.getString("time"),
					"unread", 0));
			return out;
		});

		r.get("FoodTempInfo/GetCurrentCalendar/*", q -> {
			JSONObject sch = need(s.school(need(s.user(q.p(0)), "user").getString("schGuid")), "school");
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(day.parse(sch.getString("termStart")));
			JSONArray out = new JSONArray();
			for (int w = 1; w <= sch.getIntValue("termWeeks"); w++) {
				String start = day.format(c.getTime());
				c.add(Calendar.DATE, 6);
				out.add(o("CldS", start, "CldE", day.format(c.getTime()), "week", String.valueOf(w)));
				c.add(Calendar.DATE, 1);
			}
			return out;
		});

		r.get("EmailInfo/GetSchBusinessModel/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			JSONObject sch = need(s.school(u.getString("schGuid")), "school");
			JSONObject out = Store.pick(sch, "yxt", "yxt_type", "yxt_smsCount", "yxt_gxqm", "yxt_jingJi", "yxt_jingJi_smscount",
					"yxt_smsMW", "yxt_sign", "qianming", "yxt_sms_t", "yxt_issms_t", "yxt_issms_s", "yxt_jingJi_tea");
			List<String> urgent = new ArrayList<String>(); // urgent sends by this user today
			for (JSONObject m : s.where("msg", m -> u.getString("guid").equals(m.getString("sendGuid"))
					&& m.getIntValue("isEmergency") == 1 && m.getString("time").startsWith(Store.today()))) {
				if (!urgent.contains(m.getString("batchGuid"))) {
					urgent.add(m.getString("batchGuid"));
				}
			}
			out.put("teaSmsJinjiNumToday", urgent.size());
			return out;
		});

		r.get("PersonInfo/GetMoneyAndPoints/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			return o("Money", money(u), "Points", String.valueOf(u.getIntValue("points")));
		});

		r.get("PersonInfo/GetMoneyOrPoints/*/*/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			int role = q.i(2);
			// school admins see the school's points, head teachers their class's
			JSONObject holder = role == 3 ? s.school(u.getString("schGuid")) : role == 4 ? s.byGuid("classes", u.getString("classGuid")) : null;
			return o("moneyOrPoints", q.i(1) == 0 ? money(u) : String.valueOf(u.getIntValue("points")),
					"totalPoints", holder == null ? "" : String.valueOf(holder.getIntValue("points")),
					"frozenPoints", holder == null ? "" : String.valueOf(holder.getIntValue("frozenPoints")),
					"akState", u.getIntValue("akState"));
		});

		r.get("PersonInfo/GetAccountRecords/*/*/*", q -> Store.page(Store.newestFirst(s.where("accountRecords",
				a -> q.p(0).equals(a.getString("userGuid")))), q.i(1), q.i(2), "discription", "change", "surplus", "time"));

		r.get("PersonInfo/RechargeAccount/*/*/*", q -> {
			JSONObject u = s.user(q.p(0));
			JSONObject card = s.first("rechargeCards", "pwd", q.p(2));
			if (card == null) {
				return "NO";
			}
			if (u == null || card.getIntValue("used") != 0) {
				return "ERR";
			}
			BigDecimal amount = card.getBigDecimal("amount").setScale(2, RoundingMode.HALF_UP);
			u.put("money", u.getBigDecimal("money").add(amount).setScale(2, RoundingMode.HALF_UP));
			card.put("used", 1);
			card.put("usedBy", u.getString("guid"));
			card.put("usedTime", Store.now());
			s.add("accountRecords", o("guid", Store.guid(), "userGuid", u.getString("guid"), "userName", q.p(1),
					"discription", "充值卡充值", "change", "+" + amount.toPlainString(), "surplus", money(u), "time", Store.now()));
			return "OK";
		});

		r.get("HomeInfo/GetKeFu/*", q -> need(s.school(q.p(0)), "school").getJSONObject("kefu"));

		r.get("SystemInfo/GetAboutOrHelp/*", q -> o("content", need(s.first("pages", "id", q.p(0)), "page").getString("content")));

		// the FAQ page (help site host): the help centre's text (page 7)
		r.get("website/androidex.html", q -> page("常见问题", need(s.first("pages", "id", "7"), "page").getString("content")));

		// an ad's detail page (portal host), by its material guid: the ad's picture and how long it runs
		r.get("website/detail.html", q -> {
			JSONObject a = need(s.first("ads", "materialGuid", q.query("g")), "material");
			return page("广告详情", "<p><img src=\"" + a.getString("url") + "\" style=\"max-width:100%\"></p><p>有效期至 "
					+ a.getString("endTime") + "</p>");
		});

		r.get("SystemInfo/GetLatestVersionInfo/*", q -> {
			List<JSONObject> v = Store.newestFirst(s.where("versions", x -> q.p(0).equals(x.getString("platform"))));
			return Store.pick(need(v.isEmpty() ? null : v.get(0), "version"), "version", "fileUrl", "dimensionsCode", "description");
		});

		r.get("AdInfo/GetAdList/*/*/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : s.where("ads", a -> q.p(2).equals(a.getString("type")) && a.getJSONArray("roles").contains(q.i(0))
					&& (a.getString("schGuid").isEmpty() || a.getString("schGuid").equals(q.p(1)))
					&& a.getString("endTime").compareTo(Store.now()) >= 0)) {
				out.add(Store.pick(a, "guid", "materialGuid", "url", "linkUrl", "endTime"));
			}
			return out;
		});

		r.get("AdInfo/InsertAdRecord/*/*/*", q -> {
			if (s.byGuid("ads", q.p(1)) == null || q.i(2) < 1 || q.i(2) > 3) {
				return "ERR";
			}
			s.add("adRecords", o("guid", Store.guid(), "userGuid", q.p(0), "adGuid", q.p(1), "flag", q.i(2), "time", Store.now()));
			return "OK";
		});

		r.get("SbusInfo/GetSbusBusiness/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			JSONObject sch = need(s.school(u.getString("schGuid")), "school");
			return o("location", sch.getIntValue("busLocation"), "reminder", sch.getIntValue("busReminder"),
					"userLocation", u.getIntValue("busLocation"), "userReminder", u.getIntValue("busReminder"),
					"endTime", u.getString("busEndTime"));
		});

		r.get("SbusInfo/IsBindRoute/*", q -> {
			String route = need(s.user(q.p(0)), "user").getString("routeGuid");
			return route != null && !route.isEmpty() ? "true" : "false";
		});

		r.get("ClassInfo/GetClassList/*/*", q -> {
			List<String> mine = classesOf(s, need(s.user(q.p(0)), "user"), q.i(1));
			JSONArray out = new JSONArray();
			for (JSONObject c : s.where("classes", c -> mine.contains(c.getString("guid")))) {
				out.add(Store.pick(c, "guid", "name"));
			}
			return out;
		});

		r.get("SpaceAlbumInfo/GetMyAllAlbum/*/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : Store.newestFirst(s.where("albums", a -> q.p(0).equals(a.getString("prtGuid"))))) {
				out.add(Store.pick(a, "title", "guid"));
			}
			return out;
		});

		r.get("SpaceArticleInfo/GetTypeList/*/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : s.where("articleTypes", t -> t.getString("userGuid").isEmpty() || q.p(0).equals(t.getString("userGuid")))) {
				out.add(Store.pick(t, "guid", "name"));
			}
			return out;
		});

		// article pages read by WebActivity and the dao helpers: {content}
		Http.Handler content = q -> o("content", need(s.byGuid("articles", q.p(0)), "article").getString("content"));
		r.get("ArticleInfo/GetArticleContent/*", content);
		r.get("SpaceArticleInfo/GetArticleContent/*", content);

		// children's sayings: prtGuid/classGuid filters (zero guid = any / the user's classes)
		r.get("SpaceSpeakInfo/GetSpeakList/*/*/*/*/*/*", q -> {
			String p = q.p(0), cls = q.p(1), user = q.p(2);
			int role = q.i(3);
			List<String> mine = classesOf(s, s.user(user), role);
			return Store.page(Store.newestFirst(s.where("speaks", x -> (Store.ZERO.equals(p) || p.equals(x.getString("prtGuid")))
					&& (Store.ZERO.equals(cls) ? mine.contains(x.getString("classGuid")) : cls.equals(x.getString("classGuid")))
					&& ("1".equals(x.getString("isvisible")) || user.equals(x.getString("prtGuid")) || role == 3 || role == 4))),
					q.i(4), q.i(5), "name", "time", "content", "guid", "prtGuid", "isvisible", "classGuid");
		});

		r.get("SpaceAlbumInfo/GetAlbumList/*/*/*/*/*", q -> {
			String cls = q.p(0), user = q.p(1);
			int role = q.i(2);
			List<String> mine = classesOf(s, s.user(user), role);
			return Store.page(Store.newestFirst(s.where("albums", a -> (Store.ZERO.equals(cls) ? mine.contains(a.getString("classGuid"))
					: cls.equals(a.getString("classGuid")))
					&& (a.getIntValue("isvisible") == 1 || user.equals(a.getString("prtGuid")) || role == 3 || role == 4))),
					q.i(3), q.i(4), "bookface", "content", "guid", "isvisible", "name", "prtGuid", "title");
		});

		r.get("SpaceAlbumInfo/GetMyAlbumList/*/*/*", q -> Store.page(Store.newestFirst(s.where("albums",
				a -> q.p(0).equals(a.getString("prtGuid")))), q.i(1), q.i(2),
				"bookface", "content", "guid", "isvisible", "name", "prtGuid", "title", "limit"));

		r.get("SpaceAlbumInfo/GetImages/*/*/*", q -> Store.page(Store.newestFirst(s.where("images",
				i -> q.p(0).equals(i.getString("albumGuid")))), q.i(1), q.i(2), "guid", "albumGuid", "ThumbImg", "title", "img", "content"));

		r.get("SpaceAlbumInfo/GetReviews/*/*/*", q -> Store.page(Store.newestFirst(s.where("reviews",
				v -> q.p(0).equals(v.getString("objGuid")))), q.i(1), q.i(2), "name", "time", "content"));

		// crash/info log upload (multipart): files kept under /upload/log/
		r.post("ajaxfile/CardTerminalHandler.ashx", q -> {
			StringBuilder paths = new StringBuilder();
			for (Http.Part p : q.parts()) {
				if (p.fileName != null && !p.fileName.isEmpty()) {
					String path = "/upload/log/" + p.fileName;
					s.files.put(path, p.data);
					s.add("logs", o("guid", Store.guid(), "path", path, "size", p.data.length, "time", Store.now()));
					paths.append(paths.length() > 0 ? "," : "").append(path);
				}
			}
			return paths.length() > 0 ? paths.toString() : Http.status(400, "no file");
		});
	}

	/** A plain web page. */
	static Http.Reply page(String title, String body) {
		return new Http.Reply(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** GETs of stored paths serve the stored file. */
	static Http.Handler storedFiles(Store s) {
		return q -> {
			byte[] f = s.files.get("/" + q.path);
			String p = q.path.toLowerCase();
			String type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
					: p.endsWith(".apk") ? "application/vnd.android.package-archive" : p.endsWith(".txt") ? "text/plain; charset=utf-8"
					: "application/octet-stream";
			return f == null ? null : new Http.Reply(200, type, f);
		};
	}

	/** Guids of the classes a user sees: the whole school for an admin (role 3), else the user's own classes. */
	static List<String> classesOf(Store s, JSONObject u, int role) {
		List<String> out = new ArrayList<String>();
		if (u == null) {
			return out;
		}
		for (JSONObject c : s.t("classes")) {
			boolean own = u.getJSONArray("classGuids") != null && u.getJSONArray("classGuids").contains(c.getString("guid"))
					|| u.getString("guid").equals(c.getString("headGuid"));
			if (role == 3 ? u.getString("schGuid").equals(c.getString("schGuid")) : own) {
				out.add(c.getString("guid"));
			}
		}
		return out;
	}

	static void addPoints(Store s, JSONObject u, int n, String why) {
		u.put("points", u.getIntValue("points") + n);
		s.add("pointRecords", o("guid", Store.guid(), "userGuid", u.getString("guid"), "discription", why,
				"change", (n >= 0 ? "+" : "") + n, "surplus", String.valueOf(u.getIntValue("points")), "time", Store.now()));
	}

	static String money(JSONObject u) {
		BigDecimal m = u.getBigDecimal("money");
		return (m == null ? BigDecimal.ZERO : m).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static JSONObject byNameAndTel(Store s, String name, String tel) {
		List<JSONObject> l = s.where("users", u -> u.getString("name").equals(name) && u.getString("tel").equals(tel));
		return l.isEmpty() ? null : l.get(0);
	}

	private static JSONObject change(boolean ok, String msg) {
		return o("ChangeResult", ok ? "true" : "false", "ChangeMsg", msg);
	}
}

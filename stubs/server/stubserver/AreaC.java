// Backend stand-in: the routes of area C, contacts, profiles, cards, attendance, school bus.
package stubserver;

import static stubserver.Http.need;
import static stubserver.Store.o;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Contacts and profiles read the "users" table (see seed.json); a user who left (teacher) or quit (student) keeps the
 * record with quit 1, no department or class, so group lists drop them. Other tables: "profiles" (one per user:
 * userGuid, birthday, comeIn / cominin, parentName, parentName2, parentTel, nowaddress, cardAddress, education 0-9,
 * email, graduated, scale, post 0 other / 1 head / 2 doctor) and "cards" (guid, schGuid, No, CardNo, fname, prtGuid =
 * the holder, "" for a school's spare card not yet handed out, akState 1 on / 0 off, url = stored path without the
 * leading '/', "" when none).
 */
final class AreaC {
	static final String CARD_HOST = "http://www.school-portal.example/";
	static final String HEAD_HOST = "http://phone.eduapp.example";

	private AreaC() {
	}

	/** One person as the contact lists show them. */
	static JSONObject person(JSONObject u) {
		String tel = u.getString("tel") == null ? "" : u.getString("tel");
		return o("headUrl", u.getString("headImg") == null ? "" : u.getString("headImg"), "tel", tel,
				"name", u.getString("name"), "guid", u.getString("guid"), "tellength", tel.length(),
				"sms", tel.length() == 11 ? 1 : 0, "isInstall", u.getString("lastLoginDay") == null ? 0 : 1,
				"isOnline", Store.today().equals(u.getString("lastLoginDay")) ? 1 : 0);
	}

	static void register(Http.Routes r, Store s) {
		// a student's class teachers and classmates
		r.get("EmailInfo/GetTeaByStu/*", q -> {
			String cls = need(s.user(q.p(0)), "user").getString("classGuid");
			JSONObject c = s.byGuid("classes", cls);
			JSONArray out = new JSONArray();
			for (JSONObject u : s.where("users", u -> u.getIntValue("roleType") != 6 && u.getIntValue("quit") == 0
					&& (u.getJSONArray("classGuids") != null && u.getJSONArray("classGuids").contains(cls)
							|| c != null && u.getString("guid").equals(c.getString("headGuid"))))) {
				out.add(person(u));
			}
			return out;
		});
		r.get("EmailInfo/GetStuByStu/*", q -> {
			JSONObject me = need(s.user(q.p(0)), "user");
			JSONArray out = new JSONArray();
			for (JSONObject u : s.where("users", u -> u != me && u.getIntValue("roleType") == 6
					&& me.getString("classGuid").equals(u.getString("classGuid")))) {
				out.add(person(u));
			}
			return out;
		});

		// a school's departments and posts (the staff "roles")
		r.get("ClassInfo/GetDepartList/*", q -> list(s, "departments", q.p(0)));
		r.get("ClassInfo/GetRoleList/*", q -> list(s, "posts", q.p(0)));

		// add (zero guid) or edit a staff member; an admin of the school only
		r.post("HomeInfo/SaveTeaInfo", q -> {
			JSONObject b = q.json();
			JSONObject by = s.user(b.getString("userGuid"));
			String name = b.getString("name"), tel = b.getString("tel") == null ? "" : b.getString("tel").trim();
			if (by == null || by.getIntValue("roleType") != 3 || !by.getString("schGuid").equals(b.getString("schGuid"))) {
				return o("msg", "没有权限");
			}
			boolean add = Store.ZERO.equals(b.getString("guid"));
			JSONObject u = add ? null : s.user(b.getString("guid"));
			if (!add && (u == null || u.getIntValue("roleType") == 6)) {
				return o("msg", "教师不存在");
			}
			String err = name == null || name.trim().isEmpty() ? "姓名不能为空" : telTaken(s, tel, u) ? "该手机号已被使用"
					: b.containsKey("depGuid") && !inSchool(s, "departments", b.getString("depGuid"), by) ? "部门不存在"
					: b.containsKey("roleGuid") && !inSchool(s, "posts", b.getString("roleGuid"), by) ? "角色不存在"
					: add && !b.containsKey("depGuid") ? "请选择部门" : null;
			if (err != null) {
				return o("msg", err);
			}
			if (add) {
				u = s.add("users", newUser(by, name.trim(), tel, 5));
				u.put("classGuid", Store.ZERO);
			}
			u.put("name", name.trim());
			u.put("tel", tel);
			if (b.containsKey("depGuid")) {
				u.put("depGuid", b.getString("depGuid"));
			}
			if (b.containsKey("roleGuid")) {
				u.put("postGuid", b.getString("roleGuid"));
			}
			return changed(u, "true");
		});

		r.get("HomeInfo/GetTeaInfo/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "teacher");
			JSONObject dep = s.byGuid("departments", u.getString("depGuid")), post = s.byGuid("posts", u.getString("postGuid"));
			return o("tel", str(u, "tel"), "depGuid", str(u, "depGuid"), "depName", dep == null ? "" : dep.getString("name"),
					"roleGuid", str(u, "postGuid"), "roleName", post == null ? "" : post.getString("name"));
		});

		// a teacher leaves, a student quits
		r.get("HomeInfo/SetTeaQuit/*", q -> quit(s, q.p(0), false));
		r.get("HomeInfo/SetStuQuit/*", q -> quit(s, q.p(0), true));

		// add (zero guid, roleType of the adder) or edit a student, in a class the user manages
		r.post("HomeInfo/SaveStuInfo", q -> {
			JSONObject b = q.json();
			JSONObject by = s.user(b.getString("userGuid"));
			String name = b.getString("name") == null ? "" : b.getString("name").trim();
			String tel = b.getString("tel") == null ? "" : b.getString("tel").trim();
			if (by == null || by.getIntValue("roleType") != 3 && by.getIntValue("roleType") != 4) {
				return o("msg", "没有权限");
			}
			boolean add = Store.ZERO.equals(b.getString("guid"));
			JSONObject u = add ? null : s.user(b.getString("guid"));
			if (!add && (u == null || u.getIntValue("roleType") != 6)) {
				return o("msg", "学生不存在");
			}
			String cls = b.getString("clsGuid") == null ? add ? null : u.getString("classGuid") : b.getString("clsGuid");
			List<String> mine = AreaA.classesOf(s, by, by.getIntValue("roleType"));
			final JSONObject self = u;
			String err = name.isEmpty() ? "姓名不能为空" : cls == null ? "请选择班级" : !mine.contains(cls) ? "无权管理该班级"
					: !add && !name.equals(u.getString("name")) && editableName(u) == 0 ? "姓名不能修改"
					: !s.where("users", x -> x != self && x.getIntValue("roleType") == 6 && cls.equals(x.getString("classGuid"))
							&& name.equals(x.getString("name"))).isEmpty() ? "该班级已有同名学生" : null;
			if (err != null) {
				return o("msg", err);
			}
			if (add) {
				u = s.add("users", newUser(by, name, tel, 6));
			}
			u.put("name", name);
			u.put("tel", tel);
			u.put("classGuid", cls);
			JSONArray one = new JSONArray();
			one.add(cls);
			u.put("classGuids", one);
			return changed(u, "true");
		});

		r.get("HomeInfo/GetStuInfo/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "student");
			JSONObject c = s.byGuid("classes", u.getString("classGuid"));
			return o("tel", str(u, "tel"), "clsGuid", str(u, "classGuid"), "clsName", c == null ? "" : c.getString("name"),
					"isName", editableName(u));
		});

		// a student's own profile
		r.get("PersonInfo/GetStudentInfo/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			JSONObject p = profile(s, u);
			JSONObject c = s.byGuid("classes", u.getString("classGuid"));
			return o("birthday", str(p, "birthday"), "comeIn", str(p, "comeIn"), "sex", "男".equals(u.getString("sex")) ? 1 : 0,
					"prtName", c == null ? "" : c.getString("name"), "parentTel", str(p, "parentTel"),
					"parentName", str(p, "parentName"), "parentName2", str(p, "parentName2"),
					"nowaddress", str(p, "nowaddress"), "cardAddress", str(p, "cardAddress"));
		});
		r.post("PersonInfo/UpdateStudentInfo", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("guid"));
			if (u == null || !phoneOrEmpty(b.getString("parentTel")) || tooLong(b.getString("userSignature"))) {
				return "ERR";
			}
			JSONObject p = profile(s, u);
			for (String k : new String[] { "parentTel", "parentName", "parentName2", "nowaddress", "cardAddress" }) {
				p.put(k, str(b, k));
			}
			p.put("birthday", day(str(b, "birthday"), str(p, "birthday")));
			own(u, b);
			return changed(u, "OK");
		});

		// a staff member's own profile
		r.get("PersonInfo/GetTeacherInfo/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			JSONObject p = profile(s, u);
			JSONObject dep = s.byGuid("departments", u.getString("depGuid")), post = s.byGuid("posts", u.getString("postGuid"));
			return o("birthday", str(p, "birthday"), "cominin", str(p, "cominin"), "sex", "男".equals(u.getString("sex")) ? 1 : 0,
					"education", p.getIntValue("education"), "email", str(p, "email"), "graduated", str(p, "graduated"),
					"grpName", post == null ? "" : post.getString("name"), "nowAddress", str(p, "nowaddress"),
					"post", p.getIntValue("post"), "cardAddress", str(p, "cardAddress"),
					"prtName", dep == null ? "" : dep.getString("name"), "scale", str(p, "scale"), "tel", str(u, "tel"));
		});
		r.post("PersonInfo/UpdateTeacherInfo", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("guid"));
			int edu = b.getIntValue("education");
			if (u == null || !phoneOrEmpty(b.getString("tel")) || edu < 0 || edu > 9 || tooLong(b.getString("userSignature"))
					|| telTaken(s, str(b, "tel"), u)) {
				return "ERR";
			}
			JSONObject p = profile(s, u);
			for (String k : new String[] { "email", "graduated", "scale", "cardAddress" }) {
				p.put(k, str(b, k));
			}
			p.put("birthday", str(b, "birthday").isEmpty() ? "" : day(str(b, "birthday"), str(p, "birthday")));
			p.put("nowaddress", str(b, "nowAddress"));
			p.put("education", edu);
			u.put("tel", str(b, "tel"));
			own(u, b);
			return changed(u, "OK");
		});

		// attendance cards
		r.get("PersonInfo/GetCardListByGuid/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : s.where("cards", c -> q.p(0).equals(c.getString("prtGuid")))) {
				out.add(o("No", c.getString("No"), "CardNo", c.getString("CardNo"), "fname", str(c, "fname"),
						"prtGuid", c.getString("prtGuid"), "akState", c.getIntValue("akState"), "guid", c.getString("guid"),
						"url", str(c, "url").isEmpty() ? "" : CARD_HOST + c.getString("url")));
			}
			return out;
		});
		r.get("PersonInfo/UpdateCardState/*", q -> { // the client sends no state: the card switches
			JSONObject c = s.byGuid("cards", q.p(0));
			if (c == null || str(c, "prtGuid").isEmpty()) {
				return "ERR";
			}
			c.put("akState", c.getIntValue("akState") == 1 ? 0 : 1);
			return "OK";
		});
		r.post("PersonInfo/UpdateCardInfo", q -> {
			JSONObject b = q.json();
			JSONObject c = s.byGuid("cards", b.getString("guid"));
			String url = str(b, "url").replaceAll("^/+", "");
			if (c == null || str(c, "prtGuid").isEmpty() || !url.isEmpty() && !s.files.containsKey("/" + url)) {
				return "ERR";
			}
			c.put("fname", str(b, "fname"));
			c.put("akState", b.getIntValue("akState") == 0 ? 0 : 1);
			if (b.containsKey("url")) { // left out when the photo upload failed
				c.put("url", url);
			}
			return "OK";
		});
		// a spare card of the school: msg = "{cardGuid}," (the client puts the number after each comma)
		r.get("PersonInfo/CheckBackUpCard/*/*", q -> {
			JSONObject c = spare(s, q.p(0), q.p(1));
			if (c == null) {
				return o("result", false, "msg", "卡号不存在");
			}
			if (!str(c, "prtGuid").isEmpty()) {
				return o("result", false, "msg", "该卡已被使用");
			}
			return o("result", true, "msg", c.getString("guid") + ",");
		});
		r.get("PersonInfo/BindCard/*/*/*", q -> {
			JSONObject u = s.user(q.p(0));
			String[] parts = q.p(2).split(",");
			JSONObject c = parts.length < 2 ? null : spare(s, parts[1], q.p(1));
			if (u == null || c == null || !c.getString("guid").equals(parts[0]) || !str(c, "prtGuid").isEmpty()
					|| !q.p(1).equals(u.getString("schGuid"))) {
				return "false";
			}
			c.put("prtGuid", u.getString("guid"));
			c.put("fname", u.getString("name"));
			c.put("akState", 1);
			return "true";
		});
	}

	private static JSONArray list(Store s, String table, String schGuid) {
		JSONArray out = new JSONArray();
		for (JSONObject g : s.where(table, g -> schGuid.equals(g.getString("schGuid")))) {
			out.add(Store.pick(g, "guid", "name"));
		}
		return out;
	}

	private static String str(JSONObject o, String k) {
		return o.getString(k) == null ? "" : o.getString(k);
	}

	private static boolean inSchool(Store s, String table, String guid, JSONObject by) {
		JSONObject g = s.byGuid(table, guid);
		return g != null && by.getString("schGuid").equals(g.getString("schGuid"));
	}

	private static boolean telTaken(Store s, String tel, JSONObject self) {
		return !tel.isEmpty() && !s.where("users", u -> u != self && tel.equals(u.getString("tel"))).isEmpty();
	}

	private static boolean phoneOrEmpty(String tel) {
		return tel == null || tel.trim().isEmpty() || tel.matches("1[3-9][0-9]{9}");
	}

	private static boolean tooLong(String signature) {
		return signature != null && signature.length() > 50;
	}

	/** A student's name can be changed until the account is first used. */
	private static int editableName(JSONObject u) {
		return u.getString("lastLoginDay") == null ? 1 : 0;
	}

	private static JSONObject newUser(JSONObject by, String name, String tel, int role) {
		return o("guid", Store.guid(), "loginName", "", "password", "123456", "name", name, "roleType", role,
				"schGuid", by.getString("schGuid"), "classGuid", Store.ZERO, "classGuids", new JSONArray(), "depGuid", "",
				"postGuid", "", "tel", tel, "sex", "男", "signature", "", "headImg", "", "money", 0, "points", 0, "akState", 1,
				"isPublication", 1, "isReview", 1, "isUpload", 1, "isSpace", 1, "busLocation", -1, "busReminder", -1,
				"busEndTime", "", "routeGuid", "", "quit", 0);
	}

	private static Object quit(Store s, String guid, boolean student) {
		JSONObject u = s.user(guid);
		if (u == null || (u.getIntValue("roleType") == 6) != student || u.getIntValue("quit") == 1) {
			return "false";
		}
		u.put("quit", 1);
		u.put("depGuid", "");
		u.put("classGuid", Store.ZERO);
		u.put("classGuids", new JSONArray());
		return "true";
	}

	/** The user's profile record (made empty on first use). */
	/** A saved profile: the user's devices get the type-3 notice and refresh the user's data. */
	private static Object changed(JSONObject u, Object reply) {
		StubServer.sendNotice(u.getString("guid"), "{\"type\":3}");
		return reply;
	}

	private static JSONObject profile(Store s, JSONObject u) {
		JSONObject p = s.first("profiles", "userGuid", u.getString("guid"));
		return p != null ? p : s.add("profiles", o("userGuid", u.getString("guid"), "birthday", Store.now())); // dated the day it is made
	}

	/** Fields both profile saves share: sex, signature and the head photo (a stored path, or "" for none). */
	private static void own(JSONObject u, JSONObject b) {
		u.put("sex", b.getIntValue("sex") == 1 ? "男" : "女");
		u.put("signature", str(b, "userSignature"));
		String head = str(b, "userHeadImgUrl").replaceAll("^/+", "");
		u.put("headImg", head.isEmpty() ? "" : HEAD_HOST + "/" + head);
	}

	/** A date as the server keeps it ("yyyy-MM-dd 00:00:00"), from "y-M-d..." as the pickers give it; else the old value. */
	private static String day(String given, String old) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(given);
		return m.find() ? String.format("%s-%02d-%02d 00:00:00", m.group(1), Integer.parseInt(m.group(2)),
				Integer.parseInt(m.group(3))) : old;
	}

	private static JSONObject spare(Store s, String cardNo, String schGuid) {
		List<JSONObject> l = s.where("cards", c -> cardNo.equals(c.getString("CardNo")) && schGuid.equals(c.getString("schGuid")));
		return l.isEmpty() ? null : l.get(0);
	}
}

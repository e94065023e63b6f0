// Backend stand-in: the routes of the older message screens of area B.
package stubserver;

import static stubserver.Http.need;
import static stubserver.Store.o;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Old SMS screens read the "msg" table (see Store): a received row is a msg record whose reciveGuid is the user; a
 * reply is a msg record whose replyGuid is the guid of the message it answers. A send from the old composers adds one
 * msg record per receiver with a shared batchGuid, plus createTime, isReserve 0/1 (time = the reserved send time) and
 * sendType; sendSource (1 shows the card-photo link) is read as 0 when missing. Other tables: "drafts" (guid, sendGuid, content, time), "mails" (guid, sendGuid, sendName, reciveGuid,
 * reciveName, type, sendContent, backContent, SendTime, BackTime, isReciveRead, isSendRead, sendDel, reciveDel) and
 * "simMsg" (phone SMS replies: guid, userGuid, content, depClassName, reciveObj, replyTime, sendUserName,
 * sendUserTel; only the SMS gateway makes them, so they are seeded).
 */
final class AreaBOld {
	private AreaBOld() {
	}

	static void register(Http.Routes r, Store s) {
		// received SMS: search text ("null" = any), last n days (0 = any), 1-based page
		r.get("EmailInfo/GetReciveSms/*/*/*/*/*", q -> {
			String me = q.p(0), text = q.p(1);
			String since = since(q.i(2)), now = Store.now();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : Store.newestFirst(s.where("msg", m -> me.equals(m.getString("reciveGuid"))
					&& m.getIntValue("reciveDel") == 0 && m.getString("time").compareTo(now) <= 0
					&& m.getString("time").compareTo(since) >= 0 && matches(m, text)))) {
				JSONObject reply = replyOf(s, m, me);
				rows.add(o("guid", m.getString("guid"), "contentS", Store.msgText(m), "sendUserName", m.getString("sendName"),
						"sendUserGuid", m.getString("sendGuid"), "replyGuid", reply == null ? Store.ZERO : reply.getString("guid"),
						"sendTimeStr", m.getString("time"), "isRead", m.getIntValue("isRead"),
						"sendRoleType", m.getIntValue("sendRole"), "sendSource", m.getIntValue("sendSource")));
			}
			return Store.page(rows, q.i(3), q.i(4), "guid", "contentS", "sendUserName", "sendUserGuid", "replyGuid",
					"sendTimeStr", "isRead", "sendRoleType", "sendSource");
		});

		r.post("EmailInfo/MarkSmsAsRead", q -> {
			JSONArray a = JSON.parseArray(q.body());
			if (a == null || a.isEmpty()) {
				return "ERR";
			}
			for (int i = 0; i < a.size(); i++) {
				JSONObject m = s.byGuid("msg", a.getJSONObject(i).getString("guid"));
				if (m != null) {
					m.put("isRead", 1);
				}
			}
			return "OK";
		});

		r.get("EmailInfo/MarkAllSmsAsRead/*", q -> {
			for (JSONObject m : s.where("msg", m -> q.p(0).equals(m.getString("reciveGuid")))) {
				m.put("isRead", 1);
			}
			return "OK";
		});

		// the reply a user gave to a received SMS
		r.get("EmailInfo/GetMyReplySms/*", q -> {
			JSONObject m = need(s.byGuid("msg", q.p(0)), "reply");
			return o("content", m.getString("content"), "replyTime", m.getString("time"));
		});

		r.post("EmailInfo/SmsReply", q -> {
			JSONObject b = q.json();
			JSONObject from = s.user(b.getString("sendUserGuid"));
			JSONObject orig = s.byGuid("msg", b.getString("reBackGuid"));
			String content = b.getString("content");
			if (from == null || orig == null || content == null || content.trim().isEmpty()
					|| !from.getString("guid").equals(orig.getString("reciveGuid"))) {
				return "ERR";
			}
			JSONObject to = s.user(orig.getString("sendGuid"));
			JSONObject m = s.addMsg(from, to, orig.getIntValue("sendRole") == 6 ? 4 : 3, content, orig.getString("guid"));
			orig.put("isRead", 1);
			if (to != null) {
				StubServer.sendNotice(to.getString("guid"), s.noticeBody(m));
			}
			return "OK";
		});

		// sent SMS, one row per send: isReserve -1 any, 0 immediate, 1 reserved
		r.get("EmailInfo/GetSendSms/*/*/*/*/*/*/*", q -> {
			String me = q.p(0), text = q.p(2), since = since(q.i(3));
			int reserve = q.i(4);
			JSONObject sch = s.school(need(s.user(me), "user").getString("schGuid"));
			String sign = sch == null ? "" : String.valueOf(sch.getString("yxt_sign"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (List<JSONObject> batch : batches(s, me).values()) {
				JSONObject m = batch.get(0);
				String created = m.getString("createTime") == null ? m.getString("time") : m.getString("createTime");
				boolean reserved = m.getIntValue("isReserve") == 1;
				if (!matches(m, text) || created.compareTo(since) < 0 || reserve >= 0 && reserve != (reserved ? 1 : 0)) {
					continue;
				}
				rows.add(o("guid", m.getString("batchGuid"), "contentS", Store.msgText(m), "isReserve", reserved ? "预约发送" : "即时发送",
						"sendUserName", m.getString("sendName"), "createTimeStr", created, "sendTimeStr", m.getString("time"),
						"recTotal", batch.size(), "isAllowChange", reserved && m.getString("time").compareTo(Store.now()) > 0 ? 1 : 0,
						"qianminglength", sign.length()));
			}
			rows.sort((a, b) -> b.getString("createTimeStr").compareTo(a.getString("createTimeStr")));
			return Store.page(rows, q.i(5), q.i(6), "guid", "contentS", "isReserve", "sendUserName", "createTimeStr",
					"sendTimeStr", "recTotal", "isAllowChange", "qianminglength");
		});

		// a reserved send not yet gone out can be withdrawn by its sender
		r.get("EmailInfo/DeleteMyReserveSms/*/*", q -> {
			List<JSONObject> batch = batches(s, q.p(1)).get(q.p(0));
			if (batch == null || batch.get(0).getIntValue("isReserve") != 1
					|| batch.get(0).getString("time").compareTo(Store.now()) <= 0) {
				return "ERR";
			}
			s.t("msg").removeAll(batch);
			return "OK";
		});

		// receivers of one send: [{depClassName, reciveUserName}]
		r.get("EmailInfo/GetReciveObj/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject m : s.where("msg", m -> q.p(0).equals(m.getString("batchGuid")))) {
				JSONObject u = s.user(m.getString("reciveGuid"));
				out.add(o("depClassName", u == null ? "" : groupName(s, u), "reciveUserName", m.getString("reciveName")));
			}
			return out;
		});
		// send from the old composers: named users and groups, or everyone of receiveObj (0 students, 1 staff)
		r.post("EmailInfo/SendMessage", q -> {
			JSONObject b = q.json();
			return send(s, b, b.getString("userGuids"), b.getString("groupGuids"), b.getIntValue("receiveObj"));
		});

		// SendMessageActivity: picked students/staff, or 5 = all students, 6 = all staff
		r.post("EmailInfo/SendSms", q -> {
			JSONObject b = q.json();
			int obj = b.getIntValue("receiveObj");
			return send(s, b, b.getString("stuGuids") + "," + b.getString("teaGuids"), "", obj == 5 ? 0 : obj == 6 ? 1 : -1);
		});

		// picker groups: classes for students (obj 0, 3, 4), departments for staff (obj 1, 2)
		r.get("EmailInfo/GetSmsDepartClass/*/*/*", q -> {
			int obj = q.i(2);
			JSONObject u = s.user(q.p(0));
			JSONObject sch = s.school(u == null ? q.p(0) : u.getString("schGuid"));
			need(sch, "school");
			List<String> mine = u == null ? null : AreaA.classesOf(s, u, q.i(1));
			JSONArray out = new JSONArray();
			for (JSONObject g : s.where(obj == 1 || obj == 2 ? "departments" : "classes", g -> sch.getString("guid").equals(g.getString("schGuid"))
					&& (mine == null || obj == 1 || obj == 2 || mine.contains(g.getString("guid"))))) {
				out.add(o("name", g.getString("name"), "guid", g.getString("guid"), "type", obj));
			}
			return out;
		});

		r.post("EmailInfo/GetSmsDepartClassPerson", q -> {
			JSONObject b = q.json();
			List<String> groups = split(b.getString("guids"));
			int obj = b.getIntValue("obj");
			JSONArray out = new JSONArray();
			for (JSONObject u : s.where("users", u -> b.getString("schGuid").equals(u.getString("schGuid")))) {
				boolean student = u.getIntValue("roleType") == 6;
				if (student == (obj != 1 && obj != 2) && groups.contains(student ? u.getString("classGuid") : u.getString("depGuid"))) {
					out.add(AreaC.person(u));
				}
			}
			return out;
		});

		// admin composer picker: groups with their people; obj 0/3 classes (students), 1/2 departments (staff);
		// guid = the school, or one group from GetGroupInfo
		r.get("EmailInfo/GetSmsRecivePerson/*/*/*/*/*", q -> {
			JSONObject me = need(s.user(q.p(1)), "user");
			int obj = q.i(3);
			boolean staff = obj == 1 || obj == 2;
			List<String> mine = AreaA.classesOf(s, me, q.i(2));
			JSONArray out = new JSONArray();
			for (JSONObject g : s.where(staff ? "departments" : "classes", g -> me.getString("schGuid").equals(g.getString("schGuid"))
					&& (q.p(0).equals(g.getString("guid")) || q.p(0).equals(g.getString("schGuid")) && (staff || mine.contains(g.getString("guid")))))) {
				JSONArray people = new JSONArray();
				for (JSONObject u : s.where("users", u -> u != me && (u.getIntValue("roleType") == 6) != staff
						&& g.getString("guid").equals(staff ? u.getString("depGuid") : u.getString("classGuid")))) {
					people.add(AreaC.person(u));
				}
				out.add(o("grpName", g.getString("name"), "grpGuid", g.getString("guid"), "smsPerson", people));
			}
			return out;
		});

		// a teacher's own groups: the department (type 2) and the classes taught (type 3)
		r.get("HomeInfo/GetGroupInfo/*", q -> {
			JSONObject me = need(s.user(q.p(0)), "user");
			JSONArray out = new JSONArray();
			JSONObject dep = s.byGuid("departments", me.getString("depGuid"));
			if (dep != null) {
				out.add(o("guid", dep.getString("guid"), "name", dep.getString("name"), "type", 2));
			}
			for (JSONObject c : s.where("classes", c -> AreaA.classesOf(s, me, me.getIntValue("roleType")).contains(c.getString("guid")))) {
				out.add(o("guid", c.getString("guid"), "name", c.getString("name"), "type", 3));
			}
			return out;
		});

		// drafts
		r.post("EmailInfo/SaveDraft", q -> {
			JSONObject b = q.json();
			if (s.user(b.getString("sendGuid")) == null || b.getString("content") == null || b.getString("content").isEmpty()) {
				return "ERR";
			}
			s.add("drafts", o("guid", Store.guid(), "sendGuid", b.getString("sendGuid"), "content", b.getString("content"),
					"time", Store.now()));
			return "OK";
		});

		r.get("EmailInfo/GetAllDraft/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject d : Store.newestFirst(s.where("drafts", d -> q.p(0).equals(d.getString("sendGuid"))))) {
				out.add(Store.pick(d, "guid", "content"));
			}
			return out;
		});

		r.get("EmailInfo/DeleteDraft/*/*", q -> {
			JSONObject d = s.byGuid("drafts", q.p(1));
			if (d == null || !q.p(0).equals(d.getString("sendGuid"))) {
				return "ERR";
			}
			s.t("drafts").remove(d);
			return "OK";
		});

		// replies sent from phones to a user's SMS
		r.get("EmailInfo/GetSmsPhone/*/*/*/*/*", q -> {
			String since = since(q.i(2));
			// a school admin asks with the school guid: every reply in the school
			return Store.page(newest(s.where("simMsg", m -> (q.p(0).equals(m.getString("userGuid"))
					|| s.user(m.getString("userGuid")) != null && q.p(0).equals(s.user(m.getString("userGuid")).getString("schGuid")))
					&& m.getString("replyTime").compareTo(since) >= 0), "replyTime"), q.i(3), q.i(4),
					"content", "depClassName", "reciveObj", "replyTime", "sendUserName", "sendUserTel");
		});

		// whom a user can mail: the school's mailbox (type 3) and the staff who share a class with the user (type 2,
		// named by their post)
		r.get("EmailInfo/GetReciveObj/*/*", q -> {
			JSONObject me = need(s.user(q.p(0)), "user");
			JSONObject sch = need(s.school(me.getString("schGuid")), "school");
			JSONArray out = new JSONArray();
			out.add(o("guid", sch.getString("guid"), "Name", sch.getString("name"), "Type", 3, "TypeName", "园长信箱"));
			List<String> mine = AreaA.classesOf(s, me, 0);
			for (JSONObject u : s.t("users")) {
				if (u != me && u.getIntValue("roleType") != 6 && sch.getString("guid").equals(u.getString("schGuid"))
						&& AreaA.classesOf(s, u, 0).stream().anyMatch(mine::contains)) {
					JSONObject post = s.byGuid("posts", u.getString("postGuid"));
					out.add(o("guid", u.getString("guid"), "Name", u.getString("name"), "Type", 2, "TypeName", post == null ? "" : post.getString("name")));
				}
			}
			return out;
		});

		// mailbox: a mail to a user (or to the school, for its admins) and its one reply
		r.post("EmailInfo/AddInteractivemailbox", q -> {
			JSONObject b = q.json();
			JSONObject from = s.user(b.getString("sendGuid"));
			String to = b.getString("reciveGuid");
			if (from == null || to == null || s.user(to) == null && s.school(to) == null
					|| b.getString("sendContent") == null || b.getString("sendContent").trim().isEmpty()) {
				return "false";
			}
			String now = Store.now();
			s.add("mails", o("guid", Store.guid(), "sendGuid", from.getString("guid"), "sendName", from.getString("name"),
					"reciveGuid", to, "reciveName", b.getString("reciveName"), "type", b.getIntValue("type"),
					"sendContent", b.getString("sendContent"), "backContent", "", "SendTime", now, "BackTime", now,
					"isReciveRead", 0, "isSendRead", 1, "sendDel", 0, "reciveDel", 0));
			return "true";
		});

		r.get("EmailInfo/GetReciveEmail/*/*/*/*/*", q -> {
			String sch = q.p(0), me = q.p(1);
			boolean admin = q.i(2) == 3;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : newest(s.where("mails", m -> (me.equals(m.getString("reciveGuid")) || admin && sch.equals(m.getString("reciveGuid")))
					&& m.getIntValue("reciveDel") == 0), "SendTime")) {
				JSONObject row = Store.pick(m, "guid", "SendTime", "BackTime", "sendContent", "backContent", "sendName", "isReciveRead");
				row.put("comType", m.getIntValue("type"));
				rows.add(row);
			}
			return Store.page(rows, q.i(3), q.i(4), "guid", "SendTime", "BackTime", "sendContent", "backContent", "sendName",
					"comType", "isReciveRead");
		});

		r.get("EmailInfo/GetSendEmail/*/*/*", q -> Store.page(newest(s.where("mails", m -> q.p(0).equals(m.getString("sendGuid"))
				&& m.getIntValue("sendDel") == 0), "SendTime"), q.i(1), q.i(2),
				"guid", "SendTime", "BackTime", "sendContent", "backContent", "reciveName", "isSendRead"));

		// one mail, read by its receiver (2) or its sender (1)
		r.get("EmailInfo/GetEmailModel/*/*", q -> {
			JSONObject m = need(s.byGuid("mails", q.p(0)), "mail");
			m.put(q.i(1) == 2 ? "isReciveRead" : "isSendRead", 1);
			return Store.pick(m, "guid", "sendName", "reciveName", "sendContent", "backContent", "SendTime", "BackTime");
		});

		r.get("EmailInfo/DeleteMessage/*/*", q -> {
			JSONObject m = s.byGuid("mails", q.p(0));
			if (m == null) {
				return "false";
			}
			m.put(q.i(1) == 2 ? "reciveDel" : "sendDel", 1);
			return "true";
		});

		r.post("EmailInfo/ReplyEmail", q -> {
			JSONObject b = q.json();
			JSONObject m = s.byGuid("mails", b.getString("mailGuid"));
			JSONObject u = s.user(b.getString("backGuid"));
			if (m == null || u == null || !m.getString("backContent").isEmpty() || b.getString("content") == null
					|| b.getString("content").trim().isEmpty() || !u.getString("guid").equals(m.getString("reciveGuid"))
					&& !(u.getIntValue("roleType") == 3 && u.getString("schGuid").equals(m.getString("reciveGuid")))) {
				return "false";
			}
			m.put("backContent", b.getString("content"));
			m.put("BackTime", Store.now());
			m.put("isSendRead", 0);
			return "true";
		});
	}

	/** One send from the old composers: a msg record per receiver, reserved ones held until their time. */
	static JSONObject send(Store s, JSONObject b, String userGuids, String groupGuids, int obj) {
		JSONObject from = s.user(b.getString("guid"));
		String content = b.getString("content");
		if (from == null || content == null || content.trim().isEmpty()) {
			return o("SendResult", "false", "SendMsg", "内容不能为空");
		}
		List<JSONObject> to = receivers(s, from, userGuids, groupGuids, obj);
		if (to.isEmpty()) {
			return o("SendResult", "false", "SendMsg", "没有接收人");
		}
		boolean reserve = b.getIntValue("isReservation") == 1;
		String time = reserve ? b.getString("sendTime").replace("年", "-").replace("月", "-").replace("日", "") + ":00" : Store.now();
		if (reserve && time.compareTo(Store.now()) <= 0) {
			return o("SendResult", "false", "SendMsg", "预约时间已过");
		}
		String batch = Store.guid();
		for (JSONObject u : to) {
			JSONObject m = s.addMsg(from, u, u.getIntValue("roleType") == 6 ? 4 : 3, content, null);
			m.put("batchGuid", batch);
			m.put("time", time);
			m.put("createTime", Store.now());
			m.put("isReserve", reserve ? 1 : 0);
			m.put("isEmergency", b.getIntValue("modelType") == 1 ? 1 : 0);
			m.put("sendType", b.getIntValue("sendType"));
			if (!reserve) {
				StubServer.sendNotice(u.getString("guid"), s.noticeBody(m));
			}
		}
		JSONObject draft = s.byGuid("drafts", b.getString("draftGuid"));
		if (draft != null) {
			s.t("drafts").remove(draft);
		}
		return o("SendResult", "true", "SendMsg", "共" + to.size() + "人");
	}

	/** Receivers of a send: the named users and the members of the named classes/departments, else everyone of obj. */
	static List<JSONObject> receivers(Store s, JSONObject from, String userGuids, String groupGuids, int obj) {
		List<String> users = split(userGuids), groups = split(groupGuids);
		List<String> classes = AreaA.classesOf(s, from, from.getIntValue("roleType"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject u : s.t("users")) {
			boolean same = from.getString("schGuid").equals(u.getString("schGuid")) && u != from;
			boolean student = u.getIntValue("roleType") == 6;
			boolean pick = users.isEmpty() && groups.isEmpty()
					? obj == 0 ? student && (from.getIntValue("roleType") == 3 || classes.contains(u.getString("classGuid")))
					: obj == 1 && !student
					: users.contains(u.getString("guid")) || groups.contains(student ? u.getString("classGuid") : u.getString("depGuid"));
			if (same && pick) {
				out.add(u);
			}
		}
		return out;
	}

	static List<String> split(String guids) {
		List<String> out = new ArrayList<String>();
		for (String g : String.valueOf(guids).split(",")) {
			if (!g.trim().isEmpty() && !"null".equals(g.trim())) {
				out.add(g.trim());
			}
		}
		return out;
	}

	static List<JSONObject> newest(List<JSONObject> l, String timeKey) {
		List<JSONObject> out = new ArrayList<JSONObject>(l);
		out.sort((a, b) -> String.valueOf(b.getString(timeKey)).compareTo(String.valueOf(a.getString(timeKey))));
		return out;
	}

	/** Sends by a user, by batchGuid, oldest first. */
	static Map<String, List<JSONObject>> batches(Store s, String me) {
		Map<String, List<JSONObject>> out = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject m : s.where("msg", m -> me.equals(m.getString("sendGuid")) && m.getIntValue("sendDel") == 0)) {
			List<JSONObject> l = out.get(m.getString("batchGuid"));
			if (l == null) {
				l = new ArrayList<JSONObject>();
				out.put(m.getString("batchGuid"), l);
			}
			l.add(m);
		}
		return out;
	}

	/** The reply a user gave to a message, or null. */
	static JSONObject replyOf(Store s, JSONObject m, String me) {
		List<JSONObject> l = s.where("msg", x -> m.getString("guid").equals(x.getString("replyGuid")) && me.equals(x.getString("sendGuid")));
		return l.isEmpty() ? null : l.get(0);
	}

	/** A user's class (students, head teachers) or department name. */
	static String groupName(Store s, JSONObject u) {
		JSONObject g = u.getIntValue("roleType") == 6 ? s.byGuid("classes", u.getString("classGuid"))
				: s.byGuid("departments", u.getString("depGuid"));
		return g == null ? "" : g.getString("name");
	}

	static boolean matches(JSONObject m, String text) {
		return text == null || text.isEmpty() || "null".equals(text) || Store.msgText(m).contains(text);
	}

	/** Start of the last n days ("" for n <= 0). */
	static String since(int days) {
		if (days <= 0) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}
}

// Backend stand-in: the routes of area B, messages: conversations, chat, bulk and old message screens.
package stubserver;

import static stubserver.Http.need;
import static stubserver.Store.o;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The current message screens read and write the "msg" table (see Store) that the old screens use: a chat message is
 * one msg record; a bulk send (Msg/SendTeacherSms) is one record per receiver sharing a batchGuid, with createTime,
 * isReserve and sendType set as the old composers set them (AreaBOld.send), so both list them as sends and
 * EmailInfo/GetReciveObj lists their receivers. A record is visible once its time has come (reserved sends wait).
 * Media fields hold stored paths ("/..."); replies turn them into full URLs. "leaves" (guid, userGuid, schGuid,
 * date, reason, time) holds leave requests.
 */
final class AreaB {
	static final String BASE = "http://phone.eduapp.example";
	static final int PAGE = 10;

	private AreaB() {
	}

	static void register(Http.Routes r, Store s) {
		// one row per sender of messages to me whose last message is not older than lastNoticeTime
		r.post("Msg/GetAllReciveMsgV3", q -> {
			JSONObject b = q.json();
			String me = need(s.user(b.getString("userGuid")), "user").getString("guid");
			String since = String.valueOf(b.getString("lastNoticeTime") == null ? "" : b.getString("lastNoticeTime"));
			Map<String, List<JSONObject>> bySender = new LinkedHashMap<String, List<JSONObject>>();
			for (JSONObject m : Store.newestFirst(visible(s, m -> me.equals(m.getString("reciveGuid")) && m.getIntValue("reciveDel") == 0))) {
				bySender.computeIfAbsent(m.getString("sendGuid"), k -> new ArrayList<JSONObject>()).add(m);
			}
			JSONArray rows = new JSONArray();
			String end = since;
			for (List<JSONObject> l : bySender.values()) {
				JSONObject last = l.get(0);
				if (last.getString("time").compareTo(end) > 0) {
					end = last.getString("time");
				}
				if (last.getString("time").compareTo(since) < 0) {
					continue;
				}
				JSONObject from = s.user(last.getString("sendGuid"));
				int unread = 0;
				for (JSONObject m : l) {
					unread += m.getIntValue("isRead") == 0 ? 1 : 0;
				}
				rows.add(o("activityGuid", last.getString("guid"), "content", last.getString("content"),
						"imgs", urls(last.getString("imgs")), "videos", urls(last.getString("videos")), "voices", urls(last.getString("voices")),
						"sendTimeStr", last.getString("time"), "headurl", from == null ? "" : String.valueOf(from.getString("headImg")),
						"userName", last.getString("sendName"), "userGuid", last.getString("sendGuid"), "reciveUserGuid", me, "rmk", "",
						"roleType", last.getIntValue("sendRole"), "unReadTotal", unread));
			}
			return o("flagEndTime", end, "flagBeginTime", since, "Total", rows.size(), "days", 0, "Rows", rows);
		});

		// one page (the newest PAGE inside [flagBeginTime, flagEndTime], "" = open) of a conversation
		r.post("MsgInfo/GetSessionPageV2", q -> {
			JSONObject b = q.json();
			String me = need(s.user(b.getString("userGuid")), "user").getString("guid");
			String other = need(s.user(b.getString("targetUserGuid")), "user").getString("guid");
			String from = String.valueOf(b.getString("flagBeginTime") == null ? "" : b.getString("flagBeginTime"));
			String to = String.valueOf(b.getString("flagEndTime") == null ? "" : b.getString("flagEndTime"));
			List<JSONObject> all = Store.newestFirst(visible(s, m -> (me.equals(m.getString("sendGuid")) && other.equals(m.getString("reciveGuid"))
					&& m.getIntValue("sendDel") == 0 || other.equals(m.getString("sendGuid")) && me.equals(m.getString("reciveGuid"))
					&& m.getIntValue("reciveDel") == 0) && m.getString("time").compareTo(from) >= 0
					&& (to.isEmpty() || m.getString("time").compareTo(to) <= 0)));
			if (b.getIntValue("isMarkRead") == 1) {
				for (JSONObject m : all) {
					if (me.equals(m.getString("reciveGuid"))) {
						m.put("isRead", 1);
					}
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject m : all.subList(0, Math.min(PAGE, all.size()))) {
				rows.add(0, o("bodyGuid", m.getString("guid"), "sendUserGuid", m.getString("sendGuid"), "content", m.getString("content"),
						"sendTimeStr", m.getString("time"), "imgs", urls(m.getString("imgs")),
						"thumbImgs", urls(m.getString("thumbImgs").isEmpty() ? m.getString("imgs") : m.getString("thumbImgs")),
						"videos", urls(m.getString("videos")), "voices", urls(m.getString("voices"))));
			}
			// the page's own bounds; an empty page keeps the window's bounds
			String begin = rows.isEmpty() ? to : rows.getJSONObject(0).getString("sendTimeStr");
			String end = rows.isEmpty() ? from : rows.getJSONObject(rows.size() - 1).getString("sendTimeStr");
			return o("Rows", rows, "Total", all.size() - rows.size(), "flagBeginTime", begin, "flagEndTime", end);
		});

		// a chat message (text or stored media paths) to one or more users
		r.post("MsgInfo/SendMediaSms", q -> {
			JSONObject b = q.json();
			JSONObject me = s.user(b.getString("userGuid"));
			String content = b.getString("content") == null ? "" : b.getString("content");
			String imgs = paths(b.getString("imgs")), voices = paths(b.getString("voices")), videos = paths(b.getString("videos"));
			List<JSONObject> to = new ArrayList<JSONObject>();
			for (String g : AreaBOld.split(b.getString("targetUserGuids"))) {
				if (s.user(g) != null) {
					to.add(s.user(g));
				}
			}
			if (me == null || to.isEmpty() || content.trim().isEmpty() && imgs.isEmpty() && voices.isEmpty() && videos.isEmpty()) {
				return o("code", 0, "points", me == null ? 0 : me.getIntValue("points"), "SendMsg", to.isEmpty() ? "没有接收人" : "内容不能为空");
			}
			for (JSONObject u : to) {
				JSONObject m = s.addMsg(me, u, u.getIntValue("roleType") == 6 ? 4 : 3, content, null);
				m.put("imgs", imgs);
				m.put("thumbImgs", imgs);
				m.put("voices", voices);
				m.put("videos", videos);
				StubServer.sendNotice(u.getString("guid"), s.noticeBody(m));
			}
			return o("code", 1, "points", me.getIntValue("points"), "SendMsg", "");
		});

		// a receiver or a sender deletes a message on their side
		r.get("MsgInfo/DeleteReciveSms/*", q -> delete(s, q.p(0), "reciveDel"));
		r.get("MsgInfo/DeleteSendSms/*", q -> delete(s, q.p(0), "sendDel"));

		// my bulk sends, newest PAGE inside [flagBeginTime, flagEndTime] by send time; the body names no user
		r.post("Msg/PostSmsTeacherSmsSendV2", q -> {
			JSONObject b = q.json();
			JSONObject me = need(caller(s, q), "user");
			String from = b.getString("flagBeginTime") == null ? "" : b.getString("flagBeginTime");
			String to = b.getString("flagEndTime") == null ? "" : b.getString("flagEndTime");
			List<JSONObject> sends = new ArrayList<JSONObject>();
			for (List<JSONObject> batch : AreaBOld.batches(s, me.getString("guid")).values()) {
				JSONObject m = batch.get(0);
				if (m.getString("createTime") != null && m.getString("time").compareTo(from) >= 0
						&& (to.isEmpty() || m.getString("time").compareTo(to) <= 0)) {
					int read = 0;
					for (JSONObject x : batch) {
						read += x.getIntValue("isRead");
					}
					sends.add(o("guid", m.getString("batchGuid"), "content", m.getString("content"), "voices", urls(m.getString("voices")),
							"imgs", urls(m.getString("imgs")), "thumbImgs", urls(m.getString("thumbImgs")), "videos", urls(m.getString("videos")),
							"sendTimeStr", m.getString("time"), "recTotal", batch.size(), "readTotal", read, "unReadTotal", batch.size() - read,
							"username", me.getString("name"), "userGuid", me.getString("guid"), "headUrl", String.valueOf(me.getString("headImg"))));
				}
			}
			sends.sort((x, y) -> y.getString("sendTimeStr").compareTo(x.getString("sendTimeStr")));
			List<JSONObject> rows = sends.subList(0, Math.min(PAGE, sends.size()));
			String begin = rows.isEmpty() ? to : rows.get(rows.size() - 1).getString("sendTimeStr");
			String end = rows.isEmpty() ? from : rows.get(0).getString("sendTimeStr");
			return o("Rows", rows, "Total", sends.size() - rows.size(), "flagBeginTime", begin, "flagEndTime", end);
		});

		// a bulk send: objType 0 all staff, 1 all students, 2 the head teacher's class, 3 the picked people/groups
		r.post("Msg/SendTeacherSms", q -> {
			JSONObject b = q.json();
			JSONObject from = s.user(b.getString("userGuid"));
			String content = b.getString("content") == null ? "" : b.getString("content");
			String imgs = paths(b.getString("imgs")), voices = paths(b.getString("voices")), videos = paths(b.getString("videos"));
			if (from == null || content.trim().isEmpty() && imgs.isEmpty() && voices.isEmpty() && videos.isEmpty()) {
				return o("SendResult", "false", "SendMsg", "内容不能为空");
			}
			int type = b.getIntValue("objType");
			List<JSONObject> to = type == 3 ? AreaBOld.receivers(s, from, b.getString("objGuids"), b.getString("objTypeGuids"), -1)
					: AreaBOld.receivers(s, from, "", "", type == 0 ? 1 : 0);
			if (to.isEmpty()) {
				return o("SendResult", "false", "SendMsg", "没有接收人");
			}
			boolean reserve = b.getIntValue("isReservation") == 1;
			String time = reserve ? b.getString("sendTime") + ":00" : Store.now();
			if (reserve && time.compareTo(Store.now()) <= 0) {
				return o("SendResult", "false", "SendMsg", "预约时间已过");
			}
			JSONObject sch = s.school(from.getString("schGuid"));
			boolean urgent = b.getIntValue("isEmergency") == 1;
			if (urgent && sch != null && urgentToday(s, from) >= sch.getIntValue("yxt_jingJi_tea")) {
				return o("SendResult", "false", "SendMsg", "今日紧急通知已达上限");
			}
			String batch = Store.guid();
			for (JSONObject u : to) {
				JSONObject m = s.addMsg(from, u, u.getIntValue("roleType") == 6 ? 4 : 3, content, null);
				m.put("batchGuid", batch);
				m.put("time", time);
				m.put("createTime", Store.now());
				m.put("isReserve", reserve ? 1 : 0);
				m.put("isEmergency", urgent ? 1 : 0);
				m.put("sendType", 1);
				m.put("imgs", imgs);
				m.put("thumbImgs", imgs);
				m.put("voices", voices);
				m.put("videos", videos);
				if (!reserve) {
					StubServer.sendNotice(u.getString("guid"), s.noticeBody(m));
				}
			}
			return o("SendResult", "true", "SendMsg", "共" + to.size() + "人");
		});

		// receiver groups: classes (type 1, students) and departments (type 0, staff) the user may send to
		r.get("Msg/GetSmsPersonType/*/*/*", q -> {
			JSONObject me = need(s.user(q.p(1)), "user");
			List<String> mine = AreaA.classesOf(s, me, q.i(2));
			JSONArray out = new JSONArray();
			for (JSONObject c : s.where("classes", c -> mine.contains(c.getString("guid")))) {
				out.add(o("name", c.getString("name"), "guid", c.getString("guid"), "type", 1,
						"total", members(s, me, c.getString("guid"), 1).size()));
			}
			for (JSONObject d : s.where("departments", d -> q.p(0).equals(d.getString("schGuid")))) {
				out.add(o("name", d.getString("name"), "guid", d.getString("guid"), "type", 0,
						"total", members(s, me, d.getString("guid"), 0).size()));
			}
			return out;
		});

		r.get("Msg/GetSmsPerson/*/*/*/*/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject u : members(s, need(s.user(q.p(1)), "user"), q.p(3), q.i(4))) {
				out.add(o("name", u.getString("name"), "guid", u.getString("guid"), "headurl", String.valueOf(u.getString("headImg"))));
			}
			return out;
		});

		// a parent's leave request for the day
		r.post("MjkInfo/StuQingJia", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			String reason = b.getString("reason");
			if (u == null || u.getIntValue("roleType") != 6 || reason == null || reason.trim().isEmpty() || b.getString("date") == null) {
				return "ERR";
			}
			s.add("leaves", o("guid", Store.guid(), "userGuid", u.getString("guid"), "schGuid", u.getString("schGuid"),
					"date", b.getString("date"), "reason", reason, "time", Store.now()));
			return "OK";
		});
	}

	/** Messages whose time has come. */
	static List<JSONObject> visible(Store s, java.util.function.Predicate<JSONObject> p) {
		String now = Store.now();
		return s.where("msg", m -> p.test(m) && m.getString("time").compareTo(now) <= 0);
	}

	static Object delete(Store s, String guid, String flag) {
		JSONObject m = s.byGuid("msg", guid);
		if (m == null) {
			return "false";
		}
		m.put(flag, 1);
		return "true";
	}

	/** The caller named by the userInfoKey header (guid#schGuid#...), or null. */
	static JSONObject caller(Store s, Http.Req q) {
		String key = q.header("userInfoKey");
		return key == null ? null : s.user(URLDecoder.decode(key, StandardCharsets.UTF_8).split("#")[0]);
	}

	/** Members of a class (type 1) or department (type 0), the sender left out. */
	static List<JSONObject> members(Store s, JSONObject me, String group, int type) {
		return s.where("users", u -> u != me && me.getString("schGuid").equals(u.getString("schGuid"))
				&& (type == 1 ? u.getIntValue("roleType") == 6 && group.equals(u.getString("classGuid"))
						: u.getIntValue("roleType") != 6 && group.equals(u.getString("depGuid"))));
	}

	static int urgentToday(Store s, JSONObject u) {
		List<String> seen = new ArrayList<String>();
		for (JSONObject m : s.where("msg", m -> u.getString("guid").equals(m.getString("sendGuid")) && m.getIntValue("isEmergency") == 1
				&& String.valueOf(m.getString("createTime")).startsWith(Store.today()))) {
			if (!seen.contains(m.getString("batchGuid"))) {
				seen.add(m.getString("batchGuid"));
			}
		}
		return seen.size();
	}

	/** Comma-separated stored paths as the client sent them ("p1,p2,"), kept without empty entries. */
	static String paths(String list) {
		return String.join(",", AreaBOld.split(list));
	}

	/** Stored paths as full URLs (a URL stays as it is). */
	static String urls(String list) {
		List<String> out = new ArrayList<String>();
		for (String p : AreaBOld.split(list)) {
			out.add(p.startsWith("http") ? p : BASE + (p.startsWith("/") ? p : "/" + p));
		}
		return String.join(",", out);
	}
}

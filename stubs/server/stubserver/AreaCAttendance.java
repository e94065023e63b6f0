// Backend stand-in: the routes of area C's attendance cards (swipes, photos, rosters) and school bus.
package stubserver;

import static stubserver.Http.need;
import static stubserver.Store.o;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Tables: mjkSwipes (one card swipe: guid, userGuid, datetime "yyyy-MM-dd HH:mm:ss", macName, cardName, chkType 1 photo /
 * 2 sign-in / 3 leave, img URL or ""), busRoutes (guid, schGuid, routeName, busId, gotime, pickType), busStations
 * (routeGuid, stationId, name, time, longitude, latitude; in route order), busRiders (userGuid, routeGuid, stationId =
 * pick-up station), busTrips (today's run of a route: routeGuid, date, passed [{stationId, time}], atStation), busPhones
 * (routeGuid or "" for the school's, type 0 bus / 1 bus teacher / 2 terminal, name, tel), roadChats (routeGuid, userGuid,
 * name, content, addtime), busReminders (userGuid, isRemind, num, tel).
 * Swipes, trips and road chat times are built relative to today from the seed's templates on first use after (re)seeding.
 */
final class AreaCAttendance {
	static final String HOST = "http://phone.eduapp.example";
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private AreaCAttendance() {
	}

	static void register(Http.Routes r, Store s) {
		// a person's days from start to end: times and card names of the swipes (leave excluded)
		r.get("MjkInfo/GetMjkInfo/*/*/*", q -> {
			built(s);
			need(s.user(q.p(0)), "user");
			JSONArray out = new JSONArray();
			for (Calendar c = cal(q.p(1)); !c.after(cal(q.p(2))); c.add(Calendar.DATE, 1)) {
				StringBuilder times = new StringBuilder(), names = new StringBuilder();
				for (JSONObject w : swipes(s, q.p(0), day(c.getTime()))) {
					if (w.getIntValue("chkType") != 3) {
						times.append(times.length() > 0 ? "," : "").append(w.getString("datetime").substring(11, 16));
						names.append(names.length() > 0 ? "," : "").append(w.getString("cardName"));
					}
				}
				out.add(o("datetime", day(c.getTime()), "times", times.toString(), "names", names.toString(),
						"week", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]));
			}
			return out;
		});

		// the head teacher's students on a day: earliest and latest swipe with the card names
		r.get("MjkInfo/GetUsersMjkByDay/*/*/*", q -> {
			built(s);
			List<String> cls = AreaA.classesOf(s, need(s.user(q.p(0)), "user"), q.i(1));
			JSONArray out = new JSONArray();
			for (JSONObject u : s.where("users", u -> u.getIntValue("roleType") == 6 && cls.contains(u.getString("classGuid")))) {
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject w : swipes(s, u.getString("guid"), q.p(2))) {
					if (w.getIntValue("chkType") != 3) {
						l.add(w);
					}
				}
				JSONObject first = l.isEmpty() ? null : l.get(0), last = l.size() < 2 ? null : l.get(l.size() - 1);
				out.add(o("guid", u.getString("guid"), "name", u.getString("name"),
						"first", first == null ? "" : first.getString("datetime").substring(11, 16), "firstName", first == null ? "" : first.getString("cardName"),
						"last", last == null ? "" : last.getString("datetime").substring(11, 16), "lastName", last == null ? "" : last.getString("cardName")));
			}
			return out;
		});

		// photos of the last 1 or 3 days, newest first; photos of one day
		r.get("MjkInfo/GetMjkAvatar/*/*", q -> {
			built(s);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 1 - q.i(1));
			String from = day(c.getTime());
			return photos(s.where("mjkSwipes", w -> q.p(0).equals(w.getString("userGuid")) && w.getString("datetime").compareTo(from) >= 0));
		});
		r.get("MjkInfo/GetMjkAvatarByDate/*/*", q -> {
			built(s);
			return photos(swipes(s, q.p(0), q.p(1)));
		});

		// what the attendance lists can pick: classes (type 0) and, for the school admin, posts (type 1)
		r.get("MjkInfo/GetList/*/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			List<String> cls = AreaA.classesOf(s, u, q.i(1));
			JSONArray out = new JSONArray();
			for (JSONObject c : s.where("classes", c -> cls.contains(c.getString("guid")))) {
				out.add(o("guid", c.getString("guid"), "name", c.getString("name"), "type", 0));
			}
			if (q.i(1) == 3) {
				for (JSONObject p : s.where("posts", p -> u.getString("schGuid").equals(p.getString("schGuid")))) {
					out.add(o("guid", p.getString("guid"), "name", p.getString("name"), "type", 1));
				}
			}
			return out;
		});

		// one person's week, one entry per day up to today
		r.get("MyInfo/GetMjkDutySource/*/*/*", q -> {
			built(s);
			need(s.user(q.p(0)), "user");
			JSONArray out = new JSONArray();
			String today = Store.today();
			for (Calendar c = cal(q.p(1)); !c.after(cal(q.p(2))) && day(c.getTime()).compareTo(today) <= 0; c.add(Calendar.DATE, 1)) {
				out.add(o("dayStr", new SimpleDateFormat("MM月dd日").format(c.getTime()), "weekDayStr", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1],
						"mjkList", mjkList(swipes(s, q.p(0), day(c.getTime())))));
			}
			return out;
		});

		// a day's roster of a class, a post, or (zero guid) all staff of the school
		r.get("MyInfo/GetMjkMutiDutySource/*/*/*", q -> {
			built(s);
			String sch = q.p(0), g = q.p(1);
			boolean isClass = s.byGuid("classes", g) != null;
			JSONArray out = new JSONArray();
			for (JSONObject u : s.where("users", u -> sch.equals(u.getString("schGuid")) && (isClass
					? u.getIntValue("roleType") == 6 && g.equals(u.getString("classGuid"))
					: u.getIntValue("roleType") != 6 && (Store.ZERO.equals(g) || g.equals(u.getString("postGuid")))))) {
				out.add(o("headurl", u.getString("headImg"), "username", u.getString("name"), "userGuid", u.getString("guid"),
						"mjkList", mjkList(swipes(s, u.getString("guid"), q.p(2)))));
			}
			return out;
		});

		// the user's routes: a parent's own (with the pick-up station), everyone else's the school's
		r.get("SbusInfo/GetRouteInfoByUser/*/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			JSONArray out = new JSONArray();
			for (JSONObject rt : s.where("busRoutes", rt -> u.getString("schGuid").equals(rt.getString("schGuid")))) {
				JSONObject rider = rider(s, u.getString("guid"), rt.getString("guid"));
				if (q.i(1) != 6 || rider != null) {
					JSONObject row = Store.pick(rt, "busId", "gotime", "guid", "pickType", "routeName");
					row.put("stationId", rider == null ? "" : rider.getString("stationId"));
					out.add(row);
				}
			}
			return out;
		});

		// stations; stations passed today (actual times); where the bus is now ([] = no bus today)
		r.get("SbusInfo/GetStationsByRouteId/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject st : stations(s, q.p(0))) {
				out.add(Store.pick(st, "name", "stationId", "time", "longitude", "latitude"));
			}
			return out;
		});
		r.get("SbusInfo/GetHasgoneStations/*", q -> {
			built(s);
			JSONObject trip = trip(s, q.p(0));
			JSONArray out = new JSONArray();
			if (trip != null) {
				for (Object p : trip.getJSONArray("passed")) {
					JSONObject st = station(s, q.p(0), ((JSONObject) p).getString("stationId"));
					JSONObject row = Store.pick(st, "latitude", "longitude", "name", "stationId");
					row.put("time", ((JSONObject) p).getString("time"));
					out.add(row);
				}
			}
			return out;
		});
		r.get("SbusInfo/GetLatestLocation/*", q -> {
			built(s);
			JSONObject trip = trip(s, q.p(0));
			JSONArray out = new JSONArray();
			JSONArray passed = trip == null ? null : trip.getJSONArray("passed");
			if (passed != null && !passed.isEmpty()) {
				List<JSONObject> sts = stations(s, q.p(0));
				JSONObject last = (JSONObject) passed.get(passed.size() - 1);
				int i = sts.indexOf(station(s, q.p(0), last.getString("stationId")));
				// at the last passed station, or on the way to the next one
				JSONObject at = trip.getBooleanValue("atStation") || i + 1 >= sts.size() ? sts.get(i) : sts.get(i + 1);
				JSONObject row = Store.pick(at, "latitude", "longitude", "name", "stationId");
				row.put("time", last.getString("time"));
				out.add(row);
			}
			return out;
		});

		// road chat of a route, newest first; post to it
		r.get("SbusInfo/GetRoadChat/*", q -> {
			built(s);
			JSONArray out = new JSONArray();
			for (JSONObject c : newest(s.where("roadChats", c -> q.p(0).equals(c.getString("routeGuid"))), "addtime")) {
				out.add(Store.pick(c, "addtime", "content", "name"));
			}
			return out;
		});
		r.post("SbusInfo/AddRoadChat", q -> {
			built(s);
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			String content = b.getString("content");
			if (u == null || s.byGuid("busRoutes", b.getString("routeId")) == null || content == null || content.trim().isEmpty()) {
				return "false";
			}
			s.add("roadChats", o("guid", Store.guid(), "routeGuid", b.getString("routeId"), "userGuid", u.getString("guid"),
					"name", u.getString("name"), "content", content, "addtime", Store.now()));
			return "true";
		});

		// phones of the user's routes by type (2: the school's terminal phones)
		r.get("SbusInfo/GetPhoneInfo/*/*/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			int type = q.i(1);
			JSONArray out = new JSONArray();
			for (JSONObject p : s.where("busPhones", p -> p.getIntValue("type") == type)) {
				JSONObject rt = s.byGuid("busRoutes", p.getString("routeGuid"));
				boolean mine = rt == null ? u.getString("schGuid").equals(p.getString("schGuid"))
						: u.getString("schGuid").equals(rt.getString("schGuid")) && (q.i(2) != 6 || rider(s, u.getString("guid"), rt.getString("guid")) != null);
				if (mine) {
					out.add(o("name", p.getString("name"), "routeName", rt == null ? "" : rt.getString("routeName"), "tel", p.getString("tel")));
				}
			}
			return out;
		});

		// a parent changes the pick-up station on one of their routes
		r.get("SbusInfo/ChangeStation/*/*/*", q -> {
			JSONObject rider = rider(s, q.p(0), q.p(1));
			if (rider == null || station(s, q.p(1), q.p(2)) == null) {
				return "false";
			}
			rider.put("stationId", q.p(2));
			return "true";
		});

		// phone reminder settings (off when never set); saves them
		r.get("SbusInfo/GetReminderByUserguid/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			JSONObject m = s.first("busReminders", "userGuid", u.getString("guid"));
			return m == null ? o("isRemind", 0, "num", 1, "tel", u.getString("tel")) : Store.pick(m, "isRemind", "num", "tel");
		});
		r.get("SbusInfo/UpdateReminder/*/*/*/*", q -> {
			JSONObject u = s.user(q.p(0));
			if (u == null || !q.p(1).matches("[01]") || !q.p(2).matches("[1-9][0-9]?") || !q.p(3).matches("[0-9]{7,12}")) {
				return "false";
			}
			JSONObject m = s.first("busReminders", "userGuid", u.getString("guid"));
			if (m == null) {
				m = s.add("busReminders", o("userGuid", u.getString("guid")));
			}
			m.put("isRemind", q.i(1));
			m.put("num", q.i(2));
			m.put("tel", q.p(3));
			return "true";
		});
	}

	/** Builds today's records from the seed's templates once after each (re)seeding. */
	static void built(Store s) throws Exception {
		if (s.first("mjkBuilt", "done", "1") != null) {
			return;
		}
		s.add("mjkBuilt", o("done", "1"));
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (JSONObject t : s.t("mjkSwipeTemplates")) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, t.getIntValue("day"));
			String guid = Store.guid(), img = "";
			String png = t.getString("photo");
			if (png != null && !png.isEmpty()) {
				img = "/files/mjk/" + guid + ".png";
				s.files.put(img, Base64.getDecoder().decode(need(s.first("mjkPhotoPngs", "name", png), "photo").getString("png")));
				img = HOST + img;
			}
			s.add("mjkSwipes", o("guid", guid, "userGuid", t.getString("userGuid"), "datetime", day(c.getTime()) + " " + t.getString("time"),
					"macName", t.getString("macName"), "cardName", t.getString("cardName"), "chkType", t.getIntValue("chkType"), "img", img));
		}
		for (JSONObject t : s.t("busTripTemplates")) {
			JSONArray passed = new JSONArray();
			List<JSONObject> sts = stations(s, t.getString("routeGuid"));
			for (int i = 0; i < t.getIntValue("passed") && i < sts.size(); i++) {
				Calendar c = Calendar.getInstance();
				c.setTime(new SimpleDateFormat("HH:mm").parse(sts.get(i).getString("time")));
				c.add(Calendar.MINUTE, t.getIntValue("lateMinutes"));
				passed.add(o("stationId", sts.get(i).getString("stationId"), "time", new SimpleDateFormat("HH:mm").format(c.getTime())));
			}
			s.add("busTrips", o("routeGuid", t.getString("routeGuid"), "date", Store.today(), "passed", passed,
					"atStation", t.getBooleanValue("atStation")));
		}
		for (JSONObject c : s.t("roadChats")) {
			if (c.getString("addtime") == null || c.getString("addtime").isEmpty()) {
				c.put("addtime", full.format(new Date(System.currentTimeMillis() - c.getLongValue("minutesAgo") * 60000L)));
			}
		}
	}

	private static List<JSONObject> swipes(Store s, String userGuid, String date) {
		List<JSONObject> l = s.where("mjkSwipes", w -> userGuid.equals(w.getString("userGuid")) && w.getString("datetime").startsWith(date));
		l.sort((a, b) -> a.getString("datetime").compareTo(b.getString("datetime")));
		return l;
	}

	private static JSONArray mjkList(List<JSONObject> swipes) {
		JSONArray out = new JSONArray();
		for (JSONObject w : swipes) {
			out.add(o("macName", w.getString("macName"), "imgs", w.getString("img"), "chkType", w.getIntValue("chkType"),
					"chkTimeStr", w.getString("datetime").substring(11, 16)));
		}
		return out;
	}

	private static JSONArray photos(List<JSONObject> swipes) {
		JSONArray out = new JSONArray();
		for (JSONObject w : newest(swipes, "datetime")) {
			if (!w.getString("img").isEmpty()) {
				out.add(o("avatar", w.getString("img"), "datetime", w.getString("datetime")));
			}
		}
		return out;
	}

	private static List<JSONObject> newest(List<JSONObject> l, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>(l);
		out.sort((a, b) -> String.valueOf(b.getString(key)).compareTo(String.valueOf(a.getString(key))));
		return out;
	}

	private static List<JSONObject> stations(Store s, String route) {
		return s.where("busStations", st -> route.equals(st.getString("routeGuid")));
	}

	private static JSONObject station(Store s, String route, String stationId) {
		for (JSONObject st : stations(s, route)) {
			if (st.getString("stationId").equals(stationId)) {
				return st;
			}
		}
		return null;
	}

	private static JSONObject rider(Store s, String user, String route) {
		List<JSONObject> l = s.where("busRiders", x -> user.equals(x.getString("userGuid")) && route.equals(x.getString("routeGuid")));
		return l.isEmpty() ? null : l.get(0);
	}

	private static JSONObject trip(Store s, String route) {
		List<JSONObject> l = s.where("busTrips", t -> route.equals(t.getString("routeGuid")) && Store.today().equals(t.getString("date")));
		return l.isEmpty() ? null : l.get(0);
	}

	private static Calendar cal(String day) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
		return c;
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}

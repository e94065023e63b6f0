// Backend stand-in: the in-memory store of the stand-in server, seeded from stubs/server/seed.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Tables of JSON records by name (schools, classes, departments, posts, users, msg, articles, ...), plus stored files
 * by path. Records are fastjson objects so later route groups can add tables and fields freely.
 * <p>
 * Message record ("msg", one per receiver): guid, batchGuid (shared by one send), sendGuid, sendName, sendRole,
 * schGuid, reciveGuid ("" for customer service), reciveName, reciveObj, content, imgs, thumbImgs, voices, videos
 * (comma-separated stored paths or URLs, "" when none), time, isRead 0/1, replyGuid, sendDel 0/1, reciveDel 0/1,
 * isEmergency 0/1.
 * Article record ("articles"): guid, menuId (101007002 school notice, 101007001 school news, 0 class notice, ...),
 * schGuid, classGuid, userGuid, userName, title, content (html), time, isTable, firstImg.
 */
public final class Store {
	public static final String ZERO = "00000000-0000-0000-0000-000000000000";
	public static final int NOTICE_MENU = 101007002;

	private final JSONObject data;
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private Store(JSONObject data) {
		this.data = data;
	}

	static Store load(File seed) throws Exception {
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8),
				Feature.OrderedField);
		data.remove("_comment");
		// each area's records: seed-*.json beside seed.json, their tables appended to the main ones
		File[] more = seed.getAbsoluteFile().getParentFile().listFiles((d, n) -> n.startsWith("seed-") && n.endsWith(".json"));
		if (more != null) {
			java.util.Arrays.sort(more);
			for (File f : more) {
				JSONObject part = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
						Feature.OrderedField);
				for (String table : part.keySet()) {
					if (data.get(table) instanceof JSONArray && part.get(table) instanceof JSONArray) {
						data.getJSONArray(table).addAll(part.getJSONArray(table));
					} else if (data.get(table) instanceof JSONObject && part.get(table) instanceof JSONObject) {
						data.getJSONObject(table).putAll(part.getJSONObject(table)); // e.g. more stored files
					} else if (!table.equals("_comment")) {
						data.put(table, part.get(table));
					}
				}
			}
		}
		Store s = new Store(data);
		JSONObject files = (JSONObject) data.remove("files");
		if (files != null) {
			for (String path : files.keySet()) {
				s.files.put(path, Base64.getDecoder().decode(files.getString(path)));
			}
		}
		// a school term without a start date begins on the Monday three weeks before today
		for (JSONObject sch : s.t("schools")) {
			if (sch.getString("termStart") == null || sch.getString("termStart").isEmpty()) {
				Calendar c = Calendar.getInstance();
				c.setFirstDayOfWeek(Calendar.MONDAY);
				c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				c.add(Calendar.DATE, -21);
				sch.put("termStart", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
			}
		}
		return s;
	}

	/** Puts the store back to its seeded state (each test starts from it). */
	synchronized void resetTo(Store seeded) {
		data.clear();
		data.putAll(seeded.data);
		files.clear();
		files.putAll(seeded.files);
	}

	/** The live list of a table (created empty when missing). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized List<JSONObject> t(String table) {
		JSONArray a = data.getJSONArray(table);
		if (a == null) {
			a = new JSONArray();
			data.put(table, a);
		}
		return (List) a;
	}

	public synchronized List<JSONObject> where(String table, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : t(table)) {
			if (p.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	public synchronized JSONObject first(String table, String key, Object value) {
		for (JSONObject o : t(table)) {
			if (value != null && value.toString().equals(o.getString(key))) {
				return o;
			}
		}
		return null;
	}

	public JSONObject byGuid(String table, String guid) {
		return first(table, "guid", guid);
	}

	public synchronized JSONObject add(String table, JSONObject rec) {
		t(table).add(rec);
		return rec;
	}

	public JSONObject user(String guid) {
		return byGuid("users", guid);
	}

	public JSONObject school(String guid) {
		return byGuid("schools", guid);
	}

	/** Unread messages received by a user. */
	public int unread(String userGuid) {
		return where("msg", m -> userGuid.equals(m.getString("reciveGuid")) && m.getIntValue("isRead") == 0
				&& m.getIntValue("reciveDel") == 0).size();
	}

	/** Newest message received by a user, or null. */
	public JSONObject latestReceived(String userGuid) {
		List<JSONObject> l = newestFirst(where("msg", m -> userGuid.equals(m.getString("reciveGuid"))
				&& m.getIntValue("reciveDel") == 0));
		return l.isEmpty() ? null : l.get(0);
	}

	/** Text of a message as lists show it: its content, or a media label when it has none. */
	public static String msgText(JSONObject m) {
		String c = m.getString("content");
		if (c != null && !c.isEmpty()) {
			return c;
		}
		return notEmpty(m, "imgs") ? "[图片]" : notEmpty(m, "voices") ? "[语音]" : notEmpty(m, "videos") ? "[视频]" : "";
	}

	private static boolean notEmpty(JSONObject o, String k) {
		return o.getString(k) != null && !o.getString(k).isEmpty();
	}

	/** Stores a message from one user to a receiver (null receiver = customer service) and returns it. */
	public JSONObject addMsg(JSONObject from, JSONObject to, int reciveObj, String content, String replyGuid) {
		JSONObject m = o("guid", guid(), "sendGuid", from.getString("guid"), "sendName", from.getString("name"),
				"sendRole", from.getIntValue("roleType"), "schGuid", from.getString("schGuid"),
				"reciveGuid", to == null ? "" : to.getString("guid"), "reciveName", to == null ? "" : to.getString("name"),
				"reciveObj", reciveObj, "content", content == null ? "" : content, "imgs", "", "thumbImgs", "",
				"voices", "", "videos", "", "time", now(), "isRead", 0, "replyGuid", replyGuid == null ? "" : replyGuid,
				"sendDel", 0, "reciveDel", 0, "isEmergency", 0);
		m.put("batchGuid", m.getString("guid"));
		return add("msg", m);
	}

	/** The XMPP body (type 0) that tells the receiver of a message about it. */
	public String noticeBody(JSONObject m) {
		return o("type", 0, "sendGuid", m.getString("sendGuid"), "sendName", m.getString("sendName"),
				"content", msgText(m), "num", unread(m.getString("reciveGuid")), "sendObj", m.getIntValue("sendRole"),
				"smsGuid", m.getString("guid")).toJSONString();
	}

	public static List<JSONObject> newestFirst(List<JSONObject> l) {
		List<JSONObject> out = new ArrayList<JSONObject>(l);
		java.util.Collections.reverse(out); // later inserts first among equal times
		out.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.getString("time"))).reversed());
		return out;
	}

	/** A paged list {Total, Rows}; page is 1-based. */
	public static JSONObject page(List<JSONObject> rows, int page, int size, String... keys) {
		JSONArray out = new JSONArray();
		int from = Math.max(0, (page - 1) * size);
		for (int i = from; i < rows.size() && i < from + size; i++) {
			out.add(pick(rows.get(i), keys));
		}
		return o("Total", rows.size(), "Rows", out);
	}

	/** A copy of a record holding only the given keys ("" for missing ones). */
	public static JSONObject pick(JSONObject rec, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			Object v = rec.get(k);
			o.put(k, v == null ? "" : v);
		}
		return o;
	}

	public static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	public static String guid() {
		return UUID.randomUUID().toString();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}

// Backend stand-in: the routes of area E, school information and class content.
package stubserver;

import static stubserver.Http.need;
import static stubserver.Store.o;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Area E keeps its pages in the "articles" table too: menuId 0 class notice, 101007002 school notice, 101007001 school
 * news, {@link #PLAN} class teaching plan (classGuid), {@link #DIARY} a user's diary entry (userGuid = prtGuid, type,
 * typeGuid, limit, isHTML). Other tables: jygy (co-education articles), recommends, bbsProducts, bbsTypes (productGuid),
 * topics, topicReviews (topicGuid), topicPraises, foods (one school day: schGuid, periods, time, content),
 * homeGuids (one student week: stuGuid, beg, end, school and home stars), homeGuidReviews (homeGuid), summaries (stuGuid),
 * optLogs (the "related to me" log, userGuid = whom it concerns), schClsPointRecords (holderGuid = school or class),
 * pointRules (action → points earned by a "*Point" save), dietSettings (schGuid, maxWords).
 */
final class AreaE {
	static final int NEWS = 101007001, PLAN = 1, DIARY = 2;
	private static final String[] DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	private static final String[] SCH_STARS = { "Courtesy", "hygiene", "learn", "exercise", "game", "sleep", "emotional", "eating", "flower" };
	private static final String[] HOME_STARS = { "respect", "clean", "learning", "sports", "pack", "sleeping", "reason", "notpicky" };

	private AreaE() {
	}

	static void register(Http.Routes r, Store s) {
		// class notices, school notices, school news
		r.get("ArticleInfo/GetClassArticleList/*/*/*/*", q -> {
			List<String> cls = classes(s, q.p(0), q.i(1));
			return textPage(Store.newestFirst(s.where("articles", a -> a.getIntValue("menuId") == 0
					&& cls.contains(a.getString("classGuid")))), q.i(2), q.i(3), "guid", "title", "time", "content", "isTable");
		});
		r.get("ArticleInfo/GetArticleInfoList/*/*/*", q -> textPage(school(s, q.p(0), Store.NOTICE_MENU), q.i(1), q.i(2),
				"title", "time", "content", "guid", "isTable"));
		r.get("ArticleInfo/GetNewsInfoList/*/*/*", q -> textPage(school(s, q.p(0), NEWS), q.i(1), q.i(2),
				"title", "time", "content", "guid", "isTable", "firstImg"));
		r.post("ArticleInfo/SaveArticle", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			if (u == null || blank(b.getString("title")) || blank(b.getString("content"))) {
				return "false";
			}
			JSONObject a = s.byGuid("articles", b.getString("guid"));
			if (a == null) {
				a = s.add("articles", o("guid", Store.guid(), "menuId", b.getIntValue("menuId"), "schGuid", u.getString("schGuid"),
						"classGuid", b.getIntValue("menuId") == 0 ? u.getString("classGuid") : "", "userGuid", u.getString("guid"),
						"userName", b.getString("userName"), "isTable", "0", "time", Store.now()));
			}
			a.put("title", b.getString("title"));
			a.put("content", b.getString("content"));
			a.put("firstImg", firstImg(b.getString("content")));
			return "true";
		});
		Http.Handler delete = q -> s.t("articles").remove(s.byGuid("articles", q.p(0))) ? "true" : "false";
		r.get("ArticleInfo/DeleteArticle/*", delete);
		r.get("SpaceArticleInfo/DeleteArticle/*", delete);

		// teaching plans
		r.get("SpaceArticleInfo/GetClassPlanList/*/*/*/*", q -> {
			List<String> cls = classes(s, q.p(0), q.i(1));
			return textPage(Store.newestFirst(s.where("articles", a -> a.getIntValue("menuId") == PLAN
					&& cls.contains(a.getString("classGuid")))), q.i(2), q.i(3), "guid", "title", "time", "content", "isTable");
		});
		r.post("SpaceArticleInfo/SaveClassPlanPoint", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			if (u == null || blank(b.getString("title")) || blank(b.getString("content"))) {
				return "false";
			}
			s.add("articles", o("guid", Store.guid(), "menuId", PLAN, "schGuid", u.getString("schGuid"), "classGuid",
					u.getString("classGuid"), "userGuid", u.getString("guid"), "userName", u.getString("name"), "isTable", "0",
					"title", b.getString("title"), "content", b.getString("content"), "firstImg", firstImg(b.getString("content")),
					"time", Store.now()));
			return earned(s, u, "SaveClassPlanPoint");
		});
		r.post("SpaceArticleInfo/SaveClassPlan", q -> update(s, q.json(), null));

		// my diary
		r.get("SpaceArticleInfo/GetMyArticleList/*/*/*", q -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : Store.newestFirst(s.where("articles", a -> a.getIntValue("menuId") == DIARY
					&& q.p(0).equals(a.getString("userGuid"))))) {
				JSONObject row = Store.pick(a, "title", "type", "time", "content", "typeGuid", "guid", "isHTML", "limit", "firstImg");
				row.put("prtGuid", a.getString("userGuid"));
				row.put("reviewtimes", s.where("reviews", v -> a.getString("guid").equals(v.getString("objGuid"))).size());
				rows.add(row);
			}
			return textPage(rows, q.i(1), q.i(2), "title", "type", "time", "content", "typeGuid", "guid", "prtGuid",
					"reviewtimes", "isHTML", "limit", "firstImg");
		});
		r.post("SpaceArticleInfo/SaveArticlePoint", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("prtGuid"));
			if (u == null || blank(b.getString("title")) || blank(b.getString("content"))) {
				return "false";
			}
			s.add("articles", diary(o("guid", Store.guid(), "menuId", DIARY, "schGuid", u.getString("schGuid"), "classGuid",
					u.getString("classGuid"), "userGuid", u.getString("guid"), "userName", u.getString("name"), "isTable", "0",
					"time", Store.now()), b));
			return earned(s, u, "SaveArticlePoint");
		});
		r.post("SpaceArticleInfo/SaveArticle", q -> update(s, q.json(), q.json()));

		// the "related to me" log
		r.get("HomeInfo/GetMyOptLog/*/*/*", q -> Store.page(Store.newestFirst(s.where("optLogs",
				l -> q.p(0).equals(l.getString("userGuid")))), q.i(1), q.i(2), "guid", "userGuid", "optName", "headUrl", "optType",
				"addTime", "content", "objUser", "objName", "objGuid", "objContent", "albumGuid", "albumName"));

		// product forum
		r.get("SystemInfo/GetBBSUserProducts", q -> names(s.where("bbsProducts", p -> p.getIntValue("forUsers") == 1)));
		r.get("SystemInfo/GetBBSAllProducts", q -> names(s.t("bbsProducts")));
		r.get("SystemInfo/GetBBSProductType/*", q -> names(s.where("bbsTypes", t -> q.p(0).equals(t.getString("productGuid")))));
		r.get("SystemInfo/GetTopicListWithTop/*/*/*/*/*", q -> {
			List<JSONObject> l = Store.newestFirst(s.where("topics", t -> Store.ZERO.equals(q.p(1)) || q.p(1).equals(t.getString("productGuid"))));
			l.sort(Comparator.comparing((JSONObject t) -> -t.getIntValue("isTop")));
			return textPage(l, q.i(3), q.i(4), TOPIC);
		});
		r.get("SystemInfo/GetMyTopicList/*/*/*/*/*", q -> textPage(Store.newestFirst(s.where("topics", t -> q.p(0).equals(t.getString("userGuid"))
				&& (Store.ZERO.equals(q.p(1)) || q.p(1).equals(t.getString("productGuid"))))), q.i(3), q.i(4), TOPIC));
		r.get("SystemInfo/GetTopicModel/*", q -> {
			JSONObject t = need(s.byGuid("topics", q.p(0)), "topic");
			t.put("viewTimes", t.getIntValue("viewTimes") + 1);
			JSONObject out = Store.pick(t, TOPIC);
			out.put("userGuid", t.getString("userGuid"));
			return out;
		});
		r.get("SystemInfo/GetTopicReviewList/*/*/*", q -> {
			List<JSONObject> l = s.where("topicReviews", v -> q.p(0).equals(v.getString("topicGuid")));
			l.sort(Comparator.comparing((JSONObject v) -> v.getString("time")));
			return Store.page(l, q.i(1), q.i(2), "guid", "content", "head", "userName", "userGuid", "time", "replyName", "replyTime", "replyContent");
		});
		r.post("SystemInfo/AddReplyQuote", q -> {
			JSONObject b = q.json();
			JSONObject t = s.byGuid("topics", b.getString("guid"));
			JSONObject u = s.user(b.getString("userGuid"));
			if (t == null || u == null || blank(b.getString("content"))) {
				return "false";
			}
			JSONObject quoted = s.byGuid("topicReviews", b.getString("reviewGuid"));
			s.add("topicReviews", o("guid", Store.guid(), "topicGuid", t.getString("guid"), "content", b.getString("content"),
					"head", u.getString("headImg"), "userName", u.getString("name"), "userGuid", u.getString("guid"), "time", Store.now(),
					"replyName", quoted == null ? "" : quoted.getString("userName"), "replyTime", quoted == null ? "" : quoted.getString("time"),
					"replyContent", quoted == null ? "" : quoted.getString("content")));
			t.put("replyTimes", t.getIntValue("replyTimes") + 1);
			JSONObject to = quoted != null ? s.user(quoted.getString("userGuid")) : s.user(t.getString("userGuid"));
			log(s, to, u, quoted != null ? "reply_quote" : "topic_reply", b.getString("content"), t.getString("guid"), t.getString("title"));
			return "true";
		});
		r.get("SystemInfo/PraiseTopic/*/*", q -> {
			JSONObject t = s.byGuid("topics", q.p(0));
			JSONObject u = s.user(q.p(1));
			if (t == null || u == null) {
				return "ERR";
			}
			if (!s.where("topicPraises", p -> t.getString("guid").equals(p.getString("topicGuid")) && u.getString("guid").equals(p.getString("userGuid"))).isEmpty()) {
				return "HAS";
			}
			s.add("topicPraises", o("topicGuid", t.getString("guid"), "userGuid", u.getString("guid"), "time", Store.now()));
			t.put("praiseTimes", t.getIntValue("praiseTimes") + 1);
			log(s, s.user(t.getString("userGuid")), u, "topic_praise", "", t.getString("guid"), t.getString("title"));
			return "OK";
		});
		r.post("SystemInfo/AddBBSTopicPoint", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			JSONObject p = s.byGuid("bbsProducts", b.getString("productGuid"));
			JSONObject c = s.byGuid("bbsTypes", b.getString("catagoryGuid"));
			if (u == null || p == null || c == null || blank(b.getString("title")) || blank(b.getString("content"))) {
				return "false";
			}
			s.add("topics", o("guid", Store.guid(), "productGuid", p.getString("guid"), "productName", p.getString("name"),
					"catagoryGuid", c.getString("guid"), "catagoryName", c.getString("name"), "title", b.getString("title"),
					"content", b.getString("content"), "head", u.getString("headImg"), "isAnonymous", b.getIntValue("isAnonymous"),
					"isFine", 0, "isTop", 0, "userGuid", u.getString("guid"), "userName", u.getString("name"), "userSchool",
					b.getString("userSchool"), "time", Store.now(), "replyTimes", 0, "viewTimes", 0, "state", 0, "praiseTimes", 0,
					"points", 0, "reward", "0", "money", "0.00", "firstImg", firstImg(b.getString("content"))));
			return earned(s, u, "AddBBSTopicPoint");
		});

		// children's sayings: the list is AreaA's
		r.get("SpaceSpeakInfo/DeleteSpeak/*", q -> s.t("speaks").remove(s.byGuid("speaks", q.p(0))) ? "true" : "false");
		r.post("SpaceSpeakInfo/SaveSpeakPoint", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("prtGuid"));
			if (u == null || blank(b.getString("content"))) {
				return "false";
			}
			String cls = b.getString("classGuid");
			s.add("speaks", o("guid", Store.guid(), "prtGuid", u.getString("guid"), "name", u.getString("name"), "classGuid",
					s.byGuid("classes", cls) != null ? cls : u.getString("classGuid"), "content", b.getString("content"),
					"isvisible", "1", "time", Store.now()));
			return earned(s, u, "SaveSpeakPoint");
		});
		// a comment on a saying, a diary entry or a photo (read back by AreaA's GetReviews)
		r.post("SpaceAlbumInfo/SaveReview", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			String obj = b.getString("prtGuid");
			JSONObject speak = s.byGuid("speaks", obj), article = s.byGuid("articles", obj);
			if (u == null || blank(b.getString("content")) || speak == null && article == null && s.byGuid("images", obj) == null) {
				return "false";
			}
			s.add("reviews", o("guid", Store.guid(), "objGuid", obj, "userGuid", u.getString("guid"), "name", u.getString("name"),
					"content", b.getString("content"), "time", Store.now()));
			if (speak != null) {
				log(s, s.user(speak.getString("prtGuid")), u, "speak_comment", b.getString("content"), obj, speak.getString("content"));
			} else if (article != null) {
				log(s, s.user(article.getString("userGuid")), u, "blog_comment", b.getString("content"), obj, article.getString("title"));
			}
			return "true";
		});

		// weekly menu: a school week without days gets its five school days
		r.get("FoodTempInfo/GetFoodMaxNum/*", q -> "\"" + need(s.first("dietSettings", "schGuid",
				need(s.user(q.p(0)), "user").getString("schGuid")), "diet settings").getIntValue("maxWords") + "\"");
		r.get("FoodTempInfo/GetFoodTempByDataRange/*/*/*", q -> {
			String sch = need(s.user(q.p(0)), "user").getString("schGuid");
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			String from = q.p(1), to = q.p(2);
			List<JSONObject> l = s.where("foods", f -> sch.equals(f.getString("schGuid")) && f.getString("time").substring(0, 10).compareTo(from) >= 0
					&& f.getString("time").substring(0, 10).compareTo(to) <= 0);
			if (l.isEmpty()) {
				Calendar c = Calendar.getInstance();
				c.setTime(day.parse(from));
				for (int i = 0; i < 5; i++, c.add(Calendar.DATE, 1)) {
					l.add(s.add("foods", o("guid", Store.guid(), "schGuid", sch, "periods", DAYS[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7],
							"time", day.format(c.getTime()) + " 00:00:00", "content", "")));
				}
			}
			l.sort(Comparator.comparing((JSONObject f) -> f.getString("time")));
			JSONArray out = new JSONArray();
			for (JSONObject f : l) {
				out.add(Store.pick(f, "guid", "content", "periods", "time"));
			}
			return out;
		});
		r.post("FoodTempInfo/SaveFoodTemps", q -> {
			JSONObject f = s.byGuid("foods", q.json().getString("guid"));
			if (f == null) {
				return "false";
			}
			f.put("content", q.json().getString("content"));
			return "true";
		});

		// home manual
		r.get("HomeGuidInfo/GetStudentList/*/*", q -> {
			List<String> cls = classes(s, q.p(0), q.i(1));
			return names(s.where("users", u -> u.getIntValue("roleType") == 6 && cls.contains(u.getString("classGuid"))));
		});
		r.get("HomeGuidInfo/GetHomeGuidByTea/*/*/*", q -> {
			JSONObject w = week(s, q.p(0), q.p(1), q.p(2));
			return w == null || w.getIntValue("Courtesy") == 0 ? "" : Store.pick(w, plus(SCH_STARS, "guid"));
		});
		r.get("HomeGuidInfo/GetHomeGuidByStu/*/*/*", q -> {
			JSONObject w = week(s, q.p(0), q.p(1), q.p(2));
			return w == null || w.getIntValue("respect") == 0 ? "" : Store.pick(w, plus(HOME_STARS, "guid"));
		});
		r.post("HomeGuidInfo/SaveHomeGuidByTea", q -> saveWeek(s, q.json(), SCH_STARS));
		r.post("HomeGuidInfo/SaveHomeGuidByStu", q -> saveWeek(s, q.json(), HOME_STARS));
		r.get("HomeGuidInfo/GetHomeGuidReviews/*/*/*", q -> Store.page(Store.newestFirst(s.where("homeGuidReviews",
				v -> q.p(0).equals(v.getString("homeGuid")))), q.i(1), q.i(2), "content", "guid", "time", "userGuid", "userHead", "userName"));
		r.post("HomeGuidInfo/SaveHomeGuidReview", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			if (u == null || s.byGuid("homeGuids", b.getString("homeGuid")) == null || blank(b.getString("content"))) {
				return Http.status(400, "");
			}
			return s.add("homeGuidReviews", o("guid", Store.guid(), "homeGuid", b.getString("homeGuid"), "content", b.getString("content"),
					"userGuid", u.getString("guid"), "userHead", u.getString("headImg"), "userName", u.getString("name"), "time", Store.now()))
					.getString("guid");
		});
		r.get("HomeGuidInfo/GetHomeGuidSummary/*", q -> {
			JSONObject sum = s.first("summaries", "stuGuid", q.p(0));
			int flowers = 0;
			for (JSONObject w : s.where("homeGuids", w -> q.p(0).equals(w.getString("stuGuid")))) {
				flowers += w.getIntValue("flower");
			}
			return o("content", sum == null ? "" : sum.getString("content"), "flower", flowers,
					"guid", sum == null ? Store.ZERO : sum.getString("guid"), "time", sum == null ? "" : sum.getString("time"));
		});
		r.post("HomeGuidInfo/SaveSummary", q -> {
			JSONObject b = q.json();
			if (s.user(b.getString("stuGuid")) == null) {
				return "false";
			}
			JSONObject sum = s.first("summaries", "stuGuid", b.getString("stuGuid"));
			if (sum == null) {
				sum = s.add("summaries", o("guid", Store.guid(), "stuGuid", b.getString("stuGuid")));
			}
			sum.put("content", b.getString("content"));
			sum.put("time", Store.now());
			return "true";
		});

		// today's recommendations, co-education articles
		r.get("ArticleInfo/GetRecommendArticle/*/*", q -> textPage(Store.newestFirst(s.t("recommends")), q.i(0), q.i(1),
				"title", "time", "content", "guid", "firstImg"));
		r.get("ArticleInfo/GetRecommendContent/*", q -> o("content", need(s.byGuid("recommends", q.p(0)), "article").getString("content")));
		r.get("JygyInfo/GetJygyList/*/*/*", q -> {
			String sch = need(s.user(q.p(0)), "user").getString("schGuid");
			return textPage(Store.newestFirst(s.where("jygy", j -> sch.equals(j.getString("schGuid")))), q.i(1), q.i(2),
					"guid", "content", "prtGuid", "prtName", "time", "title", "firstImg");
		});
		r.get("JygyInfo/GetJygyContent/*", q -> o("content", need(s.byGuid("jygy", q.p(0)), "article").getString("content")));
		r.post("JygyInfo/SaveJygy", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("prtGuid"));
			if (u == null || blank(b.getString("title")) || blank(b.getString("content"))) {
				return "false";
			}
			s.add("jygy", o("guid", Store.guid(), "schGuid", u.getString("schGuid"), "prtGuid", u.getString("guid"),
					"prtName", b.getString("prtName"), "title", b.getString("title"), "content", b.getString("content"),
					"firstImg", firstImg(b.getString("content")), "time", Store.now()));
			return "true";
		});

		// points: the summary is AreaA's GetMoneyOrPoints
		r.get("PersonInfo/GetPointsRecords/*/*/*", q -> Store.page(Store.newestFirst(s.where("pointRecords",
				p -> q.p(0).equals(p.getString("userGuid")))), q.i(1), q.i(2), "discription", "change", "surplus", "time"));
		r.get("PersonInfo/GetSchClsPointsRecords/*/*/*/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			String holder = q.i(1) == 3 ? u.getString("schGuid") : u.getString("classGuid");
			return Store.page(Store.newestFirst(s.where("schClsPointRecords", p -> holder.equals(p.getString("holderGuid")))),
					q.i(2), q.i(3), "discription", "change", "surplus", "time", "userName");
		});
	}

	private static final String[] TOPIC = { "productName", "catagoryName", "guid", "title", "content", "head", "isAnonymous", "isFine",
			"isTop", "userName", "time", "replyTimes", "viewTimes", "state", "praiseTimes", "points", "reward", "money", "firstImg" };

	/** A page of a list whose records hold HTML: each row's content is its text (tags dropped), as the rows show it. */
	static JSONObject textPage(List<JSONObject> rows, int page, int size, String... keys) {
		JSONObject out = Store.page(rows, page, size, keys);
		for (Object row : out.getJSONArray("Rows")) {
			((JSONObject) row).put("content", ((JSONObject) row).getString("content").replaceAll("<[^>]*>", ""));
		}
		return out;
	}

	/** The classes a guid stands for: the class itself, or the classes of a user. */
	private static List<String> classes(Store s, String guid, int role) {
		if (s.byGuid("classes", guid) != null) {
			List<String> one = new ArrayList<String>();
			one.add(guid);
			return one;
		}
		return AreaA.classesOf(s, s.user(guid), role);
	}

	/** Articles of one menu in a user's school, newest first. */
	private static List<JSONObject> school(Store s, String userGuid, int menuId) {
		String sch = need(s.user(userGuid), "user").getString("schGuid");
		return Store.newestFirst(s.where("articles", a -> a.getIntValue("menuId") == menuId && sch.equals(a.getString("schGuid"))));
	}

	/** Edits a teaching plan or (with the diary fields) a diary entry. */
	private static String update(Store s, JSONObject b, JSONObject diaryFields) {
		JSONObject a = s.byGuid("articles", b.getString("guid"));
		if (a == null || blank(b.getString("title")) || blank(b.getString("content"))) {
			return "false";
		}
		if (diaryFields != null) {
			diary(a, diaryFields);
		} else {
			a.put("title", b.getString("title"));
			a.put("content", b.getString("content"));
			a.put("firstImg", firstImg(b.getString("content")));
		}
		return "true";
	}

	private static JSONObject diary(JSONObject a, JSONObject b) {
		a.put("title", b.getString("title"));
		a.put("content", b.getString("content"));
		a.put("firstImg", firstImg(b.getString("content")));
		a.put("type", b.getString("type"));
		a.put("typeGuid", b.getString("typeGuid"));
		a.put("limit", b.getIntValue("limit"));
		a.put("isHTML", b.getIntValue("isHTML"));
		return a;
	}

	/** One student's record for a school week, or null. */
	private static JSONObject week(Store s, String stu, String beg, String end) {
		for (JSONObject w : s.where("homeGuids", w -> stu.equals(w.getString("stuGuid")))) {
			if (w.getString("beg").startsWith(beg.substring(0, Math.min(10, beg.length()))) && w.getString("end").startsWith(end.substring(0, Math.min(10, end.length())))) {
				return w;
			}
		}
		return null;
	}

	/** Saves one part of a week's stars (a guid of zero or unknown finds or makes the week) and answers its guid as a JSON string. */
	private static Object saveWeek(Store s, JSONObject b, String[] stars) {
		String stu = b.getString("stuGuid");
		if (s.user(stu) == null || blank(b.getString("beg")) || blank(b.getString("end"))) {
			return Http.status(400, "");
		}
		JSONObject w = s.byGuid("homeGuids", b.getString("guid"));
		if (w == null) {
			w = week(s, stu, b.getString("beg"), b.getString("end"));
		}
		if (w == null) {
			w = s.add("homeGuids", o("guid", Store.guid(), "stuGuid", stu, "beg", b.getString("beg"), "end", b.getString("end")));
			for (String k : plus(SCH_STARS, HOME_STARS)) {
				w.put(k, 0);
			}
		}
		for (String k : stars) {
			w.put(k, Math.round(b.getFloatValue(k)));
		}
		return "\"" + w.getString("guid") + "\"";
	}

	/** A "*Point" save's answer: "true" and the points it earned (added to the user's history). */
	private static JSONObject earned(Store s, JSONObject u, String action) {
		JSONObject rule = s.first("pointRules", "action", action);
		int n = rule == null ? 0 : rule.getIntValue("points");
		if (n > 0) {
			AreaA.addPoints(s, u, n, rule.getString("discription"));
		}
		return o("result", "true", "msg", String.valueOf(n));
	}

	/** Tells a user that another did something to their content (not for their own acts). */
	private static void log(Store s, JSONObject to, JSONObject by, String type, String content, String objGuid, String objContent) {
		if (to == null || to.getString("guid").equals(by.getString("guid"))) {
			return;
		}
		s.add("optLogs", o("guid", Store.guid(), "userGuid", to.getString("guid"), "optName", by.getString("name"), "headUrl",
				by.getString("headImg"), "optType", type, "addTime", Store.now(), "time", Store.now(), "content", content,
				"objUser", to.getString("guid"), "objName", to.getString("name"), "objGuid", objGuid, "objContent", objContent,
				"albumGuid", "", "albumName", ""));
	}

	private static JSONArray names(List<JSONObject> l) {
		JSONArray out = new JSONArray();
		for (JSONObject x : l) {
			out.add(Store.pick(x, "guid", "name"));
		}
		return out;
	}

	private static String firstImg(String html) {
		Matcher m = Pattern.compile("<img[^>]*src=[\"']?([^\"' >]+)").matcher(html == null ? "" : html);
		return m.find() ? m.group(1) : "";
	}

	private static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static String[] plus(String[] a, String... b) {
		String[] out = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}

// Backend stand-in: the routes of area F, points paradise and fee payment.
package stubserver;

import static stubserver.Http.need;
import static stubserver.Store.o;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Tables: prizeDeliveries (a prize won, one per winner: guid, userGuid, no, prizeGuid, prizeImg, prizeName, Courier,
 * address, phone, createTime, dealTime, rmk, dealState 0-10, type 0 兑换/1 转盘/2 一起来玩/3 竞猜, reviewed 0/1),
 * prizeReviews (wishes: guid, userGuid, userName, schName, deliveryGuid, content, prizeImg, isWish 1, time), a prize
 * review being AreaE's topic of the points-paradise board's review category (+ schName, deliveryGuid, prizeImg, isWish 0),
 * lotteries (+ prizes) and lotteryDraws, plays and playJoins/playWins, guesses (+ materials, answer, prizes) and
 * guessRecords, redActivities (+ envelopes) and redRecords, fees and feeOrders.
 */
final class AreaF {
	private static final Random RANDOM = new Random();
	private static final String PRIZE_BOARD = "484cbb25-f077-49ca-847d-10ed5943c604";
	private static final String REVIEW_CATEGORY = "82781bd9-e2b8-491e-9d9b-6d3230439f0b";

	private AreaF() {
	}

	static void register(Http.Routes r, Store s) {
		// a delivered prize (express, self pick-up or hand delivery succeeded) not yet confirmed with a review
		r.get("PersonInfo/GetMySuccessDelivery/*", q -> {
			for (JSONObject d : s.where("prizeDeliveries", d -> q.p(0).equals(d.getString("userGuid")))) {
				int st = d.getIntValue("dealState");
				if ((st == 2 || st == 5 || st == 9) && d.getIntValue("reviewed") == 0) {
					return Store.pick(d, "guid", "prizeGuid", "prizeImg", "prizeName", "type");
				}
			}
			return "";
		});

		r.post("PersonInfo/AddPrizeReview", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			JSONObject d = s.byGuid("prizeDeliveries", b.getString("guid"));
			String text = b.getString("prizeReview");
			if (u == null || d == null || d.getIntValue("reviewed") == 1 || text == null || text.trim().isEmpty()) {
				return o("result", false, "msg", "0");
			}
			d.put("reviewed", 1);
			d.put("dealState", 10);
			int points = award(s, u, "reviewPoints", "获奖感言");
			JSONObject v = s.add("topics", o("guid", Store.guid(), "userGuid", u.getString("guid"), "userName", u.getString("name"),
					"schName", b.getString("schName"), "deliveryGuid", d.getString("guid"), "content", text,
					"prizeImg", b.getString("prizeImg"), "isWish", 0, "points", points, "time", Store.now()));
			v.putAll(reviewTopic(s, v));
			return o("result", true, "msg", String.valueOf(points));
		});

		r.post("PersonInfo/AddWishPrize", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			String text = b.getString("prizeReview");
			if (u == null || text == null || text.trim().isEmpty()) {
				return o("result", false, "msg", "0");
			}
			s.add("prizeReviews", o("guid", Store.guid(), "userGuid", u.getString("guid"), "userName", u.getString("name"),
					"schName", b.getString("schName"), "deliveryGuid", "", "content", text, "prizeImg", "", "isWish", 1,
					"time", Store.now()));
			return o("result", true, "msg", String.valueOf(award(s, u, "wishPoints", "许愿")));
		});

		r.get("PersonInfo/GetPrizeReviewList/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject v : Store.newestFirst(s.where("topics", v -> REVIEW_CATEGORY.equals(v.getString("catagoryGuid"))))) {
				if (out.size() < q.i(0)) {
					out.add(o("userName", v.getString("userName"), "content", v.getString("content").replaceAll("<[^>]*>", ""),
							"prizeImg", v.getString("firstImg"), "guid", v.getString("guid")));
				}
			}
			return out;
		});

		// prize reviews, the topics of the points-paradise board's review category (product guid, page, size, category guid)
		r.get("SystemInfo/GetTopicListWithTop/*/*/*/*/*/*", q -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			if (PRIZE_BOARD.equals(q.p(1)) && REVIEW_CATEGORY.equals(q.p(5))) {
				rows = Store.newestFirst(s.where("topics", v -> REVIEW_CATEGORY.equals(v.getString("catagoryGuid"))));
			}
			return AreaE.textPage(rows, q.i(3), q.i(4), "productName", "catagoryName", "guid", "title", "content", "head", "isAnonymous",
					"isFine", "isTop", "userName", "time", "replyTimes", "viewTimes", "state", "praiseTimes", "points", "reward",
					"money", "firstImg");
		});

		r.get("PersonInfo/GetMyPrizeDelivery/*/*/*", q -> Store.page(Store.newestFirst(s.where("prizeDeliveries",
				d -> q.p(0).equals(d.getString("userGuid")))), q.i(1), q.i(2), "Courier", "address",
				"createTime", "dealTime", "guid", "no", "phone", "prizeGuid", "prizeImg", "prizeName", "rmk", "dealState", "type"));

		r.post("PersonInfo/UpdateDeliveryInfo", q -> {
			JSONObject b = q.json();
			JSONObject d = s.byGuid("prizeDeliveries", b.getString("guid"));
			if (d == null || d.getIntValue("dealState") != 0) {
				return "ERR";
			}
			d.put("address", b.getString("address"));
			d.put("phone", b.getString("phone"));
			return "OK";
		});

		// ---- lucky draw
		r.get("PersonInfo/GetLottery/*/*/*", q -> {
			JSONObject l = current(s, "lotteries", q.p(0));
			JSONObject u = s.user(q.p(1));
			if (l == null || u == null) {
				return "";
			}
			int num = drawsToday(s, l, u);
			int state = !l.getJSONArray("roles").contains(q.i(2)) ? 4 : num >= 3 ? 1
					: u.getIntValue("points") < l.getIntValue("points") ? 3 : 0;
			JSONObject out = Store.pick(l, "guid", "no", "name", "begTime", "endTime", "points", "prizes");
			out.put("isOnline", online(l) ? 1 : 0);
			out.put("num", num);
			out.put("state", state);
			return out;
		});

		// the stand-in draws: a random prize in stock, the cost taken from the points
		r.get("PersonInfo/GoinLottery/*/*", q -> {
			JSONObject u = s.first("users", "loginName", q.p(0));
			JSONObject l = s.byGuid("lotteries", q.p(1));
			if (u == null || l == null || !online(l)) {
				return "Err";
			}
			if (!l.getJSONArray("roles").contains(u.getIntValue("roleType"))) {
				return "4";
			}
			if (drawsToday(s, l, u) >= 3) {
				return "1";
			}
			if (u.getIntValue("points") < l.getIntValue("points")) {
				return "3";
			}
			List<JSONObject> stock = new ArrayList<JSONObject>();
			for (Object p : l.getJSONArray("prizes")) {
				JSONObject pz = (JSONObject) p;
				if (pz.getIntValue("number") > pz.getIntValue("numberExchange")) {
					stock.add(pz);
				}
			}
			if (stock.isEmpty()) {
				return "Err";
			}
			JSONObject pz = stock.get(RANDOM.nextInt(stock.size()));
			AreaA.addPoints(s, u, -l.getIntValue("points"), "幸运抽奖");
			JSONObject win = winPrize(s, u, pz, 1, l.getString("no"));
			s.add("lotteryDraws", o("guid", Store.guid(), "lotteryGuid", l.getString("guid"), "schGuid", l.getString("schGuid"),
					"no", l.getString("no"), "userGuid", u.getString("guid"), "userName", u.getString("name"),
					"prizeGuid", pz.getString("prizeGuid"), "prizeName", pz.getString("name"), "prizeImg", pz.getString("imgUrl"),
					"win", win == null ? 0 : 1, "prizeTime", Store.now(), "time", Store.now()));
			return o("result", "OK", "Prize", o("IsHead", pz.getIntValue("isHead"), "Points", pz.getIntValue("points"),
					"PrizeGuid", pz.getString("prizeGuid"), "PrizeImg", pz.getString("imgUrl"), "PrizeName", pz.getString("name"),
					"TurnPrizeGuid", pz.getString("guid"), "Type", pz.getIntValue("type")));
		});

		r.get("PersonInfo/GetLotteryWinRecord/*/*/*", q -> Store.page(Store.newestFirst(s.where("lotteryDraws",
				d -> q.p(0).equals(d.getString("schGuid")) && d.getIntValue("win") == 1)), q.i(1), q.i(2),
				"no", "prizeTime", "prizeImg", "prizeName", "userName"));

		// ---- play together: the draw is made when the last seat is taken
		r.get("PersonInfo/GetPlay/*/*/*", q -> {
			JSONObject p = current(s, "plays", q.p(0));
			JSONObject u = s.user(q.p(1));
			if (p == null || u == null) {
				return "";
			}
			boolean joined = s.where("playJoins", j -> p.getString("guid").equals(j.getString("playGuid"))
					&& u.getString("guid").equals(j.getString("userGuid"))).size() > 0;
			int state = joined ? 1 : !p.getJSONArray("roles").contains(q.i(2)) ? 3
					: u.getIntValue("points") < p.getIntValue("points") ? 2 : 0;
			JSONObject out = Store.pick(p, "guid", "imgUrl", "name", "personNumber", "points", "needPoints");
			out.put("isOnline", p.getIntValue("drawn") == 1 || !online(p) ? 2 : 1);
			out.put("personCount", s.where("playJoins", j -> p.getString("guid").equals(j.getString("playGuid"))).size());
			out.put("state", state);
			return out;
		});

		r.get("PersonInfo/GoinPlay/*/*", q -> {
			JSONObject u = s.first("users", "loginName", q.p(0));
			JSONObject p = s.byGuid("plays", q.p(1));
			if (u == null || p == null || p.getIntValue("drawn") == 1 || !online(p)) {
				return "\"-2\"";
			}
			List<JSONObject> joins = s.where("playJoins", j -> p.getString("guid").equals(j.getString("playGuid")));
			for (JSONObject j : joins) {
				if (u.getString("guid").equals(j.getString("userGuid"))) {
					return "\"1\"";
				}
			}
			if (!p.getJSONArray("roles").contains(u.getIntValue("roleType"))) {
				return "\"3\"";
			}
			if (u.getIntValue("points") < p.getIntValue("points")) {
				return "\"2\"";
			}
			AreaA.addPoints(s, u, -p.getIntValue("points"), "一起来玩");
			joins.add(s.add("playJoins", o("guid", Store.guid(), "playGuid", p.getString("guid"), "userGuid", u.getString("guid"),
					"userName", u.getString("name"), "time", Store.now())));
			if (joins.size() < p.getIntValue("personNumber")) {
				return "\"0\"";
			}
			JSONObject w = need(s.user(joins.get(RANDOM.nextInt(joins.size())).getString("userGuid")), "user");
			p.put("drawn", 1);
			winPrize(s, w, p.getJSONObject("prize"), 2, p.getString("no"));
			s.add("playWins", o("guid", Store.guid(), "playGuid", p.getString("guid"), "schGuid", p.getString("schGuid"),
					"no", p.getString("no"), "userGuid", w.getString("guid"), "userName", w.getString("name"),
					"prizeName", p.getString("name"), "prizeImg", p.getString("imgUrl"), "prizeTime", Store.now(), "time", Store.now()));
			return "\"-1\"";
		});

		r.get("PersonInfo/GetPlayWinRecord/*/*/*", q -> Store.page(Store.newestFirst(s.where("playWins",
				w -> q.p(0).equals(w.getString("schGuid")))), q.i(1), q.i(2), "no", "prizeTime", "prizeImg", "prizeName", "userName"));

		// ---- picture quiz: six pictures in the right order
		r.get("PersonInfo/GetGuess/*/*/*", q -> {
			JSONObject g = current(s, "guesses", q.p(0));
			JSONObject u = s.user(q.p(1));
			if (g == null || u == null) {
				return "";
			}
			int num = guessesOf(s, g, u).size();
			int state = !g.getJSONArray("roles").contains(q.i(2)) ? 4 : num >= 3 ? 1
					: u.getIntValue("points") < g.getIntValue("points") ? 3 : 0;
			JSONObject out = Store.pick(g, "guid", "no", "points", "endTime");
			out.put("isOnline", online(g) ? 1 : 0);
			out.put("num", num);
			out.put("state", state);
			out.put("materials", materials(g, null));
			return out;
		});

		r.post("PersonInfo/GoinGuess", q -> {
			JSONObject b = q.json();
			JSONObject u = s.first("users", "loginName", b.getString("loginName"));
			JSONObject g = s.byGuid("guesses", b.getString("guid"));
			if (u == null || g == null) {
				return "-1";
			}
			if (!online(g)) {
				return "\"2\"";
			}
			if (!g.getJSONArray("roles").contains(u.getIntValue("roleType"))) {
				return "\"4\"";
			}
			if (guessesOf(s, g, u).size() >= 3) {
				return "\"1\"";
			}
			if (u.getIntValue("points") < g.getIntValue("points")) {
				return "\"3\"";
			}
			JSONObject rec = o("guid", Store.guid(), "guessGuid", g.getString("guid"), "userGuid", u.getString("guid"),
					"time", Store.now());
			for (int i = 1; i <= 6; i++) {
				String m = b.getString("m" + i);
				if (m == null || material(g, m) == null) {
					return "-1";
				}
				rec.put("m" + i, m);
			}
			AreaA.addPoints(s, u, -g.getIntValue("points"), "趣味竞猜");
			s.add("guessRecords", rec);
			return "\"0\"";
		});

		r.get("PersonInfo/GetGuessPrize/*", q -> {
			JSONArray out = new JSONArray();
			for (Object p : need(s.byGuid("guesses", q.p(0)), "guess").getJSONArray("prizes")) {
				out.add(Store.pick((JSONObject) p, "guid", "level", "prizeImg", "prizeName"));
			}
			return out;
		});

		// type 0: issue no; -1 / 1: the issue before / after it (same school)
		r.get("PersonInfo/GetGuessRecord/*/*/*/*", q -> {
			JSONObject u = need(s.user(q.p(0)), "user");
			List<JSONObject> all = s.where("guesses", g -> q.p(1).equals(g.getString("schGuid")));
			all.sort(Comparator.comparing((JSONObject g) -> g.getString("no")));
			int at = -1;
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getString("no").equals(q.p(2))) {
					at = i + q.i(3);
				}
			}
			if (at < 0 || at >= all.size()) {
				return "";
			}
			JSONObject g = all.get(at);
			JSONArray mine = new JSONArray();
			for (JSONObject rec : guessesOf(s, g, u)) {
				JSONObject row = new JSONObject(true);
				for (int i = 1; i <= 6; i++) {
					row.put("rm" + i, material(g, rec.getString("m" + i)).getString("imgUrl"));
				}
				mine.add(row);
			}
			boolean drawn = g.getString("endTime").compareTo(Store.now()) < 0;
			// materials is null until the issue is drawn (kept in the reply as a JSON null)
			return JSON.toJSONString(o("guid", g.getString("guid"), "no", g.getString("no"),
					"materials", drawn ? materials(g, g.getJSONArray("answer")) : null, "myRecords", mine),
					SerializerFeature.WriteMapNullValue);
		});

		// ---- red packets
		r.get("PersonInfo/GetRedActivities/*/*/*", q -> {
			JSONObject u = need(s.first("users", "loginName", q.p(0)), "user");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : Store.newestFirst(s.where("redActivities", a -> u.getString("schGuid").equals(a.getString("schGuid"))))) {
				JSONObject row = Store.pick(a, "guid", "name", "begTime", "endTime", "actionType", "remark", "reciveType", "envelopsType");
				StringBuilder g = new StringBuilder(), p = new StringBuilder(), n = new StringBuilder();
				for (Object e : a.getJSONArray("envelopes")) {
					JSONObject env = (JSONObject) e;
					g.append(g.length() > 0 ? "," : "").append(env.getString("guid"));
					p.append(p.length() > 0 ? "," : "").append(env.getString("points"));
					n.append(n.length() > 0 ? "," : "").append(env.getString("name"));
				}
				row.put("eGuids", g.toString());
				row.put("ePoints", p.toString());
				row.put("eNames", n.toString());
				row.put("isOver", !online(a) || claimed(s, a, u) ? 1 : 0);
				rows.add(row);
			}
			return Store.page(rows, q.i(1), q.i(2), "guid", "name", "begTime", "endTime", "actionType", "eGuids", "ePoints",
					"eNames", "remark", "isOver", "reciveType", "envelopsType");
		});

		// step 1: the packet is received (an unopened record); msg = "points,recordGuid,envelopeGuid"
		r.post("PersonInfo/RecevieRed", q -> {
			JSONObject b = q.json();
			JSONObject u = s.first("users", "loginName", b.getString("loginName"));
			JSONObject a = s.byGuid("redActivities", b.getString("guid"));
			if (u == null || a == null || !online(a)) {
				return o("result", false, "msg", "err");
			}
			if (!a.getJSONArray("roles").contains(u.getIntValue("roleType"))) {
				return o("result", false, "msg", "no");
			}
			if (claimed(s, a, u)) {
				return o("result", false, "msg", "has");
			}
			JSONArray envs = a.getJSONArray("envelopes");
			JSONObject env = envs.getJSONObject(a.getIntValue("envelopsType") == 0 ? 0 : RANDOM.nextInt(envs.size()));
			JSONObject rec = s.add("redRecords", o("guid", Store.guid(), "userGuid", u.getString("guid"),
					"activityGuid", a.getString("guid"), "activityName", a.getString("name"), "envelopesGuid", env.getString("guid"),
					"envelopesName", env.getString("name"), "envelopesPoints", env.getString("points"),
					"createTime", Store.now(), "openTime", "", "isOpen", 0, "time", Store.now()));
			return o("result", true, "msg", env.getString("points") + "," + rec.getString("guid") + "," + env.getString("guid"));
		});

		// step 2: an unopened packet is exchanged for its points
		r.post("PersonInfo/OpenRed", q -> {
			JSONObject b = q.json();
			String[] m = String.valueOf(b.getString("msg")).split(",");
			JSONObject rec = m.length < 3 ? null : s.byGuid("redRecords", m[1]);
			JSONObject u = s.user(b.getString("userGuid"));
			if (rec == null || u == null || rec.getIntValue("isOpen") == 1 || !rec.getString("userGuid").equals(u.getString("guid"))
					|| !rec.getString("activityGuid").equals(b.getString("aGuid"))) {
				return "ERR";
			}
			rec.put("isOpen", 1);
			rec.put("openTime", Store.now());
			AreaA.addPoints(s, u, rec.getIntValue("envelopesPoints"), "红包兑换");
			return "OK";
		});

		r.get("PersonInfo/GetMyRedRecord/*/*/*", q -> Store.page(Store.newestFirst(s.where("redRecords",
				x -> q.p(0).equals(x.getString("userGuid")))), q.i(1), q.i(2), "guid", "activityGuid", "activityName",
				"envelopesGuid", "envelopesName", "envelopesPoints", "createTime", "openTime", "isOpen"));

		// ---- fees
		r.get("MallInfo/GetCanPayForFees/*/*", q -> {
			JSONObject u = need(s.user(q.p(1)), "user");
			JSONArray out = new JSONArray();
			for (JSONObject f : s.where("fees", f -> q.p(0).equals(f.getString("schGuid"))
					&& f.getJSONArray("roles").contains(u.getIntValue("roleType")))) {
				boolean paid = !s.where("feeOrders", x -> f.getString("guid").equals(x.getString("feeGuid"))
						&& u.getString("guid").equals(x.getString("userGuid")) && x.getIntValue("isPay") == 1).isEmpty();
				if (!paid) {
					out.add(Store.pick(f, "guid", "feeName", "feePrice", "isNeedHead", "cardTypes", "feeType"));
				}
			}
			return out;
		});

		r.post("MallInfo/AddPayFee", q -> {
			JSONObject b = q.json();
			JSONObject u = s.user(b.getString("userGuid"));
			JSONObject f = s.byGuid("fees", b.getString("feeGuid"));
			if (u == null || f == null) {
				return o("code", 0, "msg", "缴费项目不存在");
			}
			if (f.getIntValue("isNeedHead") == 1 && (b.getString("headUrl") == null || b.getString("headUrl").isEmpty())) {
				return o("code", 0, "msg", "请先上传头像");
			}
			int type = b.getIntValue("cardType");
			if (f.getIntValue("feeType") >= 4 && f.getIntValue("cardTypes") > 0 && (type == 0 || (f.getIntValue("cardTypes") & type) == 0)) {
				return o("code", 0, "msg", "请选择类型");
			}
			String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", RANDOM.nextInt(10000));
			s.add("feeOrders", o("orderNo", no, "userGuid", u.getString("guid"), "feeGuid", f.getString("guid"),
					"feeName", f.getString("feeName"), "feePrice", f.getString("feePrice"), "cardType", type,
					"headUrl", b.getString("headUrl"), "rmk", b.getString("rmk"), "action", "", "actionDateStr", Store.now(),
					"isPay", 0, "time", Store.now()));
			return o("code", 1, "msg", no);
		});

		// pay orders: the order string goes to the payment SDK; paying is the SDK's part (the stand-ins answer unpaid)
		r.get("MallInfo/AliPay/*", q -> {
			JSONObject x = s.first("feeOrders", "orderNo", q.p(0));
			if (x == null || x.getIntValue("isPay") == 1) {
				return o("ReturnCode", "0001", "ErrorMessage", x == null ? "订单不存在" : "该订单已支付", "sign", "");
			}
			x.put("action", "支付宝");
			String order = "app_id=eduapp&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + Store.now()
					+ "&biz_content={\"out_trade_no\":\"" + x.getString("orderNo") + "\",\"total_amount\":\"" + x.getString("feePrice")
					+ "\",\"subject\":\"" + x.getString("feeName") + "\"}";
			// The sign appended here is a plain hex SHA-256 digest of the order string, with no
			// sign_type field. Alipay's app payment instead expects an RSA signature made with the
			// merchant's private key. The Alipay SDK therefore cannot complete a payment from this
			// order string, so the order keeps isPay 0.
			return o("ReturnCode", "0000", "ErrorMessage", "", "sign", order + "&sign=" + digest(order));
		});

		r.get("MallInfo/WeiXinPay/*", q -> {
			JSONObject x = s.first("feeOrders", "orderNo", q.p(0));
			if (x == null || x.getIntValue("isPay") == 1) {
				return o("ReturnCode", "0001", "ErrorMessage", x == null ? "订单不存在" : "该订单已支付");
			}
			x.put("action", "微信");
			// WeChat Pay's APP payment gets its prepay id from WeChat's unified order call. Here
			// the id is built locally from the order number's digest instead.
			String prepay = "wx" + digest(x.getString("orderNo")).substring(0, 28);
			String nonce = Store.guid().replace("-", "");
			String ts = String.valueOf(System.currentTimeMillis() / 1000);
			// WeChat Pay signs the APP request over its named fields (appid, partnerid, prepayid,
			// package, noncestr, timestamp) together with the merchant key. This sign is only the
			// upper-case SHA-256 of three joined values, so the WeChat SDK would not accept it for
			// a real payment.
			return o("ReturnCode", "0000", "ErrorMessage", "", "prepayid", prepay, "noncestr", nonce, "timestamp", ts,
					"sign", digest(prepay + nonce + ts).toUpperCase());
		});

		r.get("MallInfo/GetFeeOrders/*", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject x : Store.newestFirst(s.where("feeOrders", x -> q.p(0).equals(x.getString("userGuid"))))) {
				out.add(Store.pick(x, "feeName", "feePrice", "orderNo", "action", "actionDateStr", "isPay", "rmk"));
			}
			return out;
		});

		r.get("MallInfo/DeleteFeeOrder/*/*", q -> {
			JSONObject x = s.first("feeOrders", "orderNo", q.p(0));
			if (x == null || x.getIntValue("isPay") == 1 || !q.p(1).equals(x.getString("userGuid"))) {
				return "false";
			}
			s.t("feeOrders").remove(x);
			return "true";
		});

		// "how to earn points" page (web site host): the ways the school's settings give points
		r.get("website/earnpoints.html", q -> {
			StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>如何挣积分</h3><ul>");
			for (JSONObject sch : s.t("schools")) {
				JSONObject rule = s.first("pointRules", "schGuid", sch.getString("guid"));
				h.append("<li>").append(sch.getString("name")).append("：每日首次登录 +").append(sch.getIntValue("loginPoints")).append("分");
				if (rule != null) {
					h.append("；发表获奖感言 +").append(rule.getIntValue("reviewPoints")).append("分；许愿 +")
							.append(rule.getIntValue("wishPoints")).append("分");
				}
				h.append("；领取红包可兑换积分</li>");
			}
			return new Http.Reply(200, "text/html; charset=utf-8", h.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
		});

		Http.Handler upload = upload(s);
		// photos put into a diary entry's, a topic's or a prize review's HTML, whose pages load it without a base URL:
		// the stored file's URL on the host it was sent to
		r.post("ashx/FlexUploadHandler.ashx", q -> {
			Object path = upload.handle(q);
			return "ERR".equals(path) ? path : "http://" + q.host + path;
		});
		r.post("ashx/FileClientUpload.ashx", upload);
	}

	/** A prize review's fields as a topic of the points-paradise board's review category. */
	static JSONObject reviewTopic(Store s, JSONObject v) {
		JSONObject u = s.user(v.getString("userGuid"));
		String c = v.getString("content");
		return o("productGuid", PRIZE_BOARD, "catagoryGuid", REVIEW_CATEGORY,
				"productName", s.byGuid("bbsProducts", PRIZE_BOARD).getString("name"),
				"catagoryName", s.byGuid("bbsTypes", REVIEW_CATEGORY).getString("name"), "guid", v.getString("guid"),
				"title", c.length() > 20 ? c.substring(0, 20) : c, "content", c, "head", u == null ? "" : u.getString("headImg"),
				"isAnonymous", 0, "isFine", 0, "isTop", 0, "userName", v.getString("userName"), "time", v.getString("time"),
				"replyTimes", v.getIntValue("replyTimes"), "viewTimes", v.getIntValue("viewTimes"), "state", 0,
				"praiseTimes", v.getIntValue("praiseTimes"), "points", v.getIntValue("points"),
				"reward", "", "money", "0.00", "firstImg", full(v.getString("prizeImg")), "userGuid", v.getString("userGuid"));
	}

	/** Photo/file uploads (multipart): the first file part is stored under /upload/<filetype>/, its path is the reply. */
	static Http.Handler upload(Store s) {
		return q -> {
			String type = q.query("filetype") == null ? "file" : q.query("filetype");
			for (Http.Part p : q.parts()) {
				if (p.fileName != null && !p.fileName.isEmpty() && p.data.length > 0) {
					String path = "/upload/" + type + "/" + Store.guid() + "_" + p.fileName;
					s.files.put(path, p.data);
					if ("smsVideo".equals(type)) { // the chat shows a video by the picture at the same path with .jpg
						s.files.put(path.replaceFirst("(\\.[^./]*)?$", ".jpg"), preview());
					}
					return path;
				}
			}
			return "ERR";
		};
	}

	/** A small placeholder JPEG for an uploaded video: a dark frame with a light play mark. */
	static byte[] preview() throws java.io.IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(0x30, 0x30, 0x40));
		g.fillRect(0, 0, 64, 48);
		g.setColor(java.awt.Color.LIGHT_GRAY);
		g.fillPolygon(new int[] { 26, 26, 42 }, new int[] { 14, 34, 24 }, 3);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Points a school gives for a review or a wish (its pointRules record), booked to the user. */
	private static int award(Store s, JSONObject u, String setting, String why) {
		JSONObject rule = s.first("pointRules", "schGuid", u.getString("schGuid"));
		int n = rule == null ? 0 : rule.getIntValue(setting);
		if (n > 0) {
			AreaA.addPoints(s, u, n, why);
		}
		return n;
	}

	/** A prize won: points prizes (type 1) are booked at once, goods (type 2) make a delivery; null for none. */
	private static JSONObject winPrize(Store s, JSONObject u, JSONObject pz, int source, String no) {
		int type = pz.getIntValue("type");
		if (type == 0) {
			return null;
		}
		pz.put("numberExchange", pz.getIntValue("numberExchange") + 1);
		if (type == 1) {
			AreaA.addPoints(s, u, pz.getIntValue("points"), "奖品:" + pz.getString("name"));
			return pz;
		}
		return s.add("prizeDeliveries", o("guid", Store.guid(), "userGuid", u.getString("guid"), "no", no,
				"prizeGuid", pz.getString("prizeGuid"), "prizeImg", pz.getString("imgUrl"), "prizeName", pz.getString("name"),
				"Courier", "", "address", "", "phone", u.getString("tel"), "createTime", Store.now(), "dealTime", "null",
				"rmk", "", "dealState", 0, "type", source, "reviewed", 0, "time", Store.now()));
	}

	/** The school's activity of a table whose period holds now (else its latest one), or null. */
	private static JSONObject current(Store s, String table, String schGuid) {
		List<JSONObject> l = s.where(table, x -> schGuid.equals(x.getString("schGuid")));
		l.sort(Comparator.comparing((JSONObject x) -> x.getString("begTime")).reversed());
		for (JSONObject x : l) {
			if (online(x)) {
				return x;
			}
		}
		return l.isEmpty() ? null : l.get(0);
	}

	private static boolean online(JSONObject x) {
		String now = Store.now();
		return x.getString("begTime").compareTo(now) <= 0 && x.getString("endTime").compareTo(now) >= 0;
	}

	private static int drawsToday(Store s, JSONObject l, JSONObject u) {
		return s.where("lotteryDraws", d -> l.getString("guid").equals(d.getString("lotteryGuid"))
				&& u.getString("guid").equals(d.getString("userGuid")) && d.getString("time").startsWith(Store.today())).size();
	}

	private static List<JSONObject> guessesOf(Store s, JSONObject g, JSONObject u) {
		return s.where("guessRecords", x -> g.getString("guid").equals(x.getString("guessGuid"))
				&& u.getString("guid").equals(x.getString("userGuid")));
	}

	private static JSONObject material(JSONObject g, String guid) {
		for (Object m : g.getJSONArray("materials")) {
			if (((JSONObject) m).getString("guid").equals(guid)) {
				return (JSONObject) m;
			}
		}
		return null;
	}

	/** The quiz pictures, in the given order of guids (null = as stored). */
	private static JSONArray materials(JSONObject g, JSONArray order) {
		JSONArray out = new JSONArray();
		if (order == null) {
			for (Object m : g.getJSONArray("materials")) {
				out.add(Store.pick((JSONObject) m, "guid", "name", "imgUrl", "rmk"));
			}
		} else {
			for (Object guid : order) {
				out.add(Store.pick(material(g, (String) guid), "guid", "name", "imgUrl", "rmk"));
			}
		}
		return out;
	}

	/** Whether a user already received a packet of the activity (once, or today for a daily one). */
	private static boolean claimed(Store s, JSONObject a, JSONObject u) {
		return !s.where("redRecords", x -> a.getString("guid").equals(x.getString("activityGuid"))
				&& u.getString("guid").equals(x.getString("userGuid"))
				&& (a.getIntValue("reciveType") == 0 || x.getString("createTime").startsWith(Store.today()))).isEmpty();
	}

	/** A stored path as a full URL on the portal host (full URLs stay). */
	private static String full(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http")) {
			return path == null ? "" : path;
		}
		return "http://www.school-portal.example/" + (path.startsWith("/") ? path.substring(1) : path);
	}

	private static String digest(String text) throws Exception {
		byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : h) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}

// Stand-in for the app's backend: repairs, parts, warranty periods, guarantee cards and car search.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tables: repairs {repaireId, partId, carId, type, name, userId (who repaired), rCourse, rDesc, rCost, rResult,
 * rTime, reSay}; guarantees {userId, partA..partF (months)}; guaranteeCards {id, userId (applicant), toUserId
 * (who handles it, the top of the applicant's chain; "" the platform), count, status "0" pending/"1" approved/
 * "2" rejected, applyTime, confireTime ("0" until handled), descVos[] {mobile, addTime, shortDesc}}.
 * Parts are the part numbers partA..partG of the sold cars (cars table).
 */
class AfterSaleActions {
	/** The spare types of the repair form (array_repair_spare), by type. */
	private static final String[] SPARES = { "整车", "电机", "车架", "电池", "控制器", "充电器", "其他" };
	/** The parts a sold car carries (SellCartActivity's fields), by slot partA..partG. */
	private static final String[] SLOTS = { "电机", "车架", "电池", "控制器", "充电器", "其他", "其他" };
	private static final String[] PERIODS = { "partA", "partB", "partC", "partD", "partE", "partF" };

	private final Store store;

	AfterSaleActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
		actions.put("repair/sList.do", this::repairList);
		actions.put("repair/add.do", this::repairAdd);
		actions.put("repair/sInf.do", this::repairInf);
		actions.put("repair/list.do", this::partList);
		actions.put("repair/record.do", this::partRecord);
		actions.put("car/g_inf.do", this::guaranteeInf);
		actions.put("car/guarantee.do", this::guarantee);
		actions.put("card/list.do", this::cardList);
		actions.put("card/apply.do", this::cardApply);
		actions.put("card/inf.do", this::cardInf);
		actions.put("card/handle.do", this::cardHandle);
		actions.put("car/search.do", this::carSearch);
	}

	/** The repairs the user made or that were made on cars sold by the user or below, newest first, by keyword. */
	private JSONObject repairList(JSONObject r) throws JSONException {
		String userId = r.optString("userId");
		String key = r.optString("keyWord").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject repair : Store.newestFirst(Store.rows(store.table("repairs")), "rTime")) {
			JSONObject car = Store.find(store.table("cars"), "carId", repair.optString("carId"));
			boolean mine = userId.equals(repair.optString("userId")) || car != null && under(car.optString("userId"), userId);
			if (mine && (repair.optString("partId").contains(key) || repair.optString("name").contains(key))) {
				rows.add(new JSONObject().put("id", repair.getString("repaireId")).put("partId", repair.getString("partId"))
						.put("name", repair.getString("name")).put("rTime", repair.getString("rTime")));
			}
		}
		return Store.ok().put("results", Store.page(rows, r.optInt("nowSize")));
	}

	/** flag "1" when no sold car carries the part. */
	private JSONObject repairAdd(JSONObject r) throws JSONException {
		String partId = r.optString("partId").trim();
		String[] part = findPart(partId);
		int type = r.optInt("type", -1);
		if (part == null || type < 0 || type >= SPARES.length) {
			return Store.flag("1");
		}
		store.table("repairs").put(new JSONObject().put("repaireId", store.newId()).put("partId", partId)
				.put("carId", part[0]).put("type", String.valueOf(type)).put("name", SPARES[type])
				.put("userId", r.optString("userId")).put("rCourse", r.optString("rCourse")).put("rDesc", r.optString("rDesc"))
				.put("rCost", r.optString("rCost")).put("rResult", r.optString("rResult"))
				.put("rTime", String.valueOf(System.currentTimeMillis())).put("reSay", ""));
		return Store.ok();
	}

	private JSONObject repairInf(JSONObject r) throws JSONException {
		JSONObject repair = Store.find(store.table("repairs"), "repaireId", r.optString("id"));
		if (repair == null) {
			return Store.flag("1");
		}
		JSONObject car = Store.find(store.table("cars"), "carId", repair.getString("carId"));
		JSONObject repairer = store.user(repair.optString("userId"));
		return Store.ok().put("result", new JSONObject().put("userName", car.optString("userName"))
				.put("userMobile", car.optString("cusMobile")).put("partId", repair.getString("partId"))
				.put("name", repair.getString("name")).put("bReason", repair.optString("rCourse"))
				.put("bDesc", repair.optString("rDesc")).put("reSay", repair.optString("reSay"))
				.put("repairName", repairer == null ? "" : repairer.optString("userName"))
				.put("bPay", repair.optString("rCost")).put("garTime", warranty(car, repair.getString("partId")))
				.put("bResult", repair.optString("rResult")));
	}

	/** The parts whose number or name holds the text, with the car's sale time and the last repair's time. */
	private JSONObject partList(JSONObject r) throws JSONException {
		String key = r.optString("partId").trim().toUpperCase();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray cars = store.table("cars");
		for (int i = 0; i < cars.length(); i++) {
			JSONObject car = cars.getJSONObject(i);
			for (int s = 0; s < SLOTS.length; s++) {
				String partId = car.optString("part" + (char) ('A' + s));
				if (partId.length() > 0 && (partId.toUpperCase().contains(key) || SLOTS[s].contains(key))) {
					String last = car.optString("addTime");
					for (JSONObject repair : Store.newestFirst(Store.rows(store.table("repairs")), "rTime")) {
						if (partId.equals(repair.optString("partId"))) {
							last = repair.getString("rTime");
							break;
						}
					}
					rows.add(new JSONObject().put("partId", partId).put("cTime", car.optString("addTime")).put("rTime", last));
				}
			}
		}
		return Store.ok().put("results", Store.page(rows, r.optInt("nowSize")));
	}

	/** A part with its car's owner, its warranty end and its repairs (newest first); flag "1" for an unknown part. */
	private JSONObject partRecord(JSONObject r) throws JSONException {
		String partId = r.optString("partId");
		String[] part = findPart(partId);
		if (part == null) {
			return Store.flag("1");
		}
		JSONObject car = Store.find(store.table("cars"), "carId", part[0]);
		JSONArray repairs = new JSONArray();
		for (JSONObject repair : Store.newestFirst(Store.rows(store.table("repairs")), "rTime")) {
			if (partId.equals(repair.optString("partId"))) {
				repairs.put(new JSONObject().put("repaireId", repair.getString("repaireId")).put("rTime", repair.getString("rTime")));
			}
		}
		return Store.ok().put("results", new JSONObject().put("userName", car.optString("userName"))
				.put("userMobile", car.optString("cusMobile")).put("partId", partId)
				.put("name", SLOTS[part[1].charAt(0) - 'A']).put("garTime", warranty(car, partId)).put("repairs", repairs));
	}

	/** The user's warranty periods in months; "" for each when none are set. */
	private JSONObject guaranteeInf(JSONObject r) throws JSONException {
		JSONObject row = Store.find(store.table("guarantees"), "userId", r.optString("userId"));
		JSONObject result = new JSONObject();
		for (String p : PERIODS) {
			result.put(p, row == null ? "" : row.optString(p));
		}
		return Store.ok().put("result", result);
	}

	/** Stores the six periods; flag "1" when one is not a whole number of months. */
	private JSONObject guarantee(JSONObject r) throws JSONException {
		String userId = r.optString("userId");
		if (store.user(userId) == null) {
			return Store.flag("1");
		}
		JSONObject periods = new JSONObject().put("userId", userId);
		for (String p : PERIODS) {
			int months = r.optInt(p, -1);
			if (months < 0 || !String.valueOf(months).equals(r.optString(p))) {
				return Store.flag("1");
			}
			periods.put(p, String.valueOf(months));
		}
		JSONObject row = Store.find(store.table("guarantees"), "userId", userId);
		if (row == null) {
			store.table("guarantees").put(periods);
		} else {
			for (String p : PERIODS) {
				row.put(p, periods.getString(p));
			}
		}
		return Store.ok();
	}

	/**
	 * The applications the user made or handles, by status (-1 all) and apply date (yyyy-MM-dd, both days
	 * included), newest first; hisCount is what the user's approved applications brought, count the balance.
	 */
	private JSONObject cardList(JSONObject r) throws JSONException {
		JSONObject user = store.userByMobile(r.optString("mobile"));
		if (user == null) {
			return Store.flag("1");
		}
		String userId = user.getString("userId");
		String status = r.optString("status", "-1");
		long from;
		long to;
		try {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			from = day.parse(r.optString("startTime")).getTime();
			to = day.parse(r.optString("endTime")).getTime() + 24L * 3600 * 1000;
		} catch (ParseException e) {
			return Store.flag("1");
		}
		int got = 0;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject card : Store.newestFirst(Store.rows(store.table("guaranteeCards")), "applyTime")) {
			boolean own = userId.equals(card.optString("userId"));
			if (own && "1".equals(card.optString("status"))) {
				got += card.optInt("count");
			}
			long time = card.optLong("applyTime");
			if ((own || userId.equals(card.optString("toUserId"))) && ("-1".equals(status) || status.equals(card.optString("status")))
					&& time >= from && time < to) {
				rows.add(new JSONObject().put("id", card.getString("id")).put("count", card.getString("count"))
						.put("applyTime", card.getString("applyTime")).put("status", card.getString("status")));
			}
		}
		return Store.ok().put("hisCount", String.valueOf(got)).put("count", user.optString("cardCount", "0"))
				.put("results", Store.page(rows, r.optInt("nowSize")));
	}

	/** A pending application to the top of the applicant's chain; flag "1" for a count that is not above 0. */
	private JSONObject cardApply(JSONObject r) throws JSONException {
		JSONObject user = store.user(r.optString("userId"));
		int count = r.optInt("count", 0);
		if (user == null || count <= 0) {
			return Store.flag("1");
		}
		JSONArray parents = user.optJSONArray("parents");
		String now = String.valueOf(System.currentTimeMillis());
		JSONObject card = new JSONObject().put("id", store.newId()).put("userId", user.getString("userId"))
				.put("toUserId", parents == null || parents.length() == 0 ? "" : parents.getString(parents.length() - 1))
				.put("count", String.valueOf(count)).put("status", "0").put("applyTime", now).put("confireTime", "0")
				.put("descVos", new JSONArray());
		remark(card, user, r.optString("shortDesc"), now);
		store.table("guaranteeCards").put(card);
		return Store.ok();
	}

	private JSONObject cardInf(JSONObject r) throws JSONException {
		JSONObject card = Store.find(store.table("guaranteeCards"), "id", r.optString("id"));
		if (card == null) {
			return Store.flag("1");
		}
		return Store.ok().put("results", new JSONObject().put("descVos", card.getJSONArray("descVos"))
				.put("status", card.getString("status")).put("count", card.getString("count"))
				.put("applyTime", card.getString("applyTime")).put("confireTime", card.getString("confireTime")));
	}

	/**
	 * Handles a pending application: status "1" approves it (only its handler; the count goes onto the
	 * applicant's cardCount), "2" rejects or withdraws it, "0" keeps it pending with the new count; the remark
	 * is added. flag "1" when refused.
	 */
	private JSONObject cardHandle(JSONObject r) throws JSONException {
		JSONObject card = Store.find(store.table("guaranteeCards"), "id", r.optString("id"));
		JSONObject user = store.user(r.optString("userId"));
		String status = r.optString("status");
		int count = r.optInt("count", 0);
		if (card == null || user == null || !"0".equals(card.optString("status")) || count <= 0) {
			return Store.flag("1");
		}
		String userId = user.getString("userId");
		boolean handler = userId.equals(card.optString("toUserId"));
		if (!handler && !userId.equals(card.optString("userId")) || "1".equals(status) && !handler
				|| !"0".equals(status) && !"1".equals(status) && !"2".equals(status)) {
			return Store.flag("1");
		}
		String now = String.valueOf(System.currentTimeMillis());
		card.put("count", String.valueOf(count)).put("status", status);
		if (!"0".equals(status)) {
			card.put("confireTime", now);
		}
		if ("1".equals(status)) {
			JSONObject applicant = store.user(card.getString("userId"));
			applicant.put("cardCount", String.valueOf(applicant.optInt("cardCount") + count));
		}
		remark(card, user, r.optString("desc"), now);
		return Store.ok();
	}

	/** The cars sold by the user or below whose number, owner or part numbers hold the keyword, newest first. */
	private JSONObject carSearch(JSONObject r) throws JSONException {
		String userId = r.optString("userId");
		String key = r.optString("keyWord").trim().toUpperCase();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject car : Store.newestFirst(Store.rows(store.table("cars")), "addTime")) {
			StringBuilder text = new StringBuilder(car.optString("carNum")).append('|').append(car.optString("cusMobile"))
					.append('|').append(car.optString("userName"));
			for (char s = 'A'; s <= 'G'; s++) {
				text.append('|').append(car.optString("part" + s));
			}
			if (under(car.optString("userId"), userId) && text.toString().toUpperCase().contains(key)) {
				rows.add(new JSONObject().put("id", car.getString("carId")).put("brand", car.optString("brand"))
						.put("carModel", car.optString("carModel")).put("type", car.optString("carNum")));
			}
		}
		return Store.ok().put("results", Store.page(rows, r.optInt("nowSize")));
	}

	private static void remark(JSONObject card, JSONObject user, String text, String now) throws JSONException {
		if (text.trim().length() > 0) {
			card.getJSONArray("descVos").put(new JSONObject().put("mobile", user.getString("mobile")).put("addTime", now)
					.put("shortDesc", text));
		}
	}

	/** {carId, slot letter} of the sold car that carries the part number, or null. */
	private String[] findPart(String partId) {
		JSONArray cars = store.table("cars");
		for (int i = 0; partId.length() > 0 && i < cars.length(); i++) {
			for (char s = 'A'; s <= 'G'; s++) {
				if (partId.equals(cars.optJSONObject(i).optString("part" + s))) {
					return new String[] { cars.optJSONObject(i).optString("carId"), String.valueOf(s) };
				}
			}
		}
		return null;
	}

	/** The warranty end (ms) of the car's part, "0" when it has none. */
	private static String warranty(JSONObject car, String partId) {
		for (char s = 'A'; s <= 'G'; s++) {
			if (partId.equals(car.optString("part" + s))) {
				String end = car.optString("part" + s + s);
				return end.length() == 0 ? "0" : end;
			}
		}
		return "0";
	}

	/** Whether the seller is the user or one of the users below the user (through parents). */
	private boolean under(String sellerId, String userId) {
		JSONObject seller = store.user(sellerId);
		for (int depth = 0; seller != null && depth < 10; depth++) {
			if (userId.equals(seller.optString("userId"))) {
				return true;
			}
			JSONArray parents = seller.optJSONArray("parents");
			if (parents == null || parents.length() == 0) {
				return false;
			}
			for (int i = 1; i < parents.length(); i++) {
				if (userId.equals(parents.optString(i))) {
					return true;
				}
			}
			seller = store.user(parents.optString(0));
		}
		return false;
	}
}

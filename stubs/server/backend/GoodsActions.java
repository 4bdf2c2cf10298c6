// Stand-in for the app's backend: sold cars, GPS devices, renewal cards and selling.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoodsActions {
	private final Store store;

	GoodsActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
		actions.put("act_carList.do", this::carList);
		actions.put("devManage_newDetail.do", this::carDetail);
		actions.put("act_newSearch.do", this::devList);
		actions.put("act_newDetail.do", this::devDetail);
		actions.put("act_cardList.do", this::cardList);
		actions.put("act_cardApply.do", this::cardApply);
		actions.put("car/sale.do", this::carSale);
		actions.put("dev/sale.do", this::devSale);
	}

	/** The seller's sold cars, newest first; status -1 all, 0 device online, 1 offline, 2 no device. */
	private JSONObject carList(JSONObject r) throws JSONException {
		String word = r.optString("searchWord").trim();
		int status = r.optInt("status", -1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject car : Store.rows(store.table("cars"))) {
			if (!car.optString("userId").equals(r.optString("userId"))) {
				continue;
			}
			JSONObject dev = device(car.optString("devId"));
			String online = dev == null ? "" : dev.optString("isOnline");
			if ((status == 2 && dev != null) || (status == 0 || status == 1) && !online.equals(String.valueOf(status))) {
				continue;
			}
			String imei = dev == null ? "" : dev.optString("imei");
			if (!Store.matches(word, car.optString("cusMobile"), car.optString("userName"), car.optString("carNum"),
					car.optString("brand"), car.optString("carModel"), imei)) {
				continue;
			}
			rows.add(new JSONObject().put("carId", car.getString("carId")).put("pic", car.optString("selfPic", "-1"))
					.put("brand", car.optString("brand")).put("type", car.optString("carModel"))
					.put("cusMobile", car.optString("cusMobile")).put("addTime", car.optString("addTime"))
					.put("ccDevId", dev == null ? "-1" : dev.getString("devId"))
					.put("devId", dev == null ? "-1" : dev.getString("devId")).put("imei", imei)
					.put("isOnline", online));
		}
		return page(rows, r);
	}

	/** One sold car with its owner, parts and photos; a part without a warranty period ends at the sale. */
	private JSONObject carDetail(JSONObject r) throws JSONException {
		JSONObject car = Store.find(store.table("cars"), "carId", r.optString("carId"));
		if (car == null) {
			return Store.flag("1");
		}
		JSONObject out = new JSONObject(car.toString());
		out.put("userMobile", car.optString("cusMobile"));
		for (char p = 'A'; p <= 'G'; p++) {
			if (out.optString("part" + p + p).length() == 0) {
				out.put("part" + p + p, car.optString("addTime"));
			}
		}
		return Store.ok().put("car", out);
	}

	/** The user's GPS devices, newest first; saleStatus -1 all, else the device status ("0", "1", "2"). */
	private JSONObject devList(JSONObject r) throws JSONException {
		String word = r.optString("searchWord").trim();
		int status = r.optInt("saleStatus", -1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject dev : Store.rows(store.devices)) {
			if (dev.optString("userId").equals(r.optString("userId"))
					&& (status < 0 || dev.optString("status").equals(String.valueOf(status)))
					&& Store.matches(word, dev.optString("imei"), dev.optString("sim"), dev.optString("cusMobile"))) {
				rows.add(new JSONObject().put("devId", dev.getString("devId")).put("pic", dev.optString("pic", "-1"))
						.put("imei", dev.optString("imei")).put("sim", dev.optString("sim"))
						.put("userMobile", dev.optString("cusMobile")).put("isOnline", dev.optString("isOnline"))
						.put("status", dev.optString("status")).put("addTime", dev.optString("addTime"))
						.put("limitTime", limitTime(dev)));
			}
		}
		return page(rows, r);
	}

	/** One device with its owner (from the sale, else from its car). */
	private JSONObject devDetail(JSONObject r) throws JSONException {
		JSONObject dev = device(r.optString("devId"));
		if (dev == null) {
			return Store.flag("1");
		}
		JSONObject car = Store.find(store.table("cars"), "carId", dev.optString("carId"));
		String name = dev.optString("userName", car == null ? "" : car.optString("userName"));
		String address = dev.optString("userAddress", car == null ? "" : car.optString("userAddress"));
		return Store.ok().put("basic", new JSONObject().put("sim", dev.optString("sim")).put("imei", dev.optString("imei"))
				.put("addTime", dev.optString("addTime")).put("limitTime", limitTime(dev)).put("userName", name)
				.put("mobile", dev.optString("cusMobile")).put("address", address).put("status", dev.optString("status")));
	}

	/** The user's renewal cards by status (-1 all) and duration (-1 all), optionally by card number. */
	private JSONObject cardList(JSONObject r) throws JSONException {
		String word = r.optString("searchWord").trim();
		int status = r.optInt("status", -1);
		int timeType = r.optInt("timeType", -1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject card : Store.rows(store.cards)) {
			if (card.optString("userId").equals(r.optString("userId"))
					&& (status < 0 || card.optString("status").equals(String.valueOf(status)))
					&& (timeType < 0 || card.optString("timeType").equals(String.valueOf(timeType)))
					&& Store.matches(word, card.optString("cardNum"))) {
				rows.add(new JSONObject(card.toString()));
			}
		}
		return page(rows, r);
	}

	/** Renews the user's device with the user's unused cards ("12,15,"): its expiry moves on, the cards are used. */
	private JSONObject cardApply(JSONObject r) throws JSONException {
		String userId = r.optString("userId");
		JSONObject dev = device(r.optString("devId"));
		List<JSONObject> cards = new ArrayList<JSONObject>();
		for (String id : r.optString("cardIds").split(",")) {
			JSONObject card = id.trim().length() == 0 ? null : Store.find(store.cards, "cardId", id.trim());
			if (card == null || !card.optString("userId").equals(userId) || !card.optString("status").equals("0")) {
				return Store.flag("1");
			}
			cards.add(card);
		}
		if (dev == null || !dev.optString("userId").equals(userId) || cards.isEmpty()) {
			return Store.flag("1");
		}
		Calendar limit = Calendar.getInstance();
		limit.setTimeInMillis(Math.max(Long.parseLong(limitTime(dev)), System.currentTimeMillis()));
		for (JSONObject card : cards) {
			String type = card.optString("timeType");
			limit.add(Calendar.MONTH, type.equals("0") ? 6 : 12 * Integer.parseInt(type));
			card.put("status", "1").put("devId", dev.getString("devId"));
		}
		dev.put("limitTime", String.valueOf(limit.getTimeInMillis())).put("status", "1");
		return Store.ok();
	}

	/**
	 * Sells a car from the seller's stock: takes a guarantee card ("1" none left) and one car of the stock row
	 * ("2" none), binds the GPS device if one is given ("4" not the seller's, "3" already sold), and adds the car
	 * with each part's warranty end from the guarantee periods.
	 */
	private JSONObject carSale(JSONObject r) throws JSONException {
		JSONObject seller = store.user(r.optString("userId"));
		if (seller == null || seller.optInt("cardCount", 0) < 1) {
			return Store.flag("1");
		}
		JSONObject stock = null;
		for (JSONObject row : Store.rows(store.table("stock"))) {
			if (row.optString("userId").equals(seller.getString("userId"))
					&& row.optString("brandId").equals(r.optString("brandId"))
					&& row.optString("modelId").equals(r.optString("typeId"))
					&& row.optString("colorId").equals(r.optString("colorId"))
					&& row.optString("configId").equals(r.optString("configId"))) {
				stock = row;
			}
		}
		if (stock == null || stock.optInt("count", 0) < 1) {
			return Store.flag("2");
		}
		JSONObject dev = null;
		if (r.has("imei")) {
			for (JSONObject row : Store.rows(store.devices)) {
				if (row.optString("imei").equals(r.optString("imei")) && row.optString("userId").equals(seller.getString("userId"))) {
					dev = row;
				}
			}
			if (dev == null) {
				return Store.flag("4");
			}
			if (dev.optString("cusMobile").length() > 0 || dev.optString("carId").length() > 0) {
				return Store.flag("3");
			}
		}
		long now = System.currentTimeMillis();
		String carId = store.newId();
		JSONObject config = Store.find(store.table("configs"), "id", r.optString("configId"));
		JSONObject car = new JSONObject().put("carId", carId).put("userId", seller.getString("userId"))
				.put("devId", dev == null ? "-1" : dev.getString("devId")).put("cusMobile", r.optString("customMobile"))
				.put("userName", r.optString("customName")).put("userAddress", r.optString("customAddress"))
				.put("carNum", r.optString("carNum")).put("brand", r.optString("brand"))
				.put("carModel", r.optString("carType")).put("carColor", r.optString("carColor"))
				.put("configDesc", config == null ? stock.optString("configName") : config.optString("name"))
				.put("brandId", r.optString("brandId")).put("typeId", r.optString("typeId"))
				.put("colorId", r.optString("colorId")).put("configId", r.optString("configId"))
				.put("addTime", String.valueOf(now)).put("selfPic", r.optString("selfPic"))
				.put("drivingLicense", r.optString("drivingLicense")).put("carType", "").put("limitTime", "")
				.put("shortDesc", r.optString("shortDesc"));
		JSONObject periods = guarantees(r.optString("brandId"), seller);
		// GuaranteeActivity's partA is the whole car, partB..partF the motor..charger, which are the car's partA..partE;
		// the two other parts (F, G) take the whole car's period.
		for (char p = 'A'; p <= 'G'; p++) {
			String months = periods == null ? "" : periods.optString("part" + (p < 'F' ? (char) (p + 1) : 'A'));
			String end = "";
			if (months.length() > 0) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(now);
				c.add(Calendar.MONTH, Integer.parseInt(months));
				end = String.valueOf(c.getTimeInMillis());
			}
			car.put("part" + p, r.optString("part" + p)).put("part" + p + p, end);
		}
		store.table("cars").put(car);
		if (dev != null) {
			dev.put("carId", carId).put("cusMobile", r.optString("customMobile")).put("brand", r.optString("brand"))
					.put("type", r.optString("carType")).put("sim", r.optString("devSim")).put("status", "1")
					.put("limitTime", String.valueOf(yearFrom(now)));
		}
		stock.put("count", String.valueOf(stock.optInt("count") - 1));
		seller.put("cardCount", String.valueOf(seller.optInt("cardCount") - 1));
		return Store.ok();
	}

	/** Sells one of the seller's devices on its own: "1" not the seller's, "2" already sold. */
	private JSONObject devSale(JSONObject r) throws JSONException {
		JSONObject dev = null;
		for (JSONObject row : Store.rows(store.devices)) {
			if (row.optString("imei").equals(r.optString("imei")) && row.optString("userId").equals(r.optString("actId"))) {
				dev = row;
			}
		}
		if (dev == null) {
			return Store.flag("1");
		}
		if (dev.optString("cusMobile").length() > 0 || dev.optString("carId").length() > 0) {
			return Store.flag("2");
		}
		dev.put("sim", r.optString("sim")).put("cusMobile", r.optString("userMobile")).put("userName", r.optString("userName"))
				.put("userAddress", r.optString("userAddress")).put("status", "1")
				.put("limitTime", String.valueOf(yearFrom(System.currentTimeMillis())));
		return Store.ok();
	}

	/** The guarantee periods of the brand's owner, else of the seller's nearest parent that has them. */
	private JSONObject guarantees(String brandId, JSONObject seller) throws JSONException {
		JSONArray table = store.table("guarantees");
		JSONObject brand = Store.find(store.table("attributes"), "id", brandId);
		JSONObject row = brand == null ? null : Store.find(table, "userId", brand.optString("userId"));
		JSONArray parents = seller.optJSONArray("parents");
		for (int i = 0; row == null && parents != null && i < parents.length(); i++) {
			row = Store.find(table, "userId", parents.getString(i));
		}
		return row;
	}

	private JSONObject device(String devId) {
		return Store.find(store.devices, "devId", devId);
	}

	/** A device's service end: as stored, else a year after it was added. */
	private static String limitTime(JSONObject dev) {
		String limit = dev.optString("limitTime");
		return limit.length() > 0 ? limit : String.valueOf(yearFrom(Long.parseLong(dev.optString("addTime", "0"))));
	}

	private static long yearFrom(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.YEAR, 1);
		return c.getTimeInMillis();
	}

	/** The page of 10 after the nowSize rows already shown, newest first where rows carry addTime. */
	private static JSONObject page(List<JSONObject> rows, JSONObject r) throws JSONException {
		return Store.ok().put("results", Store.page(Store.newestFirst(rows, "addTime"), r.optInt("nowSize", 0)));
	}
}

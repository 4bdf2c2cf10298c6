// Stand-in for the app's backend: purchase orders (applyOrder/*: a buyer's order to one of its upper dealers),
// send orders and received goods (carOrder/*: a sender's order to one of its lower dealers, which takes the
// sender's stock and guarantee cards, and raises the receiver's stock once the receiver confirms it), the upper
// and lower dealers a user picks from (user/parentList.do, user/subList.do) and the guarantee-card balance
// (card/rest.do). Tables: applyOrders {orderId, orderIsn, userId (buyer), sellerId, sendTime, startTime (ms of
// the send date), status, cars[{id, carBrand, carType, carColor, configDesc, carCount, shortDesc}], descVos[{mobile,
// addTime, shortDesc}]} and carOrders {orderId, orderIsn, userId (sender), customMobile (receiver), customName,
// sendTime, startTime, status, extra, ca_inf, cars[{id, carBrand, carType, carColor, configName, brandId, typeId,
// colorId, configId, carCount, shortDesc}], descVos}.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OrderActions {
	private final Store store;

	OrderActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
		actions.put("applyOrder/list.do", this::applyList);
		actions.put("applyOrder/add.do", this::applyAdd);
		actions.put("applyOrder/inf.do", this::applyInf);
		actions.put("applyOrder/update.do", this::applyUpdate);
		actions.put("applyOrder/sellerUpdate.do", this::applyHandle);
		actions.put("user/parentList.do", r -> dealers(r, true));
		actions.put("user/subList.do", r -> dealers(r, false));
		actions.put("card/rest.do", this::cardRest);
		actions.put("carOrder/list.do", r -> carList(r, false));
		actions.put("carOrder/bList.do", r -> carList(r, true));
		actions.put("carOrder/add.do", this::carAdd);
		actions.put("carOrder/inf.do", r -> carInf(r, false));
		actions.put("carOrder/bInf.do", r -> carInf(r, true));
		actions.put("carOrder/update.do", this::carUpdate);
		actions.put("carOrder/bUpdate.do", this::carHandle);
	}

	/** type "0": the buyer's own orders, "1": the orders placed with the seller; customName is the other side. */
	private JSONObject applyList(JSONObject r) throws JSONException {
		boolean own = "0".equals(r.optString("type"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : Store.rows(store.table("applyOrders"))) {
			if (r.optString("userId").equals(o.optString(own ? "userId" : "sellerId"))) {
				JSONObject other = store.user(o.optString(own ? "sellerId" : "userId"));
				rows.add(listRow(o, other == null ? "" : other.optString("userName")));
			}
		}
		return page(rows, r);
	}

	/** flag "1": the buyer has an order with this number already; "2": no such seller. */
	private JSONObject applyAdd(JSONObject r) throws JSONException {
		JSONObject buyer = store.user(r.optString("userId"));
		JSONObject seller = store.userByMobile(r.optString("sellerMobile"));
		if (buyer == null || seller == null) {
			return Store.flag("2");
		}
		if (numberTaken("applyOrders", buyer.getString("userId"), r.optString("orderIsn"))) {
			return Store.flag("1");
		}
		JSONArray cars = new JSONArray();
		for (JSONObject line : Store.rows(r.getJSONArray("cars"))) {
			cars.put(applyLine(line, ""));
		}
		JSONArray descVos = new JSONArray();
		remark(descVos, buyer, r.optString("shortDesc"));
		store.table("applyOrders").put(new JSONObject().put("orderId", store.newId()).put("orderIsn", r.optString("orderIsn"))
				.put("userId", buyer.getString("userId")).put("sellerId", seller.getString("userId"))
				.put("sendTime", r.optString("sendTime")).put("startTime", startTime(r.optString("sendTime")))
				.put("status", "0").put("cars", cars).put("descVos", descVos));
		return Store.ok();
	}

	/** customMobile and customName are the seller's for the buyer, the buyer's for the seller. */
	private JSONObject applyInf(JSONObject r) throws JSONException {
		JSONObject o = Store.find(store.table("applyOrders"), "orderId", r.optString("orderId"));
		String userId = r.optString("userId");
		if (o == null || !userId.equals(o.getString("userId")) && !userId.equals(o.getString("sellerId"))) {
			return Store.flag("1");
		}
		JSONObject other = store.user(o.getString(userId.equals(o.getString("userId")) ? "sellerId" : "userId"));
		return Store.ok().put("results", new JSONObject().put("orderIsn", o.getString("orderIsn"))
				.put("customMobile", other.getString("mobile")).put("customName", other.getString("userName"))
				.put("status", o.getString("status")).put("startTime", o.getString("startTime"))
				.put("cars", o.getJSONArray("cars")).put("descVos", o.getJSONArray("descVos")));
	}

	/** The buyer's edit of a pending order: flag "1" once the seller has handled it; "2": no such order or seller. */
	private JSONObject applyUpdate(JSONObject r) throws JSONException {
		JSONObject o = Store.find(store.table("applyOrders"), "orderId", r.optString("orderId"));
		JSONObject seller = store.userByMobile(r.optString("sellerMobile"));
		if (o == null || seller == null) {
			return Store.flag("2");
		}
		if (!"0".equals(o.getString("status"))) {
			return Store.flag("1");
		}
		List<String> deleted = Arrays.asList(r.optString("ids").split(","));
		JSONArray cars = new JSONArray();
		for (JSONObject line : Store.rows(r.getJSONArray("cars"))) {
			if (line.optString("id").isEmpty() || !deleted.contains(line.optString("id"))) {
				cars.put(applyLine(line, line.optString("id")));
			}
		}
		editRemark(o.getJSONArray("descVos"), store.user(o.getString("userId")), r.optString("shortDesc"));
		o.put("sellerId", seller.getString("userId")).put("status", r.optString("status")).put("cars", cars);
		return Store.ok();
	}

	/** A status change with a remark, by either side of the order. */
	private JSONObject applyHandle(JSONObject r) throws JSONException {
		JSONObject o = Store.find(store.table("applyOrders"), "orderId", r.optString("orderId"));
		JSONObject user = store.user(r.optString("userId"));
		if (o == null || user == null || !user.getString("userId").equals(o.getString("userId"))
				&& !user.getString("userId").equals(o.getString("sellerId"))) {
			return Store.flag("1");
		}
		o.put("status", r.optString("status"));
		remark(o.getJSONArray("descVos"), user, r.optString("shortDesc"));
		return Store.ok();
	}

	/** The user's upper dealers (its parents, nearest first) or lower dealers (those whose parents include it), as {userName, mobile}. */
	private JSONObject dealers(JSONObject r, boolean parents) throws JSONException {
		JSONObject me = store.user(r.optString("userId"));
		if (me == null) {
			return Store.flag("1");
		}
		List<JSONObject> candidates = Store.rows(store.users);
		if (parents) {
			candidates.clear();
			for (int i = 0; me.optJSONArray("parents") != null && i < me.getJSONArray("parents").length(); i++) {
				candidates.add(store.user(me.getJSONArray("parents").getString(i)));
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject u : candidates) {
			if (u != null && (parents || Store.holds(u.optJSONArray("parents"), me.getString("userId"))) && Store.matches(r.optString("keyWord"), u.optString("userName"), u.getString("mobile"))) {
				found.add(new JSONObject().put("userName", u.optString("userName")).put("mobile", u.getString("mobile")));
			}
		}
		return Store.ok().put("results", Store.page(found, r.optInt("nowSize")));
	}

	private JSONObject cardRest(JSONObject r) throws JSONException {
		JSONObject user = store.user(r.optString("userId"));
		return user == null ? Store.flag("1") : Store.ok().put("results", user.optString("cardCount", "0"));
	}

	/** The sender's send orders (by userId), or the goods sent to the receiver (by userMobile). */
	private JSONObject carList(JSONObject r, boolean received) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : Store.rows(store.table("carOrders"))) {
			if (received ? r.optString("userMobile").equals(o.optString("customMobile"))
					: r.optString("userId").equals(o.optString("userId"))) {
				rows.add(listRow(o, other(o, received).optString("userName")));
			}
		}
		return page(rows, r);
	}

	/** flag "1": number taken; "3": too few guarantee cards (one a car); "4": stock short; "2": no such user. */
	private JSONObject carAdd(JSONObject r) throws JSONException {
		JSONObject sender = store.user(r.optString("userId"));
		JSONObject receiver = store.userByMobile(r.optString("customId"));
		if (sender == null || receiver == null) {
			return Store.flag("2");
		}
		if (numberTaken("carOrders", sender.getString("userId"), r.optString("order_isn"))) {
			return Store.flag("1");
		}
		JSONArray cars = carLines(r.getJSONArray("cars"), sender, "", new JSONArray());
		int refused = take(sender, cars);
		if (refused != 0) {
			return Store.flag(refused == 1 ? "3" : "4");
		}
		JSONArray descVos = new JSONArray();
		remark(descVos, sender, r.optString("shortDesc"));
		store.table("carOrders").put(new JSONObject().put("orderId", store.newId()).put("orderIsn", r.optString("order_isn"))
				.put("userId", sender.getString("userId")).put("customMobile", receiver.getString("mobile"))
				.put("customName", receiver.optString("userName")).put("sendTime", r.optString("sendTime"))
				.put("startTime", startTime(r.optString("sendTime"))).put("status", "0").put("extra", r.optString("extra"))
				.put("ca_inf", r.optString("ca_inf")).put("cars", cars).put("descVos", descVos));
		return Store.ok();
	}

	/** The sender sees the receiver and may edit a pending order (isEdit "0"); the receiver sees the sender. */
	private JSONObject carInf(JSONObject r, boolean received) throws JSONException {
		JSONObject o = Store.find(store.table("carOrders"), "orderId", r.optString("orderId"));
		JSONObject user = store.user(r.optString("userId"));
		if (o == null || user == null || !(received ? user.getString("mobile").equals(o.getString("customMobile"))
				: user.getString("userId").equals(o.getString("userId")))) {
			return Store.flag("1");
		}
		JSONObject other = other(o, received);
		return Store.ok().put("result", new JSONObject().put("orderIsn", o.getString("orderIsn"))
				.put("customMobile", other.getString("mobile")).put("customName", other.optString("userName"))
				.put("status", o.getString("status")).put("isEdit", !received && "0".equals(o.getString("status")) ? "0" : "1")
				.put("startTime", o.getString("startTime")).put("extra", o.optString("extra"))
				.put("ca_inf", o.optString("ca_inf")).put("cars", o.getJSONArray("cars")).put("descVos", o.getJSONArray("descVos")));
	}

	/** The sender's edit of a pending order: flag "1" too few cards, "2" stock short, "3" not the sender's pending order. */
	private JSONObject carUpdate(JSONObject r) throws JSONException {
		JSONObject o = Store.find(store.table("carOrders"), "orderId", r.optString("orderId"));
		JSONObject sender = store.user(r.optString("userId"));
		JSONObject receiver = store.userByMobile(r.optString("customId"));
		if (o == null || sender == null || receiver == null || !sender.getString("userId").equals(o.getString("userId"))
				|| !"0".equals(o.getString("status"))) {
			return Store.flag("3");
		}
		JSONArray cars = carLines(r.getJSONArray("cars"), sender, r.optString("ids"), o.getJSONArray("cars"));
		give(sender, o.getJSONArray("cars"));
		int refused = take(sender, cars);
		if (refused != 0) {
			take(sender, o.getJSONArray("cars"));
			return Store.flag(String.valueOf(refused));
		}
		editRemark(o.getJSONArray("descVos"), sender, r.optString("shortDesc"));
		o.put("customMobile", receiver.getString("mobile")).put("customName", receiver.optString("userName"))
				.put("sendTime", r.optString("sendTime")).put("startTime", startTime(r.optString("sendTime")))
				.put("extra", r.optString("extra")).put("ca_inf", r.optString("ca_inf")).put("status", r.optString("status"))
				.put("cars", cars);
		return Store.ok();
	}

	/** A status change with a remark by either side; the receiver's confirmation ("4") puts the cars in its stock. */
	private JSONObject carHandle(JSONObject r) throws JSONException {
		JSONObject o = Store.find(store.table("carOrders"), "orderId", r.optString("orderId"));
		JSONObject user = store.user(r.optString("userId"));
		if (o == null || user == null) {
			return Store.flag("1");
		}
		boolean receiver = user.getString("mobile").equals(o.getString("customMobile"));
		if (!receiver && !user.getString("userId").equals(o.getString("userId"))) {
			return Store.flag("1");
		}
		o.put("status", r.optString("status"));
		remark(o.getJSONArray("descVos"), user, r.optString("shortDesc"));
		if (receiver && "4".equals(r.optString("status"))) {
			receive(user, o.getJSONArray("cars"));
		}
		return Store.ok();
	}

	private JSONObject listRow(JSONObject o, String customName) throws JSONException {
		return new JSONObject().put("orderId", o.getString("orderId")).put("orderIsn", o.getString("orderIsn"))
				.put("customName", customName).put("startTime", o.getString("startTime")).put("status", o.getString("status"));
	}

	/** Rows matching keyWord (number or other side's name) and the date range, newest first, from nowSize on. */
	private JSONObject page(List<JSONObject> rows, JSONObject r) throws JSONException {
		long from = Store.day(r.optString("startTime"), 0);
		long to = Store.day(r.optString("endTime"), 1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			long time = Long.parseLong(row.getString("startTime"));
			if (time >= from && time < to
					&& Store.matches(r.optString("keyWord"), row.getString("orderIsn"), row.getString("customName"))) {
				found.add(row);
			}
		}
		found.sort((a, b) -> {
			int byTime = Long.compare(Long.parseLong(b.optString("startTime")), Long.parseLong(a.optString("startTime")));
			return byTime != 0 ? byTime : Long.compare(Long.parseLong(b.optString("orderId")), Long.parseLong(a.optString("orderId")));
		});
		return Store.ok().put("results", Store.page(found, r.optInt("nowSize")));
	}

	private boolean numberTaken(String table, String userId, String orderIsn) {
		for (JSONObject o : Store.rows(store.table(table))) {
			if (userId.equals(o.optString("userId")) && orderIsn.equals(o.optString("orderIsn"))) {
				return true;
			}
		}
		return false;
	}

	/** The other side of a send order: the sender for the receiver, the receiver for the sender. */
	private JSONObject other(JSONObject o, boolean received) throws JSONException {
		JSONObject user = received ? store.user(o.getString("userId")) : store.userByMobile(o.getString("customMobile"));
		return user != null ? user : new JSONObject().put("mobile", o.optString("customMobile")).put("userName", o.optString("customName"));
	}

	private JSONObject applyLine(JSONObject line, String id) throws JSONException {
		return new JSONObject().put("id", id.isEmpty() ? store.newId() : id).put("carBrand", line.optString("carBrand"))
				.put("carType", line.optString("carType")).put("carColor", line.optString("carColor"))
				.put("configDesc", line.optString("configDesc")).put("carCount", line.optString("carCount"))
				.put("shortDesc", line.optString("carDesc"));
	}

	/** Send-order lines from a request, less the deleted ids; the config's name comes from the request or the old line. */
	private JSONArray carLines(JSONArray request, JSONObject sender, String ids, JSONArray old) throws JSONException {
		List<String> deleted = Arrays.asList(ids.split(","));
		JSONArray cars = new JSONArray();
		for (JSONObject line : Store.rows(request)) {
			String id = line.optString("id");
			if (deleted.contains(id) && !id.isEmpty()) {
				continue;
			}
			String config = line.optString("carConfig", null);
			if (config == null) {
				JSONObject known = stockRow(sender.getString("userId"), line);
				JSONObject was = Store.find(old, "configId", line.optString("configId"));
				JSONObject named = Store.find(store.table("configs"), "id", line.optString("configId"));
				config = known != null ? known.optString("configName") : was != null ? was.optString("configName")
						: named != null ? named.optString("name") : "";
			}
			cars.put(new JSONObject().put("id", id.isEmpty() ? store.newId() : id).put("carBrand", line.optString("carBrand"))
					.put("carType", line.optString("carType")).put("carColor", line.optString("carColor"))
					.put("configName", config).put("brandId", line.optString("brandId")).put("typeId", line.optString("typeId"))
					.put("colorId", line.optString("colorId")).put("configId", line.optString("configId"))
					.put("carCount", line.optString("carCount")).put("shortDesc", line.optString("carDesc")));
		}
		return cars;
	}

	/** Takes the lines' cars from the sender's stock and one guarantee card a car: 0 done, 1 too few cards, 2 stock short. */
	private int take(JSONObject sender, JSONArray cars) throws JSONException {
		int total = 0;
		Map<JSONObject, Integer> need = new IdentityHashMap<JSONObject, Integer>();
		for (JSONObject line : Store.rows(cars)) {
			int count = count(line.optString("carCount"));
			JSONObject stock = stockRow(sender.getString("userId"), line);
			if (stock == null) {
				return 2;
			}
			need.merge(stock, count, Integer::sum);
			total += count;
		}
		if (count(sender.optString("cardCount")) < total) {
			return 1;
		}
		for (Map.Entry<JSONObject, Integer> e : need.entrySet()) {
			if (count(e.getKey().optString("count")) < e.getValue()) {
				return 2;
			}
		}
		for (Map.Entry<JSONObject, Integer> e : need.entrySet()) {
			e.getKey().put("count", String.valueOf(count(e.getKey().optString("count")) - e.getValue()));
		}
		sender.put("cardCount", String.valueOf(count(sender.optString("cardCount")) - total));
		return 0;
	}

	/** Gives back what take took for these lines. */
	private void give(JSONObject sender, JSONArray cars) throws JSONException {
		for (JSONObject line : Store.rows(cars)) {
			int count = count(line.optString("carCount"));
			JSONObject stock = stockRow(sender.getString("userId"), line);
			if (stock != null) {
				stock.put("count", String.valueOf(count(stock.optString("count")) + count));
			}
			sender.put("cardCount", String.valueOf(count(sender.optString("cardCount")) + count));
		}
	}

	/** Puts received cars into the receiver's stock (its matching row, else a new one) and records the inbound. */
	private void receive(JSONObject receiver, JSONArray cars) throws JSONException {
		String userId = receiver.getString("userId");
		for (JSONObject line : Store.rows(cars)) {
			JSONObject stock = stockRow(userId, line);
			if (stock == null) {
				stock = new JSONObject().put("id", store.newId()).put("userId", userId).put("brandId", line.optString("brandId"))
						.put("modelId", line.optString("typeId")).put("colorId", line.optString("colorId"))
						.put("configId", line.optString("configId")).put("carBrand", line.optString("carBrand"))
						.put("carModel", line.optString("carType")).put("carColor", line.optString("carColor"))
						.put("configName", line.optString("configName")).put("count", "0").put("descVos", new JSONArray());
				store.table("stock").put(stock);
			}
			stock.put("count", String.valueOf(count(stock.optString("count")) + count(line.optString("carCount"))));
			store.table("inbound").put(new JSONObject().put("id", store.newId()).put("userId", userId)
					.put("carBrand", line.optString("carBrand")).put("carModel", line.optString("carType"))
					.put("carColor", line.optString("carColor")).put("configName", line.optString("configName"))
					.put("count", line.optString("carCount")).put("addTime", String.valueOf(System.currentTimeMillis())));
		}
	}

	/** The user's stock row of the line's brand, model (typeId), color and config. */
	private JSONObject stockRow(String userId, JSONObject line) {
		for (JSONObject s : Store.rows(store.table("stock"))) {
			if (userId.equals(s.optString("userId")) && line.optString("brandId").equals(s.optString("brandId"))
					&& line.optString("typeId").equals(s.optString("modelId"))
					&& line.optString("colorId").equals(s.optString("colorId"))
					&& line.optString("configId").equals(s.optString("configId"))) {
				return s;
			}
		}
		return null;
	}

	private static void remark(JSONArray descVos, JSONObject user, String text) throws JSONException {
		if (text.length() > 0) {
			descVos.put(new JSONObject().put("mobile", user.getString("mobile"))
					.put("addTime", String.valueOf(System.currentTimeMillis())).put("shortDesc", text));
		}
	}

	/** An edit form shows the first remark for editing: the edit replaces it, or adds it when there was none. */
	private static void editRemark(JSONArray descVos, JSONObject user, String text) throws JSONException {
		if (descVos.length() > 0) {
			descVos.getJSONObject(0).put("shortDesc", text);
		} else {
			remark(descVos, user, text);
		}
	}

	private static int count(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The start of the send day in ms, or now when the text is no day. */
	private static String startTime(String sendTime) {
		long day = Store.day(sendTime, 0);
		return String.valueOf(day == Long.MIN_VALUE ? System.currentTimeMillis() : day);
	}
}

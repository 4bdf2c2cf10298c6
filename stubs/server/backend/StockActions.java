// Stand-in for the app's backend: types (brand, model, color, config) and stock.
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StockActions {
	private final Store store;

	StockActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
		actions.put("attribute/list.do", r -> list(store.table("attributes"), r, r.optString("type")));
		actions.put("config/list.do", r -> list(store.table("configs"), r, null));
		actions.put("attribute/add.do", r -> add(store.table("attributes"), r, r.optString("type")));
		actions.put("config/add.do", r -> add(store.table("configs"), r, null));
		actions.put("attribute/update.do", r -> update(store.table("attributes"), r));
		actions.put("config/update.do", r -> update(store.table("configs"), r));
		actions.put("config/inf.do", this::configInf);
		actions.put("storage/storageList.do", r -> page(rows(store.table("inbound"), r), r));
		actions.put("storage/list.do", r -> page(rows(store.table("stock"), r), r));
		actions.put("storage/storageListFull.do", this::stockFull);
		actions.put("storage/inf.do", this::stockInf);
		actions.put("storage/update.do", this::stockUpdate);
		actions.put("storage/add.do", this::stockAdd);
	}

	/**
	 * The users whose types userId sees: the user and every upper dealer up the chain, so a producer sees its
	 * own catalogue and its dealers and agents pick from it (and from what they defined themselves).
	 */
	private Set<String> owners(String userId) {
		Set<String> seen = new HashSet<String>();
		List<String> todo = new ArrayList<String>();
		todo.add(userId);
		while (!todo.isEmpty()) {
			String id = todo.remove(0);
			JSONObject user = store.user(id);
			if (seen.add(id) && user != null && user.optJSONArray("parents") != null) {
				JSONArray parents = user.optJSONArray("parents");
				for (int i = 0; i < parents.length(); i++) {
					todo.add(parents.optString(i));
				}
			}
		}
		return seen;
	}

	/** Types of kind type (null for configs) that the user sees, newest first, matching keyWord; one page. */
	private JSONObject list(JSONArray table, JSONObject r, String type) throws JSONException {
		Set<String> owners = owners(r.optString("userId"));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (int i = table.length() - 1; i >= 0; i--) {
			JSONObject row = table.getJSONObject(i);
			if (owners.contains(row.optString("userId")) && (type == null || type.equals(row.optString("type")))
					&& row.optString("name").contains(r.optString("keyWord"))) {
				hits.add(row);
			}
		}
		return page(hits, r);
	}

	/** The nowSize'th to the next PAGE rows under "results". */
	private static JSONObject page(List<JSONObject> hits, JSONObject r) throws JSONException {
		return Store.ok().put("results", Store.page(hits, r.optInt("nowSize")));
	}

	/** The row of the user's own types with this name (and kind), other than the row except. */
	private static JSONObject same(JSONArray table, String userId, String type, String name, JSONObject except) {
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.optJSONObject(i);
			if (row != except && row.optString("userId").equals(userId) && row.optString("name").equals(name)
					&& (type == null || type.equals(row.optString("type")))) {
				return row;
			}
		}
		return null;
	}

	/** flag "0" added, "1" the user already has one of that name, "2" no name or no such kind. */
	private JSONObject add(JSONArray table, JSONObject r, String type) throws JSONException {
		String name = r.optString("name").trim();
		if (name.isEmpty() || (type != null && !type.matches("[012]"))) {
			return Store.flag("2");
		}
		if (same(table, r.optString("userId"), type, name, null) != null) {
			return Store.flag("1");
		}
		JSONObject row = new JSONObject().put("id", store.newId()).put("userId", r.optString("userId")).put("name", name)
				.put("shortDesc", r.optString("shortDesc")).put("addTime", String.valueOf(System.currentTimeMillis()));
		if (type != null) {
			row.put("type", type);
		}
		table.put(row);
		return Store.ok();
	}

	/** flag "0" changed, "1" another of the user's types has that name, "2" not the user's row. */
	private JSONObject update(JSONArray table, JSONObject r) throws JSONException {
		JSONObject row = Store.find(table, "id", r.optString("id"));
		String name = r.optString("name").trim();
		if (row == null || name.isEmpty() || !row.optString("userId").equals(r.optString("userId"))) {
			return Store.flag("2");
		}
		if (same(table, row.optString("userId"), row.has("type") ? row.optString("type") : null, name, row) != null) {
			return Store.flag("1");
		}
		row.put("name", name).put("shortDesc", r.optString("shortDesc"));
		return Store.ok();
	}

	private JSONObject configInf(JSONObject r) throws JSONException {
		JSONObject row = Store.find(store.table("configs"), "id", r.optString("id"));
		return row == null ? Store.flag("1") : Store.ok().put("results", row);
	}

	/** The user's rows (stock or inbound records), newest first, added within the date range and matching keyWord. */
	private List<JSONObject> rows(JSONArray table, JSONObject r) throws JSONException {
		long from = Store.day(r.optString("startTime"), 0);
		long to = Store.day(r.optString("endTime"), 1);
		String key = r.optString("keyWord");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (int i = table.length() - 1; i >= 0; i--) {
			JSONObject row = table.getJSONObject(i);
			long at = row.optLong("addTime", -1);
			String text = row.optString("carBrand") + " " + row.optString("carModel") + " " + row.optString("carColor")
					+ " " + row.optString("configName");
			if (row.optString("userId").equals(r.optString("userId")) && text.contains(key)
					&& (at < 0 || (at >= from && at < to))) {
				hits.add(row);
			}
		}
		return hits;
	}


	/** The stock picker's rows: the stock list with the model under carType and its id under typeId. */
	private JSONObject stockFull(JSONObject r) throws JSONException {
		JSONObject reply = page(rows(store.table("stock"), r), r);
		JSONArray results = reply.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			JSONObject row = new JSONObject(results.getJSONObject(i).toString());
			results.put(i, row.put("carType", row.optString("carModel")).put("typeId", row.optString("modelId")));
		}
		return reply;
	}

	private JSONObject stockInf(JSONObject r) throws JSONException {
		JSONObject row = Store.find(store.table("stock"), "id", r.optString("id"));
		if (row == null) {
			return Store.flag("1");
		}
		if (row.optJSONArray("descVos") == null) {
			row.put("descVos", new JSONArray());
		}
		return Store.ok().put("results", row);
	}

	/** The type's name from the store by id, else the label the screen sent. */
	private String name(String table, String id, String label) {
		JSONObject row = Store.find(store.table(table), "id", id);
		return row == null ? label : row.optString("name");
	}

	/** Sets the row's types from the request's ids (and labels). */
	private void types(JSONObject row, JSONObject r) throws JSONException {
		row.put("brandId", r.optString("brandId")).put("modelId", r.optString("modelId"))
				.put("colorId", r.optString("colorId")).put("configId", r.optString("configId"))
				.put("carBrand", name("attributes", r.optString("brandId"), r.optString("brand")))
				.put("carModel", name("attributes", r.optString("modelId"), r.optString("model")))
				.put("carColor", name("attributes", r.optString("colorId"), r.optString("color")))
				.put("configName", name("configs", r.optString("configId"), r.optString("config")));
	}

	private static void remark(JSONObject row, String desc, String now) throws JSONException {
		if (row.optJSONArray("descVos") == null) {
			row.put("descVos", new JSONArray());
		}
		if (!desc.trim().isEmpty()) {
			row.getJSONArray("descVos").put(new JSONObject().put("addTime", now).put("shortDesc", desc));
		}
	}

	/** flag "0" saved, "1" a count below zero, "2" no such row or no number. */
	private JSONObject stockUpdate(JSONObject r) throws JSONException {
		JSONObject row = Store.find(store.table("stock"), "id", r.optString("id"));
		int count;
		try {
			count = Integer.parseInt(r.optString("count").trim());
		} catch (NumberFormatException e) {
			return Store.flag("2");
		}
		if (row == null) {
			return Store.flag("2");
		}
		if (count < 0) {
			return Store.flag("1");
		}
		types(row, r);
		row.put("count", String.valueOf(count));
		remark(row, r.optString("desc"), String.valueOf(System.currentTimeMillis()));
		return Store.ok();
	}

	/**
	 * Goods come in: raises the user's stock row of the same four types (or starts one) and records the inbound.
	 * flag "0" stored, "1" a count that is not above zero, "2" no number.
	 */
	private JSONObject stockAdd(JSONObject r) throws JSONException {
		int count;
		try {
			count = Integer.parseInt(r.optString("count").trim());
		} catch (NumberFormatException e) {
			return Store.flag("2");
		}
		if (count <= 0) {
			return Store.flag("1");
		}
		String userId = r.optString("userId");
		String now = String.valueOf(System.currentTimeMillis());
		JSONArray stock = store.table("stock");
		JSONObject row = null;
		for (int i = 0; i < stock.length() && row == null; i++) {
			JSONObject s = stock.getJSONObject(i);
			if (s.optString("userId").equals(userId) && s.optString("brandId").equals(r.optString("brandId"))
					&& s.optString("modelId").equals(r.optString("modelId"))
					&& s.optString("colorId").equals(r.optString("colorId"))
					&& s.optString("configId").equals(r.optString("configId"))) {
				row = s;
			}
		}
		if (row == null) {
			row = new JSONObject().put("id", store.newId()).put("userId", userId).put("count", "0");
			types(row, r);
			stock.put(row);
		}
		row.put("count", String.valueOf(Integer.parseInt(row.optString("count", "0")) + count)).put("addTime", now);
		remark(row, r.optString("desc"), now);
		store.table("inbound").put(new JSONObject().put("id", store.newId()).put("userId", userId)
				.put("carBrand", row.getString("carBrand")).put("carModel", row.getString("carModel"))
				.put("carColor", row.getString("carColor")).put("configName", row.getString("configName"))
				.put("count", String.valueOf(count)).put("addTime", now));
		return Store.ok();
	}
}

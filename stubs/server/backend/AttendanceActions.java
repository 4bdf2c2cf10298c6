// Stand-in for the app's backend: attendance, the GPS trail, salesmen and sales statistics.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tables: attendance {id, userId, time (the day, ms), inTime, outTime ("0" none, else ms), defaultInTime,
 * defaultOutTime (ms), inDesc, outDesc, lat1, lng1 (sign-in point), lat2, lng2 (sign-out point)};
 * gps {userId, lng, lat, time (ms)}, appended by attendance/addGPS.do. Days are the server's local days.
 */
class AttendanceActions {
	private final Store store;

	AttendanceActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
		actions.put("attendance/list.do", this::list);
		actions.put("attendance/currentInf.do", this::currentInf);
		actions.put("attendance/add.do", this::add);
		actions.put("attendance/inf.do", this::inf);
		actions.put("attendance/trail.do", this::trail);
		actions.put("attendance/userList.do", this::userList);
		actions.put("static/saleStatic.do", this::saleStatic);
	}

	/** A user's days, newest first, between startTime and endTime (yyyy-MM-dd) and with keyWord in a remark. */
	private JSONObject list(JSONObject r) throws JSONException {
		long from = Store.day(r.optString("startTime"), 0);
		long to = Store.day(r.optString("endTime"), 1);
		String key = r.optString("keyWord");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = store.table("attendance");
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			long time = Long.parseLong(row.getString("time"));
			if (row.getString("userId").equals(r.optString("userId")) && time >= from && time < to
					&& (row.optString("inDesc").contains(key) || row.optString("outDesc").contains(key))) {
				rows.add(row);
			}
		}
		return Store.ok().put("results", Store.page(Store.newestFirst(rows, "time"), r.optInt("nowSize")));
	}

	/** Today's record of the user; all "0" when there is none yet. */
	private JSONObject currentInf(JSONObject r) throws JSONException {
		JSONObject row = today(r.optString("userId"));
		if (row == null) {
			row = new JSONObject().put("inTime", "0").put("outTime", "0").put("defaultInTime", "0")
					.put("defaultOutTime", "0").put("inDesc", "").put("outDesc", "");
		}
		return Store.ok().put("results", row);
	}

	/** Sign in (type "0") or out ("1") now, at lat/lng: "1" already signed in, "2" already signed out. */
	private JSONObject add(JSONObject r) throws JSONException {
		String type = r.optString("type");
		if (store.user(r.optString("userId")) == null || !(type.equals("0") || type.equals("1"))
				|| !r.has("lat") || !r.has("lng")) {
			return Store.flag("3");
		}
		JSONObject row = today(r.getString("userId"));
		if (row != null && type.equals("0") && !row.getString("inTime").equals("0")) {
			return Store.flag("1");
		}
		if (row != null && !row.getString("outTime").equals("0")) {
			return Store.flag("2");
		}
		if (row == null) {
			long day = startOfDay(System.currentTimeMillis());
			row = new JSONObject().put("id", store.newId()).put("userId", r.getString("userId"))
					.put("time", String.valueOf(day)).put("inTime", "0").put("outTime", "0")
					.put("defaultInTime", String.valueOf(day + minutes(r.optString("defaultInTime"), 9 * 60) * 60000L))
					.put("defaultOutTime", String.valueOf(day + minutes(r.optString("defaultOutTime"), 18 * 60) * 60000L))
					.put("inDesc", "").put("outDesc", "").put("lat1", "0").put("lng1", "0").put("lat2", "0").put("lng2", "0");
			store.table("attendance").put(row);
		}
		String n = type.equals("0") ? "1" : "2";
		row.put(type.equals("0") ? "inTime" : "outTime", String.valueOf(System.currentTimeMillis()))
				.put(type.equals("0") ? "inDesc" : "outDesc", r.optString("shortDesc"))
				.put("lat" + n, r.optString("lat")).put("lng" + n, r.optString("lng"));
		return Store.ok();
	}

	/** One day's record by id. */
	private JSONObject inf(JSONObject r) throws JSONException {
		JSONObject row = Store.find(store.table("attendance"), "id", r.optString("id"));
		return row == null ? Store.flag("1") : Store.ok().put("results", row);
	}

	/** The GPS uploads of the record's user on the record's day, oldest first. */
	private JSONObject trail(JSONObject r) throws JSONException {
		JSONObject row = Store.find(store.table("attendance"), "id", r.optString("id"));
		if (row == null) {
			return Store.flag("1");
		}
		long from = startOfDay(Long.parseLong(row.getString("time")));
		long to = from + 86400000L;
		List<JSONObject> points = new ArrayList<JSONObject>();
		JSONArray gps = store.table("gps");
		for (int i = 0; i < gps.length(); i++) {
			JSONObject g = gps.getJSONObject(i);
			long time = Long.parseLong(g.optString("time", "0"));
			if (g.optString("userId").equals(row.getString("userId")) && time >= from && time < to) {
				points.add(new JSONObject().put("lat", g.get("lat")).put("lng", g.get("lng")).put("addTime", g.optString("time")));
			}
		}
		Collections.sort(points, (a, b) -> Long.compare(Long.parseLong(a.optString("addTime")), Long.parseLong(b.optString("addTime"))));
		return Store.ok().put("results", new JSONArray(points));
	}

	/** The users under userId (whose parents include it), by keyWord in name or mobile. */
	private JSONObject userList(JSONObject r) throws JSONException {
		String key = r.optString("keyWord");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < store.users.length(); i++) {
			JSONObject u = store.users.getJSONObject(i);
			if (parentsOf(u).contains(r.optString("userId"))
					&& (u.optString("userName").contains(key) || u.optString("mobile").contains(key))) {
				String pic = u.optString("imgUrl", "-1");
				rows.add(new JSONObject().put("userId", u.getString("userId")).put("userName", u.optString("userName"))
						.put("mobile", u.getString("mobile")).put("pic", pic.equals("-1") ? "" : pic));
			}
		}
		return Store.ok().put("results", Store.page(rows, r.optInt("nowSize")));
	}

	/**
	 * Counts by brand over the user and everyone below: staticType 0 the cars sold (cars) between the dates,
	 * 1 the stock now, 2 the cars taken in (inbound) between the dates; carBrand, carModel, carColor and
	 * configName ("" any) filter.
	 */
	private JSONObject saleStatic(JSONObject r) throws JSONException {
		JSONObject user = store.user(r.optString("userId"));
		if (user == null || !user.getString("mobile").equals(r.optString("userMobile"))) {
			return Store.flag("1");
		}
		String staticType = r.optString("staticType", "0");
		boolean sales = staticType.equals("0");
		JSONArray rows = store.table(sales ? "cars" : staticType.equals("1") ? "stock" : "inbound");
		String[] keys = sales ? new String[] { "brand", "carModel", "carColor", "configDesc" }
				: new String[] { "carBrand", "carModel", "carColor", "configName" };
		String[] wanted = { r.optString("carBrand"), r.optString("carModel"), r.optString("carColor"), r.optString("configName") };
		long from = Store.day(r.optString("startTime"), 0);
		long to = Store.day(r.optString("endTime"), 1);
		Set<String> users = below(user.getString("userId"));
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			boolean match = users.contains(row.optString("userId"));
			for (int k = 0; k < keys.length; k++) {
				match &= wanted[k].isEmpty() || wanted[k].equals(row.optString(keys[k]));
			}
			if (!staticType.equals("1")) {
				long time = Long.parseLong(row.optString("addTime", "0"));
				match &= time >= from && time < to;
			}
			if (match) {
				int n = sales ? 1 : Integer.parseInt(row.optString("count", "0"));
				Integer had = counts.get(row.optString(keys[0]));
				counts.put(row.optString(keys[0]), (had == null ? 0 : had) + n);
			}
		}
		List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		Collections.sort(sorted, (a, b) -> b.getValue() - a.getValue());
		JSONArray results = new JSONArray();
		for (Map.Entry<String, Integer> e : sorted) {
			results.put(new JSONObject().put("name", e.getKey()).put("data", String.valueOf(e.getValue())));
		}
		return Store.ok().put("results", results);
	}

	/** The user and every user below, through the parents lists. */
	private Set<String> below(String userId) throws JSONException {
		Set<String> ids = new HashSet<String>();
		ids.add(userId);
		for (boolean grew = true; grew;) {
			grew = false;
			for (int i = 0; i < store.users.length(); i++) {
				JSONObject u = store.users.getJSONObject(i);
				if (!ids.contains(u.getString("userId")) && !Collections.disjoint(parentsOf(u), ids)) {
					grew = ids.add(u.getString("userId"));
				}
			}
		}
		return ids;
	}

	private static Set<String> parentsOf(JSONObject user) {
		Set<String> ids = new HashSet<String>();
		JSONArray parents = user.optJSONArray("parents");
		for (int i = 0; parents != null && i < parents.length(); i++) {
			ids.add(parents.optString(i));
		}
		return ids;
	}

	private JSONObject today(String userId) throws JSONException {
		long from = startOfDay(System.currentTimeMillis());
		JSONArray all = store.table("attendance");
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (row.getString("userId").equals(userId) && startOfDay(Long.parseLong(row.getString("time"))) == from) {
				return row;
			}
		}
		return null;
	}

	private static long startOfDay(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Minutes after midnight of an HH:mm text, else the fallback. */
	private static int minutes(String hhmm, int fallback) {
		String[] p = hhmm.split(":");
		try {
			return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}

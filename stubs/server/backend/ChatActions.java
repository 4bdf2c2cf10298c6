// Stand-in for the app's backend: chat friends and blacklist (also the chat server's blacklist calls), personal messages and nearby services.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatActions {
	/** What each service type of near_service.do looks for in a shop's profile (4: the typed word). */
	private static final String[] SERVICE_WORDS = { "车行", "维修", "充电", "派出所" };
	/** How far away a shop still counts as near, in metres (the screen's own map search reaches as far). */
	private static final double NEAR_METRES = 5000;

	private final Store store;

	ChatActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
		actions.put("chat/userAndGroup.do", this::userAndGroup);
		actions.put("user/blackUser.do", this::blackUser);
		actions.put("chat/removeBlack.do", this::removeBlack);
		actions.put("user_smsList.do", this::smsList);
		actions.put("user_smspass.do", this::smsPass);
		actions.put("near_service.do", this::nearService);
		actions.put("act_home.do", this::home);
	}

	/** The chat friends: the user's upper dealers and the users below it, as users[] {mobile, picUrl, name}. */
	private JSONObject userAndGroup(JSONObject r) throws JSONException {
		JSONObject me = store.userByMobile(r.optString("mobile"));
		if (me == null) {
			return Store.flag("1");
		}
		JSONArray users = new JSONArray();
		for (int i = 0; i < store.users.length(); i++) {
			JSONObject u = store.users.getJSONObject(i);
			if (Store.holds(u.optJSONArray("parents"), me.getString("userId"))
					|| Store.holds(me.optJSONArray("parents"), u.getString("userId"))) {
				users.put(contact(u));
			}
		}
		return Store.ok().put("users", users);
	}

	/** The users on the asker's chat blacklist (table blacklist {mobile, blackMobile}), as results[]. */
	private JSONObject blackUser(JSONObject r) throws JSONException {
		if (store.userByMobile(r.optString("mobile")) == null) {
			return Store.flag("1");
		}
		JSONArray rows = store.table("blacklist");
		JSONArray results = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			JSONObject u = store.userByMobile(row.optString("blackMobile"));
			if (row.optString("mobile").equals(r.optString("mobile")) && u != null) {
				results.put(contact(u));
			}
		}
		return Store.ok().put("results", results);
	}

	/** The chat server's part (EMContactManager): takes blackMobile off the asker's blacklist; flag "1" when it is not on it. */
	private JSONObject removeBlack(JSONObject r) throws JSONException {
		JSONArray rows = store.table("blacklist");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.optString("mobile").equals(r.optString("mobile"))
					&& row.optString("blackMobile").equals(r.optString("blackMobile"))) {
				rows.remove(i);
				return Store.ok();
			}
		}
		return Store.flag("1");
	}

	private static JSONObject contact(JSONObject u) throws JSONException {
		return new JSONObject().put("mobile", u.getString("mobile")).put("picUrl", u.optString("imgUrl", "-1"))
				.put("name", u.optString("userName"));
	}

	/** The user's messages, newest first, the page of 10 after the nowSize already shown. */
	private JSONObject smsList(JSONObject r) throws JSONException {
		if (store.user(r.optString("userId")) == null) {
			return Store.flag("1");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = 0; i < store.messages.length(); i++) {
			JSONObject m = store.messages.getJSONObject(i);
			if (m.optString("userId").equals(r.optString("userId"))) {
				mine.add(m);
			}
		}
		return Store.ok().put("results", Store.page(Store.newestFirst(mine, "time"), r.optInt("nowSize")));
	}

	/** Marks the user's message handled (status "1"); flag "1" when the user has no such message. */
	private JSONObject smsPass(JSONObject r) throws JSONException {
		JSONObject m = Store.find(store.messages, "smsId", r.optString("smsId"));
		if (m == null || !m.optString("userId").equals(r.optString("userId"))) {
			return Store.flag("1");
		}
		m.put("status", "1");
		return Store.ok();
	}

	/**
	 * The shops near (lat, lng): users whose shop profile (act_edit.do's fields on the user row) has a point
	 * within NEAR_METRES and whose name, keyword or introduction holds the type's word (type 4: searchWord).
	 */
	private JSONObject nearService(JSONObject r) throws JSONException {
		int type = r.optInt("type");
		String word = type == 4 ? r.optString("searchWord").trim() : type >= 0 && type < 4 ? SERVICE_WORDS[type] : "";
		double lat = r.optDouble("lat");
		double lng = r.optDouble("lng");
		JSONArray results = new JSONArray();
		for (int i = 0; i < store.users.length(); i++) {
			JSONObject u = store.users.getJSONObject(i);
			double uLat = parse(u.optString("lat"));
			double uLng = parse(u.optString("lng"));
			if (Double.isNaN(uLat) || Double.isNaN(uLng) || (uLat == 0 && uLng == 0) || word.isEmpty()
					|| metres(lat, lng, uLat, uLng) > NEAR_METRES) {
				continue;
			}
			if ((u.optString("name") + " " + u.optString("keyWorld") + " " + u.optString("introduce")).contains(word)) {
				results.put(new JSONObject().put("lat", u.getString("lat")).put("lng", u.getString("lng"))
						.put("keyWorld", u.optString("keyWorld")).put("mobile", u.getString("mobile"))
						.put("name", u.optString("name")));
			}
		}
		return Store.ok().put("results", results);
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The shop's home page, as HTML: its profile with a dial link. */
	private JSONObject home(JSONObject r) throws JSONException {
		JSONObject u = store.userByMobile(r.optString("mobile"));
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>");
		if (u == null || u.optString("name").isEmpty()) {
			page.append("商家主页</title></head><body><p>该商家暂未开通主页</p></body></html>");
			return new BackendServer.Html(page.toString());
		}
		page.append(esc(u.getString("name"))).append("</title></head><body><h1>").append(esc(u.getString("name")))
				.append("</h1>");
		if (!u.optString("imgUrl", "-1").equals("-1")) {
			page.append("<img src=\"").append(esc(u.getString("imgUrl"))).append("\" width=\"120\">");
		}
		page.append("<p>").append(esc(u.optString("keyWorld"))).append("</p><p>地址：")
				.append(esc(u.optString("address"))).append("</p><p>电话：<a href=\"tel:")
				.append(esc(u.optString("phone"))).append("\">").append(esc(u.optString("phone")))
				.append("</a></p><p>邮箱：").append(esc(u.optString("email"))).append("</p><p>网址：")
				.append(esc(u.optString("webSite"))).append("</p><p>").append(esc(u.optString("introduce")))
				.append("</p></body></html>");
		return new BackendServer.Html(page.toString());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

// Stand-in for the app's backend: the main screen's background addresses, settings, device control and the personal and shop pages.
package backend;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SettingsActions {
	/** The keys of the shop profile, kept on the user's row under the names PersonalActivity sends. */
	private static final String[] SHOP_KEYS = { "name", "keyWorld", "address", "phone", "email", "webSite", "introduce",
			"lat", "lng" };
	/** The keys of a salesman's personal info, kept on the user's row. */
	private static final String[] PERSONAL_KEYS = { "email", "name", "realName", "address" };
	/** cmd_sent.do's ioOrdinal: power on/off, alarm on/off, lock/unlock, high/low gear. */
	private static final int COMMANDS = 8;

	private final Store store;

	SettingsActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
		actions.put("attendance/addGPS.do", this::addGps);
		actions.put("user_updatep.do", this::updatePwd);
		actions.put("act_hardware_intro.do", r -> page("产品介绍", "<p>车载GPS定位器：实时定位、轨迹回放、断电报警、远程锁车与断电。</p>"
				+ "<p>续期卡：为设备续期流量与服务。</p>"));
		actions.put("act_soft_intro.do", r -> page("功能介绍", "<p>车辆销售与设备绑定、库存与入库、采购与发货订单、售后维修、保修卡、"
				+ "业务员考勤与轨迹、销售统计、社区微店与消息。</p>"));
		actions.put("platform/inf.do", this::platform);
		actions.put("devManage_uList.do", this::devList);
		actions.put("cmd_sent.do", this::command);
		actions.put("user_inf.do", r -> info(r, PERSONAL_KEYS));
		actions.put("user_edit.do", r -> edit(r, PERSONAL_KEYS));
		actions.put("act_inf.do", r -> info(r, SHOP_KEYS));
		actions.put("act_edit.do", r -> edit(r, SHOP_KEYS));
	}

	/**
	 * Keeps a salesman's fix in the gps table for his attendance trail. flag "1" (the app stops locating) for
	 * anyone else, whose trail nobody reads; "2" when the fix has no point (the app sends it again).
	 */
	private JSONObject addGps(JSONObject r) throws JSONException {
		JSONObject user = store.user(r.optString("userId"));
		if (user == null || !user.optString("userType").equals("6")) {
			return Store.flag("1");
		}
		if (!r.has("lat") || !r.has("lng")) {
			return Store.flag("2");
		}
		store.table("gps").put(new JSONObject().put("userId", user.getString("userId"))
				.put("lng", String.valueOf(r.getDouble("lng"))).put("lat", String.valueOf(r.getDouble("lat")))
				.put("time", String.valueOf(System.currentTimeMillis())));
		return Store.ok();
	}

	/** flag "1" when the old password is wrong, "2" for an unknown user. */
	private JSONObject updatePwd(JSONObject r) throws JSONException {
		JSONObject user = store.user(r.optString("userId"));
		if (user == null) {
			return Store.flag("2");
		}
		if (!user.getString("pwd").equals(r.optString("oldPwd"))) {
			return Store.flag("1");
		}
		user.put("pwd", r.getString("newPwd"));
		return Store.ok();
	}

	/** The platform's page for the role in "type". */
	private JSONObject platform(JSONObject r) throws JSONException {
		String role;
		switch (r.optString("type")) {
		case "1": role = "经销商：销售车辆与GPS设备、续期卡，进货入库，采购订单，售后维修，管理业务员。"; break;
		case "2": role = "生产商：管理品牌、型号、颜色与配置，处理订单与发货，审批保修卡，设置保修期。"; break;
		case "3": role = "代理商：向生产商采购，向经销商发货，销售与库存管理。"; break;
		case "4": role = "供应商：配件查询与业务员考勤。"; break;
		case "5": role = "社区维修店：维修记录与社区微店资料。"; break;
		case "6": role = "业务员：考勤签到与个人资料。"; break;
		default: role = "电动车商家平台连接生产商、代理商、经销商、供应商与社区维修店。"; break;
		}
		return page("平台介绍", "<p>" + role + "</p><p>客服电话：<a href=\"tel:4008000000\">400-800-0000</a></p>");
	}

	private static JSONObject page(String title, String body) {
		return new BackendServer.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}

	/** The devices of the user with this mobile: results[] {devId, name, imei}; flag "1" for an unknown mobile. */
	private JSONObject devList(JSONObject r) throws JSONException {
		JSONObject user = store.userByMobile(r.optString("mobile"));
		if (user == null) {
			return Store.flag("1");
		}
		JSONArray results = new JSONArray();
		for (int i = 0; i < store.devices.length(); i++) {
			JSONObject dev = store.devices.getJSONObject(i);
			if (dev.optString("userId").equals(user.getString("userId"))) {
				String name = (dev.optString("brand") + " " + dev.optString("type")).trim();
				results.put(new JSONObject().put("devId", dev.getString("devId"))
						.put("name", name.isEmpty() ? dev.optString("imei") : name).put("imei", dev.optString("imei")));
			}
		}
		return Store.ok().put("results", results);
	}

	/** Records the command on the device it names (its "commands" list); flag "1" for no or an unknown device or command. */
	private JSONObject command(JSONObject r) throws JSONException {
		JSONObject dev = Store.find(store.devices, "devId", r.optString("devId"));
		int io = r.optInt("ioOrdinal", -1);
		if (dev == null || io < 0 || io >= COMMANDS) {
			return Store.flag("1");
		}
		JSONArray commands = dev.optJSONArray("commands");
		if (commands == null) {
			commands = new JSONArray();
			dev.put("commands", commands);
		}
		commands.put(new JSONObject().put("ioOrdinal", io).put("time", String.valueOf(System.currentTimeMillis())));
		return Store.ok();
	}

	/** results{keys..., imgUrl} from the user's row; the name defaults to the user's, a point to "0". */
	private JSONObject info(JSONObject r, String[] keys) throws JSONException {
		JSONObject user = store.user(r.optString("userId"));
		if (user == null) {
			return Store.flag("1");
		}
		JSONObject results = new JSONObject();
		for (String key : keys) {
			String fallback = key.equals("name") ? user.optString("userName") : key.equals("lat") || key.equals("lng") ? "0" : "";
			results.put(key, user.optString(key, fallback));
		}
		return Store.ok().put("results", results.put("imgUrl", user.optString("imgUrl", "-1")));
	}

	/** Stores the keys on the user's row (the photo has its own upload). */
	private JSONObject edit(JSONObject r, String[] keys) throws JSONException {
		JSONObject user = store.user(r.optString("userId"));
		if (user == null) {
			return Store.flag("1");
		}
		for (String key : keys) {
			if (r.has(key)) {
				user.put(key, r.optString(key));
			}
		}
		return Store.ok();
	}
}

// Stand-in for the app's backend: the account addresses (log in, register, SMS codes, password reset, push
// binding, version check).
package backend;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class UserActions {
	private final Store store;
	private final SecureRandom random = new SecureRandom();

	UserActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
		actions.put("user_login.do", this::login);
		actions.put("user_checkMobile.do", this::checkMobile);
		actions.put("user_sms.do", this::sms);
		actions.put("user_add.do", this::add);
		actions.put("user_rePwd.do", this::rePwd);
		actions.put("user_isPush.do", this::isPush);
		actions.put("user_checkVersion.do", r -> new JSONObject(store.version.toString()).put("flag", "0"));
	}

	/** flag "0" with the user's type, id and photo; "1" wrong password; "2" unknown number. */
	private JSONObject login(JSONObject r) throws JSONException {
		JSONObject user = store.userByMobile(r.optString("name"));
		if (user == null) {
			return Store.flag("2");
		}
		if (!user.getString("pwd").equals(r.optString("pwd"))) {
			return Store.flag("1");
		}
		user.put("imei", r.optString("imei"));
		return Store.ok().put("userType", user.getString("userType")).put("userId", user.getString("userId"))
				.put("imgUrl", user.optString("imgUrl", "-1"));
	}

	/** flag "1" when the number is registered, "0" when it is free. */
	private JSONObject checkMobile(JSONObject r) {
		return Store.flag(store.userByMobile(r.optString("mobile")) == null ? "0" : "1");
	}

	/** Makes a six-digit code and records it as the text that the SMS gateway would send. */
	private JSONObject sms(JSONObject r) {
		Store.record(store.sms, r.optString("mobile"), String.valueOf(100000 + random.nextInt(900000)));
		return Store.ok();
	}

	/** Whether code is the last one texted to mobile. */
	private boolean texted(String mobile, String code) {
		return code.equals(store.lastSms(mobile));
	}

	/** A new account is an ordinary user ("0") until the platform gives it a role; flag "2" a wrong code. */
	private JSONObject add(JSONObject r) throws JSONException {
		if (store.userByMobile(r.optString("name")) != null) {
			return Store.flag("1");
		}
		if (!texted(r.optString("name"), r.optString("code"))) {
			return Store.flag("2");
		}
		store.users.put(new JSONObject().put("userId", store.newId()).put("mobile", r.getString("name"))
				.put("pwd", r.getString("pwd")).put("userType", "0").put("imgUrl", "-1"));
		return Store.ok();
	}

	private JSONObject rePwd(JSONObject r) throws JSONException {
		JSONObject user = store.userByMobile(r.optString("mobile"));
		if (user == null) {
			return Store.flag("1");
		}
		if (!texted(r.optString("mobile"), r.optString("code"))) {
			return Store.flag("2");
		}
		user.put("pwd", r.getString("pwd"));
		return Store.ok();
	}

	/** Binds the user's push alias (the mobile) to the account. */
	private JSONObject isPush(JSONObject r) throws JSONException {
		JSONObject user = store.user(r.optString("userId"));
		if (user == null || !user.getString("mobile").equals(r.optString("mobile"))) {
			return Store.flag("1");
		}
		user.put("pushAlias", r.getString("mobile"));
		return Store.ok();
	}
}

/*
 * Static helpers used across the app for toasts, connectivity checks, progress dialogs, server
 * URLs, keyboard focus, input checks, dialing, external storage, random IDs and contact index
 * letters. URL building reads the base addresses from string resources through
 * RalrabexApplication.gAppContext, so it needs the application to exist.
 */
package com.ralrabex.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chatuidemo.domain.User;
import com.example.elecarsandroid.R;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.view.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

/** *工具类** */
public class Tools {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 网络是否可用，不提示 */
	public static boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 后台任务用的网络检查 */
	public static boolean isNetwork2(Context context) {
		return isNetwork(context);
	}

	/** 进度框，cancelable为1时可按返回键取消 */
	public static CustomProgressDialog cereateProgressDialog(Context context, String msg, int cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, msg);
		// Any value other than 1 gives a dialog that cannot be cancelled.
		dialog.setCancelable(cancelable == 1);
		return dialog;
	}

	/** 旧接口地址：module_action.do?json=... */
	public static String getURL(JSONObject json, String action) {
		return url(R.string.server_url, json, action);
	}

	/** 新接口地址：module/action.do?json=... */
	public static String getURL2(JSONObject json, String path) {
		return url(R.string.server_url2, json, path);
	}

	private static String url(int baseId, JSONObject json, String action) {
		try {
			// The whole JSON text is URL-encoded into one query parameter, e.g. an empty
			// JSONObject with action user_checkVersion.do yields the base string followed by
			// user_checkVersion.do?json=%7B%7D.
			return RalrabexApplication.gAppContext.getString(baseId) + action + "?json="
					+ URLEncoder.encode(json.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; it
			// turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public static void SetEditTextFocus(EditText et) {
		et.requestFocus();
		((InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 非空时返回非0 */
	public static int isEmpty(String text) {
		// Returns the length, so null and "" both give 0 and callers test the result for non-zero.
		return text == null ? 0 : text.length();
	}

	public static boolean isMobile(String mobile) {
		// Requires exactly eleven digits with a leading 1 and a second digit from 3 to 9, e.g.
		// 13912345678 matches and 12912345678 does not; a null argument throws.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static void dial(Context context, String number) {
		// ACTION_DIAL only pre-fills the dialer and places no call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdcardDir() {
		// Returns null when external storage is not mounted.
		return hasSdcard() ? Environment.getExternalStorageDirectory().getPath() : null;
	}

	/** 随机设备标识 */
	public static String randomStr() {
		// Gives 32 hex characters once the four dashes are removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 联系人列表的索引字母：名字的首字母，非字母为# */
	public static void setUserHearder(String name, User user) {
		// Takes the first character in upper case. Empty names and anything outside A to Z,
		// including digits and non-Latin letters, become #, e.g. "bob" gives B and "9x" gives #; a
		// null name throws.
		char first = name.length() == 0 ? '#' : Character.toUpperCase(name.charAt(0));
		user.setHeader(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
	}
}

package com.easemob.chatuidemo.db;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.DBHelper;

/** 聊天联系人表 uers 的读写 */
public class UserDao {
	private final DBHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = ((RalrabexApplication) context.getApplicationContext()).getmDBHelper();
	}

	/**
	 * 用服务器返回的好友列表（每项 mobile、name、picUrl）替换当前登录用户的联系人
	 */
	public void saveContactList(JSONArray users) {
		String own = RalrabexApplication.gAppContext.username;
		dbHelper.execSql("delete from uers where ownUsername=" + quote(own));
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user == null) {
				continue;
			}
			dbHelper.execSql("insert into uers(username,nick,imgUrl,ownUsername) values("
					+ quote(user.optString("mobile")) + "," + quote(user.optString("name")) + ","
					+ quote(user.optString("picUrl")) + "," + quote(own) + ")");
		}
	}

	/** SQL 字符串常量，单引号加倍 */
	private static String quote(String s) {
		return s == null ? "null" : "'" + s.replace("'", "''") + "'";
	}
}

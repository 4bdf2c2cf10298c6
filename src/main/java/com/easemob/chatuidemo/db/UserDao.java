/*
 * Writes the server's friend list into the uers table of the application's shared DBHelper
 * database. Rows are scoped to the logged-in username held in RalrabexApplication.gAppContext, so
 * each local user keeps their own contacts.
 */
package com.easemob.chatuidemo.db;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deleting first makes the save a full replacement, so contacts dropped on the server also
		// disappear locally, while rows owned by other usernames stay untouched.
		db.execSQL("delete from uers where ownUsername=?", new Object[] { own });
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			// Entries that are not JSON objects are skipped, and missing keys are stored as empty
			// strings through optString.
			if (user == null) {
				continue;
			}
			db.execSQL("insert into uers(username,nick,imgUrl,ownUsername) values(?,?,?,?)", new Object[] {
					user.optString("mobile"), user.optString("name"), user.optString("picUrl"), own });
		}
	}
}

/*
 * Application object that publishes itself in the static gAppContext, creates the shared DBHelper
 * and initialises the chat SDK at start-up. It also holds the login fields and the in-memory chat
 * contact map for the rest of the app. Other classes reach this state through gAppContext or the
 * application context, so they depend on onCreate having run.
 */
package com.ralrabex.common.base;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;
import com.ralrabex.common.util.DBHelper;

import java.util.Map;

/** *应用程序，保存登录用户信息和数据库** */
public class RalrabexApplication extends Application {
	public static RalrabexApplication gAppContext = null;
	public static String experienceUser = ""; // 体验账号，不作为已登录用户读取

	public String userId = "";
	public String username = "";
	public String password = "";
	public String userType = "";
	public String imgUrl = "";
	public String imei = "";
	public String loginMode = ""; // "0"手动登录，"1"自动登录
	public String isFirst = "";

	private DBHelper mDBHelper = null;
	private Map<String, User> contactList = null; // 聊天联系人
	private String chatUserName = null;
	private String chatPassword = null;

	@Override
	public void onCreate() {
		super.onCreate();
		gAppContext = this;
		mDBHelper = new DBHelper(this);
		EMChat.getInstance().init(this);
	}

	public DBHelper getmDBHelper() {
		return mDBHelper;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/** 聊天账号 */
	public void setUserName(String username) {
		chatUserName = username;
	}

	public void setPassword(String pwd) {
		chatPassword = pwd;
	}

	/** 退出聊天，清空联系人 */
	public void logout(EMCallBack callback) {
		// The contact map is dropped before the SDK logout starts, so getContactList returns null
		// while logout is pending and also if it fails.
		contactList = null;
		EMChatManager.getInstance().logout(callback);
	}
}

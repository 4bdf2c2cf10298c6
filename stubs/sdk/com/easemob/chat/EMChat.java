// Stand-in for the Easemob SDK's EMChat: the chat SDK's start-up, which records the application context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	private Context appContext;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Only keeps the context; Easemob's init also starts the SDK.
		appContext = context.getApplicationContext();
	}

	public Context getAppContext() {
		return appContext;
	}
}

/*
 * Singleton that reports whether the chat SDK is logged in, by checking that its chat manager has
 * a current user.
 */
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;

/** 聊天登录状态 */
public class DemoHXSDKHelper {
	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/** 是否已登录聊天服务 */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}

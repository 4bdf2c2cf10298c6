/*
 * Main chat screen that inflates chat_main and opens the blacklist screen from a public
 * View-taking handler. It also exposes a flag for the account being logged in elsewhere and one
 * for the account being removed, both false at creation.
 */
package com.example.elecarsandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** *聊天主页面，显示“发现”页和黑名单入口** */
public class ChatMainActivity extends ChatBaseActivity {
	public boolean isConflict = false; // 账号在别处登录
	private boolean isCurrentAccountRemoved = false; // 账号已被删除

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/** 黑名单 */
	public void blacklist(View view) {
		startActivity(new Intent(this, ChatBlacklistActivity.class));
	}
}

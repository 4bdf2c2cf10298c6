package com.example.elecarsandroid;

import android.os.Bundle;

/** *聊天主页面，显示“发现”页** */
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
}

/*
 * Broadcast receiver that forwards the text of a push custom-message broadcast to the live
 * MainActivity through HandlerMsg. Other actions, a missing message, or no running main screen
 * drop the message.
 */
package com.ralrabex.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.example.elecarsandroid.MainActivity;

/** *接收极光推送的自定义消息，交给主页面处理** */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && message != null
				&& MainActivity.instance != null) {
			MainActivity.instance.HandlerMsg(message);
		}
	}
}

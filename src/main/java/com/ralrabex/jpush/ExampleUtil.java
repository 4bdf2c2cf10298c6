/*
 * Connectivity check for the push code that delegates to Tools.isNetwork.
 */
package com.ralrabex.jpush;

import android.content.Context;

import com.ralrabex.common.util.Tools;

/** *推送设置别名失败重试前检查网络** */
public class ExampleUtil {

	public static boolean isConnected(Context context) {
		return Tools.isNetwork(context);
	}
}

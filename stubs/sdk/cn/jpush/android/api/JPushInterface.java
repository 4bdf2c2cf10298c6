// Stand-in for the JPush SDK's JPushInterface: keeps push on or off, the resumed screen, and the alias and tags; it reaches no push server, so a message arrives only as the broadcast the host sends (ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE).
package cn.jpush.android.api;

import java.util.LinkedHashSet;
import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	/** The broadcast that hands the app a pushed custom message, and its extra holding the text. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static boolean stopped;
	private static String resumed;
	private static String alias = "";
	private static Set<String> tags = new LinkedHashSet<String>();

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/** Records which screen is in front. */
	public static void onResume(Context context) {
		// The real SDK uses onResume and onPause for its usage statistics; this stub only
		// remembers the class of the resumed screen and reports nothing.
		resumed = context.getClass().getName();
	}

	public static void onPause(Context context) {
		resumed = null;
	}

	/**
	 * A null alias or null tags keep the current ones; "" clears the alias and an empty set clears the
	 * tags. The callback hears 0 with the values now set, on the main thread.
	 */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			final TagAliasCallback callback) {
		if (newAlias != null) {
			alias = newAlias;
		}
		if (newTags != null) {
			tags = new LinkedHashSet<String>(newTags);
		}
		final String a = alias;
		final Set<String> t = new LinkedHashSet<String>(tags);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(0, a, t);
				}
			}
		});
	}
}

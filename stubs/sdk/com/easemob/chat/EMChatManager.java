// Stand-in for the Easemob SDK's EMChatManager: a sign-in service kept in memory (no chat server is reached), with the unread count and a file download over HTTP.
package com.easemob.chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	/** Error codes passed to EMCallBack.onError. */
	public static final int ERROR_INVALID_ACCOUNT = 1;
	public static final int ERROR_FILE = 2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile String currentUser;
	private int unreadMsgsCount;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Signs in any non-empty user name and password; the answer comes on the main thread. */
	public void login(final String username, final String password, final EMCallBack callback) {
		// The check and callback are posted to the main looper, so callers may touch views
		// directly; the Easemob SDK calls login's callbacks on a background thread instead.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (username == null || username.length() == 0 || password == null || password.length() == 0) {
					callback.onError(ERROR_INVALID_ACCOUNT, "用户名或密码为空");
					return;
				}
				currentUser = username;
				callback.onSuccess();
			}
		});
	}

	/** Signs out and forgets the user's unread count, groups and blacklist; the callback, if any, hears success on the main thread. */
	public void logout(final EMCallBack callback) {
		currentUser = null;
		unreadMsgsCount = 0;
		EMGroupManager.getInstance().clear();
		EMContactManager.getInstance().clear();
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	/** The signed-in user, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	/** No chat server delivers messages: only those the host counts in with addUnread are unread. */
	public int getUnreadMsgsCount() {
		return unreadMsgsCount;
	}

	/** For the host: count messages as arrived and unread. */
	public void addUnread(int count) {
		unreadMsgsCount += count;
	}

	/**
	 * Copies the http(s) address remote to the file local on a worker thread, sending headers with the
	 * request; the callback hears progress, then success or an error, on that thread.
	 */
	public void downloadFile(final String remote, final String local, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(remote).openConnection();
					if (headers != null) {
						for (Map.Entry<String, String> h : headers.entrySet()) {
							conn.setRequestProperty(h.getKey(), h.getValue());
						}
					}
					int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						callback.onError(status, "HTTP " + status);
						return;
					}
					File file = new File(local);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					long total = conn.getContentLength();
					long done = 0;
					int lastPercent = -1;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							done += n;
							int percent = total > 0 ? (int) (done * 100 / total) : -1;
							if (percent != lastPercent && percent >= 0) {
								lastPercent = percent;
								callback.onProgress(percent, null);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(ERROR_FILE, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}

/*
 * Sends a POST with no body to a full URL on a new thread, then delivers the UTF-8 response text
 * or the thrown exception to a ResponseResultHandler on the main thread. Each call gets exactly
 * one of the two callbacks.
 */
package com.ralrabex.http.requesthandler;

import android.os.Handler;
import android.os.Looper;

import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** *POST请求：在后台线程发送，结果回到主线程** */
public class HttpRequestHandlerPost {
	private static final int TIMEOUT = 15000;
	/**
	 * Main-looper handler shared by all requests, used to move callbacks onto the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void post(final String url, final ResponseResultHandler<String> handler) {
		new Thread() {
			public void run() {
				try {
					final String result = request(url);
					mainHandler.post(new Runnable() {
						public void run() {
							handler.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							handler.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/** The reply to a POST of url, read on the calling thread. */
	public static String request(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			// Any status other than 200 fails, including other 2xx codes, and the message carries
			// the code, e.g. "HTTP 500".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole body is buffered and decoded as UTF-8, whatever charset the server
			// declares.
			return out.toString("UTF-8");
		} finally {
			// Disconnects on success and on failure alike.
			conn.disconnect();
		}
	}
}

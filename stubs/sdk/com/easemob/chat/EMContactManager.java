// Stand-in for the Easemob SDK's EMContactManager: the signed-in user's blacklist, kept by the chat server, whose part the app's backend (stubs/server, at the app's server setting) plays.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

import com.easemob.exceptions.EaseMobException;
import com.ralrabex.common.util.Tools;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;

public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();

	private final List<String> blackList = new ArrayList<String>();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** Takes username off the blacklist on the chat server; refused when nobody is signed in or it is not on it. */
	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		server("chat/removeBlack.do", username);
		blackList.remove(username);
	}

	/** The blacklist as the chat server keeps it; refused when nobody is signed in. */
	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		JSONArray rows = server("user/blackUser.do", null).optJSONArray("results");
		List<String> names = new ArrayList<String>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			names.add(rows.optJSONObject(i).optString("mobile"));
		}
		return names;
	}

	/** Replaces the kept blacklist. */
	public synchronized void saveBlackList(List<String> usernames) {
		blackList.clear();
		blackList.addAll(usernames);
	}

	synchronized void clear() {
		blackList.clear();
	}

	/**
	 * Asks the chat server for the signed-in user, on a thread of its own so that a caller on the main thread
	 * may wait for it; a reply whose flag is not "0" is a refusal.
	 */
	private static JSONObject server(String action, String blackMobile) throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("未登录");
		}
		JSONObject reply;
		try {
			final String url = Tools.getURL2(new JSONObject().put("mobile", user).putOpt("blackMobile", blackMobile), action);
			FutureTask<String> call = new FutureTask<String>(new Callable<String>() {
				public String call() throws Exception {
					return HttpRequestHandlerPost.request(url);
				}
			});
			new Thread(call).start();
			reply = new JSONObject(call.get());
		} catch (Exception e) {
			throw new EaseMobException(String.valueOf(e));
		}
		if (!reply.optString("flag").equals("0")) {
			throw new EaseMobException("flag " + reply.optString("flag"));
		}
		return reply;
	}
}

// Stand-in for the Easemob SDK's EMContactManager: the signed-in user's blacklist, kept in memory (no chat server is reached).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();

	private final List<String> blackList = new ArrayList<String>();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** Takes username off the blacklist (nothing changes if it is not on it); refused when nobody is signed in. */
	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		signedIn();
		blackList.remove(username);
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		signedIn();
		return new ArrayList<String>(blackList);
	}

	/** Replaces the kept blacklist. */
	public synchronized void saveBlackList(List<String> usernames) {
		blackList.clear();
		blackList.addAll(usernames);
	}

	synchronized void clear() {
		blackList.clear();
	}

	private static void signedIn() throws EaseMobException {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new EaseMobException("未登录");
		}
	}
}

// Stand-in for the Easemob SDK's EMGroupManager: the signed-in user's chat groups, kept in memory (no chat server is reached).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private final List<String> groups = new ArrayList<String>();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** The group ids kept for the signed-in user; refused when nobody is signed in. */
	public synchronized List<String> getGroupsFromServer() throws EaseMobException {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new EaseMobException("未登录");
		}
		return new ArrayList<String>(groups);
	}

	/** The groups already live in memory, so there is nothing to load. */
	public void loadAllGroups() {
	}

	synchronized void clear() {
		groups.clear();
	}
}

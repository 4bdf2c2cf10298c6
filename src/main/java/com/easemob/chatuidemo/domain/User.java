/*
 * Plain holder for one chat contact. Only the setters and the unread-count getter appear here, and
 * the header letter is filled in by Tools.setUserHearder.
 */
package com.easemob.chatuidemo.domain;

/** 聊天联系人：账号、昵称、头像地址、索引字母和未读消息数 */
public class User {
	private String username;
	private String nick;
	private String imgUrl;
	private String header;
	private int unreadMsgCount;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/** 联系人列表的索引字母（Tools.setUserHearder） */
	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
}

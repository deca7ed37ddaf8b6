package com.galravo.enjoystudy.chat;

/**
 * 好友名单中的一个用户
 */
public class User {
	/** 0 联系人，1 字母行 */
	public int type;
	private String username;
	private String nick;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/** The list shows no unread count. */
	public void setUnreadCount(int unreadMsgCount) {
	}
}

// Stand-in for the chat SDK's EMConversation: the messages with one user or group, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private boolean group;
	private int unreadMsgCount;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The other user's name, or the group id of a group conversation. */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	/** Adds a message of this conversation (a message already here is not added twice). */
	public void addMessage(EMMessage message) {
		addMessage(message, false);
	}

	synchronized void addMessage(EMMessage message, boolean unread) {
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			group = true;
		}
		if (getMessage(message.getMsgId()) != null) {
			return;
		}
		messages.add(message);
		if (unread) {
			unreadMsgCount++;
		}
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	public void resetUnsetMsgCount() {
		resetUnreadMsgCount();
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	/** The conversation's own list: messages added later show up in it. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public synchronized void removeMessage(String msgId) {
		EMMessage message = getMessage(msgId);
		if (message != null) {
			messages.remove(message);
		}
	}

	public synchronized EMMessage getLastMessage() {
		if (messages.isEmpty()) {
			return null;
		}
		return messages.get(messages.size() - 1);
	}

	/**
	 * Older messages to load before startMsgId. Every message of the stand-in is kept in memory
	 * and is already in this conversation, so there is never more to load.
	 */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}

	synchronized void clear() {
		messages.clear();
		unreadMsgCount = 0;
	}
}

// Stand-in for the chat SDK's EMContactManager: the black list, kept in memory, and contact invitations.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	private final List<String> blackList = new ArrayList<String>();
	private EMContactListener contactListener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList);
	}

	/** Puts a user on the black list: messages from that user are no longer delivered. */
	public synchronized void addUserToBlackList(String user, boolean both) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
		if (!blackList.contains(user)) {
			blackList.add(user);
		}
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}

	/**
	 * The stand-in's delivery entry point for a contact invitation (a test, or whatever plays the
	 * other side, calls it): the user "from" asks to become a contact, giving reason. The
	 * registered contact listener is told.
	 */
	public void deliverInvitation(String from, String reason) {
		if (contactListener != null) {
			contactListener.onContactInvited(from, reason);
		}
	}

	synchronized void reset() {
		blackList.clear();
		contactListener = null;
	}
}

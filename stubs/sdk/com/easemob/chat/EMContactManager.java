// Stand-in for the chat SDK's EMContactManager: contacts and the black list, kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	private final List<String> contacts = new ArrayList<String>();
	private final List<String> blackList = new ArrayList<String>();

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

	synchronized void addContact(String user) {
		if (!contacts.contains(user)) {
			contacts.add(user);
		}
	}

	synchronized void reset() {
		contacts.clear();
		blackList.clear();
	}
}

// Stand-in for the chat SDK's EMGroupManager: group members, kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, List<String>> membersByGroup = new HashMap<String, List<String>>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Accepts a user's application to join a group: the user becomes a member. */
	public synchronized void acceptApplication(String user, String groupId) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
		List<String> members = membersByGroup.get(groupId);
		if (members == null) {
			members = new ArrayList<String>();
			membersByGroup.put(groupId, members);
		}
		if (!members.contains(user)) {
			members.add(user);
		}
	}

	/** Declines a user's application to join a group: the user does not become a member. */
	public void declineApplication(String user, String groupId, String reason) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
	}

	synchronized void reset() {
		membersByGroup.clear();
	}
}

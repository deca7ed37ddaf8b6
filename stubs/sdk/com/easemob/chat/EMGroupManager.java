// Stand-in for the chat SDK's EMGroupManager: answers group applications for the logged-in user.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Accepts a user's application to join a group (the app's server keeps the members; nothing here reads them). */
	public void acceptApplication(String user, String groupId) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
	}

	/** Declines a user's application to join a group: the user does not become a member. */
	public void declineApplication(String user, String groupId, String reason) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
	}
}

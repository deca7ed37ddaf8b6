// Stand-in for the chat SDK's contact listener: told when another user asks to become your contact.
package com.easemob.chat;

public interface EMContactListener {
	/** The user username invited you to be a contact, giving reason. */
	void onContactInvited(String username, String reason);
}

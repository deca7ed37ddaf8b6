// Stand-in for the chat SDK's OnMessageNotifyListener: gives the texts of the new-message notification.
package com.easemob.chat;

public interface OnMessageNotifyListener {
	/** The ticker text for one new message. */
	String onNewMessageNotify(EMMessage message);

	/** The content text: unread messages from how many senders. */
	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	/** The small icon resource; 0 keeps the stand-in's default icon. */
	int onSetSmallIcon(EMMessage message);
}

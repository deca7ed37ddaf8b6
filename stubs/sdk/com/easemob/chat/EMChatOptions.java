// Stand-in for the chat SDK's EMChatOptions: the notification settings the in-process chat stand-in reads; the others change nothing here.
package com.easemob.chat;

public class EMChatOptions {
	boolean notifyBySoundAndVibrate = true;
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;
	OnNotificationClickListener notificationClickListener;
	OnMessageNotifyListener messageNotifyListener;

	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setUseRoster(boolean value) {
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		messageNotifyListener = listener;
	}
}

// Stand-in for the chat SDK's EMChatManager: in-process, no server behind it; conversations live in memory.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final int ERROR_INVALID_USER = 1;
	private static final int ERROR_NOT_LOGGED_IN = 2;

	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
	private static final String ACK_MESSAGE_ACTION = "com.easemob.chat.ACK_MESSAGE";
	private static final String DELIVERY_ACK_MESSAGE_ACTION = "com.easemob.chat.DELIVERY_ACK_MESSAGE";
	private static final String NOTIFICATION_CLICK_ACTION = "com.easemob.chat.NOTIFICATION_CLICK";
	private static final String NOTIFICATION_CHANNEL = "chat";
	private static final int NOTIFICATION_ID = 341;

	private static final EMChatManager instance = new EMChatManager();

	private EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	/** Each user's conversations, by conversation id; kept while the process lives. */
	private final Map<String, Hashtable<String, EMConversation>> conversationsByUser = new HashMap<String, Hashtable<String, EMConversation>>();
	private Context appContext;
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** A new process starts with nothing in memory: no session, no conversations. */
	void onInit(Context context) {
		appContext = context;
		options = new EMChatOptions();
		connectionListeners.clear();
		currentUser = null;
		synchronized (conversationsByUser) {
			conversationsByUser.clear();
		}
		EMContactManager.getInstance().reset();
		// A tapped message notification comes back here; the app's listener gives the Intent to start.
		BroadcastReceiver clickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNotificationClick(intent.getStringExtra("msgid"));
			}
		};
		IntentFilter filter = new IntentFilter(NOTIFICATION_CLICK_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			appContext.registerReceiver(clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(clickReceiver, filter);
		}
	}

	String getCurrentUser() {
		return currentUser;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/**
	 * Opens the chat session of user. There is no chat server: any non-empty user name is
	 * accepted, and the callback is called before this returns.
	 */
	public void login(String user, String password, EMCallBack callback) {
		if (user == null || user.length() == 0) {
			callback.onError(ERROR_INVALID_USER, "invalid user name");
			return;
		}
		currentUser = user;
		for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(connectionListeners)) {
			listener.onConnected();
		}
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
	}

	/** The logged-in user's conversations are always in memory: there is nothing to load. */
	public void loadAllConversations() {
	}

	/** The logged-in user's conversations by id (empty when nobody is logged in). */
	public Hashtable<String, EMConversation> getAllConversations() {
		String user = currentUser;
		if (user == null) {
			return new Hashtable<String, EMConversation>();
		}
		synchronized (conversationsByUser) {
			Hashtable<String, EMConversation> conversations = conversationsByUser.get(user);
			if (conversations == null) {
				conversations = new Hashtable<String, EMConversation>();
				conversationsByUser.put(user, conversations);
			}
			return conversations;
		}
	}

	/** The conversation with a user or group, created empty for a new one; null when nobody is logged in. */
	public EMConversation getConversation(String id) {
		if (currentUser == null) {
			return null;
		}
		Hashtable<String, EMConversation> conversations = getAllConversations();
		synchronized (conversations) {
			EMConversation conversation = conversations.get(id);
			if (conversation == null) {
				conversation = new EMConversation(id);
				conversations.put(id, conversation);
			}
			return conversation;
		}
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : getAllConversations().values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** Puts a message into its conversation without a broadcast; a received one counts as unread. */
	public void importMessage(EMMessage message, boolean save) {
		EMConversation conversation = getConversation(message.getConversationId());
		if (conversation != null) {
			conversation.addMessage(message, message.direct == EMMessage.Direct.RECEIVE);
		}
	}

	public void resetAllUnreadMsgCount() {
		for (EMConversation conversation : getAllConversations().values()) {
			conversation.resetUnreadMsgCount();
		}
	}

	/** Empties the conversation's messages; the conversation stays. */
	public boolean clearConversation(String id) {
		EMConversation conversation = getAllConversations().get(id);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	public boolean deleteConversation(String id, boolean isGroup) {
		return getAllConversations().remove(id) != null;
	}

	/**
	 * Sends a message: it goes into its conversation and its status moves from CREATE to
	 * INPROGRESS; a moment later, on the main thread, it becomes SUCCESS, the callback hears of it
	 * and the delivery ack is broadcast (or, with nobody logged in, it becomes FAIL and the
	 * callback hears the error). Nothing leaves the device.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final EMConversation conversation = getConversation(message.getConversationId());
		if (conversation == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					message.status = EMMessage.Status.FAIL;
					callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
				}
			});
			return;
		}
		if (message.getFrom() == null) {
			message.setFrom(currentUser);
		}
		conversation.addMessage(message);
		message.status = EMMessage.Status.INPROGRESS;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				message.status = EMMessage.Status.SUCCESS;
				callback.onSuccess();
				sendAck(DELIVERY_ACK_MESSAGE_ACTION, conversation.getUserName(), message.getMsgId());
			}
		});
	}

	/**
	 * The stand-in's delivery entry point for an incoming message (a test, or whatever plays the
	 * other side, calls it): the message goes into the conversation of its sender (or of its
	 * group), counts as unread, the new-message broadcast goes out ordered with "from" and
	 * "msgid", and the notification is shown. A sender on the black list is dropped.
	 */
	public void deliverMessage(EMMessage message) {
		if (EMContactManager.getInstance().getBlackListUsernames().contains(message.getFrom())) {
			return;
		}
		message.direct = EMMessage.Direct.RECEIVE;
		EMConversation conversation = getConversation(message.getConversationId());
		if (conversation == null) {
			return;
		}
		conversation.addMessage(message, true);
		Intent intent = new Intent(NEW_MESSAGE_ACTION);
		intent.putExtra("from", message.getFrom());
		intent.putExtra("msgid", message.getMsgId());
		sendOrdered(intent);
		showNotification(message);
	}

	/**
	 * The stand-in's delivery entry point for a read ack: the user or group "from" has read the
	 * sent message msgId. Broadcast ordered with "from" and "msgid".
	 */
	public void deliverAck(String from, String msgId) {
		sendAck(ACK_MESSAGE_ACTION, from, msgId);
	}

	private void sendAck(String action, String from, String msgId) {
		Intent intent = new Intent(action);
		intent.putExtra("from", from);
		intent.putExtra("msgid", msgId);
		sendOrdered(intent);
	}

	private void sendOrdered(Intent intent) {
		intent.setPackage(appContext.getPackageName());
		appContext.sendOrderedBroadcast(intent, null);
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public String getAckMessageBroadcastAction() {
		return ACK_MESSAGE_ACTION;
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return DELIVERY_ACK_MESSAGE_ACTION;
	}

	/** Accepts a friend request (the app keeps its own roster; nothing here reads one). */
	public void acceptInvitation(String user) throws EaseMobException {
		checkLoggedIn();
	}

	/** Refuses a friend request: the user does not become a contact. */
	public void refuseInvitation(String user) throws EaseMobException {
		checkLoggedIn();
	}

	void checkLoggedIn() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
	}

	private void showNotification(EMMessage message) {
		int fromUsersNum = 0;
		int messageNum = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			if (conversation.getUnreadMsgCount() > 0) {
				fromUsersNum++;
				messageNum += conversation.getUnreadMsgCount();
			}
		}
		OnMessageNotifyListener texts = options.messageNotifyListener;
		String title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
		String ticker = "你有新消息";
		String text = fromUsersNum + "个联系人，发来了" + messageNum + "条消息";
		int icon = 0;
		if (texts != null) {
			title = texts.onSetNotificationTitle(message);
			ticker = texts.onNewMessageNotify(message);
			text = texts.onLatestMessageNotify(message, fromUsersNum, messageNum);
			icon = texts.onSetSmallIcon(message);
		}
		if (icon == 0) {
			icon = android.R.drawable.stat_notify_chat;
		}
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(appContext, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(appContext);
		}
		int defaults = 0;
		if (options.notifyBySoundAndVibrate) {
			if (options.noticeBySound) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (options.noticedByVibrate) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
		Intent click = new Intent(NOTIFICATION_CLICK_ACTION);
		click.setPackage(appContext.getPackageName());
		click.putExtra("msgid", message.getMsgId());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, NOTIFICATION_ID, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(icon)
				.setContentTitle(title)
				.setTicker(ticker)
				.setContentText(text)
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	private void onNotificationClick(String msgId) {
		EMMessage message = getMessage(msgId);
		Intent intent = null;
		if (message != null && options.notificationClickListener != null) {
			intent = options.notificationClickListener.onNotificationClick(message);
		}
		if (intent == null) {
			intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}
}

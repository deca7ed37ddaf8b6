// Stand-in for the chat SDK's EMChat: holds the app context for the in-process chat stand-in.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		EMChatManager.getInstance().onInit(appContext);
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/** The app context given to init (used by the SDK's own util classes). */
	public Context getContext() {
		return appContext;
	}

	public boolean isDebugMode() {
		return debugMode;
	}
}

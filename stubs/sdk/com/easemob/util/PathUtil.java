// Stand-in for the chat SDK's PathUtil: the chat's folders in the app's own storage.
package com.easemob.util;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		return new File(getChatDir(), "image");
	}

	public File getVoicePath() {
		return new File(getChatDir(), "voice");
	}

	private File getChatDir() {
		return new File(EMChat.getInstance().getContext().getFilesDir(), "chat");
	}
}

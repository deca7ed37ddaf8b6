// Stand-in for the chat SDK's NormalFileMessageBody: a file message's local file.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {

	public NormalFileMessageBody(File file) {
		super(file);
	}
}

// Stand-in for the chat SDK's connection listener: told when the in-process chat session opens.
package com.easemob;

public interface EMConnectionListener {
	/** Called when a login has opened the chat session. */
	void onConnected();
}

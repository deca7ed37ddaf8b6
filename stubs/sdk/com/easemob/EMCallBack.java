// Stand-in for the chat SDK's EMCallBack: the result callback of a chat call (login, send).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}

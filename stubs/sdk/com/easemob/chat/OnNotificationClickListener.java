// Stand-in for the chat SDK's OnNotificationClickListener: gives the Intent a tapped message notification starts.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}

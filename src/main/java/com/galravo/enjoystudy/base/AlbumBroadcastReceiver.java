/*
 * Listens for one app-defined broadcast action and passes the list of picked image paths it
 * carries to an optional listener. register must come before unregister, and the sender must use
 * the same action string.
 */
package com.galravo.enjoystudy.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

import unnamed.TemplateLogger;

/**
 * 获取选中的图片路径
 * 
 * 
 */
public class AlbumBroadcastReceiver extends BroadcastReceiver {
	private Context context;
	private AlbumSelectedListener listener;

	public AlbumBroadcastReceiver(Context context) {
		this(context, null);
	}

	public AlbumBroadcastReceiver(Context context,
			AlbumSelectedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galravo.enjoystudy.base.activity.AlbumBroadcastReceiver");
		context.registerReceiver(this, filter);
	}

	public void unregister() {
		context.unregisterReceiver(this);
	}

	/**
	 * The listener can be swapped or cleared while registered; the next broadcast uses whichever
	 * is set.
	 */
	public void setListener(AlbumSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is only logged; with no listener the paths are dropped, and a missing
		// select_paths extra arrives as null.
		if ("com.galravo.enjoystudy.base.activity.AlbumBroadcastReceiver".equals(action)) {
			TemplateLogger.debug("onReceive", "has selected……");
			ArrayList<String> select_paths = intent
					.getStringArrayListExtra("select_paths");
			if (listener != null) {
				listener.onPathsSelected(select_paths);
			}

		} else {
			TemplateLogger.debug("onReceive", "no has selected……");
		}
	}

	public interface AlbumSelectedListener {
		void onPathsSelected(ArrayList<String> paths);
	}

}

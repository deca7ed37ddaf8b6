package com.galravo.enjoystudy.base;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galravo.enjoystudy.vo.BaseResult;

import unnamed.ServerUrls;

/**
 * Service that sends requests in the background. An answer comes to onHttpResult; when a request
 * fails the service has nothing left to do and stops.
 */
public class BaseHttpRequestService extends Service {
	/** Server host address. */
	public String host;
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		host = ServerUrls.getInstance(this).getHost();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs the job the start intent's "flag" names.
	 */
	protected void dispatchFlag(int flag) {
	}

	protected void onHttpResult(BaseResult baseResult, int flag, String url, String jsonResult, boolean fromCache) {
	}

	@SuppressLint("HandlerLeak")
	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						onHttpResult((BaseResult) msg.getData().getSerializable("vo_value"),
								msg.getData().getInt("requestUrl"), msg.getData().getString("json_url"),
								msg.getData().getString("json_result"), false);
					} else {
						stopSelf();
					}
				}
			};
		}
		return handler;
	}
}

/*
 * Base activity that starts the shared location client on create, waits briefly for it, then asks
 * for a fix and keeps the latest result in location. A 400 ms handler poll drives the wait,
 * requestLocation arms a timeout check, and onDestroy stops the client and drops pending messages.
 * Subclasses can override setLocation, clearLocation and onLocationTimeout, or set autoLocate to
 * false before onCreate runs to skip all of this.
 */
package com.galravo.enjoystudy.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;

import unnamed.LocationListener;
import unnamed.TemplateLogger;

public class BaseLocationActivity extends BaseActivity {

	protected static int timeoutSeconds = 15;

	public BDLocation location = null;

	public boolean autoLocate = true;
	
	private boolean destroyed = false;

	protected LocationListener locationListener = new LocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			TemplateLogger.info("onReceiveLocation", "addr111:" + (location == null ? null : location.getAddrStr()));
			// destroyed keeps a late callback from storing a fix after onDestroy.
			if (location == null || destroyed) {
				return;
			}
			setLocation(location);
			TemplateLogger.info("onReceiveLocation", location.getAddrStr());

		}

		@Override
		public void onReceivePoi(BDLocation location) {
			TemplateLogger.info("onReceivePoi", location.toString());
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (autoLocate) {

			getMyApplication().locationClient.registerLocationListener(locationListener);
			getMyApplication().locationClient.start();

			waitForLocation();
		}
	}

	/**
	 * Counts down once per poll: the values 7 through 1 each schedule another poll, so a client
	 * that stays started reaches requestLocation on the eighth message, about 3.2 s in.
	 */
	private int retryCount = 7;

	// Polls every 400 ms while the client is started, then requests a location
	private void waitForLocation() {
		if (!getMyApplication().locationClient.isStarted()) {
			requestLocation();
		} else {
			handler.sendEmptyMessageDelayed(0, 400);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (retryCount > 0) {
					waitForLocation();
				} else {
					requestLocation();
				}

				retryCount--;
				break;
			}

		}
	};

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();

		getMyApplication().locationClient.stop();
		getMyApplication().locationClient.unregisterLocationListener(locationListener);

		// Drops any pending poll or timeout check, so neither runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);

	}

	public void requestLocation() {
		
		TemplateLogger.info("requestLocation", "requestLocation---");

		if (getMyApplication().locationClient != null) {

			if (!getMyApplication().locationClient.isStarted()) {
				getMyApplication().locationClient.start();
			}

			// Runs once after timeoutSeconds (15 s by default) and reports a timeout only if no
			// fix was stored since the clearLocation call below.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (location == null) {
						onLocationTimeout();
					}
				}
			}, timeoutSeconds * 1000);

			getMyApplication().locationClient.requestLocation();

			// Clearing after the request makes location hold only a fix that arrives for this
			// request, which is what the timeout check tests.
			clearLocation();
		} else {
			TemplateLogger.error("LocSDK3", "locClient is null");
		}

	}

	protected void onLocationTimeout() {

	}

	protected void setLocation(BDLocation location) {
		this.location = location;
	}

	protected void clearLocation() {
		this.location = null;
	}

}

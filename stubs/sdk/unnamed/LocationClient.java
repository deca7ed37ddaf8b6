// Stand-in for the location SDK's client: a device stand-in reporting what Android's LocationManager and Geocoder give.
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	/** The device's geocoder (a test gives its answers through Robolectric's ShadowGeocoder). */
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	/** Set while waiting for the device's first fix. */
	private android.location.LocationListener waiting;

	private final Runnable timeout = new Runnable() {
		public void run() {
			// No fix in the option's time: nothing is reported, and the listeners' own timers
			// report the timeout.
			stopWaiting();
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.geocoder = new Geocoder(this.context, Locale.CHINA);
	}

	public Geocoder getGeocoder() {
		return geocoder;
	}

	public void registerLocationListener(LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterLocationListener(LocationListener listener) {
		listeners.remove(listener);
	}

	public void start(LocationClientOption option) {
		this.option = option;
		start();
	}

	/** Starts the client and locates once. */
	public void start() {
		started = true;
		locate();
	}

	public void stop() {
		started = false;
		stopWaiting();
	}

	public boolean isStarted() {
		return started;
	}

	/** Locates once; the listeners hear of the fix later, on the main thread. */
	public void requestLocation() {
		if (started) {
			locate();
		}
	}

	private void locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : providers(manager)) {
			try {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			} catch (SecurityException e) {
				// no permission to locate: no fix from this provider
			}
		}
		if (best != null) {
			final Location fix = best;
			handler.post(new Runnable() {
				public void run() {
					report(fix);
				}
			});
		} else {
			waitForFix(manager);
		}
	}

	/** Asks the device for a fix and waits for it up to the option's timeout. */
	private void waitForFix(LocationManager manager) {
		if (waiting != null) {
			return;
		}
		waiting = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				stopWaiting();
				report(location);
			}
		};
		for (String provider : providers(manager)) {
			try {
				manager.requestLocationUpdates(provider, 0, 0, waiting, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// no permission, or the provider is gone: no fix from this provider
			}
		}
		handler.postDelayed(timeout, option.timeout * 1000L);
	}

	private void stopWaiting() {
		handler.removeCallbacks(timeout);
		if (waiting != null) {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			manager.removeUpdates(waiting);
			waiting = null;
		}
	}

	private List<String> providers(LocationManager manager) {
		List<String> providers = new ArrayList<String>(manager.getAllProviders());
		if (!option.openGps) {
			providers.remove(LocationManager.GPS_PROVIDER);
		}
		return providers;
	}

	private void report(Location fix) {
		String city = null;
		String address = null;
		if (option.needAddress) {
			try {
				List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(),
						fix.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address found = addresses.get(0);
					city = found.getLocality();
					if (found.getMaxAddressLineIndex() >= 0) {
						address = found.getAddressLine(0);
					}
				}
			} catch (Exception e) {
				// no geocoder answer: the fix has no address
			}
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), city, address);
		for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}

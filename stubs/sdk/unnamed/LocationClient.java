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

import java.io.IOException;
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

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.geocoder = new Geocoder(this.context, Locale.CHINA);
	}

	public Geocoder getGeocoder() {
		return geocoder;
	}

	public void registerLocationListener(LocationListener listener) {
		listeners.add(listener);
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
	}

	public boolean isStarted() {
		return started;
	}

	/** Locates once; the listeners hear of the device's last fix later, on the main thread (no fix: nothing). */
	public void requestLocation() {
		if (started) {
			locate();
		}
	}

	private void locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : providers(manager)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (best == null || last.getTime() > best.getTime())) {
				best = last;
			}
		}
		if (best != null) {
			final Location fix = best;
			handler.post(new Runnable() {
				public void run() {
					report(fix);
				}
			});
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
				if (!addresses.isEmpty()) {
					city = addresses.get(0).getLocality();
					address = addresses.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				// no geocoder answer: the fix has no address
			}
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), city, address);
		for (LocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}

/*
 * Collects device, OS, app-version, network and fixed source/platform/channel values under the
 * same keys, either into a JSONObject or into a Bundle. The Bundle form also adds a city id taken
 * from the application singleton when one is available.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.galravo.enjoystudy.base.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBuilder {
	public Context context;

	public DeviceInfoBuilder(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Each value is looked up again on every call, so the network type reflects the moment of the
	 * call.
	 */
	public JSONObject getDeviceInfoJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceid", AppInfoUtil.getDeviceId(context));
			json.put("osver", Build.VERSION.RELEASE);
			json.put("ver", PackageUtils.getVersionName(context));
			json.put("from", "s");
			json.put("plat", "android");
			json.put("ch", "galravo");
			json.put("network", NetworkUtils.getNetworkType(context));
			
		} catch (JSONException e) {
			// If a put throws, the object is returned with only the keys written before the
			// failure.
			e.printStackTrace();
		}
		return json;
	}

	public Bundle getDeviceInfoBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("deviceid", AppInfoUtil.getDeviceId(context));
		bundle.putString("osver", Build.VERSION.RELEASE);
		bundle.putString("ver", PackageUtils.getVersionName(context));
		bundle.putString("from", "s");
		bundle.putString("plat", "android");
		bundle.putString("ch", "galravo");
		bundle.putString("network", NetworkUtils.getNetworkType(context));


		// A missing city triggers initLists once and a second check; if the city is still null,
		// the Bundle simply has no "cityid" key. Appending "" turns the numeric id into the string
		// that putString needs.
		if(MyApplication.getInstance().city != null){
			bundle.putString("cityid", MyApplication.getInstance().city.cityID + "");
		}else{
			MyApplication.getInstance().initLists();
			if(MyApplication.getInstance().city != null){
				bundle.putString("cityid", MyApplication.getInstance().city.cityID + "");
			}
		}
		return bundle;
	}

}

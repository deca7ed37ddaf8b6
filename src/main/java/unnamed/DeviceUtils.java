/*
 * Reports whether the running Android release reaches Honeycomb or KitKat, by SDK_INT.
 */
package unnamed;

import android.os.Build;

public class DeviceUtils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}

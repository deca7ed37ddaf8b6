/*
 * Gives the package name by delegating to PackageUtils.getPackageName.
 */
package unnamed;

import android.content.Context;

public class DeviceIds {

	public static String getPackageName(Context context) {
		return PackageUtils.getPackageName(context);
	}
}

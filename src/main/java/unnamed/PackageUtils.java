/*
 * Reads the app's own version name from PackageManager; if the lookup fails it returns an empty
 * string and logs through TemplateLogger.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

	public static String getVersionName(Context context) {
		String verName = "";
		try {
			String pkName = PackageUtils.getPackageName(context);
			verName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			TemplateLogger.error("PackageUtils", e.getMessage());
		}
		return verName;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

}

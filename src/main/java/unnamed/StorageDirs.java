/*
 * Builds fixed path strings once, when the class is first initialized: the app's files and cache
 * folders under /data/data/ plus the package name, and the external storage root.
 */
package unnamed;

import android.os.Environment;

import com.galravo.enjoystudy.base.MyApplication;

public class StorageDirs
{
	public static String filePrefix = "file_";

	public static final String filesDir = "/data/data/"
			+ DeviceIds.getPackageName(MyApplication
			.getInstance()) + "/files";
	public static final String cacheDir = "/data/data/"
			+ DeviceIds.getPackageName(MyApplication
			.getInstance()) + "/cache";
	public static final String externalDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
}

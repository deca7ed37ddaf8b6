/*
 * Counts external storage as present only in state MEDIA_MOUNTED, so a read-only mount reports
 * false.
 */
package unnamed;

import android.os.Environment;

public class SdCardUtils {

	/**
	 * 是否有sdcard(外部存储已挂载)
	 */
	public static boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

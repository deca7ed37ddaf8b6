package unnamed;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

public class AppInfoUtil {

	/**
	 * 设备id (ANDROID_ID)
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getCpuCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long add(long v1, long v2) {
		return v1 + v2;
	}
}

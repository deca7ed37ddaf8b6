package unnamed;

import android.content.Context;

/**
 * Stored third-party access tokens; null when none is stored.
 */
public class TokenStore {

	public static String getString(Context context, String key) {
		return CacheUtil.getString(context, key);
	}

	public static String readString(Context context, String key) {
		return getString(context, key);
	}
}

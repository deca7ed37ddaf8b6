/*
 * Static helpers that store string values by key, either through PrefsStore or in a database
 * through CacheDatabaseHelper. saveToDb reads first, then updates an existing key or inserts a new
 * one. The synchronized methods take the class lock, so they do not run at the same time as each
 * other.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

public class CacheUtil {
	static String tag = "CacheUtil";
	public static final String CACHE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/crazy_teacher/cache/";
	private static long counter = 0;

	public static String getString(Context context, String key) {
		String result = PrefsStore.getCircleValue(context, key);
		// Empty results are reported as null, so callers need to check only for null.
		if (TextUtils.isEmpty(result))
			result = null;
		return result;
	}

	public static synchronized String getFromDb(Context context, String key) {
		CacheDatabaseHelper instance = new CacheDatabaseHelper(context);
		CacheEntry cache = instance.getCache(key);
		if (cache != null)
			return cache.getValue();
		return null;
	}

	/**
	 * 使用{@link PrefsStore}来保存数据
	 */
	public static synchronized long putString(Context context, String key,
			String value) {
		// Returns 1 when PrefsStore reports success and -1 otherwise.
		if (PrefsStore.setCircleValue(context, key, value)) {
			return 1;
		}
		return -1;
	}

	public static synchronized long saveToDb(Context context, String key,
			String value) {
		String val = getFromDb(context, key);
		// An existing value leads to an update and a return of -1; a missing one leads to an
		// insert, whose result is returned.
		if (val != null) {
			new CacheDatabaseHelper(context).updateCache(key, value, null, null);
			return -1;
		} else {
			CacheDatabaseHelper instance = new CacheDatabaseHelper(context);
			return instance.insertCache("", key, value, null, "");
		}
	}
}

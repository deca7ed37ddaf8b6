/*
 * Opens the private SharedPreferences file "page_tracker"; every caller gets the same file and
 * sees the others' keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	/**
	 * 页面统计等使用的偏好文件
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("page_tracker", Context.MODE_PRIVATE);
	}
}

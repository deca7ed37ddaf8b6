/*
 * Wraps android.util.Log with a fixed tag prefix and one static switch. Each method logs only when
 * the private enabled flag is true, and it starts false. Null messages are skipped, except in
 * errorWithThrowable, which checks the throwable instead.
 */
package unnamed;

import android.util.Log;

public class TemplateLogger {
	
	private static boolean enabled = false;
	
	public static void error(String tag, String message) {
		if (enabled && message != null) {
			Log.e("yaya_template_" + tag, message);
		}
	}
	
	public static void errorWithThrowable(String tag, String message, Throwable tr) {
		if (enabled && tr != null) {
			Log.e("yaya_template_" + tag, message, tr);
		}
	}
	
	public static void warn(String tag, String message) {
		if (enabled && message != null) {
			Log.w("yaya_template_" + tag, message);
		}
	}
	
	public static void info(String tag, String message) {
		if (enabled && message != null) {
			Log.i("yaya_template_" + tag, message);
		}
	}
	
	public static void debug(String tag, String message) {
		if (enabled && message != null) {
			Log.d("yaya_template_" + tag, message);
		}
	}
}

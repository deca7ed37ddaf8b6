/*
 * log and logException write under the fixed tag "LogUtil", and d under the caller's tag;
 * logException also passes the exception itself.
 */
package unnamed;

/**
 * Short log calls, written through TemplateLogger.
 */
public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void logException(Exception e) {
		TemplateLogger.errorWithThrowable(TAG, e.getMessage(), e);
	}

	public static void log(String message) {
		TemplateLogger.info(TAG, message);
	}

	public static void d(String tag, String message) {
		TemplateLogger.debug(tag, message);
	}
}

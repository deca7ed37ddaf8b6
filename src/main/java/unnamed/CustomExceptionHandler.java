package unnamed;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to the app's log file (LogUtils.logError), then hands it on to the
 * handler that was installed before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static CustomExceptionHandler instance = new CustomExceptionHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static CustomExceptionHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		LogUtils.logError(context, writer.toString());
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

package unnamed;

import android.content.Context;

import com.easemob.EMConnectionListener;

/**
 * Told by the chat SDK when the chat session opens.
 */
public class ConnectionListener implements EMConnectionListener {
	private Context context;

	public ConnectionListener(Context context) {
		this.context = context;
	}

	@Override
	public void onConnected() {
		TemplateLogger.info("ConnectionListener", "chat connected: " + context.getPackageName());
	}
}

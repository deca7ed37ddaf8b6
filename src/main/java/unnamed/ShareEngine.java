package unnamed;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share state of a web page. Shares go through the sharing stand-in, which answers "not shared",
 * so a share never completes here: the state only follows the server replies the host hands in
 * (its updateUi flags 4 and 5).
 */
public class ShareEngine {
	/**
	 * 0 = not shared yet, 1 = shared, 10 = failed. The host retries on 0 and 10.
	 */
	public int shareStatus = 0;

	private boolean shareEnabled;

	public ShareEngine(Activity activity) {
	}

	public void setShareEnabled(boolean enabled) {
		shareEnabled = enabled;
	}

	/**
	 * Shares again after the user came back from the screen started for request 8686. The sharing
	 * stand-in shares nothing, so the share stays "not shared".
	 */
	public void retryShare() {
		if (shareEnabled) {
			shareStatus = 0;
		}
	}

	public void onShareResult(String json) {
		try {
			shareStatus = new JSONObject(json).optInt("status") == 200 ? 1 : 10;
		} catch (JSONException e) {
			shareStatus = 10;
		}
	}

	public void onShareFailed(String json) {
		shareStatus = 10;
	}
}

package unnamed;

import android.content.Context;

/**
 * Renews the key the web pages ask for (PrefsStore.setSecretInfo/getSecretInfo would hold it). No
 * key source is part of this code, so there is nothing to renew and the answer is false.
 */
public class SecretManager {

	public static void refreshSecretAsync(Context context, BooleanCallback callback) {
		if (callback != null) {
			callback.onResult(false);
		}
	}
}

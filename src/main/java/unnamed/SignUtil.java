package unnamed;

import android.os.Bundle;

import java.util.TreeSet;

/**
 * Request signing. No signing secret is part of this code, so a signature is a plain digest.
 */
public class SignUtil {

	/**
	 * Switches the configured requester on.
	 */
	public static void sign(HttpRequester requester) {
		requester.setEnabled(true);
	}

	/**
	 * The MD5 (hex) of the pairs sorted by key, written as k1=v1&k2=v2.
	 */
	public static String sign(Bundle params) {
		StringBuilder sb = new StringBuilder();
		for (String key : new TreeSet<String>(params.keySet())) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(params.get(key));
		}
		return PasswordEncoder.encode(sb.toString());
	}
}

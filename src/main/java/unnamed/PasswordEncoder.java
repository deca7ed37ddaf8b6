package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a password into the form sent to the server: the MD5 of its UTF-8 bytes, in lower-case hex.
 */
public class PasswordEncoder {

	public static String encode(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return HexUtil.toHex(digest.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

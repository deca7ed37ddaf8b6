/*
 * Encodes bytes as lowercase hexadecimal, high nibble first; masking stops sign extension, so byte
 * -1 gives "ff".
 */
package unnamed;

public class HexUtil {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(DIGITS[(b >> 4) & 0x0f]);
			sb.append(DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}
}

/*
 * Forwards to StringUtil.isEmpty, so null and "" are empty but " " is not.
 */
package unnamed;

public class TextHelper {

	public static boolean isEmpty(String text) {
		return StringUtil.isEmpty(text);
	}
}

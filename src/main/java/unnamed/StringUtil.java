/*
 * Static wrappers over commons-lang3 StringUtils. Null counts as empty and blank, and
 * isAlphanumeric gives false for null and for an empty string.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isAlphanumeric(String str) {
		return StringUtils.isAlphanumeric(str);
	}
}

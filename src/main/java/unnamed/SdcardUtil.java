/*
 * Returns StorageDirs.externalDir as it stands at each call, with nothing added.
 */
package unnamed;

/**
 * sdcard 路径
 */
public class SdcardUtil {

	public static String getSdcardPath() {
		return StorageDirs.externalDir;
	}
}

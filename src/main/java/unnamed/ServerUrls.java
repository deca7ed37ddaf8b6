package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Server addresses, read from the manifest's application meta-data "SERVER_HOST" (e.g.
 * "http://127.0.0.1:18080", no trailing slash).
 */
public class ServerUrls {
	private static ServerUrls instance;
	private String host;

	private ServerUrls(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			host = appInfo.metaData.getString("SERVER_HOST");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static synchronized ServerUrls getInstance(Context context) {
		if (instance == null) {
			instance = new ServerUrls(context);
		}
		return instance;
	}

	/** The API host, without a trailing slash. */
	public String getHost() {
		return host;
	}

	/** The host of the mobile web pages, with a trailing slash. */
	public String getMobileHost() {
		return host + "/m/";
	}

	/** Where LogUploadService sends the zipped log. */
	public String getUrl() {
		return host + "/v3/common/log/upload";
	}
}

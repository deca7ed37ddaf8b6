// Stand-in for the WeChat SDK's API factory (called as create and createApi).
package unnamed;

import android.content.Context;

public class WxApiFactory {
	public static WxApi create(Context context, String appId) {
		return new WxApi(context);
	}

	public static WxApi createApi(Context context, String appId) {
		return create(context, appId);
	}
}

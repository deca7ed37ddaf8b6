// Stand-in for the WeChat SDK's API object: nothing is paid; the answer comes as the app's "wchat_fail" broadcast.
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WxApi {
	private final Context context;

	WxApi(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerApp(String appId) {
	}

	/** Answers the pay request with the "wchat_fail" broadcast. */
	public void sendReq(PayReq req) {
		Intent intent = new Intent("wchat_fail");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}

// Stand-in for the WeChat SDK's API object: nothing is paid; the answer comes as the app's "wchat_fail" broadcast.
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WxApi {
	private final Context context;
	private String appId;

	WxApi(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	public void registerApp(String appId) {
		this.appId = appId;
	}

	/** Answers the pay request with the "wchat_fail" broadcast ("wchat_success" only when a test sets PayManager.answerPaid). */
	public void sendReq(PayReq req) {
		Intent intent = new Intent(PayManager.answerPaid ? "wchat_success" : "wchat_fail");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}

// Stand-in for the Alipay SDK's pay task: nothing is paid; the callback hears "not paid" on the UI thread.
package unnamed;

import android.app.Activity;

public class AliPay {
	private final Activity activity;
	private final PayCallback callback;

	public AliPay(Activity activity, PayCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void pay(final String payString) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callback.onPayEnd(false, "", "未支付");
			}
		});
	}
}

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
		final boolean paid = PayManager.answerPaid;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (paid) {
					callback.onPayEnd(true, payString, "支付成功");
				} else {
					callback.onPayEnd(false, "", "未支付");
				}
			}
		});
	}
}

// Stand-in for the payment manager behind the web pages' Alipay call: always answers "not paid".
package unnamed;

import android.app.Activity;

public class PayManager {
	/**
	 * The payment stand-ins' answer: false (always, in the app) means "not paid". Only a test sets
	 * it to true; no app code touches it.
	 */
	public static boolean answerPaid = false;

	private static final PayManager instance = new PayManager();

	public static PayManager getInstance() {
		return instance;
	}

	/** payType 0 is Alipay, the only kind the web pages ask for. */
	public void pay(Activity activity, int payType, String signString, PayCallback callback) {
		new AliPay(activity, callback).pay(signString);
	}
}

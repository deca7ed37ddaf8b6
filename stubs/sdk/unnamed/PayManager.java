// Stand-in for the payment manager behind the web pages' Alipay call: always answers "not paid".
package unnamed;

import android.app.Activity;

public class PayManager {
	private static final PayManager instance = new PayManager();

	public static PayManager getInstance() {
		return instance;
	}

	/** payType 0 is Alipay, the only kind the web pages ask for. */
	public void pay(Activity activity, int payType, String signString, PayCallback callback) {
		new AliPay(activity, callback).pay(signString);
	}
}

// Stand-in for the Alipay SDK's pay task, under the name the recharge screen uses: same as AliPay.
package unnamed;

import android.app.Activity;

public class AlipayTask extends AliPay {
	public AlipayTask(Activity activity, PayCallback callback) {
		super(activity, callback);
	}
}

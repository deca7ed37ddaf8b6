// Stand-in for the payment wrappers' callback: how a payment ended.
package unnamed;

public interface PayCallback {
	void onPayEnd(boolean success, String result, String desc);
}

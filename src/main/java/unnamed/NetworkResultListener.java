/*
 * Turns JsonResultHandler's handleResult into the abstract onNetworkResult, passing the request
 * code and JSON text unchanged.
 */
package unnamed;

/**
 * JsonResultHandler whose result arrives in onNetworkResult.
 */
public abstract class NetworkResultListener implements JsonResultHandler {

	@Override
	public void handleResult(int requestCode, String jsonResult) {
		onNetworkResult(requestCode, jsonResult);
	}

	public abstract void onNetworkResult(int what, String textJson);
}

package unnamed;

/**
 * Receives the raw JSON of a request answered through a blocking network handler
 * (BaseActivity.getDefaultNetworkHandler(true, handler)).
 */
public interface JsonResultHandler {
	void handleResult(int requestCode, String jsonResult);
}

package unnamed;

import com.galravo.enjoystudy.base.BaseActivity;

/**
 * NetworkRequest made for an activity.
 */
public class RequestNetworkProxy extends NetworkRequest {

	public RequestNetworkProxy(BaseActivity activity) {
		super(activity);
	}
}

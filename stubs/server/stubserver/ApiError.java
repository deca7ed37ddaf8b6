// Stand-in for the app's own backend (test code): an error answer of the stand-in server.
package stubserver;

/** Thrown by a route: answered as {"status":status,"message":message,"data":null}. */
public class ApiError extends Exception {

	public final int status;

	public ApiError(String message) {
		this(400, message);
	}

	public ApiError(int status, String message) {
		super(message);
		this.status = status;
	}
}

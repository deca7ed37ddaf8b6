// Stand-in for the app's own backend (test code): one endpoint of the stand-in server.
package stubserver;

/** An endpoint: its answer (a JSONObject, JSONArray or null) becomes "data" of the envelope. */
public interface Route {
	Object handle(Req r) throws Exception;
}

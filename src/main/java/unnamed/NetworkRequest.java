/*
 * Sends one HTTP request per call on a new background thread and gives the outcome to the caller's
 * Handler as a Message. Every public sender ends in execute, and the senders differ only in the
 * post flag. execute checks connectivity and may show the activity's progress bar. A worker thread
 * then runs call, which builds the request from the Bundle with buildRequest, runs it through
 * HttpRequester and sorts the answer into a what code. The Message goes out from the main looper
 * right after the progress bar is hidden. showProgress is read when a request starts, so set it
 * before sending.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the server, sent on a background thread. The answer reaches the Handler as a
 * Message: what 0 = answered (1 no network, 2 timeout, 3 connection failed, 4 session invalid,
 * 5 server error), with the Bundle keys requestUrl (the request code), json_result, json_url,
 * json_bundle (the caller's Bundle) and vo_value (the BaseResult given, if any).
 * <p>
 * Parameters come in the Bundle: plain keys are sent as query (or form) parameters; a key
 * "json_prefix" + K becomes the field K of a JSON body; "json_post_body" or "json_key" holds a whole
 * JSON body; "file_" + name names a file sent as the multipart part name. A request with a body is
 * a POST.
 */
public class NetworkRequest {
	/**
	 * Prefix of Bundle keys whose remainder becomes a field name of the JSON body; e.g. key
	 * json_prefixname with value "a" adds "name":"a".
	 */
	private static final String JSON_PREFIX = "json_prefix";
	/**
	 * Both this key and JSON_KEY hold a whole JSON body as text; when both are present, this one
	 * is parsed and JSON_KEY is ignored.
	 */
	private static final String JSON_POST_BODY = "json_post_body";
	private static final String JSON_KEY = "json_key";

	private Context context;
	/**
	 * Defaults to true, but it only has an effect when the context is a BaseActivity.
	 */
	private boolean showProgress = true;

	public NetworkRequest(Context context) {
		this.context = context;
	}

	/**
	 * Senders that pass false still POST when files or a JSON body are present; the flag only
	 * picks a form POST over a GET for plain parameters.
	 */
	public void sendRequest(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, false);
	}

	public void get(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, false);
	}

	public void post(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, true);
	}

	public void getRequest(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, false);
	}

	public void postRequest(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, true);
	}

	public void requestGet(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, false);
	}

	public void requestPost(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, true);
	}

	public void send(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, false);
	}

	public void request(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, false);
	}

	public void requestData(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, false);
	}

	public void sendJsonRequest(String url, int requestCode, Bundle params, BaseResult result, Handler handler) {
		execute(url, requestCode, params, result, handler, true);
	}

	/**
	 * Only requests started after this call see the new value, because execute reads it once at
	 * the start.
	 */
	public void setShowProgress(boolean show) {
		showProgress = show;
	}

	public void setShowLoading(boolean show) {
		setShowProgress(show);
	}

	public void setShowDialog(boolean show) {
		setShowProgress(show);
	}

	public void setProgressVisible(boolean show) {
		setShowProgress(show);
	}

	/** Nothing is cached: every handler of the app reads answers as fresh (isReadCache false). */
	public void setUseCache(boolean use) {
	}

	/**
	 * Forwards to setUseCache, whose body is empty, so nothing changes.
	 */
	public void setCacheEnabled(boolean use) {
		setUseCache(use);
	}

	public void setCacheable(boolean use) {
		setUseCache(use);
	}

	private void execute(final String url, final int requestCode, final Bundle params, final BaseResult result,
			final Handler handler, final boolean post) {
		// Captured once, so the activity that showed the bar is the one that hides it, even if
		// showProgress changes while the request runs.
		final BaseActivity progressHost = showProgress && context instanceof BaseActivity ? (BaseActivity) context
				: null;
		// With no connection, message what 1 is sent at once on the calling thread, without a
		// progress bar and with a null json_result.
		if (!NetworkUtils.isNetworkConnected(context)) {
			handler.sendMessage(buildMessage(1, url, requestCode, params, result, null));
			return;
		}
		if (progressHost != null) {
			progressHost.showProgressBar();
		}
		// The hide and the delivery are posted to the main looper, so they run on the main thread
		// and not on the worker.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// call catches every Exception, so the worker always produces a Message and the
				// progress bar is always hidden.
				final Message msg = call(url, requestCode, params, result, post);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressHost != null) {
							progressHost.hideProgressBar();
						}
						// The caller's Handler decides, through its own looper, which thread
						// handles the answer.
						handler.sendMessage(msg);
					}
				});
			}
		}).start();
	}

	private Message call(String url, int requestCode, Bundle params, BaseResult result, boolean post) {
		String body = null;
		int what;
		try {
			// buildRequest runs inside the try, so malformed text under json_post_body or an
			// unreadable file also ends as what 3, not as a crash.
			HttpResponse response = new HttpRequester(context).execute(buildRequest(url, params, post));
			// The body is read before the status is checked, so a 5xx answer still carries its
			// body in json_result.
			body = HttpRequester.readBody(response);
			// The HTTP status is checked first; e.g. 503 gives 5 even if the body also says 401.
			if (response.getStatusLine().getStatusCode() >= 500) {
				what = 5;
			} else if (isSessionInvalid(body)) {
				what = 4;
			} else {
				what = 0;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			// body stays null here when the failure came before or during reading.
			what = isTimeout(e) ? 2 : 3;
		}
		return buildMessage(what, url, requestCode, params, result, body);
	}

	private static boolean isSessionInvalid(String body) {
		try {
			// optInt gives 0 for a missing or non-numeric field, and text that is not a JSON
			// object gives false, so only an explicit 401 counts.
			return new JSONObject(body).optInt("status") == 401;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Walks the cause chain, so a timeout wrapped in another exception still counts;
	 * SocketTimeoutException and ConnectTimeoutException are InterruptedIOException subclasses.
	 */
	private static boolean isTimeout(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof InterruptedIOException) {
				return true;
			}
		}
		return false;
	}

	private static Message buildMessage(int what, String url, int requestCode, Bundle params, BaseResult result,
			String body) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		// The key is named requestUrl but holds the caller's request code; the URL itself goes
		// under json_url.
		data.putInt("requestUrl", requestCode);
		data.putString("json_result", body);
		data.putString("json_url", url);
		data.putBundle("json_bundle", params);
		if (result != null) {
			// vo_value is absent, not null, when no result was given.
			data.putSerializable("vo_value", result);
		}
		msg.setData(data);
		return msg;
	}

	/**
	 * Method choice, in order: any file key gives a multipart POST; otherwise a JSON body gives a
	 * JSON POST with the plain keys in the URL query; otherwise the post flag gives a form POST;
	 * otherwise a GET with the query.
	 */
	private HttpRequestBase buildRequest(String url, Bundle params, boolean post) throws IOException, JSONException {
		StringBuilder query = new StringBuilder();
		JSONObject json = null;
		Bundle files = new Bundle();
		// The whole body is parsed first, so json_prefix fields merge into it; e.g. {"a":1} plus
		// json_prefixb=2 gives {"a":1,"b":2}.
		if (params.containsKey(JSON_POST_BODY)) {
			json = new JSONObject(params.getString(JSON_POST_BODY));
		} else if (params.containsKey(JSON_KEY)) {
			json = new JSONObject(params.getString(JSON_KEY));
		}
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (JSON_POST_BODY.equals(key) || JSON_KEY.equals(key)) {
				continue;
			} else if (key.startsWith(JSON_PREFIX)) {
				if (json == null) {
					json = new JSONObject();
				}
				json.put(key.substring(JSON_PREFIX.length()), toJsonValue(value));
			} else if (key.startsWith(FileDirs.filePrefix)) {
				// Only the path is stored, as text; multipart opens the file later.
				files.putString(key.substring(FileDirs.filePrefix.length()), String.valueOf(value));
			} else if (value != null) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(encode(key)).append('=').append(encode(String.valueOf(value)));
			}
		}

		if (!files.isEmpty()) {
			// Uses the bare URL; the plain keys travel as text parts, which multipart reads again
			// from params, and any JSON body is not sent.
			HttpPost request = new HttpPost(url);
			// The boundary comes from the current time, so it changes per request.
			String boundary = "----EnjoyStudy" + System.currentTimeMillis();
			request.setEntity(multipart(boundary, params, files));
			request.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
			return request;
		}
		if (json != null) {
			HttpPost request = new HttpPost(withQuery(url, query));
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			entity.setContentType("application/json; charset=utf-8");
			request.setEntity(entity);
			return request;
		}
		if (post) {
			// The form body is the same encoded query text that a GET would put in the URL.
			HttpPost request = new HttpPost(url);
			StringEntity entity = new StringEntity(query.toString(), "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded; charset=utf-8");
			request.setEntity(entity);
			return request;
		}
		return new HttpGet(withQuery(url, query));
	}

	/**
	 * Text that is a JSON object or array is put as JSON; other values as they are typed.
	 */
	private static Object toJsonValue(Object value) {
		// Trimming only affects the JSON detection; if parsing fails, the untrimmed original text
		// is put.
		if (value instanceof String) {
			String text = ((String) value).trim();
			try {
				if (text.startsWith("{")) {
					return new JSONObject(text);
				} else if (text.startsWith("[")) {
					return new JSONArray(text);
				}
			} catch (JSONException e) {
				// plain text that only starts like JSON
			}
		}
		// Null becomes JSONObject.NULL because JSONObject.put with null would remove the key
		// instead of sending null.
		return value == null ? JSONObject.NULL : value;
	}

	private static String withQuery(String url, StringBuilder query) {
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, "UTF-8");
	}

	/**
	 * A multipart body: one text part per plain key, one file part per "file_" key.
	 */
	private static ByteArrayEntity multipart(String boundary, Bundle params, Bundle files) throws IOException {
		// The whole body, file bytes included, is built in memory before sending.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			// Skips the same keys buildRequest treats specially, so only plain non-null values
			// become text parts.
			if (value == null || key.startsWith(FileDirs.filePrefix) || key.startsWith(JSON_PREFIX)
					|| JSON_POST_BODY.equals(key) || JSON_KEY.equals(key)) {
				continue;
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
					+ value + "\r\n").getBytes("UTF-8"));
		}
		Iterator<String> names = files.keySet().iterator();
		while (names.hasNext()) {
			String name = names.next();
			File file = new File(files.getString(name));
			// The part's filename is the last segment of the stored path.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// The stream is closed even if a read fails; the IOException then reaches call and
				// gives what 3.
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter has -- on both sides of the boundary, which ends the multipart
		// body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return new ByteArrayEntity(out.toByteArray());
	}
}

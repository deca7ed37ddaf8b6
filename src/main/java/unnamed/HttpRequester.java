package unnamed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.util.EntityUtils;

/**
 * Sends a request through the shared client (HttpClientManager). It sends the stored cookie and
 * keeps the one the server sets (PrefsStore). While enabled with compress on, it asks for gzip
 * answers and unpacks them.
 */
public class HttpRequester {
	// MyApplication configures a requester once at start and keeps no reference to it, so the
	// switches hold for the whole process.
	private static boolean enabled = true;
	private static boolean compress = false;
	private Context context;

	public HttpRequester(Context context) {
		this.context = context;
	}

	public void setEnabled(boolean enabled) {
		HttpRequester.enabled = enabled;
	}

	public void setCompress(boolean compress) {
		HttpRequester.compress = compress;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the answer; its body is read with readBody. Failures are thrown as they come from
	 * HttpClientManager (the cause is the original exception).
	 */
	public HttpResponse execute(HttpRequestBase request) throws Exception {
		Application app = (Application) context.getApplicationContext();
		// The cookie is handled here, not by the client's own cookie store.
		request.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.IGNORE_COOKIES);
		String cookie = PrefsStore.getCookie(app);
		if (!TextUtils.isEmpty(cookie)) {
			request.addHeader("Cookie", cookie);
		}
		if (enabled && compress) {
			request.addHeader("Accept-Encoding", "gzip");
		}
		URI uri = request.getURI();
		HttpResponse response = HttpClientManager.getInstance().execute(
				new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);
		Header setCookie = response.getFirstHeader("Set-Cookie");
		if (setCookie != null) {
			PrefsStore.setCookie(app, setCookie.getValue().split(";")[0]);
		}
		return response;
	}

	/**
	 * The answer's body as UTF-8 text ("" when it has none); reading it frees the connection.
	 */
	public static String readBody(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return "";
		}
		Header encoding = entity.getContentEncoding();
		if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
			InputStream in = new GZIPInputStream(entity.getContent());
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		}
		return EntityUtils.toString(entity, "UTF-8");
	}
}

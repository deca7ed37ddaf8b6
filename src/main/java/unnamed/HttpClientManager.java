/*
 * Provides one process-wide Apache DefaultHttpClient, built on the first getInstance call. It uses
 * fixed HTTP/1.1 parameters and a thread-safe pooled connection manager registered for http on
 * port 80 and https on port 443. Callers send requests through execute and can read or adjust the
 * shared parameters through getParams. If building the scheme registry or the pool throws, the
 * instance is built from the same parameters alone.
 */
package unnamed;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientManager {
    private final DefaultHttpClient client;
    /**
     * Created once and never reset, so parameters changed through getParams persist for the life
     * of the process.
     */
    private static HttpClientManager instance;

    private HttpClientManager(final HttpParams params) {
        client = new DefaultHttpClient(params);
    }

    private HttpClientManager(final ClientConnectionManager ccm, final HttpParams params) {
        client = new DefaultHttpClient(ccm, params);
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first callers all
     * receive the same instance.
     */
    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            // 创建 HttpParams 以用来设置 HTTP 参数
            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setStaleCheckingEnabled(params, true);
            params.setBooleanParameter("http.protocol.expect-continue",
                    false);
            // The pool allows 50 connections overall and 30 per route, and a caller waits up to
            // 1000 ms for a free pooled connection.
            ConnManagerParams.setMaxTotalConnections(params, 50);
            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
            ConnManagerParams.setMaxConnectionsPerRoute(params,
                    connPerRoute);
            ConnManagerParams.setTimeout(params, 1000);
            // Connect and read timeouts are both 20000 ms, with 16384-byte socket buffers.
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            HttpConnectionParams.setSocketBufferSize(params, 16384);
            HttpProtocolParams.setUseExpectContinue(params, false);
            HttpClientParams.setRedirecting(params, true);
            HttpClientParams.setAuthenticating(params, false);
            HttpProtocolParams.setUserAgent(params, "msp");

            // 设置我们的 HttpClient 支持 HTTP 和 HTTPS 两种模式
            try {

                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                // The strict verifier requires certificate host names to match the requested host.
                sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

                Scheme httpsScheme = new Scheme("https", sf, 443);
                Scheme httpScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);

                SchemeRegistry schreg = new SchemeRegistry();
                schreg.register(httpsScheme);
                schreg.register(httpScheme);

                // The thread-safe manager lets several threads share this one client; the catch
                // path instead leaves DefaultHttpClient to use its own default connection manager.
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                        params, schreg);
                instance = new HttpClientManager(ccm, params);
            } catch (Exception e) {
                LogUtil.logException(e);
                LogUtil.log("不应该执行到的地方");
                instance = new HttpClientManager(params);
            }
        }

        return instance;
    }

    public HttpParams getParams() {
        return client.getParams();
    }

    /**
     * Any failure from the client, including IOException, is rethrown as a plain Exception whose
     * cause is the original.
     */
    public HttpResponse execute(HttpHost target, HttpRequest request)
            throws Exception {
        try {
            final HttpResponse httpResponse = client.execute(target, request);
            return httpResponse;
        } catch (final Exception e) {
            throw new Exception(e);
        }
    }
}

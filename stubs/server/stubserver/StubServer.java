// Stand-in for the app's own backend (test code): a small HTTP server on 127.0.0.1:18080 (the port the app's
// manifest setting names) that keeps its data in memory (State) and answers every endpoint the app calls.
// Tests start it with StubServer.get(); `java -cp ... stubserver.StubServer` runs it alone.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static final int PORT = 18080;
	public static final String HOST = "http://127.0.0.1:" + PORT;
	/** JVM-wide: stops the server a test sandbox (another class loader) started before, to free the port. */
	private static final String STOP_KEY = "stubserver.stop";

	private static StubServer instance;

	private final State state = new State(HOST);
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer server;
	private ExecutorService executor;
	private final AtomicInteger busy = new AtomicInteger();
	private volatile long lastDone;

	/** A non-JSON answer (image, page, file): sent as it is. */
	public static final class Raw {
		final int code;
		final String type;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this(200, type, body);
		}

		public Raw(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** A JSON answer with its own envelope message, and extra fields beside data (e.g. systemMessage). */
	public static final class Reply {
		final String message;
		final Object data;
		final JSONObject top;

		public Reply(String message, Object data, JSONObject top) {
			this.message = message;
			this.data = data;
			this.top = top;
		}
	}

	StubServer() {
		CoreApi.register(this);
		FrameApi.register(this);
		TeacherApi.register(this);
		MessageApi.register(this);
		MineApi.register(this);
	}

	/** Starts the server once per JVM and returns it. */
	public static synchronized StubServer get() {
		if (instance == null) {
			StubServer s = new StubServer();
			s.start();
			instance = s;
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException {
		get();
		System.out.println("stubserver: listening on " + HOST);
		Thread.currentThread().join();
	}

	/** Waits (5 s at most) until no request has been running for a while: its client has had its answer. */
	public void awaitQuiet() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end && (busy.get() > 0 || System.currentTimeMillis() - lastDone < 200)) {
			Thread.sleep(20);
		}
	}

	public State state() {
		return state;
	}

	/** The SMS code getcode last "sent" to the phone (it is printed to the log too), or null. */
	public String lastCode(String phone) {
		synchronized (state) {
			String code = null;
			for (JSONObject row : state.where("smscodes", "phone", phone)) {
				code = row.optString("code");
			}
			return code;
		}
	}

	/** Registers an endpoint; a path ending in "/" answers every path under it. */
	public void route(String path, Route r) {
		routes.put(path, r);
	}

	private void start() {
		try {
			server = bind();
		} catch (BindException e) {
			Object stop = System.getProperties().get(STOP_KEY);
			if (!(stop instanceof Runnable)) {
				throw new IllegalStateException("stubserver: port " + PORT + " in use", e);
			}
			((Runnable) stop).run();
			try {
				server = bind();
			} catch (IOException e2) {
				throw new IllegalStateException(e2);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", ex -> {
			busy.incrementAndGet();
			try {
				handle(ex);
			} finally {
				lastDone = System.currentTimeMillis();
				busy.decrementAndGet();
			}
		});
		// the server's dispatcher thread takes its daemon flag from the thread that starts it
		Thread starter = new Thread(server::start, "stubserver-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.getProperties().put(STOP_KEY, (Runnable) this::stop);
	}

	private static HttpServer bind() throws IOException {
		return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
	}

	private void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private Route find(String path) {
		Route r = routes.get(path);
		String best = null;
		if (r == null) {
			for (String p : routes.keySet()) {
				if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
					best = p;
				}
			}
			r = best == null ? null : routes.get(best);
		}
		return r;
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		JSONObject env = new JSONObject();
		Object data = null;
		try {
			Req req = new Req(state, ex);
			Route r = find(req.path());
			if (r == null) {
				code = 404;
				env.put("status", 404).put("message", "not found: " + req.path());
			} else {
				data = r.handle(req);
				if (data instanceof Raw) {
					Raw raw = (Raw) data;
					send(ex, raw.code, raw.type, raw.body);
					return;
				}
				env.put("status", 200).put("message", "ok");
				if (data instanceof Reply) {
					Reply reply = (Reply) data;
					env.put("message", reply.message);
					for (String key : reply.top == null ? new java.util.HashSet<String>() : reply.top.keySet()) {
						env.put(key, reply.top.get(key));
					}
					data = reply.data;
				}
			}
		} catch (ApiError e) {
			env = new JSONObject();
			data = null;
			try {
				env.put("status", e.status).put("message", e.getMessage());
			} catch (Exception ignored) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			env = new JSONObject();
			data = null;
			try {
				env.put("status", 500).put("message", "服务器错误");
			} catch (Exception ignored) {
			}
		}
		try {
			env.put("data", data == null ? JSONObject.NULL : data);
		} catch (Exception ignored) {
		}
		send(ex, code, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}

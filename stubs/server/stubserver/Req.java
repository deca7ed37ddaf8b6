// Stand-in for the app's own backend (test code): one request to the stand-in server. Parameters come from
// the query, a form-urlencoded body, a JSON body or the text parts of a multipart/form-data body alike.
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class Req {

	private static final int PAGE_SIZE = 10;

	private final State state;
	private final String path;
	private final Map<String, String> query = new HashMap<String, String>();
	private final Map<String, String> form = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileNames = new HashMap<String, String>();
	private JSONObject json = new JSONObject();

	Req(State state, HttpExchange ex) throws IOException {
		this.state = state;
		this.path = ex.getRequestURI().getPath();
		parseForm(ex.getRequestURI().getRawQuery(), query);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, type);
		} else if (body.length > 0) {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				try {
					json = new JSONObject(text);
				} catch (Exception e) {
					parseForm(text, form);
				}
			} else {
				parseForm(text, form);
			}
		}
	}

	public String path() {
		return path;
	}

	/** A parameter from the JSON body, the form/multipart body or the query (a JSON object/array as its text). */
	public String get(String key) {
		if (json.has(key) && !json.isNull(key)) {
			return String.valueOf(json.opt(key));
		}
		if (form.containsKey(key)) {
			return form.get(key);
		}
		return query.get(key);
	}

	public String get(String key, String def) {
		String v = get(key);
		return v == null ? def : v;
	}

	public int getInt(String key, int def) {
		try {
			return (int) Double.parseDouble(get(key));
		} catch (Exception e) {
			return def;
		}
	}

	public long getLong(String key, long def) {
		try {
			String v = get(key).trim();
			return v.contains(".") ? (long) Double.parseDouble(v) : Long.parseLong(v);
		} catch (Exception e) {
			return def;
		}
	}

	public double getDouble(String key, double def) {
		try {
			return Double.parseDouble(get(key));
		} catch (Exception e) {
			return def;
		}
	}

	/** The JSON body, or an empty object. */
	public JSONObject json() {
		return json;
	}

	/** The users row named by the userid + token parameters, or null. */
	public JSONObject user() {
		String userid = get("userid");
		String token = get("token");
		if (userid == null || token == null) {
			return null;
		}
		synchronized (state) {
			JSONObject u = state.find("users", "userID", userid);
			return u != null && token.equals(u.optString("token")) ? u : null;
		}
	}

	public JSONObject needUser() throws ApiError {
		JSONObject u = user();
		if (u == null) {
			throw new ApiError(401, "请先登录");
		}
		return u;
	}

	/** The bytes of a multipart file part, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	/** The file name a multipart file part was sent with, or null. */
	public String fileName(String name) {
		return fileNames.get(name);
	}

	private int page() {
		return getInt("p", 1);
	}

	/** The rows of the requested page (p, 10 rows a page). */
	public <T> List<T> page(List<T> rows) {
		int from = Math.max(0, (page() - 1) * PAGE_SIZE);
		return rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size()));
	}

	/** 1 when rows go on after the requested page, else 0 (the answers' isMore). */
	public int more(List<?> rows) {
		return rows.size() > Math.max(1, page()) * PAGE_SIZE ? 1 : 0;
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String type) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim();
		if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the next boundary
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerParam(head, "name");
			String fileName = headerParam(head, "filename");
			if (name != null) {
				if (fileName != null) {
					files.put(name, data);
					fileNames.put(name, fileName);
				} else {
					form.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String param) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(param + "=")) {
					String v = part.substring(param.length() + 1);
					return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

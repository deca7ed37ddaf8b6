// Stand-in for the app's own backend (test code): the in-memory tables of the stand-in server,
// seeded from seed.json beside this file.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class State {

	static final String SEED_RESOURCE = "/stubserver/seed.json";

	private final String host;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

	State(String host) {
		this.host = host;
		reset();
	}

	/** Back to the seed: each test starts from the same data. */
	public synchronized void reset() {
		tables.clear();
		try {
			JSONObject seed = new JSONObject(readSeed());
			Iterator<String> keys = seed.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				JSONArray rows = seed.getJSONArray(name);
				List<JSONObject> table = table(name);
				for (int i = 0; i < rows.length(); i++) {
					table.add(rows.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stubserver: cannot load " + SEED_RESOURCE, e);
		}
	}

	/** seed.json from the class path (Maven copies it there with the test resources). */
	private static String readSeed() throws IOException {
		try (InputStream in = State.class.getResourceAsStream(SEED_RESOURCE)) {
			if (in == null) {
				throw new IOException("seed.json not found");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The time now as the tables write it, "yyyy-MM-dd HH:mm": the date is its first 10 characters, the time its last 5. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public String host() {
		return host;
	}

	public String imageUrl(String name) {
		return host + "/img/" + name + ".png";
	}

	/** The rows of a table (created empty if absent); callers change it under the State's lock. */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<JSONObject>();
			tables.put(name, table);
		}
		return table;
	}

	public synchronized JSONObject find(String table, String field, Object value) {
		String text = String.valueOf(value);
		for (JSONObject row : table(table)) {
			if (row.has(field) && text.equals(String.valueOf(row.opt(field)))) {
				return row;
			}
		}
		return null;
	}

	public synchronized List<JSONObject> where(String table, String field, Object value) {
		String text = String.valueOf(value);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (row.has(field) && text.equals(String.valueOf(row.opt(field)))) {
				rows.add(row);
			}
		}
		return rows;
	}

	public synchronized long nextId(String table, String idField) {
		long max = 0;
		for (JSONObject row : table(table)) {
			max = Math.max(max, row.optLong(idField));
		}
		return max + 1;
	}

	public synchronized JSONObject insert(String table, JSONObject row) {
		table(table).add(row);
		return row;
	}
}

/*
 * Part of the backend stand-in (see StubServer): the in-memory store. Each data/<table>.json file
 * (a JSON array of objects) seeds the table of that name; data/images holds the images served at
 * /images/<name>.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	public final File imageDir;

	private Store(File imageDir) {
		this.imageDir = imageDir;
	}

	static Store load(File dataDir) throws IOException {
		Store store = new Store(new File(dataDir, "images"));
		File[] files = dataDir.listFiles();
		if (files == null) {
			throw new IOException("no data folder at " + dataDir.getAbsolutePath());
		}
		for (File file : files) {
			if (file.getName().endsWith(".json")) {
				String table = file.getName().substring(0, file.getName().length() - 5);
				JsonArray rows = JsonParser.parseString(
						new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
				for (JsonElement row : rows) {
					store.insert(table, row.getAsJsonObject());
				}
			}
		}
		return store;
	}

	public List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds the row; a row without an "id" gets the next one of its table. */
	public JsonObject insert(String table, JsonObject row) {
		int id;
		if (row.has("id")) {
			id = Json.num(row, "id");
		} else {
			id = nextId(table);
			row.addProperty("id", String.valueOf(id));
		}
		Integer last = lastIds.get(table);
		lastIds.put(table, last == null ? id : Math.max(last, id));
		table(table).add(row);
		return row;
	}

	private int nextId(String table) {
		Integer last = lastIds.get(table);
		return last == null ? 1 : last + 1;
	}

	public JsonObject find(String table, String id) {
		return first(table, "id", id);
	}

	/** The first row whose field, read as a string, equals value; null when none does. */
	public JsonObject first(String table, String field, String value) {
		for (JsonObject row : table(table)) {
			if (Json.str(row, field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	public List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : table(table)) {
			if (Json.str(row, field).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	public boolean remove(String table, JsonObject row) {
		return table(table).remove(row);
	}

	/** The signed-in user of a token, or null. */
	public JsonObject userOfToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		JsonObject session = first("sessions", "token", token);
		return session == null ? null : find("users", Json.str(session, "user_id"));
	}

	/** Rows of one page: page counted from 1, limit rows a page. */
	public static <T> List<T> page(List<T> rows, int page, int limit) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * limit);
		return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from,
				Math.min(rows.size(), from + limit)));
	}

	public static JsonArray asArray(List<JsonObject> rows) {
		return Json.arr(rows);
	}
}

/*
 * Part of the backend stand-in (see StubServer): small JSON builders over Gson's tree.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

public class Json {

	private Json() {
	}

	/** An object from key, value pairs; values may be JsonElements, strings, numbers or booleans. */
	public static JsonObject obj(Object... keyValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			object.add((String) keyValues[i], of(keyValues[i + 1]));
		}
		return object;
	}

	public static JsonArray arr(Collection<? extends JsonElement> elements) {
		JsonArray array = new JsonArray();
		for (JsonElement element : elements) {
			array.add(element);
		}
		return array;
	}

	public static JsonElement of(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		} else if (value instanceof JsonElement) {
			return (JsonElement) value;
		} else if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		} else if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		return new JsonPrimitive(value.toString());
	}

	/** A member as a string ("" when missing or null). */
	public static String str(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString()
				: value.toString();
	}

	public static int num(JsonObject object, String key) {
		try {
			return Integer.parseInt(str(object, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static JsonObject copy(JsonObject object) {
		return object.deepCopy();
	}
}

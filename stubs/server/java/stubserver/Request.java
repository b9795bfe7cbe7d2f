/*
 * Part of the backend stand-in (see StubServer): one request as the handlers read it.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	public final String method;
	public final String path;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	public final byte[] body;
	public final String contentType;
	/** Groups of the route's pattern that matched the path. */
	public String[] groups = new String[0];

	Request(String method, URI uri, byte[] body, String contentType) {
		this.method = method;
		this.path = uri.getRawPath();
		this.body = body;
		this.contentType = contentType == null ? "" : contentType;
		parseForm(uri.getRawQuery(), query);
		if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(bodyText(), query);
		}
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	public String param(String name) {
		String value = query.get(name);
		return value == null || value.equals("null") ? null : value;
	}

	public String param(String name, String fallback) {
		String value = param(name);
		return value == null || value.isEmpty() ? fallback : value;
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public String group(int i) {
		return groups[i];
	}

	public String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body as a JSON object; an empty object for an empty or non-JSON body. */
	public JsonObject json() {
		try {
			JsonElement element = JsonParser.parseString(bodyText());
			return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}
}

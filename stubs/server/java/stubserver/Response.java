/*
 * Part of the backend stand-in (see StubServer): an answer, mostly JSON.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Response {
	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	public final int status;
	public final String contentType;
	public final byte[] body;

	Response(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Response json(JsonElement json) {
		return new Response(200, "application/json; charset=utf-8",
				GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	/** {"result": 0} plus the given members. */
	public static Response ok(Object... keyValues) {
		JsonObject object = Json.obj(keyValues);
		object.addProperty("result", 0);
		return json(object);
	}

	/** The app's error shape: a non-zero result with a message, HTTP 200 as the app reads it. */
	public static Response fail(int result, String message) {
		return json(Json.obj("result", result, "message", message, "error", message));
	}

	public static Response error(int status, String message) {
		return new Response(status, "application/json; charset=utf-8",
				GSON.toJson(Json.obj("result", 1, "error", message)).getBytes(StandardCharsets.UTF_8));
	}

	public static Response bytes(String contentType, byte[] body) {
		return new Response(200, contentType, body);
	}

	public static Response html(String html) {
		return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}

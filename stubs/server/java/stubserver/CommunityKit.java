/*
 * Part of the backend stand-in (see StubServer): what the community routes share: parameters from
 * the query or the JSON body, the signed-in user, paging, and the embedded JSON (user summary,
 * outfit, comment, images) built from the store's rows.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class CommunityKit {

	static final String IMG = "http://img.fashion-app.example/images/";

	final Store store;

	CommunityKit(Store store) {
		this.store = store;
	}

	// ---- request ----

	/** A parameter from the query, else from the JSON body (top level, then its nested objects). */
	static String param(Request request, String name) {
		String value = request.param(name);
		if (value != null && !value.isEmpty()) {
			return value;
		}
		JsonObject body = request.json();
		if (body.has(name) && !body.get(name).isJsonNull()) {
			return Json.str(body, name);
		}
		for (String key : body.keySet()) {
			JsonElement inner = body.get(key);
			if (inner.isJsonObject() && inner.getAsJsonObject().has(name)) {
				return Json.str(inner.getAsJsonObject(), name);
			}
			if (inner.isJsonPrimitive() && inner.getAsString().startsWith("{")) {
				// 有的请求把对象再编码成字符串放进 "request"
				try {
					JsonObject nested = com.google.gson.JsonParser.parseString(inner.getAsString()).getAsJsonObject();
					if (nested.has(name)) {
						return Json.str(nested, name);
					}
				} catch (RuntimeException e) {
					// 不是 JSON
				}
			}
		}
		return null;
	}

	/** The JSON body's object under key, or the body itself when it has no such member. */
	static JsonObject bodyPart(Request request, String key) {
		JsonObject body = request.json();
		return body.has(key) && body.get(key).isJsonObject() ? body.getAsJsonObject(key) : body;
	}

	JsonObject me(Request request) {
		return store.userOfToken(request.param("token"));
	}

	static Response needLogin() {
		return Response.fail(1, "请先登录");
	}

	static int limit(Request request, int fallback) {
		int limit = request.intParam("limit", request.intParam("per_page", fallback));
		return limit <= 0 ? fallback : limit;
	}

	static int page(Request request) {
		return Math.max(1, request.intParam("page", request.intParam("current_page", 1)));
	}

	/** One page of rows (newest first as given): page/limit, or the since-ids the app sends. */
	static List<JsonObject> pageOf(Request request, List<JsonObject> rows, int fallbackLimit) {
		int limit = limit(request, fallbackLimit);
		String maxId = request.param("max_id", request.param("last_id", ""));
		String sinceId = request.param("since_id", "");
		if (!maxId.isEmpty() || !sinceId.isEmpty()) {
			List<JsonObject> kept = new ArrayList<JsonObject>();
			for (JsonObject row : rows) {
				int id = Json.num(row, "id");
				if ((maxId.isEmpty() || id < toInt(maxId)) && (sinceId.isEmpty() || id > toInt(sinceId))) {
					kept.add(row);
				}
			}
			return Store.page(kept, 1, limit);
		}
		return Store.page(rows, page(request), limit);
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** {"result":0, key:[views], total_count, total_found, current_page, more_pages, updated_count}. */
	static Response list(Request request, String key, List<JsonObject> all, List<JsonObject> views) {
		int limit = limit(request, 10);
		int page = page(request);
		JsonObject answer = Json.obj(key, Json.arr(views), "total_count", all.size(), "total_found", all.size(),
				"current_page", page, "total_pages", (all.size() + limit - 1) / Math.max(1, limit),
				"more_pages", page * limit < all.size() ? 1 : 0, "updated_count", page == 1 ? recent(all) : 0,
				"result", 0);
		return Response.json(answer);
	}

	/** How many of the rows were made in the last day. */
	static int recent(List<JsonObject> rows) {
		String dayAgo = time(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		int n = 0;
		for (JsonObject row : rows) {
			if (Json.str(row, "created_at").compareTo(dayAgo) > 0) {
				n++;
			}
		}
		return n;
	}

	static String now() {
		return time(new Date());
	}

	static String time(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(date);
	}

	/** Rows newest first (by id, larger is newer). */
	static List<JsonObject> newestFirst(List<JsonObject> rows) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Json.num(b, "id") - Json.num(a, "id");
			}
		});
		return sorted;
	}

	static boolean contains(JsonObject row, String field, String text) {
		return Json.str(row, field).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
	}

	static List<String> strings(JsonObject row, String field) {
		List<String> values = new ArrayList<String>();
		if (row.has(field) && row.get(field).isJsonArray()) {
			for (JsonElement e : row.getAsJsonArray(field)) {
				values.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
			}
		}
		return values;
	}

	static JsonArray stringArray(List<String> values) {
		JsonArray array = new JsonArray();
		for (String value : values) {
			array.add(value);
		}
		return array;
	}

	int count(String table, String field, String value) {
		return store.where(table, field, value).size();
	}

	// ---- likes and follows ----

	JsonObject like(JsonObject viewer, String type, String targetId) {
		if (viewer == null) {
			return null;
		}
		for (JsonObject like : store.where("likes", "target_id", targetId)) {
			if (Json.str(like, "target_type").equals(type) && Json.str(like, "user_id").equals(Json.str(viewer, "id"))) {
				return like;
			}
		}
		return null;
	}

	/** The viewer's like id of a target, "0" when none. */
	String likeId(JsonObject viewer, String type, String targetId) {
		JsonObject like = like(viewer, type, targetId);
		return like == null ? "0" : Json.str(like, "id");
	}

	int likesOf(String type, String targetId) {
		int n = 0;
		for (JsonObject like : store.where("likes", "target_id", targetId)) {
			if (Json.str(like, "target_type").equals(type)) {
				n++;
			}
		}
		return n;
	}

	JsonObject follow(String followerId, String userId) {
		for (JsonObject follow : store.where("follows", "user_id", followerId)) {
			if (Json.str(follow, "target_id").equals(userId)) {
				return follow;
			}
		}
		return null;
	}

	List<JsonObject> followersOf(String userId) {
		return store.where("follows", "target_id", userId);
	}

	List<JsonObject> followingsOf(String userId) {
		return store.where("follows", "user_id", userId);
	}

	// ---- views ----

	/** Everything the app reads of a user (User, CafeUser.User, CafeCommonUser), counts computed. */
	JsonObject userView(JsonObject user, JsonObject viewer) {
		JsonObject view = Json.copy(user);
		view.remove("mobile");
		view.remove("password");
		view.remove("auth_key");
		view.remove("device_id");
		view.remove("shangou_mobile");
		view.remove("notes_seen_at");
		String id = Json.str(user, "id");
		view.addProperty("user_id", id);
		view.addProperty("display_name", Json.str(user, "name"));
		view.addProperty("is_gril", Json.str(user, "is_girl"));
		int dapeis = store.where("dapeis", "user_id", id).size();
		int dapeiLikes = 0;
		for (JsonObject dapei : store.where("dapeis", "user_id", id)) {
			dapeiLikes += likesOf("Item", Json.str(dapei, "id"));
		}
		view.addProperty("followers_count", String.valueOf(followersOf(id).size()));
		view.addProperty("following_count", String.valueOf(followingsOf(id).size()));
		view.addProperty("dapei_count", String.valueOf(dapeis));
		view.addProperty("v_dapei_count", String.valueOf(dapeis));
		view.addProperty("posts_count", String.valueOf(store.where("dapeis", "user_id", id).size()));
		view.addProperty("dapei_likes_count", String.valueOf(dapeiLikes));
		view.addProperty("is_following", viewer != null && follow(Json.str(viewer, "id"), id) != null ? "1" : "0");
		view.addProperty("checked", checkedToday(user) ? "1" : "0");
		view.addProperty("check_times", String.valueOf(Json.num(user, "check_times")));
		view.addProperty("money", String.valueOf(Json.num(user, "coin")));
		JsonObject experience = experience(user);
		view.add("experience", experience);
		// level is the expert standing the app reads (0 none, 1 applied, 2 expert); LV is experience.level
		view.addProperty("level", Json.str(user, "daren").equals("1") ? "2" : user.has("daren_apply") ? "1" : "0");
		view.addProperty("fashion_level", Json.str(experience, "name"));
		view.addProperty("score", Json.str(experience, "score"));
		return view;
	}

	/** The small user shown beside an outfit, comment or answer. */
	JsonObject userSummary(String userId, JsonObject viewer) {
		JsonObject user = store.find("users", userId);
		if (user == null) {
			return Json.obj("user_id", userId, "name", "", "display_name", "", "avatar_img_small", "",
					"avatar_img_medium", "", "is_following", "0");
		}
		JsonObject full = userView(user, viewer);
		JsonObject view = new JsonObject();
		for (String key : new String[] { "user_id", "name", "display_name", "avatar_img_small", "avatar_img_medium",
				"bg_img", "city", "is_girl", "is_gril", "desc", "level", "fashion_level", "followers_count",
				"following_count", "dapei_count", "dapei_likes_count", "is_following", "experience", "honour" }) {
			if (full.has(key)) {
				view.add(key, full.get(key));
			}
		}
		return view;
	}

	static boolean checkedToday(JsonObject user) {
		return Json.str(user, "last_check_in").equals(now().substring(0, 10));
	}

	/** Level and score from the user's points: 100 points a level. */
	static JsonObject experience(JsonObject user) {
		int score = Json.num(user, "score");
		int level = score / 100 + 1;
		String[] names = { "时尚新人", "搭配学徒", "潮流达人", "风格先锋", "时尚教主" };
		return Json.obj("level", String.valueOf(level), "name", names[Math.min(level, names.length) - 1],
				"score", String.valueOf(score), "current_level_score", String.valueOf((level - 1) * 100),
				"next_level_score", String.valueOf(level * 100), "check_in_score", "5");
	}

	/** An outfit as Dapei, Item1, CafeCommonDapei and the list screens read it. */
	JsonObject dapeiView(JsonObject dapei, JsonObject viewer) {
		JsonObject view = Json.copy(dapei);
		String id = Json.str(dapei, "id");
		view.addProperty("dapei_id", id);
		view.addProperty("likes_count", String.valueOf(likesOf("Item", id)));
		view.addProperty("comments_count", String.valueOf(commentsOf("Item", id).size()));
		view.addProperty("dispose_count", String.valueOf(Json.num(dapei, "views")));
		view.addProperty("like_id", likeId(viewer, "Item", id));
		view.addProperty("share_url", "http://www.fashion-app.example/dapeis/" + id);
		JsonArray images = dapei.has("img_urls_large") ? dapei.getAsJsonArray("img_urls_large") : new JsonArray();
		String first = images.size() > 0 ? Json.str(images.get(0).getAsJsonObject(), "img_url") : "";
		view.addProperty("share_img", first);
		view.addProperty("dapei_img_url", first);
		view.addProperty("img_url", first);
		view.add("user", userSummary(Json.str(dapei, "user_id"), viewer));
		view.add("dapei_items", itemsOf(dapei, viewer));
		List<JsonObject> likers = new ArrayList<JsonObject>();
		for (JsonObject like : newestFirst(store.where("likes", "target_id", id))) {
			if (Json.str(like, "target_type").equals("Item") && likers.size() < 8) {
				likers.add(userSummary(Json.str(like, "user_id"), viewer));
			}
		}
		view.add("like_users", Json.arr(likers));
		view.remove("item_ids");
		return view;
	}

	List<JsonObject> dapeiViews(List<JsonObject> dapeis, JsonObject viewer) {
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject dapei : dapeis) {
			views.add(dapeiView(dapei, viewer));
		}
		return views;
	}

	/** The items of an outfit from the other half's items table (read only); unknown ids are left out. */
	JsonArray itemsOf(JsonObject dapei, JsonObject viewer) {
		JsonArray items = new JsonArray();
		for (String itemId : strings(dapei, "item_ids")) {
			JsonObject item = store.find("items", itemId);
			if (item == null) {
				item = store.first("items", "item_id", itemId);
			}
			if (item != null) {
				JsonObject view = Json.copy(item);
				view.addProperty("item_id", itemId);
				addItemLikes(view, itemId, viewer);
				items.add(view);
			}
		}
		return items;
	}

	/** The viewer's like of an item and its like and comment counts, as every item view carries them. */
	void addItemLikes(JsonObject view, String itemId, JsonObject viewer) {
		view.addProperty("like_id", likeId(viewer, "Sku", itemId));
		view.addProperty("likes_count", String.valueOf(likesOf("Sku", itemId)));
		view.addProperty("comments_count", String.valueOf(commentsOf("Sku", itemId).size()));
	}

	List<JsonObject> commentsOf(String type, String targetId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject comment : store.where("comments", "commentable_id", targetId)) {
			if (sameType(Json.str(comment, "commentable_type"), type)) {
				found.add(comment);
			}
		}
		return newestFirst(found);
	}

	/** Outfits are liked and commented as "Item" and sometimes named "Dapei". */
	static boolean sameType(String a, String b) {
		return a.equalsIgnoreCase(b) || (isDapeiType(a) && isDapeiType(b));
	}

	static boolean isDapeiType(String type) {
		return type.equalsIgnoreCase("Item") || type.equalsIgnoreCase("Dapei");
	}

	/** A comment as Comment (Gson) and CafeCommonComments (Jackson) read it. */
	JsonObject commentView(JsonObject comment, JsonObject viewer) {
		JsonObject view = Json.copy(comment);
		JsonObject user = userSummary(Json.str(comment, "user_id"), viewer);
		view.addProperty("user_name", Json.str(user, "name"));
		view.addProperty("user_img_small", Json.str(user, "avatar_img_small"));
		view.addProperty("created_time", Json.str(comment, "created_at").replace('T', ' ').substring(0,
				Math.min(16, Json.str(comment, "created_at").length())));
		view.addProperty("updated_at", Json.str(comment, "created_at"));
		view.add("user", user);
		String to = Json.str(comment, "to_user_id");
		view.add("to_user", to.isEmpty() ? com.google.gson.JsonNull.INSTANCE : userSummary(to, viewer));
		return view;
	}

	List<JsonObject> commentViews(List<JsonObject> comments, JsonObject viewer) {
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject comment : comments) {
			views.add(commentView(comment, viewer));
		}
		return views;
	}

	static JsonObject image(String url, int width, int height) {
		return Json.obj("img_url", url, "width", String.valueOf(width), "height", String.valueOf(height));
	}

	// ---- uploads ----

	/** Keeps uploaded image bytes (Base64 in the body) in table uploads; answers the URL they are served at. */
	String saveUpload(String base64, String type) {
		if (base64 == null || base64.isEmpty()) {
			return null;
		}
		String ext = type == null || type.isEmpty() ? "jpg" : type.replace("image/", "").replace("jpeg", "jpg");
		JsonObject row = store.insert("uploads", Json.obj("type", ext, "data", base64.replaceAll("\\s", "")));
		String name = "upload_" + Json.str(row, "id") + "." + ext;
		row.addProperty("name", name);
		return IMG + name;
	}
}

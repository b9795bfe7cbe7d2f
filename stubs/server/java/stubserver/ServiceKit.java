/*
 * Part of the backend stand-in (see StubServer): what the service routes (items, brands, shops,
 * areas, cart and orders, the collage studio) share: the signed-in user, paging, list answers and
 * the embedded JSON of items, brands, shops and offers built from the store's rows. Likes, comments
 * and user summaries come from the community half (CommunityKit), read only.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class ServiceKit {

	static final String IMG = "http://img.fashion-app.example/images/";
	static final String SITE = "http://www.fashion-app.example";

	final Store store;
	final CommunityKit kit;

	ServiceKit(Store store) {
		this.store = store;
		this.kit = new CommunityKit(store);
	}

	/** A handler that gets the signed-in user (or null) along with the request. */
	interface Handler {
		Response handle(Request request, JsonObject me);
	}

	void on(Router router, String method, String regex, final Handler handler) {
		router.add(method, regex, new Router.Handler() {
			@Override
			public Response handle(Request request) {
				return handler.handle(request, me(request));
			}
		});
	}

	/** The user of the token in the query, or else of a "token" in the JSON body. */
	JsonObject me(Request request) {
		String token = request.param("token");
		if (token == null || token.isEmpty()) {
			token = Json.str(request.json(), "token");
		}
		return store.userOfToken(token);
	}

	static String id(JsonObject row) {
		return Json.str(row, "id");
	}

	/** A row by its id, or by its own id field (item_id, brand_id ...). */
	JsonObject find(String table, String idField, String id) {
		if (id == null) {
			return null;
		}
		JsonObject row = store.find(table, id);
		return row != null ? row : store.first(table, idField, id);
	}

	static int page(Request request) {
		return Math.max(1, request.intParam("page", request.intParam("current_page", 1)));
	}

	static int limit(Request request, int fallback) {
		int limit = request.intParam("limit", request.intParam("per_page", fallback));
		return limit <= 0 ? fallback : limit;
	}

	/** {"result":0, key:[one page of views], and every count name the parsers read}. */
	static Response list(Request request, String key, List<JsonObject> all, List<JsonObject> views, int limit) {
		int page = page(request);
		return Response.ok(key, Json.arr(views), "total", all.size(), "total_count", all.size(), "total_found",
				all.size(), "all_count", all.size(), "current_page", page, "more_pages",
				page * limit < all.size() ? 1 : 0, "updated_count", page == 1 ? CommunityKit.recent(all) : 0);
	}

	static JsonObject image(String name, int width, int height) {
		return Json.obj("img_url", IMG + name, "width", String.valueOf(width), "height", String.valueOf(height));
	}

	static double num(JsonObject row, String key) {
		try {
			return Double.parseDouble(Json.str(row, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dparam(Request request, String name) {
		try {
			return Double.parseDouble(request.param(name, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean hasText(String s) {
		return s != null && !s.trim().isEmpty() && !s.equals("null");
	}

	static boolean contains(JsonObject row, String text, String... fields) {
		String needle = text.toLowerCase(Locale.ROOT);
		for (String field : fields) {
			if (Json.str(row, field).toLowerCase(Locale.ROOT).contains(needle)) {
				return true;
			}
		}
		return false;
	}

	/** Rows sorted newest first (by id). */
	static List<JsonObject> newestFirst(List<JsonObject> rows) {
		return CommunityKit.newestFirst(rows);
	}

	// ---- distance ----

	/** Metres between two points (degrees), -1 when the first point is unknown (0,0). */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		if (lat1 == 0 && lng1 == 0) {
			return -1;
		}
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** The display text of a distance: "350m", "1.2km", "-1" when unknown. */
	static String distanceText(double metres) {
		if (metres < 0) {
			return "-1";
		}
		return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.US, "%.1fkm", metres / 1000);
	}

	static double shopMetres(JsonObject shop, double lat, double lng) {
		return metres(lat, lng, num(shop, "weidu"), num(shop, "jindu"));
	}

	/** Shops sorted nearest first (unknown position keeps the store order). */
	static List<JsonObject> nearestFirst(List<JsonObject> shops, final double lat, final double lng) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(shops);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(shopMetres(a, lat, lng), shopMetres(b, lat, lng));
			}
		});
		return sorted;
	}

	// ---- views ----

	/** An item (单品) as Item, Sku and the studio read it; likes and comments as "Sku". */
	JsonObject itemView(JsonObject item, JsonObject viewer) {
		JsonObject view = Json.copy(item);
		String id = id(item);
		view.addProperty("item_id", id);
		view.addProperty("sku_id", id);
		kit.addItemLikes(view, id, viewer);
		JsonObject brand = find("brands", "brand_id", Json.str(item, "brand_id"));
		if (brand != null) {
			view.addProperty("brand_name", Json.str(brand, "name"));
			view.addProperty("wide_avatar_url", Json.str(brand, "wide_avatar_url"));
			view.addProperty("white_avatar_url", Json.str(brand, "white_avatar_url"));
			view.addProperty("black_avatar_url", Json.str(brand, "black_avatar_url"));
		}
		view.remove("properties");
		view.remove("shop_ids");
		return view;
	}

	List<JsonObject> itemViews(List<JsonObject> items, JsonObject viewer) {
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject item : items) {
			views.add(itemView(item, viewer));
		}
		return views;
	}

	/** The sizes and colours of an item to pick before it goes into the cart (OrderProperties.Item.Sku). */
	static JsonObject skuOptions(JsonObject item) {
		JsonArray images = item.has("img_urls_large") ? item.getAsJsonArray("img_urls_large") : new JsonArray();
		return Json.obj("id", id(item), "title", Json.str(item, "title"), "price", Json.str(item, "price"),
				"image_url", images.size() > 0 ? Json.str(images.get(0).getAsJsonObject(), "img_url") : Json.str(
						item, "img_normal_medium"), "properties", item.has("properties") ? item.get("properties")
						: new JsonArray());
	}

	/** The shops that sell an item. */
	List<JsonObject> shopsOf(JsonObject item) {
		List<JsonObject> shops = new ArrayList<JsonObject>();
		for (String shopId : CommunityKit.strings(item, "shop_ids")) {
			JsonObject shop = find("shops", "shop_id", shopId);
			if (shop != null) {
				shops.add(shop);
			}
		}
		return shops;
	}

	List<JsonObject> itemsOfBrand(String brandId) {
		return newestFirst(store.where("items", "brand_id", brandId));
	}

	/** A brand as Brand reads it; followed as "Brand". */
	JsonObject brandView(JsonObject brand, JsonObject viewer) {
		JsonObject view = Json.copy(brand);
		String id = id(brand);
		view.addProperty("brand_id", id);
		view.addProperty("like_id", kit.likeId(viewer, "Brand", id));
		view.addProperty("likes_count", String.valueOf(kit.likesOf("Brand", id)));
		view.addProperty("comments_count", String.valueOf(kit.commentsOf("Brand", id).size()));
		List<JsonObject> items = itemsOfBrand(id);
		view.addProperty("skus_count", String.valueOf(items.size()));
		view.addProperty("new_skus_count", String.valueOf(CommunityKit.recent(items)));
		double low = -1;
		double high = -1;
		for (JsonObject item : items) {
			double price = num(item, "price");
			low = low < 0 ? price : Math.min(low, price);
			high = Math.max(high, price);
		}
		view.addProperty("low_price", low < 0 ? "" : String.valueOf(Math.round(low)));
		view.addProperty("high_price", high < 0 ? "" : String.valueOf(Math.round(high)));
		List<JsonObject> discounts = store.where("discounts", "brand_id", id);
		view.addProperty("discount_title", discounts.isEmpty() ? "" : Json.str(discounts.get(0), "title"));
		view.remove("tag_ids");
		return view;
	}

	List<JsonObject> brandViews(List<JsonObject> brands, JsonObject viewer) {
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject brand : brands) {
			views.add(brandView(brand, viewer));
		}
		return views;
	}

	/**
	 * A shop as Storing reads it, with its distance from lat/lng; followed as its "Brand" (the shop
	 * page likes target_type Brand with the shop's brand_id), like_id "" when not followed.
	 */
	JsonObject shopView(JsonObject shop, JsonObject viewer, double lat, double lng) {
		JsonObject view = Json.copy(shop);
		String id = id(shop);
		view.addProperty("shop_id", id);
		view.addProperty("distance", distanceText(shopMetres(shop, lat, lng)));
		String likeId = kit.likeId(viewer, "Brand", Json.str(shop, "brand_id"));
		view.addProperty("like_id", likeId.equals("0") ? "" : likeId);
		view.addProperty("likes_count", String.valueOf(kit.likesOf("Brand", Json.str(shop, "brand_id"))));
		JsonObject brand = find("brands", "brand_id", Json.str(shop, "brand_id"));
		if (brand != null) {
			view.addProperty("brand_name", Json.str(brand, "name"));
		}
		view.addProperty("share_url", SITE + "/site/shops/" + id);
		return view;
	}

	List<JsonObject> shopViews(List<JsonObject> shops, JsonObject viewer, double lat, double lng) {
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject shop : shops) {
			views.add(shopView(shop, viewer, lat, lng));
		}
		return views;
	}

	/** An offer as Movable reads it; its distance is its shop's. */
	JsonObject discountView(JsonObject discount, JsonObject viewer, double lat, double lng) {
		JsonObject view = Json.copy(discount);
		String id = id(discount);
		view.addProperty("discount_id", id);
		JsonObject shop = find("shops", "shop_id", Json.str(discount, "shop_id"));
		view.addProperty("shop_name", shop == null ? "" : Json.str(shop, "name"));
		view.addProperty("distance", shop == null ? "-1" : distanceText(shopMetres(shop, lat, lng)));
		view.addProperty("like_id", kit.likeId(viewer, "Discount", id));
		view.addProperty("likes_count", String.valueOf(kit.likesOf("Discount", id)));
		view.addProperty("comments_count", String.valueOf(kit.commentsOf("Discount", id).size()));
		view.addProperty("share_url", SITE + "/site/promotions/" + id);
		return view;
	}

	/** An offer as an entry of a brand's feed (FashionCircles.Notifications, type "Discount"). */
	JsonObject discountNotification(JsonObject discount, JsonObject viewer) {
		String id = id(discount);
		JsonObject brand = find("brands", "brand_id", Json.str(discount, "brand_id"));
		JsonArray photos = discount.has("discount_img_urls") ? discount.getAsJsonArray("discount_img_urls")
				: new JsonArray();
		List<JsonObject> comments = kit.commentsOf("Discount", id);
		return Json.obj("type", "Discount", "id", id, "who", brand == null ? "" : Json.str(brand, "name"), "who_id",
				Json.str(discount, "brand_id"), "avatar_url", brand == null ? "" : Json.str(brand, "avatar_url"),
				"title", Json.str(discount, "title"), "content", Json.str(discount, "description"), "created_at",
				Json.str(discount, "created_at"), "photos", photos, "likes_count",
				String.valueOf(kit.likesOf("Discount", id)), "comments_count", String.valueOf(comments.size()),
				"like_id", kit.likeId(viewer, "Discount", id), "share_url", SITE + "/site/promotions/" + id,
				"comments", Json.arr(kit.commentViews(Store.page(comments, 1, 3), viewer)));
	}

	/** The users who liked a target, newest like first (User as the list screens read it). */
	List<JsonObject> likers(String type, String targetId, JsonObject viewer) {
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject like : newestFirst(store.where("likes", "target_id", targetId))) {
			if (CommunityKit.sameType(Json.str(like, "target_type"), type)) {
				users.add(kit.userSummary(Json.str(like, "user_id"), viewer));
			}
		}
		return users;
	}

	static JsonArray strings(List<String> values) {
		return CommunityKit.stringArray(values);
	}

	static JsonElement orEmpty(JsonObject row, String key) {
		return row.has(key) ? row.get(key) : new JsonArray();
	}
}

/*
 * Part of the backend stand-in (see StubServer): outfits (dapeis), their feeds, themes and tags,
 * search, likes and comments. Tables: dapeis, dapei_tags, dapei_themes, dapei_banners, class_posts,
 * activity_types, likes,
 * comments (items and brands of the other half are read only).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class CommunityOutfits {

	private final Store store;
	private final CommunityKit kit;

	private CommunityOutfits(Store store, CommunityKit kit) {
		this.store = store;
		this.kit = kit;
	}

	static void register(Router router, Store store, CommunityKit kit) {
		CommunityOutfits o = new CommunityOutfits(store, kit);
		o.on(router, "GET", "/+dapeis/index_all\\.json", "index_all");
		o.on(router, "GET", "/+api/v4/home/metatags_and_themes(\\.json)?", "metatags");
		o.on(router, "*", "/+api/v4/home/deleted(\\.json)?", "deleted");
		o.on(router, "GET", "/+api/v4/home/([a-z_]+)\\.json", "home");
		o.on(router, "GET", "/+api/v4/brand/info\\.json", "brand_info");
		o.on(router, "GET", "/+api/v4/brand/real_list(\\.json)?", "brand_real_list");
		o.on(router, "GET", "/+api/v4/brand/list\\.json", "brand_list");
		o.on(router, "GET", "/+api/v4/tag/hot_tags(\\.json)?", "hot_tags");
		o.on(router, "POST", "/+api/v4/selfie/create(\\.json)?", "selfie");
		o.on(router, "GET", "/+dapeis/view/(\\d+)\\.json", "view");
		o.on(router, "GET", "/+dapeis/(\\d+)/get_dapei_detail\\.json", "view");
		o.on(router, "GET", "/+dapeis/get_dp_items/(\\d+)\\.json", "dp_items");
		o.on(router, "GET", "/+dapeis/recommend\\.json", "recommend");
		o.on(router, "GET", "/+dapeis/by_item\\.json", "by_item");
		o.on(router, "GET", "/+dapeis/collections\\.json", "collections");
		o.on(router, "GET", "/+dapeis/theme/(\\d+)\\.json", "theme");
		o.on(router, "GET", "/+dapeis\\.json", "index_all");
		o.on(router, "GET", "/+users/(\\d+)/(favorite_dapeis|created_dapeis|favorite_collections|liked_dapeis)\\.json",
				"user_dapeis");
		o.on(router, "GET", "/+info/dapei_banners\\.json", "banners");
		o.on(router, "GET", "/+info/app_banner_new\\.json", "banners");
		o.on(router, "GET", "/+info/dapei_tags\\.json", "dapei_tags");
		o.on(router, "GET", "/+info/dapei_themes\\.json", "dapei_themes");
		o.on(router, "GET", "/+info/hot_dapei_tags\\.json", "hot_dapei_tags");
		o.on(router, "GET", "/+info/publish_dapei_tags\\.json", "publish_tags");
		o.on(router, "GET", "/+info/activity_types\\.json", "activity_types");
		o.on(router, "GET", "/+info/search\\.json", "search");
		o.on(router, "GET", "/+cat/search_dapei\\.json", "cat_search");
		o.on(router, "GET", "/+posts/new_index\\.json", "posts");
		o.on(router, "POST", "/+social/likes\\.json", "like");
		o.on(router, "*", "/+social/likes/(\\d+)\\.json", "unlike");
		o.on(router, "*", "/+social/dislike\\.json", "dislike");
		o.on(router, "POST", "/+comments\\.json", "comment");
		o.on(router, "GET", "/+comments\\.json", "comments");
		o.on(router, "*", "/+comments/(\\d+)(/destroy)?\\.json", "uncomment");
		o.on(router, "GET", "/+(items|skus|discounts|dapei_responses|dapeis)/(\\d+)/comments\\.json", "comments");
	}

	private void on(Router router, String method, String regex, final String name) {
		router.add(method, regex, new Router.Handler() {
			@Override
			public Response handle(Request request) {
				return route(name, request);
			}
		});
	}

	private Response route(String name, Request r) {
		JsonObject me = kit.me(r);
		switch (name) {
		case "index_all":
			return dapeiList(r, me, filter(r, all()));
		case "home":
			return home(r, me, r.group(1));
		case "metatags":
			return metatags();
		case "deleted":
			return deleteDapei(r, me);
		case "brand_info":
			return brandInfo(r, me);
		case "brand_real_list":
			return brandRealList(r, me);
		case "brand_list":
			return brandList(me);
		case "hot_tags":
			return hotTags();
		case "selfie":
			return selfie(r, me);
		case "view":
			return view(r, me, r.group(1));
		case "dp_items":
			return dpItems(me, r.group(1));
		case "recommend":
			return dapeiList(r, me, withItem(CommunityKit.param(r, "sku_id")));
		case "by_item":
			return byItem(r, me);
		case "collections":
			return dapeiList(r, me, all());
		case "theme":
			return themeDapeis(r, me, r.group(1));
		case "user_dapeis":
			return userDapeis(r, me, r.group(1), r.group(2));
		case "banners":
			return banners();
		case "dapei_tags":
			return dapeiTags();
		case "dapei_themes":
			return dapeiThemes(r);
		case "hot_dapei_tags":
			return hotDapeiTags();
		case "publish_tags":
			return publishTags();
		case "activity_types":
			return Response.ok("activity_types", Json.arr(store.table("activity_types")));
		case "search":
			return search(r, me);
		case "cat_search":
			return catSearch();
		case "posts":
			return posts(r);
		case "like":
			return like(r, me);
		case "unlike":
			return unlike(me, store.find("likes", r.group(1)));
		case "dislike":
			return unlike(me, kit.like(me, CommunityKit.param(r, "target_type") == null ? "Item"
					: CommunityKit.param(r, "target_type"), String.valueOf(CommunityKit.param(r, "target_id"))));
		case "comment":
			return comment(r, me);
		case "comments":
			return comments(r, me);
		case "uncomment":
			return uncomment(me, r.group(1));
		default:
			return Response.error(404, name);
		}
	}

	// ---- outfit lists ----

	private List<JsonObject> all() {
		return CommunityKit.newestFirst(store.table("dapeis"));
	}

	/** Filters of the list paths: theme, tag (name or id), user, item, hot order. */
	private List<JsonObject> filter(Request r, List<JsonObject> rows) {
		String theme = r.param("theme_id", r.param("meta_tag_id", ""));
		String tag = r.param("tag", r.param("q", ""));
		String tagId = r.param("tag_id", "");
		String userId = r.param("user_id", "");
		String color = r.param("color", "");
		List<JsonObject> kept = new ArrayList<JsonObject>();
		for (JsonObject dapei : rows) {
			if (!theme.isEmpty() && !Json.str(dapei, "meta_tag_id").equals(theme)) {
				continue;
			}
			if (!tag.isEmpty() && !hasTag(dapei, tag)) {
				continue;
			}
			if (!tagId.isEmpty() && !hasTagId(dapei, tagId)) {
				continue;
			}
			if (!userId.isEmpty() && !Json.str(dapei, "user_id").equals(userId)) {
				continue;
			}
			if (!color.isEmpty() && !Json.str(dapei, "color").equalsIgnoreCase(color)) {
				continue;
			}
			kept.add(dapei);
		}
		if ("hot".equals(r.param("order"))) {
			sortByLikes(kept);
		}
		return kept;
	}

	private void sortByLikes(List<JsonObject> rows) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return kit.likesOf("Item", Json.str(b, "id")) - kit.likesOf("Item", Json.str(a, "id"));
			}
		});
	}

	private boolean hasTag(JsonObject dapei, String text) {
		if (CommunityKit.contains(dapei, "title", text) || CommunityKit.contains(dapei, "desc", text)
				|| Json.str(dapei, "meta_tag_name").equals(text)) {
			return true;
		}
		for (String tag : CommunityKit.strings(dapei, "tags")) {
			if (tag.equalsIgnoreCase(text)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasTagId(JsonObject dapei, String tagId) {
		JsonObject tag = store.find("dapei_tags", tagId);
		return tag != null && hasTag(dapei, Json.str(tag, "name"));
	}

	/** A class page (DapeiClassVPFragment): the tag's outfits in a colour, the tag, its colours and cover. */
	private Response byItem(Request r, JsonObject me) {
		JsonObject tag = store.find("dapei_tags", r.param("tag_id", ""));
		if (tag == null) {
			return Response.fail(1, "没有这个标签");
		}
		java.util.Map<String, String> colors = new java.util.LinkedHashMap<String, String>();
		for (JsonObject dapei : all()) {
			String color = Json.str(dapei, "color");
			if (hasTagId(dapei, Json.str(tag, "id")) && !color.isEmpty() && !colors.containsKey(color)) {
				colors.put(color, dapei.getAsJsonArray("img_urls_large").get(0).getAsJsonObject().get("img_url")
						.getAsString());
			}
		}
		JsonArray colorArray = new JsonArray();
		for (String color : colors.keySet()) {
			colorArray.add(Json.obj("value", color, "img_url", colors.get(color)));
		}
		List<JsonObject> rows = filter(r, all());
		JsonObject answer = Json.obj("tag", Json.obj("id", Json.str(tag, "id"), "name", Json.str(tag, "name"), "desc",
				Json.str(tag, "group") + " · " + Json.str(tag, "name")), "colors", colorArray, "covel", Json.obj(
				"img_url", Json.str(tag, "img_url")), "dapeis", Json.arr(kit.dapeiViews(CommunityKit.pageOf(r, rows, 10),
				me)), "total_count", rows.size(), "result", 0);
		return Response.json(answer);
	}

	private List<JsonObject> withItem(String itemId) {
		List<JsonObject> kept = new ArrayList<JsonObject>();
		for (JsonObject dapei : all()) {
			if (itemId == null || CommunityKit.strings(dapei, "item_ids").contains(itemId)) {
				kept.add(dapei);
			}
		}
		return kept;
	}

	private Response dapeiList(Request r, JsonObject me, List<JsonObject> rows) {
		return CommunityKit.list(r, "dapeis", rows, kit.dapeiViews(CommunityKit.pageOf(r, rows, 15), me));
	}

	private List<JsonObject> likedBy(String userId) {
		List<JsonObject> liked = new ArrayList<JsonObject>();
		for (JsonObject like : CommunityKit.newestFirst(store.where("likes", "user_id", userId))) {
			JsonObject dapei = CommunityKit.isDapeiType(Json.str(like, "target_type")) ? store.find("dapeis",
					Json.str(like, "target_id")) : null;
			if (dapei != null) {
				liked.add(dapei);
			}
		}
		return liked;
	}

	/** /api/v4/home/<kind>.json: dapeis / new / hot, follow, liked, created, tagged. */
	private Response home(Request r, JsonObject me, String kind) {
		String userId = r.param("user_id", me == null ? "" : Json.str(me, "id"));
		List<JsonObject> rows;
		if (kind.equals("follow")) {
			if (me == null) {
				return CommunityKit.needLogin();
			}
			rows = new ArrayList<JsonObject>();
			for (JsonObject dapei : all()) {
				if (kit.follow(Json.str(me, "id"), Json.str(dapei, "user_id")) != null) {
					rows.add(dapei);
				}
			}
		} else if (kind.equals("liked") || kind.equals("created")) {
			if (userId.isEmpty() || store.find("users", userId) == null) {
				return Response.fail(1, "没有这个用户");
			}
			rows = kind.equals("liked") ? likedBy(userId) : CommunityKit.newestFirst(store.where("dapeis", "user_id",
					userId));
		} else if (kind.equals("tagged")) {
			rows = filter(r, all());
		} else if (kind.equals("hot")) {
			rows = all();
			sortByLikes(rows);
		} else if (kind.equals("dapeis") || kind.equals("new") || kind.equals("index")) {
			rows = all();
		} else {
			return Response.error(404, "no home list " + kind);
		}
		return dapeiList(r, me, rows);
	}

	private Response metatags() {
		List<JsonObject> metas = new ArrayList<JsonObject>();
		for (JsonObject tag : Store.page(store.table("dapei_tags"), 1, 6)) { // the found page has six tag views
			metas.add(Json.obj("id", Json.str(tag, "id"), "meta_tag", Json.str(tag, "name"), "meta_image",
					Json.str(tag, "img_url")));
		}
		return Response.ok("url", "http://www.fashion-app.example/found/test", "meta_tags", Json.arr(metas),
				"themes", Json.arr(themeViews(store.table("dapei_themes"))));
	}

	private Response deleteDapei(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject dapei = store.find("dapeis", String.valueOf(CommunityKit.param(r, "id")));
		if (dapei == null || !Json.str(dapei, "user_id").equals(Json.str(me, "id"))) {
			return Response.fail(1, "不能删除这个搭配");
		}
		store.remove("dapeis", dapei);
		return Response.ok("id", Json.str(dapei, "id"));
	}

	// ---- brands (read from the other half's brands table) ----

	private List<JsonObject> brandDapeis(JsonObject brand) {
		String brandId = brandId(brand);
		String name = Json.str(brand, "name");
		List<JsonObject> kept = new ArrayList<JsonObject>();
		for (JsonObject dapei : all()) {
			boolean hit = CommunityKit.strings(dapei, "brand_ids").contains(brandId) || hasTag(dapei, name);
			for (String itemId : CommunityKit.strings(dapei, "item_ids")) {
				JsonObject item = store.find("items", itemId);
				hit |= item != null && Json.str(item, "brand_id").equals(brandId);
			}
			if (hit) {
				kept.add(dapei);
			}
		}
		return kept;
	}

	private static String brandId(JsonObject brand) {
		return brand.has("brand_id") ? Json.str(brand, "brand_id") : Json.str(brand, "id");
	}

	private JsonObject brandView(JsonObject brand, JsonObject me) {
		String id = brandId(brand);
		return Json.obj("id", id, "brand_id", id, "name", Json.str(brand, "name"), "intro",
				brand.has("intro") ? Json.str(brand, "intro") : Json.str(brand, "desc"), "logo",
				brand.has("logo") ? Json.str(brand, "logo") : Json.str(brand, "logo_url"), "like_id",
				kit.likeId(me, "Brand", id));
	}

	private JsonObject findBrand(String id) {
		JsonObject brand = store.find("brands", id);
		return brand != null ? brand : store.first("brands", "brand_id", id);
	}

	private Response brandInfo(Request r, JsonObject me) {
		JsonObject brand = findBrand(r.param("brand_id", ""));
		if (brand == null) {
			return Response.fail(1, "没有这个品牌");
		}
		List<JsonObject> rows = brandDapeis(brand);
		JsonObject answer = Json.obj("brand", brandView(brand, me), "dapeis",
				Json.arr(kit.dapeiViews(CommunityKit.pageOf(r, rows, 10), me)), "total_count", rows.size(),
				"updated_count", 0, "result", 0);
		return Response.json(answer);
	}

	private Response brandRealList(Request r, JsonObject me) {
		List<JsonObject> withDapeis = new ArrayList<JsonObject>();
		for (JsonObject brand : store.table("brands")) {
			List<JsonObject> dapeis = brandDapeis(brand);
			if (!dapeis.isEmpty()) {
				JsonObject view = brandView(brand, me);
				view.add("items", Json.arr(kit.dapeiViews(Store.page(dapeis, 1, 3), me)));
				withDapeis.add(view);
			}
		}
		return CommunityKit.list(r, "brands", withDapeis, CommunityKit.pageOf(r, withDapeis, 10));
	}

	/** Brand names for tagging a photo, and the brands this user has tagged before. */
	private Response brandList(JsonObject me) {
		List<String> names = new ArrayList<String>();
		for (JsonObject brand : store.table("brands")) {
			names.add(Json.str(brand, "name"));
		}
		Set<String> used = new LinkedHashSet<String>();
		if (me != null) {
			for (JsonObject dapei : store.where("dapeis", "user_id", Json.str(me, "id"))) {
				used.addAll(imageTags(dapei, "brand"));
			}
		}
		return Response.ok("brands", CommunityKit.stringArray(names), "user_brand_tags",
				CommunityKit.stringArray(new ArrayList<String>(used)));
	}

	private static List<String> imageTags(JsonObject dapei, String type) {
		List<String> names = new ArrayList<String>();
		if (dapei.has("img_urls_large")) {
			for (JsonElement image : dapei.getAsJsonArray("img_urls_large")) {
				JsonObject img = image.getAsJsonObject();
				if (img.has("tags") && img.get("tags").isJsonArray()) {
					for (JsonElement tag : img.getAsJsonArray("tags")) {
						if (type == null || Json.str(tag.getAsJsonObject(), "type").equals(type)) {
							names.add(Json.str(tag.getAsJsonObject(), "name"));
						}
					}
				}
			}
		}
		return names;
	}

	/** Style tags by how many outfits use them. */
	private Response hotTags() {
		final java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
		for (JsonObject tag : store.table("dapei_tags")) {
			counts.put(Json.str(tag, "name"), 0);
		}
		for (JsonObject dapei : store.table("dapeis")) {
			for (String tag : CommunityKit.strings(dapei, "tags")) {
				counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
			}
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		return Response.ok("hot_tags", CommunityKit.stringArray(names));
	}

	/** A published photo set (SendInfo): images as Base64 with their tags; becomes an outfit of type selfie. */
	private Response selfie(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject selfie = CommunityKit.bodyPart(r, "selfie");
		JsonArray infos = selfie.has("imageInfo") && selfie.get("imageInfo").isJsonArray() ? selfie
				.getAsJsonArray("imageInfo") : new JsonArray();
		JsonArray images = new JsonArray();
		List<String> tagNames = new ArrayList<String>();
		for (JsonElement element : infos) {
			JsonObject info = element.getAsJsonObject();
			String url = kit.saveUpload(Json.str(info, "img"), Json.str(info, "imgType"));
			if (url == null) {
				continue;
			}
			JsonObject image = CommunityKit.image(url, Math.max(1, Json.num(info, "width")),
					Math.max(1, Json.num(info, "height")));
			JsonArray tags = new JsonArray();
			if (info.has("tag") && info.get("tag").isJsonArray()) {
				for (JsonElement t : info.getAsJsonArray("tag")) {
					JsonObject tag = t.getAsJsonObject();
					JsonObject where = tag.has("taginfo") && tag.get("taginfo").isJsonObject() ? tag
							.getAsJsonObject("taginfo") : new JsonObject();
					// 发布页的品牌标签是 type "0"（价格 "1"），看图页和品牌列表认的是 "brand"
					String type = Json.str(tag, "type").equals("0") ? "brand" : Json.str(tag, "type");
					tags.add(Json.obj("type", type, "name", Json.str(tag, "name"), "direction",
							Json.str(where, "direction"), "point_x", Json.str(where, "point_X"), "point_y",
							Json.str(where, "point_Y")));
				}
			}
			image.add("tags", tags);
			images.add(image);
		}
		if (images.size() == 0) {
			return Response.fail(1, "没有图片");
		}
		tagNames.addAll(CommunityKit.strings(selfie, "tag_str"));
		String desc = Json.str(selfie, "describe");
		JsonObject dapei = store.insert("dapeis", Json.obj("title", desc.length() > 12 ? desc.substring(0, 12) : desc,
				"desc", desc, "type", "selfie", "user_id", Json.str(me, "id"), "created_at", CommunityKit.now(),
				"tags", CommunityKit.stringArray(tagNames), "img_urls_large", images, "item_ids", new JsonArray(),
				"meta_tag_id", "", "meta_tag_name", "", "views", 0));
		return Response.ok("dapei", kit.dapeiView(dapei, me));
	}

	// ---- one outfit ----

	private Response view(Request r, JsonObject me, String id) {
		JsonObject dapei = store.find("dapeis", id);
		if (dapei == null) {
			return Response.fail(1, "没有这个搭配");
		}
		dapei.addProperty("views", Json.num(dapei, "views") + 1);
		JsonObject view = kit.dapeiView(dapei, me);
		List<JsonObject> comments = kit.commentsOf("Item", id);
		view.add("comments", Json.arr(kit.commentViews(Store.page(comments, 1, CommunityKit.limit(r, 12)), me)));
		view.add("likes", view.get("like_users"));
		return Response.ok("dapei", view, "collection", view);
	}

	private Response dpItems(JsonObject me, String id) {
		JsonObject dapei = store.find("dapeis", id);
		if (dapei == null) {
			return Response.fail(1, "没有这个搭配");
		}
		JsonArray items = kit.itemsOf(dapei, me);
		return Response.ok("items", items, "total_count", items.size());
	}

	private Response themeDapeis(Request r, JsonObject me, String themeId) {
		JsonObject theme = store.find("dapei_themes", themeId);
		if (theme == null) {
			return Response.fail(1, "没有这个主题");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject dapei : all()) {
			if (Json.str(dapei, "meta_tag_id").equals(themeId)) {
				rows.add(dapei);
			}
		}
		JsonObject view = themeView(theme);
		view.add("share", Json.obj("title", Json.str(theme, "name"), "url", ServiceKit.SITE + "/themes/" + themeId, "desc",
				Json.str(theme, "desc"), "img", Json.str(theme, "img_url")));
		JsonObject answer = Json.obj("theme", view, "dapeis",
				Json.arr(kit.dapeiViews(CommunityKit.pageOf(r, rows, 10), me)), "total_count", rows.size(), "result", 0);
		return Response.json(answer);
	}

	private Response userDapeis(Request r, JsonObject me, String userId, String kind) {
		if (store.find("users", userId) == null) {
			return Response.fail(1, "没有这个用户");
		}
		List<JsonObject> rows = kind.equals("created_dapeis") ? CommunityKit.newestFirst(store.where("dapeis",
				"user_id", userId)) : likedBy(userId);
		return dapeiList(r, me, rows);
	}

	// ---- themes, tags, banners ----

	private JsonObject themeView(JsonObject theme) {
		JsonObject view = Json.copy(theme);
		int n = 0;
		for (JsonObject dapei : store.table("dapeis")) {
			if (Json.str(dapei, "meta_tag_id").equals(Json.str(theme, "id"))) {
				n++;
			}
		}
		view.addProperty("dapei_count", String.valueOf(n));
		return view;
	}

	private List<JsonObject> themeViews(List<JsonObject> themes) {
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject theme : themes) {
			views.add(themeView(theme));
		}
		return views;
	}

	private Response banners() {
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (JsonObject banner : store.table("dapei_banners")) {
			records.add(Json.copy(banner));
		}
		List<JsonObject> tags = new ArrayList<JsonObject>();
		for (JsonObject tag : Store.page(store.table("dapei_tags"), 1, 3)) {
			tags.add(Json.copy(tag));
		}
		return Response.ok("records", Json.arr(records), "dapei_tags", Json.arr(tags));
	}

	/** Style tags grouped by their group, as Theme (name, type, tag_num, tags). */
	private List<JsonObject> tagGroups(boolean namesOnly) {
		java.util.Map<String, JsonArray> groups = new java.util.LinkedHashMap<String, JsonArray>();
		for (JsonObject tag : store.table("dapei_tags")) {
			String group = Json.str(tag, "group");
			if (!groups.containsKey(group)) {
				groups.put(group, new JsonArray());
			}
			groups.get(group).add(namesOnly ? Json.obj("name", Json.str(tag, "name")) : Json.obj("id",
					Json.str(tag, "id"), "name", Json.str(tag, "name"), "img_url", Json.str(tag, "img_url")));
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String group : groups.keySet()) {
			JsonObject g = Json.obj("name", group, "tags", groups.get(group));
			if (!namesOnly) {
				g.addProperty("type", "tag");
				g.addProperty("tag_num", String.valueOf(groups.get(group).size()));
			}
			list.add(g);
		}
		return list;
	}

	private Response dapeiTags() {
		return Response.ok("tags", Json.arr(tagGroups(false)), "themes", Json.arr(themeViews(store.table("dapei_themes"))));
	}

	private Response dapeiThemes(Request r) {
		List<JsonObject> themes = store.table("dapei_themes");
		return CommunityKit.list(r, "dapei_tags", themes, themeViews(CommunityKit.pageOf(r, themes, 20)));
	}

	private Response hotDapeiTags() {
		JsonObject firstBanner = store.table("dapei_banners").isEmpty() ? new JsonObject() : store.table("dapei_banners").get(0);
		return Response.ok("tags", Json.arr(tagGroups(false)), "banner", Json.str(firstBanner, "img_url"));
	}

	private Response publishTags() {
		return Response.json(Json.arr(tagGroups(true)));
	}

	// ---- search ----

	private Response search(Request r, JsonObject me) {
		String index = r.param("index", "dapei");
		String q = r.param("q", "");
		if (index.equals("user")) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject user : store.table("users")) {
				if (!Json.str(user, "anonymous").equals("1") && (q.isEmpty() || CommunityKit.contains(user, "name", q)
						|| CommunityKit.contains(user, "desc", q))) {
					found.add(kit.userView(user, me));
				}
			}
			return CommunityKit.list(r, "users", found, CommunityKit.pageOf(r, found, 10));
		}
		if (index.equals("item")) {
			String category = r.param("category_id", "");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject item : store.table("items")) {
				if ((category.isEmpty() || Json.str(item, "category_id").equals(category)
						|| Json.str(item, "sub_category_id").equals(category))
						&& (q.isEmpty() || CommunityKit.contains(item, "title", q)) && chosen(r, item)) {
					JsonObject view = Json.copy(item);
					String id = item.has("item_id") ? Json.str(item, "item_id") : Json.str(item, "id");
					view.addProperty("item_id", id);
					view.addProperty("like_id", kit.likeId(me, "Sku", id));
					found.add(view);
				}
			}
			return CommunityKit.list(r, "items", found, CommunityKit.pageOf(r, found, 10));
		}
		if (index.equals("sku")) {
			return skuFilters();
		}
		List<JsonObject> rows = all();
		if (!q.isEmpty()) {
			List<JsonObject> kept = new ArrayList<JsonObject>();
			for (JsonObject dapei : rows) {
				if (hasTag(dapei, q) || CommunityKit.contains(dapei, "title", q)) {
					kept.add(dapei);
				}
			}
			rows = kept;
		}
		if (r.param("tag_id") != null) {
			rows = filter(r, rows);
		}
		return dapeiList(r, me, rows);
	}

	/** Whether the item matches the filters chosen on the item screen: color, brand_id, price "low,high". */
	private static boolean chosen(Request r, JsonObject item) {
		String color = r.param("color", "");
		String brand = r.param("brand_id", "");
		String[] price = (r.param("price", "") + ",").split(",", -1);
		double value = Double.parseDouble(Json.str(item, "price").isEmpty() ? "0" : Json.str(item, "price"));
		return (color.isEmpty() || color.equalsIgnoreCase(Json.str(item, "color")))
				&& (brand.isEmpty() || brand.equals(Json.str(item, "brand_id")))
				&& (price[0].isEmpty() || value >= Double.parseDouble(price[0]))
				&& (price[1].isEmpty() || value < Double.parseDouble(price[1]));
	}

	/** The filters of the item screen (BabyFilter): colours, brands and price ranges from the items table. */
	private Response skuFilters() {
		JsonArray colors = new JsonArray();
		java.util.Set<String> seen = new java.util.LinkedHashSet<String>();
		for (JsonObject item : store.table("items")) {
			if (Json.str(item, "color").startsWith("#") && seen.add(Json.str(item, "color").toLowerCase())) {
				colors.add(Json.obj("name", "color", "value", Json.str(item, "color"), "label", Json.str(item, "color")));
			}
		}
		JsonArray brands = new JsonArray();
		for (JsonObject brand : store.table("brands")) {
			brands.add(Json.obj("name", "brand_id", "value", brandId(brand), "label", Json.str(brand, "name")));
		}
		JsonArray prices = new JsonArray();
		int[] bounds = { 0, 100, 300, 800 };
		for (int i = 0; i < bounds.length; i++) {
			String label = i + 1 < bounds.length ? bounds[i] + "-" + bounds[i + 1] + "元" : bounds[i] + "元以上";
			prices.add(Json.obj("name", "price", "value", bounds[i] + "," + (i + 1 < bounds.length ? bounds[i + 1] : ""),
					"label", label));
		}
		JsonArray groups = new JsonArray();
		groups.add(Json.obj("label", "颜色", "sdata", colors));
		groups.add(Json.obj("label", "品牌", "sdata", brands));
		groups.add(Json.obj("label", "价格", "sdata", prices));
		return Response.ok("groups", groups);
	}

	/** Outfit classes: the tag groups as categories, their tags as sub categories, each paged by its own tag. */
	private Response catSearch() {
		JsonArray categories = new JsonArray();
		for (JsonObject group : tagGroups(false)) {
			JsonArray subs = new JsonArray();
			for (JsonElement tag : group.getAsJsonArray("tags")) {
				JsonObject sub = Json.copy(tag.getAsJsonObject());
				sub.add("tags", Json.arr(java.util.Collections.singletonList(Json.obj("id", Json.str(sub, "id"), "name",
						Json.str(sub, "name")))));
				subs.add(sub);
			}
			categories.add(Json.obj("name", Json.str(group, "name"), "sub_categories", subs));
		}
		return Response.ok("categories", categories);
	}

	private Response posts(Request r) {
		List<JsonObject> rows = CommunityKit.newestFirst(store.table("class_posts"));
		return CommunityKit.list(r, "posts", rows, CommunityKit.pageOf(r, rows, 5));
	}

	// ---- likes ----

	private Response like(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject body = CommunityKit.bodyPart(r, "like");
		String type = Json.str(body, "target_type");
		String target = Json.str(body, "target_id");
		if (type.isEmpty() || target.isEmpty()) {
			type = r.param("target_type", "");
			target = r.param("target_id", "");
		}
		if (type.isEmpty() || target.isEmpty()) {
			return Response.fail(1, "缺少 target_type 或 target_id");
		}
		if (CommunityKit.isDapeiType(type) && store.find("dapeis", target) == null) {
			return Response.fail(1, "没有这个搭配");
		}
		JsonObject like = kit.like(me, type, target);
		if (like == null) {
			like = store.insert("likes", Json.obj("user_id", Json.str(me, "id"), "target_type", type, "target_id",
					target, "created_at", CommunityKit.now()));
		}
		return Response.ok("like", like, "likes_count", String.valueOf(kit.likesOf(type, target)));
	}

	private Response unlike(JsonObject me, JsonObject like) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		if (like == null || !Json.str(like, "user_id").equals(Json.str(me, "id"))) {
			return Response.fail(1, "没有这个喜欢");
		}
		store.remove("likes", like);
		return Response.ok("likes_count", String.valueOf(kit.likesOf(Json.str(like, "target_type"),
				Json.str(like, "target_id"))));
	}

	// ---- comments ----

	private Response comment(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject body = CommunityKit.bodyPart(r, "comment");
		String type = Json.str(body, "target_type");
		String target = Json.str(body, "target_id");
		String text = body.has("comment") && body.get("comment").isJsonPrimitive() ? Json.str(body, "comment") : "";
		if (type.isEmpty() || target.isEmpty() || text.trim().isEmpty()) {
			return Response.fail(1, "评论内容不能为空");
		}
		JsonObject comment = store.insert("comments", Json.obj("user_id", Json.str(me, "id"), "commentable_type",
				type, "commentable_id", target, "comment", text, "to_user_id", Json.str(body, "tuid").equals(
						Json.str(me, "id")) ? "" : Json.str(body, "tuid"), "created_at", CommunityKit.now()));
		return Response.ok("comment", kit.commentView(comment, me), "comments_count",
				String.valueOf(kit.commentsOf(type, target).size()));
	}

	private Response comments(Request r, JsonObject me) {
		String type;
		String target;
		if (r.groups.length > 2 && r.group(2) != null) {
			String kind = r.group(1);
			type = kind.equals("skus") ? "Sku" : kind.equals("discounts") ? "Discount"
					: kind.equals("dapei_responses") ? "DapeiResponse" : "Item";
			target = r.group(2);
		} else {
			type = r.param("target_type", r.param("commentable_type", "Item"));
			target = r.param("target_id", r.param("commentable_id", ""));
		}
		List<JsonObject> rows = kit.commentsOf(type, target);
		return CommunityKit.list(r, "comments", rows, kit.commentViews(CommunityKit.pageOf(r, rows, 10), me));
	}

	private Response uncomment(JsonObject me, String id) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject comment = store.find("comments", id);
		if (comment == null) {
			return Response.fail(1, "没有这条评论");
		}
		String owner = ownerOf(Json.str(comment, "commentable_type"), Json.str(comment, "commentable_id"));
		if (!Json.str(comment, "user_id").equals(Json.str(me, "id")) && !owner.equals(Json.str(me, "id"))) {
			return Response.fail(1, "只能删除自己的评论");
		}
		store.remove("comments", comment);
		return Response.ok("id", id);
	}

	/** Who owns the commented thing (outfit or answer), so the owner may delete comments on it. */
	private String ownerOf(String type, String id) {
		JsonObject row = CommunityKit.isDapeiType(type) ? store.find("dapeis", id)
				: type.equals("DapeiResponse") ? store.find("dapei_responses", id) : null;
		return row == null ? "" : Json.str(row, "user_id");
	}
}

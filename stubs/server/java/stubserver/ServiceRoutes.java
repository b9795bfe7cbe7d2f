/*
 * Part of the backend stand-in (see StubServer): items (单品) and their SKUs, brands, shops and
 * offers nearby, areas. Cart and orders are in OrderRoutes, the collage studio in StudioRoutes,
 * plain pages and app settings in ServicePages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ServiceRoutes {

	private final Store store;
	private final ServiceKit sk;

	private ServiceRoutes(Store store) {
		this.store = store;
		this.sk = new ServiceKit(store);
	}

	static void register(Router router, Store store) {
		ServiceRoutes routes = new ServiceRoutes(store);
		routes.items(router);
		routes.brands(router);
		routes.shops(router);
		routes.areas(router);
		OrderRoutes.register(router, routes.sk);
		StudioRoutes.register(router, routes.sk);
		ServicePages.register(router, routes.sk);
	}

	// ---- items ----

	private void items(Router router) {
		// 单品详情：喜欢的人、评论、出售门店（按 lat/lng 由近到远）和可选规格
		sk.on(router, "GET", "/+items/(\\d+)/get_item_detail\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject item = sk.find("items", "item_id", r.group(1));
				if (item == null) {
					return Response.fail(1, "单品不存在");
				}
				JsonObject view = sk.itemView(item, me);
				String id = ServiceKit.id(item);
				view.add("likes", Json.arr(Store.page(sk.likers("Sku", id, me), 1, 8)));
				view.add("comments", Json.arr(sk.kit.commentViews(Store.page(sk.kit.commentsOf("Sku", id), 1, 5),
						me)));
				double lat = ServiceKit.dparam(r, "lat");
				double lng = ServiceKit.dparam(r, "lng");
				view.add("shops", Json.arr(sk.shopViews(ServiceKit.nearestFirst(sk.shopsOf(item), lat, lng), me, lat,
						lng)));
				view.add("sku", ServiceKit.skuOptions(item));
				return Response.ok("item", view);
			}
		});
		ServiceKit.Handler one = new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject item = sk.find("items", "item_id", r.group(r.groups.length - 1));
				return item == null ? Response.fail(1, "单品不存在") : Response.ok("item", sk.itemView(item, me));
			}
		};
		sk.on(router, "GET", "/+skus/(\\d+)\\.json", one);
		sk.on(router, "GET", "/+shops/\\d+/items/(\\d+)\\.json", one);
		// 喜欢它的人：/items/ 下是搭配（"Item"），/skus/ 下是单品（"Sku"）
		sk.on(router, "GET", "/+(items|skus)/(\\d+)/liked_users\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				String type = r.group(1).equals("skus") ? "Sku" : "Item";
				if (type.equals("Sku") ? sk.find("items", "item_id", r.group(2)) == null : store.find("dapeis",
						r.group(2)) == null) {
					return Response.fail(1, "不存在");
				}
				List<JsonObject> users = sk.likers(type, r.group(2), me);
				int limit = ServiceKit.limit(r, 20);
				return ServiceKit.list(r, "users", users, Store.page(users, ServiceKit.page(r), limit), limit);
			}
		});
		// 单品搜索：关键词、城市/商圈/街道、分类、价格区间、距离
		sk.on(router, "GET", "/+item/info/search\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				double lat = ServiceKit.dparam(r, "lat");
				double lng = ServiceKit.dparam(r, "lng");
				String q = r.param("q");
				String category = r.param("cid", r.param("category_id", ""));
				double low = ServiceKit.dparam(r, "low_price");
				double high = ServiceKit.dparam(r, "high_price");
				double radius = ServiceKit.dparam(r, "radius");
				for (JsonObject item : ServiceKit.newestFirst(store.table("items"))) {
					if (ServiceKit.hasText(q) && !ServiceKit.contains(item, q.trim(), "title", "desc", "brand_name",
							"shop_display_name")) {
						continue;
					}
					if (ServiceKit.hasText(category) && !category.equals("-1")
							&& !Json.str(item, "category_id").equals(category)) {
						continue;
					}
					double price = ServiceKit.num(item, "price");
					if (low > 0 && price < low || high > 0 && price > high) {
						continue;
					}
					if (!soldNear(item, r, lat, lng, radius)) {
						continue;
					}
					found.add(item);
				}
				int limit = ServiceKit.limit(r, 10);
				return ServiceKit.list(r, "items", found, sk.itemViews(Store.page(found, ServiceKit.page(r), limit),
						me), limit);
			}
		});
		sk.on(router, "GET", "/+info/item_categories\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
				for (JsonObject category : store.table("item_categories")) {
					String group = Json.str(category, "group");
					if (!groups.containsKey(group)) {
						groups.put(group, new JsonArray());
					}
					groups.get(group).add(Json.obj("id", ServiceKit.id(category), "name", Json.str(category, "name"),
							"img_url", Json.str(category, "img_url")));
				}
				List<JsonObject> categories = new ArrayList<JsonObject>();
				for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
					categories.add(Json.obj("name", group.getKey(), "sub_categories", group.getValue()));
				}
				return Response.ok("categories", Json.arr(categories));
			}
		});
	}

	/**
	 * Whether an item is sold in the area the query names (city_id, dp_id, street) and within radius
	 * (metres, or km when below 100) of lat/lng. An unknown city, or an item without shops, is not
	 * filtered by place.
	 */
	private boolean soldNear(JsonObject item, Request r, double lat, double lng, double radius) {
		List<JsonObject> shops = sk.shopsOf(item);
		if (shops.isEmpty()) {
			return !ServiceKit.hasText(r.param("dp_id")) && !ServiceKit.hasText(r.param("street")) && radius <= 0;
		}
		for (JsonObject shop : shops) {
			if (inArea(shop, r) && (radius <= 0 || withinRadius(shop, lat, lng, radius))) {
				return true;
			}
		}
		return false;
	}

	private static boolean withinRadius(JsonObject shop, double lat, double lng, double radius) {
		double metres = ServiceKit.shopMetres(shop, lat, lng);
		return metres < 0 || metres <= (radius < 100 ? radius * 1000 : radius);
	}

	/** A shop in the city, district (dp_id) or street the query names; unknown values do not filter. */
	private boolean inArea(JsonObject shop, Request r) {
		String city = r.param("city_id");
		if (ServiceKit.hasText(city) && store.first("areas", "city_id", city) != null
				&& !Json.str(shop, "city_id").equals(city)) {
			return false;
		}
		String dist = r.param("dp_id");
		if (ServiceKit.hasText(dist) && !Json.str(shop, "dp_id").equals(dist)) {
			return false;
		}
		String street = r.param("street");
		return !ServiceKit.hasText(street) || Json.str(shop, "street").equals(street.trim());
	}

	// ---- brands ----

	private void brands(Router router) {
		// 品牌列表：关键词 q、标签 brand_tags=3,7, 、热门 sort=hot
		ServiceKit.Handler search = new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				String q = r.param("q");
				List<String> tags = new ArrayList<String>();
				for (String tag : r.param("brand_tags", "").split(",")) {
					if (!tag.trim().isEmpty()) {
						tags.add(tag.trim());
					}
				}
				for (JsonObject brand : store.table("brands")) {
					if (ServiceKit.hasText(q) && !ServiceKit.contains(brand, q.trim(), "name", "e_name", "brief")) {
						continue;
					}
					if (!tags.isEmpty() && Collections.disjoint(tags, CommunityKit.strings(brand, "tag_ids"))) {
						continue;
					}
					found.add(brand);
				}
				if ("hot".equals(r.param("sort"))) {
					found = byLikes(found, "Brand");
				}
				int limit = ServiceKit.limit(r, 10);
				return ServiceKit.list(r, "brands", found, sk.brandViews(Store.page(found, ServiceKit.page(r),
						limit), me), limit);
			}
		};
		sk.on(router, "GET", "/+brand_admin/brands\\.json", search);
		sk.on(router, "GET", "/+brand_admin/brands/info/index\\.json", search);
		// 推荐品牌：标了 recommended 的、我还没关注的
		sk.on(router, "GET", "/+brand_admin/brands_recommended\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject brand : store.table("brands")) {
					if (Json.str(brand, "recommended").equals("true")
							&& sk.kit.likeId(me, "Brand", ServiceKit.id(brand)).equals("0")) {
						found.add(brand);
					}
				}
				int limit = ServiceKit.limit(r, 6);
				return ServiceKit.list(r, "brands", found, sk.brandViews(Store.page(found, ServiceKit.page(r),
						limit), me), limit);
			}
		});
		// 用户关注的品牌：他喜欢（"Brand"）过的品牌，新的在前
		sk.on(router, "GET", "/+users/(\\d+)/favorite_brands\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject like : CommunityKit.newestFirst(store.where("likes", "user_id", r.group(1)))) {
					JsonObject brand = Json.str(like, "target_type").equals("Brand") ? sk.find("brands", "brand_id",
							Json.str(like, "target_id")) : null;
					if (brand != null) {
						found.add(brand);
					}
				}
				int limit = ServiceKit.limit(r, 10);
				return ServiceKit.list(r, "brands", found, sk.brandViews(Store.page(found, ServiceKit.page(r),
						limit), me), limit);
			}
		});
		sk.on(router, "GET", "/+brand_admin/brands/(\\d+)\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject brand = sk.find("brands", "brand_id", r.group(1));
				return brand == null ? Response.fail(1, "品牌不存在") : Response.ok("brand", sk.brandView(brand, me));
			}
		});
		sk.on(router, "GET", "/+brand_admin/brands/(\\d+)/(brand_items|brand_shops|brand_discounts|brand_discounts_new)\\.json",
				new ServiceKit.Handler() {
					@Override
					public Response handle(Request r, JsonObject me) {
						JsonObject brand = sk.find("brands", "brand_id", r.group(1));
						if (brand == null) {
							return Response.fail(1, "品牌不存在");
						}
						String id = ServiceKit.id(brand);
						String what = r.group(2);
						int limit = ServiceKit.limit(r, 10);
						int page = ServiceKit.page(r);
						double lat = ServiceKit.dparam(r, "lat");
						double lng = ServiceKit.dparam(r, "lng");
						if (what.equals("brand_items")) {
							List<JsonObject> items = sk.itemsOfBrand(id);
							return ServiceKit.list(r, "items", items, sk.itemViews(Store.page(items, page, limit), me),
									limit);
						} else if (what.equals("brand_shops")) {
							List<JsonObject> shops = ServiceKit.nearestFirst(store.where("shops", "brand_id", id), lat,
									lng);
							return ServiceKit.list(r, "shops", shops, sk.shopViews(Store.page(shops, page, limit), me,
									lat, lng), limit);
						}
						List<JsonObject> discounts = ServiceKit.newestFirst(store.where("discounts", "brand_id", id));
						List<JsonObject> views = new ArrayList<JsonObject>();
						for (JsonObject discount : Store.page(discounts, page, limit)) {
							views.add(what.equals("brand_discounts") ? sk.discountView(discount, me, lat, lng)
									: sk.discountNotification(discount, me));
						}
						return ServiceKit.list(r, what.equals("brand_discounts") ? "discounts" : "notifications",
								discounts, views, limit);
					}
				});
		sk.on(router, "GET", "/+info/brand_tags\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
				for (JsonObject tag : store.table("brand_tags")) {
					String group = Json.str(tag, "group");
					if (!groups.containsKey(group)) {
						groups.put(group, new JsonArray());
					}
					groups.get(group).add(Json.obj("id", ServiceKit.id(tag), "name", Json.str(tag, "name")));
				}
				List<JsonObject> tags = new ArrayList<JsonObject>();
				for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
					tags.add(Json.obj("name", group.getKey(), "tags", group.getValue()));
				}
				return Response.ok("brand_tags", Json.arr(tags));
			}
		});
	}

	/** Rows with the most likes of the given type first. */
	private List<JsonObject> byLikes(List<JsonObject> rows, final String type) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return sk.kit.likesOf(type, ServiceKit.id(b)) - sk.kit.likesOf(type, ServiceKit.id(a));
			}
		});
		return sorted;
	}

	// ---- shops and offers nearby ----

	private void shops(Router router) {
		sk.on(router, "GET", "/+shop/info/search\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				double lat = ServiceKit.dparam(r, "lat");
				double lng = ServiceKit.dparam(r, "lng");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject shop : store.table("shops")) {
					if (inArea(shop, r)) {
						found.add(shop);
					}
				}
				found = ServiceKit.nearestFirst(found, lat, lng);
				int limit = ServiceKit.limit(r, 10);
				return ServiceKit.list(r, "shops", found, sk.shopViews(Store.page(found, ServiceKit.page(r), limit),
						me, lat, lng), limit);
			}
		});
		sk.on(router, "GET", "/+shops/(\\d+)\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject shop = sk.find("shops", "shop_id", r.group(1));
				return shop == null ? Response.fail(1, "门店不存在") : Response.ok("shop", sk.shopView(shop, me,
						ServiceKit.dparam(r, "lat"), ServiceKit.dparam(r, "lng")));
			}
		});
		sk.on(router, "GET", "/+discount/info/search\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				final double lat = ServiceKit.dparam(r, "lat");
				final double lng = ServiceKit.dparam(r, "lng");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject discount : ServiceKit.newestFirst(store.table("discounts"))) {
					JsonObject shop = sk.find("shops", "shop_id", Json.str(discount, "shop_id"));
					if (shop != null && inArea(shop, r)) {
						found.add(discount);
					}
				}
				if (lat != 0 || lng != 0) {
					Collections.sort(found, new Comparator<JsonObject>() {
						@Override
						public int compare(JsonObject a, JsonObject b) {
							return Double.compare(metresOf(a, lat, lng), metresOf(b, lat, lng));
						}
					});
				}
				int limit = ServiceKit.limit(r, 10);
				List<JsonObject> views = new ArrayList<JsonObject>();
				for (JsonObject discount : Store.page(found, ServiceKit.page(r), limit)) {
					views.add(sk.discountView(discount, me, lat, lng));
				}
				return ServiceKit.list(r, "discounts", found, views, limit);
			}
		});
		sk.on(router, "GET", "/+discounts/(\\d+)\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject discount = store.find("discounts", r.group(1));
				return discount == null ? Response.fail(1, "活动不存在") : Response.ok("discount", sk.discountView(
						discount, me, ServiceKit.dparam(r, "lat"), ServiceKit.dparam(r, "lng")));
			}
		});
	}

	private double metresOf(JsonObject discount, double lat, double lng) {
		JsonObject shop = sk.find("shops", "shop_id", Json.str(discount, "shop_id"));
		return shop == null ? Double.MAX_VALUE : ServiceKit.shopMetres(shop, lat, lng);
	}

	// ---- areas ----

	private void areas(Router router) {
		sk.on(router, "GET", "/+areas/info/(get_cities|get_dist|get_subdist)\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				String what = r.group(1);
				List<JsonObject> found;
				if (what.equals("get_cities")) {
					found = store.where("areas", "type", "city");
				} else {
					String parentKey = what.equals("get_dist") ? "city_id" : "dp_id";
					String parent = r.param(parentKey);
					if (!ServiceKit.hasText(parent)) {
						return Response.fail(1, "缺少 " + parentKey);
					}
					found = new ArrayList<JsonObject>();
					String type = what.equals("get_dist") ? "dist" : "street";
					for (JsonObject area : store.where("areas", "type", type)) {
						if (Json.str(area, what.equals("get_dist") ? "city_id" : "parent_dp_id").equals(parent)) {
							found.add(area);
						}
					}
				}
				return Response.ok("areas", Json.arr(found));
			}
		});
		// 由经纬度找最近的城市
		sk.on(router, "GET", "/+info/area_city\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				double lat = ServiceKit.dparam(r, "lat");
				double lng = ServiceKit.dparam(r, "lng");
				JsonObject nearest = null;
				double best = Double.MAX_VALUE;
				for (JsonObject city : store.where("areas", "type", "city")) {
					double metres = ServiceKit.metres(lat, lng, ServiceKit.num(city, "weidu"), ServiceKit.num(city,
							"jindu"));
					if (metres >= 0 && metres < best) {
						best = metres;
						nearest = city;
					}
				}
				if (nearest == null) {
					return Response.fail(1, "无法定位城市");
				}
				return Response.ok("area", Json.obj("city_id", Json.num(nearest, "city_id"), "name", Json.str(nearest,
						"name")));
			}
		});
		sk.on(router, "GET", "/+recommends/info/recommended_streets\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				String city = r.param("city_id", "");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject street : store.where("areas", "type", "street")) {
					if (Json.str(street, "city_id").equals(city) && Json.str(street, "recommended").equals("true")) {
						found.add(Json.obj("name", Json.str(street, "name"), "dp_id", Json.str(street, "parent_dp_id")));
					}
				}
				return Response.ok("recommends", Json.arr(found));
			}
		});
	}
}

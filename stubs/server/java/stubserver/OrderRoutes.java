/*
 * Part of the backend stand-in (see StubServer): the cart (table line_items), orders (table
 * orders) and shipping addresses (table ship_addresses) of the signed-in user. An order starts
 * unpaid ("waiting", 待付款); the app's payment stand-in answers unpaid, so only seeded orders are
 * paid, with a parcel to track.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OrderRoutes {

	private final Store store;
	private final ServiceKit sk;

	private OrderRoutes(ServiceKit sk) {
		this.store = sk.store;
		this.sk = sk;
	}

	static void register(Router router, ServiceKit sk) {
		OrderRoutes routes = new OrderRoutes(sk);
		routes.cart(router);
		routes.orders(router);
		routes.addresses(router);
	}

	/** A handler for the signed-in user only. */
	private abstract static class Mine implements ServiceKit.Handler {
		@Override
		public Response handle(Request r, JsonObject me) {
			return me == null ? Response.fail(1, "请先登录") : mine(r, me);
		}

		abstract Response mine(Request r, JsonObject me);
	}

	private static String uid(JsonObject me) {
		return ServiceKit.id(me);
	}

	/** The user's own row of a table, or null. */
	private JsonObject own(String table, String id, JsonObject me) {
		JsonObject row = store.find(table, id);
		return row != null && Json.str(row, "user_id").equals(uid(me)) ? row : null;
	}

	// ---- cart ----

	/** A cart line as OrderCartJson.Res.Datas reads it. */
	private JsonObject lineView(JsonObject line) {
		JsonObject item = sk.find("items", "item_id", Json.str(line, "sku_id"));
		JsonObject view = Json.copy(line);
		view.addProperty("cart_id", Json.str(line, "user_id"));
		if (item != null) {
			view.addProperty("name", Json.str(item, "title"));
			view.addProperty("price", Json.str(item, "price"));
			view.addProperty("brand_id", Json.str(item, "brand_id"));
			view.addProperty("brand_name", Json.str(item, "brand_name"));
			view.addProperty("image", Json.str(ServiceKit.skuOptions(item), "image_url"));
		}
		return view;
	}

	/** Lines grouped by brand, as OrderCartJson.res. */
	private JsonArray byBrand(List<JsonObject> lines, Map<String, String> marks) {
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		for (JsonObject line : lines) {
			JsonObject view = line.has("name") && !line.has("user_id") ? line : lineView(line);
			String brandId = Json.str(view, "brand_id");
			JsonObject group = groups.get(brandId);
			if (group == null) {
				JsonObject brand = sk.find("brands", "brand_id", brandId);
				group = Json.obj("brand_id", brandId, "brand", brand == null ? "" : Json.str(brand, "name"),
						"is_foreign", brand == null ? "0" : Json.str(brand, "is_foreign"), "ship_fee", brand == null ? "0"
								: Json.str(brand, "ship_fee"), "mark", marks == null || !marks.containsKey(brandId) ? ""
								: marks.get(brandId), "data", new JsonArray());
				groups.put(brandId, group);
			}
			group.getAsJsonArray("data").add(view);
		}
		return Json.arr(groups.values());
	}

	private List<JsonObject> linesIn(JsonObject me, String state) {
		List<JsonObject> lines = new ArrayList<JsonObject>();
		for (JsonObject line : store.where("line_items", "user_id", uid(me))) {
			if (Json.str(line, "state").equals(state)) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** Checks a GoodsAddCartParam body: the item, the count and one value of each of its options. */
	private String checkChoice(JsonObject body, JsonObject item, String[] picked) {
		if (item == null) {
			return "商品不存在";
		}
		if (Json.num(body, "quantity") <= 0) {
			return "数量不对";
		}
		JsonArray options = item.has("properties") ? item.getAsJsonArray("properties") : new JsonArray();
		JsonArray chosen = body.has("properties") && body.get("properties").isJsonArray() ? body
				.getAsJsonArray("properties") : new JsonArray();
		for (int i = 0; i < options.size(); i++) {
			JsonObject option = options.get(i).getAsJsonObject();
			String value = null;
			for (JsonElement c : chosen) {
				JsonObject choice = c.getAsJsonObject();
				if (Json.num(choice, "property_id") == i + 1) {
					for (JsonElement d : option.getAsJsonArray("datas")) {
						if (Json.str(d.getAsJsonObject(), "property_id").equals(Json.str(choice, "property_value_id"))) {
							value = Json.str(d.getAsJsonObject(), "value");
						}
					}
				}
			}
			if (value == null) {
				return "请选择" + Json.str(option, "show_name");
			}
			if (Json.str(option, "show_name").contains("颜色")) {
				picked[0] = value;
			} else {
				picked[1] = value;
			}
		}
		return null;
	}

	private JsonObject newLine(JsonObject me, JsonObject item, int quantity, String[] picked, String state) {
		String now = CommunityKit.now();
		return store.insert("line_items", Json.obj("user_id", uid(me), "sku_id", ServiceKit.id(item), "quantity",
				String.valueOf(quantity), "state", state, "color", picked[0], "size", picked[1], "order_id", "",
				"created_at", now, "updated_at", now));
	}

	private void cart(Router router) {
		sk.on(router, "GET", "/+carts\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				return Response.ok("res", byBrand(linesIn(me, "cart"), null));
			}
		});
		// 加入购物车：同一商品同一规格合并数量
		sk.on(router, "POST", "/+carts/add_to_cart\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject body = r.json();
				JsonObject item = sk.find("items", "item_id", Json.str(body, "sku_id"));
				String[] picked = { "", "" };
				String error = checkChoice(body, item, picked);
				if (error != null) {
					return Response.fail(1, error);
				}
				int quantity = Json.num(body, "quantity");
				for (JsonObject line : linesIn(me, "cart")) {
					if (Json.str(line, "sku_id").equals(ServiceKit.id(item)) && Json.str(line, "color").equals(picked[0])
							&& Json.str(line, "size").equals(picked[1])) {
						line.addProperty("quantity", String.valueOf(Json.num(line, "quantity") + quantity));
						line.addProperty("updated_at", CommunityKit.now());
						return Response.ok("line_item", lineView(line));
					}
				}
				return Response.ok("line_item", lineView(newLine(me, item, quantity, picked, "cart")));
			}
		});
		// 立即购买：不进购物车的一行，确认页按它下单
		sk.on(router, "POST", "/+carts/buy_now_show\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject body = r.json();
				JsonObject item = sk.find("items", "item_id", Json.str(body, "sku_id"));
				String[] picked = { "", "" };
				String error = checkChoice(body, item, picked);
				if (error != null) {
					return Response.fail(1, error);
				}
				List<JsonObject> lines = new ArrayList<JsonObject>();
				lines.add(newLine(me, item, Json.num(body, "quantity"), picked, "buy_now"));
				return Response.ok("res", byBrand(lines, null));
			}
		});
		sk.on(router, "DELETE", "/+line_items/(\\d+)(\\.json)?", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject line = own("line_items", r.group(1), me);
				if (line == null || Json.str(line, "state").equals("ordered")) {
					return Response.fail(1, "购物车里没有这件商品");
				}
				store.remove("line_items", line);
				return Response.ok();
			}
		});
	}

	// ---- orders ----

	/** An order as OrderCenterList.Orders, OrderCreate.order and OrderSuccessJson read it. */
	private JsonObject orderView(JsonObject order) {
		JsonObject view = Json.copy(order);
		List<JsonObject> lines = new ArrayList<JsonObject>();
		for (JsonElement line : order.getAsJsonArray("line_items")) {
			lines.add(line.getAsJsonObject());
		}
		Map<String, String> marks = new LinkedHashMap<String, String>();
		if (order.has("marks")) {
			for (JsonElement mark : order.getAsJsonArray("marks")) {
				marks.put(Json.str(mark.getAsJsonObject(), "brand_id"), Json.str(mark.getAsJsonObject(), "mark"));
			}
		}
		view.add("res", byBrand(lines, marks));
		view.addProperty("result", 0);
		return view;
	}

	private List<JsonObject> ordersOf(JsonObject me, boolean unpaid) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject order : ServiceKit.newestFirst(store.where("orders", "user_id", uid(me)))) {
			if (Json.str(order, "state").equals("waiting") == unpaid) {
				found.add(order);
			}
		}
		return found;
	}

	private void orders(Router router) {
		// 下单：购物车或立即购买的行 ids、收货地址、支付方式、按品牌的备注
		sk.on(router, "POST", "/+orders\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject body = r.json();
				JsonObject address = own("ship_addresses", Json.str(body, "ship_address_id"), me);
				if (address == null) {
					return Response.fail(1, "请填写收货地址");
				}
				List<JsonObject> lines = new ArrayList<JsonObject>();
				JsonArray ids = body.has("ids") && body.get("ids").isJsonArray() ? body.getAsJsonArray("ids")
						: new JsonArray();
				for (JsonElement id : ids) {
					JsonObject line = own("line_items", id.getAsString(), me);
					if (line == null || Json.str(line, "state").equals("ordered")) {
						return Response.fail(1, "商品已下单或不存在");
					}
					lines.add(line);
				}
				if (lines.isEmpty()) {
					return Response.fail(1, "没有要结算的商品");
				}
				double itemTotal = 0;
				double shipTotal = 0;
				List<String> brands = new ArrayList<String>();
				for (JsonObject line : lines) {
					JsonObject view = lineView(line);
					itemTotal += ServiceKit.num(view, "price") * Json.num(line, "quantity");
					String brandId = Json.str(view, "brand_id");
					if (!brands.contains(brandId)) {
						brands.add(brandId);
						JsonObject brand = sk.find("brands", "brand_id", brandId);
						shipTotal += brand == null ? 0 : ServiceKit.num(brand, "ship_fee");
					}
				}
				String now = CommunityKit.now();
				JsonObject order = store.insert("orders", Json.obj("user_id", uid(me), "state", "waiting",
						"cn_status", "待付款", "item_total", money(itemTotal), "shipment_total", money(shipTotal),
						"total", money(itemTotal + shipTotal), "created_at", now, "created_at_bj", now.substring(0, 16)
								.replace('T', ' '), "mark", "", "marks", body.has("marks") ? body.get("marks")
								: new JsonArray(), "ship_address", Json.copy(address),
						"expected", "", "express_name", "", "express_num", ""));
				String id = ServiceKit.id(order);
				order.addProperty("number", "SJB" + now.substring(0, 10).replace("-", "") + String.format(Locale.US,
						"%04d", Integer.parseInt(id)));
				order.add("payment", Json.obj("id", id, "order_id", id, "user_id", uid(me), "amount", Json.str(order,
						"total"), "coin_rate", "0", "payment_method_id", Json.num(body, "payment_method_id"), "state",
						"checkout", "out_trade_no", Json.str(order, "number"), "trade_no", "", "created_at", now,
						"updated_at", now));
				JsonArray snapshot = new JsonArray();
				for (JsonObject line : lines) {
					line.addProperty("state", "ordered");
					line.addProperty("order_id", id);
					JsonObject view = lineView(line);
					view.remove("user_id");
					snapshot.add(view);
				}
				order.add("line_items", snapshot);
				return Response.ok("order", orderView(order));
			}
		});
		// 订单列表：status=waiting 是待付款，不带是已付款
		sk.on(router, "GET", "/+orders(\\.json)?", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				List<JsonObject> found = ordersOf(me, "waiting".equals(r.param("status")));
				int limit = ServiceKit.limit(r, 8);
				List<JsonObject> views = new ArrayList<JsonObject>();
				for (JsonObject order : Store.page(found, ServiceKit.page(r), limit)) {
					views.add(orderView(order));
				}
				return ServiceKit.list(r, "orders", found, views, limit);
			}
		});
		sk.on(router, "GET", "/+orders/(\\d+)\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject order = own("orders", r.group(1), me);
				return order == null ? Response.fail(1, "订单不存在") : Response.json(orderView(order));
			}
		});
		// 重新选择支付方式（付款由支付替身回答“未支付”，订单仍待付款）
		sk.on(router, "PUT", "/+orders/(\\d+)\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject order = own("orders", r.group(1), me);
				if (order == null) {
					return Response.fail(1, "订单不存在");
				}
				int method = Json.num(r.json(), "payment_method_id");
				if (method != 1 && method != 2) {
					return Response.fail(1, "支付方式不对");
				}
				order.getAsJsonObject("payment").addProperty("payment_method_id", method);
				order.getAsJsonObject("payment").addProperty("updated_at", CommunityKit.now());
				return Response.ok("order", orderView(order));
			}
		});
		sk.on(router, "DELETE", "/+orders/(\\d+)\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject order = own("orders", r.group(1), me);
				if (order == null) {
					return Response.fail(1, "订单不存在");
				}
				store.remove("orders", order);
				return Response.ok();
			}
		});
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	// ---- addresses ----

	private List<JsonObject> addressesOf(JsonObject me) {
		return store.where("ship_addresses", "user_id", uid(me));
	}

	private void makeDefault(JsonObject me, JsonObject address) {
		for (JsonObject other : addressesOf(me)) {
			other.addProperty("is_default", other == address ? 1 : 0);
		}
	}

	/** Copies the five editable fields of a ShipAddressesParam body; an error text when one is missing. */
	private static String fill(JsonObject address, JsonObject body) {
		JsonObject fields = body.has("ship_address") && body.get("ship_address").isJsonObject() ? body
				.getAsJsonObject("ship_address") : body;
		for (String key : new String[] { "name", "phone", "area", "address", "postcode" }) {
			if (fields.has(key) && !fields.get(key).isJsonNull()) {
				address.addProperty(key, Json.str(fields, key).trim());
			}
		}
		for (String key : new String[] { "name", "phone", "address" }) {
			if (Json.str(address, key).isEmpty()) {
				return "请填写" + (key.equals("name") ? "收货人" : key.equals("phone") ? "手机号" : "详细地址");
			}
		}
		return null;
	}

	private void addresses(Router router) {
		sk.on(router, "GET", "/+ship_addresses\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				boolean onlyDefault = "1".equals(r.param("is_default"));
				for (JsonObject address : addressesOf(me)) {
					if (!onlyDefault || Json.num(address, "is_default") == 1) {
						found.add(address);
					}
				}
				return Response.ok("ship_addresses", Json.arr(found));
			}
		});
		sk.on(router, "POST", "/+ship_addresses\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject address = Json.obj("user_id", uid(me), "is_default", 0, "created_at", CommunityKit.now());
				String error = fill(address, r.json());
				if (error != null) {
					return Response.fail(1, error);
				}
				boolean first = addressesOf(me).isEmpty();
				store.insert("ship_addresses", address);
				if (first) {
					makeDefault(me, address);
				}
				return Response.ok("ship_address", address);
			}
		});
		sk.on(router, "PUT", "/+ship_addresses/(\\d+)\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject address = own("ship_addresses", r.group(1), me);
				if (address == null) {
					return Response.fail(1, "地址不存在");
				}
				JsonObject edited = Json.copy(address);
				String error = fill(edited, r.json());
				if (error != null) {
					return Response.fail(1, error);
				}
				for (String key : edited.keySet()) {
					address.add(key, edited.get(key));
				}
				return Response.ok("ship_address", address);
			}
		});
		sk.on(router, "DELETE", "/+ship_addresses/(\\d+)\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject address = own("ship_addresses", r.group(1), me);
				if (address == null) {
					return Response.fail(1, "地址不存在");
				}
				store.remove("ship_addresses", address);
				List<JsonObject> left = addressesOf(me);
				if (Json.num(address, "is_default") == 1 && !left.isEmpty()) {
					makeDefault(me, left.get(0));
				}
				return Response.ok();
			}
		});
		sk.on(router, "*", "/+ship_addresses/(\\d+)/set_default(\\.json)?", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject address = own("ship_addresses", r.group(1), me);
				if (address == null) {
					return Response.fail(1, "地址不存在");
				}
				makeDefault(me, address);
				return Response.ok("ship_address", address);
			}
		});
	}
}

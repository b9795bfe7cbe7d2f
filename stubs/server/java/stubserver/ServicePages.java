/*
 * Part of the backend stand-in (see StubServer): the app's settings-like calls (version, feedback,
 * recommended apps, push devices, lottery sign-up) and the plain pages the app opens in WebViews
 * (the game hall at "/", a game, an item's, brand's or shop's site, an offer, an item's details and
 * size help, an order's help and parcel tracking, the WeChat item page, an outfit's, lesson's or
 * activity's page, a medal and the points and coin help), built from the store.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ServicePages {

	private final Store store;
	private final ServiceKit sk;

	private ServicePages(ServiceKit sk) {
		this.store = sk.store;
		this.sk = sk;
	}

	static void register(Router router, ServiceKit sk) {
		ServicePages pages = new ServicePages(sk);
		pages.settings(router);
		pages.pages(router);
	}

	// ---- settings ----

	private void settings(Router router) {
		sk.on(router, "GET", "/+about/version\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject latest = null;
				for (JsonObject version : store.table("versions")) {
					if (latest == null || Json.num(version, "code") > Json.num(latest, "code")) {
						latest = version;
					}
				}
				if (latest == null) {
					return Response.fail(1, "没有版本信息");
				}
				JsonObject answer = Json.copy(latest);
				answer.addProperty("code", Json.num(latest, "code"));
				answer.addProperty("result", 0);
				return Response.json(answer);
			}
		});
		sk.on(router, "POST", "/+about/send_feedback\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject body = r.json();
				JsonObject feedback = body.has("feedback") && body.get("feedback").isJsonObject() ? body
						.getAsJsonObject("feedback") : body;
				String content = Json.str(feedback, "content").trim();
				if (content.isEmpty()) {
					return Response.fail(1, "反馈不能为空");
				}
				JsonObject row = store.insert("feedbacks", Json.obj("user_id", me == null ? "" : ServiceKit.id(me),
						"qq", Json.str(feedback, "qq"), "content", content, "created_at", CommunityKit.now()));
				return Response.ok("feedback", row);
			}
		});
		sk.on(router, "GET", "/+brand_admin/apps\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				List<JsonObject> apps = new ArrayList<JsonObject>();
				boolean android = "1".equals(r.param("android"));
				for (JsonObject app : store.table("apps")) {
					if (!android || !Json.str(app, "platform").equals("ios")) {
						apps.add(app);
					}
				}
				int limit = ServiceKit.limit(r, 10);
				return ServiceKit.list(r, "apps", apps, Store.page(apps, ServiceKit.page(r), limit), limit);
			}
		});
		// 百度推送的设备登记：同一设备再次登记时更新
		sk.on(router, "POST", "/+sjb/user_devices\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				if (me == null) {
					return Response.fail(1, "请先登录");
				}
				JsonObject body = r.json();
				if (Json.str(body, "channel_id").isEmpty()) {
					return Response.fail(1, "缺少 channel_id");
				}
				JsonObject device = store.first("user_devices", "device_id", Json.str(body, "device_id"));
				if (device == null) {
					device = store.insert("user_devices", Json.obj("device_id", Json.str(body, "device_id")));
				}
				for (String key : new String[] { "baidu_uid", "channel_id", "device_type" }) {
					device.addProperty(key, Json.str(body, key));
				}
				device.addProperty("user_id", ServiceKit.id(me));
				device.addProperty("updated_at", CommunityKit.now());
				return Response.ok("user_device", device);
			}
		});
		// 抽奖登记：姓名、电话、地址，每人每个抽奖一次
		sk.on(router, "POST", "/+sjb/join_lotteries(\\.json)?", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				if (me == null) {
					return Response.fail(1, "请先登录");
				}
				JsonObject body = r.json();
				for (String key : new String[] { "name", "phone", "address" }) {
					if (Json.str(body, key).trim().isEmpty()) {
						return Response.fail(1, "请填写" + (key.equals("name") ? "姓名" : key.equals("phone") ? "电话"
								: "地址"));
					}
				}
				for (JsonObject joined : store.where("lotteries", "user_id", ServiceKit.id(me))) {
					if (Json.str(joined, "lottery_id").equals(Json.str(body, "lottery_id"))) {
						return Response.fail(2, "已经报名过了");
					}
				}
				JsonObject row = store.insert("lotteries", Json.obj("user_id", ServiceKit.id(me), "lottery_id",
						Json.str(body, "lottery_id"), "name", Json.str(body, "name").trim(), "phone", Json.str(body,
								"phone").trim(), "address", Json.str(body, "address").trim(), "created_at",
						CommunityKit.now()));
				return Response.ok("lottery", row);
			}
		});
	}

	// ---- pages ----

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small page; share is the object the app's get_wanhuir_share_info_for_app() reads. */
	private static Response page(String title, String body, JsonObject share) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(title))
				.append("</title>");
		if (share != null) {
			html.append("<script>function get_wanhuir_share_info_for_app(){return JSON.stringify(")
					.append(Response.GSON.toJson(share)).append(");}</script>");
		}
		html.append("</head><body style=\"font-family:sans-serif;margin:12px\"><h2>").append(esc(title))
				.append("</h2>").append(body).append("</body></html>");
		return Response.html(html.toString());
	}

	private static JsonObject share(String title, String url, String result, String desc, String image) {
		return Json.obj("wanhuir_page_title", title, "wanhuir_page_url", url, "wanhuir_page_result", result,
				"wanhuir_page_desc", desc, "wanhuir_page_image", image);
	}

	private static String img(String url) {
		return url.isEmpty() ? "" : "<p><img src=\"" + esc(url) + "\" style=\"max-width:100%\"></p>";
	}

	private static String firstImage(JsonObject row, String key) {
		JsonElement images = ServiceKit.orEmpty(row, key);
		return images.isJsonArray() && images.getAsJsonArray().size() > 0 ? Json.str(images.getAsJsonArray().get(0)
				.getAsJsonObject(), "img_url") : "";
	}

	private String itemBody(JsonObject item) {
		return img(firstImage(item, "img_urls_large")) + "<p>" + esc(Json.str(item, "brand_name")) + "</p><p>¥"
				+ esc(Json.str(item, "price")) + " <s>¥" + esc(Json.str(item, "origin_price")) + "</s></p><p>"
				+ esc(Json.str(item, "desc")) + "</p>";
	}

	private static Response missing(String what) {
		return new Response(404, "text/html; charset=utf-8", ("<html><body>" + what + "不存在</body></html>")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private void pages(Router router) {
		// 游戏大厅（www.gamestudio.example / www.minigames.example 的首页）
		sk.on(router, "GET", "/", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				StringBuilder body = new StringBuilder("<ul>");
				for (JsonObject game : store.table("games")) {
					body.append("<li><a href=\"http://www.minigames.example/materials/").append(ServiceKit.id(game))
							.append("\">").append(esc(Json.str(game, "title"))).append("</a> ")
							.append(esc(Json.str(game, "desc"))).append("</li>");
				}
				body.append("</ul>").append(me == null ? "<p>登录后可以保存成绩</p>" : "<p>欢迎你，"
						+ esc(Json.str(me, "name")) + "</p>");
				return page("玩会儿 精彩小游戏", body.toString(), share("玩会儿 精彩小游戏",
						"http://www.gamestudio.example", "", "还有更多精彩内容", "http://cdn.covers.example/shijian.png"));
			}
		});
		sk.on(router, "GET", "/+materials/(\\d+)(/fr/android)?", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject game = store.find("games", r.group(1));
				if (game == null) {
					return missing("游戏");
				}
				String url = "http://www.minigames.example/materials/" + ServiceKit.id(game);
				return page(Json.str(game, "title"), img(Json.str(game, "img_url")) + "<p>" + esc(Json.str(game,
						"desc")) + "</p>", share(Json.str(game, "title"), url, Json.str(game, "result"), Json.str(game,
						"desc"), Json.str(game, "img_url")));
			}
		});
		// 分享用的封面图（游戏分享的 cdn.covers.example/shijian.png、默认分享图 img.example/uploads/sample/y.jpg）
		sk.on(router, "GET", "/+(shijian\\.png|uploads/sample/y\\.jpg)", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				try {
					return Response.bytes("image/png", java.nio.file.Files.readAllBytes(new java.io.File(store.imageDir,
							"cover.png").toPath()));
				} catch (java.io.IOException e) {
					return Response.error(404, "no cover");
				}
			}
		});
		ServiceKit.Handler itemPage = new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				String id = r.groups.length > 1 ? r.group(1) : r.param("id", "");
				JsonObject item = sk.find("items", "item_id", id);
				if (item == null) {
					return missing("单品");
				}
				return page(Json.str(item, "title"), itemBody(item), null);
			}
		};
		sk.on(router, "GET", "/+site/items/(\\d+)", itemPage);
		sk.on(router, "GET", "/+weixin/sku", itemPage);
		sk.on(router, "GET", "/+skus/(\\d+)/(info|help)", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject item = sk.find("items", "item_id", r.group(1));
				if (item == null) {
					return missing("单品");
				}
				if (r.group(2).equals("info")) {
					return page("商品详情", itemBody(item) + "<p>颜色：" + esc(Json.str(item, "color")) + "</p>", null);
				}
				StringBuilder body = new StringBuilder("<p>").append(esc(Json.str(item, "title"))).append(
						" 的可选规格：</p><ul>");
				for (JsonElement option : ServiceKit.orEmpty(item, "properties").getAsJsonArray()) {
					JsonObject o = option.getAsJsonObject();
					List<String> values = new ArrayList<String>();
					for (JsonElement d : o.getAsJsonArray("datas")) {
						values.add(Json.str(d.getAsJsonObject(), "value"));
					}
					body.append("<li>").append(esc(Json.str(o, "show_name"))).append("：").append(esc(String.join("、",
							values))).append("</li>");
				}
				body.append("</ul><p>下单后 48 小时内发货，七天无理由退换。</p>");
				return page("购买帮助", body.toString(), null);
			}
		});
		sk.on(router, "GET", "/+site/(brands|shops|promotions)/(\\d+)", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				String kind = r.group(1);
				JsonObject row = store.find(kind.equals("promotions") ? "discounts" : kind, r.group(2));
				if (row == null) {
					return missing(kind.equals("brands") ? "品牌" : kind.equals("shops") ? "门店" : "活动");
				}
				String url = ServiceKit.SITE + "/site/" + kind + "/" + ServiceKit.id(row);
				if (kind.equals("brands")) {
					return page(Json.str(row, "name"), img(Json.str(row, "wide_avatar_url")) + "<p>" + esc(Json.str(row,
							"brand_intro")) + "</p>", share(Json.str(row, "name"), url, "", Json.str(row, "brief"),
							Json.str(row, "avatar_url")));
				} else if (kind.equals("shops")) {
					return page(Json.str(row, "name"), img(Json.str(row, "wide_avatar_url")) + "<p>" + esc(Json.str(row,
							"address")) + "</p><p>电话：" + esc(Json.str(row, "phone_number")) + "</p><p>营业时间："
							+ esc(Json.str(row, "open_hours")) + "</p><p>" + esc(Json.str(row, "intro")) + "</p>", share(
							Json.str(row, "name"), url, "", Json.str(row, "intro"), Json.str(row, "img_sqr_small")));
				}
				String image = firstImage(row, "discount_img_urls");
				return page(Json.str(row, "title"), img(image) + "<p>" + esc(Json.str(row, "description")) + "</p>",
						share(Json.str(row, "title"), url, "", Json.str(row, "description"), image));
			}
		});
		// 网页：搭配（T台秀）、主题、课堂文章、活动（轮播图的 click）、勋章和积分、闪币说明，地址即 SITE 下的路径
		sk.on(router, "GET", "/+(dapeis|themes|posts|activities|medals|help)/([\\w-]+)", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				String kind = r.group(1);
				String url = ServiceKit.SITE + "/" + kind + "/" + r.group(2);
				if (kind.equals("themes")) {
					JsonObject theme = store.find("dapei_themes", r.group(2));
					return theme == null ? missing("主题") : page(Json.str(theme, "name"), img(Json.str(theme, "img_url"))
							+ "<p>" + esc(Json.str(theme, "desc")) + "</p>", share(Json.str(theme, "name"), url, "", Json.str(
							theme, "desc"), Json.str(theme, "img_url")));
				}
				if (kind.equals("dapeis") || kind.equals("posts") || kind.equals("activities")) {
					JsonObject row = kind.equals("dapeis") ? store.find("dapeis", r.group(2)) : kind.equals("posts")
							? store.find("class_posts", r.group(2)) : store.first("dapei_banners", "click", url);
					if (row == null) {
						return missing(kind.equals("dapeis") ? "搭配" : kind.equals("posts") ? "文章" : "活动");
					}
					String image = kind.equals("dapeis") ? firstImage(row, "img_urls_large") : Json.str(row,
							kind.equals("posts") ? "thumb_url" : "img_url");
					String desc = kind.equals("dapeis") ? Json.str(row, "desc") : kind.equals("posts") ? "搭配课堂"
							: "活动详情";
					return page(Json.str(row, "title"), img(image) + "<p>" + esc(desc) + "</p>", share(Json.str(row,
							"title"), url, "", desc, image));
				}
				if (kind.equals("medals")) {
					StringBuilder owners = new StringBuilder();
					String name = null;
					for (JsonObject user : store.table("users")) {
						for (JsonElement h : ServiceKit.orEmpty(user, "honour").getAsJsonArray()) {
							if (Json.str(h.getAsJsonObject(), "url").equals(url)) {
								name = Json.str(h.getAsJsonObject(), "name");
								if (Json.str(h.getAsJsonObject(), "active").equals("1")) {
									owners.append("<li>").append(esc(Json.str(user, "name"))).append("</li>");
								}
							}
						}
					}
					return name == null ? missing("勋章") : page(name, "<p>已获得：</p><ul>" + owners + "</ul>", null);
				}
				boolean coin = r.group(2).equals("coin");
				return page(coin ? "闪币说明" : "加分说明", "<p>签到、发布搭配和评论可以得积分，积分可换闪币。</p>"
						+ (me == null ? "" : "<p>" + esc(Json.str(me, "name")) + "：" + (coin ? "闪币 " + Json.num(me,
								"coin") : "积分 " + Json.num(me, "score")) + "</p>"), null);
			}
		});
		// 订单帮助和物流跟踪
		sk.on(router, "GET", "/+orders/(\\d+)/(help|ship)", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				if (r.group(2).equals("help")) {
					return page("订单帮助", "<p>付款后 48 小时内发货；发货后可在“已付款”里查看物流。</p>"
							+ "<p>未付款的订单可在“待付款”里继续付款或取消。</p>", null);
				}
				JsonObject order = store.find("orders", r.group(1));
				if (order == null || me == null || !Json.str(order, "user_id").equals(ServiceKit.id(me))) {
					return missing("订单");
				}
				JsonObject shipment = order.has("shipment") && order.get("shipment").isJsonObject() ? order
						.getAsJsonObject("shipment") : null;
				if (shipment == null) {
					return page("物流跟踪", "<p>订单 " + esc(Json.str(order, "number")) + " 还没有发货（"
							+ esc(Json.str(order, "cn_status")) + "）。</p>", null);
				}
				StringBuilder body = new StringBuilder("<p>").append(esc(Json.str(shipment, "shipname"))).append(
						" 运单号 ").append(esc(Json.str(shipment, "number"))).append("</p><ul>");
				for (JsonElement step : ServiceKit.orEmpty(shipment, "tracks").getAsJsonArray()) {
					JsonObject s = step.getAsJsonObject();
					body.append("<li>").append(esc(Json.str(s, "time"))).append(" ").append(esc(Json.str(s, "text")))
							.append("</li>");
				}
				body.append("</ul>");
				return page("物流跟踪", body.toString(), null);
			}
		});
	}
}

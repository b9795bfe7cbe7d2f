/*
 * Part of the backend stand-in (see StubServer): the collage studio. Things to put on the canvas
 * are the items (单品) with a thing_id; their pictures are served from the items' image files, cut
 * by a polygon or a template on request. A saved collage is a row of table sets (a draft, or
 * published: then it is also an outfit row of table dapeis); its picture is drawn from its items.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Answers the studio's search, picture and collage-saving paths from the shared Store: register
 * wires three groups of routes through ServiceKit.on, and each handler reads or changes store
 * rows. Search keeps items that have a thing_id and match the query text, category, brand, colour
 * and price range, then pages them and builds facets from the text matches alone. Picture routes
 * load an item's file from the image folder and return PNGs, either clipped to a polygon or
 * template shape or placed on a 480-pixel collage. Set routes need a signed-in user; publishing
 * stores a sets row and a dapeis row under one id from freeId.
 */
class StudioRoutes {

	static final String THING_URL = "http://www.stylehub.example/uploads//cgi/img-thing/size/";
	static final String SET_URL = "http://img.fashion-app.example/cgi/img-set/";

	private final Store store;
	private final ServiceKit sk;

	private StudioRoutes(ServiceKit sk) {
		this.store = sk.store;
		this.sk = sk;
		System.setProperty("java.awt.headless", "true");
	}

	static void register(Router router, ServiceKit sk) {
		StudioRoutes routes = new StudioRoutes(sk);
		routes.search(router);
		routes.images(router);
		routes.sets(router);
	}

	/** The JSON object a "request" parameter carries (query or body), empty when none. */
	private static JsonObject requestOf(Request r) {
		String raw = r.param("request");
		if (raw == null) {
			raw = Json.str(r.json(), "request");
		}
		try {
			JsonElement element = JsonParser.parseString(raw);
			return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static Response ok(Object... keyValues) {
		JsonObject answer = Json.obj(keyValues);
		answer.add("status", Json.obj("ok", 1));
		if (!answer.has("result")) {
			answer.addProperty("result", 0);
		}
		return Response.json(answer);
	}

	private JsonObject thing(String thingId) {
		return store.first("items", "thing_id", thingId);
	}

	// ---- finding things ----

	/** A studio category with its filter, as DapeiPairsList.Data and DapeiPairsListNew.Data read it. */
	private JsonObject categoryEntry(JsonObject category) {
		String id = ServiceKit.id(category);
		String thingId = "";
		for (JsonObject item : store.where("items", "category_id", id)) {
			thingId = Json.str(item, "thing_id");
			break;
		}
		List<JsonObject> filters = new ArrayList<JsonObject>();
		filters.add(Json.obj("name", "category_id", "value", id));
		return Json.obj("label", Json.str(category, "name"), "type", Json.str(category, "studio_group"),
				"group_name", Json.str(category, "group"), "thing_id", thingId, "filters", Json.arr(filters));
	}

	private void search(Router router) {
		sk.on(router, "GET", "/+cgi/autocomplete\\.(categories|category_id_titles)\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
				groups.put("fashion", new JsonArray());
				groups.put("filler", new JsonArray());
				for (JsonObject category : store.table("item_categories")) {
					JsonArray group = groups.get(Json.str(category, "studio_group"));
					if (group != null) {
						group.add(categoryEntry(category));
					}
				}
				if (r.group(1).equals("categories")) {
					return ok("result", Json.obj("categories", Json.obj("fashion", groups.get("fashion"), "filler",
							groups.get("filler"))));
				}
				List<JsonObject> named = new ArrayList<JsonObject>();
				named.add(Json.obj("type", "fashion", "name", "服饰", "data", groups.get("fashion")));
				named.add(Json.obj("type", "filler", "name", "配饰", "data", groups.get("filler")));
				return ok("result", Json.obj("categories", Json.arr(named)));
			}
		});
		// 画布单品搜索：request={category_id, brand_id, color, price_int:"min,max", query, page, length}
		sk.on(router, "GET", "/+cgi/search\\.editor_things\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject q = requestOf(r);
				List<JsonObject> matched = new ArrayList<JsonObject>();
				List<JsonObject> facets = new ArrayList<JsonObject>();
				for (JsonObject item : ServiceKit.newestFirst(store.table("items"))) {
					if (Json.str(item, "thing_id").isEmpty()) {
						continue;
					}
					String query = Json.str(q, "query");
					if (ServiceKit.hasText(query) && !ServiceKit.contains(item, query.trim(), "title", "brand_name",
							"desc")) {
						continue;
					}
					facets.add(item);
					if (!same(q, "category_id", item) || !same(q, "brand_id", item) || !same(q, "color", item)
							|| !inPrice(Json.str(q, "price_int"), ServiceKit.num(item, "price"))) {
						continue;
					}
					matched.add(item);
				}
				int length = Json.num(q, "length") > 0 ? Json.num(q, "length") : 50;
				List<JsonObject> views = new ArrayList<JsonObject>();
				for (JsonObject item : Store.page(matched, Math.max(1, Json.num(q, "page")), length)) {
					views.add(thingView(item, me));
				}
				return ok("result", Json.obj("total_results", matched.size(), "items", Json.arr(views), "filters",
						filters(facets)));
			}
		});
		sk.on(router, "GET", "/+cgi/cut_templates\\.json", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				return ok("templates", Json.arr(store.table("cut_templates")));
			}
		});
	}

	private static boolean same(JsonObject q, String key, JsonObject item) {
		String wanted = Json.str(q, key);
		return !ServiceKit.hasText(wanted) || Json.str(item, key).equalsIgnoreCase(wanted.trim());
	}

	private static boolean inPrice(String range, double price) {
		if (!ServiceKit.hasText(range) || !range.contains(",")) {
			return true;
		}
		String[] ends = range.split(",");
		try {
			return price >= Double.parseDouble(ends[0].trim()) && price <= Double.parseDouble(ends[1].trim());
		} catch (RuntimeException e) {
			return true;
		}
	}

	/** A thing as Singleproduct.Result.Items reads it; liked as "Matter" with the item id. */
	private JsonObject thingView(JsonObject item, JsonObject me) {
		String tid = Json.str(item, "thing_id");
		return Json.obj("id", ServiceKit.id(item), "thing_id", tid, "object_id", ServiceKit.id(item), "bigPng",
				THING_URL + "l/tid/" + tid + ".png", "smallJpg", THING_URL + "s/tid/" + tid + ".jpg", "w", Json.str(
						item, "scaled_img_width"), "h", Json.str(item, "scaled_img_height"), "like_id", sk.kit.likeId(
						me, "Matter", ServiceKit.id(item)), "title", Json.str(item, "title"), "price", Json.str(item,
						"price"));
	}

	/** The colours, brands and categories of the things found, to narrow the search. */
	private JsonObject filters(List<JsonObject> items) {
		Set<String> colors = new LinkedHashSet<String>();
		Set<String> brandIds = new LinkedHashSet<String>();
		Set<String> categoryIds = new LinkedHashSet<String>();
		for (JsonObject item : items) {
			colors.add(Json.str(item, "color"));
			brandIds.add(Json.str(item, "brand_id"));
			categoryIds.add(Json.str(item, "category_id"));
		}
		List<JsonObject> colorItems = new ArrayList<JsonObject>();
		for (String color : colors) {
			colorItems.add(Json.obj("value", color));
		}
		return Json.obj("color", Json.obj("items", Json.arr(colorItems)), "brand", Json.obj("items", Json.arr(
				labelled("brands", "brand_id", brandIds))), "category", Json.obj("groups", Json.arr(listOf(Json.obj(
				"name", "分类", "items", Json.arr(labelled("item_categories", "category_id", categoryIds)))))));
	}

	private List<JsonObject> labelled(String table, String filterName, Set<String> ids) {
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (String id : ids) {
			JsonObject row = store.find(table, id);
			if (row != null) {
				entries.add(Json.obj("label", Json.str(row, "name"), "filters", Json.arr(listOf(Json.obj("name",
						filterName, "value", id)))));
			}
		}
		return entries;
	}

	private static List<JsonObject> listOf(JsonObject one) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		list.add(one);
		return list;
	}

	// ---- pictures ----

	private BufferedImage picture(JsonObject item) throws IOException {
		String url = Json.str(item, "img_scaled_large");
		File file = new File(store.imageDir, url.substring(url.lastIndexOf('/') + 1));
		BufferedImage image = ImageIO.read(file);
		if (image == null) {
			throw new IOException("no picture " + file);
		}
		return image;
	}

	private static Response png(BufferedImage image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return Response.bytes("image/png", out.toByteArray());
		} catch (IOException e) {
			return Response.error(500, e.toString());
		}
	}

	/** The shape of a cut template within a w x h picture. */
	private static Shape templateShape(JsonObject template, int w, int h) {
		String shape = Json.str(template, "shape");
		if (shape.equals("circle")) {
			int d = Math.min(w, h);
			return new Ellipse2D.Double((w - d) / 2.0, (h - d) / 2.0, d, d);
		} else if (shape.equals("diamond")) {
			Path2D.Double path = new Path2D.Double();
			path.moveTo(w / 2.0, 0);
			path.lineTo(w, h / 2.0);
			path.lineTo(w / 2.0, h);
			path.lineTo(0, h / 2.0);
			path.closePath();
			return path;
		}
		return new RoundRectangle2D.Double(0, 0, w, h, w / 4.0, h / 4.0);
	}

	private void images(Router router) {
		sk.on(router, "GET", "/+uploads/+cgi/img-thing/size/\\w+/tid/(\\w+)\\.(jpg|png)", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject item = thing(r.group(1));
				try {
					return item == null ? Response.error(404, "no thing " + r.group(1)) : png(picture(item));
				} catch (IOException e) {
					return Response.error(404, e.getMessage());
				}
			}
		});
		// 裁剪：spec 是多边形顶点（图宽高的比例）；或 template_id 加缩放、平移
		sk.on(router, "GET", "/+collocations/mask_spec", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject item = thing(r.param("tid", ""));
				if (item == null) {
					return Response.error(404, "no thing " + r.param("tid"));
				}
				try {
					BufferedImage source = picture(item);
					int w = source.getWidth();
					int h = source.getHeight();
					BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = out.createGraphics();
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					String templateId = r.param("template_id");
					if (templateId != null) {
						JsonObject template = store.find("cut_templates", templateId);
						if (template == null) {
							return Response.error(404, "no template " + templateId);
						}
						g.setClip(templateShape(template, w, h));
						double scale = ServiceKit.dparam(r, "scale") > 0 ? ServiceKit.dparam(r, "scale") : 1;
						AffineTransform at = new AffineTransform();
						at.translate(ServiceKit.dparam(r, "x"), ServiceKit.dparam(r, "y"));
						at.scale(scale, scale);
						g.drawImage(source, at, null);
					} else {
						JsonArray spec = JsonParser.parseString(r.param("spec", "[]")).getAsJsonArray();
						if (spec.size() < 3) {
							return Response.error(400, "spec needs three points or more");
						}
						Path2D.Double path = new Path2D.Double();
						for (int i = 0; i < spec.size(); i++) {
							JsonObject p = spec.get(i).getAsJsonObject();
							double x = p.get("x").getAsDouble() * w;
							double y = p.get("y").getAsDouble() * h;
							if (i == 0) {
								path.moveTo(x, y);
							} else {
								path.lineTo(x, y);
							}
						}
						path.closePath();
						g.setClip(path);
						g.drawImage(source, 0, 0, null);
					}
					g.dispose();
					return png(out);
				} catch (IOException | RuntimeException e) {
					return Response.error(400, e.toString());
				}
			}
		});
		sk.on(router, "GET", "/+cgi/img-set/(\\d+)\\.png", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject set = store.find("sets", r.group(1));
				return set == null ? Response.error(404, "no set " + r.group(1)) : png(drawSet(set));
			}
		});
		sk.on(router, "GET", "/+cgi/img-template/(\\d+)\\.png", new ServiceKit.Handler() {
			@Override
			public Response handle(Request r, JsonObject me) {
				JsonObject template = store.find("cut_templates", r.group(1));
				if (template == null) {
					return Response.error(404, "no template " + r.group(1));
				}
				BufferedImage out = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = out.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(new Color(0x55, 0x66, 0x77));
				g.fill(templateShape(template, 96, 96));
				g.dispose();
				return png(out);
			}
		});
	}

	/** A collage: each item's picture at its place (x, y as parts of the canvas), scale and angle. */
	private BufferedImage drawSet(JsonObject set) {
		int size = 480;
		BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size, size);
		g.setComposite(AlphaComposite.SrcOver);
		for (JsonElement e : ServiceKit.orEmpty(set, "items").getAsJsonArray()) {
			JsonObject placed = e.getAsJsonObject();
			JsonObject item = thing(Json.str(placed, "thing_id"));
			if (item == null) {
				continue;
			}
			try {
				BufferedImage picture = picture(item);
				double scale = ServiceKit.num(placed, "scale") > 0 ? ServiceKit.num(placed, "scale") : 1;
				AffineTransform at = new AffineTransform();
				at.translate(ServiceKit.num(placed, "x") * size, ServiceKit.num(placed, "y") * size);
				at.rotate(Math.toRadians(ServiceKit.num(placed, "angle")));
				at.scale(scale, scale);
				at.translate(-picture.getWidth() / 2.0, -picture.getHeight() / 2.0);
				g.drawImage(picture, at, null);
			} catch (IOException ex) {
				StubServer.log("set " + ServiceKit.id(set) + ": " + ex.getMessage());
			}
		}
		g.dispose();
		return out;
	}

	// ---- saved collages ----

	/** A saved collage in the lists (PairsItems). */
	private static JsonObject setEntry(JsonObject set) {
		return Json.obj("id", ServiceKit.id(set), "img", SET_URL + ServiceKit.id(set) + ".png", "title", Json.str(set,
				"title"));
	}

	/** A free id for a set: above every set and outfit id, so one id names one of either. */
	private String freeId() {
		int max = 0;
		for (String table : new String[] { "sets", "dapeis" }) {
			for (JsonObject row : store.table(table)) {
				max = Math.max(max, Json.num(row, "id"));
			}
		}
		return String.valueOf(max + 1);
	}

	/** A new set from a PublishPairs request; null when it has no items. */
	private JsonObject newSet(JsonObject me, JsonObject pairs, String state, String id) {
		JsonArray items = pairs.has("items") && pairs.get("items").isJsonArray() ? pairs.getAsJsonArray("items")
				: new JsonArray();
		if (items.size() == 0) {
			return null;
		}
		String now = CommunityKit.now();
		return store.insert("sets", Json.obj("id", id, "user_id", ServiceKit.id(me), "state", state, "star", false,
				"title", Json.str(pairs, "title"), "tags", ServiceKit.orEmpty(pairs, "tags"), "items", items,
				"dapei_id", "", "created_at", now, "updated_at", now));
	}

	private List<JsonObject> setsOf(JsonObject me, String state) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject set : ServiceKit.newestFirst(store.where("sets", "user_id", ServiceKit.id(me)))) {
			if (Json.str(set, "state").equals(state)) {
				found.add(set);
			}
		}
		return found;
	}

	private Response setList(JsonObject q, List<JsonObject> sets) {
		int page = Math.max(1, Json.num(q, "page"));
		int length = Json.num(q, "length") > 0 ? Json.num(q, "length") : 15;
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonObject set : Store.page(sets, page, length)) {
			entries.add(setEntry(set));
		}
		return ok("result", Json.obj("items", Json.arr(entries), "total_count", sets.size(), "more_pages",
				page * length < sets.size() ? 1 : 0));
	}

	private abstract static class Mine implements ServiceKit.Handler {
		@Override
		public Response handle(Request r, JsonObject me) {
			return me == null ? Response.fail(1, "请先登录") : mine(r, me);
		}

		abstract Response mine(Request r, JsonObject me);
	}

	private void sets(Router router) {
		sk.on(router, "GET", "/+cgi/mystuff\\.drafts\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				return setList(requestOf(r), setsOf(me, "draft"));
			}
		});
		// 我发布的；star_dapei=1 是大家可以套用的模板
		sk.on(router, "GET", "/+cgi/mystuff\\.sets\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				if ("1".equals(r.param("star_dapei"))) {
					List<JsonObject> stars = new ArrayList<JsonObject>();
					for (JsonObject set : ServiceKit.newestFirst(store.table("sets"))) {
						if (Json.str(set, "star").equals("true")) {
							stars.add(set);
						}
					}
					return setList(requestOf(r), stars);
				}
				return setList(requestOf(r), setsOf(me, "published"));
			}
		});
		// 打开一个搭配：草稿用 did，已发布和模板用 id
		sk.on(router, "GET", "/+cgi/set\\.load\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject q = requestOf(r);
				JsonObject set = store.find("sets", q.has("did") ? Json.str(q, "did") : Json.str(q, "id"));
				if (set == null || !(Json.str(set, "user_id").equals(ServiceKit.id(me)) || Json.str(set, "star")
						.equals("true"))) {
					return Response.json(Json.obj("status", Json.obj("ok", 0), "result", 1, "error", "搭配不存在"));
				}
				return ok("collection", Json.obj("cid", ServiceKit.id(set), "title", Json.str(set, "title"), "items",
						ServiceKit.orEmpty(set, "items")));
			}
		});
		sk.on(router, "POST", "/+cgi/set\\.draft\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject set = newSet(me, requestOf(r), "draft", freeId());
				return set == null ? Response.fail(1, "画布上还没有单品") : ok("draft", setEntry(set));
			}
		});
		// 发布：存为已发布的搭配，并成为一条搭配（dapeis），回答这条搭配
		sk.on(router, "POST", "/+cgi/set\\.publish\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				JsonObject pairs = requestOf(r);
				if (Json.str(pairs, "title").trim().isEmpty()) {
					return Response.fail(1, "请填写标题");
				}
				String id = freeId();
				JsonObject set = newSet(me, pairs, "published", id);
				if (set == null) {
					return Response.fail(1, "画布上还没有单品");
				}
				List<String> tags = new ArrayList<String>();
				for (JsonElement tag : ServiceKit.orEmpty(pairs, "tags").getAsJsonArray()) {
					tags.add(tag.isJsonObject() ? Json.str(tag.getAsJsonObject(), "name") : tag.getAsString());
				}
				List<String> itemIds = new ArrayList<String>();
				for (JsonElement placed : set.getAsJsonArray("items")) {
					String objectId = Json.str(placed.getAsJsonObject(), "object_id");
					if (!objectId.isEmpty() && !itemIds.contains(objectId)) {
						itemIds.add(objectId);
					}
				}
				JsonArray images = new JsonArray();
				images.add(Json.obj("img_url", SET_URL + id + ".png", "width", "480", "height", "480"));
				JsonObject dapei = store.insert("dapeis", Json.obj("id", id, "user_id", ServiceKit.id(me), "title",
						Json.str(pairs, "title").trim(), "desc", Json.str(pairs, "title").trim(), "type", "set", "tags",
						ServiceKit.strings(tags), "img_urls_large", images, "item_ids", ServiceKit.strings(itemIds),
						"views", 0, "created_at", CommunityKit.now()));
				set.addProperty("dapei_id", id);
				return ok("dapei", sk.kit.dapeiView(dapei, me), "set", setEntry(set));
			}
		});
		// 删除我的草稿、发布的搭配（也从搭配里删掉）
		sk.on(router, "DELETE", "/+brand_admin/dapeis/(\\d+)\\.json", new Mine() {
			@Override
			Response mine(Request r, JsonObject me) {
				String id = r.group(1);
				String uid = ServiceKit.id(me);
				JsonObject set = store.find("sets", id);
				String dapeiId = set == null ? id : Json.str(set, "dapei_id");
				JsonObject dapei = dapeiId.isEmpty() ? null : store.find("dapeis", dapeiId);
				boolean mineSet = set != null && Json.str(set, "user_id").equals(uid);
				boolean mineDapei = dapei != null && Json.str(dapei, "user_id").equals(uid);
				if (!mineSet && !mineDapei) {
					return Response.fail(1, "搭配不存在");
				}
				if (mineSet) {
					store.remove("sets", set);
				}
				if (mineDapei && (set == null || mineSet)) {
					store.remove("dapeis", dapei);
					JsonObject published = store.first("sets", "dapei_id", ServiceKit.id(dapei));
					if (published != null) {
						store.remove("sets", published);
					}
				}
				return Response.ok();
			}
		});
	}
}

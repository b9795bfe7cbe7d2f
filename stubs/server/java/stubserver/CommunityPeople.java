/*
 * Part of the backend stand-in (see StubServer): accounts and people: sign-in (phone code, social,
 * anonymous), profiles and their edits, follows, fans, recommended users, notifications, the
 * fashion circle feed, medals, sign-in points and the points exchange. Tables: users, sessions,
 * follows, codes, uploads (notifications are computed from likes, comments and follows).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

class CommunityPeople {

	private final Store store;
	private final CommunityKit kit;
	private final Random random = new Random();

	private CommunityPeople(Store store, CommunityKit kit) {
		this.store = store;
		this.kit = kit;
	}

	static void register(Router router, Store store, CommunityKit kit) {
		CommunityPeople p = new CommunityPeople(store, kit);
		p.on(router, "POST", "/+users/send_code\\.json", "send_code");
		p.on(router, "POST", "/+users/login_with_mobile\\.json", "login_mobile");
		p.on(router, "POST", "/+users/anonymous\\.json", "anonymous");
		p.on(router, "GET", "/+users/info/recommended\\.json", "recommended");
		p.on(router, "GET", "/+users/info/recommended_new\\.json", "recommended_new");
		p.on(router, "GET", "/+users/info/darens\\.json", "darens");
		p.on(router, "POST", "/+users/info/apply_daren\\.json", "apply_daren");
		p.on(router, "GET", "/+about/help\\.json", "help");
		p.on(router, "GET", "/+users/(\\d+)(/grow_info)?\\.json", "user");
		p.on(router, "POST", "/+users/(\\d+)/follows\\.json", "follow");
		p.on(router, "DELETE", "/+users/(\\d+)/follows\\.json", "unfollow");
		p.on(router, "*", "/+users/(\\d+)/info/follow\\.json", "unfollow");
		p.on(router, "GET", "/+users/(\\d+)/(followings|followers|fans)\\.json", "people");
		p.on(router, "GET", "/+users/(\\d+)/unread_count\\.json", "unread");
		p.on(router, "GET", "/+users/(\\d+)/(ssq|my_ssq)\\.json", "ssq");
		p.on(router, "GET", "/+users/(\\d+)/favorite_items\\.json", "favorite_items");
		p.on(router, "POST", "/+follows/create_many\\.json", "follow_many");
		p.on(router, "*", "/+follows/destroy_many\\.json", "unfollow_many");
		p.on(router, "POST", "/+accounts/info\\.json", "register");
		p.on(router, "PUT", "/+accounts/info\\.json", "edit");
		p.on(router, "GET", "/+accounts/info\\.json", "account");
		p.on(router, "*", "/+accounts/info/sign_out\\.json", "sign_out");
		p.on(router, "POST", "/+auth/info/auth_login\\.json", "auth_login");
		p.on(router, "GET", "/+notifications/index_notify\\.json", "notifications");
		p.on(router, "GET", "/+shangou/users/(\\d+)\\.json", "shangou_user");
		p.on(router, "POST", "/+shangou/users\\.json", "shangou_bind");
		p.on(router, "POST", "/+user_activities\\.json", "activity");
		p.on(router, "GET", "/+images/(upload_\\d+\\.[a-z]+)", "upload");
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
		case "send_code":
			return sendCode(r);
		case "login_mobile":
			return loginMobile(r);
		case "anonymous":
			return anonymous(r);
		case "recommended":
			return recommended(r, me);
		case "recommended_new":
			return recommendedNew(me);
		case "user":
			return user(me, r.group(1));
		case "follow":
			return follow(me, r.group(1));
		case "unfollow":
			return unfollow(me, r.group(1));
		case "people":
			return people(r, me, r.group(1), r.group(2));
		case "unread":
			return unread(me, r.group(1));
		case "ssq":
			return ssq(r, me, r.group(1), r.group(2));
		case "favorite_items":
			return favoriteItems(r, me, r.group(1));
		case "follow_many":
		case "unfollow_many":
			return followMany(r, me, name.equals("follow_many"));
		case "register":
			return register(r);
		case "edit":
			return edit(r, me);
		case "account":
			return me == null ? CommunityKit.needLogin() : Response.ok("user", kit.userView(me, me));
		case "sign_out":
			return signOut(r, me);
		case "auth_login":
			return authLogin(r);
		case "notifications":
			return notifications(r, me);
		case "shangou_user":
			return shangouUser(me, r.group(1));
		case "shangou_bind":
			return shangouBind(r);
		case "activity":
			return activity(r, me);
		case "upload":
			return upload(r.group(1));
		case "darens":
			return userList(r, me, store.where("users", "daren", "1"));
		case "apply_daren":
			return applyDaren(r, me);
		case "help":
			return Response.ok("helps", Store.asArray(store.table("helps")));
		default:
			return Response.error(404, name);
		}
	}

	// ---- sign-in ----

	/** A new session for the user; the token goes back inside the user, as the sign-in screens read it. */
	private JsonObject signIn(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		store.insert("sessions", Json.obj("token", token, "user_id", Json.str(user, "id"), "created_at",
				CommunityKit.now()));
		JsonObject view = kit.userView(user, user);
		view.addProperty("token", token);
		return view;
	}

	private Response sendCode(Request r) {
		String mobile = CommunityKit.param(r, "mobile");
		if (mobile == null || !mobile.trim().matches("1\\d{10}")) {
			return Response.fail(1, "手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		JsonObject row = store.first("codes", "mobile", mobile);
		if (row == null) {
			row = store.insert("codes", Json.obj("mobile", mobile));
		}
		row.addProperty("code", code);
		row.addProperty("created_at", CommunityKit.now());
		StubServer.log("验证码 " + mobile + " -> " + code);
		boolean isNew = store.first("users", "mobile", mobile) == null;
		return Response.json(Json.obj("result", 0, "message", "Success", "is_new", isNew ? "1" : "0"));
	}

	private Response loginMobile(Request r) {
		String mobile = CommunityKit.param(r, "mobile");
		String code = CommunityKit.param(r, "code");
		JsonObject row = mobile == null || mobile.isEmpty() ? null : store.first("codes", "mobile", mobile);
		if (row == null || code == null || !Json.str(row, "code").equals(code.trim())) {
			return Response.json(Json.obj("result", 1, "error", "验证码错误", "message", "验证码错误"));
		}
		store.remove("codes", row);
		JsonObject user = store.first("users", "mobile", mobile);
		if (user == null) {
			user = newUser("用户" + mobile.substring(mobile.length() - 4), "1");
			user.addProperty("mobile", mobile);
		}
		return Response.json(Json.obj("result", 0, "error", "0", "user", signIn(user)));
	}

	private JsonObject newUser(String name, String girl) {
		int n = store.table("users").size() % 5 + 1;
		return store.insert("users", Json.obj("name", name, "avatar_img_small", CommunityKit.IMG + "avatar" + n
				+ ".png", "avatar_img_medium", CommunityKit.IMG + "avatar" + n + ".png", "bg_img", CommunityKit.IMG
				+ "bg.png", "city", "", "qq", "", "is_girl", girl, "desc", "", "level", "1", "fashion_level", "时尚新人",
				"score", 0, "coin", 0, "check_times", 0, "honour", new JsonArray(), "created_at", CommunityKit.now()));
	}

	private Response anonymous(Request r) {
		String device = r.param("device_id", "");
		if (device.isEmpty()) {
			return Response.fail(1, "缺少 device_id");
		}
		JsonObject user = store.first("users", "device_id", device);
		if (user == null) {
			user = newUser("游客" + (device.length() > 4 ? device.substring(device.length() - 4) : device), "1");
			user.addProperty("device_id", device);
			user.addProperty("anonymous", "1");
		}
		JsonObject view = signIn(user);
		return Response.ok("token", Json.str(view, "token"), "user", Json.obj("user_id", Json.str(user, "id"),
				"name", Json.str(user, "name"), "avatar_img_small", Json.str(user, "avatar_img_small")));
	}

	/** Sign-in through QQ, Weibo or WeChat: one user per provider and uid. */
	private Response authLogin(Request r) {
		JsonObject auth = CommunityKit.bodyPart(r, "auth");
		String provider = Json.str(auth, "provider");
		String uid = Json.str(auth, "uid");
		if (provider.isEmpty() || uid.isEmpty()) {
			return Response.fail(1, "缺少 provider 或 uid");
		}
		JsonObject user = store.first("users", "auth_key", provider + ":" + uid);
		if (user == null) {
			String name = Json.str(auth, "name");
			user = newUser(name.isEmpty() ? provider + "用户" : name, "1");
			user.addProperty("auth_key", provider + ":" + uid);
			user.addProperty("desc", Json.str(auth, "description"));
			if (!Json.str(auth, "image_url").isEmpty()) {
				user.addProperty("avatar_img_small", Json.str(auth, "image_url"));
				user.addProperty("avatar_img_medium", Json.str(auth, "image_url"));
			}
		}
		return Response.ok("session", signIn(user));
	}

	private Response register(Request r) {
		JsonObject form = CommunityKit.bodyPart(r, "user");
		String email = Json.str(form, "email").trim();
		String name = Json.str(form, "name").trim();
		String password = Json.str(form, "password");
		if (email.isEmpty() || name.isEmpty() || password.isEmpty()) {
			return Response.fail(1, "账号或密码不能为空");
		}
		if (!password.equals(Json.str(form, "password_confirmation"))) {
			return Response.fail(1, "两次密码不一致");
		}
		if (!email.contains("@")) {
			return Response.fail(1, "邮箱格式不正确");
		}
		if (store.first("users", "email", email) != null) {
			return Response.fail(1, "该邮箱已注册");
		}
		JsonObject user = newUser(name, "1");
		user.addProperty("email", email);
		user.addProperty("password", password);
		return Response.ok("user", signIn(user));
	}

	/** Profile edits (MasterUser / PhoneLoginUser): fields under "user", images as Base64. */
	private Response edit(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject body = r.json();
		JsonObject form = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : body;
		for (String key : new String[] { "name", "is_girl", "qq", "city", "desc", "birthday", "xingzuo", "district" }) {
			if (form.has(key) && !form.get(key).isJsonNull()) {
				me.addProperty(key, Json.str(form, key));
			}
		}
		String avatar = kit.saveUpload(Json.str(body, "avatar_image"), Json.str(body, "avatar_image_type"));
		if (avatar != null) {
			me.addProperty("avatar_img_small", avatar);
			me.addProperty("avatar_img_medium", avatar);
		}
		String bg = kit.saveUpload(Json.str(body, "bg_image"), Json.str(body, "bg_image_type"));
		if (bg != null) {
			me.addProperty("bg_img", bg);
		}
		return Response.ok("user", kit.userView(me, me));
	}

	private Response signOut(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		store.remove("sessions", store.first("sessions", "token", r.param("token")));
		return Response.ok();
	}

	// ---- people ----

	private Response user(JsonObject me, String id) {
		JsonObject user = store.find("users", id);
		if (user == null) {
			return Response.fail(1, "没有这个用户");
		}
		JsonObject view = kit.userView(user, me);
		view.addProperty("intro_url", "http://www.fashion-app.example/help/level");
		view.addProperty("money_url", "http://www.fashion-app.example/help/coin");
		view.addProperty("level_bg_img", CommunityKit.IMG + "bg.png");
		return Response.ok("user", view);
	}

	private Response follow(JsonObject me, String id) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		if (store.find("users", id) == null || id.equals(Json.str(me, "id"))) {
			return Response.fail(1, "不能关注这个用户");
		}
		if (kit.follow(Json.str(me, "id"), id) == null) {
			store.insert("follows", Json.obj("user_id", Json.str(me, "id"), "target_id", id, "created_at",
					CommunityKit.now()));
		}
		return Response.ok("followers_count", String.valueOf(kit.followersOf(id).size()));
	}

	private Response unfollow(JsonObject me, String id) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject follow = kit.follow(Json.str(me, "id"), id);
		if (follow == null) {
			return Response.fail(1, "还没有关注");
		}
		store.remove("follows", follow);
		return Response.ok("followers_count", String.valueOf(kit.followersOf(id).size()));
	}

	private Response followMany(Request r, JsonObject me, boolean on) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject body = r.json();
		if (!body.has("ids") || !body.get("ids").isJsonArray()) {
			return Response.fail(1, "缺少 ids");
		}
		int changed = 0;
		for (JsonElement id : body.getAsJsonArray("ids")) {
			String userId = id.getAsString();
			JsonObject follow = kit.follow(Json.str(me, "id"), userId);
			if (on && follow == null && store.find("users", userId) != null && !userId.equals(Json.str(me, "id"))) {
				store.insert("follows", Json.obj("user_id", Json.str(me, "id"), "target_id", userId, "created_at",
						CommunityKit.now()));
				changed++;
			} else if (!on && follow != null) {
				store.remove("follows", follow);
				changed++;
			}
		}
		return Response.ok("count", changed);
	}

	private Response people(Request r, JsonObject me, String id, String kind) {
		if (store.find("users", id) == null) {
			return Response.fail(1, "没有这个用户");
		}
		boolean followings = kind.equals("followings");
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject follow : CommunityKit.newestFirst(followings ? kit.followingsOf(id) : kit.followersOf(id))) {
			JsonObject user = store.find("users", Json.str(follow, followings ? "target_id" : "user_id"));
			if (user != null) {
				users.add(user);
			}
		}
		return userList(r, me, users);
	}

	/** An application to be an expert: kept on the user, who is under review (level 1) until approved. */
	private Response applyDaren(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject apply = CommunityKit.bodyPart(r, "apply");
		if (Json.str(apply, "name").trim().isEmpty() || Json.str(apply, "phone").trim().isEmpty()) {
			return Response.fail(1, "请填写姓名和电话");
		}
		me.add("daren_apply", apply);
		return Response.json(Json.obj("result", "0", "level", "1"));
	}

	private Response userList(Request r, JsonObject me, List<JsonObject> users) {
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject user : CommunityKit.pageOf(r, users, 10)) {
			views.add(kit.userView(user, me));
		}
		return CommunityKit.list(r, "users", users, views);
	}

	/** Users by how many outfits they made, leaving out the viewer, anonymous users and those followed. */
	private List<JsonObject> ranked(JsonObject me, boolean skipFollowed) {
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject user : store.table("users")) {
			boolean self = me != null && Json.str(user, "id").equals(Json.str(me, "id"));
			boolean followed = me != null && kit.follow(Json.str(me, "id"), Json.str(user, "id")) != null;
			if (!self && !Json.str(user, "anonymous").equals("1") && !(skipFollowed && followed)) {
				users.add(user);
			}
		}
		Collections.sort(users, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return kit.count("dapeis", "user_id", Json.str(b, "id")) - kit.count("dapeis", "user_id", Json.str(a, "id"));
			}
		});
		return users;
	}

	private Response recommended(Request r, JsonObject me) {
		return userList(r, me, ranked(me, false));
	}

	private Response recommendedNew(JsonObject me) {
		List<JsonObject> all = ranked(me, false);
		JsonArray star = new JsonArray();
		JsonArray recommend = new JsonArray();
		JsonArray current = new JsonArray();
		for (int i = 0; i < all.size(); i++) {
			JsonObject view = kit.userView(all.get(i), me);
			(i < 3 ? star : recommend).add(view);
		}
		for (JsonObject user : CommunityKit.newestFirst(all)) {
			if (current.size() < 6) {
				current.add(kit.userView(user, me));
			}
		}
		return Response.ok("invite", Json.obj("invite_text", "一起来美格时尚晒搭配吧", "app_url",
				"http://www.fashion-app.example/app", "app_img", CommunityKit.IMG + "logo.png"), "star_title", "搭配达人",
				"recommend_title", "推荐关注", "current_title", "新加入的朋友", "star", star, "recommend", recommend,
				"current", current);
	}

	// ---- notifications and the circle feed ----

	/** Likes, comments and follows aimed at the user (everyone's when no user), newest first. */
	private List<JsonObject> notificationsOf(JsonObject me) {
		List<JsonObject> notes = new ArrayList<JsonObject>();
		String myId = me == null ? null : Json.str(me, "id");
		for (JsonObject like : store.table("likes")) {
			JsonObject dapei = CommunityKit.isDapeiType(Json.str(like, "target_type")) ? store.find("dapeis",
					Json.str(like, "target_id")) : null;
			if (dapei != null && (myId == null || Json.str(dapei, "user_id").equals(myId))
					&& !Json.str(like, "user_id").equals(Json.str(dapei, "user_id"))) {
				notes.add(note("Like", like, dapei, "喜欢了你的搭配「" + Json.str(dapei, "title") + "」"));
			}
		}
		for (JsonObject comment : store.table("comments")) {
			JsonObject dapei = CommunityKit.isDapeiType(Json.str(comment, "commentable_type")) ? store.find("dapeis",
					Json.str(comment, "commentable_id")) : null;
			boolean mine = dapei != null && (myId == null || Json.str(dapei, "user_id").equals(myId)
					|| Json.str(comment, "to_user_id").equals(myId));
			if (mine && !Json.str(comment, "user_id").equals(myId)) {
				notes.add(note("Comment", comment, dapei, "评论了：" + Json.str(comment, "comment")));
			}
		}
		for (JsonObject follow : store.table("follows")) {
			if (myId == null || Json.str(follow, "target_id").equals(myId)) {
				notes.add(note("Follow", follow, null, "关注了你"));
			}
		}
		Collections.sort(notes, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Json.str(b, "created_at").compareTo(Json.str(a, "created_at"));
			}
		});
		return notes;
	}

	private JsonObject note(String type, JsonObject cause, JsonObject dapei, String title) {
		JsonObject who = store.find("users", Json.str(cause, "user_id"));
		JsonArray photos = dapei != null && dapei.has("img_urls_large") ? dapei.getAsJsonArray("img_urls_large")
				: new JsonArray();
		return Json.obj("type", type, "id", dapei == null ? Json.str(cause, "user_id") : Json.str(dapei, "id"),
				"who", who == null ? "" : Json.str(who, "name"), "who_id", Json.str(cause, "user_id"), "avatar_url",
				who == null ? "" : Json.str(who, "avatar_img_small"), "title", title, "content", title, "created_at",
				Json.str(cause, "created_at"), "photos", photos, "share_url", dapei == null ? ""
						: "http://www.fashion-app.example/dapeis/" + Json.str(dapei, "id"));
	}

	private Response notifications(Request r, JsonObject me) {
		if (r.param("token") != null && !r.param("token").isEmpty() && me == null) {
			return CommunityKit.needLogin();
		}
		List<JsonObject> notes = notificationsOf(me);
		return CommunityKit.list(r, "notifications", notes, CommunityKit.pageOf(r, notes, 10));
	}

	private Response unread(JsonObject me, String id) {
		if (me == null || !Json.str(me, "id").equals(id)) {
			return CommunityKit.needLogin();
		}
		String seen = Json.str(me, "notes_seen_at");
		int n = 0;
		for (JsonObject note : notificationsOf(me)) {
			if (Json.str(note, "created_at").compareTo(seen) > 0) {
				n++;
			}
		}
		return Response.ok("count", n, "unread_count", n);
	}

	/** A circle entry (FashionCircles.Notifications) for an outfit. */
	private JsonObject circleEntry(JsonObject dapei, JsonObject me) {
		JsonObject view = kit.dapeiView(dapei, me);
		JsonObject user = view.getAsJsonObject("user");
		List<JsonObject> comments = kit.commentsOf("Item", Json.str(dapei, "id"));
		// 晒的照片（selfie）是时尚圈里的 Post，点开是它的 T 台秀页面；搭配是 Item
		String type = Json.str(dapei, "type").equals("selfie") ? "Post" : "Item";
		return Json.obj("type", type, "id", Json.str(dapei, "id"), "object_id", Json.str(dapei, "id"),
				"object_title", Json.str(dapei, "title"), "who", Json.str(user, "name"), "who_id", Json.str(user,
						"user_id"), "avatar_url", Json.str(user, "avatar_img_small"), "title", Json.str(dapei, "title"),
				"content", Json.str(dapei, "desc"), "created_at", Json.str(dapei, "created_at"), "photos",
				view.get("img_urls_large"), "likes_count", Json.str(view, "likes_count"), "comments_count", Json.str(
						view, "comments_count"), "like_id", Json.str(view, "like_id"), "share_url", Json.str(view,
						"share_url"), "comments", Json.arr(kit.commentViews(Store.page(comments, 1, 3), me)));
	}

	/** ssq: the outfits of the people the user follows and the user's own; my_ssq: the user's own. One entry by dapei_id. */
	private Response ssq(Request r, JsonObject me, String id, String kind) {
		JsonObject owner = store.find("users", id);
		if (owner == null) {
			return Response.fail(1, "没有这个用户");
		}
		String discountId = r.param("discount_id", "");
		if (!discountId.isEmpty()) {
			// 一条品牌活动（Discount），与 brand_discounts_new 的条目同样
			ServiceKit sk = new ServiceKit(store);
			JsonObject discount = sk.find("discounts", "discount_id", discountId);
			List<JsonObject> found = new ArrayList<JsonObject>();
			if (discount != null) {
				found.add(discount);
			}
			return CommunityKit.list(r, "notifications", found, discount == null ? found
					: java.util.Collections.singletonList(sk.discountNotification(discount, me)));
		}
		String one = r.param("dapei_id", r.param("post_id", ""));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject dapei : CommunityKit.newestFirst(store.table("dapeis"))) {
			String author = Json.str(dapei, "user_id");
			boolean in = author.equals(id) || (kind.equals("ssq") && kit.follow(id, author) != null);
			if (in && (one.isEmpty() || Json.str(dapei, "id").equals(one))) {
				rows.add(dapei);
			}
		}
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonObject dapei : CommunityKit.pageOf(r, rows, 10)) {
			entries.add(circleEntry(dapei, me));
		}
		return CommunityKit.list(r, "notifications", rows, entries);
	}

	/** The items a user liked (as "Sku"), from the other half's items table. */
	private Response favoriteItems(Request r, JsonObject me, String id) {
		if (store.find("users", id) == null) {
			return Response.fail(1, "没有这个用户");
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject like : CommunityKit.newestFirst(store.where("likes", "user_id", id))) {
			if (Json.str(like, "target_type").equals("Sku")) {
				JsonObject item = store.find("items", Json.str(like, "target_id"));
				if (item == null) {
					item = store.first("items", "item_id", Json.str(like, "target_id"));
				}
				if (item != null) {
					JsonObject view = Json.copy(item);
					view.addProperty("item_id", Json.str(like, "target_id"));
					view.addProperty("like_id", kit.likeId(me, "Sku", Json.str(like, "target_id")));
					items.add(view);
				}
			}
		}
		List<JsonObject> page = CommunityKit.pageOf(r, items, 10);
		JsonObject answer = Json.obj("items", Json.arr(page), "total_count", items.size(), "total", items.size(),
				"total_found", items.size(), "result", 0);
		return Response.json(answer);
	}

	// ---- points ----

	/** check_in adds points once a day; share and report are recorded. */
	private Response activity(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject act = CommunityKit.bodyPart(r, "user_activity");
		String action = Json.str(act, "action");
		if (action.isEmpty()) {
			return Response.fail(1, "缺少 action");
		}
		JsonObject row = store.insert("user_activities", Json.obj("user_id", Json.str(me, "id"), "action", action,
				"object_type", Json.str(act, "object_type"), "object", Json.str(act, "object"), "by", Json.str(act,
						"by"), "created_at", CommunityKit.now()));
		if (action.equals("check_in")) {
			if (CommunityKit.checkedToday(me)) {
				return Response.fail(1, "今天已经签到过了");
			}
			int add = CommunityKit.toInt(Json.str(CommunityKit.experience(me), "check_in_score"));
			me.addProperty("score", Json.num(me, "score") + add);
			me.addProperty("coin", Json.num(me, "coin") + 1);
			me.addProperty("check_times", Json.num(me, "check_times") + 1);
			me.addProperty("last_check_in", CommunityKit.now().substring(0, 10));
			return Response.ok("user_activity", row, "ext_info", Json.obj("score", add, "check_times",
					Json.num(me, "check_times"), "experience", CommunityKit.experience(me)));
		}
		if (action.equals("share")) {
			me.addProperty("score", Json.num(me, "score") + 2);
		}
		return Response.ok("user_activity", row, "ext_info", Json.obj("score", 0));
	}

	private Response shangouUser(JsonObject me, String id) {
		if (me == null || !Json.str(me, "id").equals(id)) {
			return CommunityKit.needLogin();
		}
		if (Json.str(me, "shangou_mobile").isEmpty()) {
			return Response.fail(1, "尚未绑定闪购账户");
		}
		return Response.ok("user", Json.obj("mobile", Json.str(me, "shangou_mobile"), "coin", Json.num(me, "coin")));
	}

	/** Binds a points account: the phone number must belong to a user of the store with that password. */
	private Response shangouBind(Request r) {
		JsonObject me = store.userOfToken(CommunityKit.param(r, "token"));
		if (me == null) {
			return CommunityKit.needLogin();
		}
		String mobile = CommunityKit.param(r, "mobile");
		String password = CommunityKit.param(r, "password");
		JsonObject owner = mobile == null ? null : store.first("users", "mobile", mobile);
		if (owner == null) {
			return Response.fail(2, "该手机号码尚未注册闪购");
		}
		if (password == null || !password.equals(Json.str(owner, "password"))) {
			return Response.fail(1, "绑定失败");
		}
		me.addProperty("shangou_mobile", mobile);
		return Response.ok("coin", Json.num(me, "coin"));
	}

	private Response upload(String name) {
		JsonObject row = store.first("uploads", "name", name);
		if (row == null) {
			return Response.error(404, "no image " + name);
		}
		byte[] bytes;
		try {
			bytes = java.util.Base64.getDecoder().decode(Json.str(row, "data"));
		} catch (IllegalArgumentException e) {
			return Response.error(404, "bad image " + name);
		}
		return Response.bytes(name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
	}
}

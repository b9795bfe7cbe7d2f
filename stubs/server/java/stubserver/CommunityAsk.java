/*
 * Part of the backend stand-in (see StubServer): questions ("ask for dapei": a photo of a piece and
 * a question how to wear it) and their answers (dapei_responses: text, an outfit and/or photos).
 * Tables: ask_for_dapeis, dapei_responses (comments and likes of answers in comments / likes).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class CommunityAsk {

	private final Store store;
	private final CommunityKit kit;

	private CommunityAsk(Store store, CommunityKit kit) {
		this.store = store;
		this.kit = kit;
	}

	static void register(Router router, Store store, CommunityKit kit) {
		CommunityAsk a = new CommunityAsk(store, kit);
		a.on(router, "GET", "/+(ask_for_dapeis|dapei_requests/main)\\.json", "asks");
		a.on(router, "POST", "/+ask_for_dapeis\\.json", "ask");
		a.on(router, "GET", "/+ask_for_dapeis/(\\d+)\\.json", "ask_view");
		a.on(router, "DELETE", "/+ask_for_dapeis/(\\d+)\\.json", "ask_delete");
		a.on(router, "GET", "/+dapei_responses\\.json", "answers");
		a.on(router, "POST", "/+dapei_responses\\.json", "answer");
		a.on(router, "GET", "/+dapei_responses/(\\d+)\\.json", "answer_view");
		a.on(router, "DELETE", "/+dapei_responses/(\\d+)\\.json", "answer_delete");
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
		case "asks":
			return asks(r, me);
		case "ask":
			return ask(r, me);
		case "ask_view": {
			JsonObject ask = store.find("ask_for_dapeis", r.group(1));
			if (ask == null) {
				return Response.fail(1, "没有这个问题");
			}
			ask.addProperty("views", Json.num(ask, "views") + 1);
			return Response.ok("ask_for_dapei", askView(ask, me));
		}
		case "ask_delete":
			return delete(me, "ask_for_dapeis", r.group(1));
		case "answers":
			return answers(r, me);
		case "answer":
			return answer(r, me);
		case "answer_view": {
			JsonObject answer = store.find("dapei_responses", r.group(1));
			if (answer == null) {
				return Response.fail(1, "没有这个回答");
			}
			answer.addProperty("views", Json.num(answer, "views") + 1);
			return Response.ok("dapei_response", answerView(answer, me));
		}
		case "answer_delete":
			return delete(me, "dapei_responses", r.group(1));
		default:
			return Response.error(404, name);
		}
	}

	/** A question as AskDapeiList.QList reads it. */
	private JsonObject askView(JsonObject ask, JsonObject me) {
		JsonObject view = Json.copy(ask);
		String id = Json.str(ask, "id");
		List<JsonObject> answers = answersOf(id);
		view.addProperty("answers_count", String.valueOf(answers.size()));
		view.addProperty("dapeis_count", String.valueOf(answers.size()));
		view.addProperty("comments_count", String.valueOf(answers.size()));
		view.addProperty("likes_count", String.valueOf(kit.likesOf("AskForDapei", id)));
		view.addProperty("dispose_count", String.valueOf(Json.num(ask, "views")));
		view.addProperty("updated_at", answers.isEmpty() ? Json.str(ask, "created_at") : Json.str(answers.get(0),
				"created_at"));
		view.addProperty("share_img", Json.str(ask, "big_img"));
		view.addProperty("share_url", "http://www.fashion-app.example/ask_for_dapeis/" + id);
		view.addProperty("share_title", Json.str(ask, "title"));
		view.addProperty("share_desc", "帮TA搭配：" + Json.str(ask, "title"));
		JsonObject best = null;
		for (JsonObject answer : answers) {
			if (best == null || likes(answer) > likes(best)) {
				best = answer;
			}
		}
		// 列表把最佳回答当作图片显示：它的搭配图或第一张照片
		view.addProperty("best_answer", best == null ? "" : answerImage(best));
		view.addProperty("answer_desc", best == null ? "" : Json.str(best, "response_text"));
		view.add("user", kit.userSummary(Json.str(ask, "user_id"), me));
		return view;
	}

	/** The answer's picture: its outfit's first large image, else its first photo, else "". */
	private String answerImage(JsonObject answer) {
		JsonObject dapei = store.find("dapeis", Json.str(answer, "dapei_id"));
		JsonArray images = dapei != null && dapei.has("img_urls_large") ? dapei.getAsJsonArray("img_urls_large")
				: answer.has("photos") ? answer.getAsJsonArray("photos") : new JsonArray();
		return images.size() == 0 ? "" : Json.str(images.get(0).getAsJsonObject(), "img_url");
	}

	private int likes(JsonObject answer) {
		return kit.likesOf("DapeiResponse", Json.str(answer, "id"));
	}

	private List<JsonObject> answersOf(String askId) {
		return CommunityKit.newestFirst(store.where("dapei_responses", "request_id", askId));
	}

	/** An answer as AnswerDapeiList.AList reads it. */
	private JsonObject answerView(JsonObject answer, JsonObject me) {
		JsonObject view = Json.copy(answer);
		String id = Json.str(answer, "id");
		JsonObject ask = store.find("ask_for_dapeis", Json.str(answer, "request_id"));
		view.addProperty("request_title", ask == null ? "" : Json.str(ask, "title"));
		view.addProperty("likes_count", String.valueOf(likes(answer)));
		view.addProperty("like_id", kit.likeId(me, "DapeiResponse", id));
		view.addProperty("dispose_count", String.valueOf(Json.num(answer, "views")));
		List<JsonObject> comments = kit.commentsOf("DapeiResponse", id);
		view.addProperty("comments_count", String.valueOf(comments.size()));
		view.add("comments", Json.arr(kit.commentViews(Store.page(comments, 1, 3), me)));
		view.addProperty("is_report", store.where("user_activities", "object", id).isEmpty() ? "0" : "1");
		view.addProperty("updated_at", Json.str(answer, "created_at"));
		view.add("user", kit.userSummary(Json.str(answer, "user_id"), me));
		JsonObject dapei = store.find("dapeis", Json.str(answer, "dapei_id"));
		view.add("dapei", dapei == null ? com.google.gson.JsonNull.INSTANCE : Json.obj("dapei_id", Json.str(dapei,
				"id"), "img_urls_large", dapei.get("img_urls_large")));
		if (!view.has("photos")) {
			view.add("photos", new JsonArray());
		}
		return view;
	}

	private Response asks(Request r, JsonObject me) {
		String tagId = r.param("tag_id", "");
		String userId = r.param("user_id", "");
		// order=lonely（未回答问题）只列没有回答的问题；order=new 与默认一样新的在前
		boolean lonely = r.param("order", "").equals("lonely");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		int views = 0;
		for (JsonObject ask : CommunityKit.newestFirst(store.table("ask_for_dapeis"))) {
			views += Json.num(ask, "views");
			if ((tagId.isEmpty() || Json.str(ask, "tag_id").equals(tagId))
					&& (userId.isEmpty() || Json.str(ask, "user_id").equals(userId))
					&& (!lonely || answersOf(Json.str(ask, "id")).isEmpty())) {
				rows.add(ask);
			}
		}
		List<JsonObject> page = new ArrayList<JsonObject>();
		for (JsonObject ask : CommunityKit.pageOf(r, rows, 5)) {
			page.add(askView(ask, me));
		}
		JsonObject answer = JsonParser.parseString(new String(CommunityKit.list(r, "ask_for_dapeis", rows, page).body,
				StandardCharsets.UTF_8)).getAsJsonObject();
		// 问问页头部（DapeiWenwenFragment）：总览、按标签看问题、推荐的待回答问题
		List<JsonObject> all = store.table("ask_for_dapeis");
		answer.add("head", Json.obj("img", all.isEmpty() ? "" : Json.str(all.get(0), "big_img"), "title", "搭配问问",
				"pv", String.valueOf(views), "av", String.valueOf(store.table("dapei_responses").size())));
		JsonArray tags = new JsonArray();
		for (JsonObject tag : store.table("dapei_tags")) {
			tags.add(Json.obj("id", Json.str(tag, "id"), "name", Json.str(tag, "name")));
		}
		List<JsonObject> tagRows = store.table("dapei_tags");
		answer.add("tags", Json.obj("img", tagRows.isEmpty() ? "" : Json.str(tagRows.get(0), "img_url"), "title",
				"按标签看问题", "tags", tags));
		JsonArray promoted = new JsonArray();
		for (JsonObject ask : CommunityKit.newestFirst(all)) {
			if (promoted.size() < 2 && answersOf(Json.str(ask, "id")).isEmpty()) {
				promoted.add(Json.obj("tag", "求搭配", "title", Json.str(ask, "title"), "type", "question", "id",
						Json.str(ask, "id")));
			}
		}
		answer.add("promotions", Json.obj("items", promoted));
		return Response.json(answer);
	}

	/** A new question: title, a photo (Base64 "image"/"img" or a picked piece's "small_img"/"big_img"), tag. */
	private Response ask(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject form = CommunityKit.bodyPart(r, "ask_for_dapei");
		String title = Json.str(form, "title").trim();
		if (title.isEmpty()) {
			return Response.fail(1, "问题不能为空");
		}
		JsonObject body = r.json();
		String upload = Json.str(form, form.has("image") ? "image" : "img");
		if (upload.isEmpty() && body.has("images") && body.get("images").isJsonArray()
				&& body.getAsJsonArray("images").size() > 0) {
			upload = body.getAsJsonArray("images").get(0).getAsString();
		}
		String image = kit.saveUpload(upload, form.has("image_type") ? Json.str(form, "image_type")
				: Json.str(body, "image_type"));
		String big = image != null ? image : Json.str(form, "big_img");
		String small = image != null ? image : Json.str(form, "small_img").isEmpty() ? big : Json.str(form, "small_img");
		JsonObject ask = store.insert("ask_for_dapeis", Json.obj("title", title, "user_id", Json.str(me, "id"),
				"tag_id", Json.str(form, "tag_id"), "matter_id", Json.str(form, "matter_id"), "object_id", Json.str(form,
						"object_id"), "thing_id", Json.str(form, "thing_id"), "small_img", small, "big_img", big,
				"width", Json.str(form, "width").isEmpty() ? "300" : Json.str(form, "width"), "height", Json.str(form,
						"height").isEmpty() ? "300" : Json.str(form, "height"), "views", 0, "created_at",
				CommunityKit.now()));
		return Response.ok("ask_for_dapei", askView(ask, me));
	}

	private Response answers(Request r, JsonObject me) {
		String askId = r.param("request_id", "");
		String userId = r.param("user_id", "");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject answer : CommunityKit.newestFirst(store.table("dapei_responses"))) {
			if ((askId.isEmpty() || Json.str(answer, "request_id").equals(askId))
					&& (userId.isEmpty() || Json.str(answer, "user_id").equals(userId))) {
				rows.add(answer);
			}
		}
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject answer : CommunityKit.pageOf(r, rows, 5)) {
			views.add(answerView(answer, me));
		}
		return CommunityKit.list(r, "dapei_responses", rows, views);
	}

	/** An answer: text with an outfit of the store (dapei_id) and/or photos as Base64 (images). */
	private Response answer(Request r, JsonObject me) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject form = CommunityKit.bodyPart(r, "dapei_response");
		String askId = Json.str(form, "request_id");
		if (store.find("ask_for_dapeis", askId) == null) {
			return Response.fail(1, "没有这个问题");
		}
		String text = Json.str(form, "response_text").trim();
		String dapeiId = Json.str(form, "dapei_id");
		if (!dapeiId.isEmpty() && store.find("dapeis", dapeiId) == null) {
			return Response.fail(1, "没有这个搭配");
		}
		JsonArray photos = new JsonArray();
		// 照片在 dapei_response 里，或像 DapeiCommunityReqActivity 那样与它并列在最外层
		JsonObject images = form.has("images") ? form : r.json();
		if (images.has("images") && images.get("images").isJsonArray()) {
			for (JsonElement image : images.getAsJsonArray("images")) {
				String url = kit.saveUpload(image.getAsString(), Json.str(images, "image_type"));
				if (url != null) {
					photos.add(Json.obj("img_url", url, "width", 300, "height", 300));
				}
			}
		}
		if (text.isEmpty() && dapeiId.isEmpty() && photos.size() == 0) {
			return Response.fail(1, "回答不能为空");
		}
		JsonObject answer = store.insert("dapei_responses", Json.obj("request_id", askId, "user_id", Json.str(me,
				"id"), "response_text", text, "dapei_id", dapeiId, "photos", photos, "views", 0, "created_at",
				CommunityKit.now()));
		return Response.ok("dapei_response", answerView(answer, me));
	}

	private Response delete(JsonObject me, String table, String id) {
		if (me == null) {
			return CommunityKit.needLogin();
		}
		JsonObject row = store.find(table, id);
		if (row == null || !Json.str(row, "user_id").equals(Json.str(me, "id"))) {
			return Response.fail(1, "只能删除自己发布的内容");
		}
		store.remove(table, row);
		if (table.equals("ask_for_dapeis")) {
			for (JsonObject answer : store.where("dapei_responses", "request_id", id)) {
				store.remove("dapei_responses", answer);
			}
		}
		return Response.ok("id", id);
	}
}

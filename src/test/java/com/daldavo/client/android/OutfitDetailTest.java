/*
 * Drives the outfit detail screens through the app's own views against the test server's store,
 * and checks both what the screens show and what the store holds afterward. Most tests sign in,
 * open outfit 1001 from the main feed through openOutfit1001, then tap, type and send through the
 * comment helpers. An activity that finishes is resumed by hand with returnResult, so its caller
 * sees the result and reloads. Two tests instead open an outfit from the pages screen, which shows
 * it in UserFragmentActivity, and one of them rebuilds that screen to check the outfit survives.
 */
package com.daldavo.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.DeleteCommentActivity;
import com.daldavo.client.android.activity.FullScreenDetailActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.fragmentactivity.DeployBabyFragmentActivity;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Json;

/** An outfit opened from the feed: photo, items, likes, comments, full-screen photo, share. */
public class OutfitDetailTest extends OutfitTestCase {

	/**
	 * Set by openOutfit1001 and by the follow test; the like test hands the detail's result back
	 * to it, so openOutfit1001 must run first.
	 */
	private SjbMainFragmentActivity main;

	/** The oldest seeded outfit, 1001 「春日通勤」 (2 items, 2 likes, 2 comments), opened from the feed. */
	private Activity openOutfit1001() throws Exception {
		main = mainScreen();
		List<View> rows = find(main.findViewById(R.id.collocation_listview), R.id.list_item_dapei_img);
		// Rows are found in layout order, and the oldest outfit's row is the last one.
		Activity detail = tap(main, rows.get(rows.size() - 1));
		assertEquals(DeployDetailFragmentActivity.class, detail.getClass());
		// Callers read the loaded views, so pending work is settled before the detail is returned.
		settle();
		return detail;
	}

	private List<String> comments(Activity detail) {
		return texts(detail.findViewById(R.id.deploy_detail_commentlist), R.id.list_item_comment_content);
	}

	private void send(Activity screen, String text) throws Exception {
		((EditText) screen.findViewById(R.id.comment_bar_edit)).setText(text);
		screen.findViewById(R.id.comment_bar_sendbutton).performClick();
		settle();
	}

	@Test
	public void detailShowsOutfitAndCommentsArePostedAndDeleted() throws Exception {
		signIn();
		// Attaching every stored item to 1001 gives the item grid and the more-items screen more
		// than its two seeded items to show.
		JsonArray allItems = new JsonArray();
		for (JsonObject item : server.getStore().table("items")) {
			allItems.add(item.get("id"));
		}
		server.getStore().find("dapeis", "1001").add("item_ids", allItems);
		Activity detail = openOutfit1001();
		assertEquals("#春日通勤#", texts(detail.getWindow().getDecorView(), R.id.dapei_detail_title).get(0));
		assertEquals("2", texts(detail.getWindow().getDecorView(), R.id.dapei_detail_comment_LikesCount).get(0));
		assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.dapei_detail_like_gridview)).getCount());
		assertEquals(6, ((AdapterView<?>) detail.findViewById(R.id.dapei_baby_grid)).getCount());
		assertEquals(2, comments(detail).size());

		// The more-items screen shows one picture per stored item, since all of them are now
		// attached.
		Activity more = tap(detail, R.id.dapei_findbaby);
		assertEquals(DeployBabyFragmentActivity.class, more.getClass());
		assertEquals(server.getStore().table("items").size(), find(more.findViewById(R.id.dapei_morebaby), R.id.pinterest_staggered_pic).size());

		// Counted first so the blank send can be shown to leave the store unchanged.
		int stored = server.getStore().table("comments").size();
		detail.findViewById(R.id.detail_comment).performClick();
		// Three spaces count as empty: the toast appears and nothing is stored.
		send(detail, "   ");
		assertEquals("评论不能为空", toast());
		assertEquals(stored, server.getStore().table("comments").size());

		send(detail, "好看");
		assertEquals(stored + 1, server.getStore().table("comments").size());
		assertTrue(comments(detail).contains("好看"));

		List<View> rows = find(detail.findViewById(R.id.deploy_detail_commentlist), R.id.list_comment_view);
		// Comment rows and comment texts come from the same list in layout order, so the index of
		// the new text picks its row.
		Activity delete = tap(detail, rows.get(comments(detail).indexOf("好看")));
		assertEquals(DeleteCommentActivity.class, delete.getClass());
		tap(delete, R.id.delete_button);
		// The delete screen finishes itself; returning its result makes the detail reload its
		// comments.
		assertTrue(delete.isFinishing());
		returnResult(detail, delete);
		assertEquals(stored, server.getStore().table("comments").size());
		assertFalse(comments(detail).contains("好看"));
		assertEquals(2, comments(detail).size());
	}

	@Test
	public void aLikeInTheDetailShowsInTheFeed() throws Exception {
		signIn();
		Activity detail = openOutfit1001();
		// One tap raises outfit 1001 from 2 likes to 3 in the store, in the count text and in the
		// liker grid alike.
		tap(detail, R.id.detail_like_default_bt);
		assertEquals(3, likesOf("1001"));
		assertEquals("3", texts(detail.getWindow().getDecorView(), R.id.dapei_detail_comment_LikesCount).get(0));
		assertEquals(3, ((AdapterView<?>) detail.findViewById(R.id.dapei_detail_like_gridview)).getCount());

		// The left corner button closes the detail; handing its result to main lets the feed's
		// last row, outfit 1001, show the new count.
		detail.findViewById(R.id.sjb_left_corner).performClick();
		returnResult(main, detail);
		List<String> counts = texts(main.findViewById(R.id.collocation_listview), R.id.list_item_dapei_like);
		assertEquals("3", counts.get(counts.size() - 1));
	}

	@Test
	public void moreCommentsScreenPostsAndTheDetailReloads() throws Exception {
		signIn();
		for (String text : Arrays.asList("一", "二")) {
			// Each copy keeps every field of comment 1 except id, which is removed so that insert
			// can assign a new one.
			JsonObject comment = server.getStore().find("comments", "1").deepCopy();
			comment.remove("id");
			comment.addProperty("comment", text);
			server.getStore().insert("comments", comment);
		}
		Activity detail = openOutfit1001();
		// The detail lists 3 comments and adds a more row, whose first match opens the full list.
		assertEquals(3, comments(detail).size());
		Activity all = tap(detail, find(detail.findViewById(R.id.deploy_detail_commentlist),
				R.id.list_item_search_shop_more).get(0));
		assertEquals(CommonCommentActivity.class, all.getClass());
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.comment_listview)).getRefreshableView();
		int rows = list.getCount();
		// Header and footer rows of the pull-to-refresh list are subtracted, so only the 4
		// comments count.
		assertEquals(4, rows - list.getHeaderViewsCount() - list.getFooterViewsCount());
		send(all, "");
		assertEquals("评论不能为空", toast());
		send(all, "第五条");
		// The posted comment adds exactly one row to the list.
		assertEquals(rows + 1, list.getCount());
		// 回复别人一句之后，再发的是普通评论
		for (View row : find(list, R.id.list_comment_view)) {
			if (((TextView) row.findViewById(R.id.list_item_comment_content)).getText().toString().equals("一")) {
				// Tapping the row that reads 一 makes the next send, 同感, a reply to that comment.
				row.performClick();
			}
		}
		send(all, "同感");
		send(all, "第七条");
		// An empty to_user_id marks 第七条 as addressed to no one.
		assertEquals("", server.getStore().first("comments", "comment", "第七条").get("to_user_id").getAsString());

		// After back and the returned result the detail reloads: 2 seeded comments, 一, 二, 第五条, 同感
		// and 第七条 make 7, and the text keeps a leading space.
		all.onBackPressed();
		returnResult(detail, all);
		assertEquals(" 7", ((android.widget.TextView) detail.findViewById(R.id.dapei_detail_comment_newCount))
				.getText().toString());
	}

	@Test
	public void photoOpensFullScreenIsSavedAndSharesAnswer() throws Exception {
		signIn();
		// External storage is marked mounted so the download can write under sjb/cache.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity detail = openOutfit1001();
		Activity full = tap(detail, R.id.dapei_detail_image_all);
		assertEquals(FullScreenDetailActivity.class, full.getClass());
		tap(full, R.id.download);
		File folder = new File(Environment.getExternalStorageDirectory(), "sjb/cache");
		assertTrue(toast(), toast().startsWith("文件保存在"));
		// The first download writes one file; a second tap on the same photo reports that the file
		// exists rather than writing again.
		assertEquals(1, folder.list().length);
		tap(full, R.id.download);
		assertTrue(toast(), toast().startsWith("文件已存在"));

		Activity share = tap(detail, R.id.detail_share);
		assertEquals(ShareViewActivity.class, share.getClass());
		// The first share button fails with a toast and records no share; the second records one
		// whose by field names its channel.
		tap(share, R.id.share_qzone_button);
		assertEquals("分享QQ空间出错", toast());
		assertEquals(0, server.getStore().where("user_activities", "action", "share").size());
		tap(share, R.id.share_weixin_button);
		assertEquals("weixin", server.getStore().where("user_activities", "action", "share").get(0).get("by")
				.getAsString());
	}

	@Test
	public void aFollowThatNeverReachedTheServerIsTakenBack() throws Exception {
		signIn();
		main = mainScreen();
		// The third feed row is an outfit by a user who is not yet followed, so its follow button
		// shows.
		Activity detail = tap(main, find(main.findViewById(R.id.collocation_listview), R.id.list_item_dapei_img).get(2));
		assertEquals("#极简黑白#", texts(detail.getWindow().getDecorView(), R.id.dapei_detail_title).get(0)); // 大卫's
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dapei_follow_button).getVisibility());
		// With the server stopped the follow request fails, and the buttons must fall back to
		// follow shown and unfollow gone.
		server.stop();
		tap(detail, R.id.dapei_follow_button);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dapei_follow_button).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.dapei_unfollow_button).getVisibility());
		// Restarted so the server is running again before the test ends.
		startServer();
	}

	@Test
	@Config(qualifiers = "w360dp-h4000dp") // every row of the recommended page laid out
	public void theDetailOpenedFromThePagesShowsItemsCommentsAndLikes() throws Exception {
		// 1008 「运动休闲」 (2 items), liked by 小美 and after her by 琳达
		server.getStore().insert("likes", Json.obj("user_id", USER_ID, "target_type", "Item", "target_id", "1008"));
		// The signed-in user's like is inserted before user 3's, so the ordering check below can
		// tell the later like comes first.
		server.getStore().insert("likes", Json.obj("user_id", "3", "target_type", "Item", "target_id", "1008"));
		Activity pages = tap(mainScreen(), R.id.tab1_dapei_pages);
		// The second outfit image on the pages screen opens outfit 1008 in UserFragmentActivity.
		Activity detail = tap(pages, find(pages.getWindow().getDecorView(), R.id.list_item_dapei_img).get(1));
		assertEquals(UserFragmentActivity.class, detail.getClass());
		View root = detail.getWindow().getDecorView();
		assertTrue(texts(root, R.id.dapei_detail_title).get(0).startsWith("运动休闲"));
		List<String> shops = texts(root.findViewById(R.id.user_baby_grid), R.id.list_item_dapei_item_Shop_display_name);
		// Item rows without a shop name give empty strings; they are dropped so only items with a
		// shop are counted.
		shops.removeAll(Arrays.asList(""));
		assertEquals(2, shops.size());

		((EditText) root.findViewById(R.id.comment_edit)).setText("好看");
		root.findViewById(R.id.comment_send).performClick();
		// Signed out, sending opens the login screen instead of posting, so the same text is sent
		// again after signIn.
		assertEquals(LoginActivity.class.getName(), nextIntent(detail).getComponent().getClassName());
		signIn();
		((EditText) root.findViewById(R.id.comment_edit)).setText("好看");
		root.findViewById(R.id.comment_send).performClick();
		settle();
		// The stored comment is attached to outfit 1008.
		assertEquals("1008", server.getStore().first("comments", "comment", "好看").get("commentable_id").getAsString());

		// 评论成功后按登录重新取了喜欢：琳达在小美之后喜欢，排在前面
		assertEquals(Arrays.asList("3", USER_ID), likers(detail));
		ViewGroup likes = (ViewGroup) root.findViewById(R.id.user_downlike_view);
		// Tapping the last child of the likes view leaves only user 3 among the likers.
		likes.getChildAt(likes.getChildCount() - 1).performClick();
		assertEquals(Arrays.asList("3"), likers(detail));
	}

	/** The outfit detail from the pages, rebuilt as a turn of the phone rebuilds it: the outfit still shows. */
	@Test
	@Config(qualifiers = "w360dp-h4000dp") // every row of the recommended page laid out
	public void theDetailFromThePagesShowsItsOutfitAfterARebuild() throws Exception {
		Activity pages = tap(mainScreen(), R.id.tab1_dapei_pages);
		find(pages.getWindow().getDecorView(), R.id.list_item_dapei_img).get(1).performClick();
		// Built from the intent the pages screen started, so the controller can recreate it the
		// way a configuration change does.
		ActivityController<UserFragmentActivity> detail = Robolectric.buildActivity(UserFragmentActivity.class,
				nextIntent(pages)).setup();
		settle();
		detail.recreate();
		settle();
		// Every title view found after the rebuild must still show the outfit.
		for (String title : texts(detail.get().getWindow().getDecorView(), R.id.dapei_detail_title)) {
			assertTrue(title, title.startsWith("运动休闲"));
		}
	}

	/** The user ids of the likers' avatars on the outfit detail, as tapping each opens their page. */
	private List<String> likers(Activity detail) {
		// Each avatar tap starts the liker's page, and the UserId extra of that intent is read, so
		// ids come in the avatars' layout order.
		List<String> ids = new ArrayList<String>();
		for (View avatar : find(detail.findViewById(R.id.user_downlike_view), R.id.dapei_detail_grid)) {
			avatar.performClick();
			ids.add(nextIntent(detail).getStringExtra("UserId"));
		}
		return ids;
	}
}

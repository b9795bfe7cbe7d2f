/*
 * Covers the discover tab: the fashion-circles feed with its likes, comments, comment bar and
 * paging; the people-to-follow list; and the fun-people screen, including follows made after the
 * server stops. `discover` opens tab 3 on the main screen and taps the given entry. `follows`
 * reads the store's follow rows for `USER_ID`, so each follow or unfollow is checked on the server
 * as well as on screen.
 */
package com.daldavo.client.android.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.AppRunner;
import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.FindFunPeopleActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The discover tab's fashion circles, people to follow and fun people. */
public class DiscoverTest extends AppTestCase {

	/**
	 * Taps `row` on the main activity after switching to tab 3, and returns the activity that tap
	 * started.
	 */
	private Activity discover(int row) throws Exception {
		Activity main = mainScreen();
		tap(main, R.id.main_tab3);
		return tap(main, row);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The ids of the users the seeded user follows, in order. */
	private String follows() {
		// Joins `target_id` values with spaces, in store order, and trims the result. No follows
		// gives an empty string.
		StringBuilder ids = new StringBuilder();
		for (JsonObject follow : server.getStore().where("follows", "user_id", USER_ID)) {
			ids.append(follow.get("target_id").getAsString()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void fashionCirclesShowPostsAndTakeLikesAndComments() throws Exception {
		signIn();
		Activity circles = discover(R.id.fashion_circles_rl);
		ListView list = circles.findViewById(R.id.fashion_circles_listview);
		assertEquals(1 + 6 + 1, list.getAdapter().getCount()); // 头部、六条动态、底栏
		// Position 6 is the last of the six posts, after the header at 0.
		View post = list.getAdapter().getView(6, null, list);
		assertEquals("春日通勤", text(post, R.id.fashioncircles_listitem_title));
		assertEquals("阿杰 : 这件风衣好好看！求链接", text(post, R.id.comment_tv2));

		// The first post's menu opens a popup, and its `pop1` entry likes the post. Its like count
		// then reads 1.
		list.getAdapter().getView(1, null, list).findViewById(R.id.show_pop).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop1).performClick();
		settle();
		assertEquals("1", text(list.getAdapter().getView(1, null, list), R.id.dapei_detail_comment_LikesCount));

		openCommentBar(list.getAdapter().getView(1, null, list));
		int comments = server.getStore().table("comments").size();
		tap(circles, R.id.comment_bar_sendbutton); // 空评论
		assertEquals(comments, server.getStore().table("comments").size());
		// An empty send adds no comment and leaves the bar open.
		assertEquals(View.VISIBLE, circles.findViewById(R.id.more_detail_comment_bar).getVisibility());
		((TextView) circles.findViewById(R.id.comment_bar_edit)).setText("好看");
		tap(circles, R.id.comment_bar_sendbutton);
		assertEquals(comments + 1, server.getStore().table("comments").size());
		// The new comment shows first on the row, as the signed-in user's name, a spaced colon,
		// then the text.
		assertEquals("小美 : 好看", text(list.getAdapter().getView(1, null, list), R.id.comment_tv1));

		// a scroll with the comment bar open puts the bar and the keyboard away
		openCommentBar(list.getAdapter().getView(1, null, list));
		assertTrue(keyboardShown());
		((AbsListView.OnScrollListener) circles).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.GONE, circles.findViewById(R.id.more_detail_comment_bar).getVisibility());
		assertFalse(keyboardShown());
	}

	/** Scrolls the fashion circles to their last row and lets the next page load. */
	private void scrollToEnd(Activity circles, ListView list) throws Exception {
		// Reports every row visible from position 0, then an idle state, which the activity takes
		// as reaching the end and loads the next page.
		int rows = list.getAdapter().getCount();
		((AbsListView.OnScrollListener) circles).onScroll(list, 0, rows, rows);
		((AbsListView.OnScrollListener) circles).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	@Test
	public void fashionCirclesPageAgainAfterAPullToRefreshAtTheirEnd() throws Exception {
		addCopies("dapeis", server.getStore().find("dapeis", "1001"), 10); // 16 posts: pages of 10, 6 and none
		signIn();
		Activity circles = discover(R.id.fashion_circles_rl);
		ListView list = circles.findViewById(R.id.fashion_circles_listview);
		// The first scroll adds the page of 6. The second finds no more, leaving 16 posts between
		// the header and the footer.
		scrollToEnd(circles, list);
		scrollToEnd(circles, list);
		assertEquals(1 + 16 + 1, list.getAdapter().getCount());
		// Dragging from 100 to 700 pulls to refresh, which reloads only the first page of 10.
		drag(list, 100, 700);
		settle();
		assertEquals(1 + 10 + 1, list.getAdapter().getCount());
		scrollToEnd(circles, list);
		// After the refresh, paging starts over, and a scroll to the end brings back the page of
		// 6.
		assertEquals(1 + 16 + 1, list.getAdapter().getCount());
	}

	@Test
	public void signedOutFashionCirclesOpenSignIn() throws Exception {
		// Signed out, the fashion-circles entry opens sign-in.
		assertTrue(discover(R.id.fashion_circles_rl) instanceof LoginActivity);
	}

	@Test
	public void peopleToFollowFollowAndUnfollow() throws Exception {
		signIn();
		Activity people = discover(R.id.discovery_people_rl);
		ListView list = people.findViewById(R.id.discovery_people_listview);
		assertEquals("阿杰 琳达 小雨 大卫", text(list.getChildAt(0), R.id.list_item_profie_name) + " "
				+ text(list.getChildAt(1), R.id.list_item_profie_name) + " "
				+ text(list.getChildAt(2), R.id.list_item_profie_name) + " "
				+ text(list.getChildAt(3), R.id.list_item_profie_name));
		assertEquals("3 2", follows());
		tap(people, list.getChildAt(2).findViewById(R.id.user_btn_follow)); // 小雨
		tap(people, list.getChildAt(0).findViewById(R.id.user_btn_unfollow)); // 阿杰
		// The seed follows 3 and 2. Following 小雨 adds 4 (3 2 4), and unfollowing 阿杰 removes 2,
		// leaving "3 4".
		assertEquals("3 4", follows());
		// Each row swaps which of its follow and unfollow buttons is visible.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.user_btn_follow).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.user_btn_unfollow).getVisibility());
	}

	/** Fun people, as the outfit feed's people button opens it: follow all the stars, then none. */
	@Test
	public void funPeopleFollowAllAtOnceAndNone() throws Exception {
		signIn();
		mainScreen();
		Activity fun = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), FindFunPeopleActivity.class));
		settle();
		assertEquals("3 2", follows());
		tap(fun, R.id.find_tab1_likeall);
		// Follow-all adds only 4, the star not already followed. Unfollow-all then removes every
		// follow, the seeded 3 and 2 included.
		assertEquals("3 2 4", follows());
		assertEquals(View.VISIBLE, fun.findViewById(R.id.find_tab1_deleteall).getVisibility());
		tap(fun, R.id.find_tab1_deleteall);
		assertEquals("", follows());
		assertEquals(View.VISIBLE, fun.findViewById(R.id.find_tab1_likeall).getVisibility());
	}

	/** Fun people with the network down: follow all, a star's follow and a newcomer's unfollow are taken back. */
	@Test
	public void funPeopleFollowsThatNeverReachTheServerAreTakenBack() throws Exception {
		signIn();
		mainScreen();
		Activity fun = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), FindFunPeopleActivity.class));
		settle();
		ViewGroup stars = fun.findViewById(R.id.like_gridview);
		ListView newcomers = fun.<View>findViewById(R.id.find_lay3).findViewById(R.id.find_fun_list);
		// The server stops after the screen has loaded. Each request below fails, and each change
		// must be taken back on screen.
		server.stop();
		tap(fun, R.id.find_tab1_likeall);
		assertEquals(View.VISIBLE, fun.findViewById(R.id.find_tab1_likeall).getVisibility());
		// Star 2 is 小雨. The label stays 关注 both before the tap and after the failed follow.
		assertEquals("关注", text(stars.getChildAt(2), R.id.like_button)); // 小雨
		tap(fun, stars.getChildAt(2).findViewById(R.id.like_button));
		assertEquals("关注", text(stars.getChildAt(2), R.id.like_button));
		assertEquals("琳达", text(newcomers.getChildAt(2), R.id.list_item_profie_name));
		tap(fun, newcomers.getChildAt(2).findViewById(R.id.user_btn_unfollow));
		// The newcomer's unfollow fails, so its unfollow button stays visible.
		assertEquals(View.VISIBLE, newcomers.getChildAt(2).findViewById(R.id.user_btn_unfollow).getVisibility());
	}
}

/*
 * Tests the me tab and user pages against the server's store: the profile counts and the user's
 * own page with its fans, background photo and comment bar, the published outfits list and
 * deleting from it, the message centre, following another user, another user's info, editing the
 * profile, applying as an expert, and brand unfollows that fail. Tests seed or read store rows,
 * sign in, and move through screens with tap, waiting with settle whenever a request must finish.
 * heldRequests holds requests back until they are run, so two deletes can both be tapped before
 * either answer arrives.
 */
package com.daldavo.client.android.userself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.AppRunner;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.OtherUserInfoActivity;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.google.gson.JsonObject;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MeTest extends UserTestCase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The row count of the adapter behind the list with the given id.
	 */
	private static int rows(Activity activity, int id) {
		return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
	}

	@Test
	public void myTabShowsMyProfileAndPagesFromTheServer() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		assertEquals("2", text(main, R.id.other_tv11));
		assertEquals("3", text(main, R.id.other_tv22));
		Activity page = tap(main, R.id.user_avatar_lay);
		assertEquals(UserPageActivity.class, page.getClass());
		assertEquals("粉丝 3", text(page, R.id.other_tv2));
		// a scroll with the comment bar open puts the keyboard away
		PLA_AdapterView<?> posts = page.findViewById(R.id.other_likedapei_list);
		// Builds the view for the second post from the adapter and opens its comment bar, which
		// shows the keyboard.
		openCommentBar(posts.getAdapter().getView(1, null, posts));
		assertTrue(keyboardShown());
		((PLA_AbsListView.OnScrollListener) page).onScrollStateChanged((PLA_AbsListView) posts,
				PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse(keyboardShown());
		Activity fans = tap(page, R.id.other_tv2);
		assertEquals("小雨", ((TextView) fans.findViewById(R.id.list_item_profie_name)).getText().toString());

		// After the photo is taken and handed back to the user page, settle lets the upload
		// finish, so the stored bg_img changes.
		Activity bg = tap(page, R.id.otheruser_avatar_background_imageView);
		JsonObject me = server.getStore().find("users", USER_ID);
		String oldBg = me.get("bg_img").getAsString();
		takePhoto(bg);
		handBack(bg, page);
		settle();
		assertNotEquals(oldBg, me.get("bg_img").getAsString());

		// my published outfits, as on a fresh start: no list has read a total count yet
		ReflectionHelpers.setStaticField(HttpJSONParse.class, "totalCount", 0);
		// The published list must hold every outfit the store has for this user, as counted by
		// where.
		Activity published = tap(main, R.id.sjb_tabbar_4_lay1);
		assertEquals(server.getStore().where("dapeis", "user_id", USER_ID).size(),
				((PLA_AdapterView<?>) published.findViewById(R.id.pinterest_list)).getAdapter().getCount());

		Activity messages = tap(main, R.id.sjb_messagecenter);
		assertEquals(MessageCenterActivity.class, messages.getClass());
		// The content view's toString is the failure message; more than two rows are expected.
		assertTrue(messages.findViewById(android.R.id.content).toString(), rows(messages, R.id.common_listview) > 2);
	}

	@Test
	public void twoDeletesInARowEachRemoveTheOutfitTheyWereTappedOn() throws Exception {
		// a third published outfit of mine, the newest: the list shows it, 1002, 1001
		JsonObject third = server.getStore().find("dapeis", "1001").deepCopy();
		// Without 1001's id the copy is not a second 1001, so it is listed first as the newest,
		// ahead of 1002 and 1001.
		third.remove("id");
		server.getStore().insert("dapeis", third);
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity published = tap(main, R.id.sjb_tabbar_4_lay1);
		PLA_AdapterView<?> list = (PLA_AdapterView<?>) published.findViewById(R.id.pinterest_list);
		assertEquals(3, list.getAdapter().getCount());
		// The edit button puts the list into deleting mode, showing each outfit's delete button.
		tap(published, R.id.sjb_right_corner_edit);
		// The list's first child holds the outfit rows; rows 0 and 2 are the newest outfit and
		// 1001.
		ViewGroup rows = (ViewGroup) list.getChildAt(0);
		// the first and the last deleted before the server has answered either
		for (Runnable request : heldRequests(() -> {
			rows.getChildAt(0).findViewById(R.id.pinterest_delete).performClick();
			rows.getChildAt(2).findViewById(R.id.pinterest_delete).performClick();
		})) {
			// Held requests run only after both taps, so the second delete was chosen before the
			// first one's answer could change the list.
			request.run();
		}
		settle();
		assertEquals(1, list.getAdapter().getCount());
		// Only the middle outfit, 1002, survives, so each delete removed the outfit it was tapped
		// on.
		assertEquals("1002", ((Dapei) list.getAdapter().getItem(0)).getDapei_id());
	}

	@Test
	public void anotherUsersHomePageCanBeFollowed() throws Exception {
		signIn();
		mainScreen();
		// OthersHomepageActivity reads the user's id and name from the "UserId" and "UserName"
		// extras.
		Activity home = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), OthersHomepageActivity.class)
				.putExtra("UserId", "4").putExtra("UserName", "小雨"));
		settle();
		assertEquals("小雨", text(home, R.id.header_title_text));
		assertEquals("关注", text(home, R.id.homepage_right_buttom_2));
		// Following turns the button into 已关注, raises the count to 1, and stores exactly one
		// follows row from this user to user 4.
		home.findViewById(R.id.homepage_right_buttom_2).performClick();
		settle();
		assertEquals("已关注", text(home, R.id.homepage_right_buttom_2));
		assertEquals("1", text(home, R.id.homepage_center_text3));
		assertEquals(1, server.getStore().where("follows", "target_id", "4").stream()
				.filter(f -> f.get("user_id").getAsString().equals(USER_ID)).count());
	}

	@Test
	public void anotherUsersInfoShowsAGirlAsFemale() throws Exception {
		Activity info = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), OtherUserInfoActivity.class)
				.putExtra("UserId", USER_ID)); // 小美, is_girl "1"
		settle();
		// The drawables are compared by the resource id they were built from: female selected and
		// male unselected.
		assertEquals(R.drawable.female_icon_select,
				shadowOf(((ImageView) info.findViewById(R.id.user_female)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.male_icon_unselect,
				shadowOf(((ImageView) info.findViewById(R.id.user_male)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void profileEditAndExpertApplicationGoToTheServer() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity page = tap(main, R.id.user_avatar_lay);
		Activity info = tap(page, R.id.other_tv3);
		assertEquals(UpdateUserInfoActivity.class, info.getClass());
		((TextView) info.findViewById(R.id.update_info_name)).setText("");
		// An empty nickname is refused with a toast.
		tap(info, R.id.update_info_save);
		assertEquals("昵称为空！", toast());
		((TextView) info.findViewById(R.id.update_info_name)).setText("小美美");
		((TextView) info.findViewById(R.id.update_info_city)).setText("杭州");
		// A valid save writes the name and city to the user's row and closes the screen.
		tap(info, R.id.update_info_save);
		JsonObject me = server.getStore().find("users", USER_ID);
		assertEquals("小美美", me.get("name").getAsString());
		assertEquals("杭州", me.get("city").getAsString());
		assertTrue(info.isFinishing());

		assertEquals("达人申请", text(main, R.id.sjb_tabbar_4_text14));
		Activity apply = tap(main, R.id.sjb_tabbar_4_lay14);
		assertEquals(UserApplyActivity.class, apply.getClass());
		((TextView) apply.findViewById(R.id.user_apply_name)).setText("王小美");
		((TextView) apply.findViewById(R.id.user_apply_phone)).setText("1380000");
		// A seven-digit phone is refused; the eleven-digit one is accepted and stored under
		// daren_apply.
		tap(apply, R.id.user_apply_submit);
		assertEquals("请填写正确的手机号", toast());
		((TextView) apply.findViewById(R.id.user_apply_phone)).setText("13800000001");
		((TextView) apply.findViewById(R.id.user_apply_reason)).setText("每天分享通勤搭配");
		tap(apply, R.id.user_apply_submit);
		assertEquals("王小美", me.getAsJsonObject("daren_apply").get("name").getAsString());
		assertTrue(apply.isFinishing());
		// A fresh main screen is needed to see the label change to the pending state.
		main = mainScreen();
		tap(main, R.id.main_tab4);
		assertEquals("达人特权(审核中)", text(main, R.id.sjb_tabbar_4_text14));
		Activity daren = tap(main, R.id.sjb_tabbar_4_lay14);
		assertEquals(DarenActivity.class, daren.getClass());
		settle();
		// The list has one row beyond the two counted.
		assertEquals(2, rows(daren, R.id.common_listview) - 1);
	}

	/** With the network down, a brand of my follows list tapped to unfollow, or to follow again, stays as it was. */
	@Test
	public void aBrandFollowChangeThatNeverReachesTheServerIsTakenBack() throws Exception {
		// Seeds two brand likes for the signed-in user, brands 1 and 2.
		for (String brand : new String[] { "1", "2" }) {
			JsonObject like = new JsonObject();
			like.addProperty("user_id", USER_ID);
			like.addProperty("target_type", "Brand");
			like.addProperty("target_id", brand);
			like.addProperty("created_at", "2015-04-2" + brand + "T09:00:00+0800");
			server.getStore().insert("likes", like);
		}
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		FragmentActivity follows = (FragmentActivity) tap(tap(main, R.id.user_avatar_lay), R.id.other_tv1);
		((ViewPager) follows.findViewById(R.id.follow_pager)).setCurrentItem(1);
		// settle lets the brands page load after the pager is moved to index 1.
		settle();
		ListView list = null;
		// list stays null if no Follow2BrandFragment is attached.
		for (Fragment page : follows.getSupportFragmentManager().getFragments()) {
			if (page instanceof Follow2BrandFragment) {
				list = page.getView().findViewById(R.id.common_listview);
			}
		}
		assertEquals(2 + 1, list.getAdapter().getCount()); // 两个品牌、底栏
		// With the server up, an unfollow removes one of the two brand likes.
		tap(follows, list.getChildAt(0).findViewById(R.id.brand_btn_unfollow));
		assertEquals(1, server.getStore().where("likes", "target_type", "Brand").size());
		// With the server stopped, neither change reaches the store, so the second row keeps its
		// unfollow button and the first row keeps its follow button.
		server.stop();
		tap(follows, list.getChildAt(1).findViewById(R.id.brand_btn_unfollow));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.brand_btn_unfollow).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.brand_btn_follow).getVisibility());
		tap(follows, list.getChildAt(0).findViewById(R.id.brand_btn_follow));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.brand_btn_follow).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.brand_btn_unfollow).getVisibility());
	}
}

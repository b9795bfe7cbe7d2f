/*
 * Exercises the main screen's outfit feed and the pages screen against the test server's store.
 * The feed test seeds twelve extra outfits so paging can be checked. It drags the list at its
 * bottom to load more and at its top to refresh back to one page, then toggles a like signed out
 * and signed in. The pages test counts the stored outfits of followed users, compares each of the
 * three pager pages with that count, and reaches each page's fragment by reflection. The search
 * test submits a word from the category screen and then clears it.
 */
package com.daldavo.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.daldavo.client.android.activity.DeployCategoryActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.google.gson.JsonObject;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.userself.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The outfit tab's feed, its pages, pull to refresh, likes and search. */
public class OutfitFeedTest extends OutfitTestCase {

	@Test
	public void feedPagesRefreshesAndLikes() throws Exception {
		addOutfits(12);
		SjbMainFragmentActivity main = mainScreen();
		View list = main.findViewById(R.id.collocation_listview);
		// Only the first page of 15 shows, though the store now holds more.
		assertEquals(15, find(list, R.id.list_item_dapei_img).size());

		list.scrollTo(0, 100000);
		// Dragging upward at the bottom loads the next page, after which every stored outfit
		// shows.
		drag(list, 400, 100);
		settle();
		assertEquals(server.getStore().table("dapeis").size(), find(list, R.id.list_item_dapei_img).size());

		list.scrollTo(0, 0);
		// Dragging down at the top refreshes the feed, which then holds only the first page again.
		drag(list, 100, 600);
		settle();
		assertEquals(15, find(list, R.id.list_item_dapei_img).size());

		// 未登录点喜欢：去登录，服务器不变
		View like = find(list, R.id.list_item_dapei_like_img).get(0);
		// addOutfits numbers its copies 2000 to 2011.
		String first = "2011"; // 最新的一套：最后加的
		int likes = likesOf(first);
		assertEquals(LoginActivity.class, tap(main, like).getClass());
		assertEquals(likes, likesOf(first));

		signIn();
		// The same button toggles: the first tap adds a like, the second removes it, and the row's
		// count follows the store each time.
		tap(main, like);
		assertEquals(likes + 1, likesOf(first));
		assertEquals(String.valueOf(likes + 1), texts(list, R.id.list_item_dapei_like).get(0));
		tap(main, like);
		assertEquals(likes, likesOf(first));
		assertEquals(String.valueOf(likes), texts(list, R.id.list_item_dapei_like).get(0));
	}

	@Test
	@Config(qualifiers = "w360dp-h4000dp") // every row laid out
	public void recommendedFollowedAndNewPagesListTheServersOutfits() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		Activity pages = tap(main, R.id.tab1_dapei_pages);
		assertEquals(UserFragmentActivity.class, pages.getClass());
		Fragment host = ((FragmentActivity) pages).getSupportFragmentManager().getFragments().get(0);
		// Counts the stored outfits of the users the signed-in user follows; it must lie strictly
		// between 0 and the total for the page comparisons to tell the pages apart.
		int followed = 0;
		for (JsonObject follow : server.getStore().where("follows", "user_id", USER_ID)) {
			followed += server.getStore().where("dapeis", "user_id", follow.get("target_id").getAsString()).size();
		}
		assertTrue(followed > 0 && followed < server.getStore().table("dapeis").size());
		assertTrue(outfitsOn(host, "commonDapeiFragment1", R.id.list_item_dapei_img) > followed);
		tap(pages, R.id.slide_bt3);
		assertEquals(followed, outfitsOn(host, "commonDapeiFragment2", R.id.list_item_dapei_img));
		tap(pages, R.id.slide_bt4);
		assertTrue(outfitsOn(host, "commonDapeiFragment3", R.id.gridview_item_image) > followed);
	}

	/** The outfits shown on one page of the recommended, followed and new (a grid) pager. */
	private static int outfitsOn(Fragment host, String page, int image) throws Exception {
		// Each page fragment is held in a private field of the host, read by name through
		// reflection.
		java.lang.reflect.Field field = host.getClass().getDeclaredField(page);
		field.setAccessible(true);
		return find(((Fragment) field.get(host)).getView(), image).size();
	}

	@Test
	public void searchWordListsMatchingOutfits() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		Activity search = tap(main, R.id.header_left_category);
		assertEquals(DeployCategoryActivity.class, search.getClass());
		EditText word = (EditText) search.findViewById(R.id.search_deploy);
		word.setText("   ");
		// onEditorAction submits the word; a blank word keeps the search screen open.
		word.onEditorAction(0);
		assertTrue("a blank word is not searched", !search.isFinishing());

		word.setText("卫衣");
		word.onEditorAction(0);
		assertTrue(search.isFinishing());
		returnResult(main, search);
		View tab = main.findViewById(R.id.search_view);
		assertEquals(View.VISIBLE, tab.getVisibility());
		View list = main.findViewById(R.id.collocation_listview);
		// Two rows match the word, and both show the same author.
		assertEquals("1008 and 1003 say 卫衣", java.util.Arrays.asList("阿杰", "阿杰"),
				texts(list, R.id.list_item_dapei_username));

		// The close button of the search bar clears the search, so the feed lists every stored
		// outfit again.
		main.findViewById(R.id.search_chahao).performClick();
		settle();
		assertEquals(server.getStore().table("dapeis").size(), find(list, R.id.list_item_dapei_img).size());
	}
}

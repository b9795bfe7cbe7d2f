/*
 * Tests the outfit lists reached from the category, theme, type and discover screens, comparing
 * row counts with the server's store. page finds a fragment by type among nested fragment
 * managers, rows counts a ListView's data rows without header and footer, and tagged counts tag
 * entries in the dapeis table. Paging is triggered by calling a tab's onScroll with the last row
 * visible and then onScrollStateChanged with idle. The tests expect 15 outfits per page and a
 * no-more footer once a page cannot grow. Stopping the server shows how a tab behaves when a
 * request fails.
 */
package com.daldavo.client.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.AppRunner;
import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragment.DeployThemeVPFragment;
import com.daldavo.client.android.fragment.DeployVPFragment;
import com.daldavo.client.android.fragment.Page2Fragment3;
import com.daldavo.client.android.fragment.Tabbar1Fragment;
import com.daldavo.client.android.fragment.Tabbar3Fragment;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** Outfits by category, theme and type; themes. */
public class CategoryThemeTest extends AppTestCase {

	static Fragment page(FragmentActivity activity, Class<?> type) {
		return page(activity.getSupportFragmentManager(), type);
	}

	/** The fragment of the type among the manager's fragments and theirs. */
	private static Fragment page(FragmentManager manager, Class<?> type) {
		// Search is depth first: each fragment is tested, then its child fragments, before the
		// next sibling; the first match wins and null means no match.
		for (Fragment f : manager.getFragments()) {
			Fragment inner = type.isInstance(f) ? f : page(f.getChildFragmentManager(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	static int rows(ListView list) {
		// The wrapped adapter excludes header and footer rows, so a list without them would not be
		// a HeaderViewListAdapter and the cast would throw.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	int tagged(String tag) {
		return tagged(server.getStore(), tag);
	}

	/**
	 * Every tag entry counts, so an outfit listing a tag twice counts twice, and each dapei must
	 * have a tags array.
	 */
	static int tagged(stubserver.Store store, String tag) {
		int n = 0;
		for (JsonObject dapei : store.table("dapeis")) {
			for (JsonElement t : dapei.getAsJsonArray("tags")) {
				n += t.getAsString().equals(tag) ? 1 : 0;
			}
		}
		return n;
	}

	private Activity categoryScreen(SjbMainFragmentActivity main) throws Exception {
		return tap(main, page(main, Tabbar1Fragment.class).getView().findViewById(R.id.header_left_category));
	}

	/** The outfits of 风格, on its 街头 tab, opened from the category screen. */
	private FragmentActivity streetOutfits() throws Exception {
		Activity category = categoryScreen(mainScreen());
		AdapterView<?> tags = (AdapterView<?>) category.findViewById(R.id.body_fragment_gridview);
		// Grid position 1 is the second cell, which the first test shows to be 街头.
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		return (FragmentActivity) next(category);
	}

	/** 15 more outfits tagged 街头, so that its tab holds a second page (15 a page). */
	private void addStreetOutfits() {
		addCopies("dapeis", server.getStore().find("dapeis", "1003"), 15);
	}

	/** The text of the list's footer. */
	private static String footer(ListView list) {
		// The footer is the adapter's last position, built fresh with a null convertView to read
		// its text.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		return ((TextView) footer.findViewById(R.id.listview_footer_text)).getText().toString();
	}

	@Test
	public void categoryPagesThroughTheTagsOutfits() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		Activity category = categoryScreen(main);
		// The category screen lists two tag groups from the store.
		assertEquals(2, ((AdapterView<?>) category.findViewById(R.id.category_tag_listview)).getCount());
		AdapterView<?> tags = (AdapterView<?>) category.findViewById(R.id.body_fragment_gridview);
		assertEquals("街头", ((TextView) tags.getChildAt(1).findViewById(R.id.category_text_desc)).getText());
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		FragmentActivity pager = (FragmentActivity) next(category);
		assertEquals("风格", ((TextView) pager.findViewById(R.id.header_title_text)).getText());
		ListView list = (ListView) pager.findViewById(R.id.common_listview);
		assertEquals(tagged("街头"), rows(list));

		// 同一标签再多 15 套搭配：第 1 页 15 套，滑到底再取第 2 页
		addStreetOutfits();
		// The pager is started again from its own intent so that its tabs fetch the 15 added
		// outfits; the old pager still holds the earlier rows.
		pager = (FragmentActivity) AppRunner.start(pager.getIntent());
		settle();
		DeployVPFragment tab = (DeployVPFragment) page(pager, DeployVPFragment.class);
		list = (ListView) tab.getView().findViewById(R.id.common_listview);
		// The first page stops at 15 rows even though more outfits carry the tag.
		assertEquals(15, rows(list));
		// First visible 0 and a visible count equal to the total mean the last row is on screen,
		// and state 0, SCROLL_STATE_IDLE, then asks for the next page.
		tab.onScroll(list, 0, list.getCount(), list.getCount());
		tab.onScrollStateChanged(list, 0);
		settle();
		assertEquals(tagged("街头"), rows(list));
	}

	@Test
	public void aTabShownAgainLoadsAnewAndEndsItsFooter() throws Exception {
		FragmentActivity pager = streetOutfits();
		DeployVPFragment tab = (DeployVPFragment) page(pager, DeployVPFragment.class);
		String noMore = pager.getString(R.string.listview_footer_nomore);
		// With fewer than one full page of rows, the footer already reads no-more after the first
		// load.
		assertEquals(noMore, footer((ListView) tab.getView().findViewById(R.id.common_listview)));

		// 一个个标签划到两个外，这一页收起；再点回来，它重新取
		ViewGroup tabs = (ViewGroup) ((ViewGroup) pager.findViewById(R.id.deploycategory_indicator)).getChildAt(0);
		tap(pager, tabs.getChildAt(2));
		tap(pager, tabs.getChildAt(3));
		tap(pager, tabs.getChildAt(1));
		// The list is looked up again from the tab's current view instead of being reused, since
		// that view may have been rebuilt.
		ListView list = (ListView) tab.getView().findViewById(R.id.common_listview);
		assertEquals(tagged("街头"), rows(list));
		assertEquals(noMore, footer(list));
	}

	@Test
	public void withTheNetworkDownATabKeepsItsRowsAndEndsItsFooter() throws Exception {
		addStreetOutfits();
		FragmentActivity pager = streetOutfits();
		DeployVPFragment tab = (DeployVPFragment) page(pager, DeployVPFragment.class);
		ListView list = (ListView) tab.getView().findViewById(R.id.common_listview);
		// The first row's outfit id is recorded to compare after coming back from the detail
		// screen.
		String first = ((Dapei) list.getItemAtPosition(0)).getDapei_id();
		Activity detail = tap(pager, list.getChildAt(0).findViewById(R.id.list_item_dapei_img));
		detail.finish();

		// 从详情回来时网络断了：这一行还是原来的搭配，滑到底取不到第 2 页，脚注不再转
		server.stop();
		// The detail screen's canceled result, with no data, reaches the pager only after the
		// server has stopped.
		shadowOf(pager).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(first, ((Dapei) list.getItemAtPosition(0)).getDapei_id());
		tab.onScroll(list, 0, list.getCount(), list.getCount());
		tab.onScrollStateChanged(list, 0);
		settle();
		// The failed second-page request leaves the 15 first-page rows in place.
		assertEquals(15, rows(list));
		assertEquals(pager.getString(R.string.listview_footer_nomore), footer(list));
	}

	@Test
	public void aThemeTabShownAgainLoadsAnewAndAFailedPageEndsItsFooter() throws Exception {
		// Fifteen copies of the first outfit with meta_tag_id 1 give the first theme tab a second
		// page.
		addCopies("dapeis", server.getStore().where("dapeis", "meta_tag_id", "1").get(0), 15);
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab3);
		FragmentActivity themes = (FragmentActivity) tap(main,
				page(main, Tabbar3Fragment.class).getView().findViewById(R.id.dapei_theme));
		DeployThemeVPFragment tab = (DeployThemeVPFragment) page(themes, DeployThemeVPFragment.class);
		ListView list = (ListView) tab.getView().findViewById(R.id.common_listview);
		tab.onScroll(list, 0, list.getCount(), list.getCount());
		tab.onScrollStateChanged(list, 0);
		settle();
		// One paging call must show every outfit of meta tag 1, so together they fit in two pages.
		assertEquals(server.getStore().where("dapeis", "meta_tag_id", "1").size(), rows(list));

		// 划到两个外再点回来，这一页从第 1 页重新取；断网时第 2 页取不到，脚注不再转
		ViewGroup tabs = (ViewGroup) ((ViewGroup) themes.findViewById(R.id.deploytheme_indicator)).getChildAt(0);
		tap(themes, tabs.getChildAt(1));
		tap(themes, tabs.getChildAt(2));
		tap(themes, tabs.getChildAt(0));
		list = (ListView) tab.getView().findViewById(R.id.common_listview);
		// Only 15 rows after coming back show that the tab reloaded from page 1 instead of keeping
		// both pages.
		assertEquals(15, rows(list));
		server.stop();
		tab.onScroll(list, 0, list.getCount(), list.getCount());
		tab.onScrollStateChanged(list, 0);
		settle();
		assertEquals(15, rows(list));
		assertEquals(themes.getString(R.string.listview_footer_nomore), footer(list));
	}

	@Test
	public void blankSearchStaysOnTheCategoryScreen() throws Exception {
		Activity category = categoryScreen(mainScreen());
		EditText search = (EditText) category.findViewById(R.id.search_deploy);
		// Text made only of spaces counts as blank: the cancel button stays hidden and a search
		// action does not finish the screen.
		search.setText("   ");
		assertEquals(View.GONE, category.findViewById(R.id.deploy_search_cancle).getVisibility());
		// 3 is EditorInfo.IME_ACTION_SEARCH, the action a keyboard's search key sends.
		search.onEditorAction(3);
		assertFalse(category.isFinishing());
		search.setText("通勤");
		// With real text, deploy_search_cancle finishes the screen and returns the text as
		// search_info.
		category.findViewById(R.id.deploy_search_cancle).performClick();
		assertTrue(category.isFinishing());
		assertEquals("通勤", org.robolectric.Shadows.shadowOf(category).getResultIntent().getStringExtra("search_info"));
	}

	@Test
	public void discoverShowsTheServersThemesAndATypeListsItsOutfits() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		Activity type = tap(main, page(main, Tabbar1Fragment.class).getView().findViewById(R.id.tab1_dapei_tab2));
		assertEquals("街头", ((TextView) type.findViewById(R.id.header_title_text)).getText());
		// The type screen shows every outfit tagged 街头 in its adapter.
		assertEquals(tagged("街头"), ((com.huewu.pla.lib.MultiColumnListView) type.findViewById(R.id.findmore_list)).getAdapter().getCount());

		tap(main, R.id.main_tab3);
		Activity found = tap(main, page(main, Tabbar3Fragment.class).getView().findViewById(R.id.dapei_found));
		settle();
		// The first three theme names must appear in table order in the three text slots.
		int[] names = { R.id.list_item_dapei_text1, R.id.list_item_dapei_text2, R.id.list_item_dapei_text3 };
		for (int i = 0; i < names.length; i++) {
			assertEquals(server.getStore().table("dapei_themes").get(i).get("name").getAsString(),
					((TextView) found.findViewById(names[i])).getText());
		}
		// 专题：每组五个标签，点一个看带它的搭配
		tap(found, R.id.slide_bt4);
		View topics = page((FragmentActivity) found, Page2Fragment3.class).getView();
		assertEquals("风格", ((TextView) topics.findViewById(R.id.theme5_text)).getText());
		Activity street = tap(found, topics.findViewById(R.id.theme5_image2));
		assertEquals("街头", ((TextView) street.findViewById(R.id.header_title_text)).getText());
		assertEquals(tagged("街头"), rows(((PullToRefreshListView) street.findViewById(R.id.pull_refresh_list))
				.getRefreshableView()));
		// The detail reached from the second poster lists one child view for each outfit with
		// meta_tag_id 2.
		Activity detail = tap(found, R.id.list_item_dapei_poster2);
		ViewGroup outfits = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.dapei_ll)).getChildAt(0);
		assertEquals(server.getStore().where("dapeis", "meta_tag_id", "2").size(), outfits.getChildCount());

		Activity more = tap(found, R.id.dapei_findbaby);
		ListView themes = (ListView) more.findViewById(android.R.id.list);
		assertEquals(server.getStore().table("dapei_themes").size(), rows(themes));
		// Opening the full theme list starts no further screen.
		assertNull(nextIntent(more));
	}
}

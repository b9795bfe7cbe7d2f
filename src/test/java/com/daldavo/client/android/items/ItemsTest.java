/*
 * Exercises the items tab through its category page, filter screen and search box, and holds
 * static helpers that ItemDetailTest also calls. Lists are read through their adapters, so titles
 * reflects the data loaded rather than the rows drawn, while views walks the real view tree to
 * find tappable pictures. Category and filter screens report back through back, which hands the
 * finished child's result to its parent, so each filter or search takes effect only after that
 * hand-off and a settle.
 */
package com.daldavo.client.android.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.fragment.Tabbar2Fragment;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The items tab, categories and their pages, the filter, the item search. */
public class ItemsTest extends AppTestCase {

	@Test
	public void itemsTabNarrowsByCategoryFilterAndSearch() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab2);
		View tab = fragment(main, Tabbar2Fragment.class).getView();
		assertEquals(10, titles(tab.findViewById(R.id.pinterest_list)).size()); // the first page

		// The header's right button opens the category screen.
		Activity category = tap(main, tab.findViewById(R.id.header_title_right));
		settle();
		((AdapterView<?>) category.findViewById(R.id.body_fragment_gridview)).performItemClick(null, 0, 0);
		Activity pages = next(category);
		assertEquals("服装", ((TextView) pages.findViewById(R.id.header_title_text)).getText().toString());
		assertEquals(Arrays.asList("白色牛津纺衬衫", "羊毛大衣", "条纹针织衫"), titles(pages.findViewById(R.id.pinterest_list)));

		// 筛选：白色
		Activity filter = tap(pages, R.id.sjb_right_corner);
		settle();
		ViewGroup groups = (ViewGroup) filter.findViewById(R.id.baby_category_listview);
		// Group 0 of the filter list is the colour group.
		List<View> colours = views(groups.getChildAt(0), R.id.radio_category);
		colours.get(0).performClick();
		// The same corner id confirms the choice on the filter screen and finishes it, so back can
		// pass its result on.
		filter.findViewById(R.id.sjb_right_corner).performClick();
		back(pages, filter);
		settle();
		assertEquals(Arrays.asList("白色牛津纺衬衫"), titles(pages.findViewById(R.id.pinterest_list)));
		// A filtered list shows the search bar; its clear button drops the filter and brings back
		// all three clothing items.
		assertEquals(View.VISIBLE, pages.findViewById(R.id.search_view).getVisibility());
		pages.findViewById(R.id.search_chahao).performClick();
		settle();
		assertEquals(3, titles(pages.findViewById(R.id.pinterest_list)).size());

		// 搜索：空白不提交，"衬衫" 在单品标签里搜
		category = tap(main, tab.findViewById(R.id.header_title_right));
		((EditText) category.findViewById(R.id.search_baby)).setText("  ");
		// Whitespace-only text is not submitted, so the category screen stays open.
		category.findViewById(R.id.baby_search_cancle).performClick();
		assertFalse(category.isFinishing());
		((EditText) category.findViewById(R.id.search_baby)).setText("衬衫");
		category.findViewById(R.id.baby_search_cancle).performClick();
		// The search result goes back to the main screen, and the items tab shows the single match
		// with a label naming the query.
		back(main, category);
		settle();
		assertEquals(Arrays.asList("白色牛津纺衬衫"), titles(tab.findViewById(R.id.pinterest_list)));
		assertEquals("你搜索了：衬衫", ((TextView) tab.findViewById(R.id.search_text)).getText().toString());
	}

	@Test
	public void filterByPriceAndBrandTogether() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab2);
		Activity category = tap(main, fragment(main, Tabbar2Fragment.class).getView().findViewById(R.id.header_title_right));
		settle();
		((AdapterView<?>) category.findViewById(R.id.body_fragment_gridview)).performItemClick(null, 0, 0);
		Activity pages = next(category);
		Activity filter = tap(pages, R.id.sjb_right_corner);
		settle();
		ViewGroup groups = (ViewGroup) filter.findViewById(R.id.baby_category_listview);
		views(groups.getChildAt(1), R.id.radio_category).get(0).performClick(); // 品牌：素白
		List<View> prices = views(groups.getChildAt(2), R.id.radio_category);
		prices.get(1).performClick(); // 100-300元
		prices.get(2).performClick(); // 300-800元 replaces it: one choice a group
		filter.findViewById(R.id.sjb_right_corner).performClick();
		back(pages, filter);
		settle();
		// Brand 素白 with 300-800 matches nothing: the shirt of that brand is priced 199, which lies
		// in the 100-300 choice that was replaced.
		assertEquals(new ArrayList<String>(), titles(pages.findViewById(R.id.pinterest_list)));
		filter = tap(pages, R.id.sjb_right_corner);
		filter.findViewById(R.id.sjb_right_corner).performClick(); // nothing chosen: the filter is cleared
		back(pages, filter);
		settle();
		// All three clothing items return once the empty confirmation clears both groups.
		assertEquals(3, titles(pages.findViewById(R.id.pinterest_list)).size());
	}

	/** The items tab opened with the network down, then reloaded by a tap on its blank page: its second page still loads at the end. */
	@Test
	public void itemsTabReloadedAfterAFailedLoadLoadsMore() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		// Stopping the server before the tab opens makes its first load fail and show the
		// no-result view.
		server.stop();
		tap(main, R.id.main_tab2);
		Tabbar2Fragment tab = (Tabbar2Fragment) fragment(main, Tabbar2Fragment.class);
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.more_search_no_result).getVisibility());
		startServer();
		tap(main, tab.getView().findViewById(R.id.more_search_no_result));
		PLA_AbsListView list = (PLA_AbsListView) tab.getView().findViewById(R.id.pinterest_list);
		assertEquals(10, titles(list).size());
		scrollToEnd(tab, list);
		settle();
		// The first page holds 10 items and the end of the list loads a second page of 5, so 15 in
		// all; the reload must leave paging working.
		assertEquals(15, titles(list).size());
	}

	/** Scrolls the list (the items tab's, or another that the given listener pages) to its last row, which asks for the next page. */
	public static void scrollToEnd(PLA_AbsListView.OnScrollListener tab, PLA_AbsListView list) {
		// First visible 0 with visible and total counts both equal to the adapter count makes the
		// last row appear visible; the idle state change follows, as when a real scroll ends.
		tab.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		tab.onScrollStateChanged(list, PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Hands the finished activity's result back to the one that started it, as Android does. */
	static void back(Activity parent, Activity child) {
		// The child must have finished, or it would have no result to hand back.
		assertTrue(child.isFinishing());
		// Passes the child's own intent, its result code and its result data to the parent's
		// onActivityResult through the shadow.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static Fragment fragment(FragmentActivity a, Class<?> type) {
		// Returns the first attached fragment of the given type, or null when none matches.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static List<String> titles(View list) {
		// The view must be a staggered adapter view, or the cast throws; each adapter item is read
		// as an Item for its title.
		ListAdapter adapter = ((PLA_AdapterView<ListAdapter>) list).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((Item) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	/** The picture of the item with the title on the staggered list. */
	public static View picture(View list, String title) {
		// Pairs the n-th picture with the n-th title, which holds only while pictures follow
		// adapter order; an absent title gives index -1 and get throws.
		return views(list, R.id.pinterest_staggered_pic).get(titles(list).indexOf(title));
	}

	/** The views with the id under the given one, in order. */
	static List<View> views(View v, int id) {
		// Walks depth first, parent before children, so results follow layout order and the
		// starting view itself counts when its id matches.
		List<View> out = new ArrayList<View>();
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) v).getChildAt(i), id));
			}
		}
		return out;
	}

	/** The text of the latest toast (the app's toasts are a custom view). */
	static String toast() {
		// Reads the text view inside the latest toast; with no toast shown yet the shadow gives
		// null and this throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}
}

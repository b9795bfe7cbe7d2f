/*
 * Checks the brand list, its tag filter, a brand's page with its items, shops, follow and
 * promotion comments, and the new-arrivals screen with its paging. It also covers follows and
 * likes that fail because the network is down, the user is signed out, or the server refuses them.
 * `brands` reads brand names from the list's adapter, and `brandList` opens the list from tab 3.
 * The other shared steps are static helpers from `ItemsTest`.
 */
package com.daldavo.client.android.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.AppRunner;
import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.NewOnlineActivity;
import com.daldavo.client.android.entity.Brand;
import com.daldavo.client.android.fragment.Tabbar3Fragment;
import com.daldavo.client.android.fragmentactivity.BrandDetailsFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.google.gson.JsonObject;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The brand list and its tag filter, a brand's page, following it, its promotion. */
public class BrandsTest extends AppTestCase {

	/**
	 * The list view's adapter type is generic, hence the unchecked cast. Names come out in adapter
	 * order, one per item, each item read as a `Brand`.
	 */
	@SuppressWarnings("unchecked")
	private static List<String> brands(Activity sinks) {
		ListAdapter a = ((PLA_AdapterView<ListAdapter>) sinks.findViewById(R.id.brandsinks_listview)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			names.add(((Brand) a.getItem(i)).getName());
		}
		return names;
	}

	private Activity brandList() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab3);
		return tap(main, ItemsTest.fragment(main, Tabbar3Fragment.class).getView().findViewById(R.id.brand_sinks_rl));
	}

	@Test
	public void brandListPageFollowAndPromotion() throws Exception {
		signIn();
		Activity sinks = brandList();
		// Five seeded brands, in list order. Filtering by the first tag, 简约, leaves two of them.
		assertEquals(Arrays.asList("素白", "街角", "蜜桃物语", "北欧森林", "金匠"), brands(sinks));
		Activity tags = tap(sinks, R.id.sjb_right_corner);
		settle();
		ItemsTest.views(tags.findViewById(R.id.brand_category_listview), R.id.radio_category).get(0).performClick(); // 简约
		tags.findViewById(R.id.sjb_right_corner).performClick();
		// The tag screen is confirmed from its corner button, and its result is handed back to the
		// list before the list is read again.
		ItemsTest.back(sinks, tags);
		settle();
		assertEquals(Arrays.asList("素白", "北欧森林"), brands(sinks));

		Activity brand = tap(sinks, ItemsTest.views(sinks.findViewById(R.id.brandsinks_listview),
				R.id.list_item_brand_img).get(0));
		settle();
		assertEquals("素白", ((TextView) brand.findViewById(R.id.header_title_text)).getText().toString());
		// The brand page shows two items. The shop list has two shops plus one more adapter row.
		assertEquals(2, ((AdapterView<?>) brand.findViewById(R.id.brand_detail_grid)).getAdapter().getCount());
		assertEquals(2 + 1, ((AdapterView<?>) brand.findViewById(R.id.brand_detail_shoplist)).getAdapter().getCount());
		// 门店的距离从定位到的位置算起
		assertEquals("825m", ((TextView) ItemsTest.views(brand.findViewById(R.id.brand_detail_shoplist),
				R.id.list_item_search_shop_tv3).get(0)).getText().toString());
		brand.findViewById(R.id.brand_follow).performClick();
		settle();
		assertEquals("1人已关注", ((TextView) brand.findViewById(R.id.brand_detail_likecount)).getText().toString());
		// The follow is stored as a like with target type `Brand` on brand 1, and the count text
		// reads 1人已关注.
		assertEquals("1", server.getStore().first("likes", "target_type", "Brand").get("target_id").getAsString());

		Activity promo = tap(brand, R.id.brand_latest_news_go);
		settle();
		View row = ((ListView) promo.findViewById(R.id.common_listview)).getChildAt(0);
		assertEquals("春季新品满300减50", ((TextView) row.findViewById(R.id.fashioncircles_listitem_title)).getText().toString());
		row.findViewById(R.id.show_pop).performClick();
		// In the promotion's popup, the `pop2` entry leads to the comment bar. An empty send shows
		// the 评论不能为空 toast; a filled one adds the comment to the row.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop2)
				.performClick();
		promo.findViewById(R.id.comment_bar_sendbutton).performClick();
		assertEquals("评论不能为空", ItemsTest.toast());
		((EditText) promo.findViewById(R.id.comment_bar_edit)).setText("这个活动不错");
		promo.findViewById(R.id.comment_bar_sendbutton).performClick();
		settle();
		row = ((ListView) promo.findViewById(R.id.common_listview)).getChildAt(0);
		// The new comment shows as the signed-in user's name, a spaced colon, then the text.
		assertEquals("小美 : 这个活动不错", ((TextView) row.findViewById(R.id.comment_tv1)).getText().toString());
	}

	@Test
	public void aFollowOrUnfollowWithTheNetworkDownIsNotShownAsDone() throws Exception {
		signIn();
		Activity sinks = brandList();
		View list = sinks.findViewById(R.id.brandsinks_listview);
		// Following the first brand while online swaps its row to the unfollow button. The failed
		// calls below start from that state.
		ItemsTest.views(list, R.id.grid_item_brand_follow).get(0).performClick();
		settle();
		assertEquals(View.VISIBLE, ItemsTest.views(list, R.id.grid_item_brand_unfollow).get(0).getVisibility());

		// 网络断了：取消关注和新的关注都没成，行上照旧
		server.stop();
		// Both the unfollow on row 0 and the follow on row 1 fail, so each row keeps the button it
		// had.
		ItemsTest.views(list, R.id.grid_item_brand_unfollow).get(0).performClick();
		ItemsTest.views(list, R.id.grid_item_brand_follow).get(1).performClick();
		settle();
		assertEquals(View.VISIBLE, ItemsTest.views(list, R.id.grid_item_brand_unfollow).get(0).getVisibility());
		assertEquals(View.VISIBLE, ItemsTest.views(list, R.id.grid_item_brand_follow).get(1).getVisibility());

		// 品牌页也没取到：点关注不崩，关注没成
		Activity brand = AppRunner.start(new Intent(sinks, BrandDetailsFragmentActivity.class).putExtra("BrandId", "2"));
		settle();
		brand.findViewById(R.id.brand_follow).performClick();
		settle();
		assertEquals("关注失败", ItemsTest.toast());
		assertEquals(View.VISIBLE, brand.findViewById(R.id.brand_follow).getVisibility());
	}

	@Test
	public void signedOutFollowOpensSignIn() throws Exception {
		Activity sinks = brandList();
		Intent open = new Intent(sinks, BrandDetailsFragmentActivity.class).putExtra("BrandId", "2");
		Activity brand = AppRunner.start(open);
		settle();
		brand.findViewById(R.id.brand_follow).performClick();
		// Signed out, the follow opens sign-in and no `Brand` like is stored.
		assertEquals(LoginActivity.class.getName(), nextIntent(brand).getComponent().getClassName());
		assertNull(server.getStore().first("likes", "target_type", "Brand"));

		// a like of the promotion that the server refuses leaves the like button as it was, and tappable
		Activity promo = tap(brand, R.id.brand_latest_news_go);
		((ListView) promo.findViewById(R.id.common_listview)).getChildAt(0).findViewById(R.id.show_pop).performClick();
		ImageView like = (ImageView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.pop1);
		like.performClick();
		settle();
		// The like icon keeps `fashion_pop_likese` and stays clickable, and no `Discount` like is
		// stored.
		assertEquals(R.drawable.fashion_pop_likese, shadowOf(like.getDrawable()).getCreatedFromResId());
		assertTrue(like.isClickable());
		assertNull(server.getStore().first("likes", "target_type", "Discount"));
	}

	@Test
	public void newArrivalsOpenFromTheBrandPage() throws Exception {
		Activity sinks = brandList();
		Activity brand = tap(sinks, ItemsTest.views(sinks.findViewById(R.id.brandsinks_listview),
				R.id.list_item_brand_img).get(4));
		assertEquals("金匠", ((TextView) brand.findViewById(R.id.header_title_text)).getText().toString());
		// a brand of eight items or more shows seven and the "more" tile
		AdapterView<?> grid = (AdapterView<?>) brand.findViewById(R.id.brand_detail_grid);
		// Brand 5 has at least eight items, so grid cell 7 is the more tile. It opens
		// `NewOnlineActivity` with every item of that brand, the sunglasses first.
		Activity arrivals = tap(brand, grid.getChildAt(7).findViewById(R.id.brand_stagger2_iv));
		assertEquals(NewOnlineActivity.class, arrivals.getClass());
		List<String> titles = ItemsTest.titles(arrivals.findViewById(R.id.pinterest_list));
		assertEquals(server.getStore().where("items", "brand_id", "5").size(), titles.size());
		assertEquals("金属墨镜", titles.get(0));

		// three more items make a second page; with the network down that page fails and the footer stops loading
		JsonObject sunglasses = server.getStore().where("items", "brand_id", "5").get(0);
		// Each copy has its id removed so the store assigns a new one.
		for (int i = 0; i < 3; i++) {
			JsonObject copy = sunglasses.deepCopy();
			copy.remove("id");
			server.getStore().insert("items", copy);
		}
		// The arrivals screen is closed and opened again, so the new screen reads the store with
		// the copies.
		arrivals.findViewById(R.id.sjb_left_corner).performClick();
		NewOnlineActivity more = (NewOnlineActivity) tap(brand, grid.getChildAt(7).findViewById(R.id.brand_stagger2_iv));
		PLA_AbsListView list = (PLA_AbsListView) more.findViewById(R.id.pinterest_list);
		// The reopened screen shows a first page of 10 items. The rest would come on the next
		// page.
		assertEquals(10, ItemsTest.titles(list).size());
		server.stop();
		// With the server stopped, a scroll report with all rows visible, then idle, asks for the
		// second page. That request fails, and the footer shows 没有更多了 instead of loading.
		more.onScroll(list, 0, list.getCount(), list.getCount());
		more.onScrollStateChanged(list, PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals("没有更多了", ((TextView) more.findViewById(R.id.listview_footer_text)).getText().toString());
	}
}

/*
 * Drives the item detail and selection screens end to end under Robolectric, starting from the
 * main screen from AppTestCase and checking both what the views show and what the test server's
 * store records. openShirt reaches a detail screen by opening the items tab, paging its list to
 * the end and tapping one picture, reusing the static helpers of ItemsTest, so every detail test
 * here depends on that item sitting on the tab's second page. Sign-in matters throughout: likes
 * and comments reach the store only after signIn, and without it they start the login screen
 * instead. Two tests stop and restart the server to check how the selection screen recovers from a
 * failed load.
 */
package com.daldavo.client.android.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.AppRunner;
import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.MoreShopActivity;
import com.daldavo.client.android.activity.SelectionDetailActivity;
import com.daldavo.client.android.activity.order.OrderCartChooseActivity;
import com.daldavo.client.android.activity.order.OrderCartChooseFastActivity;
import com.daldavo.client.android.activity.order.VisitWebsiteActivity;
import com.daldavo.client.android.entity.order.OrderProperties;
import com.daldavo.client.android.fragment.Tabbar2Fragment;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.huewu.pla.lib.internal.PLA_AbsListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An item's detail (likes, comments, shops, buying) and a selection of items. */
public class ItemDetailTest extends AppTestCase {

	/** The detail of 白色牛津纺衬衫 (item 1, the last of the items tab, on its second page), opened from the tab. */
	private Activity openShirt() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab2);
		Tabbar2Fragment tab = (Tabbar2Fragment) ItemsTest.fragment(main, Tabbar2Fragment.class);
		PLA_AbsListView list = (PLA_AbsListView) tab.getView().findViewById(R.id.pinterest_list);
		// The shirt is not on the first page, so the list is paged to its end before the picture
		// is looked up; without this picture would get index -1 from indexOf and the list lookup
		// would throw.
		ItemsTest.scrollToEnd(tab, list);
		settle();
		return tap(main, ItemsTest.picture(list, "白色牛津纺衬衫"));
	}

	/**
	 * Reads a view's text by id: a view that is not a TextView throws ClassCastException, and an
	 * id absent from the screen gives null and then a NullPointerException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void itemDetailLikeCommentShopsAndBuying() throws Exception {
		signIn();
		Activity detail = openShirt();
		assertEquals("白色牛津纺衬衫", text(detail, R.id.item_detail_tvname));
		assertEquals("199", text(detail, R.id.item_detail_tvprice));
		assertEquals("素白", text(detail, R.id.item_detail_tvbrandname));
		ViewGroup shops = (ViewGroup) detail.findViewById(R.id.user_down_shopll);
		assertEquals(4, shops.getChildCount()); // three shops and "more"

		ViewGroup likes = (ViewGroup) detail.findViewById(R.id.user_downlike_view);
		// The like button is taken as the last child of the like row, so the tap finds it however
		// many other views come before it.
		likes.getChildAt(likes.getChildCount() - 1).performClick();
		settle();
		// Reading 1 after a single tap means the shirt had no likes before this test.
		assertEquals("1 喜欢", text(detail, R.id.user_down_likecount));
		// The like is stored with type Sku and target 1, the same item id that the order extras
		// carry below.
		assertEquals("1", server.getStore().first("likes", "target_type", "Sku").get("target_id").getAsString());

		// Counted before sending, so the later check is relative and holds whatever comments the
		// fixture already has.
		int comments = server.getStore().table("comments").size();
		detail.findViewById(R.id.comment_send).performClick();
		// An empty box only raises a toast, and nothing is sent.
		assertEquals("输入为空！", ItemsTest.toast());
		((EditText) detail.findViewById(R.id.comment_edit)).setText("好看");
		detail.findViewById(R.id.comment_send).performClick();
		settle();
		assertEquals(comments + 1, server.getStore().table("comments").size());
		assertEquals("1 评论", text(detail, R.id.user_down_commoncount));
		// One comment view under the list matches the count of one shown above it.
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.user_down_linear)).getChildCount());

		detail.findViewById(R.id.btn_buy_now).performClick();
		// Buy now starts the fast order screen with the item's properties as a parcelable extra,
		// while save to cart starts the cart chooser under a different extra key; both carry sku
		// id 1.
		Intent buy = nextIntent(detail);
		assertEquals(OrderCartChooseFastActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1", ((OrderProperties) buy.getParcelableExtra("EXTRAORDERBUYNOW")).item.sku.id);
		detail.findViewById(R.id.btn_save_cart).performClick();
		Intent cart = nextIntent(detail);
		assertEquals(OrderCartChooseActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("1", ((OrderProperties) cart.getParcelableExtra("EXTRAORDERSAVECART")).item.sku.id);

		// The out-of-stock button opens the item's page in a web view; the shadow reports the last
		// address it loaded.
		Activity web = tap(detail, R.id.buy_outstock_btn);
		assertEquals("http://www.fashion-app.example/site/items/1",
				shadowOf((WebView) web.findViewById(R.id.sjb_webview)).getLastLoadedUrl());

		// Child 3 is the fourth row of the shop list, the "more" entry after the three shops.
		Activity more = tap(detail, shops.getChildAt(3).findViewById(R.id.list_item_search_shop_more));
		assertTrue(more instanceof MoreShopActivity);
		// One adapter row is subtracted, leaving two shop rows on the more-shops screen.
		assertEquals(2, ((ListView) more.findViewById(R.id.common_listview)).getAdapter().getCount() - 1);
	}

	/** Signed out, a like or a comment opens the sign-in; signed in on return, the comment is sent. */
	@Test
	public void signedOutLikeAndCommentOpenSignIn() throws Exception {
		Activity detail = openShirt();
		ViewGroup likes = (ViewGroup) detail.findViewById(R.id.user_downlike_view);
		likes.getChildAt(likes.getChildCount() - 1).performClick();
		// Signed out, the like starts the login screen and writes nothing to the store.
		assertEquals(LoginActivity.class.getName(), nextIntent(detail).getComponent().getClassName());
		assertEquals(null, server.getStore().first("likes", "target_type", "Sku"));

		int comments = server.getStore().table("comments").size();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("好看");
		detail.findViewById(R.id.comment_send).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(detail).getComponent().getClassName());
		// The detail screen stays open across signIn, so the second send from the same screen
		// reaches the server; only one comment is added, since the first attempt was turned away.
		signIn();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("真好看");
		detail.findViewById(R.id.comment_send).performClick();
		settle();
		assertEquals(comments + 1, server.getStore().table("comments").size());
	}

	@Test
	public void visitWebsiteOpensTheShopAddress() throws Exception {
		// The screen takes its address from the KEY_URL extra; the padded value is trimmed and
		// given an http scheme before it is loaded.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitWebsiteActivity.class);
		Activity web = AppRunner.start(intent.putExtra("KEY_URL", " www.fashion-app.example/site/items/2 "));
		assertEquals("http://www.fashion-app.example/site/items/2",
				shadowOf((WebView) web.findViewById(R.id.sjb_webview)).getLastLoadedUrl());
		// A blank address leaves nothing to load, so the screen finishes at once; the copied
		// intent keeps the component and only the extra changes.
		Activity blank = AppRunner.start(new Intent(intent).putExtra("KEY_URL", " "));
		assertTrue(blank.isFinishing());
	}

	@Test
	public void selectionOpensFromTheFeedWithItsItemsAndLikes() throws Exception {
		signIn();
		// the newest of the recommended outfits is the selection 1009
		Activity pages = tap(mainScreen(), R.id.tab1_dapei_pages);
		// The first outfit picture on the feed pages opens that selection's screen.
		Activity selection = tap(pages, ItemsTest.views(pages.getWindow().getDecorView(), R.id.list_item_dapei_img).get(0));
		assertEquals(SelectionDetailActivity.class, selection.getClass());
		assertEquals("金匠配饰精选", text(selection, R.id.header_title_text));
		List<View> items = ItemsTest.views(selection.findViewById(R.id.pinterest_list), R.id.pinterest_staggered_pic);
		// The selection shows one picture per id in the stored record's item_ids array.
		assertEquals(server.getStore().find("dapeis", "1009").getAsJsonArray("item_ids").size(), items.size());
		selection.findViewById(R.id.selection_like).performClick();
		settle();
		assertEquals("1人喜欢", text(selection, R.id.like_count));
		// The like is stored against target 1009, the selection's own id.
		assertEquals(1, server.getStore().where("likes", "target_id", "1009").size());
		// Tapping the first picture opens that item's detail, whose title is checked directly.
		assertEquals("珍珠耳环", text(tap(selection, items.get(0)), R.id.item_detail_tvname));
	}

	/** A selection refreshed with the network down, then reloaded by a tap on its blank page: its items once each. */
	@Test
	public void selectionReloadedAfterAFailedRefreshListsItsItemsOnce() throws Exception {
		Activity pages = tap(mainScreen(), R.id.tab1_dapei_pages);
		Activity selection = tap(pages, ItemsTest.views(pages.getWindow().getDecorView(), R.id.list_item_dapei_img).get(0));
		// The expected item count is read from the store while the server is still running.
		int items = server.getStore().find("dapeis", "1009").getAsJsonArray("item_ids").size();
		server.stop();
		// The drag starts a refresh that fails with the server stopped, leaving the no-result view
		// showing.
		drag(selection.findViewById(R.id.pinterest_list), 100, 600);
		settle();
		assertEquals(View.VISIBLE, selection.findViewById(R.id.more_search_no_result).getVisibility());
		startServer();
		tap(selection, R.id.more_search_no_result);
		// Equal counts show the reload did not add the items a second time on top of any kept from
		// before.
		assertEquals(items, ItemsTest.views(selection.findViewById(R.id.pinterest_list), R.id.pinterest_staggered_pic).size());
	}
}

/*
 * Tests the orders screen, whose ViewPager holds an unpaid page (OrderPayUnFragment) and a paid
 * page (OrderPayAfterFragment). myOrders reaches it from the me tab, and page finds one fragment's
 * view by its class, so texts and find search a single page rather than both. The tests cover
 * listing and paying an unpaid order later, parcel tracking, deleting an unpaid order, keeping the
 * tabs and pages in step, reloading after the screen returns, and a paid page whose first load
 * failed. Store orders 2 and 1 are the unpaid and paid orders that the assertions name.
 */
package com.daldavo.client.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.order.OrderCenterFragmentActivity;
import com.daldavo.client.android.activity.order.OrderPayAfterFragment;
import com.daldavo.client.android.activity.order.OrderPayUnActivity;
import com.daldavo.client.android.activity.order.OrderPayUnFragment;
import com.daldavo.client.android.activity.order.OrderSearchUPSActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My orders, unpaid and paid. */
public class OrdersTest extends OrderTestCase {

	/**
	 * signIn must come first, since the me tab's orders entry opens the screen for the signed-in
	 * user.
	 */
	private Activity myOrders() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		return tap(main, R.id.sjb_tabbar_4_indent);
	}

	/**
	 * Returns the view of the first attached fragment of the given class, or null when none of
	 * that class is attached.
	 */
	private static View page(Activity center, Class<? extends Fragment> type) {
		for (Fragment fragment : ((OrderCenterFragmentActivity) center).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		return null;
	}

	@Test
	public void myOrdersListUnpaidAndPaidPayLaterAndTrackTheParcel() throws Exception {
		server.getStore().find("orders", "1").getAsJsonObject("payment").addProperty("payment_method_id", 2); // paid by WeChat
		Activity center = myOrders();
		String unpaid = texts(page(center, OrderPayUnFragment.class));
		String paid = texts(page(center, OrderPayAfterFragment.class));
		assertTrue(unpaid, unpaid.contains("订单号：SJB202504120002") && unpaid.contains("羊毛大衣"));
		assertFalse(unpaid, unpaid.contains("SJB202504010001"));
		assertTrue(paid, paid.contains("订单号：SJB202504010001") && paid.contains("白色牛津纺衬衫")
				&& paid.contains("真皮托特包") && paid.contains("1128.00 元"));

		// The unpaid order opens with WeChat ticked; switching to Alipay and paying stores method
		// id "1" while the order stays "waiting".
		Activity order = tap(center, find(page(center, OrderPayUnFragment.class), R.id.order_payun_flview));
		assertTrue(order instanceof OrderPayUnActivity);
		assertTrue(((CheckBox) order.findViewById(R.id.pay_weixin_check_box)).isChecked());
		order.findViewById(R.id.pay_alipay_btn).performClick();
		Activity pay = tap(order, R.id.orderpay_txt);
		assertEquals("支付宝", text(pay, R.id.orderpay_method_txt));
		assertTrue(text(pay, R.id.orderpay_result_txt).startsWith("支付失败，订单未支付"));
		assertEquals("waiting", str(server.getStore().find("orders", "2"), "state"));
		assertEquals("1", str(server.getStore().find("orders", "2"), "payment.payment_method_id"));

		// find skips views that are not visible, so the paid tab must be showing before its
		// buttons can be found.
		tap(center, R.id.order_center_rb2);
		Activity track = tap(center, find(page(center, OrderPayAfterFragment.class), R.id.order_view_ups));
		assertTrue(track instanceof OrderSearchUPSActivity);
		String page = webPage(track);
		assertTrue(page, page.contains("SF1234567890") && page.contains("派送中"));
		Activity detail = tap(center, find(page(center, OrderPayAfterFragment.class), R.id.order_payafter_flview));
		assertTrue(((CheckBox) detail.findViewById(R.id.pay_weixin_check_box)).isChecked());
	}

	@Test
	public void anUnpaidOrderDeletedIsGoneFromTheListAndTheServer() throws Exception {
		Activity center = myOrders();
		// This is the delete button of the first unpaid row, order 2, and it asks for confirmation
		// before anything is sent.
		find(page(center, OrderPayUnFragment.class), R.id.order_out_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		settle();
		assertEquals("订单删除成功", toast());
		assertNull(server.getStore().find("orders", "2"));
		assertFalse(texts(center).contains("SJB202504120002"));
	}

	/** The orders screen as the me tab opens it: its tabs follow the pages, and it reloads on return. */
	@Test
	public void orderCenterTabsFollowThePagesAndReloadOnReturn() throws Exception {
		signIn();
		// Built straight through Robolectric rather than from the me tab; setup runs the screen
		// through create, start and resume.
		ActivityController<OrderCenterFragmentActivity> controller = Robolectric
				.buildActivity(OrderCenterFragmentActivity.class).setup();
		Activity center = controller.get();
		settle();
		ViewPager pager = (ViewPager) center.findViewById(R.id.order_center_vp);
		// Tapping the second radio button moves the pager to index 1, and moving the pager back to
		// 0 checks the first button.
		center.findViewById(R.id.order_center_rb2).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) center.findViewById(R.id.order_center_rb1)).isChecked());
		assertTrue(texts(center).contains("SJB202504120002"));

		// Order 2 is removed behind the screen's back, and the lifecycle round trip must make both
		// pages reload, so only the paid order 1 remains.
		server.getStore().remove("orders", server.getStore().find("orders", "2"));
		controller.pause().stop().restart().start().resume();
		settle();
		assertFalse(texts(page(center, OrderPayUnFragment.class)).contains("SJB202504120002"));
		assertTrue(texts(page(center, OrderPayAfterFragment.class)).contains("SJB202504010001"));
	}

	/** Opened with the network down, the paid tab scrolled to its end once the network is back still asks for a refresh: it does not skip its first page and say there are no more. */
	@Test
	public void aPaidTabWhoseFirstPageFailedDoesNotSkipItOnScroll() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		// The server is stopped while the screen opens, so the first page load fails, and it is
		// started again before the scroll.
		server.stop();
		Activity center = tap(main, R.id.sjb_tabbar_4_indent);
		startServer();
		PullToRefreshListView list = (PullToRefreshListView) page(center, OrderPayAfterFragment.class)
				.findViewById(R.id.common_listview);
		ListView rows = list.getRefreshableView();
		// A first visible row of 0 with every row visible puts the list at its end, and scroll
		// state 0 (idle) then triggers the end-of-list handling.
		list.onScroll(rows, 0, rows.getCount(), rows.getCount());
		list.onScrollStateChanged(rows, 0);
		settle();
		// The page shows only the network error line, with no rows and no end-of-list notice.
		assertEquals("网络异常，请连接后重新刷新！\n", texts(page(center, OrderPayAfterFragment.class)));
	}
}

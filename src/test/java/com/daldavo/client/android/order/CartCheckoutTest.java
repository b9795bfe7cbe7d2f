/*
 * Tests buying through the app: buy-now from an item's detail screen, adding to the cart and
 * settling only the chosen lines, deleting cart lines with the network up and down, and the pay
 * screen opened directly with an order extra. Each test taps through the screens, waits with
 * settle, and checks the screen texts together with the store's rows, reading the newest order
 * through lastOrder. Payment never completes in these runs: the pay screen reports the order
 * unpaid, and the stored order keeps the state "waiting".
 */
package com.daldavo.client.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.daldavo.client.android.AppRunner;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.order.OrderCartPayActivity;
import com.daldavo.client.android.activity.order.OrderHelpActivity;
import com.daldavo.client.android.activity.order.OrderHelpUPSActivity;
import com.daldavo.client.android.activity.order.OrderPayUnActivity;
import com.daldavo.client.android.entity.order.SjbOrderPay;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Cart and checkout. */
public class CartCheckoutTest extends OrderTestCase {

	@Test
	public void buyNowOrdersTheChosenSkuAndThePaymentLeavesItUnpaid() throws Exception {
		signIn();
		Activity choose = tap(itemDetail(mainScreen()), R.id.btn_buy_now);
		// Choosing only a colour is refused with a toast and no screen; then size M and "+" raise
		// the quantity to 2, shown as "x 2".
		click(choose, "黑色");
		assertNull(tap(choose, R.id.order_innerlistview_addcart));
		assertEquals("颜色和尺码都要选中", toast());
		click(choose, "M", "+");
		Activity confirm = tap(choose, R.id.order_innerlistview_addcart);
		String shown = texts(confirm);
		for (String part : new String[] { "素白", "颜色:黑色", "尺码: M", "x 2", "南京东路100弄3号501室" }) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		assertEquals("488.00元", text(confirm, R.id.total_price_txt));
		// The help row sits inside the confirmation's list, so find searches the whole decor view
		// and returns the first visible view with that id.
		Activity help = tap(confirm, find(confirm.getWindow().getDecorView(), R.id.goodsconfirm_list_help_lay));
		assertTrue(help instanceof OrderHelpUPSActivity && webPage(help).contains("订单帮助"));

		Activity pay = tap(confirm, R.id.orderpay_txt);
		assertEquals("支付宝", text(pay, R.id.orderpay_method_txt));
		assertEquals("待付款", text(pay, R.id.orderpay_status_txt));
		assertTrue(text(pay, R.id.orderpay_result_txt).startsWith("支付失败，订单未支付"));
		// lastOrder takes the last row of the orders table, which is the order just placed.
		JsonObject order = lastOrder();
		assertEquals(text(pay, R.id.orderpay_number_txt), str(order, "number"));
		assertEquals("waiting", str(order, "state"));
		// str follows "line_items.color" into the first element of the line_items array.
		assertEquals("黑色 M 2", str(order, "line_items.color") + " " + str(order, "line_items.size") + " "
				+ str(order, "line_items.quantity"));
		// Address 1 is the user's default, so buy-now ships to it without any address being
		// picked.
		assertEquals("1", str(order, "ship_address.id"));
		assertEquals("1", str(order, "payment.payment_method_id"));
	}

	@Test
	public void theCartShowsWhatWasAddedAndChecksOutOnlyTheChosenLines() throws Exception {
		signIn();
		Activity detail = itemDetail(mainScreen());
		Activity help = tap(detail, R.id.order_help_lay);
		assertTrue(help instanceof OrderHelpActivity && webPage(help).contains("条纹针织衫"));
		Activity choose = tap(detail, R.id.btn_save_cart);
		click(choose, "黑色", "L");
		// Adding to the cart opens no screen and finishes the choose screen; back then hands its
		// result to the detail screen.
		assertNull(tap(choose, R.id.goods_size_addCart));
		assertTrue(choose.isFinishing());
		back(detail, choose);

		Activity cart = tap(detail, R.id.header_right_shoppingcart);
		String shown = texts(cart);
		for (String part : new String[] { "蜜桃物语", "金匠", "素白", "颜色:黑色", "尺码: L", "x 1" }) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		// With no line chosen, settling is refused with a toast.
		assertNull(tap(cart, R.id.pay_accounts));
		assertEquals("还没选择商品", toast());
		// Only the black L line is chosen, so the total is that line alone, 239.00.
		near(cart, "颜色:黑色", R.id.cart_itm_check_box).performClick();
		assertEquals("239.00元", text(cart, R.id.total_price));

		Activity confirm = tap(cart, R.id.pay_accounts);
		shown = texts(confirm);
		assertTrue(shown, shown.contains("素白") && !shown.contains("蜜桃物语"));
		// Choosing WeChat makes the order's payment_method_id "2".
		confirm.findViewById(R.id.pay_weixin_btn).performClick();
		Activity pay = tap(confirm, R.id.orderpay_txt);
		assertEquals("微信支付", text(pay, R.id.orderpay_method_txt));
		JsonObject order = lastOrder();
		assertEquals(1, order.getAsJsonArray("line_items").size());
		assertEquals("8 黑色 L", str(order, "line_items.sku_id") + " " + str(order, "line_items.color") + " "
				+ str(order, "line_items.size"));
		assertEquals("2", str(order, "payment.payment_method_id"));
		// Line row 1 is not in this order and keeps the state "cart".
		assertEquals("cart", str(server.getStore().find("line_items", "1"), "state"));
	}

	/** Long-press and 确定 deletes a cart line: off the total, a failed delete says so, and an emptied cart has nothing to settle; a cart that can't be fetched says so. */
	@Test
	public void deletedLinesLeaveTheTotalAndTheCheckoutAndAFailedDeleteSaysSo() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity cart = tap(main, R.id.sjb_tabbar_shopping_car);
		tap(cart, R.id.all_check_box);
		// All lines chosen sum to 647.00; after the pink line is deleted the total is 318.00, so
		// that line counted 647 − 318 = 329.00.
		assertEquals("647.00元", text(cart, R.id.total_price));

		delete(cart, "颜色:粉色");
		assertEquals("订单删除成功", toast());
		assertNull(server.getStore().find("line_items", "1"));
		assertEquals("318.00元", text(cart, R.id.total_price));

		// With the server stopped the delete of the off-white line fails, the toast says so, and
		// settling is then still refused with the nothing-chosen toast.
		server.stop();
		delete(cart, "颜色:米白");
		assertEquals("删除失败,请检查网络连接", toast());
		assertNull(tap(cart, R.id.pay_accounts));
		assertEquals("还没选择商品", toast());
		// 网络断着再打开购物车：说没取到，不说是空的
		tap(main, R.id.sjb_tabbar_shopping_car);
		assertEquals("购物车加载失败,请检查网络连接", toast());
	}

	/**
	 * Long-presses the row holding the given line text, confirms in the dialog and waits for the
	 * delete request to finish.
	 */
	private void delete(Activity cart, String line) throws Exception {
		near(cart, line, R.id.goodsitemlay).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		settle();
	}

	/** The pay screen, opened as the confirm screens open it, pays (unpaid) and hands on to the order. */
	@Test
	public void payScreenTriesThePaymentAndOpensTheUnpaidOrder() throws Exception {
		signIn();
		// Builds the order that the confirm screens pass as
		// OrderCartPayActivity.EXTRA_SJB_ORDERPAY; orderId "2" matches stored order 2, whose
		// address the screen shows.
		SjbOrderPay order = new SjbOrderPay();
		order.orderId = "2";
		order.orderNumber = "SJB202504120002";
		order.orderName = "北欧森林";
		order.orderDesc = "上街吧购物";
		order.orderSum = "1319.00";
		order.orderPayment = "weixin";
		Activity pay = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), OrderCartPayActivity.class)
				.putExtra(OrderCartPayActivity.EXTRA_SJB_ORDERPAY, order));
		// settle lets the screen load the order and make its payment attempt before the texts are
		// read.
		settle();
		assertEquals("待付款", text(pay, R.id.orderpay_status_txt));
		assertTrue(text(pay, R.id.orderpay_address_txt).contains("南京西路1000号12楼"));
		// The WeChat attempt reports that it could not start, and the pay button then opens
		// nothing while the stored order stays "waiting".
		assertEquals("微信支付未能发起（微信不可用），订单未支付", text(pay, R.id.orderpay_result_txt));
		assertNull(tap(pay, R.id.orderpay_pay_btn));
		assertEquals("waiting", str(server.getStore().find("orders", "2"), "state"));

		// Viewing the order finishes the pay screen and opens OrderPayUnActivity with orderId "2"
		// passed as the int 2.
		Activity detail = tap(pay, R.id.orderpay_vieworder_btn);
		assertTrue(detail instanceof OrderPayUnActivity && pay.isFinishing());
		assertEquals(2, detail.getIntent().getIntExtra(OrderPayUnActivity.EXTRA_ORDERSUCCESS_PID, 0));
		assertEquals("SJB202504120002", text(detail, R.id.order_serialnum_text));

		// Started without the order extra, the screen finishes at once with a toast.
		Activity wrong = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), OrderCartPayActivity.class));
		assertTrue(wrong.isFinishing());
		assertEquals("订单信息有误", toast());
	}
}

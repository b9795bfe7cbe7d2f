/*
 * Drives the shipping address screens through the app's own taps, starting from the confirmation
 * of the whole cart, and checks both what the screens show and the rows of the server's store.
 * Each test reaches the manage or add screen from the confirmation, edits through the UI, and
 * waits with settle for requests to finish before reading the store. When a screen finishes, back
 * must hand its result to the caller before the caller's texts are checked, since the caller only
 * refreshes on that result.
 */
package com.daldavo.client.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.order.AddressAddActivity;
import com.daldavo.client.android.activity.order.AddressEditActivity;
import com.daldavo.client.android.activity.order.AddressManageActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.widget.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Shipping addresses, reached from the order confirmation as the app reaches them. */
public class AddressesTest extends OrderTestCase {

	/** The confirmation of the whole cart (me tab, cart, all chosen, settle). */
	private Activity confirmCart() throws Exception {
		// The me tab must be open before its cart entry can be tapped, and all_check_box must be
		// clicked, because settling with no line chosen opens no confirmation.
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity cart = tap(main, R.id.sjb_tabbar_shopping_car);
		cart.findViewById(R.id.all_check_box).performClick();
		return tap(cart, R.id.pay_accounts);
	}

	/**
	 * Sets the text straight on the field without key events; the EditText fields of these screens
	 * are TextViews, so the cast holds.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void theListShowsTheServersAddressesWhichAreEditedDeletedAndMadeDefault() throws Exception {
		Activity confirm = confirmCart();
		Activity manage = tap(confirm, R.id.order_addressedit_lay);
		assertTrue(manage instanceof AddressManageActivity);
		String shown = texts(manage);
		// Both addresses of the signed-in user are listed, and the one on 三里屯路 is not.
		assertTrue(shown, shown.contains("南京东路100弄3号501室") && shown.contains("南京西路1000号12楼"));
		assertFalse(shown, shown.contains("三里屯路"));

		Activity edit = tap(manage, near(manage, "小美（公司）", R.id.address_edit_imgbtn));
		assertTrue(edit instanceof AddressEditActivity);
		type(edit, R.id.edit_phone, "1380000111");
		// A ten-digit phone is refused: tap returns null because no screen opens, and the toast
		// gives the reason; the eleven-digit number then passes.
		assertNull(tap(edit, R.id.save_button));
		assertEquals("请填写正确的手机号码", toast());
		type(edit, R.id.edit_phone, "13700001234");
		type(edit, R.id.edit_addressdetail, "南京西路2000号");
		tap(edit, R.id.save_button);
		back(manage, edit);
		assertEquals("13700001234", str(server.getStore().find("ship_addresses", "2"), "phone"));
		assertTrue(texts(manage).contains("南京西路2000号"));

		// A long-press on the "小美" row asks for confirmation; the positive button deletes, and
		// settle lets the delete reach the store before it is checked.
		near(manage, "小美", R.id.sjb_dailyatt_lay).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		settle();
		assertNull(server.getStore().find("ship_addresses", "1"));
		assertFalse(texts(manage).contains("南京东路100弄3号501室"));

		// Ticking the default box on address 2 stores is_default "1" and closes the manage screen,
		// so the confirmation then shows that address and the order uses id 2.
		near(manage, "小美（公司）", R.id.defaultaddress_check_box).performClick();
		settle();
		assertEquals("1", str(server.getStore().find("ship_addresses", "2"), "is_default"));
		assertTrue(manage.isFinishing());
		back(confirm, manage);
		// The two spaces between the area and the street are part of how the confirmation lays out
		// the address.
		assertEquals("上海 上海市 静安区  南京西路2000号", text(confirm, R.id.order_address_txt));
		tap(confirm, R.id.orderpay_txt);
		assertEquals("2", str(lastOrder(), "ship_address.id"));
	}

	/** The default second address deleted, the first one's box makes it the default. */
	@Test
	public void afterTheDefaultSecondAddressIsDeletedTheFirstIsMadeDefault() throws Exception {
		// addProperty replaces the stored flags, so address 2 starts as the default.
		server.getStore().find("ship_addresses", "1").addProperty("is_default", 0);
		server.getStore().find("ship_addresses", "2").addProperty("is_default", 1);
		Activity confirm = confirmCart();
		Activity manage = tap(confirm, R.id.order_addressedit_lay);
		// The box mirrors the server's default flag.
		assertTrue(((CheckBox) near(manage, "小美（公司）", R.id.defaultaddress_check_box)).isChecked());

		near(manage, "小美（公司）", R.id.sjb_dailyatt_lay).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		settle();
		assertNull(server.getStore().find("ship_addresses", "2"));

		// With row 2 gone, ticking the remaining row's box makes address 1 the default and closes
		// the screen.
		near(manage, "小美", R.id.defaultaddress_check_box).performClick();
		settle();
		assertTrue(manage.isFinishing());
		back(confirm, manage);
		assertEquals("上海 上海市 黄浦区  南京东路100弄3号501室", text(confirm, R.id.order_address_txt));
	}

	/** With no address yet, the confirmation opens the add screen; its area picker and checks. */
	@Test
	public void aFirstAddressIsAddedWithTheAreaPickerAndUsedForTheOrder() throws Exception {
		// Every address of the signed-in user is removed, so the confirmation has none and shows
		// its no-address row.
		server.getStore().table("ship_addresses").removeIf(a -> a.get("user_id").getAsString().equals(USER_ID));
		Activity confirm = confirmCart();
		// Paying with no address is refused: no screen opens and a toast asks for one.
		assertNull(tap(confirm, R.id.orderpay_txt));
		assertEquals("请填写收货地址", toast());

		Activity add = tap(confirm, R.id.order_noaddress_lay);
		assertTrue(add instanceof AddressAddActivity);
		type(add, R.id.edit_name, "小丽");
		type(add, R.id.edit_phone, "13912345678");
		type(add, R.id.edit_addressdetail, "天河路1号");
		// Name, phone and detail are filled in but no area is chosen, so saving is still refused.
		assertNull(tap(add, R.id.save_button));
		assertEquals("所在地区没有选择", toast());

		tap(add, R.id.address_choose_text);
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) picker.findViewById(R.id.state)).setCurrentItem(2, false);
		((WheelView) picker.findViewById(R.id.city)).setCurrentItem(1, false);
		// Confirming through tap runs the dialog's positive button the way a user's press would.
		tap(add, picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("广东 深圳市 福田区", text(add, R.id.address_choose_text));
		tap(add, R.id.save_button);
		back(confirm, add);

		// Since every earlier address of this user was removed, the first one found is the newly
		// added one.
		JsonObject address = server.getStore().table("ship_addresses").stream()
				.filter(a -> a.get("user_id").getAsString().equals(USER_ID)).findFirst().get();
		// A user's first address is saved as the default, is_default 1.
		assertEquals("广东 深圳市 福田区 天河路1号 1", str(address, "area") + " " + str(address, "address") + " "
				+ str(address, "is_default"));
		// On return the no-address row is hidden and the new address is shown in its place.
		assertEquals(View.GONE, confirm.findViewById(R.id.order_noaddress_lay).getVisibility());
		assertEquals("广东 深圳市 福田区  天河路1号", text(confirm, R.id.order_address_txt));
		tap(confirm, R.id.orderpay_txt);
		// The order refers to the new row by its store id.
		assertEquals(str(address, "id"), str(lastOrder(), "ship_address.id"));
	}

	/** On the edit screen, 所在地区 tapped before any field opens the picker, and the new area is saved. */
	@Test
	public void anEditedAddressTakesTheAreaPickedOnTheEditScreen() throws Exception {
		Activity manage = tap(confirmCart(), R.id.order_addressedit_lay);
		Activity edit = tap(manage, near(manage, "小美（公司）", R.id.address_edit_imgbtn));
		// The area is picked first, before any field is touched, so the picker must open on an
		// untouched form.
		tap(edit, R.id.address_choose_text);
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) picker.findViewById(R.id.state)).setCurrentItem(1, false);
		tap(edit, picker.getButton(DialogInterface.BUTTON_POSITIVE));
		tap(edit, R.id.save_button);
		// Only the store is checked, so the edit screen's result is never handed back.
		assertEquals("北京 北京市 东城区", str(server.getStore().find("ship_addresses", "2"), "area"));
	}
}

/*
 * Signs in and opens the medal screen from the fourth tab, then checks daily sign-in and point
 * exchange against the server's store. The user object taken from the store is checked after each
 * tap without reading it again, so the test relies on the server changing that stored object in
 * place. bind fills in and submits the binding dialog of the exchange screen, and the toast text
 * shows the result.
 */
package com.daldavo.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.daldavo.client.android.R;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.userself.UserTestCase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MedalTest extends UserTestCase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void dailySignInAddsPointsOnceAndPointsAreExchangedAsTheServerAllows() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity medals = tap(main, R.id.sjb_tabbar_4_medal);
		assertEquals(UserMedalActivity.class, medals.getClass());
		assertEquals("亲，您今日尚未签到哦", text(medals, R.id.medal_sign_text));
		// The stored user is read once and compared after each request, because the server's
		// writes show up in this same object.
		JsonObject me = server.getStore().find("users", USER_ID);
		tap(medals, R.id.medal_sign);
		assertEquals(525, me.get("score").getAsInt());
		assertEquals("已签到(已连续签到3天)", text(medals, R.id.medal_sign_text));
		// A second sign-in on the same day must leave the score at 525.
		tap(medals, R.id.medal_sign);
		assertEquals(525, me.get("score").getAsInt());

		Activity exchange = tap(medals, R.id.medal_shan_view1);
		assertEquals(ExchangeMoneyActivity.class, exchange.getClass());
		// The exchangeable amount shown is the one the server returns for this user.
		assertEquals("13", text(exchange, R.id.exchange_money_count));
		bind(exchange, "13800000001", "wrong");
		assertEquals("绑定失败", toast());
		bind(exchange, "13800000001", "123456");
		assertEquals("绑定成功", toast());
		assertEquals("13800000001", me.get("shangou_mobile").getAsString());
	}

	/**
	 * The cancle_bound button is the one that sends the phone and password here. The dialog must
	 * close whether binding fails or succeeds, and the outcome appears only in the toast.
	 */
	private void bind(Activity exchange, String phone, String password) throws Exception {
		exchange.findViewById(R.id.exchange_boundview).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.editText_username)).setText(phone);
		((TextView) dialog.findViewById(R.id.editText_password)).setText(password);
		dialog.findViewById(R.id.cancle_bound).performClick();
		settle();
		assertTrue(!dialog.isShowing());
	}
}

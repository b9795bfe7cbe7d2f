/*
 * Checks the app market screen reached from the fourth main tab: its list has one row per entry in
 * the server's apps table, and tapping a row starts a view intent whose data is that entry's
 * click_url.
 */
package com.daldavo.client.android.market;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;

import org.junit.Test;

public class AppMarketTest extends AppTestCase {

	@Test
	public void theMarketListsTheServersAppsAndOpensOnesAddress() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity market = tap(main, R.id.app_store_img);
		assertEquals(AppMarketActivity.class, market.getClass());
		ListView list = (ListView) market.findViewById(R.id.sjb_appmarket_list);
		int apps = server.getStore().table("apps").size();
		// Footer rows are subtracted so only app rows are compared with the table.
		assertEquals(apps, list.getAdapter().getCount() - list.getFooterViewsCount());
		// Position 1 is matched with index 1 of the apps table, so no header row may come before
		// the apps.
		list.performItemClick(null, 1, 1);
		Intent open = nextIntent(market);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.getStore().table("apps").get(1).get("click_url").getAsString(),
				open.getData().toString());
	}
}

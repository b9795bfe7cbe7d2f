/*
 * Opens the settings screen from the fourth tab and checks each of its rows in turn. Cache
 * clearing is checked on the image loader's disk cache, the update check on which dialog is shown,
 * feedback on the server's feedbacks table, and help on the size of the helps table. The update
 * check runs twice, and a newer version is inserted into the store between the two runs, so the
 * outcome depends only on the store's contents.
 */
package com.daldavo.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.userself.SjbHelpActivity;
import com.daldavo.client.android.userself.UserTestCase;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SettingsTest extends UserTestCase {

	@Test
	public void settingsClearTheCacheCheckForUpdateSendFeedbackAndOpenAboutAndHelp() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity settings = tap(main, R.id.sjb_tabbar_4_lay_option);
		assertEquals(SettingsActivity.class, settings.getClass());

		// A file placed in the image loader's disk cache directory must be deleted when the
		// cache-clearing row is tapped.
		File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached-image");
		assertTrue(cached.createNewFile());
		tap(settings, R.id.option_lay_4);
		assertFalse(cached.exists());

		tap(settings, R.id.option_lay_3);
		// With no newer version in the store, the update check shows no CustomThemeDialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomThemeDialog);
		JsonObject newer = new JsonObject();
		// Version code 2 must count as newer than the installed app for the dialog to appear with
		// the feature text.
		newer.addProperty("code", 2);
		newer.addProperty("version", "1.1");
		newer.addProperty("feature", "新增搭配日历");
		newer.addProperty("download_url", "http://www.fashion-app.example/download/daldavo-1.1.apk");
		server.getStore().insert("versions", newer);
		tap(settings, R.id.option_lay_3);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof CustomThemeDialog);
		assertTrue(update.isShowing());
		assertTrue(((TextView) update.findViewById(R.id.custom_dialog_message)).getText().toString().contains("新增搭配日历"));
		update.dismiss();

		Activity feedback = tap(settings, R.id.option_lay_2);
		tap(feedback, R.id.sjb_right_corner);
		// Empty feedback is rejected with a toast and sends nothing, so the first stored row is
		// the text sent next.
		assertEquals("反馈不能为空", toast());
		((TextView) feedback.findViewById(R.id.sjb_suggest_text)).setText("希望能按颜色筛选单品");
		tap(feedback, R.id.sjb_right_corner);
		assertEquals("希望能按颜色筛选单品", server.getStore().table("feedbacks").get(0).get("content").getAsString());
		// The feedback screen closes only after a successful send.
		assertTrue(feedback.isFinishing());

		assertEquals(AboutActivity.class, tap(settings, R.id.option_lay_6).getClass());
		Activity help = tap(settings, R.id.option_lay_1);
		assertEquals(SjbHelpActivity.class, help.getClass());
		// The help list's row count must equal the helps table size, so the list adds no extra
		// rows.
		assertEquals(server.getStore().table("helps").size(),
				((AdapterView<?>) help.findViewById(R.id.common_listview)).getAdapter().getCount());
	}
}

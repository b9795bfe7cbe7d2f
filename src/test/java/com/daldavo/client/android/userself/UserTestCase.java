package com.daldavo.client.android.userself;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;

import org.robolectric.shadows.ShadowToast;

/** The jobs of the user's own pages: the app's toasts (CustomToast) read as the user sees them. */
public abstract class UserTestCase extends AppTestCase {

	protected static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText()
						.toString();
	}

	/** UpdateBgActivity: the camera answers a photo, which the screen crops and hands back. */
	protected void takePhoto(Activity update) throws Exception {
		update.findViewById(R.id.update_bg_camera).performClick();
		Intent camera = shadowOf(update).getNextStartedActivity();
		shadowOf(update).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		settle();
		assertTrue(update.isFinishing());
	}

	/** Hands the finished activity's result to the one that started it. */
	protected void handBack(Activity from, Activity caller) throws Exception {
		shadowOf(caller).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}
}

package com.daldavo.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the outfit feed's and outfit detail's tests share: finding rows, dragging, results, toasts. */
public abstract class OutfitTestCase extends AppTestCase {

	/** Adds copies of a seeded outfit, so that the feed holds more than one page (15 a page). */
	protected void addOutfits(int count) {
		for (int i = 0; i < count; i++) {
			JsonObject copy = server.getStore().find("dapeis", "1001").deepCopy();
			copy.addProperty("id", String.valueOf(2000 + i));
			copy.addProperty("title", "复制" + i);
			server.getStore().insert("dapeis", copy);
		}
	}

	protected int likesOf(String dapeiId) {
		return server.getStore().where("likes", "target_id", dapeiId).size();
	}

	/** The shown views with the id under root, in layout order. */
	protected static List<View> find(View root, int id) {
		List<View> out = new ArrayList<View>();
		if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
			out.add(root);
		}
		if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	protected static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<String>();
		for (View v : find(root, id)) {
			out.add(((TextView) v).getText().toString().trim());
		}
		return out;
	}

	/** Hands the finished activity's result back to the one that started it, as Android does. */
	protected void returnResult(Activity caller, Activity finished) throws Exception {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		settle();
	}

	/** The text of the latest toast (the app's toasts carry their own view). */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		List<View> all = new ArrayList<View>();
		all.add(toast.getView());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof TextView) {
				text.append(((TextView) v).getText());
			}
			for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
				all.add(((ViewGroup) v).getChildAt(j));
			}
		}
		return text.toString();
	}
}

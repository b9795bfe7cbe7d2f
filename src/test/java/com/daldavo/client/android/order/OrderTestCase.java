package com.daldavo.client.android.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.items.ItemsTest;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Cart, orders and addresses from the app's start; a tall screen, so whole lists are laid out. */
@Config(qualifiers = "w400dp-h4000dp")
public abstract class OrderTestCase extends AppTestCase {

	/** The first item of the items tab, its detail screen opened by a tap. */
	protected Activity itemDetail(SjbMainFragmentActivity main) throws Exception {
		tap(main, R.id.main_tab2);
		return tap(main, ItemsTest.picture(main.findViewById(R.id.pinterest_list), "条纹针织衫"));
	}

	/** The texts shown in the view's tree, one a line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first shown view with the id in the tree. */
	protected static View find(View view, int id) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view with the id next to the shown text (in the nearest enclosing group holding both). */
	protected static View near(Activity activity, String text, int id) {
		View at = withText(activity.getWindow().getDecorView(), text);
		while (find(at, id) == null) {
			at = (View) at.getParent();
		}
		return find(at, id);
	}

	protected static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown views with these texts (sizes and colours of the choose screens). */
	protected static void click(Activity activity, String... labels) {
		for (String label : labels) {
			withText(activity.getWindow().getDecorView(), label).performClick();
		}
	}

	/** The text of the latest toast (the app's toasts show it in toast_text). */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Hands the finished callee's result to its caller, as Android does. */
	protected void back(Activity caller, Activity callee) throws InterruptedException {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		settle();
	}

	/** The page that the screen's web view loaded, fetched from the backend stand-in. */
	protected static String webPage(Activity activity) throws Exception {
		String url = shadowOf((WebView) activity.findViewById(R.id.sjb_webview)).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	protected JsonObject lastOrder() {
		List<JsonObject> orders = server.getStore().table("orders");
		return orders.get(orders.size() - 1);
	}

	protected static String str(JsonObject row, String path) {
		String[] keys = path.split("\\.");
		JsonObject at = row;
		for (int i = 0; i < keys.length - 1; i++) {
			at = at.get(keys[i]).isJsonArray() ? at.getAsJsonArray(keys[i]).get(0).getAsJsonObject()
					: at.getAsJsonObject(keys[i]);
		}
		return at.get(keys[keys.length - 1]).getAsString();
	}
}

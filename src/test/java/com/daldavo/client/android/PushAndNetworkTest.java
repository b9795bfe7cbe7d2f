/*
 * Checks how the app reacts to push broadcasts and to network changes. push wraps a JSON payload
 * in a MiPushMessage and broadcasts it to the application with the mipush receive action, so the
 * app's registered receiver handles it. Each test calls settle() before it checks started
 * activities, red-dot visibility or the static online flag. Messages with pass-through 0 start
 * screens, messages with pass-through 1 toggle tab dots, and the network test changes the shadow
 * ConnectivityManager before it sends CONNECTIVITY_ACTION by hand.
 */
package com.daldavo.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.activity.MovableWebViewActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Push messages, offline notice. */
public class PushAndNetworkTest extends AppTestCase {

	/**
	 * The int goes into the message's pass-through field: 0 in the notification test and 1 in the
	 * red-dot test.
	 */
	private static void push(String json, int passThrough) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
				.putExtra("message", new MiPushMessage(json, passThrough)));
	}

	@Test
	public void aNotificationOpensTheMainScreenThenTheScreenItNames() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A Dapei-tagged message with id 1002 must start two activities, the main screen and the
		// outfit detail.
		push("{\"tag\":\"Dapei\",\"id\":\"1002\"}", 0);
		settle();
		// the latest started first: the outfit above the main screen
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DeployDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the outfit id as the DapeiId string extra, copied unchanged
		// from the message's id field.
		assertEquals("1002", detail.getStringExtra("DapeiId"));
		// The main screen is the second intent popped, so the detail screen was started on top of
		// it.
		assertEquals(SjbMainFragmentActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// An Hd-tagged message carries a detail_url instead of an id, and that URL must reach
		// MovableWebViewActivity unchanged as web_url.
		push("{\"tag\":\"Hd\",\"detail_url\":\"http://www.fashion-app.example/site/promotions/1\"}", 0);
		settle();
		Intent promotion = shadowOf(app).getNextStartedActivity();
		assertEquals(MovableWebViewActivity.class.getName(), promotion.getComponent().getClassName());
		assertEquals("http://www.fashion-app.example/site/promotions/1", promotion.getStringExtra("web_url"));
	}

	@Test
	public void passThroughMessagesShowRedDotsOnTheTabs() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		View discoverDot = main.findViewById(R.id.main_red_dot2);
		View mineDot = main.findViewById(R.id.main_red_dot3);
		// Only the discover dot is checked before any message; the mine dot is checked once the
		// first message has arrived.
		assertEquals(View.GONE, discoverDot.getVisibility());

		// Type DapeiCommunity lights dot 2 only, and type Mine lights dot 3.
		push("{\"tag\":\"Im\",\"type\":\"DapeiCommunity\"}", 1);
		settle();
		assertEquals(View.VISIBLE, discoverDot.getVisibility());
		assertEquals(View.GONE, mineDot.getVisibility());
		push("{\"tag\":\"Im\",\"type\":\"Mine\"}", 1);
		settle();
		assertEquals(View.VISIBLE, mineDot.getVisibility());

		// The dot is cleared directly instead of through a message, so the next push can show that
		// a payload that is not JSON leaves it hidden.
		main.hideRedDot2();
		assertEquals(View.GONE, discoverDot.getVisibility());
		// a message that is not JSON is dropped
		push("not json", 1);
		settle();
		assertEquals(View.GONE, discoverDot.getVisibility());
	}

	@Test
	public void offlineScreensShowTheNoticeAndTheReceiverFollowsTheNetwork() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is cleared before the main screen exists, so the app's start-up check
		// already sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		SjbMainFragmentActivity main = mainScreen();
		assertFalse(SjbConstants.IS_ONLINE);
		// The toast uses a custom layout, so its text is read from the toast_text view.
		assertEquals(context.getString(R.string.network_not_connected), ((TextView) ShadowToast.getLatestToast()
				.getView().findViewById(R.id.toast_text)).getText().toString());
		// the outfit tab asked the server for nothing: its list holds only its header and footer
		com.huewu.pla.lib.MultiColumnListView list = main.findViewById(R.id.collocation_listview);
		assertEquals(0, list.getAdapter().getCount());

		// Changing the shadow's network info sends no broadcast by itself, so CONNECTIVITY_ACTION
		// is sent explicitly for the app's receiver to update IS_ONLINE.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertTrue(SjbConstants.IS_ONLINE);
	}
}

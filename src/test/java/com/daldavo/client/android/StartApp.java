package com.daldavo.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The app's start (not a test): starts the backend stand-in (stubs/server) as this JVM's HTTP proxy,
 * launches the app as Android does and follows each screen that it opens, writing a PNG of every
 * screen shown to target/screens/. Where a screen waits for the
 * user, the next of the view ids in -Dtaps (default guide_start) that it shows is tapped.
 * Run: mvn test -Dtest=StartApp [-Dtaps=id1,id2#n] (id#n: the n-th view of that id, from 0)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		String[] taps = System.getProperty("taps", "guide_start").split(",");
		int tapped = 0;
		int shot = 0;
		File screens = new File("target/screens");
		StubServer server = StubServer.startAsProxy();
		Activity activity = AppRunner.launch();
		while (activity != null) {
			if (!activity.isFinishing()) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				File file = new File(screens, String.format("%02d-%s.png", ++shot,
						activity.getClass().getSimpleName()));
				AppRunner.screenshot(activity, file);
				System.out.println("screen " + file);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Activity next = AppRunner.next(activity);
			View view = null;
			while (next == null && view == null && tapped < taps.length) {
				String[] name = taps[tapped++].trim().split("#"); // id#n: the n-th view of that id, from 0
				int id = activity.getResources().getIdentifier(name[0], "id", activity.getPackageName());
				List<View> found = new ArrayList<View>();
				views(activity.getWindow().getDecorView(), id, found);
				int n = name.length > 1 ? Integer.parseInt(name[1]) : 0;
				view = n < found.size() ? found.get(n) : null;
				if (view == null) {
					System.out.println("no view " + name[0] + " on " + activity.getClass().getSimpleName());
				}
			}
			if (next == null && view != null) {
				System.out.println("tap " + activity.getResources().getResourceEntryName(view.getId()));
				view.performClick();
				next = AppRunner.next(activity);
				if (next == null) {
					continue;
				}
			}
			activity = next;
		}
		server.stop();
	}

	private static void views(View view, int id, List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), id, found);
		}
	}
}

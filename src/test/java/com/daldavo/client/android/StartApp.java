package com.daldavo.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The app's start (not a test): starts the backend stand-in (stubs/server) as this JVM's HTTP proxy,
 * launches the app as Android does and follows each screen that it opens, writing a PNG of every
 * screen shown to target/screens/. Where a screen waits for the
 * user, the next of the view ids in -Dtaps (default guide_start) that it shows is tapped.
 * Run: mvn test -Dtest=StartApp [-Dtaps=id1,id2]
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
				String name = taps[tapped++].trim();
				int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
				view = id == 0 ? null : activity.findViewById(id);
				if (view == null) {
					System.out.println("no view " + name + " on " + activity.getClass().getSimpleName());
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
}

/*
 * Launches the app twice in one test. The first launch finishes the startup screen at once, opens
 * the guide, and goes on to the main screen when guide_start is tapped. The second launch reuses
 * the state the first one left behind, so it stays on a splash screen that opens the main screen
 * only after the main looper has advanced.
 */
package com.daldavo.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupScreenActivityTest {

	@Test
	public void firstRunShowsTheGuideAndLaterStartsTheSplash() throws Exception {
		Activity startup = AppRunner.launch();
		assertEquals(StartupScreenActivity.class, startup.getClass());
		// On a first run the startup screen finishes immediately instead of waiting.
		assertTrue(startup.isFinishing());
		Activity guide = AppRunner.next(startup);
		assertEquals(GuideActivity.class, guide.getClass());

		guide.findViewById(R.id.guide_start).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(SjbMainFragmentActivity.class, AppRunner.next(guide).getClass());

		Activity splash = AppRunner.launch();
		assertFalse(splash.isFinishing());
		// Right after launch the splash screen has started nothing yet.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Advancing the main looper by one second is enough for the splash screen to finish and
		// hand over to the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		assertEquals(SjbMainFragmentActivity.class, AppRunner.next(splash).getClass());
	}
}

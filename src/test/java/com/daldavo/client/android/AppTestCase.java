package com.daldavo.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Base of the jobs' tests: a fresh backend stand-in for each test as this JVM's HTTP proxy, and
 * the app run from its start as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** A seeded user of the stand-in (小美, id 1) and her session token. */
	protected static final String TOKEN = "token-xiaomei";
	protected static final String USER_ID = "1";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.startAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs the seeded user in, as the app keeps a token after a phone sign-in. */
	protected void signIn() {
		BaseApplication.getInstance().myDaldaVo.storeAccessToken(TOKEN, "小美",
				"http://img.fashion-app.example/images/avatar1.png", USER_ID);
	}

	/** The app from its launcher, past the guide (already seen) and the splash: the main screen. */
	protected SjbMainFragmentActivity mainScreen() throws Exception {
		AppsjbUser user = AppsjbUser.getInstance(RuntimeEnvironment.getApplication());
		user.isGuide = "1";
		user.saveInstance(RuntimeEnvironment.getApplication());
		Activity splash = AppRunner.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SjbMainFragmentActivity main = (SjbMainFragmentActivity) AppRunner.next(splash);
		settle();
		return main;
	}

	/** Lets the background requests finish and their results reach the screen: at least 1.4 s, then until the stand-in has been quiet a while (at most about 12 s). */
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 90; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(40);
			if (i >= 10 && server.quietMillis() > 600 && shadowOf(Looper.getMainLooper()).isIdle()) {
				break;
			}
		}
	}

	/** Taps the view and returns the activity that the tap started (null when none), settled. */
	protected Activity tap(Activity activity, View view) throws Exception {
		view.performClick();
		settle();
		Activity next = AppRunner.next(activity);
		if (next != null) {
			settle();
		}
		return next;
	}

	protected Activity tap(Activity activity, int id) throws Exception {
		return tap(activity, activity.findViewById(id));
	}

	/** The next activity the given one started, started in turn, after background work settled. */
	protected Activity next(Activity activity) throws Exception {
		Activity next = AppRunner.next(activity);
		settle();
		return next;
	}

	/** The background requests that the taps start, held instead of run: the caller runs them later, on this thread. */
	protected static List<Runnable> heldRequests(Runnable taps) {
		List<Runnable> requests = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		taps.run();
		ShadowPausedAsyncTask.overrideExecutor(null);
		return requests;
	}

	/** Copies of the row, each added to the stand-in's table under a new id. */
	protected void addCopies(String table, JsonObject row, int copies) {
		for (int i = 0; i < copies; i++) {
			JsonObject copy = row.deepCopy();
			copy.remove("id");
			server.getStore().insert(table, copy);
		}
	}

	/** A finger dragged down (toY > fromY) or up over the view. */
	protected static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Opens the comment bar from the post's pop-up menu, as its 评论 does. */
	protected static void openCommentBar(View post) {
		post.findViewById(R.id.show_pop).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop2).performClick();
	}

	/** Whether the soft keyboard is up. */
	protected static boolean keyboardShown() {
		return shadowOf((InputMethodManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	/** The intent of the next activity the given one started, not started. */
	protected Intent nextIntent(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}

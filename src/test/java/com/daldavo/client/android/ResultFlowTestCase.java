/*
 * Provides helpers for tests whose screens start other screens for a result. Robolectric only
 * records such starts. open takes the caller's next recorded result intent and launches it through
 * AppRunner, and back passes the finished callee's result code and data to the caller with
 * receiveResult. tapForResult chains a click with open, pull and touch dispatch synthetic
 * gestures, shows scans a list's adapter, and toast reads the text of the custom toast. Helpers
 * that act on the UI settle afterwards.
 */
package com.daldavo.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.daldavo.client.android.entity.Dapei;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import org.robolectric.shadows.ShadowToast;

/** Steps of the jobs whose screens hand results back to their callers. */
public abstract class ResultFlowTestCase extends AppTestCase {

	/** The activity the caller started for a result, started in turn. */
	protected Activity open(Activity caller) throws Exception {
		// If the caller started nothing for a result, the recorded wrapper is null and this line
		// throws.
		Activity a = AppRunner.start(shadowOf(caller).getNextStartedActivityForResult().intent);
		settle();
		return a;
	}

	/** Hands the finished activity's result back to its caller. */
	protected void back(Activity caller, Activity callee) throws Exception {
		// The callee must already have called finish, so a screen that never finishes fails here
		// instead of returning a stale result.
		assertTrue(callee.isFinishing());
		// The callee's own launch intent is passed as the request intent, and Robolectric uses it
		// to look up the request code the caller used.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		settle();
	}

	protected Activity tapDone(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
		return activity;
	}

	protected void pull(View list) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves to 40 and 600 at 50 ms steps, and the up at 200 ms ends a
		// 590-pixel downward drag at x 100.
		float[] ys = { 10, 40, 600 };
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
		settle();
	}

	/** Whether the list's adapter holds the outfit. */
	protected static boolean shows(View list, String dapeiId) {
		// The cast assumes a PLA_AdapterView such as MultiColumnListView; any other view throws
		// ClassCastException.
		Adapter adapter = ((PLA_AdapterView<?>) list).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows that are not Dapei objects are skipped, and the first id match ends the scan.
			if (adapter.getItem(i) instanceof Dapei && dapeiId.equals(((Dapei) adapter.getItem(i)).getDapei_id())) {
				return true;
			}
		}
		return false;
	}

	protected Activity tapForResult(Activity caller, int id) throws Exception {
		caller.findViewById(id).performClick();
		return open(caller);
	}

	protected void touch(View view, float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, form a tap at the view's local x and y.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	protected static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText()
				.toString();
	}
}

/*
 * Stand-in for Tencent MTA's statistics (the analytics service is not to be had): events and
 * page visits are written to the log while debugging is on, and sent nowhere.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "MtaStat";

	private StatService() {
	}

	public static void trackCustomEvent(Context context, String event, String... args) {
		log(context, "event " + event);
	}

	public static void onResume(Context context) {
		log(context, "resume");
	}

	public static void onPause(Context context) {
		log(context, "pause");
	}

	private static void log(Context context, String what) {
		if (StatConfig.isDebugEnable()) {
			Log.d(TAG, context.getClass().getSimpleName() + " " + what);
		}
	}
}

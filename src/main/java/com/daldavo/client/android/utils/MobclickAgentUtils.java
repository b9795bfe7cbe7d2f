/*
 * Writes usage records to the log under the tag MobclickAgent. onResume stores a start time for
 * each context class name, and onPause logs how long it was shown. The onEvent overloads log the
 * event id with optional attributes and value. onError puts a crash-logging handler in front of
 * the previous default handler, once per process.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计：页面停留时间、自定义事件和崩溃，写入日志
 */
public class MobclickAgentUtils {

	private static final String TAG = "MobclickAgent";
	/**
	 * Keyed by class name, so two live instances of the same class share one entry. Access is not
	 * synchronized.
	 */
	private static final Map<String, Long> resumedAt = new HashMap<String, Long>();
	/**
	 * Read and written only inside synchronized onError, so a second call is a no-op.
	 */
	private static boolean errorReportInstalled;

	private MobclickAgentUtils() {
	}

	/**
	 * 记录未捕获的异常，再交给原来的处理器
	 */
	public static synchronized void onError(Context context) {
		if (errorReportInstalled) {
			return;
		}
		errorReportInstalled = true;
		// The previous handler is captured once and still runs after the log line, so the process
		// ends as it would without this hook.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "crash in " + thread.getName(), ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	public static void onResume(Context context) {
		// elapsedRealtime does not change when the wall clock is set, so the measured time stays
		// correct if the user changes the clock.
		resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static void onPause(Context context) {
		// remove makes a repeated onPause log nothing, as does onPause without an earlier
		// onResume.
		Long start = resumedAt.remove(context.getClass().getName());
		if (start != null) {
			Log.d(TAG, context.getClass().getSimpleName() + " shown "
					+ (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		// The map is printed through its toString, e.g. {key=value}.
		Log.d(TAG, "event " + eventId + " " + map);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map,
			long value) {
		Log.d(TAG, "event " + eventId + " " + map + " value " + value);
	}
}

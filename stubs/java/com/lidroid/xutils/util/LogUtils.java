/*
 * Stand-in for xUtils' LogUtils (the library is not served): logs through android.util.Log under
 * the caller's class name.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private LogUtils() {
	}

	private static String tag() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String className = stack.length > 4 ? stack[4].getClassName() : "LogUtils";
		return className.substring(className.lastIndexOf('.') + 1);
	}

	public static void d(String content) {
		Log.d(tag(), String.valueOf(content));
	}

	public static void i(String content) {
		Log.i(tag(), String.valueOf(content));
	}

	public static void i(String content, Throwable tr) {
		Log.i(tag(), String.valueOf(content), tr);
	}

	public static void e(String content, Throwable tr) {
		Log.e(tag(), String.valueOf(content), tr);
	}
}

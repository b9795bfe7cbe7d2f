/*
 * Gives a Handler bound to the main looper.
 */
package com.daldavo.client.android.multithread;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具
 */
public class ThreadUtils {

	private ThreadUtils() {
	}

	/**
	 * 主线程的 Handler，用来把工作交回界面线程
	 */
	public static Handler getMainThreadHandler() {
		// Each call creates a new Handler, but all of them post to the same main-thread queue.
		return new Handler(Looper.getMainLooper());
	}
}

/*
 * Stand-in for Tencent MTA's configuration (the analytics service is not to be had).
 */
package com.tencent.stat;

public class StatConfig {
	private static boolean debugEnable;

	private StatConfig() {
	}

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}

	public static boolean isDebugEnable() {
		return debugEnable;
	}
}

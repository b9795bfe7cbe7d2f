/*
 * Converts dp to px, rounding to the nearest pixel.
 */
package com.daldavo.client.android.utils;

import android.content.res.Resources;

/**
 * dp、px 换算
 */
public class DisplayUtil {

	private DisplayUtil() {
	}

	/**
	 * dp 转 px，按给定的屏幕密度（DisplayMetrics.density）四舍五入
	 */
	public static int dip2px(float dipValue, float scale) {
		// Adding ±0.5 before the truncating cast rounds half away from zero: 5 dp at 1.5 gives 7.5
		// + 0.5 = 8 px, and −5 dp gives −8 px.
		return (int) (dipValue * scale + (dipValue >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * dp 转 px，按系统屏幕密度
	 */
	public static int dpToPx(int dp) {
		// Uses the system resources, so it needs no Context.
		return dip2px(dp, Resources.getSystem().getDisplayMetrics().density);
	}
}

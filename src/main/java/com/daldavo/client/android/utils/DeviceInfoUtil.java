/*
 * Reads screen size, density and status bar height. The size and density getters all go through
 * getDisplayMetrics, which asks the default display of the WindowManager and falls back to the
 * context's resource metrics. getStatusBarHeight reads the platform dimension and falls back to 25
 * dp converted at that density. The two width getters return the same value, and so do the two
 * height getters.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lidroid.xutils.util.LogUtils;

/**
 * 设备屏幕信息：宽高（像素）、密度、状态栏高度
 */
public class DeviceInfoUtil {

	private DeviceInfoUtil() {
	}

	/**
	 * 当前窗口的显示尺寸（不含系统装饰），取不到窗口时用资源里的屏幕尺寸
	 */
	private static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				wm.getDefaultDisplay().getMetrics(dm);
				// A zero width or height is treated like a failure, and the resource metrics are
				// used instead.
				if (dm.widthPixels > 0 && dm.heightPixels > 0) {
					return dm;
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return context.getResources().getDisplayMetrics();
	}

	/** 屏幕宽度（像素） */
	public static int getDensityWidth(Context context) {
		// Same value as getDensityWidthPixels.
		return getDisplayMetrics(context).widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getDensityHeight(Context context) {
		// Same value as getDensityHeightPixels.
		return getDisplayMetrics(context).heightPixels;
	}

	/** 屏幕宽度（像素），取 DisplayMetrics.widthPixels */
	public static int getDensityWidthPixels(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/** 屏幕高度（像素），取 DisplayMetrics.heightPixels */
	public static int getDensityHeightPixels(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	/** 屏幕密度（dp 与 px 的比例，如 1.5、2.0） */
	public static float getInfoDensity(Context context) {
		return getDisplayMetrics(context).density;
	}

	/**
	 * 状态栏高度（像素），读系统 dimen status_bar_height，读不到时按 25dp 算
	 */
	public static int getStatusBarHeight(Context context) {
		int height = 0;
		try {
			Resources res = context.getResources();
			// The dimension is looked up by name at runtime; getIdentifier returns 0 when it does
			// not exist, hence the id > 0 check.
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				height = res.getDimensionPixelSize(id);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (height <= 0) {
			// For example, density 1.5 gives round(37.5) = 38 px, and density 2.0 gives 50 px.
			height = Math.round(25 * getInfoDensity(context));
		}
		return height;
	}

	/** 状态栏高度（像素），同 getStatusBarHeight */
	public static int getStatusHeight(Context context) {
		return getStatusBarHeight(context);
	}
}

/*
 * Renders a view that has not been laid out into a bitmap, for use as a map pop-up.
 */
package com.daldavo.client.android.gps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 地图工具
 */
public class BaiduMapUtil {

	private BaiduMapUtil() {
	}

	/**
	 * 把还没有显示的 view 量好大小后画成图片，用作地图上的弹出框
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED with size 0 lets the view take its natural size, so 120x40 content becomes a
		// 120x40 bitmap.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// A measured size of zero is raised to 1, because createBitmap rejects zero dimensions.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1),
				Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}

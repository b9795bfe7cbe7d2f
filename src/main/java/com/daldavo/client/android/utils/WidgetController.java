/*
 * Places a view at pixel coordinates inside its parent, using margins when the layout params allow
 * it and translation otherwise.
 */
package com.daldavo.client.android.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * 控件定位：把标签等小控件放到父布局（RelativeLayout / FrameLayout）里的指定坐标
 */
public class WidgetController {

	private WidgetController() {
	}

	/**
	 * 把 view 的左上角放到父布局内的 (x, y) 像素处（用左、上外边距），大小保持不变
	 */
	public static void setLayout(View view, int x, int y) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
			margin.leftMargin = x;
			margin.topMargin = y;
			// Right and bottom margins are cleared so leftover values cannot shift or shrink the
			// view. setLayoutParams then requests a new layout.
			margin.rightMargin = 0;
			margin.bottomMargin = 0;
			view.setLayoutParams(margin);
		} else {
			// 父布局不认外边距：直接平移到该位置
			view.setTranslationX(x - view.getLeft());
			view.setTranslationY(y - view.getTop());
		}
	}
}

/*
 * Has the same footer states as its parent. Each constructor lets the parent set its usual
 * background, then replaces it with the widget_footer1_bg colour.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.daldavo.client.android.R;

/**
 * 分页碎片（ViewPager里的列表）底部的“加载更多”脚注：和 ListViewFooterLinearLayout 一样，白底。
 */
public class ListViewFooterLinearLayout1 extends ListViewFooterLinearLayout {

	public ListViewFooterLinearLayout1(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.widget_footer1_bg));
	}

	public ListViewFooterLinearLayout1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.widget_footer1_bg));
	}
}

/*
 * Detects the bottom in onScrollChanged and remembers whether the last position was already there,
 * so the listener fires on arrival and not on every scroll event at the bottom.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时回调ScrollBottomListener.scrollBottom()的ScrollView（用于加载下一页）。
 * 每次到达底部只回调一次，离开底部后再次到底才会再回调。
 */
public class LastScrollView extends ScrollView {

	/** 滚到底部的回调 */
	public interface ScrollBottomListener {
		void scrollBottom();
	}

	private ScrollBottomListener scrollBottomListener;
	private boolean atBottom = false;

	public LastScrollView(Context context) {
		super(context);
	}

	public LastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LastScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollBottomListener(ScrollBottomListener scrollBottomListener) {
		this.scrollBottomListener = scrollBottomListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		// Bottom means t plus the inner height reaches the child's height, with 1px slack. For
		// example, with a view of 800, no padding and a child of 2000, t must be 1199 or more.
		// Requiring t > 0 keeps content that never scrolls from counting.
		boolean bottom = t > 0 && t + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getMeasuredHeight() - 1;
		if (bottom && !atBottom && t > oldt && scrollBottomListener != null) {
			scrollBottomListener.scrollBottom();
		}
		atBottom = bottom;
	}
}

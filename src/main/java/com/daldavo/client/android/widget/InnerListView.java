/*
 * A ListView measured to its content height, up to an optional maximum, which coordinates with the
 * parent ScrollView given through setParentScrollView. On a down event, if the list can still
 * scroll either way, it asks the parent not to intercept. That request is released on up or
 * cancel, in both interception and touch handling. With no parent set, the requests do nothing.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 放在ScrollView里的ListView。
 * 按内容测量高度，最高不超过setMaxHeight给出的像素值，行都放得下时全部显示、由外层滚动；
 * 内容超过最大高度时，手指按在列表上由列表自己滚动（暂时不让外层ScrollView拦截事件）。
 */
public class InnerListView extends ListView {

	private int maxHeight = -1;
	private ScrollView parentScrollView;

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	/** 最大高度（像素），不大于0时不限高 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a maximum, the limit is Integer.MAX_VALUE >> 2, the largest size that fits
		// beside the mode bits, so every row is measured. With a maximum of 600, the list is at
		// most 600 px tall.
		int limit = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE >> 2;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
	}

	/** 列表自己还能上下滚动（内容比显示区域高） */
	private boolean canScrollSelf() {
		return canScrollVertically(1) || canScrollVertically(-1);
	}

	private void setParentScrollAble(boolean able) {
		if (parentScrollView != null) {
			parentScrollView.requestDisallowInterceptTouchEvent(!able);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (canScrollSelf()) {
				setParentScrollAble(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The request is also released here because an up over a child that handles the tap
			// may never reach onTouchEvent.
			setParentScrollAble(true);
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setParentScrollAble(true);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}

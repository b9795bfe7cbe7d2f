/*
 * A ScrollView that takes over a touch only after the vertical movement since the down event
 * exceeds the touch slop and is larger than the horizontal movement. Otherwise the child keeps the
 * gesture.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 只拦截竖直拖动的ScrollView：横向滑动（里面的ViewPager、横向列表、地图等）交给子视图处理，
 * 竖直方向的移动明显大于横向时才由自己滚动。
 */
public class CustomScrollView extends ScrollView {

	private float downX;
	private float downY;
	private final int touchSlop;

	public CustomScrollView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// 让ScrollView记下按下的位置
			super.onInterceptTouchEvent(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// With a 16 px slop, a move of dx 30 and dy 20 stays with the child. A move of dx 5
			// and dy 20 goes on to ScrollView's own check.
			if (dy <= touchSlop || dx > dy) {
				// 横向为主或移动太小：不拦截
				return false;
			}
			return super.onInterceptTouchEvent(ev);
		default:
			return super.onInterceptTouchEvent(ev);
		}
	}
}

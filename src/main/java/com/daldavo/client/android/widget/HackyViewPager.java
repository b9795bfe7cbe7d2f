/*
 * A ViewPager whose touch interception and handling catch IllegalArgumentException from the
 * superclass. The exception is logged and the event is reported as not consumed, so the gesture
 * continues without a crash.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lidroid.xutils.util.LogUtils;

/**
 * 看大图用的ViewPager：多指缩放图片时ViewPager会抛出IllegalArgumentException（pointerIndex out of range），
 * 这里吞掉这个异常，手势照常交给图片处理。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			LogUtils.e(e.getMessage(), e);
			// Returning false means the pager neither intercepts nor consumes this event.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			LogUtils.e(e.getMessage(), e);
			return false;
		}
	}
}

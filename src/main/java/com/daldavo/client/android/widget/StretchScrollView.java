/*
 * Lets the content be dragged past the top or bottom edge by translating the only child, then
 * animates the translation back to zero on release. dispatchTouchEvent sees every event before
 * normal scrolling does and passes each one on, so the stretch works alongside ordinary scrolling.
 * The stretch field tracks the child's translation during a gesture.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * 可拉伸的ScrollView：已经滚到顶部或底部时继续拖动，内容跟着手指（减半）移出边界，
 * 松手后弹回原位。
 */
public class StretchScrollView extends ScrollView {

	/** 拉伸距离与手指移动距离之比 */
	private static final float STRETCH_RATIO = 0.5f;
	private static final int BACK_DURATION = 250;

	/**
	 * The first child; taken in onFinishInflate, or on the first touch when children were added in
	 * code.
	 */
	private View contentView;
	private float lastY;
	private boolean dragging = false;
	/**
	 * The content's current translationY, tracked during a gesture; it starts from the live
	 * translation at ACTION_DOWN.
	 */
	private float stretch = 0f;

	public StretchScrollView(Context context) {
		super(context);
	}

	public StretchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	private boolean isAtTop() {
		return getScrollY() <= 0;
	}

	private boolean isAtBottom() {
		// With no content there is nothing to scroll, so the view counts as being at the bottom.
		if (contentView == null) {
			return true;
		}
		int visible = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: content 1000 px tall with 600 px visible is at the bottom once scrollY reaches
		// 400.
		return getScrollY() >= contentView.getHeight() - visible;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null && getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		if (contentView != null) {
			// Handled before super so the stretch sees events even when a child consumes them.
			handleStretch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void handleStretch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			// Stops a running bounce and adopts its current translation, so a new touch catches
			// the content mid-bounce.
			contentView.animate().cancel();
			stretch = contentView.getTranslationY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			float dy = (y - lastY) * STRETCH_RATIO;
			lastY = y;
			// Example: at the top with stretch 0, a 40 px downward move gives dy 20 and a
			// translation of 20.
			if (stretch != 0f || (dy > 0 && isAtTop()) || (dy < 0 && isAtBottom())) {
				float next = stretch + dy;
				// 拉伸方向反过来时不越过原位
				if ((stretch > 0 && next < 0) || (stretch < 0 && next > 0)) {
					// Example: at stretch 20, moving up 60 px gives dy -30 and next -10, which is
					// clamped to 0.
					next = 0f;
				}
				stretch = next;
				dragging = stretch != 0f;
				contentView.setTranslationY(stretch);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A nonzero translation always animates back; stretch is cleared at once so the next
			// gesture starts fresh.
			if (stretch != 0f || dragging) {
				contentView.animate().translationY(0f).setDuration(BACK_DURATION)
						.setInterpolator(new DecelerateInterpolator()).start();
			}
			stretch = 0f;
			dragging = false;
			break;
		default:
			break;
		}
	}
}

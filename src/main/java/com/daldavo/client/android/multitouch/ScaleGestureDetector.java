/*
 * Tracks a two-finger gesture from MotionEvents and reports it to a listener through begin, scale
 * and end callbacks. onTouchEvent starts a gesture when a second finger lands and measures the
 * first two pointers on each move. It ends the gesture when one of two fingers lifts, all fingers
 * lift, or the gesture is cancelled. The getters expose the latest measurement, so listeners read
 * them from inside their callbacks.
 */
package com.daldavo.client.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * 两指缩放、旋转手势：两指按下开始，移动时报告两指的中点、跨度和跨度向量，抬起一指结束
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		boolean onScaleBegin(View view, ScaleGestureDetector detector);

		boolean onScale(View view, ScaleGestureDetector detector);

		void onScaleEnd(View view, ScaleGestureDetector detector);
	}

	/**
	 * The defaults accept the start and ignore moves; subclasses override only what they need.
	 */
	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		@Override
		public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScale(View view, ScaleGestureDetector detector) {
			return false;
		}

		@Override
		public void onScaleEnd(View view, ScaleGestureDetector detector) {
		}
	}

	private final OnScaleGestureListener listener;
	/**
	 * Set from onScaleBegin's return value. If the listener returns false, moves are ignored until
	 * a new two-finger start.
	 */
	private boolean inProgress;
	private float focusX;
	private float focusY;
	private float currentSpan;
	private float previousSpan;
	private final Vector2D currentSpanVector = new Vector2D();

	public ScaleGestureDetector(OnScaleGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(View view, MotionEvent event) {
		int action = event.getActionMasked();
		// Only the second finger landing starts a gesture; a third finger does not restart it.
		// Setting previousSpan to currentSpan makes the start span the baseline for the first
		// move.
		if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
			measure(event);
			previousSpan = currentSpan;
			inProgress = listener.onScaleBegin(view, this);
		} else if (action == MotionEvent.ACTION_MOVE && inProgress && event.getPointerCount() >= 2) {
			previousSpan = currentSpan;
			measure(event);
			listener.onScale(view, this);
		} else if ((action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2)
				|| action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (inProgress) {
				inProgress = false;
				listener.onScaleEnd(view, this);
			}
		}
		// Returns true for every event, whatever the state.
		return true;
	}

	/** 用前两个手指算中点和跨度 **/
	private void measure(MotionEvent event) {
		// Only pointers 0 and 1 are used; with three fingers down, the third is ignored.
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		focusX = (x0 + x1) / 2;
		focusY = (y0 + y1) / 2;
		currentSpanVector.set(x1 - x0, y1 - y0);
		currentSpan = currentSpanVector.length();
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public float getFocusX() {
		return focusX;
	}

	public float getFocusY() {
		return focusY;
	}

	public float getCurrentSpan() {
		return currentSpan;
	}

	public float getPreviousSpan() {
		return previousSpan;
	}

	/** 相对上一次移动的缩放比例 **/
	public float getScaleFactor() {
		// A zero previous span would divide by zero, so it reports 1.0, meaning no change.
		return previousSpan > 0 ? currentSpan / previousSpan : 1.0f;
	}

	public Vector2D getCurrentSpanVector() {
		// Returns the live vector, which the next measure overwrites; copy it to keep an earlier
		// value.
		return currentSpanVector;
	}
}

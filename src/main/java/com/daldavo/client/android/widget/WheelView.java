/*
 * Draws a scrolling list of adapter strings and lets the user drag or fling to pick one. Touch
 * moves and Scroller animations both go through doScroll, which adds pixels to scrollingOffset,
 * converts whole rows into a new current item (notifying listeners), and keeps the remainder as
 * the offset. When a drag or fling ends, justify animates the offset to zero or to the
 * neighbouring row. In cyclic mode indices wrap; otherwise the ends stop the movement and allow at
 * most half a row of overshoot. onDraw places each row by its distance from the center row and the
 * offset.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动选择条目，松手后对齐到最近的条目。
 * 数据来自WheelAdapter；setCyclic(true)时首尾相接；setVisibleItems设置同时显示的行数；
 * setInterpolator设置对齐和setCurrentItem(index, true)动画的插值器；
 * 当前条目每次变化都回调addChangingListener加入的OnWheelChangedListener。
 */
public class WheelView extends View {

	/**
	 * Animation durations are in milliseconds; the colors are ARGB.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;
	private static final int JUSTIFY_DURATION = 300;
	private static final int COLOR_CURRENT = 0xFF333333;
	private static final int COLOR_OTHER = 0xFF999999;
	private static final int COLOR_LINE = 0xFFDDDDDD;

	private WheelAdapter adapter;
	/**
	 * Kept in the range 0 to count-1 whenever the adapter has items.
	 */
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean cyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * 2.2 times the text size, fixed at construction: a 34 px text size gives 74 px rows.
	 */
	private final int itemHeight;

	/** 内容相对当前条目的偏移（像素），正数表示向下拖 */
	private int scrollingOffset = 0;
	/**
	 * Drives animated scrolls, flings and snapping; computeScroll turns its getCurrY progress into
	 * doScroll deltas.
	 */
	private Scroller scroller;
	/**
	 * Scroller Y seen at the previous computeScroll; each animation starts at 0, so it is reset
	 * with every start.
	 */
	private int lastScrollY;
	/**
	 * True while a snap animation runs, so afterScroll can tell a finished snap from a finished
	 * fling.
	 */
	private boolean justifying = false;
	/**
	 * Non-null only while a finger is down; computeScroll checks for null to avoid snapping during
	 * a drag.
	 */
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		itemHeight = (int) (textPaint.getTextSize() * 2.2f);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setVisibleItems(int count) {
		// At least one row; the value sets the measured height and the cyclic no-repeat check in
		// onDraw.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.cyclic = isCyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		// A running animation is stopped before the scroller is replaced, because the new one
		// starts idle.
		scroller = new Scroller(getContext(), interpolator);
	}

	/** 设置数据，null表示清空 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		justifying = false;
		scrollingOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = count > 0 ? count - 1 : 0;
		}
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 当前条目的文字，没有数据时为空串 */
	public String getCurrentTextItem() {
		if (getItemsCount() == 0) {
			return "";
		}
		String s = adapter.getItem(currentItem);
		return s == null ? "" : s;
	}

	/**
	 * 设置当前条目
	 * @param animated 是否滚动过去
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (animated && getHeight() > 0 && getWindowToken() != null) {
			int diff = index - currentItem;
			// Example: with count 10, current 1 and target 9, diff 8 exceeds 5 and becomes -2, so
			// the wheel moves two rows backwards through 0.
			if (cyclic) {
				// 走近的一边
				if (diff > count / 2) {
					diff -= count;
				} else if (diff < -count / 2) {
					diff += count;
				}
			}
			if (diff == 0 && scrollingOffset == 0) {
				return;
			}
			// A positive offset means fewer rows, so moving forward needs negative pixels;
			// subtracting the leftover offset makes the animation end exactly on the row.
			startScroll(-diff * itemHeight - scrollingOffset, SCROLL_DURATION);
		} else {
			scroller.forceFinished(true);
			justifying = false;
			scrollingOffset = 0;
			setCurrentItemInternal(index);
			invalidate();
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * Listeners are called on a copy, so a listener may add listeners during the callback.
	 */
	private void setCurrentItemInternal(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	/** 按像素移动内容，跨过的条目依次成为当前条目 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			scrollingOffset = 0;
			return;
		}
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - steps * itemHeight;
		if (!cyclic) {
			// 到头后最多再拖出半行
			int limit = itemHeight / 2;
			if (pos == 0 && offset > limit) {
				offset = limit;
			}
			if (pos == count - 1 && offset < -limit) {
				offset = -limit;
			}
		}
		scrollingOffset = offset;
		setCurrentItemInternal(pos);
		invalidate();
	}

	/**
	 * The scroller runs from 0 to distance; postInvalidateOnAnimation makes the next frame call
	 * computeScroll.
	 */
	private void startScroll(int distance, int duration) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, duration);
		postInvalidateOnAnimation();
	}

	/** 对齐到最近的条目 */
	private void justify() {
		int count = getItemsCount();
		int offset = scrollingOffset;
		if (count == 0 || offset == 0) {
			justifying = false;
			return;
		}
		int distance = -offset;
		if (Math.abs(offset) > itemHeight / 2) {
			boolean canMove = cyclic || (offset > 0 ? currentItem > 0 : currentItem < count - 1);
			if (canMove) {
				distance = offset > 0 ? itemHeight - offset : -itemHeight - offset;
			}
		}
		justifying = true;
		startScroll(distance, JUSTIFY_DURATION);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				afterScroll();
			} else {
				postInvalidateOnAnimation();
			}
		} else if (!justifying && scrollingOffset != 0 && velocityTracker == null) {
			afterScroll();
		}
	}

	private void afterScroll() {
		if (justifying) {
			justifying = false;
			// A remainder under 2 px after a snap is dropped; a larger one starts another snap.
			if (scrollingOffset != 0 && Math.abs(scrollingOffset) < 2) {
				scrollingOffset = 0;
				invalidate();
			} else if (scrollingOffset != 0) {
				justify();
			}
		} else {
			// A finished fling or scroll is followed by a snap to the nearest row.
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel consumes every event without moving.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops scrolling parents from taking over vertical drags; permission is given
				// back on UP or CANCEL.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// lastTouchY moves only when whole pixels were applied, so sub-pixel motion builds up
			// instead of being lost.
			int delta = (int) (y - lastTouchY);
			if (delta != 0) {
				lastTouchY = y;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, capped at the system maximum.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			if (Math.abs(velocity) > minFlingVelocity) {
				justifying = false;
				lastScrollY = 0;
				scroller.forceFinished(true);
				// A fling from 0, bounded to 1000 rows each way; doScroll still stops it at the
				// ends of a non-cyclic wheel, and afterScroll snaps when it ends.
				scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * 1000, itemHeight * 1000);
				postInvalidateOnAnimation();
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// When the width is not fixed, the width of one measured character times the longest
			// item (4 when unknown, at most 8), plus one row height as margin, sets the width.
			int maxLen = adapter == null ? 0 : adapter.getMaximumLength();
			if (maxLen <= 0) {
				maxLen = 4;
			}
			width = (int) (textPaint.measureText("测") * Math.min(maxLen, 8)) + itemHeight
					+ getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Enough height for visibleItems rows plus padding.
			height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float centerX = getPaddingLeft() + width / 2f;
		float centerY = getPaddingTop() + height / 2f;
		// 中间选中框的上下两条线
		canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getPaddingLeft() + width, centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getPaddingLeft() + width, centerY + itemHeight / 2f, linePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		// Rows drawn on each side of center; the extra row covers edge rows that the offset partly
		// brings into view. Example: height 370 with row 74 gives 5/2+1 = 3, so seven rows are
		// drawn.
		int half = height / itemHeight / 2 + 1;
		// ascent is negative, so this shift moves the baseline down to center the text vertically
		// on itemCenter.
		float baselineShift = -(textPaint.descent() + textPaint.ascent()) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// With fewer items than visible rows, only i in -(count-1)/2 to count/2 is drawn, so
			// no item appears twice: count 3 draws i from -1 to 1.
			if (cyclic && (i > count / 2 || -i > (count - 1) / 2) && count < visibleItems) {
				// 条目比可见行少时不重复画
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float itemCenter = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(itemCenter - centerY);
			boolean isCenter = distance < itemHeight / 2f;
			textPaint.setColor(isCenter ? COLOR_CURRENT : COLOR_OTHER);
			// Alpha falls from 255 at the center to 63 once the distance reaches half the height
			// plus half a row.
			float fade = 1f - Math.min(1f, distance / (height / 2f + itemHeight / 2f));
			textPaint.setAlpha((int) (255 * (0.25f + 0.75f * fade)));
			// Text is cut with an ellipsis to the width minus a quarter row.
			CharSequence shown = TextUtils.ellipsize(text, textPaint, width - itemHeight / 4f, TextUtils.TruncateAt.END);
			canvas.drawText(shown.toString(), centerX, itemCenter + baselineShift, textPaint);
		}
		canvas.restore();
	}
}

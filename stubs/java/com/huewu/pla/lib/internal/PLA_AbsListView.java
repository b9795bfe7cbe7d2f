/*
 * Stand-in for PinterestLikeAdapterView's PLA_AbsListView (the library is not served): the
 * scrolling half of the multi-column list. It reports onScroll (first visible position, visible
 * count, total count, header and footer views included) after every scroll and layout, the scroll
 * state (touch scroll, fling, idle) around drags, taps on rows as item clicks, draws the selector
 * behind a pressed row, and keeps the stack-from-bottom flag (changing it jumps to the bottom or
 * the top).
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private static final int[] PRESSED_STATE = new int[] { android.R.attr.state_pressed,
			android.R.attr.state_enabled };

	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mStackFromBottom;
	private Drawable mSelector;
	private View mPressedView;

	private int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mTapCandidate;
	private int mMotionPosition = -1;
	private int mLastCheckY;

	/** 手指离开后，滚动停了就报 IDLE，还在动就报 FLING **/
	private final Runnable mIdleCheck = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != mLastCheckY) {
				mLastCheckY = y;
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
				postDelayed(this, 50);
			} else {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};

	public PLA_AbsListView(Context context) {
		super(context);
		init(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 第一个可见位置（含头尾视图） **/
	public abstract int getFirstVisiblePosition();

	/** 最后一个可见位置，没有可见的返回 -1 **/
	public abstract int getLastVisiblePosition();

	/** 头视图 + 适配器条目 + 尾视图 **/
	public abstract int getCount();

	/** 内容坐标 (x, y) 处的位置，没有返回 -1 **/
	protected abstract int pointToPosition(int x, int y);

	/** 该位置的视图 **/
	protected abstract View getViewAt(int position);

	/** 该位置被点击：适配器条目或可选中的头尾视图 **/
	protected abstract void performClickAt(View view, int position);

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
		invokeOnItemScrollListener();
	}

	protected void invokeOnItemScrollListener() {
		if (mOnScrollListener != null) {
			int first = getFirstVisiblePosition();
			int last = getLastVisiblePosition();
			int visible = last < 0 ? 0 : last - first + 1;
			mOnScrollListener.onScroll(this, first, visible, getCount());
		}
	}

	private void reportScrollStateChange(int newState) {
		if (newState != mScrollState) {
			mScrollState = newState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, newState);
			}
		}
	}

	public void setSelector(int resID) {
		mSelector = getResources().getDrawable(resID, getContext().getTheme());
		invalidate();
	}

	public boolean isStackFromBottom() {
		return mStackFromBottom;
	}

	public void setStackFromBottom(boolean stackFromBottom) {
		if (mStackFromBottom != stackFromBottom) {
			mStackFromBottom = stackFromBottom;
			if (stackFromBottom) {
				View content = getChildAt(0);
				int bottom = content == null ? 0 : content.getHeight()
						- (getHeight() - getPaddingTop() - getPaddingBottom());
				scrollTo(0, Math.max(0, bottom));
			} else {
				scrollTo(0, 0);
			}
			requestLayout();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		invokeOnItemScrollListener();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		invokeOnItemScrollListener();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 新手势：子视图自己处理按下时不算条目点击
			mTapCandidate = false;
			removeCallbacks(mIdleCheck);
		}
		boolean intercept = super.onInterceptTouchEvent(ev);
		if (intercept && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			setPressedView(null);
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mIdleCheck);
			mDownX = ev.getX();
			mDownY = ev.getY();
			// 滑动中按下只是停住，不算点击
			mTapCandidate = mScrollState != OnScrollListener.SCROLL_STATE_FLING;
			mMotionPosition = mTapCandidate ? positionAt(ev) : -1;
			setPressedView(mMotionPosition >= 0 ? getViewAt(mMotionPosition) : null);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mTapCandidate = false;
				setPressedView(null);
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTapCandidate && mMotionPosition >= 0 && mMotionPosition == positionAt(ev)) {
				View view = getViewAt(mMotionPosition);
				if (view != null) {
					performClickAt(view, mMotionPosition);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mTapCandidate = false;
			setPressedView(null);
			boolean handled = super.onTouchEvent(ev);
			if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				mLastCheckY = getScrollY();
				postDelayed(mIdleCheck, 50);
			}
			return handled;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int positionAt(MotionEvent ev) {
		View content = getChildAt(0);
		if (content == null) {
			return -1;
		}
		return pointToPosition((int) ev.getX() + getScrollX() - content.getLeft(),
				(int) ev.getY() + getScrollY() - content.getTop());
	}

	private void setPressedView(View view) {
		if (mPressedView == view) {
			return;
		}
		if (mPressedView != null) {
			mPressedView.setPressed(false);
		}
		mPressedView = view;
		if (view != null) {
			view.setPressed(true);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		View content = getChildAt(0);
		if (mSelector != null && mPressedView != null && content != null
				&& mPressedView.getParent() == content) {
			// 选中背景画在按下的条目后面
			int left = content.getLeft() + mPressedView.getLeft();
			int top = content.getTop() + mPressedView.getTop();
			mSelector.setBounds(left, top, left + mPressedView.getWidth(), top + mPressedView.getHeight());
			mSelector.setState(PRESSED_STATE);
			mSelector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mIdleCheck);
		super.onDetachedFromWindow();
	}
}

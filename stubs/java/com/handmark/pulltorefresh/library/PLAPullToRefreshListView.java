/*
 * Stand-in for the PLA variant of Chris Banes' PullToRefreshListView (not in the served
 * pulltorefresh library 2.1.1): the library's PullToRefreshBase around a
 * com.huewu.pla.lib.MultiColumnListView. As PullToRefreshListView does, it puts a second header
 * loading layout inside the list as its first header view (so list positions start after it),
 * shown instead of the outer one while refreshing with a non-empty list. The last-item-visible
 * callback fires when the list stops scrolling with its last row in view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * Wraps a MultiColumnListView in the pull-to-refresh frame. While refreshing from the start with a
 * non-empty list, it shows a loading header placed inside the list instead of the outer one.
 */
public class PLAPullToRefreshListView extends PullToRefreshBase<MultiColumnListView> {

	/** 列表里的头部加载视图（在父类构造中创建，不能有字段初始值） **/
	private LoadingLayout mListHeaderLoadingView;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PLAPullToRefreshListView(Context context) {
		super(context);
	}

	public PLAPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected MultiColumnListView createRefreshableView(Context context, AttributeSet attrs) {
		MultiColumnListView list = new MultiColumnListView(context);
		// 与外层的 id 区分开
		list.setId(android.R.id.list);
		list.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				mLastItemVisible = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
		return list;
	}

	/**
	 * Only a header loading layout is put in the list here, and always. The library's
	 * PullToRefreshListView also adds a footer one for pulls from the end, and adds neither when
	 * ptrListViewExtrasEnabled is false.
	 */
	@Override
	protected void handleStyledAttributes(TypedArray a) {
		super.handleStyledAttributes(a);
		FrameLayout frame = new FrameLayout(getContext());
		mListHeaderLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
		mListHeaderLoadingView.setVisibility(View.GONE);
		frame.addView(mListHeaderLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		mRefreshableView.addHeaderView(frame, null, false);
		setScrollingWhileRefreshingEnabled(true);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(PLA_AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	protected void onRefreshing(final boolean doScroll) {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (mListHeaderLoadingView == null || getCurrentMode() != Mode.PULL_FROM_START
				|| !getShowViewWhileRefreshing() || adapter == null || adapter.isEmpty()) {
			super.onRefreshing(doScroll);
			return;
		}
		super.onRefreshing(false);
		// 外层头部藏起来，换成列表里的
		LoadingLayout origLoadingView = getHeaderLayout();
		origLoadingView.reset();
		origLoadingView.hideAllViews();
		mListHeaderLoadingView.setVisibility(View.VISIBLE);
		mListHeaderLoadingView.refreshing();
		if (doScroll) {
			disableLoadingLayoutVisibilityChanges();
			setHeaderScroll(getScrollY() + getHeaderSize());
			mRefreshableView.setSelection(0);
			smoothScrollTo(0);
		}
	}

	@Override
	protected void onReset() {
		if (mListHeaderLoadingView != null && mListHeaderLoadingView.getVisibility() == View.VISIBLE) {
			boolean atTop = mRefreshableView.getFirstVisiblePosition() <= 1;
			getHeaderLayout().showInvisibleViews();
			mListHeaderLoadingView.setVisibility(View.GONE);
			if (atTop && getState() != State.MANUAL_REFRESHING) {
				mRefreshableView.setSelection(0);
				setHeaderScroll(-getHeaderSize());
			}
		}
		super.onReset();
	}
}

/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. The header's top padding
 * sets how much of it shows: touch moves at the top of the list grow it through the pull, release
 * and refreshing states, and onRefreshComplete hides it again. The list registers itself as its
 * own scroll listener and forwards to any listener the caller sets. When scrolling stops with the
 * last row in view, it asks for the next page. A DataSetObserver on the adapter clears the loading
 * flag so another page can be requested. The footer text follows three flags: no more data,
 * loading, or idle.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldavo.client.android.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表在顶部时下拉，松手后回调OnRefreshListener.onRefresh()，刷新完调用onRefreshComplete()收起刷新头；
 * 滚到底部停下时回调OnDownRefreshListener.onRefresh()加载下一页，适配器数据变化后可再次加载；
 * 没有更多数据时调用downFreshOver()，脚注显示“没有更多了”，直到重新设置监听或适配器。
 */
public class RefreshListView extends android.widget.ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 滚到底部加载更多 */
	public interface OnDownRefreshListener {
		void onRefresh();
	}

	/**
	 * DONE hides the header; PULL means the pull is shorter than the header; RELEASE means it
	 * reached the header height and letting go starts a refresh; REFRESHING keeps the header fully
	 * shown until onRefreshComplete.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** 拉出距离与手指移动距离之比 */
	private static final float PULL_RATIO = 0.5f;

	private View headerView;
	private ProgressBar headerProgress;
	private TextView headerText;
	/**
	 * Header height in pixels, read from a dimension resource; a top padding of minus this value
	 * hides the header.
	 */
	private int headerHeight;
	private int headerState = STATE_DONE;

	private View footerView;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerText;

	private OnRefreshListener onRefreshListener;
	private OnDownRefreshListener onDownRefreshListener;
	/**
	 * The list is its own scroll listener, so a listener set by the caller is stored here and
	 * forwarded to.
	 */
	private AbsListView.OnScrollListener outerScrollListener;

	/**
	 * Set from the start of a load until the adapter reports a change, downFreshOver runs, or the
	 * listener or adapter is set again; it blocks duplicate load requests.
	 */
	private boolean loadingMore = false;
	private boolean downOver = false;
	/**
	 * Whether the current gesture may pull the header; it is decided at ACTION_DOWN and can turn
	 * on later once the list reaches the top.
	 */
	private boolean canPull = false;
	private float startY;

	/**
	 * The adapter as it was passed in, before ListView wraps it with the header and footer;
	 * getRealCount uses it so those two rows are not counted.
	 */
	private ListAdapter observedAdapter;
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// 新数据到了：可以再加载下一页
			loadingMore = false;
			updateFooter();
		}

		@Override
		public void onInvalidated() {
			// An invalidated adapter also ends the pending load; updateFooter then hides the
			// footer if no items remain.
			loadingMore = false;
			updateFooter();
		}
	};

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.refreshlistview_header, this, false);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.refreshlistview_header_progress);
		headerText = (TextView) headerView.findViewById(R.id.refreshlistview_header_text);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.widget_refresh_header_height);
		// A negative top padding equal to the header height pushes the header above the list so it
		// starts hidden.
		setHeaderPadding(-headerHeight);
		// Adding the header and footer in the constructor puts them in place before any adapter is
		// set; neither can be selected.
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.refreshlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.refreshlistview_footer_content);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.refreshlistview_footer_progress);
		footerText = (TextView) footerView.findViewById(R.id.refreshlistview_footer_text);
		addFooterView(footerView, null, false);
		// With no adapter yet the real count is 0, so the footer content starts hidden.
		updateFooter();

		// Calls the superclass directly because the override below only stores the caller's
		// listener.
		super.setOnScrollListener(this);
	}

	/**
	 * Without this listener ACTION_MOVE never pulls the header.
	 */
	public void setonRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** 设置加载更多监听，同时重新允许加载 */
	public void setonDownRefreshListener(OnDownRefreshListener listener) {
		this.onDownRefreshListener = listener;
		downOver = false;
		loadingMore = false;
		updateFooter();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The caller's listener does not replace the list's own; onScroll and onScrollStateChanged
		// forward to it.
		outerScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			try {
				observedAdapter.unregisterDataSetObserver(dataObserver);
			} catch (IllegalStateException e) {
				// 没注册过
			}
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts paging over: more pages may be loaded again.
		downOver = false;
		loadingMore = false;
		super.setAdapter(adapter);
		// Runs after super.setAdapter so the footer reflects the new adapter's item count.
		updateFooter();
	}

	/** 下拉刷新完成，收起刷新头 */
	public void onRefreshComplete() {
		// The state is not checked, so calling this when no refresh is running also resets the
		// header.
		headerState = STATE_DONE;
		updateHeader();
		setHeaderPadding(-headerHeight);
	}

	/** 没有更多数据了 */
	public void downFreshOver() {
		// loadMore returns early from now on until setAdapter or setonDownRefreshListener clears
		// the flag.
		downOver = true;
		loadingMore = false;
		updateFooter();
	}

	private int getRealCount() {
		return observedAdapter == null ? 0 : observedAdapter.getCount();
	}

	/**
	 * Top padding sets how much header shows: -headerHeight hides it, 0 shows it fully, values in
	 * between show part of it.
	 */
	private void setHeaderPadding(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(),
				headerView.getPaddingBottom());
	}

	private void updateHeader() {
		switch (headerState) {
		case STATE_PULL:
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.refreshlistview_pull);
			break;
		case STATE_RELEASE:
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.refreshlistview_release);
			break;
		case STATE_REFRESHING:
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.refreshlistview_refreshing);
			break;
		default:
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.refreshlistview_pull);
			break;
		}
	}

	private void updateFooter() {
		// footerContent is null until init has inflated the footer.
		if (footerContent == null) {
			return;
		}
		// The flags are checked in order: no more data first, then loading, then idle.
		if (downOver) {
			footerContent.setVisibility(getRealCount() > 0 ? View.VISIBLE : View.GONE);
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.refreshlistview_nomore);
		} else if (loadingMore) {
			footerContent.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(R.string.refreshlistview_loading_more);
		} else {
			// The idle "more" hint shows only when there are items and a load-more listener
			// exists.
			footerContent.setVisibility(getRealCount() > 0 && onDownRefreshListener != null ? View.VISIBLE : View.GONE);
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.refreshlistview_more);
		}
	}

	/**
	 * Position 0 is the header row, so this checks that the header is the first visible row and
	 * its top is not above the list's padding; an empty layout with no child also counts as the
	 * top.
	 */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			canPull = isAtTop() && headerState != STATE_REFRESHING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (headerState == STATE_REFRESHING || onRefreshListener == null) {
				break;
			}
			if (!canPull && isAtTop()) {
				// 滚回顶部后开始下拉
				canPull = true;
				startY = ev.getY();
			}
			if (canPull) {
				// Worked example with a header height of 60 px: a 150 px finger move gives pull
				// 75, padding 15 and RELEASE; an 80 px move gives pull 40, padding -20 and PULL.
				int pull = (int) ((ev.getY() - startY) * PULL_RATIO);
				if (pull > 0) {
					setHeaderPadding(pull - headerHeight);
					headerState = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
					updateHeader();
					// Keeps the list at its first row while the header grows; returning true stops
					// the superclass from scrolling the list for the same move.
					setSelection(0);
					return true;
				} else if (headerState != STATE_DONE) {
					headerState = STATE_DONE;
					setHeaderPadding(-headerHeight);
					updateHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so a cancelled gesture that passed the threshold also
			// starts a refresh. Padding 0 keeps the header fully shown until onRefreshComplete.
			if (headerState == STATE_RELEASE) {
				headerState = STATE_REFRESHING;
				setHeaderPadding(0);
				updateHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (headerState == STATE_PULL) {
				headerState = STATE_DONE;
				setHeaderPadding(-headerHeight);
				updateHeader();
			}
			canPull = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires when the footer is in view:
		// for 10 items the count is 12 and the last index is 11.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			loadMore();
		}
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void loadMore() {
		// No load starts while one is pending, after downFreshOver, without a listener, with an
		// empty adapter, or during a pull refresh.
		if (loadingMore || downOver || onDownRefreshListener == null || getRealCount() == 0
				|| headerState == STATE_REFRESHING) {
			return;
		}
		// The flag is set before the callback, so if the listener adds data synchronously, the
		// observer's reset runs inside the call and is not overwritten afterwards.
		loadingMore = true;
		updateFooter();
		onDownRefreshListener.onRefresh();
	}
}

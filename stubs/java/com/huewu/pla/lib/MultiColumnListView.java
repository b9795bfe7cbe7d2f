/*
 * Stand-in for PinterestLikeAdapterView's MultiColumnListView (the library is not served): a
 * scrolling list that lays its adapter's views out in 2 columns, each next view going to the
 * shorter column (a view keeps its column until the data set is invalidated or shrinks), with
 * full-width header views above and footer views below. Positions count the headers first, then
 * the adapter's items, then the footers, as in ListView. Views are kept, not recycled; on a data
 * change each item's old view is passed back to getView as convertView.
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lays headers, then adapter views in two columns, then footers out in one scrolling container,
 * measuring and placing every child. Positions are counted as in ListView.
 */
public class MultiColumnListView extends PLA_AbsListView {

	/**
	 * Always two columns here, whatever the XML gives; the library's MultiColumnListView reads its
	 * column count from attributes.
	 */
	private static final int COLUMN_NUMBER = 2;

	/** 头/尾视图 **/
	private static final class FixedView {
		final View view;
		final boolean selectable;

		FixedView(View view, boolean selectable) {
			this.view = view;
			this.selectable = selectable;
		}
	}

	private final ArrayList<FixedView> mHeaders = new ArrayList<FixedView>();
	private final ArrayList<FixedView> mFooters = new ArrayList<FixedView>();
	private final ArrayList<View> mItemViews = new ArrayList<View>();
	private final ArrayList<Integer> mItemTypes = new ArrayList<Integer>();
	/** 每个条目所在的列，-1 未分配 **/
	private int[] mColumnOf = new int[0];

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems(false);
		}

		@Override
		public void onInvalidated() {
			fillItems(true);
		}
	};

	private Content mContent;
	private int mPendingSelection = -1;

	public MultiColumnListView(Context context) {
		super(context);
		init(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContent = new Content(context);
		super.addView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The data argument is dropped here, so a header position has no item data behind it, unlike
	 * ListView-style lists, which keep it as the item at that position.
	 */
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		mHeaders.add(new FixedView(v, isSelectable));
		syncChildren();
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooters.add(new FixedView(v, isSelectable));
		syncChildren();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mItemViews.clear();
		mItemTypes.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fillItems(true);
	}

	/** 让该位置的视图滚到顶部 **/
	public void setSelection(int position) {
		if (position < 0) {
			return;
		}
		if (mContent.isLayoutRequested() || getHeight() == 0) {
			mPendingSelection = position;
		} else {
			scrollToPosition(position);
		}
	}

	private void scrollToPosition(int position) {
		if (position >= mContent.getChildCount()) {
			position = mContent.getChildCount() - 1;
		}
		int y = position < 0 ? 0 : mContent.mTops[position];
		int max = Math.max(0, mContent.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
		scrollTo(0, Math.max(0, Math.min(y, max)));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mPendingSelection >= 0) {
			int position = mPendingSelection;
			mPendingSelection = -1;
			scrollToPosition(position);
		}
	}

	/** 从适配器取条目视图（旧视图作 convertView） **/
	private void fillItems(boolean resetColumns) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		ArrayList<View> views = new ArrayList<View>(count);
		ArrayList<Integer> types = new ArrayList<Integer>(count);
		// Every item gets a view from getView on each data change, and all of them stay attached;
		// the library's list asks only for rows coming into view and recycles scrapped views.
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View convert = null;
			if (i < mItemViews.size() && type != Adapter.IGNORE_ITEM_VIEW_TYPE
					&& mItemTypes.get(i) == type) {
				convert = mItemViews.get(i);
			}
			View view = mAdapter.getView(i, convert, mContent);
			views.add(view);
			types.add(type);
		}
		if (resetColumns || count < mItemViews.size()) {
			mColumnOf = new int[count];
			Arrays.fill(mColumnOf, -1);
		} else if (count != mColumnOf.length) {
			int old = mColumnOf.length;
			mColumnOf = Arrays.copyOf(mColumnOf, count);
			if (count > old) {
				Arrays.fill(mColumnOf, old, count, -1);
			}
		}
		mItemViews.clear();
		mItemViews.addAll(views);
		mItemTypes.clear();
		mItemTypes.addAll(types);
		syncChildren();
	}

	/** 子视图按位置排列：头、条目、尾 **/
	private void syncChildren() {
		ArrayList<View> wanted = new ArrayList<View>();
		for (FixedView f : mHeaders) {
			wanted.add(f.view);
		}
		wanted.addAll(mItemViews);
		for (FixedView f : mFooters) {
			wanted.add(f.view);
		}
		int same = 0;
		while (same < wanted.size() && same < mContent.getChildCount()
				&& mContent.getChildAt(same) == wanted.get(same)) {
			same++;
		}
		if (same < mContent.getChildCount()) {
			mContent.removeViews(same, mContent.getChildCount() - same);
		}
		for (int i = same; i < wanted.size(); i++) {
			View v = wanted.get(i);
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			mContent.addView(v);
		}
		mContent.requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return mHeaders.size() + mItemViews.size() + mFooters.size();
	}

	@Override
	public int getFirstVisiblePosition() {
		int[] range = visibleRange();
		return range == null ? 0 : range[0];
	}

	@Override
	public int getLastVisiblePosition() {
		int[] range = visibleRange();
		return range == null ? -1 : range[1];
	}

	private int[] visibleRange() {
		int top = getScrollY() + getPaddingTop() - mContent.getTop();
		int bottom = top + getHeight() - getPaddingTop() - getPaddingBottom();
		if (getHeight() == 0) {
			return null;
		}
		int first = -1, last = -1;
		int n = Math.min(mContent.getChildCount(), mContent.mTops.length);
		for (int i = 0; i < n; i++) {
			View child = mContent.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int t = mContent.mTops[i];
			int b = t + child.getMeasuredHeight();
			boolean visible = (t < bottom && b > top) || (t == b && t >= top && t <= bottom);
			if (visible) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		return first < 0 ? null : new int[] { first, last };
	}

	@Override
	protected int pointToPosition(int x, int y) {
		for (int i = 0; i < mContent.getChildCount(); i++) {
			View child = mContent.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected View getViewAt(int position) {
		return position < mContent.getChildCount() ? mContent.getChildAt(position) : null;
	}

	@Override
	protected void performClickAt(View view, int position) {
		int headers = mHeaders.size();
		int item = position - headers;
		if (position < headers) {
			if (mHeaders.get(position).selectable) {
				performItemClick(view, position, -1);
			}
		} else if (item < mItemViews.size()) {
			if (mAdapter != null && mAdapter.isEnabled(item)) {
				performItemClick(view, position, mAdapter.getItemId(item));
			}
		} else {
			int footer = item - mItemViews.size();
			if (footer < mFooters.size() && mFooters.get(footer).selectable) {
				performItemClick(view, position, -1);
			}
		}
	}

	/** 内容：头视图全宽，条目分列，尾视图全宽 **/
	private final class Content extends ViewGroup {

		int[] mTops = new int[0];
		int[] mLefts = new int[0];

		Content(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int count = getChildCount();
			mTops = new int[count];
			mLefts = new int[count];
			int headers = Math.min(mHeaders.size(), count);
			int items = Math.min(mItemViews.size(), count - headers);
			int columnWidth = width / COLUMN_NUMBER;
			int y = 0;
			int pos = 0;
			for (; pos < headers; pos++) {
				y = placeFullWidth(pos, width, y);
			}
			int[] columnHeights = new int[COLUMN_NUMBER];
			Arrays.fill(columnHeights, y);
			for (int i = 0; i < items; i++, pos++) {
				View child = getChildAt(pos);
				int column = i < mColumnOf.length ? mColumnOf[i] : -1;
				if (column < 0 || column >= COLUMN_NUMBER) {
					column = 0;
					for (int c = 1; c < COLUMN_NUMBER; c++) {
						if (columnHeights[c] < columnHeights[column]) {
							column = c;
						}
					}
					if (i < mColumnOf.length) {
						mColumnOf[i] = column;
					}
				}
				mTops[pos] = columnHeights[column];
				mLefts[pos] = column * columnWidth;
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				int hSpec = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), hSpec);
				columnHeights[column] += child.getMeasuredHeight();
			}
			for (int c = 0; c < COLUMN_NUMBER; c++) {
				y = Math.max(y, columnHeights[c]);
			}
			for (; pos < count; pos++) {
				y = placeFullWidth(pos, width, y);
			}
			setMeasuredDimension(width, resolveSize(y, heightMeasureSpec));
		}

		private int placeFullWidth(int pos, int width, int y) {
			View child = getChildAt(pos);
			mTops[pos] = y;
			mLefts[pos] = 0;
			if (child.getVisibility() == View.GONE) {
				return y;
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int wSpec = lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT
					? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int hSpec = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(wSpec, hSpec);
			return y + child.getMeasuredHeight();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int n = Math.min(getChildCount(), mTops.length);
			for (int i = 0; i < n; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(),
							mTops[i] + child.getMeasuredHeight());
				}
			}
		}

		@Override
		protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
			return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}

/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator (served only as an apklib that does not
 * compile on today's Android): a horizontally scrolling row of tabs, one per page of the ViewPager
 * it is set on, titled by the adapter's getPageTitle. Tapping a tab moves the pager to it; the
 * current page's tab is selected, underlined and scrolled into view. Page changes are forwarded
 * to the listener given to setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavo.client.android.R;

/**
 * Builds one plain TextView tab per page when setViewPager is called and again when the adapter
 * changes, then marks the current tab with setSelected and a drawn underline. Unlike the library,
 * which styles its tabs through a theme attribute and can show icons, this stub ignores the
 * AttributeSet and takes text-only tab looks from fixed app resources.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout mTabLayout;
	private final Paint mUnderlinePaint = new Paint();
	private final int mUnderlineHeight;

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mListener != null) {
				mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Selection here can only follow the pager, because setCurrentItem is private. The
			// library's public setCurrentItem also moves the pager itself.
			setCurrentItem(position);
			if (mListener != null) {
				mListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	};

	/**
	 * Rebuilds the tabs on its own when the adapter changes, whereas the library rebuilds them
	 * only when notifyDataSetChanged is called.
	 */
	private final DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildTabs();
		}
	};

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(((Integer) view.getTag()).intValue());
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Resources res = getResources();
		mUnderlineHeight = res.getDimensionPixelSize(R.dimen.stub_indicator_underline_height);
		mUnderlinePaint.setColor(res.getColor(R.color.stub_indicator_underline, context.getTheme()));
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mAdapterObserver);
		}
		mViewPager = view;
		mAdapter = view.getAdapter();
		if (mAdapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mAdapter.registerDataSetObserver(mAdapterObserver);
		view.addOnPageChangeListener(mPageListener);
		buildTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void buildTabs() {
		mTabLayout.removeAllViews();
		Resources res = getResources();
		int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[0] };
		int[] colors = new int[] { res.getColor(R.color.stub_indicator_tab_text_selected, getContext().getTheme()),
				res.getColor(R.color.stub_indicator_tab_text, getContext().getTheme()) };
		ColorStateList textColors = new ColorStateList(states, colors);
		int padH = res.getDimensionPixelSize(R.dimen.stub_indicator_tab_padding_horizontal);
		int padV = res.getDimensionPixelSize(R.dimen.stub_indicator_tab_padding_vertical);
		float textSize = res.getDimension(R.dimen.stub_indicator_tab_text_size);
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = mAdapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextColor(textColors);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setPadding(padH, padV, padH, padV);
			tab.setTag(Integer.valueOf(i));
			tab.setFocusable(true);
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		mSelectedTabIndex = -1;
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	/** 选中该页的标签并滚到可见处 **/
	private void setCurrentItem(int item) {
		int count = mTabLayout.getChildCount();
		if (count == 0) {
			return;
		}
		mSelectedTabIndex = Math.max(0, Math.min(item, count - 1));
		for (int i = 0; i < count; i++) {
			mTabLayout.getChildAt(i).setSelected(i == mSelectedTabIndex);
		}
		final View tab = mTabLayout.getChildAt(mSelectedTabIndex);
		post(new Runnable() {
			@Override
			public void run() {
				int scrollPos = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
				smoothScrollTo(Math.max(0, scrollPos), 0);
			}
		});
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mSelectedTabIndex >= 0 && mSelectedTabIndex < mTabLayout.getChildCount()) {
			// 选中标签下的横线
			View tab = mTabLayout.getChildAt(mSelectedTabIndex);
			int left = mTabLayout.getLeft() + tab.getLeft();
			int bottom = mTabLayout.getTop() + tab.getBottom();
			canvas.drawRect(left, bottom - mUnderlineHeight, left + tab.getWidth(), bottom, mUnderlinePaint);
		}
	}
}

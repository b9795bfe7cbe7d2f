/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (served only as an apklib that does not
 * compile on today's Android): a row of circles, one per page of the ViewPager it is set on, the
 * current page's circle filled and sliding along as the pager scrolls. It follows the pager's
 * adapter when its data set changes.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.daldavo.client.android.R;

/**
 * Draws one outlined circle per adapter page, three radii apart, and slides a filled circle to the
 * current page plus the scroll offset. Unlike the library, which reads radius, colors,
 * orientation, centering and snapping from styled attributes, this stub ignores the AttributeSet
 * and takes fixed app resources.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private int mCurrentPage;
	private float mPageOffset;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPage = position;
			mPageOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			if (mPageOffset == 0) {
				mCurrentPage = position;
				invalidate();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Redraws on its own when the adapter changes, whereas the library waits for a call to
	 * notifyDataSetChanged, which this stub lacks.
	 */
	private final DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		mRadius = res.getDimension(R.dimen.stub_indicator_circle_radius);
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(res.getColor(R.color.stub_indicator_circle_page, context.getTheme()));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(res.getDimension(R.dimen.stub_indicator_circle_stroke));
		mPaintStroke.setColor(res.getColor(R.color.stub_indicator_circle_stroke, context.getTheme()));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(res.getColor(R.color.stub_indicator_circle_fill, context.getTheme()));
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
		mCurrentPage = view.getCurrentItem();
		mPageOffset = 0;
		requestLayout();
		invalidate();
	}

	private int pageCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		float stroke = mPaintStroke.getStrokeWidth();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius + stroke + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		float spacing = 3 * mRadius;
		float rowWidth = (count - 1) * spacing;
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float firstX = getPaddingLeft() + innerWidth / 2f - rowWidth / 2f;
		float cy = getPaddingTop() + innerHeight / 2f;
		for (int i = 0; i < count; i++) {
			float cx = firstX + i * spacing;
			canvas.drawCircle(cx, cy, mRadius, mPaintPage);
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
		// 当前页：实心，随滑动移动
		float fillX = firstX + (mCurrentPage + mPageOffset) * spacing;
		canvas.drawCircle(fillX, cy, mRadius, mPaintFill);
	}
}

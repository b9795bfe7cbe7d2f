/*
 * Only adjusts the offscreen page limit; everything else is plain ViewPager behaviour.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 配合LazyFragmentPagerAdapter使用的ViewPager：页面只在显示时才真正创建。
 * ViewPager最少预备左右各一页，实现LazyFragmentPagerAdapter.Laziable的页面在预备时只占位，
 * 成为当前页时才加入FragmentManager（创建视图、加载数据）。
 * setOffscreenPageLimit(0)表示“只加载当前页”，这里按1交给ViewPager（ViewPager不接受0），
 * 懒加载由适配器保证。
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		// Values below 1, such as 0 or -1, become 1, while for example 3 stays 3.
		super.setOffscreenPageLimit(Math.max(1, limit));
	}
}

/*
 * Stand-in for ViewPagerIndicator's PageIndicator (served only as an apklib that does not compile
 * on today's Android): an indicator that follows the ViewPager it is set on.
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {

	/** 跟随该 ViewPager（读取其适配器，监听翻页） **/
	void setViewPager(ViewPager view);
}

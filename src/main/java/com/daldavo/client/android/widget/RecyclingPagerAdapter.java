/*
 * Keeps a pool of page views that the pager has removed and hands one back as convertView when the
 * next page is created. The pool fills in destroyItem and empties in instantiateItem. The page
 * view itself serves as the pager's key object.
 */
package com.daldavo.client.android.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 复用页面视图的PagerAdapter：子类像BaseAdapter一样实现getView(position, convertView, container)，
 * 移出的页面视图放进回收池，下次创建页面时作为convertView传回。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/**
	 * Removed page views waiting for reuse; the size is unbounded and views are taken last-in
	 * first-out.
	 */
	private final ArrayList<View> scrapViews = new ArrayList<View>();

	/** 返回position页的视图，convertView不为null时可以复用 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = null;
		if (!scrapViews.isEmpty()) {
			// Removing the last element avoids shifting the rest of the list.
			convertView = scrapViews.remove(scrapViews.size() - 1);
		}
		View view = getView(position, convertView, container);
		// getView may return a view that still has a parent; detaching it first avoids the
		// exception addView throws for a child that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// Removed pages go to the pool rather than being dropped, so a later instantiateItem
		// reuses them.
		scrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so identity comparison is enough.
		return view == object;
	}
}

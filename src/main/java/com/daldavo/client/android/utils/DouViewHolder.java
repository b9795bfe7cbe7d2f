/*
 * Holds one inflated row and caches its child views. The holder is stored as the row view's tag,
 * which is how get recognises a recycled row. getView looks each child up once with findViewById
 * and afterwards serves it from a SparseArray.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * DouAdapter 的通用 ViewHolder：一行的根布局挂在 tag 上复用，子控件按 id 查一次后缓存
 */
public class DouViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private DouViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Passing parent with attachToRoot false lets the row root's layout attributes become real
		// LayoutParams, while the ListView adds the view itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 取这一行的 holder：convertView 为空或不是本类布局时新建，否则复用
	 */
	static DouViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// layoutId is used only when inflating. A recycled row is reused whatever layout it came
		// from, so all rows of one adapter must share one layout.
		if (convertView != null && convertView.getTag() instanceof DouViewHolder) {
			return (DouViewHolder) convertView.getTag();
		}
		return new DouViewHolder(context, parent, layoutId);
	}

	/** 按 id 取这一行里的控件 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// An id that is not found is cached as null, so the lookup is tried again on the next
		// call. The cast to T is unchecked, so a wrong type shows up as a ClassCastException at
		// the caller.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * Package-private, reached by DouAdapter in the same package.
	 */
	View getConvertView() {
		return mConvertView;
	}
}

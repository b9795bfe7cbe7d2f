/*
 * Base class for list adapters that inflate one layout for every row. getView gets a recycled or
 * new DouViewHolder for mLayoutId and passes it, with the row's item, to the subclass's convert.
 * items is the only source for getCount and getItem. addMoreItems and removeAllItems change that
 * list in place and then call notifyDataSetChanged so the list redraws. A list given to the
 * constructor is kept as the same object, so changes the caller makes to it are seen too.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局 layoutId，子类在 convert 里把一条数据填到 DouViewHolder 上。
 * 分页列表用 addMoreItems 追加、removeAllItems 清空（都会刷新列表）。
 */
public abstract class DouAdapter<T> extends BaseAdapter {

	protected final Context mContext;
	/** 当前数据；构造时传 null 则从空列表开始 */
	public List<T> items;
	protected final int mLayoutId;
	/** 嵌套在外层列表某一行里时，外层行的位置（或调用处给的其它编号）；未给为 -1 */
	protected final int parentPosition;
	/** 子类显示图片时用的淡入监听 */
	protected final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public DouAdapter(Context context, int layoutId) {
		this(context, null, layoutId, -1);
	}

	public DouAdapter(Context context, List<T> items, int layoutId) {
		this(context, items, layoutId, -1);
	}

	public DouAdapter(Context context, List<T> items, int layoutId, int parentPosition) {
		this.mContext = context;
		// A null list becomes an empty ArrayList, so getCount never sees null. A list passed in
		// must support addAll and clear; a fixed-size list, for example, would throw in
		// addMoreItems.
		this.items = items == null ? new ArrayList<T>() : items;
		this.mLayoutId = layoutId;
		this.parentPosition = parentPosition;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/** 第 position 条数据；子类把 getCount 放大（补空格子）时，超出的位置为 null */
	@Override
	public T getItem(int position) {
		// Positions past the data give null, and that null is passed to convert, so subclasses
		// that enlarge getCount must handle a null item.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions; hasStableIds keeps the BaseAdapter default of false.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DouViewHolder holder = DouViewHolder.get(mContext, convertView, parent, mLayoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/** 把第 position 条数据 item 填到这一行 */
	public abstract void convert(DouViewHolder holder, T item, int position);

	/** 追加一页数据并刷新 */
	public void addMoreItems(List<T> more) {
		if (more != null && !more.isEmpty()) {
			items.addAll(more);
		}
		// Notifies even when nothing was added.
		notifyDataSetChanged();
	}

	/** 清空数据并刷新 */
	public void removeAllItems() {
		items.clear();
		notifyDataSetChanged();
	}
}

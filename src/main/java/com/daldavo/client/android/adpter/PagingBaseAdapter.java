/*
 * Generic BaseAdapter parent that owns the item list its subclasses render and a shared
 * first-display image listener. Each mutator edits the list and then calls notifyDataSetChanged so
 * attached views refresh.
 */
package com.daldavo.client.android.adpter;

import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {

	public ImageLoadingListener animateFirstListener;
    protected List<T> items;

    public PagingBaseAdapter() {
    }

    /**
     * The initializer block runs before this body, so the given list replaces the default
     * ArrayList, and later mutations write into the caller's list.
     */
    public PagingBaseAdapter(List<T> items) {
        this.items = items;
    }

    {
    	animateFirstListener = new AnimateFirstDisplayListener();
        items = new ArrayList<T>();
    }

    /**
     * Inserts at position and shifts later items, so their position-based ids move by one.
     */
    public void addItem(int position, T items) {
        this.items.add(position, items);
        notifyDataSetChanged();
    }

    public void replaceItem(int position, T items) {
        this.items.set(position, items);
        notifyDataSetChanged();
    }

    public void addItem(T t) {
        items.add(t);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void addMoreItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        items.clear();
        notifyDataSetChanged();
    }
}

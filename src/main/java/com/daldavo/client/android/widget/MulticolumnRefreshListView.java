/*
 * Each constructor inflates the same head layout and adds it as a list header once, so getHeadView
 * returns that one view from construction on.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.huewu.pla.lib.MultiColumnPullToRefreshListView;

import com.daldavo.client.android.R;

/**
 * 首页搭配用的多列下拉刷新列表：在下拉刷新头下面固定加一个列表头（layout/multicolumn_refresh_head），
 * 调用方用getHeadView()取到它填内容（专题轮播、入口、分类）。
 * 下拉刷新（OnRefreshListener、onRefreshComplete）、滚动监听、多列显示都来自MultiColumnPullToRefreshListView。
 */
public class MulticolumnRefreshListView extends MultiColumnPullToRefreshListView {

	private View headView;

	public MulticolumnRefreshListView(Context context) {
		super(context);
		initHead(context);
	}

	public MulticolumnRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHead(context);
	}

	public MulticolumnRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHead(context);
	}

	private void initHead(Context context) {
		// Inflated with this list as parent but not attached, so it gets list layout params and is
		// added only through addHeaderView.
		headView = LayoutInflater.from(context).inflate(R.layout.multicolumn_refresh_head, this, false);
		addHeaderView(headView, null, false);
	}

	/** 列表头 */
	public View getHeadView() {
		return headView;
	}
}

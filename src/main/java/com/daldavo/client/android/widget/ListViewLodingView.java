/*
 * A loading row whose show methods each set the progress bar, the text and the minimum height
 * together, so the row's look depends only on the last one called.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldavo.client.android.R;

/**
 * 下拉刷新列表底部的加载提示行。
 * showProgress：转圈+“正在加载”；showText：“已经到底了”；showMyText：自定义文字；showNoView：什么都不显示。
 */
public class ListViewLodingView extends LinearLayout {

	private ProgressBar progressBar;
	private TextView textView;
	private int minHeight;

	public ListViewLodingView(Context context) {
		super(context);
		init(context);
	}

	public ListViewLodingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		minHeight = getResources().getDimensionPixelSize(R.dimen.widget_footer_height);
		LayoutInflater.from(context).inflate(R.layout.listview_loding_view, this, true);
		progressBar = (ProgressBar) findViewById(R.id.listview_loding_progress);
		textView = (TextView) findViewById(R.id.listview_loding_text);
		// Starts hidden, with zero minimum height, until a caller shows progress or a message.
		showNoView();
	}

	/** 正在加载 */
	public void showProgress() {
		setMinimumHeight(minHeight);
		progressBar.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.listview_footer_loading);
	}

	/** 没有更多数据 */
	public void showText() {
		// Reuses the layout of showMyText, passing the string resource listview_loding_nomore.
		showMyText(getResources().getString(R.string.listview_loding_nomore));
	}

	/** 显示给定的提示文字（如网络异常） */
	public void showMyText(String text) {
		// Restores the minimum height that showNoView dropped to 0.
		setMinimumHeight(minHeight);
		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
	}

	/** 全部隐藏，不占高度 */
	public void showNoView() {
		// With both children gone and no minimum height, the row takes no space in the list.
		setMinimumHeight(0);
		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
	}
}

/*
 * A footer row with a progress bar and a text whose content follows a state number. init inflates
 * the row, caches both views and starts in the idle state.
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
 * 列表底部的“加载更多”脚注。
 * setState(0)：没有更多了；setState(1)：空闲，上拉加载更多；setState(2)：正在加载。
 */
public class ListViewFooterLinearLayout extends LinearLayout {

	/** 没有更多数据 */
	private static final int STATE_NO_MORE = 0;
	/** 空闲 */
	private static final int STATE_IDLE = 1;
	/** 正在加载 */
	private static final int STATE_LOADING = 2;

	private ProgressBar progressBar;
	private TextView textView;
	private int state = STATE_IDLE;
	private int minHeight;

	public ListViewFooterLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public ListViewFooterLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.widget_footer_bg));
		minHeight = getResources().getDimensionPixelSize(R.dimen.widget_footer_height);
		setMinimumHeight(minHeight);
		// Inflated into this layout so the progress bar and the text become its children, found by
		// id below.
		LayoutInflater.from(context).inflate(R.layout.listview_footer, this, true);
		progressBar = (ProgressBar) findViewById(R.id.listview_footer_progress);
		textView = (TextView) findViewById(R.id.listview_footer_text);
		setState(STATE_IDLE);
	}

	public void setState(int state) {
		this.state = state;
		// Brings back the height and text that progressBarMiss may have hidden, so any setState
		// call makes the footer visible again.
		setMinimumHeight(minHeight);
		textView.setVisibility(View.VISIBLE);
		switch (state) {
		case STATE_NO_MORE:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.listview_footer_nomore);
			break;
		case STATE_LOADING:
			progressBar.setVisibility(View.VISIBLE);
			textView.setText(R.string.listview_footer_loading);
			break;
		// Any value other than 0 or 2 is treated as idle and stored as 1; for example, setState(5)
		// shows the load-more text.
		default:
			this.state = STATE_IDLE;
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.listview_footer_more);
			break;
		}
	}

	/** 加载动画和文字都收起，脚注不再占高度 */
	public void progressBarMiss() {
		// Recorded as no-more; only a later setState call shows the footer again.
		state = STATE_NO_MORE;
		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		setMinimumHeight(0);
	}
}

/*
 * Shows a description with a toggle line beneath it, limiting the text to three lines when
 * collapsed. setDesc first shows every line. A posted runnable then reads the laid-out line count
 * and records collapsed or none in the static myStatus map under the given position. Later calls
 * for the same position reuse the stored status, and clicking the toggle flips between collapsed
 * and expanded. Because myStatus is static, all instances share it, and its entries stay until
 * removed.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavo.client.android.R;

import java.util.HashMap;

/**
 * 可展开/收起的说明文字：超过MAX_LINES行时先显示前几行，下面出现“展开”，点开后显示全文和“收起”。
 * 每段文字的展开状态按setDesc给的position记在静态的myStatus里（列表复用时不丢），页面退出时由调用方清空。
 */
public class CollapsibleTextViewLinearLayout extends LinearLayout implements View.OnClickListener {

	/** 收起时显示的行数 */
	private static final int MAX_LINES = 3;
	/** 文字不超过MAX_LINES行，不需要展开按钮 */
	private static final int STATUS_NONE = 0;
	/** 收起 */
	private static final int STATUS_COLLAPSED = 1;
	/** 展开 */
	private static final int STATUS_EXPANDED = 2;

	/** position -> 展开状态 */
	public static final HashMap<Integer, Integer> myStatus = new HashMap<Integer, Integer>();

	private TextView descView;
	private TextView toggleView;
	private int position;

	public CollapsibleTextViewLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public CollapsibleTextViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		descView = new TextView(context);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		descView.setTextColor(0xFF666666);
		descView.setLineSpacing(0, 1.2f);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggleView = new TextView(context);
		toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		toggleView.setTextColor(getResources().getColor(R.color.widget_accent));
		toggleView.setGravity(Gravity.RIGHT);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		toggleView.setPadding(0, pad, 0, pad);
		toggleView.setVisibility(View.GONE);
		toggleView.setOnClickListener(this);
		addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置文字
	 * @param text 文字
	 * @param bufferType TextView的BufferType
	 * @param position 这段文字的编号（记展开状态用）
	 */
	public void setDesc(CharSequence text, TextView.BufferType bufferType, int position) {
		this.position = position;
		descView.setText(text == null ? "" : text, bufferType);
		Integer status = myStatus.get(position);
		if (status == null) {
			// 还不知道有几行：先全部显示，排版后再决定
			descView.setMaxLines(Integer.MAX_VALUE);
			toggleView.setVisibility(View.GONE);
			final int pos = position;
			descView.post(new Runnable() {
				public void run() {
					// The view may have been bound to another position before the post ran, as
					// when a list reuses it. In that case the measurement would belong to the
					// wrong text, so it is dropped.
					if (CollapsibleTextViewLinearLayout.this.position != pos) {
						return;
					}
					int lines = descView.getLineCount();
					// Five lines give collapsed and three lines give none, so text of exactly
					// MAX_LINES gets no toggle.
					int s = lines > MAX_LINES ? STATUS_COLLAPSED : STATUS_NONE;
					myStatus.put(pos, s);
					applyStatus(s);
				}
			});
		} else {
			applyStatus(status);
		}
	}

	private void applyStatus(int status) {
		switch (status) {
		case STATUS_COLLAPSED:
			descView.setMaxLines(MAX_LINES);
			toggleView.setText(R.string.collapsible_expand);
			toggleView.setVisibility(View.VISIBLE);
			break;
		case STATUS_EXPANDED:
			descView.setMaxLines(Integer.MAX_VALUE);
			toggleView.setText(R.string.collapsible_collapse);
			toggleView.setVisibility(View.VISIBLE);
			break;
		// Covers STATUS_NONE and any unknown value: the full text is shown with no toggle.
		default:
			descView.setMaxLines(Integer.MAX_VALUE);
			toggleView.setVisibility(View.GONE);
			break;
		}
	}

	public void onClick(View v) {
		Integer status = myStatus.get(position);
		// Anything other than expanded becomes expanded, including a missing entry. The toggle is
		// visible only in the collapsed and expanded states, so clicks alternate between those
		// two.
		int next = (status != null && status == STATUS_EXPANDED) ? STATUS_COLLAPSED : STATUS_EXPANDED;
		myStatus.put(position, next);
		applyStatus(next);
	}
}

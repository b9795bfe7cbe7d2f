/*
 * Subclasses AutoCompleteTextView so that filtering starts from one typed character while the
 * suggestion popup never opens, leaving the adapter's filtered results for the caller to read and
 * show.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 只用来“查询”的AutoCompleteTextView：setText后用适配器的Filter按输入筛选（一个字就筛），
 * 筛选结果留在getAdapter()里由调用方放进自己的列表显示，自己不弹下拉框。
 */
public class QuAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * Each constructor sets the threshold to 1, so the adapter's filter runs as soon as the text
	 * holds a single character.
	 */
	public QuAutoCompleteTextView(Context context) {
		super(context);
		setThreshold(1);
	}

	public QuAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
	}

	public QuAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setThreshold(1);
	}

	/**
	 * Because the body is empty, the framework's own calls to open the dropdown after filtering
	 * have no effect.
	 */
	@Override
	public void showDropDown() {
		// 结果由调用方的列表显示，不弹下拉框
	}
}

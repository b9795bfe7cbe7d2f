/*
 * Loading dialog the back key can cancel, with the dim flag cleared so the screen behind stays
 * fully visible.
 */
package com.daldavo.client.android.dialog;

import android.content.Context;

import com.daldavo.client.android.R;

/**
 * 分页（ViewPager）里各页加载时的提示：背后不变暗，只在页面中间转圈，返回键可关闭
 */
public class LoadingProcessDialog4 extends LoadingProcessDialog {

	public LoadingProcessDialog4(Context context) {
		super(context, R.string.utils_loading_text, true, false);
	}
}

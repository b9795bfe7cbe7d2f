/*
 * Dimmed, non-cancelable loading dialog with utils_loading_wait_text; the back key and outside
 * touches do nothing, so code must close it.
 */
package com.daldavo.client.android.dialog;

import android.content.Context;

import com.daldavo.client.android.R;

/**
 * 订单、购物车等提交中的提示：“请稍候…”，请求完成前返回键不能关闭
 */
public class LoadingProcessDialog1 extends LoadingProcessDialog {

	public LoadingProcessDialog1(Context context) {
		super(context, R.string.utils_loading_wait_text, false, true);
	}
}

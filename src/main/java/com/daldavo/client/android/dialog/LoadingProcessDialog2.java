/*
 * Dimmed loading dialog with utils_loading_image_text; the back key and outside touches do
 * nothing, so code must close it.
 */
package com.daldavo.client.android.dialog;

import android.content.Context;

import com.daldavo.client.android.R;

/**
 * 图片处理（裁剪、合成、发布）中的提示，处理完成前返回键不能关闭
 */
public class LoadingProcessDialog2 extends LoadingProcessDialog {

	public LoadingProcessDialog2(Context context) {
		super(context, R.string.utils_loading_image_text, false, true);
	}
}

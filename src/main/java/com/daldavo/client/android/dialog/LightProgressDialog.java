/*
 * Builds a small card holding the dialog_loading_process layout with its text and colour set, for
 * callers that get it from create and then call show. The card is inflated in the constructor and
 * kept in content, and onCreate makes it the whole window, so the layout exists before the dialog
 * is first shown.
 */
package com.daldavo.client.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldavo.client.android.R;

/**
 * 轻量的进度对话框：白色小卡片上一个转圈和一行文字，由 create 生成后 show（返回键可关闭）
 */
public class LightProgressDialog extends AlertDialog {

	/**
	 * Inflated once per dialog with no parent; onCreate installs it as the content view when the
	 * dialog is first shown.
	 */
	private final View content;

	private LightProgressDialog(Context context, CharSequence message) {
		super(context, R.style.UtilsLightProgressDialog);
		content = LayoutInflater.from(context).inflate(R.layout.dialog_loading_process, null);
		content.setBackgroundResource(R.drawable.dialog_light_progress_bg);
		TextView text = (TextView) content.findViewById(R.id.loading_process_text);
		text.setText(message);
		text.setTextColor(context.getResources().getColor(R.color.sjb_text));
	}

	/** 生成带文字 message 的进度对话框 */
	public static LightProgressDialog create(Context context, CharSequence message) {
		LightProgressDialog dialog = new LightProgressDialog(context, message);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不用 AlertDialog 的标题、按钮框架，整个窗口只放这张卡片
		setContentView(content);
	}
}

/*
 * Shows a spinner with one line of text, and guards show and dismiss so that a task ending after
 * its screen is gone does not crash. show looks up the Activity behind the context and skips
 * showing while it is finishing. dismiss skips a dialog that is not showing. Window errors from
 * either call are logged instead of thrown. The protected constructor lets subclasses choose the
 * text, back-key behaviour and dimming.
 */
package com.daldavo.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldavo.client.android.R;
import com.lidroid.xutils.util.LogUtils;

/**
 * 加载中提示：屏幕中间一个转圈的进度条和一行字。后台任务开始时 show，结束时 dismiss；
 * 界面已关闭时 show/dismiss 不做任何事（任务常在界面关闭后才结束）。
 */
public class LoadingProcessDialog extends Dialog {

	public LoadingProcessDialog(Context context) {
		this(context, R.string.utils_loading_text, true, true);
	}

	/**
	 * @param messageId
	 *            进度条下的文字
	 * @param cancelable
	 *            返回键能否关闭
	 * @param dimBehind
	 *            背后的界面是否变暗
	 */
	protected LoadingProcessDialog(Context context, int messageId, boolean cancelable, boolean dimBehind) {
		super(context, R.style.UtilsLoadingDialog);
		setContentView(R.layout.dialog_loading_process);
		((TextView) findViewById(R.id.loading_process_text)).setText(messageId);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		if (window != null && !dimBehind) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	@Override
	public void show() {
		// With an application or other non-Activity context the lookup gives null, and show goes
		// ahead.
		Activity activity = findActivity(getContext());
		if (activity != null && activity.isFinishing()) {
			return;
		}
		try {
			super.show();
		} catch (WindowManager.BadTokenException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void dismiss() {
		if (!isShowing()) {
			return;
		}
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// 窗口已随界面销毁
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity; a
	 * context that is not a wrapper ends the loop with null.
	 */
	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}

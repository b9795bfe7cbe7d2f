package com.daldavo.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.daldavo.client.android.R;

public class UTDialogAnimation extends Dialog {

	private Window window = null;

	public UTDialogAnimation(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The layout is set before windowDeploy runs, so the window it adjusts already holds the
	 * content when shown.
	 */
	public void showDialog(int layoutResID, int x, int y) {
		setContentView(layoutResID);
		windowDeploy(x, y);
		setCanceledOnTouchOutside(true);//用户触摸对话框外部时，取消对话框
		show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}

	public void windowDeploy(int x, int y) {

		window = getWindow(); // 得到对话框窗口

		window.setWindowAnimations(R.style.PopupFadeAnimation); // 设置窗口弹出动画

		WindowManager.LayoutParams wl = window.getAttributes();
		// Places the dialog at x and y measured from the top-left corner of the screen instead of
		// the theme's default placement.
		wl.gravity = Gravity.TOP | Gravity.LEFT;
		wl.x = x;
		wl.y = y;

		window.setAttributes(wl);
	}

}

/*
 * Sets the layout, then places the window by gravity and the x/y offsets and shows it, closing on
 * an outside touch.
 */
package com.daldavo.client.android.dialog;

import android.content.Context;
import android.view.WindowManager;

/**
 * UTDialogAnimation 加上停靠位置：同样淡入淡出、点一下就关闭（用作首次使用的提示图），
 * 但按给定的 gravity 停靠并按 x/y 偏移
 */
public class UTDialogAddAnimation extends UTDialogAnimation {

	public UTDialogAddAnimation(Context context, int theme) {
		super(context, theme);
	}

	public void showDialog(int layoutResID, int x, int y, int gravity) {
		setContentView(layoutResID);
		// The gravity, x and y assigned after this call are the values the window gets for those
		// fields.
		windowDeploy(x, y);
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.gravity = gravity;
		wl.x = x;
		wl.y = y;
		getWindow().setAttributes(wl);
		setCanceledOnTouchOutside(true);//用户触摸对话框外部时，取消对话框
		show();
	}
}

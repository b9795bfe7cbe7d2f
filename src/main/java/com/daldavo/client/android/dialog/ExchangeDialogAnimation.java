/*
 * A dialog whose layout, screen position and enter/exit animation are chosen by the caller.
 * showDialog sets the content first, then applies the constructor's animation style and the
 * position to the window, makes outside touches cancel the dialog, and shows it.
 */
package com.daldavo.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 带进出动画的弹出框：内容布局、位置（gravity 加 x/y 偏移）和动画样式由调用处给出，
 * 如从底部滑出的拍照/相册菜单、顶部弹下的分享框、兑换输入框
 */
public class ExchangeDialogAnimation extends Dialog {

	private Window window = null;
	private final int animationStyle;

	/**
	 * @param theme
	 *            对话框样式
	 * @param animationStyle
	 *            窗口进出动画的样式
	 */
	public ExchangeDialogAnimation(Context context, int theme, int animationStyle) {
		super(context, theme);
		this.animationStyle = animationStyle;
	}

	/**
	 * 先设布局再定位，然后显示；点对话框外面关闭（调用处可再改）
	 */
	public void showDialog(int layoutResID, int x, int y, int gravity) {
		setContentView(layoutResID);
		windowDeploy(x, y, gravity);
		setCanceledOnTouchOutside(true);//用户触摸对话框外部时，取消对话框
		show();
	}

	private void windowDeploy(int x, int y, int gravity) {

		window = getWindow(); // 得到对话框窗口

		window.setWindowAnimations(animationStyle); // 设置窗口弹出动画

		WindowManager.LayoutParams wl = window.getAttributes();
		// 按 gravity 停靠，再按 x/y 偏移
		wl.gravity = gravity;
		wl.x = x;
		wl.y = y;

		window.setAttributes(wl);
	}

}

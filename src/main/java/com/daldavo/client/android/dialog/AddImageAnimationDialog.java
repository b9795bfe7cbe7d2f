/*
 * Adds nothing to its parent and passes the theme and animation style straight through to
 * ExchangeDialogAnimation.
 */
package com.daldavo.client.android.dialog;

import android.content.Context;

/**
 * 发图页的弹出框（如删除图片的确认），行为同 ExchangeDialogAnimation：
 * 布局、位置和进出动画由调用处给出
 */
public class AddImageAnimationDialog extends ExchangeDialogAnimation {

	public AddImageAnimationDialog(Context context, int theme, int animationStyle) {
		super(context, theme, animationStyle);
	}
}

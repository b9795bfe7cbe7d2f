/*
 * Builds Toasts from an inflated layout whose toast_text TextView shows the message. makeText uses
 * the app's default layout; make accepts any layout that contains that id.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavo.client.android.R;

/**
 * 应用统一样式的提示
 */
public class CustomToast {

	private CustomToast() {
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return make(context, R.layout.custom_toast, text, duration);
	}

	/**
	 * 用给定的布局做提示，布局里的 toast_text 显示文字
	 */
	static Toast make(Context context, int layout, CharSequence text, int duration) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}

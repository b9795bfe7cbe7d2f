/*
 * Builds the toast through CustomToast with the network_toast layout, then pins it to the top edge
 * across the full width with no offset.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.daldavo.client.android.R;

/**
 * 网络断开的提示，显示在屏幕顶部
 */
public class NetworkToast {

	private NetworkToast() {
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = CustomToast.make(context, R.layout.network_toast, text, duration);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		return toast;
	}
}

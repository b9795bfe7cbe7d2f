/*
 * Stand-in for Tencent's Qzone share (the QQ SDK and client are not to be had): shareToQzone
 * answers, on the main thread, as when Qzone can't be reached (onError). Callers may call it from
 * any thread.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QzoneShare {
	private static final int ERROR_UNREACHABLE = -1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final QQToken token;

	public QzoneShare(Context context, QQToken token) {
		this.token = token;
	}

	public void shareToQzone(Activity activity, final Bundle params, final IUiListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_UNREACHABLE, "无法连接QQ空间", token + " "
						+ (params == null ? null : params.getString("targetUrl"))));
			}
		});
	}
}

/*
 * Stand-in for Tencent QQ's user info request (the QQ servers are not to be had): getUserInfo
 * answers, on the main thread, as when the server can't be reached (onError).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	private static final int ERROR_UNREACHABLE = -1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_UNREACHABLE, "无法连接QQ服务",
						"get_user_info " + token));
			}
		});
	}
}

/*
 * Stand-in for Tencent QQ's user info request (the QQ servers are not to be had): getUserInfo
 * answers, on the main thread, as QQ does for a token that holds no signed-in user: complete, with
 * ret 100030 (not authorized), so the caller goes on to sign in (which the stand-in cancels).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private static final int NOT_AUTHORIZED = 100030;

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
				try {
					listener.onComplete(new JSONObject().put("ret", NOT_AUTHORIZED)
							.put("msg", "用户未授权 " + token));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}

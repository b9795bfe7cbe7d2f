/*
 * Stand-in for Tencent QQ's entry (the QQ SDK and client are not to be had). Answers reach the
 * listener on the main thread: login answers as when the user closes the sign-in page
 * (onCancel); shareToQQ answers as when QQ can't be reached (onError). With no completed
 * sign-in, getOpenId is null.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

public class Tencent {
	/** QQ 不可用时的错误号 */
	private static final int ERROR_UNREACHABLE = -1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final QQAuth auth;
	/** 只有登录完成才有，替身的登录总是取消 */
	private String openId;

	private Tencent(String appId, Context context) {
		auth = QQAuth.createInstance(appId, context);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public QQToken getQQToken() {
		return auth.getQQToken();
	}

	public String getOpenId() {
		return openId;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_UNREACHABLE, "无法连接QQ",
						params == null ? null : params.getString("targetUrl")));
			}
		});
	}
}

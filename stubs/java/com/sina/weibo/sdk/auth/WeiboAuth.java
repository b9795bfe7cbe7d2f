/*
 * Stand-in for Weibo's sign-in (the Weibo SDK and its sign-in page are not to be had): authorize
 * answers, on the main thread, as when the user closes the sign-in page: onCancel.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public void authorize(final WeiboAuthListener listener, int type) {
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

	@Override
	public String toString() {
		return "WeiboAuth(" + appKey + ", " + redirectUrl + ", " + scope + ")";
	}
}

/*
 * Stand-in for Weibo's request runner (the Weibo servers are not to be had): every request
 * answers, on the main thread, as an unreachable server would: onWeiboException.
 */
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private AsyncWeiboRunner() {
	}

	public static void requestAsync(final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		if (listener == null) {
			return;
		}
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("无法连接微博服务：" + httpMethod + " "
						+ url + " " + params));
			}
		});
	}
}

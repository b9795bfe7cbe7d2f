/*
 * Stand-in for Weibo's share SDK entry (the Weibo SDK and client are not to be had): the API it
 * makes answers as when Weibo can't be reached: registerApp and sendRequest return false and
 * nothing is shared (logged as a warning).
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {
	private static final String TAG = "WeiboShareSDK";

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				Log.w(TAG, "微博不可用，无法注册应用 " + appKey);
				return false;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				Log.w(TAG, "微博不可用，未分享 "
						+ (request == null ? null : request.transaction));
				return false;
			}
		};
	}
}

/*
 * Stand-in for WeChat's API factory (the WeChat SDK and client are not to be had): the API it
 * makes answers as when WeChat can't be reached: isWXAppInstalled, registerApp and sendReq all
 * return false and nothing is sent (logged as a warning).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, final String appId,
			boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.w(TAG, "微信不可用，无法注册应用 " + id);
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.w(TAG, "微信不可用，未发送 " + (req == null ? null : req.getClass().getSimpleName()) + "（" + appId + "）");
				return false;
			}
		};
	}
}

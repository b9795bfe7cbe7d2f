/*
 * Stand-in for WeChat's API (the WeChat SDK and client are not to be had); see WXAPIFactory for
 * how the stand-in answers.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** 向微信注册本应用，成功返回 true */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** 把请求交给微信，送出返回 true */
	boolean sendReq(BaseReq req);
}

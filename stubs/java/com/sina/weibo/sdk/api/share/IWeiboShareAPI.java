/*
 * Stand-in for Weibo's share interface (the Weibo SDK and client are not to be had); see
 * WeiboShareSDK for how the stand-in answers.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	/** 向微博客户端注册本应用，成功返回 true */
	boolean registerApp();

	/** 把分享请求交给微博客户端，送出返回 true */
	boolean sendRequest(SendMultiMessageToWeiboRequest request);
}

/*
 * Holds app-wide constants: a mutable online flag, and the Sina Weibo app credentials with their
 * authorisation callback address.
 */
package com.daldavo.client.android.config;

/**
 * 全局常量
 */
public class SjbConstants {

	/** 网络是否可用，每个界面创建时由 NetworkHttpUtils 刷新 **/
	public static boolean IS_ONLINE = true;

	/** 新浪微博应用的 key、secret 和授权回调地址 **/
	public static final String app_key = "YOUR_SINA_APP_KEY";
	public static final String app_secret = "YOUR_SINA_APP_SECRET";
	public static final String Redirec_tUrl = "http://www.fashion-app.example/sina/callback";
}

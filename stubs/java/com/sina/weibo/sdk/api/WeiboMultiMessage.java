/*
 * Stand-in for Weibo's share message (the Weibo SDK is not to be had): the text, picture and web
 * page to share together.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}

/*
 * Stand-in for WeChat's text share object (the WeChat SDK is not to be had): holds the text.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}

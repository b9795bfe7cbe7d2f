/*
 * Stand-in for WeChat's web page share object (the WeChat SDK is not to be had): holds the link.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}

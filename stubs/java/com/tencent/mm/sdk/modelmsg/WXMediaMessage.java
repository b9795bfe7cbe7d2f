/*
 * Stand-in for WeChat's share message (the WeChat SDK is not to be had): the shared object
 * (text, image or web page), title, description and thumbnail bytes.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** 可分享的对象：WXTextObject、WXImageObject、WXWebpageObject */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}

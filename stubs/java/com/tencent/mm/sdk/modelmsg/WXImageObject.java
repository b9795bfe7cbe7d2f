/*
 * Stand-in for WeChat's image share object (the WeChat SDK is not to be had): an image given by
 * its address, or a picture handed to the constructor.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
	private Bitmap image;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		this.image = bitmap;
	}

	@Override
	public String toString() {
		return "WXImageObject(" + (image != null ? image.getWidth() + "x" + image.getHeight()
				: imageUrl) + ")";
	}
}

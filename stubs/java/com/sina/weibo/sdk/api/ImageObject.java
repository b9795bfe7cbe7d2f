/*
 * Stand-in for Weibo's image share object (the Weibo SDK is not to be had): holds the picture it
 * is given.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	private Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		this.image = bitmap;
	}

	@Override
	public String toString() {
		return "ImageObject(" + (image == null ? "none" : image.getWidth() + "x" + image.getHeight())
				+ ")";
	}
}

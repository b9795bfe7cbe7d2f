/*
 * Stand-in for Weibo's web page share object (the Weibo SDK is not to be had): holds the page's
 * id, title, description, link, default text and thumbnail.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	private Bitmap thumbImage;

	public void setThumbImage(Bitmap thumb) {
		this.thumbImage = thumb;
	}

	@Override
	public String toString() {
		return "WebpageObject(" + identify + ", " + title + ", " + actionUrl + ", thumb "
				+ (thumbImage != null) + ")";
	}
}

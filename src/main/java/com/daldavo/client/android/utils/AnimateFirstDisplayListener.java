/*
 * Fades an image in over 500 ms the first time its URI finishes loading. It remembers URIs in one
 * process-wide set, so later loads of the same URI show instantly.
 */
package com.daldavo.client.android.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片第一次显示时淡入；同一地址以后再显示（如列表滚回来）不再淡入
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/** 已经显示过的图片地址，所有列表共用 */
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	private static final int FADE_IN_MILLIS = 500;

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView && imageUri != null) {
			// add returns false for a URI already present, so only the first completed load
			// animates, and nothing here clears the set.
			if (displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, FADE_IN_MILLIS);
			}
		}
	}
}

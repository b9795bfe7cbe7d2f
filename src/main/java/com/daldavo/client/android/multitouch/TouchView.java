/*
 * An ImageView fixed to FIT_XY, which stretches the image to the view's bounds regardless of
 * aspect ratio.
 */
package com.daldavo.client.android.multitouch;

import android.content.Context;
import android.widget.ImageView;

/**
 * 可以用手指拖动、缩放的模板图片，移动由设置给它的触摸监听完成
 */
public class TouchView extends ImageView {

	public TouchView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}
}

/*
 * Measures itself to keep the aspect ratio of caller-given image dimensions. Setting either
 * dimension requests a new layout. onMeasure picks a driving side from the measure-spec modes and
 * derives the other side from the ratio, after removing padding. A zero or negative dimension
 * falls back to ImageView's own measuring.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按给定宽高比例显示图片的ImageView。
 * 调用方用setImageWidth/setImageHeight给出图片的宽高（像素或比例），
 * 测量时宽度取父布局给的宽度，高度按比例算出；只给出高度时按高度算宽度。
 * 没有给出宽高时与普通ImageView一样测量。
 */
public class ScaleImageView extends ImageView {

	/**
	 * Only the ratio of these two values matters, except when neither spec limits the size, where
	 * they are used as pixel sizes.
	 */
	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Layout is requested only when the value changes.
	 */
	public void setImageWidth(int w) {
		if (imageWidth != w) {
			imageWidth = w;
			requestLayout();
		}
	}

	public void setImageHeight(int h) {
		if (imageHeight != h) {
			imageHeight = h;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageWidth <= 0 || imageHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int padW = getPaddingLeft() + getPaddingRight();
		int padH = getPaddingTop() + getPaddingBottom();
		int width;
		int height;
		// Width drives the size when it is exact, or at-most while the height is not exact.
		if (widthMode == MeasureSpec.EXACTLY
				|| (widthMode == MeasureSpec.AT_MOST && heightMode != MeasureSpec.EXACTLY)) {
			// 宽度优先：占满可用宽度，高度按比例
			width = widthSize;
			// Example: width 400 with no padding and an image of 1600x900 gives height
			// 400*900/1600 = 225. The long cast keeps the product from overflowing int.
			height = (int) ((long) Math.max(0, width - padW) * imageHeight / imageWidth) + padH;
			// Clamping the height leaves the width as it is, so the ratio is not kept in this
			// case.
			if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
				height = heightSize;
			}
		} else if (heightMode == MeasureSpec.EXACTLY) {
			// 高度固定：宽度按比例
			height = heightSize;
			// Example: height 300 with an image of 1600x900 gives width 300*1600/900 = 533 after
			// truncation.
			width = (int) ((long) Math.max(0, height - padH) * imageWidth / imageHeight) + padW;
			if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
				width = widthSize;
			}
		} else {
			// 没有任何限制：用给出的宽高
			width = imageWidth + padW;
			// This branch is reached when the width is unspecified and the height is not exact.
			height = imageHeight + padH;
			if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
				height = heightSize;
				// When the given height does not fit, the width is derived again from the clamped
				// height so the ratio holds.
				width = (int) ((long) Math.max(0, height - padH) * imageWidth / imageHeight) + padW;
			}
		}
		setMeasuredDimension(width, height);
	}
}

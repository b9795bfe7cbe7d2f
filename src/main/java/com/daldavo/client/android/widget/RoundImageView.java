/*
 * Adds a white ring to CircleImageView by overriding its onDrawBorder hook and drawing a stroked
 * circle at the center that the superclass reports.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 带白色描边的圆形头像：图片裁成圆，外圈画一道白边。
 */
public class RoundImageView extends CircleImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float borderWidth;

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Converts 1.5 dp to pixels: at density 2.0 the stroke is 3 px wide.
		borderWidth = 1.5f * getResources().getDisplayMetrics().density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDrawBorder(Canvas canvas, float diameter) {
		// A stroke is centered on its path, so the radius shrinks by half the width to keep the
		// ring inside the diameter: diameter 100 and width 3 give r 48.5, with the outer edge at
		// 50.
		float r = diameter / 2f - borderWidth / 2f;
		// Skips drawing when the view is too small for the ring.
		if (r > 0) {
			canvas.drawCircle(getCenterX(), getCenterY(), r, borderPaint);
		}
	}
}

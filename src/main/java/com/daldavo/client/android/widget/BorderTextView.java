/*
 * Draws a rounded-rectangle outline around a TextView's text. In the chosen state it first fills
 * the same rectangle, and both the text colour and the outline colour follow isChoose. Every
 * constructor runs init, which sizes the corner radius and stroke from screen density; setIsChoose
 * recolours through applyColor. onDraw paints the fill, then the border, then the text via super,
 * so the text lies on top.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带圆角边框的标签文字，可选中：选中时边框和文字用强调色并填充浅底，未选中时灰色边框。
 * 选中状态由调用方用setIsChoose切换后invalidate重画。
 */
public class BorderTextView extends TextView {

	private static final int COLOR_NORMAL = 0xFF999999;
	private static final int COLOR_CHOOSE = 0xFFFE9998;
	private static final int FILL_CHOOSE = 0x22FE9998;

	private boolean isChoose = false;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float radius;

	public BorderTextView(Context context) {
		super(context);
		init();
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BorderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		borderPaint.setStyle(Paint.Style.STROKE);
		// The stroke is at least one pixel wide: on a density-1.5 screen it is 1.5 px, while on
		// density 0.75 it stays at 1.
		borderPaint.setStrokeWidth(Math.max(1f, density));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(FILL_CHOOSE);
		applyColor();
	}

	public boolean getIsChoose() {
		return isChoose;
	}

	public void setIsChoose(boolean isChoose) {
		this.isChoose = isChoose;
		applyColor();
	}

	private void applyColor() {
		setTextColor(isChoose ? COLOR_CHOOSE : COLOR_NORMAL);
		borderPaint.setColor(isChoose ? COLOR_CHOOSE : COLOR_NORMAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the rectangle's edge, so the rectangle is inset by half the
		// stroke to keep the whole stroke inside the view. With a 2 px stroke the rectangle runs
		// from 1 to width-1.
		float half = borderPaint.getStrokeWidth() / 2f;
		rect.set(half, half, getWidth() - half, getHeight() - half);
		if (isChoose) {
			canvas.drawRoundRect(rect, radius, radius, fillPaint);
		}
		canvas.drawRoundRect(rect, radius, radius, borderPaint);
		super.onDraw(canvas);
	}
}

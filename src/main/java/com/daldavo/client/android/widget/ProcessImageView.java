/*
 * isLoading decides from the current drawable whether the image has arrived. Setting an image or
 * attaching to a window restarts a self-posting runnable that turns the arc and redraws while
 * attached and still loading. onDraw paints the mask and arc over the image only while loading.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

/**
 * 加载图片时显示进度的ScaleImageView。
 * 还没有拿到图片（没有drawable或不是位图）时，在图片上盖一层半透明蒙层并画一个转动的进度圈；
 * 图片设置上来后进度圈消失。宽高比例同ScaleImageView。
 */
public class ProcessImageView extends ScaleImageView {

	/**
	 * With 30 degrees per step and a frame every 50 ms, the arc turns once in 12 frames, which is
	 * 600 ms.
	 */
	private static final long FRAME_DELAY = 50;
	/**
	 * Length of the moving arc in degrees, a quarter of the circle.
	 */
	private static final int SWEEP = 90;

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private int startAngle = 0;
	private boolean attached = false;

	private final Runnable spin = new Runnable() {
		public void run() {
			// Stops posting itself once the view is detached or the image is in, so no frames run
			// for a loaded or hidden view.
			if (attached && isLoading()) {
				startAngle = (startAngle + 30) % 360;
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public ProcessImageView(Context context) {
		super(context);
		initPaint();
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ProcessImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		float density = getResources().getDisplayMetrics().density;
		maskPaint.setColor(0x55000000);
		maskPaint.setStyle(Paint.Style.FILL);
		trackPaint.setColor(0x66FFFFFF);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(3 * density);
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3 * density);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** 是否还在等图片 */
	public boolean isLoading() {
		Drawable d = getDrawable();
		if (d == null) {
			return true;
		}
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap() == null;
		}
		if (d instanceof TransitionDrawable) {
			// 淡入显示时也算已经拿到图片
			return false;
		}
		// 占位图（颜色、shape等）
		return d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || !(d.getCurrent() instanceof BitmapDrawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		restartSpin();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		restartSpin();
	}

	private void restartSpin() {
		// Removed first so repeated image changes never leave two chains posting at once, which
		// would make the arc spin twice as fast.
		removeCallbacks(spin);
		if (attached && isLoading()) {
			postDelayed(spin, FRAME_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		restartSpin();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		removeCallbacks(spin);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isLoading()) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		canvas.drawRect(0, 0, w, h, maskPaint);
		// The radius is an eighth of the shorter side; for example, 400x300 gives 37.5px, a 75px
		// circle centred in the view.
		float radius = Math.min(w, h) / 8f;
		float cx = w / 2f;
		float cy = h / 2f;
		arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawOval(arcRect, trackPaint);
		canvas.drawArc(arcRect, startAngle, SWEEP, false, arcPaint);
	}
}

/*
 * Draws the ImageView's drawable clipped to a circle that fits the padded content area, scaling
 * the image to cover the circle and centring it. Each way of setting an image, and each size
 * change, clears the cached bitmap and shader. onDraw then rebuilds them lazily through
 * setupShader on the next draw. If no bitmap can be obtained, drawing falls back to the plain
 * ImageView, and subclasses may add a border through onDrawBorder.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

/**
 * 圆形图片（头像）：把图片按centerCrop缩放后裁成内切圆画出来。
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Bitmap bitmap;
	private BitmapShader shader;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetBitmap();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetBitmap();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetBitmap();
	}

	private void resetBitmap() {
		bitmap = null;
		shader = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetBitmap();
	}

	/** 圆的直径（去掉内边距后宽高的较小者） */
	protected float getCircleDiameter() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// A negative size, when padding exceeds the view, is clamped to 0, and onDraw then draws
		// nothing.
		return Math.max(0, Math.min(w, h));
	}

	protected float getCenterX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	protected float getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	/** 取出要画的位图：位图drawable直接用，其它drawable先画到位图上 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			// Drawables with no intrinsic size are rendered into a square as large as the circle.
			// The square is at least 1x1, so createBitmap always gets a positive size.
			if (w <= 0 || h <= 0) {
				w = Math.max(1, (int) getCircleDiameter());
				h = w;
			}
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bm);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(c);
			return bm;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}
	}

	private void setupShader(float diameter) {
		bitmap = getBitmapFromDrawable(getDrawable());
		if (bitmap == null) {
			shader = null;
			return;
		}
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		// Taking the larger ratio makes the image cover the circle. For example, a 200x100 bitmap
		// in a 100 px circle gets scale max(0.5, 1) = 1. The translate below then shifts it by
		// (100-200)/2 = -50 px, so its middle is kept.
		float scale = Math.max(diameter / bw, diameter / bh);
		float left = getCenterX() - diameter / 2f;
		float top = getCenterY() - diameter / 2f;
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(left + (diameter - bw * scale) / 2f, top + (diameter - bh * scale) / 2f);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float diameter = getCircleDiameter();
		if (getDrawable() == null || diameter <= 0) {
			return;
		}
		// The shader stays cached until resetBitmap clears it, so the bitmap is fetched and the
		// matrix computed only once per image and size.
		if (shader == null) {
			setupShader(diameter);
		}
		// A shader that is still null means no bitmap could be obtained, so ImageView draws the
		// drawable the usual way.
		if (shader == null) {
			super.onDraw(canvas);
			return;
		}
		canvas.drawCircle(getCenterX(), getCenterY(), diameter / 2f, bitmapPaint);
		onDrawBorder(canvas, diameter);
	}

	/** 子类可以在圆外画边框 */
	protected void onDrawBorder(Canvas canvas, float diameter) {
	}
}

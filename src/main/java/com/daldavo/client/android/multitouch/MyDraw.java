/*
 * Base view that draws into an offscreen bitmap and copies that bitmap to the screen on each
 * onDraw.
 */
package com.daldavo.client.android.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

/**
 * 裁剪框的画板：子类在 bitmap 上用 canvas 和 paint 画点和线，onDraw 把 bitmap 显示出来。
 * downPoint、movePoint、upPoint 是手指按下、移动、抬起的位置，downState、moveState 是按中的点或边的序号，-1 表示没有
 */
public class MyDraw extends View {

	protected Bitmap bitmap;
	protected Canvas canvas;
	protected Paint paint;
	protected Point downPoint = new Point();
	protected Point movePoint = new Point();
	protected Point upPoint = new Point();
	protected int downState = -1;
	protected int moveState = -1;

	public MyDraw(Context context, int width, int height) {
		super(context);
		// The bitmap size is fixed here; drawing outside width x height is clipped. Both values
		// must be positive or createBitmap throws.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Only anti-aliasing and round caps are set; colour and stroke width stay at the Paint
		// defaults.
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas viewCanvas) {
		super.onDraw(viewCanvas);
		// Changes drawn into bitmap appear only after the view is invalidated and this runs again.
		viewCanvas.drawBitmap(bitmap, 0, 0, null);
	}
}

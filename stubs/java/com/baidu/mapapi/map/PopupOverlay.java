/*
 * Stand-in for Baidu's popup overlay (the SDK is not to be had): one picture shown above a point
 * of the map view it is made for (the latest PopupOverlay made for a map view is the one it
 * shows). A tap on the shown picture, while the map's clicks are enabled, calls the listener
 * with index 0.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private final RectF shownRect = new RectF();
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.setPopup(this);
	}

	/**
	 * Shows the picture centred above the point, its bottom yOffset pixels above the point.
	 */
	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
		mapView.postInvalidate();
	}

	public void hidePop() {
		bitmap = null;
		point = null;
		shownRect.setEmpty();
		mapView.postInvalidate();
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		if (bitmap == null || point == null || bitmap.isRecycled()) {
			shownRect.setEmpty();
			return;
		}
		PointF pt = new PointF();
		view.toPixels(point, pt);
		float left = pt.x - bitmap.getWidth() / 2f;
		float bottom = pt.y - yOffset;
		shownRect.set(left, bottom - bitmap.getHeight(), left + bitmap.getWidth(), bottom);
		canvas.drawBitmap(bitmap, left, shownRect.top, null);
	}

	/** 点击落在弹出图上时回调，返回是否命中 */
	boolean onTap(float x, float y) {
		if (bitmap == null || !shownRect.contains(x, y)) {
			return false;
		}
		if (listener != null) {
			listener.onClickedPopup(0);
		}
		return true;
	}
}

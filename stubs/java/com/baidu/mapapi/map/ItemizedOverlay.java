/*
 * Stand-in for Baidu's itemized overlay (the SDK is not to be had): draws each item's marker
 * (or the default marker, or a plain red dot when there is neither) with its bottom centre on
 * the item's point, and the item's title, if any, below it.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	/** 添加一个标注；地图在下次绘制时画出 */
	public void addItem(T item) {
		items.add(item);
		if (mapView != null) {
			mapView.postInvalidate();
		}
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		float density = view.getResources().getDisplayMetrics().density;
		PointF pt = new PointF();
		Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
		dot.setColor(0xFFD63B2F);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(0xFF222222);
		text.setTextSize(12 * density);
		text.setTextAlign(Paint.Align.CENTER);
		for (T item : items) {
			if (item.getPoint() == null) {
				continue;
			}
			view.toPixels(item.getPoint(), pt);
			Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
			if (marker == null) {
				canvas.drawCircle(pt.x, pt.y, 6 * density, dot);
			} else {
				Rect b = marker.getBounds();
				if (b.isEmpty()) {
					marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
					b = marker.getBounds();
				}
				canvas.save();
				canvas.translate(pt.x - b.exactCenterX(), pt.y - b.bottom);
				marker.draw(canvas);
				canvas.restore();
			}
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				canvas.drawText(title, pt.x, pt.y + 14 * density, text);
			}
		}
	}
}

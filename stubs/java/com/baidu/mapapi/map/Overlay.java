/*
 * Stand-in for Baidu's map overlay base (the SDK is not to be had): what MapView.getOverlays()
 * holds; each kind draws itself plainly on the map view's canvas. Also the shared route drawing
 * of RouteOverlay and TransitOverlay.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public abstract class Overlay {

	abstract void draw(Canvas canvas, MapView mapView);

	/** 点集的纬度跨度（微度） */
	static int latSpanE6(List<GeoPoint> points) {
		if (points == null || points.isEmpty()) {
			return 0;
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			min = Math.min(min, p.getLatitudeE6());
			max = Math.max(max, p.getLatitudeE6());
		}
		return max - min;
	}

	/** 点集的经度跨度（微度） */
	static int lonSpanE6(List<GeoPoint> points) {
		if (points == null || points.isEmpty()) {
			return 0;
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			min = Math.min(min, p.getLongitudeE6());
			max = Math.max(max, p.getLongitudeE6());
		}
		return max - min;
	}

	/**
	 * Draws a route: a line through the points in the given colour, a green dot at the start, a
	 * red dot at the end, and the label (e.g. its length) beside the line's middle.
	 */
	static void drawRoute(Canvas canvas, MapView mapView, List<GeoPoint> points, int color,
			String label) {
		if (points == null || points.isEmpty()) {
			return;
		}
		float density = mapView.getResources().getDisplayMetrics().density;
		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(5 * density);
		line.setStrokeCap(Paint.Cap.ROUND);
		line.setStrokeJoin(Paint.Join.ROUND);
		line.setColor(color);

		Path path = new Path();
		PointF pt = new PointF();
		float firstX = 0, firstY = 0, lastX = 0, lastY = 0;
		for (int i = 0; i < points.size(); i++) {
			mapView.toPixels(points.get(i), pt);
			if (i == 0) {
				path.moveTo(pt.x, pt.y);
				firstX = pt.x;
				firstY = pt.y;
			} else {
				path.lineTo(pt.x, pt.y);
			}
			lastX = pt.x;
			lastY = pt.y;
		}
		canvas.drawPath(path, line);

		Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
		dot.setColor(0xFF2E9E44); // 起点绿
		canvas.drawCircle(firstX, firstY, 7 * density, dot);
		dot.setColor(0xFFD63B2F); // 终点红
		canvas.drawCircle(lastX, lastY, 7 * density, dot);

		if (label != null && label.length() > 0) {
			Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
			text.setTextSize(13 * density);
			text.setColor(0xFF222222);
			Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
			back.setColor(0xE6FFFFFF);
			float w = text.measureText(label);
			float x = (firstX + lastX) / 2 + 6 * density;
			float y = (firstY + lastY) / 2 - 6 * density;
			canvas.drawRect(x - 3 * density, y - 14 * density, x + w + 3 * density, y + 4 * density,
					back);
			canvas.drawText(label, x, y, text);
		}
	}

	/** 距离的文字：不足一公里用米，否则公里 */
	static String distanceText(int metres) {
		if (metres < 1000) {
			return metres + "米";
		}
		return String.format(java.util.Locale.CHINA, "%.1f公里", metres / 1000f);
	}
}

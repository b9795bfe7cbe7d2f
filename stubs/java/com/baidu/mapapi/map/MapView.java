/*
 * Stand-in for Baidu's map view (the SDK and its map tiles are not to be had): a plain android
 * View that draws a blank, gridded sketch map in web-Mercator projection and, on it, the overlays
 * in getOverlays() (markers, routes) and the popup of its PopupOverlay. It starts centred on the
 * location stand-in's test position (LocationClient.TEST_LATITUDE / TEST_LONGITUDE) at zoom 12.
 * Gestures: drag pans (unless the controller switched scrolling off), double tap zooms in at the
 * tap (if double-click zooming is on), a tap on the popup calls its listener (if clicks are
 * enabled), and the built-in "+" / "-" buttons at the bottom right zoom (if shown).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state as a centre latitude and longitude plus a zoom level, changed by the
 * controller's package-private setters, by the gesture callbacks and by onRestoreInstanceState,
 * and maps that state to pixels with web-Mercator helpers over a world of 256 × density × 2^zoom
 * pixels. Overlays and the popup place their points through toPixels, which measures each point
 * from the view's centre. animateTo eases the centre to its target over 300 ms, reposting a step
 * every 16 ms; it jumps straight there when the view is paused, destroyed or has no width yet. A
 * drag, a zoom at a tap, a restore or destroy cancels a running move, while onPause jumps to its
 * end. A zoomToSpan made before the view has a size is held and replayed in onSizeChanged.
 */
public class MapView extends View {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;
	private static final double MAX_LATITUDE = 85.0;
	private static final long ANIMATION_MS = 300;
	private static final String KEY_LATITUDE = "com.baidu.mapapi.map.MapView.latitude";
	private static final String KEY_LONGITUDE = "com.baidu.mapapi.map.MapView.longitude";
	private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final float density;
	private final float tileSize;
	private final GestureDetector gestures;
	private final Paint gridPaint = new Paint();
	private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF zoomInRect = new RectF();
	private final RectF zoomOutRect = new RectF();

	private double centerLat = LocationClient.TEST_LATITUDE;
	private double centerLon = LocationClient.TEST_LONGITUDE;
	private int zoom = 12;
	private PopupOverlay popup;

	private boolean builtInZoomControls = true;
	private boolean doubleClickZooming = true;
	private boolean clickEnabled = true;
	private boolean scrollEnabled = true;
	private boolean paused;
	private boolean destroyed;

	/** zoomToSpan before the view has a size: applied once it has one */
	private int pendingLatSpanE6 = -1;
	private int pendingLonSpanE6 = -1;

	/** animateTo in progress */
	private double animFromLat, animFromLon, animToLat, animToLon;
	private long animStart;
	private boolean animating;
	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			if (!animating) {
				return;
			}
			float f = Math.min(1f, (SystemClock.uptimeMillis() - animStart) / (float) ANIMATION_MS);
			f = 1f - (1f - f) * (1f - f); // 减速
			centerLat = animFromLat + (animToLat - animFromLat) * f;
			centerLon = animFromLon + (animToLon - animFromLon) * f;
			if (f >= 1f) {
				animating = false;
			} else {
				postOnAnimationCompat(this);
			}
			invalidate();
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
		tileSize = 256 * density;
		gridPaint.setColor(0xFFDDD8CC);
		gridPaint.setStrokeWidth(1);
		buttonPaint.setColor(0xEEFFFFFF);
		textPaint.setColor(0xFF555555);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setClickable(true);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!scrollEnabled) {
					return false;
				}
				stopAnimation();
				panBy(dx, dy);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return onTap(e.getX(), e.getY());
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!doubleClickZooming) {
					return false;
				}
				zoomAt(zoom + 1, e.getX(), e.getY());
				return true;
			}
		});
	}

	public MapController getController() {
		return controller;
	}

	/** 地图上的图层，按加入次序画出；改动后调用 refresh() */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** 按当前图层重画 */
	public void refresh() {
		if (!destroyed) {
			postInvalidate();
		}
	}

	/** 是否显示右下角的缩放按钮 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
		invalidate();
	}

	public void setDoubleClickZooming(boolean on) {
		doubleClickZooming = on;
	}

	/** 暂停：停下进行中的移动（直接到终点） */
	public void onPause() {
		paused = true;
		if (animating) {
			stopAnimation();
			centerLat = animToLat;
			centerLon = animToLon;
		}
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	/** 释放：清掉图层和弹出框，此后不再绘制和响应手势 */
	public void destroy() {
		stopAnimation();
		overlays.clear();
		popup = null;
		destroyed = true;
		invalidate();
	}

	/** 保存中心点和缩放级别 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putDouble(KEY_LATITUDE, centerLat);
		outState.putDouble(KEY_LONGITUDE, centerLon);
		outState.putInt(KEY_ZOOM, zoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_ZOOM)) {
			return;
		}
		stopAnimation();
		centerLat = savedInstanceState.getDouble(KEY_LATITUDE, centerLat);
		centerLon = savedInstanceState.getDouble(KEY_LONGITUDE, centerLon);
		zoom = clampZoom(savedInstanceState.getInt(KEY_ZOOM, zoom));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (destroyed) {
			return false;
		}
		gestures.onTouchEvent(event);
		return true;
	}

	// ---- used by MapController and the overlays ----

	void setPopup(PopupOverlay popup) {
		this.popup = popup;
	}

	void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	void setZoomLevel(int level) {
		zoom = clampZoom(level);
		invalidate();
	}

	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingLatSpanE6 = latSpanE6;
			pendingLonSpanE6 = lonSpanE6;
			return;
		}
		double latSpan = Math.abs(latSpanE6) / 1E6;
		double lonSpan = Math.abs(lonSpanE6) / 1E6;
		double maxW = getWidth() * 0.9;
		double maxH = getHeight() * 0.9;
		int level = MAX_ZOOM;
		for (; level > MIN_ZOOM; level--) {
			double world = worldSize(level);
			double w = lonSpan / 360d * world;
			double h = Math.abs(worldY(centerLat + latSpan / 2, world)
					- worldY(centerLat - latSpan / 2, world));
			if (w <= maxW && h <= maxH) {
				break;
			}
		}
		setZoomLevel(level);
	}

	void animateTo(GeoPoint point) {
		double lat = clampLat(point.getLatitudeE6() / 1E6);
		double lon = point.getLongitudeE6() / 1E6;
		stopAnimation();
		if (paused || destroyed || getWidth() == 0) {
			centerLat = lat;
			centerLon = lon;
			invalidate();
			return;
		}
		animFromLat = centerLat;
		animFromLon = centerLon;
		animToLat = lat;
		animToLon = lon;
		animStart = SystemClock.uptimeMillis();
		animating = true;
		postOnAnimationCompat(animationStep);
	}

	/** 经纬度点在本视图上的像素位置 */
	void toPixels(GeoPoint point, PointF out) {
		double world = worldSize(zoom);
		double lat = clampLat(point.getLatitudeE6() / 1E6);
		double lon = point.getLongitudeE6() / 1E6;
		out.x = (float) (worldX(lon, world) - worldX(centerLon, world) + getWidth() / 2d);
		out.y = (float) (worldY(lat, world) - worldY(centerLat, world) + getHeight() / 2d);
	}

	// ---- drawing ----

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = 36 * density;
		float margin = 10 * density;
		zoomInRect.set(w - margin - size, h - margin - 2 * size, w - margin, h - margin - size);
		zoomOutRect.set(w - margin - size, h - margin - size, w - margin, h - margin);
		if (pendingLatSpanE6 >= 0 && w > 0 && h > 0) {
			int lat = pendingLatSpanE6;
			int lon = pendingLonSpanE6;
			pendingLatSpanE6 = -1;
			pendingLonSpanE6 = -1;
			zoomToSpan(lat, lon);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		if (destroyed) {
			return;
		}
		drawGrid(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this);
		}
		if (popup != null) {
			popup.draw(canvas, this);
		}
		textPaint.setTextSize(11 * density);
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("示意地图 · 级别 " + zoom, 6 * density, getHeight() - 6 * density, textPaint);
		if (builtInZoomControls) {
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(22 * density);
			drawButton(canvas, zoomInRect, "+");
			drawButton(canvas, zoomOutRect, "-");
		}
	}

	private void drawGrid(Canvas canvas) {
		double world = worldSize(zoom);
		double left = worldX(centerLon, world) - getWidth() / 2d;
		double top = worldY(centerLat, world) - getHeight() / 2d;
		float step = tileSize / 2;
		float x0 = (float) -(((left % step) + step) % step);
		float y0 = (float) -(((top % step) + step) % step);
		for (float x = x0; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (float y = y0; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
	}

	private void drawButton(Canvas canvas, RectF rect, String label) {
		canvas.drawRoundRect(rect, 4 * density, 4 * density, buttonPaint);
		canvas.drawText(label, rect.centerX(), rect.centerY() + 8 * density, textPaint);
	}

	// ---- gestures ----

	private boolean onTap(float x, float y) {
		if (builtInZoomControls && zoomInRect.contains(x, y)) {
			setZoomLevel(zoom + 1);
			return true;
		}
		if (builtInZoomControls && zoomOutRect.contains(x, y)) {
			setZoomLevel(zoom - 1);
			return true;
		}
		return clickEnabled && popup != null && popup.onTap(x, y);
	}

	private void panBy(float dx, float dy) {
		double world = worldSize(zoom);
		setCenterFromWorld(worldX(centerLon, world) + dx, worldY(centerLat, world) + dy, world);
		invalidate();
	}

	/** 改变缩放级别，并保持 (x, y) 下的地点不动 */
	private void zoomAt(int level, float x, float y) {
		level = clampZoom(level);
		if (level == zoom) {
			return;
		}
		stopAnimation();
		double world = worldSize(zoom);
		double px = worldX(centerLon, world) + x - getWidth() / 2d;
		double py = worldY(centerLat, world) + y - getHeight() / 2d;
		double scale = Math.pow(2, level - zoom);
		double newWorld = worldSize(level);
		zoom = level;
		setCenterFromWorld(px * scale - (x - getWidth() / 2d), py * scale - (y - getHeight() / 2d),
				newWorld);
		invalidate();
	}

	private void setCenterFromWorld(double x, double y, double world) {
		double lon = x / world * 360d - 180d;
		lon = ((lon + 180d) % 360d + 360d) % 360d - 180d;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		centerLon = lon;
		centerLat = clampLat(lat);
	}

	private void stopAnimation() {
		animating = false;
		removeCallbacks(animationStep);
	}

	private void postOnAnimationCompat(Runnable r) {
		postDelayed(r, 16);
	}

	// ---- projection (web Mercator, world of tileSize * 2^zoom pixels) ----

	private double worldSize(int level) {
		return tileSize * Math.pow(2, level);
	}

	private static double worldX(double lon, double world) {
		return (lon + 180d) / 360d * world;
	}

	private static double worldY(double lat, double world) {
		double r = Math.toRadians(clampLat(lat));
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * world;
	}

	private static double clampLat(double lat) {
		return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
	}

	private static int clampZoom(int level) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
	}
}

/*
 * Extends the Baidu MapView to show the application's last known position as a blue dot on a
 * one-item overlay, which is always moved to the end of the overlay list so it is drawn last. The
 * constructors add the dot and animate the map to it. refresh re-adds the dot without moving the
 * map, so callers that clear the overlays get it back. The overlay is rebuilt only when the
 * position in microdegrees differs from the one cached in markedLatE6 and markedLonE6.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.gps.LocationInfo;

/**
 * 显示“我的位置”的地图：打开时以应用保存的当前位置为中心，并总在最上层标出当前位置
 * （页面清掉图层换上路线或标注后，refresh() 时重新加上）。
 */
@SuppressLint("Instantiatable")
class MyLocationMapView extends MapView {

	/** 我的位置图层 **/
	private ItemizedOverlay<OverlayItem> myLocationOverlay;
	/** 已标出的位置（微度），位置没变就不重建图层 **/
	private int markedLatE6 = Integer.MIN_VALUE;
	/**
	 * Integer.MIN_VALUE lies outside any real microdegree coordinate, so the first real position
	 * always counts as new.
	 */
	private int markedLonE6 = Integer.MIN_VALUE;

	public MyLocationMapView(Context context) {
		super(context);
		showMyLocation(true);
	}

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showMyLocation(true);
	}

	public MyLocationMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		showMyLocation(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 地图自己处理拖动和点击，不让外层视图拿走触摸
		super.onTouchEvent(event);
		// Returning true claims every touch event for the map, whatever the superclass returned.
		return true;
	}

	@Override
	public void refresh() {
		// Runs before super.refresh so the redraw already includes the re-added dot.
		showMyLocation(false);
		super.refresh();
	}

	/**
	 * 取应用中的当前位置，放到图层最上面；center 为 true 时把地图移到该点。
	 */
	private void showMyLocation(boolean center) {
		try {
			GeoPoint point = currentLocation();
			if (point == null) {
				return;
			}
			if (myLocationOverlay == null || point.getLatitudeE6() != markedLatE6
					|| point.getLongitudeE6() != markedLonE6) {
				// Removes the old overlay before adding its replacement, so there is only ever one
				// location overlay.
				getOverlays().remove(myLocationOverlay);
				myLocationOverlay = new ItemizedOverlay<OverlayItem>(null, this);
				OverlayItem item = new OverlayItem(point, "我的位置", null);
				item.setMarker(locationDot());
				myLocationOverlay.addItem(item);
				markedLatE6 = point.getLatitudeE6();
				markedLonE6 = point.getLongitudeE6();
			}
			// 保持在最后一层，画在路线和标注之上
			getOverlays().remove(myLocationOverlay);
			getOverlays().add(myLocationOverlay);
			if (center) {
				getController().animateTo(point);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/** 应用最近一次定位结果；还没有定位结果时为 null **/
	private GeoPoint currentLocation() {
		Context app = getContext().getApplicationContext();
		if (!(app instanceof BaseApplication)) {
			return null;
		}
		LocationInfo location = ((BaseApplication) app).getmLocation();
		if (location == null
				|| (location.getLatitude() == 0 && location.getLongitude() == 0)) {
			return null;
		}
		// Converts degrees to microdegrees with truncation. Example: 31.2304567 becomes 31230456.
		return new GeoPoint((int) (location.getLatitude() * 1e6),
				(int) (location.getLongitude() * 1e6));
	}

	/** 蓝色圆点，底边中点落在位置上 **/
	private ShapeDrawable locationDot() {
		// 16dp in pixels. Example: at density 2 the dot is 32 pixels.
		int size = (int) (16 * getResources().getDisplayMetrics().density);
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(0xFF2F7FD6);
		dot.setIntrinsicWidth(size);
		dot.setIntrinsicHeight(size);
		dot.setBounds(0, 0, size, size);
		return dot;
	}
}

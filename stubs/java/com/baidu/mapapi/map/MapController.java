/*
 * Stand-in for Baidu's map controller (the SDK is not to be had): moves and zooms the MapView it
 * belongs to, and switches its gestures. The stand-in map does not rotate, so the rotation
 * switch is only kept.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	private boolean rotationGesturesEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** 缩放级别 3～19，越大越细 */
	public void setZoom(int level) {
		mapView.setZoomLevel(level);
	}

	/** 是否响应点击（弹出框的点击） */
	public void enableClick(boolean enabled) {
		mapView.setClickEnabled(enabled);
	}

	/** 取能装下这一经纬度跨度的最大缩放级别 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.zoomToSpan(latSpanE6, lonSpanE6);
	}

	/** 平移地图，使该点居中 */
	public void animateTo(GeoPoint point) {
		if (point != null) {
			mapView.animateTo(point);
		}
	}

	/** 示意地图不旋转，只记下开关 */
	public void setRotationGesturesEnabled(boolean enabled) {
		rotationGesturesEnabled = enabled;
	}

	/** 是否允许拖动地图 */
	public void setScrollGesturesEnabled(boolean enabled) {
		mapView.setScrollEnabled(enabled);
	}
}

/*
 * Stand-in for Baidu's overlay item (the SDK is not to be had): a point with a title, a snippet
 * and an optional marker picture, as ItemizedOverlay draws it.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	/** 更换标注图标；其 bounds 决定画出的大小，底边中点落在标注点上 */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	GeoPoint getPoint() {
		return point;
	}

	String getTitle() {
		return title;
	}

	Drawable getMarker() {
		return marker;
	}

	@Override
	public String toString() {
		return "OverlayItem(" + point + ", " + title + ", " + snippet + ")";
	}
}

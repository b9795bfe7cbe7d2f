/*
 * A MapView that passes each touch to the base map handling but always reports it as consumed. It
 * also carries a show flag, which defaults to true, and a static popup overlay slot shared by
 * every instance.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

@SuppressLint("Instantiatable") class BaiduLocationMapView extends MapView {
	
	public BaiduLocationMapView(Context context) {
		super(context);
	}

	public BaiduLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("Instantiatable")
	public BaiduLocationMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true whatever the base result claims the touch, so this view keeps receiving
        // the rest of each gesture.
        return true;
    }
	
	public boolean isShowFlag() {
		return showFlag;
	}

	public void setShowFlag(boolean showFlag) {
		this.showFlag = showFlag;
	}
	
	static PopupOverlay pop = null;
	private boolean showFlag = true;

}

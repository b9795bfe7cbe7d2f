package com.daldavo.client.android.widget;

/**
 * WheelView当前条目变化的监听。
 */
public interface OnWheelChangedListener {

	/**
	 * 当前条目变化时回调
	 * @param wheel 滚轮
	 * @param oldValue 原来的条目
	 * @param newValue 新的条目
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

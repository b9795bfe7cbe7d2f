/*
 * Stand-in for Baidu's popup click listener (the SDK is not to be had): PopupOverlay calls it
 * when its popup is tapped, with the index of the tapped part (always 0: one picture).
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}

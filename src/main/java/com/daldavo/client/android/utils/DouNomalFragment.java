/*
 * Inflates a fixed header layout and resizes its blocks in proportion to the screen width, using a
 * design width of 640. The left block and the right column share one height, and the right
 * column's three rows split that height. No data is loaded or bound here.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.widget.RoundImageView;

public class DouNomalFragment extends BaseFragment {

	private Context mContext;
	private View headView;
	private int mScreenW;
	private BaseApplication myApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		headView = inflater.inflate(R.layout.homepage_lay_nomal, null);
		myApplication = (BaseApplication) getActivity().getApplication();
		// This must be set before initView, since every scaleToScreen call reads it.
		mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
		mContext = getActivity();
		initView();
		return headView;
	}
	
	private void initView(){	
     RelativeLayout homepage_headll = (RelativeLayout) headView.findViewById(R.id.homepage_headll);
     // The left block is 196 by 188 design units.
     LayoutParams lp = new LinearLayout.LayoutParams(scaleToScreen(196), scaleToScreen(188));
     homepage_headll.setLayoutParams(lp);
     homepage_headll.setPadding(scaleToScreen(28), scaleToScreen(50), scaleToScreen(30), 0);
     LinearLayout homepage_headright = (LinearLayout) headView.findViewById(R.id.homepage_headright);
     // The right column fills the remaining width at the same height of 188, so the two blocks
     // line up.
     LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaleToScreen(188));
     homepage_headright.setLayoutParams(lp2);
     homepage_headright.setPadding(0, 0, scaleToScreen(28), 0);
     LinearLayout homepage_right_top = (LinearLayout) headView.findViewById(R.id.homepage_right_top);
     // The right column's three rows are 50, 88 and 50 units high, which adds up to the column's
     // 188.
     LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaleToScreen(50));
     homepage_right_top.setLayoutParams(lp3);
     homepage_right_top.setGravity(Gravity.CENTER_VERTICAL);
     TextView homepage_right_text1 = (TextView) headView.findViewById(R.id.homepage_right_text1);
     TextView homepage_right_text2 = (TextView) headView.findViewById(R.id.homepage_right_text2);
     
     LinearLayout homepage_right_center = (LinearLayout) headView.findViewById(R.id.homepage_right_center);
     LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaleToScreen(88));
     homepage_right_center.setLayoutParams(lp4);
     homepage_right_center.setPadding(0, scaleToScreen(10), 0, 0);
     TextView homepage_center_text1 = (TextView) headView.findViewById(R.id.homepage_center_text1);
     TextView homepage_center_text2 = (TextView) headView.findViewById(R.id.homepage_center_text2);
     TextView homepage_center_text3 = (TextView) headView.findViewById(R.id.homepage_center_text3);
     TextView homepage_center_text4 = (TextView) headView.findViewById(R.id.homepage_center_text4);
     LinearLayout homepage_right_buttom = (LinearLayout) headView.findViewById(R.id.homepage_right_buttom_1);
     LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaleToScreen(50));
     homepage_right_buttom.setLayoutParams(lp5);

     RoundImageView homepage_head = (RoundImageView) headView.findViewById(R.id.homepage_head);
     
	}
	/**
	 * Multiplying before dividing keeps precision; integer division then truncates. On a screen
	 * 1080 wide, 196 becomes 1080*196/640 = 330.75, which truncates to 330.
	 */
	private int scaleToScreen(int designPx) {
		return mScreenW * designPx / 640;
}
}

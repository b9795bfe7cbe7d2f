/*
 * Hosts a MainFragmentPageUnuse4 fragment under a header that opens a popup of three entries.
 * onCreate finds the views, builds the popup and wires listeners, then puts the fragment into
 * R.id.frame or reuses the one already there. Choosing an entry calls onTagRefreash with 0, 1 or 2
 * on the held fragment. It then marks only that entry selected, closes the popup and sets the
 * matching header title. An arrow view turns 180 degrees when the popup opens and turns back
 * whenever it closes.
 */
package com.daldavo.client.android.fragmentactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.fragment.MainFragmentPageUnuse4;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;

public class DapeiWenwenFragmentActivity extends BaseFragmentActivity {

	private View dapei_wenwen_tab_scrow;

	private ImageButton sjb_left_corner;
	private TextView sjb_right_corner;

	private View wenwen_head_click;

	/**
	 * Natural width of the popup content, measured in initPop; 0 means unknown and switches
	 * showing to the fallback position.
	 */
	private int popW = 0;

	private TextView header_title_text;

	private PopupWindow mPopupWindow;
	private Context mContext;
	/**
	 * Replaced by the restored instance in onCreate when one exists, so the popup entries refresh
	 * the fragment that is on screen.
	 */
	MainFragmentPageUnuse4 mMainFragmentPage4 = new MainFragmentPageUnuse4();
	private int mScreenW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dapei_wenwen_frag);
		mContext = this;
		mScreenW = DeviceInfoUtil.getDensityWidth(mContext);
		// Order matters: setListener uses the views from setView and the popup from initPop, and
		// would hit null fields if run earlier.
		setView();
		initPop();
		setListener();

		try {
			// After a recreation the fragment manager already holds the fragment in the frame, and
			// looking it up first avoids adding a second one.
			Fragment restored = getSupportFragmentManager().findFragmentById(R.id.frame);
			// This same fragment instance is refreshed by the popup entries, so it must be the one
			// held in the frame.
			if (restored instanceof MainFragmentPageUnuse4) {
				mMainFragmentPage4 = (MainFragmentPageUnuse4) restored;
			} else {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.frame, mMainFragmentPage4);
				ft.commit();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void setListener() {
		sjb_right_corner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right corner opens ReqAndAnsFragmentActivity without closing this screen.
				startActivity(new Intent(mContext, ReqAndAnsFragmentActivity.class));
			}
		});
		sjb_left_corner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The arrow is turned back here, not in the header click, so it also resets when an entry
		// or a touch outside closes the popup.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				RotateAnimation mRotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnimation.setDuration(100);
				// setFillAfter keeps the arrow at its end angle after the 100 ms animation.
				mRotateAnimation.setFillAfter(true);
				dapei_wenwen_tab_scrow.startAnimation(mRotateAnimation);
			}
		});
		wenwen_head_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header toggles: a second tap closes the open popup, which fires the dismiss
				// listener.
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					RotateAnimation mRotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					mRotateAnimation.setDuration(100);
					mRotateAnimation.setFillAfter(true);
					dapei_wenwen_tab_scrow.startAnimation(mRotateAnimation);
					// Centering needs both widths, and the header width can still be 0 before
					// layout. With a 300 px header and popW of 200, the x offset is (300 - 200) /
					// 2 = 50.
					if (wenwen_head_click.getWidth() != 0 && popW != 0) {
						// Center the popup under the header
						mPopupWindow.showAsDropDown(v, (wenwen_head_click.getWidth() - popW) / 2, 0);
					} else {
						// The fallback shows the popup at the top center of the window, pushed
						// down by the status bar height plus 35 dp.
						mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER, 0
								, DeviceInfoUtil.getStatusBarHeight(mContext) + DisplayUtil.dpToPx(35));
					}
				}
			}
		});

	}

	@SuppressLint("InflateParams")
	private void initPop() {

		if (mPopupWindow == null) {
			View popupView = LayoutInflater.from(this).inflate(R.layout.wenwen_head_pop, null);

			// Measuring with unspecified specs gives the content's natural width before the popup
			// is ever shown, which the header click needs for centering.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			popupView.measure(w, h);
			popW = popupView.getMeasuredWidth();
			// The last argument makes the popup focusable; with the background set and outside
			// touches allowed, a tap outside closes it.
			mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popover_background));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.wenwen_scaleAnimation);
			final View wenwen1 = popupView.findViewById(R.id.pop1);
			final View wenwen2 = popupView.findViewById(R.id.pop2);
			final View wenwen3 = popupView.findViewById(R.id.pop_rl);
			// The first entry starts marked as the chosen one.
			wenwen1.setSelected(true);
			wenwen1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each entry sends its index to the fragment, then selects itself and clears
					// the other two so only one stays highlighted.
					mMainFragmentPage4.onTagRefreash(0);
					wenwen1.setSelected(true);
					wenwen2.setSelected(false);
					wenwen3.setSelected(false);
					mPopupWindow.dismiss();
					header_title_text.setText("搭配问问");
				}
			});

			wenwen2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainFragmentPage4.onTagRefreash(1);
					wenwen2.setSelected(true);
					wenwen1.setSelected(false);
					wenwen3.setSelected(false);
					mPopupWindow.dismiss();
					header_title_text.setText("最新问题");
				}
			});
			wenwen3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainFragmentPage4.onTagRefreash(2);
					wenwen3.setSelected(true);
					wenwen1.setSelected(false);
					wenwen2.setSelected(false);
					mPopupWindow.dismiss();
					header_title_text.setText("未回答问题");
				}
			});
		}

	}

	private void setView() {
		// The casts assume the layout's left corner is an ImageButton and its right corner a
		// TextView.
		sjb_left_corner = (ImageButton) findViewById(R.id.sjb_left_corner);
		sjb_right_corner = (TextView) findViewById(R.id.sjb_right_corner);
		wenwen_head_click = findViewById(R.id.wenwen_head_click);
		dapei_wenwen_tab_scrow = findViewById(R.id.dapei_wenwen_tab_scrow);
		header_title_text = (TextView) findViewById(R.id.header_title_text);
	}

}

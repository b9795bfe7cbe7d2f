/*
 * Builds a screen with three tab buttons and a cursor bar over a LazyViewPager of three
 * CommonDapeiFragment pages, each fed by a different AppUrl.getDapeiUrlnew list. onCreateView
 * finds the views and wires the listeners, and onActivityCreated then attaches the adapter. A
 * button tap only moves the pager, and the page-change listener restyles the buttons and resizes
 * the cursor, so taps and swipes share one styling path. onResume reads the static
 * SjbMainFragmentActivity.follow_tag to jump once to page 1 and refresh it.
 */
package com.daldavo.client.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.FindFunPeopleActivity;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.LazyViewPager;

import java.util.ArrayList;

/**
 * 主界面-》搭配
 * 
 */
public class MainFragmentPage1 extends BaseFragment {
	/**
	 * Used both by getCount and as the divisor for the tab width, so it must match the three
	 * buttons in butlist and the three cases in getItem.
	 */
	private static int TITLE_COUNT = 3;
	private View mView;
	/** 主界面分类 */
	private LazyViewPager mViewPager;
	/** 分类的Adapter */
	private BabyCategoryVPAdapter mPageAdapter;
	private Button slide_bt1, slide_bt3, slide_bt4;
	private View cursor1, cursor2;
	private LinearLayout lay_dapei;
	private ArrayList<Button> butlist;
	private int mScreenW; // 窗口宽度
	private int delay_x_2; // 默认移动距离 mScreenW / TITLE_COUNT
	private int delay_x_1; // 默认移动距离 0
	/**
	 * Created on first request in getItem and kept, so the adapter returns the same instance each
	 * time; onResume also refreshes commonDapeiFragment2.
	 */
	private CommonDapeiFragment commonDapeiFragment1,commonDapeiFragment3,commonDapeiFragment2;
	private BaseApplication myApplication;
	private ImageButton sjb_right;
	private final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Button ids map to pages 0, 1 and 2 in butlist order, which onPageSelected relies on
			// to highlight the matching button.
			switch (arg0.getId()) {
			case R.id.slide_bt1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.slide_bt3:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.slide_bt4:
				mViewPager.setCurrentItem(2);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, nothing is inflated and null is returned, so mView, mViewPager and
		// the buttons stay unset.
		if (container != null) {
			mView = inflater.inflate(R.layout.maindapei_tab1, null);
			mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
			myApplication = (BaseApplication) getActivity().getApplication();
			findView();
			setListener();
			return mView;
		}
		return null;
	}

	private void findView() {
		sjb_right = (ImageButton) mView
				.findViewById(R.id.header_left_category);
		mViewPager = (LazyViewPager) mView.findViewById(R.id.deploytheme_pager);
		cursor1 = mView.findViewById(R.id.slide_cursor1);
		cursor2 = mView.findViewById(R.id.slide_cursor2);
		slide_bt1 = (Button) mView.findViewById(R.id.slide_bt1);
		slide_bt3 = (Button) mView.findViewById(R.id.slide_bt3);
		slide_bt4 = (Button) mView.findViewById(R.id.slide_bt4);
		lay_dapei = (LinearLayout) mView.findViewById(R.id.lay_dapei);
		butlist = new ArrayList<Button>();
		butlist.add(slide_bt1);
		butlist.add(slide_bt3);
		butlist.add(slide_bt4);
		for (int i = 0; i < butlist.size(); i++) {
			butlist.get(i).setTextSize(13);
			butlist.get(i).setTextColor(0xff000000);
		}
		// The first button is highlighted up front because the pager opens on page 0.
		butlist.get(0).setTextSize(15);
		butlist.get(0).setTextColor(0xfffe9998);
		// This is one tab's share of the width: a width of 1080 gives 360, which becomes cursor2's
		// width.
		delay_x_2 = mScreenW / TITLE_COUNT;
		// 修改cursor的宽度
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(delay_x_2, 4);
		// Nothing in this class assigns delay_x_1, so it stays 0 and cursor1 starts with zero
		// width.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(delay_x_1, 4);
		cursor1.setLayoutParams(params1);
		cursor2.setLayoutParams(params2);
	}

	private void setListener() {
		slide_bt1.setOnClickListener(btnOnClickListener);
		slide_bt3.setOnClickListener(btnOnClickListener);
		slide_bt4.setOnClickListener(btnOnClickListener);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// cursor1 grows by one tab width per page and pushes cursor2 along: with delay_x_2
				// = 360, page 2 gives 0 + 360 * 2 = 720.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(delay_x_1 + delay_x_2
						* position, 4);
				cursor1.setLayoutParams(params1);
				for (int i = 0; i < butlist.size(); i++) {
					butlist.get(i).setTextSize(13);
					butlist.get(i).setTextColor(0xff000000);
					if(i==position){
						butlist.get(i).setTextSize(15);
						butlist.get(i).setTextColor(0xfffe9998);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		sjb_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// FindFunPeopleActivity starts only while SjbConstants.IS_ONLINE is true;
				// otherwise only a short toast is shown.
				if (SjbConstants.IS_ONLINE) {
					startActivity(new Intent(getActivity(), FindFunPeopleActivity.class));
				}else{
					showShortToast("网络有异常，连接网络重新刷新！");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A follow_tag of 0 asks for page 1 and a refresh. Resetting it to -1 makes this run once
		// per request. The tag is cleared even when the pager or the page 1 fragment does not
		// exist yet.
		if (SjbMainFragmentActivity.follow_tag == 0) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(1);
				if (commonDapeiFragment2 != null) {
					commonDapeiFragment2.setrefresh();
				}
			}
			SjbMainFragmentActivity.follow_tag = -1;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so mViewPager is already found, and the child fragment
		// manager nests the page fragments inside this fragment.
		mPageAdapter = new BabyCategoryVPAdapter(getChildFragmentManager());
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mPageAdapter);
	}

	class BabyCategoryVPAdapter extends LazyFragmentPagerAdapter {

		public BabyCategoryVPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		protected Fragment getItem(ViewGroup container, int position) {
			Fragment f = null;
			switch (position) {
			case 0:// 搭配
				if (commonDapeiFragment1 == null) {
					commonDapeiFragment1 = new CommonDapeiFragment()
							.newInstance(AppUrl.getDapeiUrlnew("dapeis"), 1,null,
									"dapei_dapeis");
				}
				f = commonDapeiFragment1;
				break;
			case 1:
				if (commonDapeiFragment2 == null) {
					commonDapeiFragment2 = new CommonDapeiFragment()
							.newInstance(AppUrl.getDapeiUrlnew("follow"), 1,
											"follow",
									"dapei_follow");
				}
				f = commonDapeiFragment2;
				break;
			case 2:

				if (commonDapeiFragment3 == null) {
					commonDapeiFragment3 = new CommonDapeiFragment()
							.newInstance(AppUrl.getDapeiUrlnew("new"), 3,
									null,
									"dapei_new");
				}
				f = commonDapeiFragment3;
				break;
			}

			return f;
		}

		@Override
		public int getCount() {
			return TITLE_COUNT;
		}

	}
}

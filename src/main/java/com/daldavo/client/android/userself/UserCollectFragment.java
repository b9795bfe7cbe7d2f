/*
 * Shows a two-tab collection screen: a lazy view pager holding a liked-items list and a second
 * collection fragment, with two title buttons and a cursor strip above it. onCreateView inflates
 * the layout and wires views and listeners. onActivityCreated attaches the adapter afterwards, so
 * the pager must already be found by then. Button taps switch pages, and each page selection
 * restyles the buttons and resizes cursor1 to follow the current tab.
 */
package com.daldavo.client.android.userself;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.fragment.CommonDapeiFragment;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.LazyViewPager;

import java.util.ArrayList;

public class UserCollectFragment extends BaseFragment {

	private View mView;
	private BaseApplication myApplication;
	/**
	 * Screen width from DeviceInfoUtil, split evenly across the tabs to size the cursors.
	 */
	private int mScreenW;
	/**
	 * delay_x_1 is the base width of cursor1 and delay_x_2 the width of one tab; delay_x_1 is not
	 * assigned here, so it keeps its default of 0.
	 */
	private int delay_x_1;
	private int delay_x_2;
	private LazyViewPager mViewPager;
	private BabyCategoryVPAdapter mPageAdapter;
	private CommonDapeiFragment commonDapeiFragment1;
	private Collect2BabyFragment commonDapeiFragment2;
	private Button slide_bt1,slide_bt3;
	private View cursor1,cursor2;
	private ArrayList<Button> butlist ;
	/**
	 * Number of tabs, used both as the adapter's page count and as the divisor for the cursor
	 * width, so changing it needs matching buttons and getItem cases.
	 */
	private static int TITLE_COUNT = 2;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mViewPager is already set; the child fragment manager keeps
		// the pages owned by this fragment.
		mPageAdapter = new BabyCategoryVPAdapter(getChildFragmentManager());
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mPageAdapter);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built, and findView and setListener are skipped.
		if (container == null) {
			return null;
		}
		mView = inflater.inflate(R.layout.user_collect_like, null);
		mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
		myApplication = (BaseApplication) getActivity().getApplication();
		findView();
		setListener();
		return mView;
	}
	
	private void findView(){
		mViewPager = (LazyViewPager) mView.findViewById(R.id.deploytheme_pager);
		cursor1 = mView.findViewById(R.id.slide_cursor1);
		cursor2 = mView.findViewById(R.id.slide_cursor2);
		slide_bt1 = (Button) mView.findViewById(R.id.slide_bt1);
		slide_bt3 = (Button) mView.findViewById(R.id.slide_bt3);
		
		butlist = new ArrayList<Button>();
		butlist.add(slide_bt1);
		butlist.add(slide_bt3);
		
		// Reset every button to the idle style, then highlight the first to match the pager's
		// starting page 0.
		for (int i = 0; i < butlist.size(); i++) {
			butlist.get(i).setTextSize(13);
			butlist.get(i).setTextColor(Color.BLACK);
		}
		butlist.get(0).setTextSize(15);
		butlist.get(0).setTextColor(0xfffe9998);
		
		// Example: on a 1080-pixel-wide screen each tab is 540 wide, so cursor2 gets width 540 and
		// cursor1 starts at width 0.
		delay_x_2 = mScreenW/ TITLE_COUNT;
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(delay_x_2, 4);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(delay_x_1, 4);
		cursor1.setLayoutParams(params1);
		cursor2.setLayoutParams(params2);
	}
	
	private void setListener(){
		slide_bt1.setOnClickListener(btnOnClickListener);
		slide_bt3.setOnClickListener(btnOnClickListener);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// cursor1 grows by one tab width per page index: with tabs of 540, page 0 gives
				// width 0 and page 1 gives 540.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(delay_x_1 + delay_x_2 * position, 4); 
				cursor1.setLayoutParams(params1);
				// Every button goes idle, then only the one whose index equals the selected page
				// is highlighted, so butlist order must match page order.
				for (int i = 0; i < butlist.size(); i++) {
					butlist.get(i).setTextSize(13);
					butlist.get(i).setTextColor(Color.BLACK);
					if(i == position){
						butlist.get(i).setTextSize(15);
						butlist.get(i).setTextColor(0xfffe9998);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float percent, int delay) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps each title button to its page; the button and cursor styling is left to the
			// page-change listener.
			switch (v.getId()) {
			case R.id.slide_bt1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.slide_bt3:
				mViewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Hands out the two pages, creating each fragment once and caching it in the outer fields so
	 * later requests reuse the same instance.
	 */
	class BabyCategoryVPAdapter extends LazyFragmentPagerAdapter {

		public BabyCategoryVPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		protected Fragment getItem(ViewGroup container, int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (commonDapeiFragment1 == null) {
					// Page 0 lists the current user's liked items, built from the user id held by
					// the application object, so myApplication must be set before the pager asks
					// for this page.
					commonDapeiFragment1 = new CommonDapeiFragment().newInstance(AppUrl.getUserLikeMakeApi(myApplication.myDaldaVo.getId()),1,null,"收藏的MAKE");
				}
				fragment = commonDapeiFragment1;
				break;
			case 1:
				if (commonDapeiFragment2 == null) {
					commonDapeiFragment2 = new Collect2BabyFragment();
				}
				fragment = commonDapeiFragment2;
				break;
			// Positions past 1 yield null; getCount keeps the pager from asking for them.
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TITLE_COUNT;
		}
	}
}

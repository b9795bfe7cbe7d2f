/*
 * Shows a set of themes as swipeable tabs. The DeployThemes parcelable from the intent supplies
 * each tab's name and id, and each page is a DeployThemeVPFragment given the full id array and its
 * own index. The first tab shown comes from EXTRA_DEPLOYTHEME_POSITION, and selectCurrentItem
 * tracks later changes made by swiping or tapping tabs.
 */
package com.daldavo.client.android.fragmentactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.DeployThemes;
import com.daldavo.client.android.fragment.DeployThemeVPFragment;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.LazyViewPager;
import com.viewpagerindicator.TabPageIndicator;

public class DeployThemeVPFragmentActivity extends BaseFragmentActivity{	
	@ViewInject(R.id.deploytheme_indicator)
	private TabPageIndicator mIndicator;
	@ViewInject(R.id.deploytheme_pager)
	private LazyViewPager mViewPager;		
	private DeployThemeVPAdapter mPageAdapter;
	private String[] TITLECONTENT;
	private String[] themeStr;

	@ViewInject(R.id.sjb_left_corner)												
	private View mNavBackBtn;	
	
	@ViewInject(R.id.header_title_text)
	private TextView headerTitleText;
	
	private int selectCurrentItem  = 0;
	
	public static final String EXTRA_DEPLOYTHEME_SET    = "DEPLOYTHEME";
	public static final String EXTRA_DEPLOYTHEME_POSITION ="DEPLOYTHEMEPOSITION";
	
	private DeployThemes dpts = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deploytheme_vpf);
		// Must come after setContentView so the annotated fields are found in the deploytheme_vpf
		// layout.
		ViewUtils.inject(this);
		try { 
			selectCurrentItem = getIntent().getIntExtra(EXTRA_DEPLOYTHEME_POSITION, 0);
			dpts = getIntent().getParcelableExtra(EXTRA_DEPLOYTHEME_SET);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		try{
			// Parallel arrays: TITLECONTENT[i] is the tab label and themeStr[i] the id handed to
			// page i. If dpts is null, the exception is logged and both arrays stay null.
			TITLECONTENT = new String[dpts.getDapeithemes().length];
			themeStr = new String[dpts.getDapeithemes().length];
			for(int i=0;i<dpts.getDapeithemes().length;i++){
				TITLECONTENT[i] = dpts.getDapeithemes()[i].getName();
				themeStr[i] = dpts.getDapeithemes()[i].getId();
			}
		}catch(Exception e){
			LogUtils.e(e.getMessage(), e);
		}
		try{
			mPageAdapter = new DeployThemeVPAdapter(getSupportFragmentManager());
			mViewPager.setOffscreenPageLimit(0);
			mViewPager.setAdapter(mPageAdapter);
			mIndicator.setViewPager(mViewPager);
			// Registered on the indicator, which forwards the pager's page events, so
			// selectCurrentItem follows both swipes and tab taps.
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageSelected(int arg0) {
					selectCurrentItem = arg0 ;
				}
			});
			// Runs after the adapter is attached, so the requested index refers to an existing
			// page.
			mViewPager.setCurrentItem(selectCurrentItem);
		}
		catch(Exception e){
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	class DeployThemeVPAdapter extends LazyFragmentPagerAdapter {
		public DeployThemeVPAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(ViewGroup container, int position) {
			return DeployThemeVPFragment.newInstance(themeStr, position);
		}

		public CharSequence getPageTitle(int position) {
			// If the theme arrays were never built, titles fall back to "Title" and getCount
			// reports 0, so the pager shows no pages instead of throwing.
			return (TITLECONTENT != null ? TITLECONTENT[position % TITLECONTENT.length].toUpperCase() : "Title");
		}

		@Override
		public int getCount() {
			return (TITLECONTENT != null ? TITLECONTENT.length : 0);
		}
	}
	
	
}

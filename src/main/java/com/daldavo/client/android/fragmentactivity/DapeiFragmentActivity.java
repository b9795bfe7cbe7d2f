/*
 * Shows a tabbed pager whose tabs and pages come from string arrays in the launching intent.
 * onCreate reads the tab titles, item ids, a sub id and the header title. It then gives the
 * adapter to the pager and binds the tab indicator to that pager. Each page is a
 * DapeiClassVPFragment built from the whole id array, its own position and the sub id. The number
 * of titles sets the page count.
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.DeployThemes;
import com.daldavo.client.android.fragment.DapeiClassVPFragment;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.LazyViewPager;
import com.viewpagerindicator.TabPageIndicator;

public class DapeiFragmentActivity extends BaseFragmentActivity {

	/**
	 * Passed unchanged to every page fragment.
	 */
	private String sub_id;
	public static final String EXTRA_DEPLOYTHEME_POSITION = "DEPLOYTHEMEPOSITION";
	public static final String EXTRA_DEPLOYTHEME_SET = "DEPLOYTHEME";
	private String[] TITLECONTENT;

	/**
	 * Not read from the intent here, so the pager opens on page 0; the listener then tracks the
	 * visible page.
	 */
	private int selectCurrentItem = 0;
	private String title;
	private String[] themeStr;

	private DeployThemes dpts = null;

	@ViewInject(R.id.header_title_text)
	private TextView headerTitleText;

	@ViewInject(R.id.deploytheme_indicator)
	private TabPageIndicator mIndicator;

	@ViewInject(R.id.deploytheme_pager)
	private LazyViewPager mViewPager;

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;

	private DeployThemeVPAdapter mPageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dapeiclass_vpf);
		ViewUtils.inject(this);

		try {
			// Extras are read by literal keys, and missing ones leave these fields null.
			TITLECONTENT = getIntent().getStringArrayExtra("page_title");
			themeStr = getIntent().getStringArrayExtra("item_id");
			sub_id = getIntent().getStringExtra("sub_id");
			title = getIntent().getStringExtra("title");
			// A failure while reading extras or setting the header is printed rather than stopping
			// the activity.
			headerTitleText.setText(title);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mPageAdapter = new DeployThemeVPAdapter(getSupportFragmentManager());
			mViewPager.setOffscreenPageLimit(0);
			mViewPager.setAdapter(mPageAdapter);
			mIndicator.setViewPager(mViewPager);

			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					selectCurrentItem = position;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			mViewPager.setCurrentItem(selectCurrentItem);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class DeployThemeVPAdapter extends LazyFragmentPagerAdapter {

		public DeployThemeVPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(ViewGroup container, int position) {
			// Each page gets the whole id array, its own index and sub_id.
			return DapeiClassVPFragment.newInstance(themeStr, position,sub_id);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the title array: with 4 titles, position 6 reads
			// title 2, upper-cased.
			return TITLECONTENT[position % TITLECONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// The page count comes from the titles alone.
			return TITLECONTENT.length;
		}

	}

	/**
	 * The back corner closes the screen.
	 */
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

}

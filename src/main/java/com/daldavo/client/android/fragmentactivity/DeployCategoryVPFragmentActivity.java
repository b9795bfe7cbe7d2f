/*
 * Shows a category's sub-tags as swipeable tabs. The DeployCategory.DeployTags parcelable from the
 * intent supplies each tab's name and id, and each page is a DeployVPFragment given the whole id
 * array plus its own index. The screen opens on the tab from EXTRA_DEPLOYCATEGORY_POSITION with
 * the header text from EXTRA_DEPLOYCATEGORY_TITLE, and selectCurrentItem follows later tab
 * changes.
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
import com.daldavo.client.android.entity.DeployCategory;
import com.daldavo.client.android.fragment.DeployVPFragment;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.LazyViewPager;
import com.viewpagerindicator.TabPageIndicator;

public class DeployCategoryVPFragmentActivity extends BaseFragmentActivity{

	@ViewInject(R.id.sjb_left_corner)												
	private View mNavBackBtn;	
	
	@ViewInject(R.id.header_title_text)
	private TextView headerTitleText;

	@ViewInject(R.id.deploycategory_indicator)
	private TabPageIndicator mIndicator;
	@ViewInject(R.id.deploycategory_pager)
	private LazyViewPager mViewPager;		
	private DeployCategoryVPAdapter mPageAdapter;
	private String[] TITLECONTENT;
	private String[] categoryStr;

	
	private int selectCurrentItem  = 0;
	
	public static final String EXTRA_DEPLOYCATEGORY_SET    = "DEPLOYCATEGORY";
	public static final String EXTRA_DEPLOYCATEGORY_POSITION ="DEPLOYCATEGORYPOSITION";
	public static final String EXTRA_DEPLOYCATEGORY_TITLE = "DEPLOYCATEGORYTITLE";
	private String DEPLOYCategoryVPFTitle = null;
	
	private DeployCategory.DeployTags dtst = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deploycategory_vpf);
		// Injection must follow setContentView, since the annotated views are looked up in that
		// layout.
		ViewUtils.inject(this);
		// The three try blocks are independent: a failure in one is logged and the later blocks
		// still run.
		try { 
			selectCurrentItem = getIntent().getIntExtra(EXTRA_DEPLOYCATEGORY_POSITION, 0);
			DEPLOYCategoryVPFTitle = getIntent().getStringExtra(EXTRA_DEPLOYCATEGORY_TITLE);
			headerTitleText.setText(DEPLOYCategoryVPFTitle);
			dtst = getIntent().getParcelableExtra(EXTRA_DEPLOYCATEGORY_SET);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		try{
			// Builds two parallel arrays, so TITLECONTENT[i] labels the tab whose id is
			// categoryStr[i]. For sub-tags A with id 7 and B with id 9, tab 1 shows B, and its
			// fragment gets ids {"7", "9"} with index 1.
			TITLECONTENT = new String[dtst.getSubTags().length];
			categoryStr = new String[dtst.getSubTags().length];
			for(int i=0;i<dtst.getSubTags().length;i++){
				TITLECONTENT[i] = dtst.getSubTags()[i].getName();
				categoryStr[i] = dtst.getSubTags()[i].getId();
			}
		}catch(Exception e){
			LogUtils.e(e.getMessage(), e);
		}
		try{
			mPageAdapter = new DeployCategoryVPAdapter(getSupportFragmentManager());
			mViewPager.setOffscreenPageLimit(0);
			mViewPager.setAdapter(mPageAdapter);
			mIndicator.setViewPager(mViewPager);
			// The listener goes on the indicator because TabPageIndicator takes the pager's
			// page-change callback and forwards page events to the listener set here.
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
			// Called after the adapter is attached, so the pager has pages to select from.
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

	class DeployCategoryVPAdapter extends LazyFragmentPagerAdapter {
		public DeployCategoryVPAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(ViewGroup container, int position) {
			return DeployVPFragment.newInstance(categoryStr, position);
		}

		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased. The modulo keeps the index inside the array and leaves any
			// position below getCount unchanged.
			return TITLECONTENT[position % TITLECONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return TITLECONTENT.length;
		}
	}
	
	
}

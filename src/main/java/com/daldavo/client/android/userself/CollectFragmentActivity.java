/*
 * Shows the signed-in user's collected items in a two-tab pager. onCreate inflates the layout and
 * injects the annotated views and click handler, then binds an adapter to the ViewPager and the
 * ViewPager to the tab indicator. The adapter builds each tab's fragment on first request and
 * keeps it in a field of the activity, so later requests for the same position reuse that one
 * instance. The first tab's fragment gets a URL built from the current user's id, which the
 * application object holds.
 */
package com.daldavo.client.android.userself;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.fragment.CommonDapeiFragment;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class CollectFragmentActivity extends BaseFragmentActivity {
	
	private CommonDapeiFragment commonDapeiFragment1; 
	private Collect2BabyFragment commonDapeiFragment2; 
	
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.collect_indicator)
	private TabPageIndicator mIndicator;
	@ViewInject(R.id.collect_pager)
	private ViewPager mViewPager;
	
	/**
	 * Tab titles. The array's length sets the page count, and getPageTitle reads it with a modulo,
	 * so position 2 would map back to the title at index 0.
	 */
	private String[] CONTENT = new String[] { "MAKE", "宝贝" };
	private String userId = "-1";
	private BaseApplication myApplication;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_collect);
		// Injection must come before the pager setup, because mViewPager and mIndicator stay null
		// until then.
		ViewUtils.inject(this);
		myApplication = (BaseApplication) getApplication();
		GoogleMusicAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());  
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(adapter);  
        // The indicator reads titles and count from the adapter, so it is attached only after
        // setAdapter.
        mIndicator.setViewPager(mViewPager);
	}
	
	@OnClick(R.id.sjb_left_corner)  
	public void cancelButtonClick(View v){
		finish();
	}

	 class GoogleMusicAdapter extends LazyFragmentPagerAdapter {  
	        public GoogleMusicAdapter(FragmentManager fm) {  
	            super(fm);  
	        }  
	  
	        @Override  
	        public Fragment getItem(ViewGroup container,int position) {  
	        	switch (position) {  
	            case 0:  
	                if (commonDapeiFragment1 == null) {  
	                	commonDapeiFragment1 = new CommonDapeiFragment().newInstance(AppUrl.getUserLikeMakeApi(myApplication.myDaldaVo.getId()), 1, null, "收藏");  
	                }  
	                return commonDapeiFragment1;  
	            case 1:  
	            	if (commonDapeiFragment2 == null) {  
	            		commonDapeiFragment2 = new Collect2BabyFragment();  
	                }  
	            	return commonDapeiFragment2;  
	        	}
	        	// Reached only for positions other than 0 and 1, which getCount never produces.
	        	return null;
	        }  
	  
	        @Override  
	        public CharSequence getPageTitle(int position) {  
	            return CONTENT[position % CONTENT.length ].toUpperCase();  
	        }  
	  
		    @Override  
		     public int getCount() {  
		        return CONTENT.length;  
		     }  
	 }
     public String getUserId_2(){
    	 return userId;
     }
}

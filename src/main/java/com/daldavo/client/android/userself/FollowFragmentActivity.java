/*
 * Hosts a two-tab pager of follow lists, with people first and brands second, for the user named
 * by the "UserId" intent extra. Child fragments read that id through getUserId_2. When the "user"
 * extra ends with "other", the header title is changed.
 */
package com.daldavo.client.android.userself;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.viewpagerindicator.TabPageIndicator;

public class FollowFragmentActivity extends BaseFragmentActivity {
	
    @ViewInject(R.id.follow_indicator) private TabPageIndicator mIndicator;
    @ViewInject(R.id.follow_pager) private ViewPager mViewPager;
    
    /**
     * The length of this array sets the number of tabs. Each title is shown upper-cased.
     */
    private String[] CONTENT = new String[] { "达人", "品牌" };
    private String userId= "-1";
    
    final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_follow);
		// Fills the @ViewInject fields. It must run after setContentView and before the pager and
		// the indicator are used.
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		String user = "master";
		try {
			// getStringExtra returns null when the extra is absent, and the null check below
			// handles that.
			user = intent.getStringExtra("user");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		if(user != null && user.endsWith("other")){
			((TextView)findViewById(R.id.header_title_text)).setText("她的关注");
		}
		// This replaces the "-1" default, and it becomes null if the intent has no "UserId" extra.
		userId = intent.getStringExtra("UserId");
		
		View mNavBackBtn = findViewById(R.id.sjb_left_corner);
		if (mNavBackBtn != null) {
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		}
		

		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());
		// With two tabs, a limit of 1 keeps both fragments alive, so swiping does not reload a
		// list.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(adapter);

		mIndicator.setViewPager(mViewPager);
    }
    
    public String getUserId_2(){
    	return userId;
    }
    
  //适配器编写
    class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives the people list, and every other position gives a brand list.
			return position == 0 ? new Follow1PeopleFragment() : position == 1? new Follow2BrandFragment():new Follow2BrandFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
		
		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}

/*
 * Launch screen that sends a user with no stored guide flag to GuideActivity, and otherwise shows
 * the startup layout for one second (1000 ms) before opening SjbMainFragmentActivity. It sets both
 * base hooks to false, so it plays no slide transitions and never shows the offline toast.
 */
package com.daldavo.client.android;

import android.content.Intent;
import android.os.Bundle;

import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.utils.StringUtils;

/**
 * 程序的欢迎界面
 * 主要在启动界面完成
 */
public class StartupScreenActivity extends BaseFragmentActivity {
	
	private AppsjbUser msjbUser;

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		//是否首次开启应用程序
		msjbUser = AppsjbUser.getInstance(this);
		msjbUser.readLocalProperties(this);
		// An empty flag, as read by readLocalProperties just above, goes straight to GuideActivity
		// without setting any layout.
		if(StringUtils.isEmpty(msjbUser.isGuide)){
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		}else{
		    setContentView(R.layout.sjb_startup_screen);
		    
		    //启动加载页面　thread
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(StartupScreenActivity.this, SjbMainFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					overridePendingTransition(-1, -1);
					finish();
				}
			}, 1000);
		}
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}
	
	@Override
    protected boolean isShowNetworkState() {
        return false;
    }
}

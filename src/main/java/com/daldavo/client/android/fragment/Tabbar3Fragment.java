/*
 * Shows a discovery tab whose rows each open another screen, plus a fashion-circle badge with an
 * avatar shown while the application's red-dot flag is set. onActivityCreated starts a background
 * load of DeployThemes into the shared dts field and registers a broadcast receiver that refreshes
 * the badge. It then applies the badge state once, looks up the rows, sizes a spacer and attaches
 * click listeners. The themes row opens the theme pager only once dts is loaded, and otherwise
 * retries the load. onDestroy unregisters the receiver.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.BrandSinksActivity;
import com.daldavo.client.android.activity.DapeiClassActivity;
import com.daldavo.client.android.activity.DiscoveryPeopleActivity;
import com.daldavo.client.android.activity.FashionCirclesActivity;
import com.daldavo.client.android.activity.NearbyBoutiquesActivity;
import com.daldavo.client.android.activity.NearbyInformationActivity;
import com.daldavo.client.android.activity.WanHuiGameActivity;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.entity.DeployThemes;
import com.daldavo.client.android.fragmentactivity.DeployThemeVPFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.receiver.SjbReceive;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.widget.RoundImageView;

/**
 * Tabbar3 界面
 */

public class Tabbar3Fragment extends BaseFragment{

	private View mView;
	private BaseApplication myApplication;
	private SjbReceive sjbReceive;
	@ViewInject(R.id.fashion_circles_update_msg)
	private View fashionCirclesUpdateMsg;
	
	@ViewInject(R.id.push_msg_useravatar)
	private RoundImageView pushMsgUseravatar;
	
	private AppsjbUser msjbUser;
	
	//发现人
	private RelativeLayout rlDiscoveryPeople;
	//品牌橱窗
	private RelativeLayout rlBrandSinks;
	//搭配类库
	private RelativeLayout rl_dis_dapei_class;
	//搭配主题
	private RelativeLayout rl_dis_dapei_theme;
	private View buttom_insert;
	
	//附近精品店
	private RelativeLayout rlNearbyBoutiques;
	//时尚圈
	private RelativeLayout rlFashionCircles;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns null and injects nothing when there is no container. Otherwise it inflates the
		// layout and fills the @ViewInject fields, which onActivityCreated then uses.
		View view = null;
		if(container!=null){
			mView = inflater.inflate(R.layout.sjb_tabbar_3_view, null);  
			ViewUtils.inject(this,mView);
			view = mView;
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication= (BaseApplication) getActivity().getApplication();
		
		//搭配主题
		if(null == dts){
			try {
				AsyncTaskExecutor.executeConcurrently(new DeployThemesTask(String.valueOf(System.currentTimeMillis())),
						new String[]{""});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		
		IntentFilter myIntentFilter = new IntentFilter();  
		myIntentFilter.addAction("com.daldavo.receive");  
		//注册广播接收器
		if (sjbReceive != null) {
			try {
				getActivity().unregisterReceiver(sjbReceive);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		sjbReceive = new SjbReceive() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						// Badge state is read from myDaldaVo, not from the intent, so any
						// broadcast with this action just re-syncs the badge and avatar.
						if(myApplication.myDaldaVo.isRedDot1()){
							myApplication.myDaldaVo.setRedDot1(true);
							 fashionCirclesUpdateMsg.setVisibility(View.VISIBLE);
							 imageLoader.displayImage(myApplication.myDaldaVo.getRedDot1Img(), pushMsgUseravatar, options, animateFirstListener);
						}else{
							fashionCirclesUpdateMsg.setVisibility(View.GONE);
						}
						
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}

				}
			};
		getActivity().registerReceiver(sjbReceive, myIntentFilter);
		// Applies the current state once now, since the receiver reacts only to later broadcasts.
		if(myApplication.myDaldaVo.isRedDot1()){
			myApplication.myDaldaVo.setRedDot1(true);
			fashionCirclesUpdateMsg.setVisibility(View.VISIBLE);
			imageLoader.displayImage(myApplication.myDaldaVo.getRedDot1Img(), pushMsgUseravatar, options, animateFirstListener);
		}else{
			fashionCirclesUpdateMsg.setVisibility(View.GONE);
		}
		findView();
		setListener();
	}
	protected void findView() {
		rlDiscoveryPeople = (RelativeLayout) mView.findViewById(R.id.discovery_people_rl);
		rlBrandSinks = (RelativeLayout) mView.findViewById(R.id.brand_sinks_rl);
		rl_dis_dapei_theme=(RelativeLayout) mView.findViewById(R.id.dapei_theme); 
		rl_dis_dapei_class=(RelativeLayout) mView.findViewById(R.id.dapei_class);
		rlNearbyBoutiques = (RelativeLayout) mView.findViewById(R.id.nearby_boutiques_rl);
		rlFashionCircles = (RelativeLayout) mView.findViewById(R.id.fashion_circles_rl);
		buttom_insert=mView.findViewById(R.id.button_insert);

          // Sizes the spacer to fill what remains after 456 dp of content and the status bar,
          // falling back to 356 dp when that is negative. The fallback result is not checked
          // again, and the width is fixed at 10 px. Example: an 800 px screen with a 50 px status
          // bar at 2 px per dp gives 800 - 912 - 50 = -162, so 800 - 712 - 50 = 38 px is used.
          int ScreenHeight=DeviceInfoUtil.getDensityHeight(getActivity());
          int StatusHeight=DeviceInfoUtil.getStatusBarHeight(getActivity());
          int ExtraHeight= DisplayUtil.dpToPx(456);
          int tag=ScreenHeight-ExtraHeight-StatusHeight;
          if(tag>=0){
         LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(10,tag);
          buttom_insert.setLayoutParams(params);
          }else{
           ExtraHeight= DisplayUtil.dpToPx(356);
           tag=ScreenHeight-ExtraHeight-StatusHeight;
           LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(10,tag);
           buttom_insert.setLayoutParams(params);
           
          }
	
		
	}
	
	/**
	 * 搭配主题的数据
	 */
	private volatile DeployThemes dts = null;
	/**
	 * Writes its result straight into dts from the background thread, and dts is volatile so the
	 * UI thread sees it. There is no onPostExecute, so nothing on screen changes when the load
	 * finishes, and a failed load leaves dts null. Repeated taps on the themes row can start
	 * several of these at once.
	 */
	private class DeployThemesTask extends AsyncTask<String, Integer, DeployThemes> {

		private String name;
		
		public DeployThemesTask(String name){
			super();
			this.name = name;
		}
		
		@Override
		protected DeployThemes doInBackground(String... params) {
			try {
				// The access token is read when the task runs, and the response text is mapped to
				// DeployThemes by the application's shared ObjectMapper.
				String token = myApplication.myDaldaVo.getAccessToken();
				dts = BaseApplication.getObjectMapper().readValue(NetworkService.getDeployThemes(token), DeployThemes.class);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return dts;
		}
	}
	
	/**
	 * Must run after findView, because it uses the rows that method looks up. The
	 * nearby-information, found and game rows are looked up inline here instead.
	 */
	protected void setListener() {
		rlDiscoveryPeople.setOnClickListener(discoveryPeopleOnClickListener);
		rlBrandSinks.setOnClickListener(brandSinksOnClickListener);
		
		rlNearbyBoutiques.setOnClickListener(nearbyBoutiquesOnClickListener);
		// 附近优惠
		mView.findViewById(R.id.nearby_information_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), NearbyInformationActivity.class));
			}
		});
		rlFashionCircles.setOnClickListener(fashionCirclesOnClickListener);
		rl_dis_dapei_theme.setOnClickListener(disDapeiThemeOnClickListener);
		rl_dis_dapei_class.setOnClickListener(disDapeiclasssOnClickListener);
		mView.findViewById(R.id.dapei_found).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserFragmentActivity.class).putExtra(
						UserFragmentActivity.TOACTION, UserFragmentActivity.FOUND));
			}
		});
		mView.findViewById(R.id.wanhui_game).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WanHuiGameActivity.class));
			}
		});
	}
	private final View.OnClickListener disDapeiThemeOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Until themes have loaded, a tap shows a retry toast and starts a reload. The whole DeployThemes
			// object is passed, starting at position 0.
			if (null != dts) {
				Intent intent = new Intent(getActivity(),
						DeployThemeVPFragmentActivity.class);
				intent.putExtra("DEPLOYTHEMEPOSITION", 0);
				intent.putExtra("DEPLOYTHEME", dts);
				startActivity(intent);
			} else {
				showShortToast("网络不稳定，请重试");
				try {
					AsyncTaskExecutor.executeConcurrently(new DeployThemesTask(String.valueOf(System.currentTimeMillis())),
							new String[]{""});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			
		}
	};
	
	private final View.OnClickListener disDapeiclasssOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(),
					DapeiClassActivity.class));
			
		}
	};
	
	private final View.OnClickListener discoveryPeopleOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(),
					DiscoveryPeopleActivity.class));
			
		}
	};
	
	private final View.OnClickListener brandSinksOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(),
					BrandSinksActivity.class));
			
		}
	};
	
	private final View.OnClickListener nearbyBoutiquesOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(),
					NearbyBoutiquesActivity.class));
			
		}
	};
	/**
	 * Without an access token the user is sent to login and the badges stay. With one, both
	 * red-dot flags are cleared before opening. The host is told to hide its own dot only when it
	 * is a SjbMainFragmentActivity.
	 */
	private final View.OnClickListener fashionCirclesOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (myApplication.myDaldaVo.isAccessTokenExist()) {
				myApplication.myDaldaVo.setRedDot1(false);
				fashionCirclesUpdateMsg.setVisibility(View.GONE);
				myApplication.myDaldaVo.setRedDot2(false);
				if (Tabbar3Fragment.this.getActivity() instanceof SjbMainFragmentActivity) {
					SjbMainFragmentActivity sjb = (SjbMainFragmentActivity) Tabbar3Fragment.this.getActivity();
					sjb.hideRedDot2();
				}
				startActivity(new Intent(getActivity(), FashionCirclesActivity.class));
				
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}
	};
	/**
	 * Matches the registration in onActivityCreated. An exception from unregisterReceiver, such as
	 * for a receiver that is no longer registered, is logged and destruction continues.
	 */
	@Override
	public void onDestroy() {

		if (sjbReceive != null) {
			try {
				getActivity().unregisterReceiver(sjbReceive);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			
		}
		super.onDestroy();
	}
	
}

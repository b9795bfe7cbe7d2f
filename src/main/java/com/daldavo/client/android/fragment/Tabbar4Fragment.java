/*
 * Builds the profile tab: header, sign-in and level info, shortcut rows, a message-center red dot
 * and four app-market slots. onCreateView injects the annotated views. onActivityCreated then
 * registers a broadcast receiver for the red dot, looks up the remaining views, wires listeners
 * and fetches the app list in the background. Each onResume chooses the logged-in or anonymous
 * header from the shared myDaldaVo session in BaseApplication; for a logged-in user it starts
 * GetUserTask, which downloads the user record and CafeUser data, caches avatar and background
 * images under a per-user folder, writes fields back into the session and redraws the header. The
 * static cafeUser is written by GetUserTask and read by onResume.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.SettingsActivity;
import com.daldavo.client.android.activity.UserMedalActivity;
import com.daldavo.client.android.activity.order.OrderCartActivity;
import com.daldavo.client.android.activity.order.OrderCenterFragmentActivity;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.entity.AppMarket;
import com.daldavo.client.android.entity.CafeUser;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.market.AppMarketActivity;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.receiver.SjbReceive;
import com.daldavo.client.android.userself.CollectFragmentActivity;
import com.daldavo.client.android.userself.DarenActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.MessageCenterActivity;
import com.daldavo.client.android.userself.PublishedDeployActivity;
import com.daldavo.client.android.userself.UserApplyActivity;
import com.daldavo.client.android.userself.UserPageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.TopOnclickListener;
import com.daldavo.client.android.widget.RoundImageView;

import java.io.File;
import java.io.IOException;

/**
 * Relies on imageLoader, options and showShortToast, none of which are declared here, so they come
 * from BaseFragment.
 */
public class Tabbar4Fragment extends BaseFragment {
	private View mView;
	private RelativeLayout userPublishedDeploy;
	private RelativeLayout userCollect;
	private BaseApplication myApplication;
	private View buttom_insert;
	private AppsjbUser msjbUser;
	private RoundImageView head;
	private TextView mTUserName;
	/**
	 * Image cache folder. It starts as the shared root, and onResume replaces it with a per-user
	 * subfolder for a logged-in user. GetUserTask reads this field on its background thread, so it
	 * uses whatever path onResume set last.
	 */
	String file = Environment.getExternalStorageDirectory() + "/sjb/cache/";
	/**
	 * File names handed to BitmapTools for the cached avatar and background photos inside the
	 * folder in file.
	 */
	String headName = "head";
	String bgName = "bg";
	/**
	 * Following count; looked up by id in findView rather than injected.
	 */
	TextView userFollow1;	
	@ViewInject(R.id.is_sign)
	private TextView is_sign;	
	@ViewInject(R.id.grade_order)
	private TextView grade_order;
	@ViewInject(R.id.tab4_mymoney)
	private TextView tab4_mymoney;
	/**
	 * Follower count; also looked up in findView.
	 */
	TextView userFans2;
	@ViewInject(R.id.sjb_tabbar_4_lay_option)
	private View sjb_tabbar_4_lay_option;
	@ViewInject(R.id.sjb_tabbar_4_indent)
	private View sjb_tabbar_4_indent;
	@ViewInject(R.id.sjb_tabbar_4_medal)
	private View sjb_tabbar_4_medal;
	@ViewInject(R.id.button_insert)
	private View button_insert;
	@ViewInject(R.id.user_avatar_lay)
	private View loginlay;
	@ViewInject(R.id.sjb_messagecenter)
	private View sjbMessagecenter;
	@ViewInject(R.id.login_status)
	private View loginStatus;
	@ViewInject(R.id.sjb_tabbar_shopping_car)
	private View sjbTabbarShoppingCar;
	@ViewInject(R.id.click_login_txt)
	private TextView loginText;
	@ViewInject(R.id.loginout_btn)
	private View userLoginout;
	/**
	 * Static, so it outlives this fragment instance. It stays null until a GetUserTask fetch
	 * parses successfully, and a failed fetch leaves the previous value in place. onResume and
	 * GetUserTask.onPostExecute both read it for the sign-in, level and money texts.
	 */
	public static CafeUser cafeUser =null;
	@ViewInject(R.id.sjb_tabbar_4_lay11)
	private RelativeLayout userLoginoutrl;
	@ViewInject(R.id.sjb_tabbar_4_lay14)
	private RelativeLayout userapply;
	@ViewInject(R.id.sjb_tabbar_4_text14)
	private TextView daren_apply_text;
	@ViewInject(R.id.find_daren)
	private View find_daren;
	@ViewInject(R.id.sjb_messagecenter_new)
	private View sjbMessagecenterNew;
	@ViewInject(R.id.app_store_img)
	private View appStoreImg;
	@ViewInject(R.id.app_img1)
	private ImageView appImg1;
	@ViewInject(R.id.app_img2)
	private ImageView appImg2;
	@ViewInject(R.id.app_img3)
	private ImageView appImg3;
	@ViewInject(R.id.app_img4)
	private ImageView appImg4;
	@ViewInject(R.id.app_txt1)
	private TextView appTxt1;
	@ViewInject(R.id.app_txt2)
	private TextView appTxt2;
	@ViewInject(R.id.app_txt3)
	private TextView appTxt3;
	@ViewInject(R.id.app_txt4)
	private TextView appTxt4;
	/**
	 * Kept in a field so onActivityCreated can unregister an earlier instance and onDestroy can
	 * unregister the current one.
	 */
	private SjbReceive sjbReceive;
	/**
	 * Shared by the settings row and the orders row and dispatched by view id. Any other id falls
	 * through to default and does nothing. Offline taps only show the network toast.
	 */
	private final View.OnClickListener shopOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {			
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			} else {
				Intent intent;
				switch (v.getId()) {
				case R.id.sjb_tabbar_4_indent:					
					intent = new Intent(getActivity(),OrderCenterFragmentActivity.class);
					startActivity(intent);	
					break;
				case R.id.sjb_tabbar_4_lay_option:
					intent = new Intent(getActivity(),SettingsActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
			
		}
	};
	/**
	 * Logged-in, non-anonymous users open the medal screen with request code 110; everyone else
	 * gets LoginActivity with 108. onActivityResult here only calls super, so the header is
	 * redrawn by onResume when the user returns.
	 */
	private final View.OnClickListener medalOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			} else {
				if (myApplication.myDaldaVo.isAccessTokenExist()  && !myApplication.myDaldaVo.isAnon()) {	
					Intent intent = new Intent(getActivity(), UserMedalActivity.class);
					startActivityForResult(intent,110);
				}else{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent,108);
				}
			}
		}
	};
	
	/**
	 * Disables the avatar area before opening LoginActivity so a second tap cannot start another
	 * login screen. It is re-enabled by the anonymous branch of onResume or by
	 * GetUserTask.onPostExecute.
	 */
	private final View.OnClickListener loginOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(!SjbConstants.IS_ONLINE){
				showShortToast("网络有异常，连接网络重新刷新！");
			}else{
				loginlay.setEnabled(false);
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent,108);
			}
		
		}
	};

	/**
	 * Logout flow: it starts the server logout, clears the local token, resets the header to the
	 * anonymous look, rebuilds an anonymous user and reopens LoginActivity.
	 */
	private final View.OnClickListener userLoginoutOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			} else {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					loginlay.setClickable(false);
					try {
						// The access token is read as the task's argument before clearAccessToken
						// runs below, so the background logout still receives the old token even
						// though the session has already dropped it.
						AsyncTaskExecutor
								.executeConcurrently(new LoginoutTask(String.valueOf(System.currentTimeMillis())),
										myApplication.myDaldaVo.getAccessToken());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					// Cleared right after the task is queued, without waiting for its result, so
					// the UI switches to logged-out at once even if the server call fails.
					myApplication.myDaldaVo.clearAccessToken();
					showShortToast("退出成功");
					userLoginoutrl.setVisibility(View.GONE);
					loginText.setVisibility(View.VISIBLE);
					head.setImageResource(R.drawable.profile2);
					loginStatus.setVisibility(View.GONE);
					userFollow1.setText("0");
					userFans2.setText("0");
					loginlay.setOnClickListener(loginOnClickListener);
					try {
						// Runs only when the token is really gone after the clear, replacing the
						// session with an anonymous user.
						if (myApplication != null) {
							if (!myApplication.myDaldaVo.isAccessTokenExist()) {
								TopOnclickListener.initAnonUser();
							}
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 108);
				}
			}
			
		}
	};

	// 点击进入 申请达人 Onclick事件，
	private final View.OnClickListener userApplyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			} else {
				// Checks only for a token, not isAnon. getUserLevel must be an integer string:
				// above 0 opens DarenActivity, and 0 or below opens the application form. onResume
				// stores "0" when the level is empty.
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					if (Integer.parseInt(myApplication.myDaldaVo
							.getUserLevel()) > 0) {
						startActivity(new Intent(getActivity(),
								DarenActivity.class));
					} else {
						startActivity(new Intent(getActivity(),
								UserApplyActivity.class));	
					}
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
			
		}
	};

	/**
	 * Opens the user's published items when a token exists, otherwise LoginActivity.
	 */
	private final View.OnClickListener publishedDeployOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			} else {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					startActivity(new Intent(getActivity(),
							PublishedDeployActivity.class));
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
			
		}
	};

	/**
	 * Opens the favourites screen when a token exists, otherwise LoginActivity.
	 */
	private final View.OnClickListener userCollectOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			} else {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					startActivity(new Intent(getActivity(),
							CollectFragmentActivity.class));
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
			
		}
	};

	/**
	 * Opening the message center clears both session red-dot flags and this tab's dot. When hosted
	 * by SjbMainFragmentActivity it also hides that activity's tab-bar dot, so the dots stay
	 * consistent across screens.
	 */
	private final View.OnClickListener messageCenterOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			} else {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					startActivity(new Intent(getActivity(),
							MessageCenterActivity.class));
					sjbMessagecenterNew.setVisibility(View.GONE);
					myApplication.myDaldaVo.setRedDot4(false);
					myApplication.myDaldaVo.setRedDot3(false);
					// The host is checked with instanceof because this fragment may sit inside
					// another activity that has no hideRedDot3.
					if (getActivity() instanceof SjbMainFragmentActivity) {
						SjbMainFragmentActivity sjb = (SjbMainFragmentActivity) getActivity();
						sjb.hideRedDot3();
					}
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		}
	};
	/**
	 * Passed to every imageLoader.displayImage call in this class for the avatar and the app
	 * icons.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		mView = inflater.inflate(R.layout.sjb_tabbar_4_view, null);
		ViewUtils.inject(this, mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// The application's myDaldaVo session is the state shared with all listeners and both
		// tasks.
		myApplication = (BaseApplication) getActivity().getApplication(); 
		msjbUser = AppsjbUser.getInstance(getActivity());  
		msjbUser.readLocalProperties(getActivity());		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.daldavo.receive");
		// If this instance is set up again while a receiver is still registered, the old one is
		// removed first so the broadcast is not handled twice. An exception from
		// unregisterReceiver is only logged.
		if (sjbReceive != null) {
			try {
				getActivity().unregisterReceiver(sjbReceive);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
		// On each broadcast the intent's extras are not read; the dot simply follows the session's
		// isRedDot4 flag at that moment.
		sjbReceive = new SjbReceive(){
			@Override
			public void onReceive(Context context, Intent intent) {
				try{
					if(myApplication.myDaldaVo.isRedDot4()){
						sjbMessagecenterNew.setVisibility(View.VISIBLE);
						myApplication.myDaldaVo.setRedDot4(true);
		    		}else{
		    			myApplication.myDaldaVo.setRedDot4(false);
		    			sjbMessagecenterNew.setVisibility(View.GONE);
		    		}
				}catch(Exception e){
					LogUtils.e(e.getMessage(),e);
				}
			
			}
		};
		getActivity().registerReceiver(sjbReceive, myIntentFilter);
		// Syncs the dot once at startup, because a broadcast sent before registration is not seen.
		if(myApplication.myDaldaVo.isRedDot4()){
			sjbMessagecenterNew.setVisibility(View.VISIBLE);
			myApplication.myDaldaVo.setRedDot4(true);
		}else{
			myApplication.myDaldaVo.setRedDot4(false);
			sjbMessagecenterNew.setVisibility(View.GONE);
		}
		sjbMessagecenter.setOnClickListener(messageCenterOnClickListener);
		// findView must run before setListener, which attaches listeners to userPublishedDeploy
		// and userCollect that only findView assigns.
		findView();
		setListener();
		// The empty-string argument is ignored, because AppMarketTask.doInBackground does not read
		// its params.
		try {
			AsyncTaskExecutor
					.executeConcurrently(new AppMarketTask(
							String.valueOf(System.currentTimeMillis())),
							"");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}

	}

	/**
	 * Redraws the header on every return to this tab from the session and the last cafeUser.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (cafeUser != null) {
				// checked "0" shows the not-signed-in text and "1" shows the streak from
				// check_times; any other value leaves is_sign unchanged, while level and money are
				// still set.
				if (cafeUser.user.checked.equals("0")) {

					is_sign.setText("亲，你今日尚未签到哦！");

				} else if (cafeUser.user.checked.equals("1")) {

					is_sign.setText("你已连续签到" + cafeUser.user.check_times
							+ "天");

				}
				grade_order.setText("LV" + cafeUser.user.experience.level);

				tab4_mymoney.setText(cafeUser.user.money + "闪币");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If any one of the four counts is null, all four are reset to "0". For example,
			// following "12" with followers null ends up as following "0" and followers "0".
			if (myApplication.myDaldaVo.getFollowing_count() == null
					|| myApplication.myDaldaVo.getFollowers_count() == null
					|| myApplication.myDaldaVo.getDapei_count() == null
					|| myApplication.myDaldaVo.getDapei_likecount() == null) {
				myApplication.myDaldaVo.setDapei_count("0");
				myApplication.myDaldaVo.setDapei_likecount("0");
				myApplication.myDaldaVo.setFollowers_count("0");
				myApplication.myDaldaVo.setFollowing_count("0");
			}

			// The logged-in look needs both a token and a non-anonymous session; anything else
			// falls to the else branch.
			if (!myApplication.myDaldaVo.isAnon() && myApplication.myDaldaVo.isAccessTokenExist()) {
				
				// An empty level is stored as "0" so the Integer.parseInt calls below and in the
				// listeners get a number.
				if(myApplication.myDaldaVo.getUserLevel() == null || StringUtils.isEmpty(myApplication.myDaldaVo.getUserLevel()) ){
					myApplication.myDaldaVo.setUserLevel("0");	
				}
				loginStatus.setVisibility(View.VISIBLE);
				userLoginoutrl.setVisibility(View.VISIBLE);
				loginText.setVisibility(View.GONE);
				// per-user cache folder for the head and background photos
				file = Environment.getExternalStorageDirectory() + "/sjb/cache/"
						+ myApplication.myDaldaVo.getId()+ "/";
                // The icon from AppsjbUser is drawn first; the next block overwrites it with the
                // SD-card avatar. If that read throws, the AppsjbUser icon remains.
                try{
                	msjbUser = AppsjbUser.getInstance(getActivity());  
        			msjbUser.readLocalProperties(getActivity());
        			Bitmap mOriginalUserIcon = msjbUser.getCurrentUserIcon(getActivity());
        			head.setImageBitmap(mOriginalUserIcon);
                }catch(Exception e){
                	e.printStackTrace();
                }
				
				try {
					head.setImageBitmap(BitmapTools.getPhotoFromSDCard(file,headName));
					mTUserName.setText("");
					mTUserName.setText(myApplication.myDaldaVo.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Level 1 means the application is under review and the find-daren entry stays
				// hidden. Above 1 shows that entry with the privileges text, and 0 or below shows
				// the apply text. A non-numeric level lands in the catch and gets the apply text.
				try{
					if(Integer.parseInt(myApplication.myDaldaVo.getUserLevel()) == 1){									
						find_daren.setVisibility(View.GONE);
						daren_apply_text.setText("达人特权(审核中)");
					}else if(Integer.parseInt(myApplication.myDaldaVo.getUserLevel()) > 1){
						find_daren.setVisibility(View.VISIBLE);
						daren_apply_text.setText("达人特权");
					}else{
						find_daren.setVisibility(View.GONE);
						daren_apply_text.setText("达人申请");
					}
				}catch(Exception e){
					find_daren.setVisibility(View.GONE);
					daren_apply_text.setText("达人申请");
					LogUtils.e(e.getMessage(),e);
				}
				try{
					userFollow1.setText(myApplication.myDaldaVo.getFollowing_count());
					userFans2.setText(myApplication.myDaldaVo.getFollowers_count());
				}catch(Exception e){
					LogUtils.e(e.getMessage(),e);
				}
				try{
					// Starts a fresh server fetch on every resume; its onPostExecute redraws the
					// same views again once data arrives.
					initUserData();
				}catch(Exception e){
					LogUtils.e(e.getMessage(),e);
				} 					
			} else {
				loginText.setVisibility(View.VISIBLE);
				loginStatus.setVisibility(View.GONE);
				loginlay.setOnClickListener(loginOnClickListener);
				loginlay.setEnabled(true);
				head.setImageResource(R.drawable.profile2);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}

	}
	/**
	 * Builds the user JSON address from the session id and access token, sent in the query string,
	 * and hands it to GetUserTask. Both requests inside that task use this one address.
	 */
	protected void initUserData() {
		try {
			String url = "http://www.appserver.example:8080/users/"+ myApplication.myDaldaVo.getId()+".json?token="+ myApplication.myDaldaVo.getAccessToken();
    		AsyncTaskExecutor.executeConcurrently(new GetUserTask(String.valueOf(System.currentTimeMillis())), url);		
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
	    }
	}
	
	/**
	 * Looks up the non-injected views and sizes a bottom spacer. Its height is the screen height
	 * minus 590 converted by DisplayUtil.dip2px at the screen density, minus the status bar. For
	 * example, a 1920 screen with 1770 extra and 75 status gives a 75 px spacer. A negative result
	 * leaves the height set in the layout file.
	 */
	protected void findView() {
		userPublishedDeploy = (RelativeLayout) mView
				.findViewById(R.id.sjb_tabbar_4_lay1);
		userCollect = (RelativeLayout) mView
				.findViewById(R.id.sjb_tabbar_4_lay2);

		userFollow1 = (TextView) mView.findViewById(R.id.other_tv11);

		userFans2 = (TextView) mView.findViewById(R.id.other_tv22);

		head = (RoundImageView) mView.findViewById(R.id.userAvatar);
		mTUserName = (TextView) mView.findViewById(R.id.user_name);
		buttom_insert = mView.findViewById(R.id.button_insert);
		int ScreenHeight = DeviceInfoUtil.getDensityHeight(getActivity());
		int StatusHeight = DeviceInfoUtil.getStatusBarHeight(getActivity());
		int ExtraHeight = DisplayUtil.dip2px(590, getActivity().getResources()
				.getDisplayMetrics().density);
		int tag = ScreenHeight - ExtraHeight - StatusHeight;
		if (tag >= 0) {
			// Width is fixed at 10 px; only the height is computed.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, tag);
			buttom_insert.setLayoutParams(params);
		}
	}

	/**
	 * loginlay gets its listener elsewhere: loginOnClickListener in onResume and after logout, or
	 * the user-page listener in GetUserTask.
	 */
	protected void setListener() {
		loginText.setOnClickListener(loginOnClickListener);
		userPublishedDeploy.setOnClickListener(publishedDeployOnClickListener);
		userCollect.setOnClickListener(userCollectOnClickListener);
		userLoginout.setOnClickListener(userLoginoutOnClickListener);
		userapply.setOnClickListener(userApplyOnClickListener);
		sjb_tabbar_4_lay_option.setOnClickListener(shopOnclickListener);
		sjb_tabbar_4_indent.setOnClickListener(shopOnclickListener);
		sjb_tabbar_4_medal.setOnClickListener(medalOnclickListener);

	}

	@OnClick(R.id.sjb_tabbar_shopping_car)
	public void cancelButtonClick(View view) {
		startActivity(new Intent(getActivity(), OrderCartActivity.class));
	}

	
	@OnClick(R.id.app_store_img)
	public void appStoreImgClick(View view) {
		startActivity(new Intent(getActivity(), AppMarketActivity.class));
	}
	/**
	 * Nothing is done with the result codes 108 and 110; state is refreshed by onResume instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Fetches the app-market list off the UI thread and fills the four icon-and-label slots.
	 */
	private class AppMarketTask extends AsyncTask<String, Integer, AppMarket> {
		private String name;

		public AppMarketTask(String name) {
			this.name = name;
		}

		@Override
		protected AppMarket doInBackground(String... params) {
			AppMarket apm = null;
            try{
            	apm = BaseApplication.getObjectMapper().readValue(NetworkService.getAppMarket(), AppMarket.class);				
			} catch (IOException e) {
				LogUtils.e(e.getMessage(),e);
			}catch(Exception e){
				LogUtils.e(e.getMessage(),e);
			}
			return apm;	
		}

		@Override
		protected void onPostExecute(final AppMarket result) {
			if(result != null ){
				// fill the four app slots as far as the market returned entries
				for(int i= 0;i <4 ;i ++){
					try{
					if(i ==0 && result.getTotal() >0){
						if(result.getApps()[i] != null){
							appImg1.setVisibility(View.VISIBLE);
							appTxt1.setVisibility(View.VISIBLE);
							appTxt1.setText(result.getApps()[i].getDev_name());
							imageLoader.displayImage(result.getApps()[i].getIcon_url(),
									appImg1, options,
									animateFirstListener);

							// In slot 0 only the image is clickable; slots 1 to 3 attach the same
							// handler to both image and label.
							appImg1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The listener reads the click URL from the captured result
									// when tapped, not when bound.
									appLaunchBrowser(result.getApps()[0].getClick_url());
								}
							});
						}else{
							appImg1.setVisibility(View.INVISIBLE);
							appTxt1.setVisibility(View.INVISIBLE);
						}						
					}else if(i== 1 && result.getTotal() > 1){
						if(result.getApps()[i] != null){
							appImg2.setVisibility(View.VISIBLE);
							appTxt2.setVisibility(View.VISIBLE);
							appTxt2.setText(result.getApps()[i].getDev_name());
							imageLoader.displayImage(result.getApps()[i].getIcon_url(),
									appImg2, options,
									animateFirstListener);
							appTxt2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									appLaunchBrowser(result.getApps()[1].getClick_url());
								}
							});
							appImg2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									appLaunchBrowser(result.getApps()[1].getClick_url());
								}
							});
						}else{
							appImg2.setVisibility(View.INVISIBLE);
							appTxt2.setVisibility(View.INVISIBLE);
						}																				
					}else if(i== 2 && result.getTotal() >2){
						if(result.getApps()[i] != null){
							appImg3.setVisibility(View.VISIBLE);
							appTxt3.setVisibility(View.VISIBLE);
							appTxt3.setText(result.getApps()[i].getDev_name());
							imageLoader.displayImage(result.getApps()[i].getIcon_url(),
									appImg3, options,
									animateFirstListener);
							appTxt3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									appLaunchBrowser(result.getApps()[2].getClick_url());
								}
							});
							appImg3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									appLaunchBrowser(result.getApps()[2].getClick_url());
								}
							});
						}else{
							appImg3.setVisibility(View.INVISIBLE);
							appTxt3.setVisibility(View.INVISIBLE);
						}	
					}else if(i== 3 && result.getTotal() >3){
						if(result.getApps()[i] != null){
							appImg4.setVisibility(View.VISIBLE);
							appTxt4.setVisibility(View.VISIBLE);
							// The fourth slot also controls the store icon, which is shown or
							// hidden together with it.
							appStoreImg.setVisibility(View.VISIBLE);
							appTxt4.setText(result.getApps()[i].getDev_name());
							imageLoader.displayImage(result.getApps()[i].getIcon_url(),
									appImg4, options,
									animateFirstListener);
							
							appTxt4.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									appLaunchBrowser(result.getApps()[3].getClick_url());
								}
							});
							appImg4.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									appLaunchBrowser(result.getApps()[3].getClick_url());
								}
							});
						}else{
							appImg4.setVisibility(View.INVISIBLE);
							appTxt4.setVisibility(View.INVISIBLE);	
							appStoreImg.setVisibility(View.INVISIBLE);
						}	
					}				
					}catch(Exception e){
						LogUtils.e(e.getMessage(),e);
						return;
					}
				}
			}
		}
	}
	/**
	 * Opens the app's click URL with ACTION_VIEW, which Android resolves to a browser or another
	 * handler. A parse failure or no matching activity is logged and ignored.
	 */
	private void appLaunchBrowser(String clickUrl) {

		try {
			Uri uriUrl = Uri.parse(clickUrl);

			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);

			startActivity(launchBrowser);

		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);

		}

	}
	/**
	 * Unregisters from the activity because registration happened on the activity in
	 * onActivityCreated. Any exception is logged.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sjbReceive!=null){
			try{	
				getActivity().unregisterReceiver(sjbReceive);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
	}
	/**
	 * Loads the logged-in user's profile from the address built in initUserData, caches images on
	 * the background thread and redraws the header on the UI thread.
	 */
	private class GetUserTask extends AsyncTask<String, Integer, User> {
		private String name;

		public GetUserTask(String name) {
			this.name = name;
		}

		@Override
		protected User doInBackground(String... params) {
			User user = null;
            try {
            	// Two requests go to the same address: one is parsed into User, and the raw JSON
            	// of the other into the static cafeUser. If the first throws, the second is
            	// skipped and cafeUser keeps its previous value.
            	user = HttpJSONParse.getOneUser(params[0]);
				cafeUser = BaseApplication.getObjectMapper().readValue(CNHttpHelper.getHttp(params[0]),
						CafeUser.class);
						
	        } catch (Exception e) {
				e.printStackTrace();
			}
			try{   
			// Caching runs only when the profile carries both dapei counts, the same test
			// onPostExecute uses before updating the session.
			if (user != null && user.getDapei_count() != null
					&& user.getDapei_likes_count() != null) {
					
				   try{
					   // Compares the new image URLs with the ones saved in the session by the
					   // last run. If either differs, the folder's photos are deleted so both are
					   // downloaded again below. The test uses endsWith, so a new URL that ends
					   // with the stored text counts as unchanged.
					   if(!user.getBg_img().endsWith(myApplication.myDaldaVo.getBg_img()) || !user.getAvatar_img_small().endsWith(myApplication.myDaldaVo.getHeadUrl())){
						    if (BitmapTools.checkSDCardAvailable()) {   				
								File file1 = new File(file);
								BitmapTools.deleteAllPhoto(file);				
							}	
					   }  					   
				   }catch(Exception e){
					   LogUtils.e(e.getMessage(),e);
				   }
				// Creates the per-user folder if needed, then downloads the avatar and the
				// background only when that file is not already cached.
				if (BitmapTools.checkSDCardAvailable()) {
					Bitmap batmap;
					File fileFolder = new File(file);
					if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
						fileFolder.mkdirs();
					}
					if (!BitmapTools.findPhotoFromSDCard(file,headName)) {
						batmap = BitmapTools.getBitmapFromUrl(user
								.getAvatar_img_small());
						BitmapTools.savePhotoToSDCard(batmap, file, headName);

					}
					if (!BitmapTools.findPhotoFromSDCard(file,bgName)) {
						batmap = BitmapTools.getBitmapFromUrl(user
								.getBg_img());
						BitmapTools.savePhotoToSDCard(batmap, file, bgName);

					}
				}

			} 
			}catch(Exception e){
			}
			// The user is returned even when caching failed, so the session and header are still
			// updated.
			return user;
		}

		@Override
		protected void onPostExecute(final User result) {
	         if (result != null) {				
				// Profile fields are copied into the session only when both dapei counts are
				// present. The level has its own guard, so a failure there does not undo the other
				// fields.
				if (result.getDapei_count() != null && result.getDapei_likes_count() != null) {
					myApplication.myDaldaVo.setBg_img(result.getBg_img());
					myApplication.myDaldaVo.setHeadUrl(result.getAvatar_img_small());
					myApplication.myDaldaVo.setName(result.getName());
					myApplication.myDaldaVo.setIs_girl(result.getIs_girl());
					myApplication.myDaldaVo.setMdesc(result.getDesc());
					myApplication.myDaldaVo
							.setUserCity(result.getCity());
					myApplication.myDaldaVo.setQQ(result.getQq());
					myApplication.myDaldaVo.setDapei_count(result
							.getDapei_count());
					myApplication.myDaldaVo.setDapei_likecount(result
							.getDapei_likes_count());

					myApplication.myDaldaVo.setFollowers_count(result
							.getFollowers_count());
					myApplication.myDaldaVo.setFollowing_count(result
							.getFollowing_count());
					try{
						myApplication.myDaldaVo.setUserLevel(result
								.getLevel());	
					}catch(Exception e){
						LogUtils.e(e.getMessage(),e);
					}
				}
	        	 // Runs for any non-null result: the avatar area now opens the user page with the
	        	 // fetched User and the session id, and is re-enabled.
	        	 try{
						loginlay
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(getActivity(), UserPageActivity.class);
										intent.putExtra("user", result);
										intent.putExtra("UserId",
												myApplication.myDaldaVo.getId());
										startActivity(intent);
									}
								});
								loginlay.setEnabled(true);
						}catch(Exception e){
							e.printStackTrace();
						}

					try {
							
	
							// Same two-step avatar drawing as onResume, now using the images just
							// cached.
							try{
								msjbUser = AppsjbUser.getInstance(getActivity());  
					            msjbUser.readLocalProperties(getActivity());
								Bitmap mOriginalUserIcon = msjbUser.getCurrentUserIcon(getActivity());
								head.setImageBitmap(mOriginalUserIcon);

							}catch(Exception e){
								e.printStackTrace();
							}
				
					try {
						head.setImageBitmap(BitmapTools
								.getPhotoFromSDCard(file,headName));
						mTUserName.setText("");
					} catch (Exception e) {
						e.printStackTrace();
					}					
					try {
						mTUserName.setText(myApplication.myDaldaVo.getName());
						// Same level-to-text mapping as onResume, repeated with the level just
						// stored.
						if(Integer.parseInt(myApplication.myDaldaVo.getUserLevel()) == 1){									
							find_daren.setVisibility(View.GONE);
							daren_apply_text.setText("达人特权(审核中)");
						}else if(Integer.parseInt(myApplication.myDaldaVo.getUserLevel()) > 1){
							find_daren.setVisibility(View.VISIBLE);
							daren_apply_text.setText("达人特权");
						}else{
							find_daren.setVisibility(View.GONE);
							daren_apply_text.setText("达人申请");
						}
					} catch (Exception e) {
						try{
							find_daren.setVisibility(View.GONE);
							daren_apply_text.setText("达人申请");
						}catch(Exception e1){
							e1.printStackTrace();
						}
						LogUtils.e(e.getMessage(),e);
					}
					try {
						userFollow1.setText(myApplication.myDaldaVo.getFollowing_count());
						userFans2.setText(myApplication.myDaldaVo.getFollowers_count());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
	        }
			// Runs even when the fetch returned null. Without an SD card the avatar is loaded from
			// the session URL through imageLoader, and getHeadUrl must be non-null here. The URL
			// is also loaded when the avatar view has no background drawable.
			try {
				if (!BitmapTools.checkSDCardAvailable()) {
					if (!myApplication.myDaldaVo.getHeadUrl().equals("")) {
						imageLoader.displayImage(myApplication.myDaldaVo.getHeadUrl(),
								head, options,
								 animateFirstListener);
					}
					mTUserName.setText("");
					mTUserName.setText(myApplication.myDaldaVo.getName());
					
				} 
				try {
					Drawable mDrawable = head.getBackground();
					if(mDrawable == null)  {
						imageLoader.displayImage(myApplication.myDaldaVo.getHeadUrl(),
								head, options,
								 animateFirstListener);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);					
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			try {			
				 // Refreshes the sign-in, level and money texts from the cafeUser this task may
				 // have just replaced.
				 if(cafeUser != null){
					if(cafeUser.user.checked.equals("0")){								  			
						is_sign.setText("您今天还未签到哦！");
						
					}else if(cafeUser.user.checked.equals("1")){								  						    						   					    				
						is_sign.setText("你已连续签到"+cafeUser.user.check_times+"天");						  					     				
					}
					grade_order.setText("LV"+cafeUser.user.experience.level);								   
					tab4_mymoney.setText(cafeUser.user.money+"闪币");		
				 }								     												    
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}		
			 
		
		}
	}
	/**
	 * Sends the logout request. params[0] is the access token passed by
	 * userLoginoutOnClickListener, and the returned string is not used because there is no
	 * onPostExecute.
	 */
	public class LoginoutTask extends AsyncTask<String, Integer, String> {

		private String name;

		public LoginoutTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {

			return NetworkService.getLoginout(params[0]);
		}
	}
}

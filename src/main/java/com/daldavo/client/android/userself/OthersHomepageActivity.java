/*
 * Shows another user's profile by adding a profile fragment built from the UserId and UserName
 * extras. If the ShareFriend extra is true, it first opens a share dialog built from the
 * shareString JSON. Leaving through the back button or back key returns result 301 with the
 * fragment's follow state when the fragment's static type is 0. Results from child screens are
 * copied into public static fields that other code can read.
 */
package com.daldavo.client.android.userself;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.ExchangeDialogAnimation;
import com.daldavo.client.android.entity.CommonShareData;
import com.daldavo.client.android.fragment.MainFragmentPage5;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.CommonShareUtils;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DouFragmentUserself;
import com.daldavo.client.android.utils.TopOnclickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OthersHomepageActivity extends BaseFragmentActivity {

	private BaseApplication myApplication;	
	private Context mContext;
	private Intent mIntent;
	private MainFragmentPage5 page5 = null;
	private int Swidth;
	/**
	 * The four static fields are cleared and refilled on every onActivityResult, and every
	 * instance shares them.
	 */
	public static  String like_count;
	public static  String comment_count;
	public static  String is_following;
	public static  String like_id;
	/**
	 * Share-target toggle used by the dialog. It is set to true whenever the dialog opens.
	 */
	private boolean sharetowenwen = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_userpager);
		mContext = this;
		mIntent = getIntent();
		myApplication = (BaseApplication) getApplication();
		// Screen width, later used as the share dialog's width.
		Swidth = DeviceInfoUtil.getDensityWidth(mContext);
		String target_id = mIntent.getStringExtra("UserId");
		String target_name = mIntent.getStringExtra("UserName");
		boolean is_share =  mIntent.getBooleanExtra("ShareFriend", false);
		if(is_share){
			try {
				JSONObject jsonObject1 = new JSONObject(mIntent.getStringExtra("shareString")).getJSONObject("dapei");
				showPop(jsonObject1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			DLogUtil.syso(page5 == null);
			// The profile fragment is added to common_frame after any share dialog has been
			// created.
			page5 = MainFragmentPage5.newInstance(target_id, target_name);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.common_frame, page5);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.sjb_left_corner).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try {
					// Only when the fragment type is 0 does the activity report is_following with
					// result 301. Any exception while reading the fragment's static state is
					// caught, so finish still runs.
					if(MainFragmentPage5.type == 0){
						Intent mIntent = new Intent();
						mIntent.putExtra("is_following", MainFragmentPage5.cafeUser.user.is_following);
						setResult(301, mIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		try {
			if(MainFragmentPage5.type == 0){
				Intent mIntent = new Intent();
				mIntent.putExtra("is_following", MainFragmentPage5.cafeUser.user.is_following);
				setResult(301, mIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// All four fields are cleared before the switch, so a code that sets only some of them
			// leaves the rest null. For example, 302 sets only comment_count.
			like_id = null;
			like_count= null;
			comment_count = null;
			is_following = null;
			switch (resultCode) {
			// Codes 300 and 303 read the same four extras, and 301 and 302 each read one.
			case 300:
				try {
					like_count = data.getStringExtra("LikesCount");
					comment_count = data.getStringExtra("commentCount");
					is_following = data.getStringExtra("is_following");
					like_id = data.getStringExtra("LikeId");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 301:
				is_following = data.getStringExtra("is_following");
				break;
			case 302:
				comment_count = data.getStringExtra("commentCount");
				break;
			case 303:
				try {
					like_id = data.getStringExtra("LikeId");
					like_count = data.getStringExtra("LikesCount");
					comment_count = data.getStringExtra("commentCount");
					is_following = data.getStringExtra("is_following");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Flags the head image for update and refreshes it immediately.
			case 10111:
				DouFragmentUserself.update_head = true;
				TopOnclickListener.updateHeadImage();
				break;
			case 111:
				DLogUtil.syso("bak");
				break;
			default:
				break;
			}
			DLogUtil.syso("resultCode==" + resultCode);
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@SuppressLint("InflateParams")
	private void showPop(JSONObject jsonObject1){
		try {
			final CommonShareData ShareData = new CommonShareData();
			ShareData.desc = jsonObject1.getString("desc");
			ShareData.title = jsonObject1.getString("title");
			ShareData.share_url = jsonObject1.getString("share_url");
			String shareString = jsonObject1.getString("dapei_img_url");
			ShareData.share_img = jsonObject1.getString("share_img");
			ShareData.id =  jsonObject1.getString("dapei_id"); 
			ShareData.is_share = true;
			final ExchangeDialogAnimation dialog = new ExchangeDialogAnimation(mContext, R.style.Dialog, R.style.Animationsharepop);
			dialog.showDialog(R.layout.fashion_pop_share, 0, 0, Gravity.TOP);
			// The size is set after showDialog so the dialog spans the screen width with wrapped
			// height.
			dialog.getWindow().setLayout(Swidth,LayoutParams.WRAP_CONTENT);
			// Touching outside does not close the dialog; only the delete icon dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			
			ImageView  share_pop_image = (ImageView)dialog.findViewById(R.id.share_pop_image);
			final View share_wenwen = dialog.findViewById(R.id.share_wenwen);
			sharetowenwen = true;
			// Tapping this view flips sharetowenwen and swaps between the two backgrounds so the
			// view shows the current choice.
			share_wenwen.setBackgroundResource(R.drawable.userpage_sharewenwense);
			share_wenwen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sharetowenwen){
						sharetowenwen = false;
						share_wenwen.setBackgroundResource(R.drawable.userpage_sharewenwen);						
					}
					else {
						sharetowenwen = true;
						share_wenwen.setBackgroundResource(R.drawable.userpage_sharewenwense);
					}
				}
			});
			if(shareString!=null){
				imageLoader.displayImage(shareString, share_pop_image, options, animateFirstListener);
			}
			ImageView  share_pop_image1 = (ImageView)dialog.findViewById(R.id.share_pop_image1);
			ImageView  share_pop_image2 = (ImageView)dialog.findViewById(R.id.share_pop_image2);
			ImageView  share_pop_image3 = (ImageView)dialog.findViewById(R.id.share_pop_image3);
			ImageView  share_pop_image4 = (ImageView)dialog.findViewById(R.id.share_pop_image4);
			ImageView dismiss = (ImageView)dialog.findViewById(R.id.pop_share_delete);
			
			dismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();				
				}
			});
			final CommonShareUtils shareUtils = new CommonShareUtils(OthersHomepageActivity.this, ShareData,
					myApplication.myDaldaVo.getAccessToken());
			// Each of the four share buttons recomputes thing from the toggle at tap time, then
			// sets by before calling its share method, so the toggle's state when tapped decides
			// what is shared.
			shareUtils.thing = "dapei";
			share_pop_image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(sharetowenwen){
						shareUtils.thing = "create_dapei_forwenwen";
					} else {
						shareUtils.thing = "dapei";
					}
					shareUtils.by = "weixinCircle";
					shareUtils.shareWixin(1);
				}
			});
			share_pop_image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(sharetowenwen){
						shareUtils.thing = "create_dapei_forwenwen";
					} else {
						shareUtils.thing = "dapei";
					}
					shareUtils.by = "weixin";
					shareUtils.shareWixin(0);
				}
			});
			share_pop_image3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(sharetowenwen){
						shareUtils.thing = "create_dapei_forwenwen";
					} else {
						shareUtils.thing = "dapei";
					}
					shareUtils.by = "QQZone";
					shareUtils.onClickStory();
				}
			});
			share_pop_image4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(sharetowenwen){
						shareUtils.thing = "create_dapei_forwenwen";
					} else {
						shareUtils.thing = "dapei";
					}
					shareUtils.by = "sinaWeibo";
					shareUtils.shareWeibo();	
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows another user's public profile. onCreate builds the profile request from the UserId extra
 * and starts GetUserTask, whose onPostExecute stores the parsed User and calls setView to fill the
 * screen. The widget fields are looked up only inside setView, so they stay null until a user has
 * loaded, and a failed fetch leaves the layout as inflated.
 */
package com.daldavo.client.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.ScaleImageView;

public class OtherUserInfoActivity extends BaseActivity {
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn; // 顶部导航条返回按钮
	private User user = null;
    TextView user_name,user_sign,user_qq,user_address;
    ScaleImageView user_bg;
    CircleImageView user_pho,user_pho1;
    ImageView user_female,user_male;
    /**
     * Screen width from DeviceInfoUtil, used to size the background image.
     */
    private int ScreenW;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otheruser_info);
		ViewUtils.inject(this); 
		try{
			ScreenW = DeviceInfoUtil.getDensityWidth(OtherUserInfoActivity.this);
			String UserId=this.getIntent().getStringExtra("UserId");
			String url="http://www.daldavo.com:8080/users/"+UserId+".json";
			AsyncTaskExecutor.executeConcurrently(new GetUserTask(String.valueOf(System.currentTimeMillis())),new String[] { url });
		}catch(Exception e){
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	private void setView(){
		user_bg=(ScaleImageView)this.findViewById(R.id.user_avatar_background_imageView);
		user_pho=(CircleImageView)this.findViewById(R.id.userAvatar);
		user_pho1=(CircleImageView)this.findViewById(R.id.userAvatar1);

		user_name=(TextView)this.findViewById(R.id.user_name);
		user_sign=(TextView)this.findViewById(R.id.user_sign);
		user_qq=(TextView)this.findViewById(R.id.user_qq);
		user_address=(TextView)this.findViewById(R.id.user_address);
		
		user_female=(ImageView)this.findViewById(R.id.user_female);
		user_male=(ImageView)this.findViewById(R.id.user_male);
		
		if(user!=null){
			
			// The placeholder drawable is set first so each avatar shows a default picture until
			// the remote image is displayed.
			user_pho.setImageResource(R.drawable.profile1);
			imageLoader.displayImage(user.getAvatar_img_small(), user_pho);

			user_pho1.setImageResource(R.drawable.profile1);
			imageLoader.displayImage(user.getAvatar_img_small(), user_pho1);
				
			// The background is sized to a 2:1 box from the screen width; for example, a width of
			// 1080 gives a height of 540.
			user_bg.setImageWidth(ScreenW);
			user_bg.setImageHeight(ScreenW/2);	
			user_bg.setImageResource(R.drawable.touxiang_bg);
			imageLoader.displayImage(user.getBg_img(), user_bg);

			user_name.setText(user.getDisplay_name());
			user_sign.setText(user.getDesc());
			try{
				// "1" selects the female icon and "0" the male one; any other value leaves both
				// icons as in the layout. A null flag throws, which is caught and logged, so the
				// remaining fields are still set.
				if(user.getIs_girl().equals("1")){
					this.setFemale();
				}
				if(user.getIs_girl().equals("0")){
					this.setMale();
				}
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
			user_qq.setText(user.getQq());
			user_address.setText(user.getCity());
		}

	}
	
	private void setMale(){
		user_female.setImageResource(R.drawable.female_icon_unselect);
		user_male.setImageResource(R.drawable.male_icon_select);
	}
	
	private void setFemale(){
		user_female.setImageResource(R.drawable.female_icon_select);
		user_male.setImageResource(R.drawable.male_icon_unselect);
	}
	
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	private class GetUserTask extends AsyncTask<String, Integer, User> {
		private String name;
		public GetUserTask(String name) {
			this.name = name;
		}
		@Override
		protected User doInBackground(String... params) {
			return HttpJSONParse.getOneUser(params[0]);
		}
		@Override
		protected void onPostExecute(User result) {		
			// A null result, from a failed fetch or parse, leaves the screen unfilled.
			if (result != null) {
				user=result;
				setView();
			}
		}
	}

}

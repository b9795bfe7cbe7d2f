/*
 * Shows a notification feed: onCreateView inflates the tab layout, pads its frame and places a
 * child DouFragment in it that loads a notifications JSON list (limit 10) through a DouAdapter.
 * For each item, the adapter's convert fills in the avatar, sender name, title and relative time.
 * It shows the first photo when one exists, and the photo's click target depends on the
 * notification type. setRefresh forwards to that child fragment, so it only has an effect after
 * onCreateView has run with a non-null container.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.TShowWebViewActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.DouAdapter;
import com.daldavo.client.android.utils.DouFragment;
import com.daldavo.client.android.utils.DouViewHolder;
import com.daldavo.client.android.widget.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentPage4 extends BaseFragment {
	private View mView;
	private Context mContext;
	private FrameLayout common_frame;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With no container, nothing is inflated and null is returned, so messageFragment stays
		// null and setRefresh does nothing.
		if (container != null) {
			// Inflated without a parent, so layout params in the root of the layout are not taken
			// from the container.
			mView = inflater.inflate(R.layout.maindapei_tab4, null);
			mContext = getActivity();
			
			common_frame = (FrameLayout)mView.findViewById(R.id.frame);
			// Leaves 44dp of empty space at the bottom of the frame that holds the list.
			common_frame.setPadding(0,  0, 0, DisplayUtil.dpToPx(44));
			
			try{
				String url = "http://www.fashionapp.example:8080/notifications/index_notify.json?limit=10";
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				messageFragment = new DouFragment().newInstance(url, "notifications", new DouAdapter<JSONObject>(mContext,
						R.layout.listview_notification){
					@Override
					public void convert(DouViewHolder helper, JSONObject notification,
							int position) {
						RoundImageView logo =(RoundImageView) helper.getView(R.id.list_item_notification_logo);
						TextView  name =(TextView) helper.getView(R.id.list_item_notification_name);
						TextView time =(TextView) helper.getView(R.id.list_item_notification_time);
						TextView content =(TextView) helper.getView(R.id.list_item_notification_content);
						ImageView imageview = (ImageView)helper.getView(R.id.list_item_notification_imageview);						
						// The image starts hidden for every row and is made visible only when a
						// photo is found below.
						imageview.setVisibility(View.GONE);
						final String dapeiId;
						// Defaults of "" keep the type comparisons and the time formatting below
						// from failing on null. Both reads share one try, so if "type" is missing,
						// created_at also stays "".
						String type="";
						String creatTime="";
						try {
							type = notification.getString("type").trim();
							creatTime = notification.getString("created_at").trim();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							// If "id" is missing, the outer catch skips the whole photo section
							// and logs the error, so the row shows no image.
							dapeiId = notification.getString("id").trim();
						if(!type.equals("Follow")){//关注不需要显示图片
							JSONObject photo = null;
							try {
								JSONArray mArray = notification.getJSONArray("photos");
								// Only the first photo is used. A missing or empty "photos" array
								// leaves photo null, and no image is shown.
								photo = mArray.getJSONObject(0);
							} 
				          
							catch (Exception e1) {
								e1.printStackTrace();
							}
							if(photo!=null ){
								final String photoUrl = photo.getString("img_url");
								imageview.setVisibility(View.VISIBLE);
				                imageLoader.displayImage(
				                		photoUrl,
	                					imageview, options,
	                					animateFirstListener);

				                	// Any type other than Post, for example "Like", opens the
				                	// detail screen with the notification's own id passed as
				                	// DapeiId.
				                	if(!type.equals("Post")){ //不是 post 的跳转到搭配详情
									imageview.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent intent=new Intent(mContext,UserFragmentActivity.class);
											intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIDETAIL);
											intent.putExtra("DapeiId", dapeiId);
											startActivity(intent);
										}
									});
								
				                } else if(type.equals("Post")){
				                	imageview.setVisibility(View.VISIBLE);
									// If share_url or title is missing, the exception comes after
									// the image is already visible, so the image stays shown but
									// no listener is set by this row.
									final String web_url = notification.getString("share_url").trim();
									final String title = notification.getString("title").trim();
				                	imageview.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(mContext,TShowWebViewActivity.class);
											intent.putExtra("web_url", web_url);
											intent.putExtra("title", title);
											intent.putExtra("image_url", photoUrl);
											startActivity(intent);
										}
									});
								}
								}
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						
							try {
								// Tries a relative time first and falls back to the raw created_at
								// text if formatting throws.
								time.setText(DateUtils.compareCurrentTime(creatTime));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
								try{
									time.setText(creatTime);
								} catch (Exception ex){

									LogUtils.e(ex.getMessage(), ex);
								}
								
							}
						
						// A missing avatar_url, who, title or who_id stops the rest of this block,
						// leaving the name, content or avatar click unset.
						try {
							imageLoader.displayImage(notification.getString("avatar_url"),
									logo, options,
									animateFirstListener);
						name.setText(notification.getString("who"));
						content.setText(notification.getString("title"));
						
						final String who_id = notification.getString("who_id").trim();
						final String UserName = notification.getString("who").trim();
			// Tapping the avatar opens the sender's homepage, passing who_id and the trimmed name.
			logo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,OthersHomepageActivity.class);
					intent.putExtra("UserId", who_id);
					intent.putExtra("UserName", UserName);
					startActivity(intent);
				}
			});
						
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				});
		// Puts the feed fragment into the padded frame.
		ft.replace(R.id.frame, messageFragment);
		ft.commit();

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);

		}
			view = mView;
		}
		return view;
	}
	
	
	/**
	 * Stays null until onCreateView runs with a container; setRefresh checks for this.
	 */
	private DouFragment messageFragment;
	
	public void setRefresh(){
		if(messageFragment!=null){
		messageFragment.setRefresh();}
	}
	
}

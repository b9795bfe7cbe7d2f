/*
 * Shows a theme detail screen. A background task fetches the theme by the type_id extra, then the
 * screen fills a top and bottom banner, the author row and a list of outfit entries from the
 * returned JSON. onCreate reads the extras, binds views in setView, shows the loading dialog and
 * starts ContentTesk. Its onPostExecute dismisses the dialog and either calls setData or shows the
 * retry view, which restarts the same task. setData also stores the share fields that
 * shareClickListener later forwards to ShareViewActivity.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.RoundImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***********
 * 主题详细界面
 ***********/
public class CommonThemeDetailActivity extends BaseActivity{

	private Context mContext;
    /**
     * Read once in onCreate from DeviceInfoUtil. Banners are sized Swidth by Swidth/2, and each
     * outfit image is a square of Swidth minus 20dp.
     */
    private int Swidth;
    private ImageButton sjb_right_button;
	/** 标题 */
	private String title;
	/** 标题页面的URL */
	private String page_url;
	/** 页面描述 */
	private String desc;
	/** 标题页面的图片URL */
	private String page_image;
	/**
	 * type_name becomes the header title, and type_id is sent with the access token in the theme
	 * detail request.
	 */
	private String type_name;
	private String type_id;
	private LoadingProcessDialog loading;
	private View more_search_no_result;
	private ImageView up_img,buttom_img;
	private LinearLayout dapei_ll;
	private RoundImageView user_head;
	private TextView user_name,user_desc,user_time;
	private ScrollView theme_scroll;
	private BaseApplication myApplication;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageView theme_share_buttom;
	/** 分享点击 */
	private final View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			/** 分享 */
			if (StringUtils.isNotEmpty(page_url)) {
				Intent intent = new Intent(mContext, ShareViewActivity.class);
				intent.putExtra("SHARETITLE", title);
				intent.putExtra("SHAREURL", page_url);
				intent.putExtra("SHAREDESC", desc);
				intent.putExtra("SHAREIMAGEURL", page_image);
				intent.putExtra("EXTRA_THING", "theme_detail");
				startActivity(intent);
			} else {
				showShortToast("分享数据没获取到，请刷新重试");
			}

		}
	};
	/** 返回按钮 */
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_themedetail);
		mContext = this;
		Swidth = DeviceInfoUtil.getDensityWidth(mContext);
		myApplication = (BaseApplication)getApplication();
		/** 返回按钮 */
		View mNavBackBtn = findViewById(R.id.sjb_left_corner);

		// The back view may be absent from the layout, hence the null check before wiring it.
		if (mNavBackBtn != null) {
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		}
		/** 获取传递的参数 */
		Intent intent = getIntent();
		
		try{
			 type_name = intent.getStringExtra("type_name");
			 type_id  = intent.getStringExtra("type_id");
		}catch(Exception exception){
			LogUtils.e(exception.getMessage(), exception);
		}
		// The header title is replaced only when type_name has text; otherwise the layout's own
		// title remains.
		if(!StringUtils.isEmpty(type_name)){
			TextView tv = (TextView)findViewById(R.id.header_title_text);
			 tv.setText(type_name);
		}
		// Must run before the task starts, because onPostExecute and setData use the views found
		// here. It also needs Swidth, which is set above.
		setView();
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		try {
			ContentTesk taskContentTesk = new ContentTesk(System.currentTimeMillis()+ "");
			taskContentTesk.execute(new String[] { "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setView(){
		up_img = (ImageView)findViewById(R.id.theme_detail_img);
		buttom_img = (ImageView)findViewById(R.id.theme_detail_buttomimg);
		// One params object serves both banners. For example, a Swidth of 1080 gives 1080 by 540.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Swidth,Swidth/2);
		up_img.setLayoutParams(params);
		buttom_img.setLayoutParams(params);
		more_search_no_result = findViewById(R.id.more_search_no_result);
		theme_scroll = (ScrollView)findViewById(R.id.theme_scroll);
		dapei_ll = (LinearLayout)findViewById(R.id.dapei_ll);
		user_head = (RoundImageView)findViewById(R.id.userAvatar);
		user_name = (TextView)findViewById(R.id.user_name);
		user_desc = (TextView)findViewById(R.id.user_desc);
		user_time = (TextView)findViewById(R.id.user_time);
		theme_share_buttom = (ImageView)findViewById(R.id.theme_share_buttom);
		sjb_right_button = (ImageButton)findViewById(R.id.sjb_right_button);
		theme_share_buttom.setOnClickListener(shareClickListener);
		sjb_right_button.setOnClickListener(shareClickListener);
		// The retry view builds a fresh dialog and a fresh ContentTesk, because an AsyncTask
		// instance can only be executed once.
		more_search_no_result.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View arg0) {
        		loading = new LoadingProcessDialog(mContext);
        		loading.show();
        		try {
        			ContentTesk taskContentTesk = new ContentTesk(System.currentTimeMillis()+ "");
        			taskContentTesk.execute(new String[] { "" });
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
			}
        });
	}
	
	/**
	 * Each section is parsed in its own try block, so a missing key skips only that section. For
	 * example, a theme without "user" still fills the banners and outfits. dapei_ll is always
	 * rebuilt, so a null result or a missing "dapeis" leaves the outfit list empty.
	 */
	private void setData(JSONObject result) {
        JSONObject theme = null;
        ArrayList<Dapei> mDapei = new ArrayList<Dapei>();
        JSONObject user = null;
        if(result!=null){
            try {
				theme = result.getJSONObject("theme");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            if(theme!=null){
            	try {
					// getString throws on the first missing key. The share fields after it then
					// keep their previous values, which are null before any successful load.
					JSONObject share = theme.getJSONObject("share");
					title = share.getString("title");
					page_url = share.getString("url");
					desc = share.getString("desc");
					page_image = share.getString("img");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					user_time.setText(theme.getString("date"));
					// The date is set first, so a missing img_url still shows the date but leaves
					// the top banner without an image or a click handler.
					if (StringUtils.isNotEmpty(theme.getString("img_url"))) {
						imageLoader.displayImage(theme.getString("img_url"),
								up_img, options, animateFirstListener);
						// This single-item list opens FullScreenDetailActivity at position 0,
						// which is this banner image.
						final ArrayList<String> imageUrl = new ArrayList<String>();
						imageUrl.add(theme.getString("img_url"));
						up_img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext, FullScreenDetailActivity.class);
								intent.putExtra("position", 0);
								intent.putStringArrayListExtra("TestUrl",
										imageUrl);
								mContext.startActivity(intent);
							}

						});
					};
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			    try{
			    	if (StringUtils.isNotEmpty(theme.getString("bottom_img_url"))) {
						imageLoader.displayImage(theme.getString("bottom_img_url"),
								buttom_img, options, animateFirstListener);
						final ArrayList<String> imageUrl = new ArrayList<String>();
						imageUrl.add(theme.getString("bottom_img_url"));
						buttom_img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext, FullScreenDetailActivity.class);
								intent.putExtra("position", 0);
								intent.putStringArrayListExtra("TestUrl",
										imageUrl);
								mContext.startActivity(intent);
							}

						});
					};
				}catch(Exception e1){
					e1.printStackTrace();
				}
			    
			    try{
			    	user = theme.getJSONObject("user");
			    }catch(Exception e1){
			    	e1.printStackTrace();
			    }
			    // Avatar and text are set in separate try blocks, so a missing avatar key still
			    // lets the name and description fill in.
			    if(user!=null){
			    	try {
						imageLoader.displayImage(user
								.getString("avatar_img_small"), user_head, options,
								animateFirstListener);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
			    	try{
			    		user_name.setText(user.getString("name"));
			    		user_desc.setText(user.getString("desc"));
			    	}catch(Exception e1){
			    		e1.printStackTrace();
			    	}
			    }
            }
            // Read from the top-level result, not from theme, so outfits still show when "theme"
            // is absent.
            try {
        		Type listType = new TypeToken<ArrayList<Dapei>>() {
        		}.getType();
        		Gson gson = new Gson();
        		mDapei = gson.fromJson(result.getJSONArray("dapeis").toString(),
        				listType);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
		
		LinearLayout ll_outLayout = new LinearLayout(mContext);
		ll_outLayout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < mDapei.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.theme_innterview, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Swidth-DisplayUtil.dpToPx(20), Swidth - DisplayUtil.dpToPx(20));
			ImageView image = (ImageView) view
					.findViewById(R.id.innter_image);
			image.setLayoutParams(params);
			try {
				// Only the first large image is shown. An empty image list throws here and is
				// logged, leaving the image blank while its click and caption still apply.
				imageLoader.displayImage(mDapei
						.get(i).getImg_urls_large().get(0).getImg_url(),
						image, options, animateFirstListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Copied into a final local for each iteration, so each image's click opens its own
			// outfit.
			final String dapei_id = mDapei.get(i).getDapei_id();
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							UserFragmentActivity.class);
					intent.putExtra(UserFragmentActivity.TOACTION,
							UserFragmentActivity.DAPEIDETAIL);// 进入搭配页面
					intent.putExtra("DapeiId", dapei_id);
					startActivity(intent);
				}
			});
			TextView foot = (TextView) view
					.findViewById(R.id.innter_text);
			foot.setText(mDapei.get(i).getDesc());
			// Reset to visible first, then hidden when the description is empty, so the visibility
			// never depends on the inflated default.
			foot.setVisibility(View.VISIBLE);
			if(StringUtils.isEmpty(mDapei.get(i).getDesc())){
				foot.setVisibility(View.GONE);
			}
			// The last entry hides its separator line, so no line trails the list.
			if (i == mDapei.size() - 1) {
				ImageView image_line = (ImageView) view
						.findViewById(R.id.buttom_line);
				image_line.setVisibility(View.GONE);
			}
			ll_outLayout.addView(view);
		}
		// Clearing first stops a retry from stacking a second copy of the list.
		dapei_ll.removeAllViews();
		dapei_ll.addView(ll_outLayout);
    }
	/**
	 * Runs the theme detail request off the main thread and hands the raw response text to
	 * onPostExecute, which returns null if the request threw.
	 */
	private class ContentTesk extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTesk(String name) {
			this.name = name;

		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;
			try {
				// The access token comes from the shared application object. It is combined with
				// type_id by AppUrl to build the request URL.
				result = HttpJSONParse.connectionForResult(AppUrl
						.getThemeDetail(myApplication.myDaldaVo.getAccessToken(), type_id));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so it closes on failure as well as on
			// success.
			if(loading!=null) loading.dismiss();
			JSONObject allJsonObject = null;
			try {
				// A null or malformed response makes the constructor throw. The exception is
				// caught, allJsonObject stays null, and the failure branch below runs.
				allJsonObject = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The load counts as a success only when the "result" field equals the string "0".
				// If that key is missing, getString throws, the exception is caught, and both
				// views keep their current visibility.
				if (result == null || allJsonObject == null || !allJsonObject.getString("result").equals("0")) {
					more_search_no_result.setVisibility(View.VISIBLE);
					theme_scroll.setVisibility(View.GONE);
				} else {
					setData(allJsonObject);
					more_search_no_result.setVisibility(View.GONE);
					theme_scroll.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}

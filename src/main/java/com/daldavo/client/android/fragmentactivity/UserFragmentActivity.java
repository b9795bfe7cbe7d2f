/*
 * Hosts one fragment, chosen by the integer TOACTION extra, under a shared header with a back
 * button, a title and a right action button. onCreate wires up the header and reads the extra.
 * Most modes then build the fragment at once and add it through startFragment. The two detail
 * modes go through initDetailData instead, which uses a Dapei from the intent or fetches one in
 * DapeiTask before adding UserDetailDapeiFragment. For the signed-in user's own item, the right
 * button opens a popup offering share and delete, and delete asks for confirmation before
 * DeleteTask calls the server.
 */
package com.daldavo.client.android.fragmentactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.CafeUser;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragment.CommonDapeiFragment;
import com.daldavo.client.android.fragment.DapeiWenwenFragment;
import com.daldavo.client.android.fragment.MainFragmentPage1;
import com.daldavo.client.android.fragment.MainFragmentPage2;
import com.daldavo.client.android.fragment.UserDetailDapeiFragment;
import com.daldavo.client.android.fragment.UserOpthingFragment;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.UserCollectFragment;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragmentActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Values for the TOACTION extra. Each selects one branch in onCreate, and any other value,
	 * including the default -1, leaves the frame empty.
	 */
	public static final int USEROPTION = 0;
	public final static int PHOTODETAIL = 1;
	public final static int DAPEIDETAIL = 2;
	public final static int DAPEINOMALLIST = 3;
	public final static int DAPEIDOUBLELIST = 4;
	public static final int USERCOLLECT = 5;
	public static final int DAPEIWENWEN = 6;
    public static final int HEADLIST= 7;
	public static final int FOUND = 8;
	public static final int DAPEIPAGES = 9;
    
	/**
	 * Intent extra key under which callers pass one of the constants above.
	 */
	public static String TOACTION = "TOACTION";
	/**
	 * These are static, so every instance shares them. onActivityResult clears all four and then
	 * fills only those carried by the result code it receives.
	 */
	public static String like_id,like_count,comment_count,is_following;
	/**
	 * Stays -1 until onCreate reads the extra. onClick and onBackPressed compare it with the two
	 * detail modes.
	 */
	private int toAction=-1;

	/**
	 * The single fragment added to common_frame. startFragment reads it, and the back handlers
	 * cast it to UserDetailDapeiFragment in the detail modes.
	 */
	private Fragment fragment;
	private Intent mIntent;
	private Context mContext;
	private LoadingProcessDialog loading;
	private BaseApplication myApplication;
	
	private View common_header_left;// 頭部返回按鈕
	private ImageButton common_header_right;// 頭部功能按鈕
	private View common_header;
	private TextView header_title_text;// 頭部文字title
	/**
	 * Filled either from the intent or by DapeiTask. Sharing, deleting and the header button
	 * listener all read this field.
	 */
	private Dapei dapei=null;
	/**
	 * Built lazily by initPop, and only when the item belongs to the signed-in user.
	 */
	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_user);
		mContext=this;
		myApplication=(BaseApplication) getApplication();
		// Created before any branch runs so that the fetch and delete paths can show and dismiss
		// it.
		loading= new LoadingProcessDialog(mContext);
		// Views must be found before listeners are attached and before the switch writes the
		// header title.
		initView();
		initLinstener();
		mIntent=getIntent();
		try{
			// An extra of 2 (DAPEIDETAIL) takes the detail branch, while a missing extra gives -1
			// and falls to default.
			toAction=mIntent.getIntExtra(TOACTION, -1);
		    if(fragment!=null){
				fragment=null;
			}
			switch (toAction) {
			case USEROPTION://设置
				// The settings fragment receives the user object passed under "myCafeUser".
				CafeUser mCafeUser=(CafeUser) mIntent.getSerializableExtra("myCafeUser");
				fragment=new UserOpthingFragment().newIntence(mCafeUser);
				header_title_text.setText("设置");
				common_header_right.setVisibility(View.GONE);
				startFragment();
				break;
			case PHOTODETAIL://照片详情
				header_title_text.setText("照片详情");
				// Detail modes do not set fragment here. initDetailData adds it either now or
				// after the network fetch.
				initDetailData();
				break;
			case DAPEIDETAIL://搭配详情
				header_title_text.setText("搭配详情");
				initDetailData();
				break;
			case DAPEINOMALLIST://搭配列表
				header_title_text.setText(mIntent.getStringExtra("type_name"));
				// The second argument is 1 here and 2 in DAPEIDOUBLELIST and HEADLIST. The last
				// argument is a tag string passed to the fragment.
				fragment=new CommonDapeiFragment().newInstance(mIntent.getStringExtra("main_url"),1,null,"commonSingle");
				common_header_right.setVisibility(View.GONE);
				startFragment();
				break;
			case DAPEIDOUBLELIST://搭配列表
				header_title_text.setText(mIntent.getStringExtra("type_name"));
				fragment=new CommonDapeiFragment().newInstance(mIntent.getStringExtra("main_url"),2,null,"commonSingle");
				common_header_right.setVisibility(View.GONE);
				startFragment();
				break;
			case DAPEIWENWEN://搭配问问
				// This mode hides the shared header and uses its own corner view as the back
				// control, which closes the screen without setting a result.
				common_header.setVisibility(View.GONE);
				View view=findViewById(R.id.sjb_left_corner);
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        finish();
                    }
                });
                fragment=new DapeiWenwenFragment();
                startFragment();
				break;
			case USERCOLLECT://用户收藏
		        header_title_text.setText("喜欢和收藏");
	            fragment =new UserCollectFragment();
	            common_header_right.setVisibility(View.GONE);
	            startFragment();
	            break;
			case DAPEIPAGES://搭配：推荐、关注、最新
				header_title_text.setText("搭配");
				fragment = new MainFragmentPage1();
				common_header_right.setVisibility(View.GONE);
				startFragment();
				break;
			case FOUND://发现：主题、品牌和专题
				header_title_text.setText("主题和品牌");
				fragment = new MainFragmentPage2();
				common_header_right.setVisibility(View.GONE);
				startFragment();
				break;
            case HEADLIST:
                header_title_text.setText(mIntent.getStringExtra("type_name"));
                fragment =new CommonDapeiFragment().newInstance(mIntent.getStringExtra("main_url"), 2, null, "HEADLIST");
                common_header_right.setVisibility(View.GONE);
                startFragment();
                break;
			default:
				break;
			}
		}catch(Exception e){
			// Any exception while reading extras or building the fragment is only printed, and the
			// activity stays open with whatever was set so far.
			e.printStackTrace();
		}
	}
	

	private void initView() {
		common_header_left= findViewById(R.id.common_header_left);
		common_header_right = (ImageButton) findViewById(R.id.common_header_right);
		common_header = findViewById(R.id.common_header);
		header_title_text = (TextView) findViewById(R.id.header_title_text);
	}
	private void initLinstener(){
		// Both header buttons start with the activity as listener. initDetailData and DapeiTask
		// later replace the right button's listener.
		common_header_left.setOnClickListener(this);
		common_header_right.setOnClickListener(this);
	}
	
	private void initDetailData(){
		// The share icon is the default. It is swapped for the more icon when the signed-in user
		// owns the item.
		common_header_right.setImageResource(R.drawable.share_press1);
		try {
			dapei = (Dapei) mIntent.getSerializableExtra("Dapei");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(dapei!=null){
			// Ownership is decided by comparing the item author's user id with the id of the
			// signed-in account held by the application.
			if(dapei.getUser().getUser_id().equals(myApplication.myDaldaVo.getId())){
				initPop();
				common_header_right.setImageResource(R.drawable.detail_press1_more);
			}
		    common_header_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
		    		// The ownership check is repeated at click time, so the popup appears only for
		    		// the owner and everyone else goes straight to sharing.
		    		if(dapei.getUser().getUser_id().equals(myApplication.myDaldaVo.getId())){
		    			mPopupWindow.showAsDropDown(common_header_right);
		    		}else{
		    			shareDapei();
		    		}
				}
			});
		    common_header_right.setVisibility(View.VISIBLE);
	    	fragment=UserDetailDapeiFragment.newIntence(dapei);
		    startFragment();
		}else{
			// With no item in the intent, the id under "DapeiId" and the account token form the
			// request. The spinner stays up until DapeiTask finishes.
			loading.show();
			String dapei_Id=mIntent.getExtras().getString("DapeiId");
			String token = myApplication.myDaldaVo.getAccessToken();
			String url="http://www.shop.example:8080/dapeis/view/"+dapei_Id+".json?";
			url+="token="+token;
			try {
				// The current time in milliseconds is only used as the task's name.
				DapeiTask dapeiTask = new DapeiTask(String.valueOf(System.currentTimeMillis()));
				String[] params = { url};
				// Runs on the concurrent executor rather than the default serial one.
				AsyncTaskExecutor.executeConcurrently(dapeiTask, params);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			
		}
		
	}
	
	
	/**
	 * 搭配详情异步加载
	 */
	private class DapeiTask extends AsyncTask<String, Integer, String> {
        private String name;

        public DapeiTask(String name) {
            this.name = name;
        }
        @Override
        protected String doInBackground(String... params) {
        	try {
				try {
					// First asks for the URL as a "dapei" item. If that throws, returns null or
					// gives an empty id, the check below retries the same URL as a "selfie". The
					// chosen kind is recorded with setType.
					dapei=HttpJSONParse.getOneDapei(params[0],"dapei");
					dapei.setType("dapei");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (dapei == null || StringUtils.isEmpty(dapei.getDapei_id())) {
					dapei=HttpJSONParse.getOneDapei(params[0],"selfie");
					dapei.setType("selfie");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            // Always returns null, because the loaded item reaches onPostExecute through the
            // shared dapei field instead.
            return null;
        }
        /** 完成后的操作 */
        @Override
		protected void onPostExecute(String result) {
        	try {
				// Dismissed before the null check, so the spinner closes whether or not the fetch
				// produced an item.
				loading.dismiss();
				// When no item was loaded, no fragment is added and the frame stays empty.
				if(dapei!=null){
					if(dapei.getUser().getUser_id().equals(myApplication.myDaldaVo.getId())){
						initPop();
						common_header_right.setImageResource(R.drawable.detail_press1_more);
					}
				    common_header_right.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
				    		if(dapei.getUser().getUser_id().equals(myApplication.myDaldaVo.getId())){
				    			common_header_right.setImageResource(R.drawable.detail_press1_more);
				    			mPopupWindow.showAsDropDown(common_header_right);
				    		}else{
				    			shareDapei();
				    		}
						}
					});
			    	fragment=UserDetailDapeiFragment.newIntence(dapei);
				    startFragment();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
	
	
	/**
	 * Adds rather than replaces the fragment. Each path from onCreate, including the detail fetch,
	 * calls it at most once.
	 */
	private void  startFragment(){
		// Does nothing when fragment is null, as in the default branch.
		if(fragment!=null){
			try{
				FragmentManager mFragmentManager=getSupportFragmentManager();
				FragmentTransaction ft=mFragmentManager.beginTransaction();
				ft.add(R.id.common_frame, fragment);
				ft.commit();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_header_left://头部左按钮
			// In the detail modes the values are read from the fragment's own copy of the item.
			// That way likes, comments and follow state changed inside it reach the caller.
			if(fragment!=null&&(toAction==DAPEIDETAIL||toAction==PHOTODETAIL)){
				 Intent mIntent =new  Intent();
				 Dapei dapei=((UserDetailDapeiFragment)fragment).getDapei();
				 mIntent.putExtra("LikesCount",dapei.getLikes_count());
				 mIntent.putExtra("LikeId",dapei.getLike_id());
				 mIntent.putExtra("commentCount",dapei.getComments_count());
				 mIntent.putExtra("is_following",dapei.getUser().getIs_following());
				 // Result 303 carries the like id, like count, comment count and follow state.
				 // onActivityResult here reads that same code for all four values.
				 setResult(303, mIntent);
			}
			// Other modes close without setting a result.
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Passes the item's share link, title, description and image to ShareViewActivity, tagged
	 * "dapei". Does nothing when no item is loaded.
	 */
	private void shareDapei() {//分享搭配
		if(dapei!=null){
			try {
					Intent mIntent1  = new Intent(mContext, ShareViewActivity.class);
					mIntent1.putExtra("SHAREURL", dapei.getShare_url());
					mIntent1.putExtra("SHARETITLE", dapei.getTitle());
					mIntent1.putExtra("SHAREDESC", dapei.getDesc());
					mIntent1.putExtra("SHAREIMAGEURL", dapei.getShare_img());
					mIntent1.putExtra("EXTRA_THING", "dapei");
					startActivity(mIntent1);
		
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Cleared first so that a value from an earlier result is never taken for a new one.
			like_id=null;
			like_count=null;
			comment_count=null;
			is_following=null;
			// Result 301 carries only the follow state, 302 only the comment count, and 303 all
			// four values. Any other code leaves every field null.
			if(resultCode==301){
				is_following=data.getStringExtra("is_following");
			}
			if(resultCode==302){
				comment_count=data.getStringExtra("commentCount");
			}
			if(resultCode==303){
				try {
					like_id=data.getStringExtra("LikeId");
					like_count=data.getStringExtra("LikesCount");
					comment_count=data.getStringExtra("commentCount");
					is_following=data.getStringExtra("is_following");
					
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			DLogUtil.syso("userActivity---"+resultCode);
			// The superclass still receives the result after the fields are set.
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}


	@Override
	public void onBackPressed() {
		// Produces the same result as the header back button, so both ways out report the same
		// values.
		if(fragment!=null&&(toAction==DAPEIDETAIL||toAction==PHOTODETAIL)){
			 Intent mIntent =new  Intent();
			 Dapei dapei=((UserDetailDapeiFragment)fragment).getDapei();
			 mIntent.putExtra("LikesCount",dapei.getLikes_count());
			 mIntent.putExtra("LikeId",dapei.getLike_id());
			 mIntent.putExtra("commentCount",dapei.getComments_count());
			 mIntent.putExtra("is_following",dapei.getUser().getIs_following());
			 setResult(303, mIntent);
		}
		finish();
	}
	
	/**
	 * 用户自己删除/分享功能
	 */
	@SuppressLint("InflateParams")
	private void initPop(){
		 // Built only once; later calls keep the existing window and its listeners.
		 if (mPopupWindow == null) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
				View popupWindow = mLayoutInflater.inflate(R.layout.dapei_detail_head_pop, null);
				// Measuring with UNSPECIFIED specs lets the content report its natural size before
				// it is wrapped in a WRAP_CONTENT window.
				int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);

				popupWindow.measure(w, h);
				// The window is focusable, and together with the transparent background and
				// outside-touchable setting below, a tap outside closes it.
				mPopupWindow = new PopupWindow(popupWindow,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
				
				mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setAnimationStyle(R.style.wenwen_scaleAnimation);
				View popview1= popupWindow.findViewById(R.id.pop1);
				View popview2= popupWindow.findViewById(R.id.pop2);
				
				popview1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The popup is closed before acting so it does not stay over the share
						// screen or the confirm dialog.
						if(mPopupWindow.isShowing()){
							mPopupWindow.dismiss();
						}
						shareDapei();
					}
				});
				
				popview2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mPopupWindow.isShowing()){
							mPopupWindow.dismiss();
						}
						deleteDapei();
					}
				});
	 }
	}

	/**
	 * 删除搭配
	 */
	private void deleteDapei(){
		// A loaded item is required because its id goes into the delete request along with the
		// account token.
		if(dapei!=null){
           	CustomThemeDialog.Builder  builer=new CustomThemeDialog.Builder(mContext);
			builer.setTitle("删除！");  
			builer.setMessage("你确定要删除辛苦发布的MAKE么？！");  
			// The confirming action sits on the negative button. Cancel is the neutral button,
			// which has no listener and only closes the dialog.
			builer.setNegativeButton("确定",new DialogInterface.OnClickListener() {  
			    @Override
				public void onClick(DialogInterface dialog, int which) {
			    	DeleteTask task=new DeleteTask();
			    	// Started with the default execute, unlike the fetch, which uses the
			    	// concurrent executor.
			    	task.execute("http://shop.example/api/v4/home/deleted?id="+dapei.getDapei_id()+"&token="+myApplication.myDaldaVo.getAccessToken());
				}  
			});
			builer.setNeutralButton("取消", null);
			CustomThemeDialog dialog= builer.create();
			dialog.show();
		}
	}
	
	
	
	private class DeleteTask extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is checked for null before both show and dismiss.
            if (loading != null) {
            	loading.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
        	String result=null;
        	try {
				// Any failure leaves result null.
				result = HttpJSONParse.connectionForResult(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return result;
        }

        @Override
		protected void onPostExecute(String result) {
        	if (loading != null) {
        		loading.dismiss();
        	}
        	// A null result shows no message. Otherwise a "result" of "0" counts as success, and
        	// any other value or unparseable JSON counts as failure.
        	if(result!=null){
        		JSONObject json;
				try {
					json = new JSONObject(result);
					// The outcome is reported only by the toast. The activity stays open and the
					// item remains on screen.
					if(json.getString("result").equals("0")){
						showShortToast("删除成功");
					}else{
						showShortToast("删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("删除失败");
				}
        	}
        }
    }
	
}

/*
 * Shows a summary of a question list: the first question's avatar, title and counts, plus "pv" and
 * "online" values read straight from the raw JSON. onActivityCreated shows a loading dialog, binds
 * the views, sets the listeners and starts the first ContentTask; pull-to-refresh starts more
 * loads, guarded by onrefresh. A broadcast receiver for a fixed action shows or hides a red dot
 * view from myDaldaVo.isDapeiRed(); findView registers it and onDestroy unregisters it. Four image
 * tiles and the banner open other activities only when SjbConstants.IS_ONLINE is true, and show a
 * toast otherwise.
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.BrandSinksActivity;
import com.daldavo.client.android.activity.FindFunPeopleActivity;
import com.daldavo.client.android.activity.MoreThemeActivity;
import com.daldavo.client.android.activity.NearbyBoutiquesActivity;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.AskDapeiList;
import com.daldavo.client.android.fragmentactivity.DapeiWenwenFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.receiver.SjbReceive;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 第4个 未用
 */
public class MainFragmentPageUnuse44 extends BaseFragment {
	private View mView;
	private Context mContext;
	private int mSwidth;
	private TextView dispose_text, dispose_text1, ans_text, ans_text1, ans_text_buttom;
	private ImageView main_dis_image1, main_dis_image2, main_dis_image3, main_dis_image4;
	private RoundImageView userhead;
	private ScaleImageView main_dis_click;
	private LoadingProcessDialog loading;
	private BaseApplication myApplication;
	private PullToRefreshScrollView pull_scrollview;
	/**
	 * True while a pull-to-refresh load runs; ContentTask's onPostExecute clears it and ends the
	 * refresh indicator.
	 */
	private boolean onrefresh = false;
	private View dapei_wenwen, sjb_follow_massage;
	private SjbReceive sjbRecive;
	/**
	 * Set only when the host activity is a SjbMainFragmentActivity; the question click uses it to
	 * hide the host's dot.
	 */
	private SjbMainFragmentActivity sjb;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (container != null) {
			mView = inflater.inflate(R.layout.maindis_tab4, null);
			ViewUtils.inject(this, mView);
			return mView;
		}
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// myApplication and mContext must be set before the dialog and findView, because the
		// dialog needs the context and findView reads myApplication.
		myApplication = (BaseApplication) getActivity().getApplication();
		mContext = getActivity();
		mSwidth = DeviceInfoUtil.getDensityWidth(getActivity());
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		findView();
		setListener();
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String
					.valueOf(System.currentTimeMillis())) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	protected void findView() {
		sjb_follow_massage = mView.findViewById(R.id.sjb_follow_massage);
		//注册广播，动态显示小红点
		try {
			if(getActivity()instanceof SjbMainFragmentActivity){
				sjb = (SjbMainFragmentActivity)getActivity();
			}
			IntentFilter myIntentFilter = new IntentFilter();  
	        myIntentFilter.addAction("com.daldavo.receive");  
	        // An earlier receiver is unregistered before the new one replaces it, so only one
	        // stays registered.
	        if (sjbRecive != null) {
	        	getActivity().unregisterReceiver(sjbRecive);
	        }
	        sjbRecive = new SjbReceive() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						// Runs on each matching broadcast and mirrors the current flag onto the
						// dot.
						if(myApplication.myDaldaVo.isDapeiRed()){
							sjb_follow_massage.setVisibility(View.VISIBLE);
						}else{
							sjb_follow_massage.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
					
				}
			};
			getActivity().registerReceiver(sjbRecive, myIntentFilter); 
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		// Sets the dot once from the flag, since the receiver reacts only to later broadcasts.
		if(myApplication.myDaldaVo.isDapeiRed()){
			sjb_follow_massage.setVisibility(View.VISIBLE);
		}else{
			sjb_follow_massage.setVisibility(View.GONE);
		}
		main_dis_image1 = (ImageView) mView.findViewById(R.id.main_dis_image1);
		main_dis_image2 = (ImageView) mView.findViewById(R.id.main_dis_image2);
		main_dis_image3 = (ImageView) mView.findViewById(R.id.main_dis_image3);
		main_dis_image4 = (ImageView) mView.findViewById(R.id.main_dis_image4);
		main_dis_click = (ScaleImageView) mView.findViewById(R.id.main_dis_click);
		dispose_text = (TextView) mView.findViewById(R.id.dispose_text);
		dispose_text1 = (TextView) mView.findViewById(R.id.dispose_text1);
		ans_text1 = (TextView) mView.findViewById(R.id.ans_text1);
		ans_text = (TextView) mView.findViewById(R.id.ans_text);
		ans_text_buttom = (TextView) mView.findViewById(R.id.ans_text_buttom);
		userhead = (RoundImageView) mView.findViewById(R.id.list_item_dapei_userAvatar);
		pull_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_scrollview);
		dapei_wenwen = mView.findViewById(R.id.dapei_wenwen);

		main_dis_click.setImageWidth(mSwidth);
		// Height keeps a 288:584 ratio to the screen width; for 1080 it is 1080*288/584 =
		// 311040/584, truncated to 532. Multiplying first keeps integer division accurate.
		main_dis_click.setImageHeight(mSwidth * 288 / 584);
		main_dis_click.setImageResource(R.drawable.main_dis_mid);
	}

	protected void setListener() {
		main_dis_image1.setOnClickListener(discoveryPeopleOnClickListener);
		main_dis_image2.setOnClickListener(disDapeiThemeOnClickListener);
		main_dis_image3.setOnClickListener(brandSinksOnClickListener);
		main_dis_image4.setOnClickListener(nearbyBoutiquesOnClickListener);
		pull_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull while idle starts a load. If the flag is already set, it is cleared and
				// the indicator completed without another request.
				if (!onrefresh) {
					onrefresh = true;
					try {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(
								String.valueOf(System.currentTimeMillis())) );
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					onrefresh = false;
					pull_scrollview.onRefreshComplete();
				}

			}
		});
		dapei_wenwen.setOnClickListener(dapeiWenwenOnClickListener);
		main_dis_click.setOnClickListener(dapeiWenwenOnClickListener);
	}

	private final View.OnClickListener disDapeiThemeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SjbConstants.IS_ONLINE) {
				startActivity(new Intent(mContext, MoreThemeActivity.class));
			} else {
				showShortToast("网络有异常，连接网络重新刷新！");
			}

		}
	};

	private final View.OnClickListener dapeiWenwenOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SjbConstants.IS_ONLINE) {
				// 设置无搭配小红点
				if (myApplication.myDaldaVo.isDapeiRed()) {
					myApplication.myDaldaVo.setDapeiRed(false);
					sjb_follow_massage.setVisibility(View.GONE);
					sjb.hideRedDot2();
				}
				startActivity(new Intent(mContext, DapeiWenwenFragmentActivity.class));
			} else {
				showShortToast("网络有异常，连接网络重新刷新！");
			}

		}
	};

	private final View.OnClickListener discoveryPeopleOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SjbConstants.IS_ONLINE) {
				startActivity(new Intent(getActivity(), FindFunPeopleActivity.class));
			} else {
				showShortToast("网络有异常，连接网络重新刷新！");
			}
		}
	};
	
	private final View.OnClickListener brandSinksOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SjbConstants.IS_ONLINE) {
				startActivity(new Intent(getActivity(), BrandSinksActivity.class));
			} else {
				showShortToast("网络有异常，连接网络重新刷新！");
			}
		}
	};
	
	private final View.OnClickListener nearbyBoutiquesOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SjbConstants.IS_ONLINE) {
				startActivity(new Intent(getActivity(), NearbyBoutiquesActivity.class));
			} else {
				showShortToast("网络有异常，连接网络重新刷新！");
			}
		}
	};

	/** 获取搭配问问数据。 */
	private class ContentTask extends AsyncTask<String, Integer, AskDapeiList> {
		/**
		 * Raw response kept so onPostExecute can read "pv" and "online", which the mapped class
		 * does not supply.
		 */
		private String jsonString;
		private String name;

		public ContentTask(String string) {
			this.name = string;
		}

		@Override
		protected AskDapeiList doInBackground(String... params) {
			AskDapeiList ol = null;
			// Every failure is logged and leaves ol null, which onPostExecute treats as no list.
			try {
				jsonString = CNHttpHelper.getHttp(AppUrl.getDapeiReq());

				ol = BaseApplication.getObjectMapper().readValue(jsonString,
						AskDapeiList.class);
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return ol;
		}

		@Override
		protected void onPostExecute(AskDapeiList result) {
			try {
				// The dialog from onActivityCreated is dismissed on every result, including
				// refreshes and failures.
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				// Fields are filled only for a non-null result with at least one question, all
				// taken from the first entry.
				if (result != null && result.qList.size() != 0) {

					imageLoader.displayImage(result.qList.get(0).user.avatar_img_small, userhead,
							options, animateFirstListener);
					ans_text_buttom.setText(result.qList.get(0).title);
					dispose_text1.setText(result.qList.get(0).dispose_count + "人浏览");
					ans_text1.setText(result.qList.get(0).answers_count + "人已回答");
				}
				// getString throws when a key is missing; the catch below still ends the refresh.
				if (jsonString != null) {
					dispose_text.setText(new JSONObject(jsonString).getString("pv") + "人浏览");
					ans_text.setText(new JSONObject(jsonString).getString("online") + "人正在回答");
				}
				if (onrefresh) {
					onrefresh = false;
					pull_scrollview.onRefreshComplete();
				}
			} catch (Exception e) {
				// Ends the refresh here too, so the indicator does not stay shown after an error.
				if (onrefresh) {
					onrefresh = false;
					pull_scrollview.onRefreshComplete();
				}
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The receiver registered in findView is removed and the field cleared, so a second
			// call does nothing.
			if (sjbRecive != null) {
				getActivity().unregisterReceiver(sjbRecive);
				sjbRecive = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}

/*
 * Runs a fragment that shows a paged, pull-to-refresh feed of outfit items (Dapei) under a header
 * with an auto-rotating banner pager and three tag shortcuts. onCreateView starts the banner/tag
 * and theme downloads, and onActivityCreated wires the views and calls init(). init() loads page 1
 * through ContentTask, and scrolling to the last row requests the next page. The fields page,
 * count, totalCount, footerState and local_Url are shared by the refresh, search, paging and
 * result handlers and must be reset together. Results from child activities either switch the feed
 * into search mode or patch one item's like state.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AbsListView.OnScrollListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.DapeiCommunityActivity;
import com.daldavo.client.android.activity.DeployCategoryActivity;
import com.daldavo.client.android.activity.MovableWebViewActivity;
import com.daldavo.client.android.activity.TypeDapeiActivity;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.DeployThemes;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.fragmentactivity.DeployThemeVPFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.https.network.NetworkHttpUtils;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.receiver.SjbReceive;
import com.daldavo.client.android.studio.MatrixActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.MobclickAgentUtils;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.MulticolumnRefreshListView;
import com.daldavo.client.android.widget.RecyclingPagerAdapter;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

// 搭配页面
public class Tabbar1Fragment extends BaseFragment implements OnScrollListener {
	/**
	 * Created lazily when the banner has more than one record, and shut down and cleared in
	 * onDestroyView so a later banner load creates a fresh one.
	 */
	private ScheduledExecutorService scheduledExecutorService;// 定时自动滚动
	private BaseApplication myApplication;
	private SjbMainFragmentActivity ba;
	private View mView, mHeaderView;
	private DeployThemesAdapter deployThemesAdapter;
	private SjbReceive sjbReceive;// 动态注册的广播
	/**
	 * Set by onScroll once the last adapter row is visible, and consumed by onScrollStateChanged
	 * to trigger one next-page request.
	 */
	boolean isLastRow = false;
	/**
	 * Current feed page, 1-based; every URL builder resets it to 1 except the load-more path,
	 * which increments it.
	 */
	public int page = 1;
	/**
	 * Running number of items fetched since the last reset to page 1; compared with totalCount to
	 * detect the end of the feed.
	 */
	private int count = 0;
	/**
	 * Starting coordinates sent with every feed request; they are replaced by the application's
	 * location only when it reports a successful fix.
	 */
	private double longitude = 121.2700;
	private double latitude = 31.1300;
	private View mCategoryBtn, mDapeiCommunity;
	private ViewPager itemThemesPager;
	private LoadingProcessDialog loading;
	private String local_Url;
	private MulticolumnRefreshListView mListView = null;
	private DapeiListViewAdapter adapter = null;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * Total item count read from HttpJSONParse after each feed fetch.
	 */
	private int totalCount;
	/**
	 * Gates load-more: true after any reset to page 1, false once a fetch returns nothing or count
	 * reaches totalCount.
	 */
	private boolean footerState;
	// 异步读取图片
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String token;
	/**
	 * Theme list filled in the background by DeployThemesTask; stays null until that finishes, and
	 * it is passed to the category search and banner theme screens.
	 */
	private DeployThemes dts = null;
	/**
	 * Banner records shared by DeployThemesTask2, DeployThemesTask3, the banner adapter and the
	 * auto-scroll listener; each element is read as a JSON object string with img_url, type,
	 * theme_id, click and wait keys.
	 */
	private JSONArray jsonArray = null;
	/**
	 * Index of the banner page that is showing, or the page that the auto-scroll timer will show
	 * next.
	 */
	private int selectedthemesVP;
	private View searchNoResult;

	/**
	 * 跳转搜索分类活动
	 */
	private final OnClickListener mCategoryBtnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the category search only with a network connection, using request code 200;
			// the search term comes back through onActivityResult when the result code is also
			// 200.
			if (NetworkHttpUtils.isOpenNetwork(getActivity())) {
				Intent intent = new Intent(getActivity(), DeployCategoryActivity.class);
				intent.putExtra("DEPLOYTHEME", dts);
				startActivityForResult(intent, 200);
			}
		}
	};
	/**
	 * 跳转搭配社区
	 */
	private final OnClickListener mDapeiCommunityBtnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), DapeiCommunityActivity.class));
		}
	};
	/**
	 * 跳转到创建界面
	 */
	private final OnClickListener mDeployCreateBtnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetworkHttpUtils.isOpenNetwork(getActivity())) {
				// Without an access token the user is sent to login instead of the creation
				// screen.
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					startActivity(new Intent(getActivity(), MatrixActivity.class));
				} else {
					getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		}
	};

	/**
	 * Jumps the list to row 0 and hides the button at once; onScroll shows it again when more than
	 * nine rows are past the top.
	 */
	@OnClick(R.id.scroll_to_top)
	public void mListViewScrollToTop(View view) {
		try {
			mListView.requestFocusFromTouch();
			mListView.setSelection(0);
			scrollToTop.setVisibility(View.GONE);
			try {
				// Whatever the flag was, this leaves stack-from-bottom false after forcing a
				// change to true.
				if (!mListView.isStackFromBottom()) {
					mListView.setStackFromBottom(true);
				}
				mListView.setStackFromBottom(false);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Returns null when there is no container, so none of the views are inflated and no
		// download starts in that case.
		if (container != null) {
			try {
				mView = inflater.inflate(R.layout.sjb_tabbar_1_view, null);
				ViewUtils.inject(this, mView);
				myApplication = ((BaseApplication) getActivity().getApplication());
				this.token = myApplication.myDaldaVo.getAccessToken();

				try {
					// Banner and tag download; its result fills jsonArray and lays out the header
					// in onPostExecute.
					AsyncTaskExecutor.executeConcurrently(new DeployThemesTask2(String.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				try {
					// Theme download; it only fills dts, which is needed before the category or
					// theme-banner clicks can pass themes on.
					AsyncTaskExecutor.executeConcurrently(new DeployThemesTask(String.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			view = mView;
		}
		return view;
	}

	private RelativeLayout tab1_lay1;
	private ScaleImageView tab1_dapei_class, tab1_dapei_create, tab1_dapei_tab1, tab1_dapei_tab2, tab1_dapei_tab3;
	private RelativeLayout rl1, rl2, rl3, rl11, rl12;
	private View dotView;

	/**
	 * Sizes and binds the header's tag area from tagsArray, which must hold at least three entries
	 * (id, name, img_url); with fewer, the remaining images are not loaded and clicks on the
	 * missing tabs log an exception.
	 */
	private void setLayVisi(final JSONArray jsonArray) {
		int ScreenW = 0;
		try {
			ScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		tab1_lay1 = (RelativeLayout) mHeaderView.findViewById(R.id.tab1_lay1);
		tab1_dapei_class = (ScaleImageView) mHeaderView.findViewById(R.id.tab1_dapei_class);
		tab1_dapei_create = (ScaleImageView) mHeaderView.findViewById(R.id.tab1_dapei_create);
		tab1_dapei_tab1 = (ScaleImageView) mHeaderView.findViewById(R.id.tab1_dapei_tab1);
		tab1_dapei_tab2 = (ScaleImageView) mHeaderView.findViewById(R.id.tab1_dapei_tab2);
		tab1_dapei_tab3 = (ScaleImageView) mHeaderView.findViewById(R.id.tab1_dapei_tab3);
		rl1 = (RelativeLayout) mHeaderView.findViewById(R.id.tab1_dapei_rl1);
		rl2 = (RelativeLayout) mHeaderView.findViewById(R.id.tab1_dapei_rl2);
		rl3 = (RelativeLayout) mHeaderView.findViewById(R.id.tab1_dapei_rl3);
		rl11 = (RelativeLayout) mHeaderView.findViewById(R.id.tab1_dapei_rl11);
		rl12 = (RelativeLayout) mHeaderView.findViewById(R.id.tab1_dapei_rl12);
		// 设置标签图片为LinearLayout一样的宽度
		int offx = DisplayUtil.dpToPx(20);// 两个图片间隙
		// Example for a 1080-pixel width: each of the two top cells is (1080 - 20dp in pixels) / 2
		// wide and 1080 / 8 = 135 high.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((ScreenW - offx) / 2, ScreenW / 8);
		rl11.setLayoutParams(layoutParams1);
		rl12.setLayoutParams(layoutParams1);
		int image_height1 = ScreenW / 8;
		tab1_dapei_class.setImageHeight(image_height1);
		// Keeps a 32:9 image ratio, e.g. height 135 gives width 135 * 32 / 9 = 480.
		tab1_dapei_class.setImageWidth(image_height1 * 32 / 9);
		tab1_dapei_create.setImageHeight(image_height1);
		tab1_dapei_create.setImageWidth(image_height1 * 32 / 9);

		// The three tag cells split the width in thirds and are width / 11 high, e.g. 360 by 98 at
		// 1080 pixels; their images use a 23:8 ratio, so 98 * 23 / 8 = 281.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenW / 3, ScreenW / 11);
		rl1.setLayoutParams(layoutParams);
		rl2.setLayoutParams(layoutParams);
		rl3.setLayoutParams(layoutParams);
		// 设置图片高度
		int image_height = ScreenW / 11;
		tab1_dapei_tab1.setImageHeight(image_height);
		tab1_dapei_tab1.setImageWidth(image_height * 23 / 8);

		tab1_dapei_tab2.setImageHeight(image_height);
		tab1_dapei_tab2.setImageWidth(image_height * 23 / 8);

		tab1_dapei_tab3.setImageHeight(image_height);
		tab1_dapei_tab3.setImageWidth(image_height * 23 / 8);
		rl1.setPadding(4, 4, 4, 4);
		rl2.setPadding(4, 4, 4, 4);
		rl3.setPadding(4, 4, 4, 4);
		dotView = mHeaderView.findViewById(R.id.tab1_tabbar_4_stateicon);
		try {
			// All three loads share one try, so a failure at index 0 or 1 skips the later loads.
			imageLoader.displayImage(new JSONObject(jsonArray.getString(0)).getString("img_url"), tab1_dapei_tab1, options, animateFirstListener);
			imageLoader.displayImage(new JSONObject(jsonArray.getString(1)).getString("img_url"), tab1_dapei_tab2, options, animateFirstListener);
			imageLoader.displayImage(new JSONObject(jsonArray.getString(2)).getString("img_url"), tab1_dapei_tab3, options, animateFirstListener);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		tab1_lay1.setVisibility(View.VISIBLE);
		// The red dot follows the application's dapei-red flag; tapping the community image clears
		// the flag before opening the community.
		if (myApplication.myDaldaVo.isDapeiRed()) {
			dotView.setVisibility(View.VISIBLE);
		} else {
			dotView.setVisibility(View.GONE);
		}
		tab1_dapei_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApplication.myDaldaVo.isDapeiRed()) {
					myApplication.myDaldaVo.setDapeiRed(false);
					dotView.setVisibility(View.GONE);
				}
				startActivity(new Intent(getActivity(), DapeiCommunityActivity.class));
			}
		});
		tab1_dapei_create.setOnClickListener(mDeployCreateBtnOnClickListener);
		tab1_dapei_tab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getActivity(), TypeDapeiActivity.class);
					// Each tab reads its id and name from the same array index as its image, so
					// images and targets stay paired.
					intent.putExtra("type_id", new JSONObject(jsonArray.getString(0)).getString("id"));
					intent.putExtra("type_name", new JSONObject(jsonArray.getString(0)).getString("name"));
					startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		tab1_dapei_tab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getActivity(), TypeDapeiActivity.class);
					intent.putExtra("type_id", new JSONObject(jsonArray.getString(1)).getString("id"));
					intent.putExtra("type_name", new JSONObject(jsonArray.getString(1)).getString("name"));
					startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		tab1_dapei_tab3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getActivity(), TypeDapeiActivity.class);
					intent.putExtra("type_id", new JSONObject(jsonArray.getString(2)).getString("id"));
					intent.putExtra("type_name", new JSONObject(jsonArray.getString(2)).getString("name"));
					startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});

		// 定义广播，用于搭配是否有更新的提示
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("com.daldavo.receive");
			// Unregisters any receiver from an earlier call first, so repeated calls keep only one
			// receiver registered for the dapei-red broadcast.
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
						if (myApplication.myDaldaVo.isDapeiRed()) {
							dotView.setVisibility(View.VISIBLE);
						} else {
							dotView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			};
			getActivity().registerReceiver(sjbReceive, myIntentFilter);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Wires the header buttons and the list, then loads the first feed page. findView must run
	 * before the adapter is set, because it creates mListView and adds the footer.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication = ((BaseApplication) getActivity().getApplication());
		try {
			ba = (SjbMainFragmentActivity) getActivity();
			mCategoryBtn = mView.findViewById(R.id.header_left_category);
			mDapeiCommunity = mView.findViewById(R.id.header_right_create);
			mCategoryBtn.setOnClickListener(mCategoryBtnOnClickListener);
			// 跳转到搭配社区
			mDapeiCommunity.setOnClickListener(mDapeiCommunityBtnOnClickListener);
			// 推荐、关注、最新三页
			mView.findViewById(R.id.tab1_dapei_pages).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), UserFragmentActivity.class).putExtra(
							UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIPAGES));
				}
			});
			findView();
			initAdapter();
			mListView.setAdapter(adapter);
			mListView.setOnScrollListener(this);
			// The feed base URL ends in "?" so the builders can append "page=" directly; search
			// mode swaps in a URL ending in "&".
			local_Url = "http://www.fashion-site.example:8080/dapeis/index_all.json?";
			try {
				init();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies a like change the host activity recorded for a feed position; a position of -1
		// means nothing is pending, and an empty adapter is skipped.
		if (ba.getDapeiLikePosition() != -1 && adapter.getCount() != 0) {
			((Dapei) adapter.getItem(ba.getDapeiLikePosition())).setLike_id(ba.getDapeiLikeId());
			adapter.notifyDataSetChanged();
		}
	}

	private TextView search_text;
	private ImageButton search_chahao;
	private LinearLayout search_view;

	/**
	 * Looks up the list, header and search views, adds the load-more footer (not selectable), and
	 * installs the retry and pull-to-refresh handlers.
	 */
	private void findView() {
		searchNoResult = (mView.findViewById(R.id.more_search_no_result));
		mListView = (MulticolumnRefreshListView) mView.findViewById(R.id.collocation_listview);
		mHeaderView = mListView.getHeadView();
		itemThemesPager = (ViewPager) mHeaderView.findViewById(R.id.item_themes_pager);
		// 搜索 相关控件
		search_view = (LinearLayout) mView.findViewById(R.id.search_view);
		search_text = (TextView) mView.findViewById(R.id.search_text);
		search_chahao = (ImageButton) mView.findViewById(R.id.search_chahao);
		// 加载更多
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		mListView.addFooterView(mFooterView, null, false);
		footerState = true;

		searchNoResult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the no-result view retries page 1 and refreshes the banner, like init()
				// but reusing the existing loading dialog.
				try {
					loading.show();
					footerState = true;
					count = 0;
					if (myApplication.getmLocation().isLocationSuccess()) {
						longitude = myApplication.getmLocation().getLongitude();
						latitude = myApplication.getmLocation().getLatitude();
					}
					token = myApplication.myDaldaVo.getAccessToken();
					// 第一页
					page = 1;
					String url = local_Url + "page=" + page;
					url += "&token=" + token;
					if (myApplication.getmLocation().isLocationSuccess()) {
						url += "&lng=" + longitude + "&lat=" + latitude;
					} else {
						url += "&lng=" + longitude + "&lat=" + latitude;
					}
					try {
						AsyncTaskExecutor.executeConcurrently(new DeployThemesTask3(String.valueOf(System.currentTimeMillis())), "");
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});

		mListView.setOnRefreshListener(new MulticolumnRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					// Sets onrefresh so ContentTask empties the adapter before adding page 1,
					// which keeps the old items on screen until the new page arrives.
					footerState = true;
					onrefresh = true;
					count = 0;
					if (myApplication.getmLocation().isLocationSuccess()) {
						longitude = myApplication.getmLocation().getLongitude();
						latitude = myApplication.getmLocation().getLatitude();
					}
					token = myApplication.myDaldaVo.getAccessToken();
					// 第一页
					page = 1;
					String url = local_Url + "page=" + page;
					url += "&token=" + token;
					if (myApplication.getmLocation().isLocationSuccess()) {
						url += "&lng=" + longitude + "&lat=" + latitude;
					} else {
						url += "&lng=" + longitude + "&lat=" + latitude;
					}
					try {
						AsyncTaskExecutor.executeConcurrently(new DeployThemesTask3(String.valueOf(System.currentTimeMillis())), "");
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Starts with an empty list; items are only added through ContentTask.
	 */
	private void initAdapter() {
		ArrayList<Dapei> items = new ArrayList<Dapei>();
		adapter = new DapeiListViewAdapter(items);
	}

	/**
	 * Position of the last tapped item, recorded before opening its detail screen so that a result
	 * code of 300 updates that row.
	 */
	private int DapeiSelectedPosition = 0;

	/**
	 * 获取搭配数据
	 */
	private void init() {
		try {
			// A new loading dialog is created on each call; ContentTask dismisses whichever one
			// the field holds when it finishes.
			loading = new LoadingProcessDialog(getActivity());
			loading.show();
			count = 0;
			if (myApplication.getmLocation().isLocationSuccess()) {
				longitude = myApplication.getmLocation().getLongitude();
				latitude = myApplication.getmLocation().getLatitude();
			}
			token = myApplication.myDaldaVo.getAccessToken();
			// 第一页
			page = 1;
			// Example: the base URL gives
			// "...index_all.json?page=1&token=<token>&lng=121.27&lat=31.13" when no location fix
			// has updated the defaults.
			String url = local_Url + "page=" + page;
			url += "&token=" + token;
			if (myApplication.getmLocation().isLocationSuccess()) {
				url += "&lng=" + longitude + "&lat=" + latitude;
			} else {
				url += "&lng=" + longitude + "&lat=" + latitude;
			}
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// 内容任务
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Dapei>> {
		/**
		 * Only stored; it is never read.
		 */
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			ArrayList<Dapei> list = null;
			try {
				list = HttpJSONParse.getDapei(params[0], 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			totalCount = HttpJSONParse.getTotalCount();
			updatedCount = HttpJSONParse.getUpdatedCount();
			if (list != null) {
				count += list.size();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Dapei> result) {
			// The dialog and views are touched here on the UI thread, not in doInBackground.
			if (loading != null) {
				loading.dismiss();
			}
			searchNoResult.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			updateTipView.setVisibility(View.GONE);

			// Shows "updated N" for two seconds when the server reports newly updated items.
			if (updatedCount != 0) {
				updateTipView.setVisibility(View.VISIBLE);
				updateTipText.setText("为你更新" + updatedCount + "张");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateTipView.setVisibility(View.GONE);
					}
				}, 2000);
			}

			// Only an empty first page swaps the list for the no-result view; an empty later page
			// just ends paging.
			if (page == 1 && (result == null || result.size() == 0)) {
				if (mListView != null && searchNoResult != null) {
					mListView.setVisibility(View.GONE);
					searchNoResult.setVisibility(View.VISIBLE);
				}
			}

			// Pull-to-refresh replaces the list: clear, then add the new page, then tell the list
			// the refresh finished.
			if (onrefresh) {
				adapter.clean();
				adapter.notifyDataSetChanged();
				onrefresh = false;
				mListView.onRefreshComplete();
			}
			// addItems drops leading items that are already shown, so an overlapping page does not
			// duplicate rows.
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// Example: totalCount 45 with pages of 20 gives count 20, 40, 45; at 45 footerState
			// turns false and no page 4 is requested.
			if (count == totalCount || result == null || result.size() == 0) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the banner timer with the view; the executor is created again only when the banner
		// loads again.
		if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setLayVisi; a failure, such as a receiver that was never
		// registered, is logged.
		if (sjbReceive != null) {
			try {
				getActivity().unregisterReceiver(sjbReceive);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 plus 6 visible gives 11, which is more than 9, so the
		// scroll-to-top button shows.
		int i = firstVisibleItem + visibleItemCount;
		try {
			if (i > 9) {
				scrollToTop.setVisibility(View.VISIBLE);
			} else {
				scrollToTop.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// totalItemCount includes the footer view, so this fires when the footer row comes into
		// view.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Loads the next page once the user lifts the finger or the fling settles at the bottom,
		// not while still dragging.
		if (isLastRow && scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (footerState) {
				mFooterView.setState(2);
				// The URL reuses the token and coordinates held from the last reset rather than
				// reading them again.
				page++;
				String url = local_Url + "page=" + page;
				url += "&token=" + token;
				if (myApplication.getmLocation().isLocationSuccess()) {
					url += "&lng=" + longitude + "&lat=" + latitude;
				} else {
					url += "&lng=" + longitude + "&lat=" + latitude;
				}
				try {
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				// Cleared only after a request was sent, so with footerState false isLastRow stays
				// set.
				isLastRow = false;
			}
		}
	}

	/**
	 * Backs the feed list; positions are list indexes, and the like tasks and activity results
	 * address items by these indexes.
	 */
	class DapeiListViewAdapter extends BaseAdapter {
		private ArrayList<Dapei> items;

		public DapeiListViewAdapter(ArrayList<Dapei> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change when items are cleared or reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Dapei dp;
			try {
				ListViewHolder listviewItem = null;

				// View-holder pattern: a new row caches its child views in the tag, and a recycled
				// row reuses them.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_dapei4, null);
					listviewItem = new ListViewHolder();
					listviewItem.listItemDapeiImg = (ScaleImageView) convertView.findViewById(R.id.list_item_dapei_img);
					listviewItem.listItemDapeiUserAvatar = (CircleImageView) convertView.findViewById(R.id.list_item_dapei_userAvatar);
					listviewItem.listItemDapeiUsername = (TextView) convertView.findViewById(R.id.list_item_dapei_username);
					listviewItem.listItemDapeiLike = (TextView) convertView.findViewById(R.id.list_item_dapei_like);
					listviewItem.listItemDapeiLikeImg = (ImageButton) convertView.findViewById(R.id.list_item_dapei_like_img);
					convertView.setTag(listviewItem);
				} else {
					listviewItem = (ListViewHolder) convertView.getTag();
				}

				dp = items.get(position);
				// Uses only the first large image; its width and height strings are parsed so
				// ScaleImageView can reserve the right space. A row without an image or with a
				// non-numeric size throws, and the row comes back only partly bound.
				imageLoader.displayImage(dp.getImg_urls_large().get(0).getImg_url(), listviewItem.listItemDapeiImg, options, animateFirstListener);
				listviewItem.listItemDapeiImg.setImageWidth(Integer.parseInt(dp.getImg_urls_large().get(0).getWidth()));
				listviewItem.listItemDapeiImg.setImageHeight(Integer.parseInt(dp.getImg_urls_large().get(0).getHeight()));
				listviewItem.listItemDapeiImg.setOnClickListener(new DapeiListListener(position));
				listviewItem.listItemDapeiLike.setText(dp.getLikes_count());
				listviewItem.listItemDapeiUsername.setText(dp.getUser().getDisplay_name());
				listviewItem.listItemDapeiUserAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), OthersHomepageActivity.class);
						intent.putExtra("UserId", dp.getUser().getUser_id());
						intent.putExtra("UserName", dp.getUser().getName());
						startActivity(intent);
					}
				});
				// A like id of "0" means the current user has not liked the item; any other value
				// is the id needed to delete the like.
				if (!items.get(position).getLike_id().equals("0")) {
					listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_like_btn);
				} else {
					listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
				}
				// The listener captures the row's position and displayed count at bind time, so it
				// is rebuilt on every bind.
				listviewItem.listItemDapeiLikeImg.setOnClickListener(new LikeListener(position, listviewItem.listItemDapeiLikeImg,
						listviewItem.listItemDapeiLike, dp.getLikes_count()));
				// 头像
				imageLoader.displayImage(dp.getUser().getAvatar_img_small(), listviewItem.listItemDapeiUserAvatar, options, animateFirstListener);

			} catch (Exception e) {
				// Any binding failure is logged and the possibly half-filled row is still
				// returned.
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		private final class ListViewHolder {
			ScaleImageView listItemDapeiImg;
			CircleImageView listItemDapeiUserAvatar;
			TextView listItemDapeiUsername;
			TextView listItemDapeiLike;
			ImageButton listItemDapeiLikeImg;
		}

		/**
		 * Applies a like id and count returned from the detail screen without refreshing; callers
		 * call notifyDataSetChanged.
		 */
		public void setLikeId(int position, String likeId, String likeCount) {
			items.get(position).setLike_id(likeId);
			items.get(position).setLikes_count(likeCount);
		}

		// 添加listView项目
		public void addItem(Dapei item) {
			if (items != null) {
				items.add(item);
			}
		}

		/**
		 * 跳过开头已存在的项目后添加
		 */
		public void addItems(ArrayList<Dapei> items) {
			// The argument shadows the field and is changed in place. Example: shown [A,B,C],
			// incoming [B,C,D,E] drops B and C, then appends [D,E]. An empty incoming list throws
			// on get(0), which is caught, so nothing is added. Matching uses Dapei.equals.
			try {
				if (this.items.contains(items.get(0))) {
					items.remove(0);
					int i = 0;
					while (items.size() > 0) {
						if (!this.items.contains(items.get(i))) {
							this.items.addAll(items);
							break;
						}
						items.remove(i);
						// The decrement and increment cancel, so the loop always examines index 0
						// of the shrinking list.
						i--;
						i++;
					}
				} else {
					this.items.addAll(items);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * 清空
		 */
		public void clean() {
			if (!items.isEmpty()) {
				items.clear();
			}
		}

		public String getItemsId(int position) {
			return items.get(position).getDapei_id();
		}

		/**
		 * Replaces one item and refreshes; an index out of range is logged.
		 */
		public void UpdatePosition(int position, Dapei dapei) {
			try {
				items.set(position, dapei);
				notifyDataSetChanged();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Builds the like body {"like":{"target_type":"Item","target_id":itemId}}; on a JSON error
		 * it returns whatever the stringer holds so far.
		 */
		private String generateJsonRequest(String itemId) {
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("like");
				js.object();
				js.key("target_type").value("Item");
				js.key("target_id").value(itemId);
				js.endObject();
				js.endObject();
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return js.toString();
		}

		class DapeiListListener implements View.OnClickListener {
			private int position;

			public DapeiListListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DeployDetailFragmentActivity.class);
				intent.putExtra("Position", position);
				// Records the position so that result code 300 in onActivityResult knows which row
				// to patch.
				DapeiSelectedPosition = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("Dapei", (Serializable) items.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		}

		// 喜欢
		class LikeListener implements OnClickListener {
			int position;
			ImageButton btnLike;
			TextView dapeiLikeCount;
			int count;

			/**
			 * Parses the displayed like count once at bind time; a non-numeric count throws while
			 * the row is being bound.
			 */
			public LikeListener(int position, ImageButton btnLike, TextView dapeiLikeCount, String count) {
				this.position = position;
				this.btnLike = btnLike;
				this.dapeiLikeCount = dapeiLikeCount;
				this.count = Integer.parseInt(count.trim());
			}

			@Override
			public void onClick(View v) {
				// Disabled until the request ends, so repeated taps cannot send overlapping like
				// and unlike requests; each failure path enables it again.
				btnLike.setEnabled(false);
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo.getAccessToken();
						// The drawable switches before the server answers; a failed request leaves
						// the new drawable until the row is bound again.
						if (items.get(position).getLike_id().equals("0")) {
							// 喜欢
							String url = "http://www.fashion-site.example:8080/social/likes.json?token=" + token;
							String jr = generateJsonRequest(items.get(position).getDapei_id());

							btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
							Animation heartbeatLike = AnimationUtils.loadAnimation(getActivity(), R.anim.heartbeat_like);
							heartbeatLike.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
								}
							});
							btnLike.startAnimation(heartbeatLike);

							try {
								// Passes the URL and JSON body as the two task parameters that
								// LikeTask reads.
								AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System.currentTimeMillis()), position, btnLike), url, jr);
							} catch (Exception e) {
								btnLike.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							}

						} else {
							// 取消喜欢
							String url = "http://www.fashion-site.example:8080/social/likes/" + items.get(position).getLike_id() + ".json?token=" + token;
							btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
							Animation heartbeatLike = AnimationUtils.loadAnimation(getActivity(), R.anim.heartbeat_like);
							heartbeatLike.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
								}
							});
							btnLike.startAnimation(heartbeatLike);

							try {
								AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis()), position, btnLike), url);
							} catch (Exception e) {
								btnLike.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							}
						}
					} else {
						// Without a token the user is told they are not logged in and sent to
						// login, and the button is enabled again.
						showShortToast("尚未登录");
						btnLike.setEnabled(true);
						getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				} catch (Exception e) {
					btnLike.setEnabled(true);
					LogUtils.e(e.getMessage(), e);
				}
			}

			private class LikeTask extends AsyncTask<String, Integer, String> {
				private String name;
				int position;
				private View view;

				public LikeTask(String name, int position, View view) {
					this.name = name;
					this.position = position;
					this.view = view;
				}

				@Override
				protected String doInBackground(String... params) {
					// Posts the JSON body; a null result skips all parsing in onPostExecute.
					return HttpJSONParse.connectionForPostResult(params[0], params[1]);
				}

				@Override
				protected void onPostExecute(String result) {
					view.setEnabled(true);
					if (result != null) {
						int resultInt;
						try {
							// A result of 0 means success and carries the new like id, which is
							// stored so the next tap unlikes it; the count shown goes up by one.
							resultInt = new JSONObject(result).getInt("result");
							if (resultInt == 0) {
								String id = new JSONObject(result).getJSONObject("like").getString("id");
								items.get(position).setLike_id(id);
								count++;
								dapeiLikeCount.setText(count + "");
								items.get(position).setLikes_count(count + "");
								view.setEnabled(true);
							} else if (resultInt == 1) {
								new JSONObject(result).getString("error");
							}
						} catch (Exception e) {
							view.setEnabled(true);
							LogUtils.e(e.getMessage(), e);
						}
					}
					// Rebinding every row makes the row drawables follow the stored like ids.
					notifyDataSetChanged();
				}
			}

			private class UnLikeTask extends AsyncTask<String, Integer, String> {
				private String name;
				int position;
				private View view;

				public UnLikeTask(String name, int position, View view) {
					this.name = name;
					this.position = position;
					this.view = view;
				}

				@Override
				protected String doInBackground(String... params) {
					// Sends a DELETE to the like URL; on a result of 0 the like id goes back to
					// "0" and the count goes down by one.
					return HttpJSONParse.connectionForDeleteResult(params[0]);
				}

				@Override
				protected void onPostExecute(String result) {
					view.setEnabled(true);
					if (result != null) {
						int resultInt;
						try {
							resultInt = new JSONObject(result).getInt("result");
							if (resultInt == 0) {
								items.get(position).setLike_id("0");
								count--;
								dapeiLikeCount.setText(count + "");
								items.get(position).setLikes_count(count + "");
								view.setEnabled(true);
							} else if (resultInt == 1) {
								new JSONObject(result).getString("error");
							}
						} catch (JSONException e) {
							view.setEnabled(true);
							LogUtils.e(e.getMessage(), e);
						}
					}
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 下拉刷新标志
	 */
	private boolean onrefresh = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Branches on resultCode, not requestCode: 200 switches to search with the returned
			// term, and 300 carries like data for DapeiSelectedPosition.
			switch (resultCode) {
			case 200:
				try {
					// 切换到搜索模式
					page = 1;
					footerState = true;
					adapter.clean();
					adapter.notifyDataSetChanged();
					// The search term is URL-encoded as UTF-8, and the URL ends in "&" so "page="
					// can be appended as for the feed URL.
					local_Url = "http://www.fashion-site.example:8080/info/search.json?index=dapei&q=" + URLEncoder.encode(data.getStringExtra("search_info"), "UTF-8") + "&";
					init();
					search_view.setVisibility(View.VISIBLE);
					search_text.setText("你搜索了：" + data.getStringExtra("search_info"));
					// The clear button restores the feed URL and reloads page 1, ending search
					// mode.
					search_chahao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 切换到正常查询模式
							search_view.setVisibility(View.GONE);
							footerState = true;
							adapter.clean();
							adapter.notifyDataSetChanged();
							page = 1;
							local_Url = "http://www.fashion-site.example:8080/dapeis/index_all.json?";
							init();
						}
					});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			case 300:
				try {
					// Missing extras are stored as null in the selected item.
					String like_id = data.getStringExtra("LikeId");
					String like_count = data.getStringExtra("LikesCount");
					adapter.setLikeId(DapeiSelectedPosition, like_id, like_count);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// The superclass gets the result after the local handling, including when that handling
		// failed.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Banner pages built from jsonArray, one ImageView per record.
	 */
	private class DeployThemesAdapter extends RecyclingPagerAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			ImageView imageView = null;
			try {
				if (convertView == null) {
					imageView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.themes_image, null);
				} else {
					imageView = (ImageView) convertView;
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			JSONObject jsonObject = null;
			try {
				// A record that fails to parse leaves jsonObject null, and the later type and
				// image lookups are logged.
				jsonObject = new JSONObject(jsonArray.getString(position));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// The default click opens the theme whose id matches the record's theme_id, passing
			// its index in dts; nothing happens while dts is still null or when no theme matches.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (dts != null) {
							for (int i = 0; i < dts.getDapeithemes().length; i++) {
								if (dts.getDapeithemes()[i].getId().equals(new JSONObject(jsonArray.getString(position)).getString("theme_id"))) {
									try {
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("type", "dapei");
										MobclickAgentUtils.onEvent(getActivity(), "banner", map);
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
									Intent intent = new Intent(getActivity(), DeployThemeVPFragmentActivity.class);
									intent.putExtra("DEPLOYTHEMEPOSITION", i);
									intent.putExtra("DEPLOYTHEME", dts);
									startActivity(intent);
									break;
								}
							}
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});
			try {
				// Records of type "activity" replace the theme click with one that opens the
				// record's click URL in a web view, and that requires login.
				if (jsonObject.getString("type").equals("activity")) {
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", "activity");
								MobclickAgentUtils.onEvent(getActivity(), "banner", map);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
							String url = null;
							try {
								url = new JSONObject(jsonArray.getString(position)).getString("click");
							} catch (JSONException e) {
								LogUtils.e(e.getMessage(), e);
							}
							if (url != null) {
								if (myApplication.myDaldaVo.isAccessTokenExist()) {
									Intent intent = new Intent(getActivity(), MovableWebViewActivity.class);
									intent.putExtra("web_url", url);
									intent.putExtra("web_text", "活动详情");
									intent.putExtra("token", myApplication.myDaldaVo.getAccessToken());
									startActivity(intent);
								} else {
									showShortToast("尚未登录");
									getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
								}
							}
						}
					});
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			String img_url;
			try {
				img_url = jsonObject.getString("img_url");
				imageLoader.displayImage(img_url, imageView, options, animateFirstListener);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return imageView;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page after
			// notifyDataSetChanged, so DeployThemesTask3's new records are shown.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Follows the shared jsonArray, which the banner tasks replace.
			return jsonArray.length();
		}
	}

	/**
	 * Timer ticks left before the banner advances, reloaded from the current record's wait field
	 * on each pager scroll-state change, or 1 when that field cannot be read.
	 */
	private int wait_count;

	/**
	 * 自动滚动
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// The scheduled executor runs off the UI thread, so page changes are posted here
				// to run on the main thread.
				itemThemesPager.setCurrentItem(selectedthemesVP);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	};

	/**
	 * True while a finger is on the banner, so the timer does not move it during a swipe.
	 */
	private boolean isTouch = false;

	// 头部滚动业务处理
	private class DeployThemesTask extends AsyncTask<String, Integer, DeployThemes> {
		private String name;

		public DeployThemesTask(String name) {
			this.name = name;
		}

		@Override
		protected DeployThemes doInBackground(String... params) {
			// Reads the token and fills dts directly; callers read the field, not the returned
			// value.
			try {
				token = myApplication.myDaldaVo.getAccessToken();
				dts = BaseApplication.getObjectMapper().readValue(NetworkService.getDeployThemes(token), DeployThemes.class);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return dts;
		}
	}

	// banner拉取数据，上来请求一次设置就可以
	private class DeployThemesTask2 extends AsyncTask<String, Integer, JSONArray> {
		private String name;
		private JSONArray tagsArray;

		public DeployThemesTask2(String name) {
			this.name = name;
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				JSONObject jsonObject = null;
				token = myApplication.myDaldaVo.getAccessToken();
				try {
					jsonObject = new JSONObject(NetworkService.getDeployBanner(token));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jsonObject != null) {
					// Fills the shared jsonArray and the tag list; on a failed fetch the method
					// returns whatever jsonArray held before.
					jsonArray = jsonObject.getJSONArray("records");
					tagsArray = jsonObject.getJSONArray("dapei_tags");
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			return jsonArray;
		}

		@Override
		protected void onPostExecute(final JSONArray result) {
			try {
				// An empty or missing banner leaves the pager without an adapter, and it also
				// skips the tag layout.
				if (result != null && result.length() != 0) {
					try {
						deployThemesAdapter = new DeployThemesAdapter();
						itemThemesPager.setAdapter(deployThemesAdapter);
					} catch (Exception e3) {
						e3.printStackTrace();
					}
					try {
						// The banner height is width / 2.3, e.g. 1080 / 2.3 = 469 pixels.
						final int ImageH = (int) (DeviceInfoUtil.getDensityWidth(getActivity()) / 2.3);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, ImageH);
						itemThemesPager.setLayoutParams(layoutParams);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}

					try {
						if (tagsArray != null && tagsArray.length() != 0) {
							setLayVisi(tagsArray);
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}

					// 自动滚动的商品
					if (result.length() > 1) {
						itemThemesPager.setPageMargin(13);
						itemThemesPager.setCurrentItem(selectedthemesVP);
						itemThemesPager.setOnPageChangeListener(new OnPageChangeListener() {
							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							}

							@Override
							public void onPageSelected(int position) {
								selectedthemesVP = position;
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
								try {
									// Reads the wait field of the page now selected; any failure
									// makes the next tick advance.
									JSONObject jsonObject = new JSONObject(jsonArray.getString(selectedthemesVP));
									wait_count = Integer.parseInt(jsonObject.getString("wait"));
								} catch (Exception e) {
									wait_count = 1;
									LogUtils.e(e.getMessage(), e);
								}
							}
						});
						// Reuses the executor if one exists, so a second successful load schedules
						// another repeating task on it.
						if (scheduledExecutorService == null) {
							scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
						}
						// 当Activity显示出来后，每6秒钟切换一次图片显示
						scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
							@Override
							public void run() {
								// Example: wait 3 gives ticks 3 to 2 (stay) and 2 to 1 (advance),
								// so about 12 seconds at 6 seconds per tick; wait 1 advances on
								// every tick.
								if (!isTouch) {
									try {
										if (wait_count > 1) {
											wait_count--;
										}
										if (wait_count <= 1) {
											// Wraps around, e.g. with 4 pages index 3 goes to 0;
											// it uses the result array captured when the timer was
											// set up.
											selectedthemesVP = (selectedthemesVP + 1) % result.length();
											handler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										// On any failure the banner still advances one page, so
										// rotation does not stop.
										try {
											selectedthemesVP = (selectedthemesVP + 1) % result.length();
											handler.sendEmptyMessage(0);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										LogUtils.e(e.getMessage(), e);
									}
								}
							}
						}, 6000, 6000, TimeUnit.MILLISECONDS);
						itemThemesPager.setOnTouchListener(new OnTouchListener() {

							@Override
							@SuppressLint("ClickableViewAccessibility")
							public boolean onTouch(View v, MotionEvent event) {
								// Down and move pause auto-scroll, and up resumes it.
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									isTouch = true;
									break;
								case MotionEvent.ACTION_UP:
									isTouch = false;
									break;
								case MotionEvent.ACTION_MOVE:
									isTouch = true;
									break;
								}
								// Returning false lets the pager still handle the swipe itself.
								return false;
							}
						});
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Banner-only reload used by pull-to-refresh and the retry; it replaces jsonArray only with a
	 * non-empty result and leaves the tags and timer as they are.
	 */
	private class DeployThemesTask3 extends AsyncTask<String, Integer, JSONArray> {
		private String name;

		public DeployThemesTask3(String name) {
			this.name = name;
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray records = null;
			try {
				JSONObject jsonObject = null;
				token = myApplication.myDaldaVo.getAccessToken();
				try {
					jsonObject = new JSONObject(NetworkService.getDeployBanner(token));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jsonObject != null) {
					records = jsonObject.getJSONArray("records");
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			return records;
		}

		@Override
		protected void onPostExecute(final JSONArray result) {
			try {
				if (result != null && result.length() != 0) {
					// The adapter reads jsonArray, so assigning it before notifyDataSetChanged is
					// what updates the pages.
					jsonArray = result;
					if (deployThemesAdapter == null) {
						deployThemesAdapter = new DeployThemesAdapter();
						itemThemesPager.setAdapter(deployThemesAdapter);
					}
					deployThemesAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Injected by ViewUtils.inject in onCreateView; these views are null until then.
	 */
	@ViewInject(R.id.update_tip_text)
	private TextView updateTipText;
	@ViewInject(R.id.update_tip_view)
	private View updateTipView;
	@ViewInject(R.id.scroll_to_top)
	private View scrollToTop;
	/**
	 * Count of newly updated items from the last feed fetch; a non-zero value shows the update
	 * tip.
	 */
	private int updatedCount;
}

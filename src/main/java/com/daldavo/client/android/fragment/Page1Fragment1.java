/*
 * Shows a paged, pull-to-refresh list of outfit entries (Dapei), with an optional auto-rotating
 * banner ViewPager as the list header. onCreateView starts a themes download, builds the views,
 * wires the listeners and requests page 1. Each ContentTesk result comes back to onPostExecute,
 * which fills the adapter. The fields page, onrefresh and footerState are shared between the
 * refresh and load-more listeners and that callback, so only one page load is in flight and stale
 * pages are dropped. Banner work runs only when hasbannear is true, and its carousel executor is
 * shut down before each reload and in onDestroyView.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.MovableWebViewActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.DeployThemes;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.fragmentactivity.DeployThemeVPFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.MobclickAgentUtils;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.TopOnclickListener;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RecyclingPagerAdapter;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page1Fragment1 extends BaseFragment {
	private BaseApplication myApplication;
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private Context mContext;
	private ContentAdapter dapeiAdapter;
	private View scrollToTop;
	private View more_search_no_result ;
	private ListViewLodingView mFooterView;
	/**
	 * Gate for load-more. It is cleared when a next-page request starts or the server returns
	 * nothing while online, and set again after each handled result, so scrolling to the bottom
	 * starts at most one request at a time.
	 */
	private boolean footerState = true;
	/**
	 * True from a pull-to-refresh until its page-1 result is handled. While true, that result
	 * replaces the list instead of being appended, and results for later pages are discarded.
	 */
	private boolean onrefresh = false;
	private boolean hasbannear = false;
	/**
	 * Next page to request. Listeners change it before calling init(); ContentTesk snapshots it at
	 * construction but also reads the live value in doInBackground.
	 */
	public int page = 1;
	/**
	 * Written on a DeployBannerTask background thread and read by the pager adapter and the
	 * carousel. A failed fetch leaves the previous array in place.
	 */
	private JSONArray banner_Array = null;
	private TextView update_tip_text;
	private ViewPager mPager;
	/**
	 * Filled by DeployThemesTask and read only when a banner is tapped, to find which theme index
	 * to open; stays null until that download succeeds.
	 */
	public DeployThemes dts = null;
	/**
	 * Screen width from DeviceInfoUtil. It sets the banner height (half of it), the square size of
	 * each outfit image, the width of the user description and the wrap limit for tag rows.
	 */
	private int Swidth;
	private DeployThemesAdapter theme_adapter = null;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ScheduledExecutorService scheduledExecutorService;
	private AppsjbUser msjbUser;
	/**
	 * Adapter index of the entry opened in the detail screen; -1 means none, so onResume only
	 * syncs after a row was tapped.
	 */
	private int DapeiSelectedPosition = -1;
	private LoadingProcessDialog loading;
	/**
	 * Extra argument passed to the cached page-1 and banner requests. Each pull-to-refresh steps
	 * it down through the persisted value in msjbUser.tag_dapei1 and wraps from 1 back to 6.
	 */
	int stay_time = 6;private View mView,mHeaderView;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment11, null);
		myApplication = (BaseApplication) getActivity().getApplication();
		mContext = getActivity();
		msjbUser = AppsjbUser.getInstance(mContext);
		msjbUser.readLocalProperties(mContext);
		Swidth = DeviceInfoUtil.getDensityWidth(getActivity());
		try {
			// The themes download starts before the views exist, so dts is likely ready by the
			// time a banner is tapped; its result is only stored, never rendered.
			AsyncTaskExecutor.executeConcurrently(new DeployThemesTask(String.valueOf(System.currentTimeMillis())), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// setView must run before setListener, because the listeners attach to views that setView
		// looks up. init comes last, so the adapter exists when the first result arrives.
		setView();
		setListener();
		init();
		return mView;

	}
	
	/**
	 * Starts a ContentTesk for the current value of page. Callers set page first: 1 for refresh or
	 * retry, incremented for load-more.
	 */
	private void init() {
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTesk(String.valueOf(System.currentTimeMillis())), new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	@SuppressLint("InflateParams")
	private void setView() {
		update_tip_text = (TextView) mView.findViewById(R.id.update_tip_text);
		// The banner header is built only when hasbannear is set. The pager height is half the
		// screen width, e.g. 1080 px wide gives a 540 px high banner.
		if(hasbannear){
		 mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.dapei_viewpager, null);

		mPager = (ViewPager) mHeaderView.findViewById(R.id.item_detail_pager);
		int ImageH = Swidth/2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,ImageH);
		mPager.setLayoutParams(layoutParams);
		try {
			AsyncTaskExecutor.executeConcurrently(new DeployBannerTask(String.valueOf(System.currentTimeMillis())), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		more_search_no_result = mView.findViewById(R.id.more_search_no_result);
		scrollToTop = mView.findViewById(R.id.scroll_to_top);
		refreshListView = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		if (hasbannear) {
		// Header and footer are added to the inner ListView before the adapter is set; older
		// ListView versions reject headers added after setAdapter. Passing false makes them
		// non-selectable.
		mListView.addHeaderView(mHeaderView, null, false);	
		}
		mListView.addFooterView(mFooterView, null, false);
		dapeiAdapter = new ContentAdapter();
		refreshListView.setAdapter(dapeiAdapter);
		loading = new LoadingProcessDialog(mContext);
		// This dialog stays up until ContentTesk.onPostExecute dismisses it.
		loading.show();
	}
	
	private void setListener() {
		// Retry from the empty-result view reloads the banner, the themes and page 1. onrefresh
		// stays false, so the new rows are appended to the adapter rather than replacing it.
		more_search_no_result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.show();
				// Being offline only raises a toast ("network error, reconnect and refresh"); the
				// requests below are still sent.
				if(!SjbConstants.IS_ONLINE){
					showShortToast("网络有异常，连接网络重新刷新！");
				}
				mFooterView.showNoView();
				if(hasbannear){
					// The running carousel is shut down and the field nulled, so
					// DeployBannerTask.onPostExecute builds a fresh executor. A shut-down executor
					// would throw RejectedExecutionException on scheduleAtFixedRate.
					if (scheduledExecutorService!=null && !scheduledExecutorService.isShutdown())
			        {
			            scheduledExecutorService.shutdownNow();
			            scheduledExecutorService=null;
			        }
				try {
					AsyncTaskExecutor.executeConcurrently(new DeployBannerTask(String.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				}
				try {
					AsyncTaskExecutor.executeConcurrently(new DeployThemesTask(String.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				page = 1;
				init();
			}
		});
		
		// Jumps the list to its first row and hides the button until getView binds a row at index
		// 8 or later again.
		scrollToTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
					scrollToTop.setVisibility(View.GONE);
					/**
					 * 滑动到最顶部
					 */
					try {
						// Toggling stackFromBottom on and off forces the ListView to lay itself
						// out again anchored at the top after setSelection(0).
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
		});

		// 下拉刷新view
		refreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					// Before reloading, steps the persisted refresh counter. Example: stored 6
					// becomes 5 and then 4 on later refreshes; stored 1 becomes 0, which wraps to
					// 6. The counter is seeded with 6 when the stored value is empty.
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							if (StringUtils.isEmpty(msjbUser.tag_dapei1)) {
								msjbUser.tag_dapei1 = 6;
								msjbUser.saveInstance(mContext);
							}
							msjbUser.readLocalProperties(mContext);
							stay_time = msjbUser.tag_dapei1;
							stay_time--;
							if (stay_time <= 0) {
								stay_time = 6;
							}
							msjbUser.tag_dapei1 = stay_time;
							msjbUser.saveInstance(mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(!SjbConstants.IS_ONLINE){
							showShortToast("网络有异常，连接网络重新刷新！");
						}
						// Set before init() so that the page-1 result clears the old rows and
						// shows the update tip.
						onrefresh = true;
						mFooterView.showNoView();
						if(hasbannear){
							if (scheduledExecutorService!=null && !scheduledExecutorService.isShutdown())
					        {
					            scheduledExecutorService.shutdownNow();
					            scheduledExecutorService=null;
					        }
						try {
							AsyncTaskExecutor.executeConcurrently(new DeployBannerTask(String.valueOf(System.currentTimeMillis())), "");
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						}
						page = 1;
						init();
					}
				});

		// 设置拉到底部监听
		refreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			// Offline, this only shows a message in the footer and requests nothing. Online, page
			// is increased before init() because the new task reads it, and footerState blocks
			// further loads until the result is handled.
			@Override
			public void onLastItemVisible() {
				if(!SjbConstants.IS_ONLINE){
					showShortToast("网络有异常，连接网络重新刷新！");
					mFooterView.showMyText("网络异常，请连接后重新刷新！");
				}
				else {
					if (footerState) {
										page++;
										mFooterView.showProgress();
										init();
										footerState = false;
									}
				}
			}
		});
	}

	/**
	 * Stops the banner ticks so they no longer post page changes to a pager whose view is gone.
	 */
	@Override
	public void onDestroyView() {
		if(hasbannear){
		if (scheduledExecutorService!=null && !scheduledExecutorService.isShutdown())
        {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService=null;
        }
		}
		super.onDestroyView();
	}
	
	/**
	 * Row adapter over the items list inherited from PagingBaseAdapter. Each bind rebuilds the
	 * row's listeners from the Dapei at that position.
	 */
	class ContentAdapter extends PagingBaseAdapter<Dapei> {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Dapei getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Binding any row at index 8 or above shows the scroll-to-top button. Scrolling back
			// binds low rows again, which hides it.
			if (position >= 8) {
				scrollToTop.setVisibility(View.VISIBLE);
			} else if (position < 8) {
				scrollToTop.setVisibility(View.GONE);
			}
			 ViewHolder holder;
			// View-holder reuse: views are looked up once per inflated row, and a recycled row
			// gets its holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.tab1_listview_item, null);
				holder.userAvatar = (RoundImageView) convertView.findViewById(R.id.userAvatar);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.user_desc = (TextView) convertView.findViewById(R.id.user_desc);
				holder.find_daren = (ImageView) convertView.findViewById(R.id.find_daren);
				holder.dapei_user_follow = (ImageView) convertView.findViewById(R.id.dapei_user_follow);
				holder.grade_order = (TextView) convertView.findViewById(R.id.grade_order);
				holder.list_item_dapei_img = (ScaleImageView) convertView.findViewById(R.id.list_item_dapei_img);
				holder.dapei_desc = (TextView) convertView.findViewById(R.id.dapei_desc);
				holder.show_linear = (LinearLayout) convertView.findViewById(R.id.show_linear);
				holder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
				holder.like_count = (TextView) convertView.findViewById(R.id.like_count);
				holder.dapei_share = convertView.findViewById(R.id.dapei_share);
				holder.dapei_0930_likeview = convertView.findViewById(R.id.dapei_0930_likeview);
				holder.like_linear = convertView.findViewById(R.id.like_linear);
				holder.comment_linear = convertView.findViewById(R.id.comment_linear);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only NumberFormatException, such as one from parsing the user level, is caught here.
			// In that case the row is returned with whatever it had bound before the failure.
			try {
				final Dapei dp;
				dp = items.get(position);
				if(dp!=null){
					imageLoader.displayImage(dp.getUser().getAvatar_img_small(), holder.userAvatar, options, animateFirstListener);
					// Only the first large image is shown, and it is sized as a Swidth by Swidth
					// square.
					imageLoader.displayImage(dp.getImg_urls_large().get(0).getImg_url(), holder.list_item_dapei_img, options, animateFirstListener);
					holder.list_item_dapei_img.setImageWidth(Swidth);
					holder.list_item_dapei_img.setImageHeight(Swidth);
					// A new listener per bind carries the current position, because a recycled
					// view may have shown another row before.
					holder.list_item_dapei_img.setOnClickListener(new DapeiListListener(position));
					holder.userAvatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, OthersHomepageActivity.class);
						intent.putExtra("UserId", dp.getUser().getUser_id());
						intent.putExtra("UserName", dp.getUser().getName());
						startActivity(intent);
						}
					});
					holder.user_name.setText(dp.getUser().getDisplay_name());
					RelativeLayout.LayoutParams textpParams = new RelativeLayout.LayoutParams(Swidth/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
					holder.user_desc.setLayoutParams(textpParams);
					holder.user_desc.setText(dp.getUser().getDesc());
					try{
						// The tag rows are cleared and rebuilt on every bind so a recycled row
						// does not collect old tags; the tags come from a fixed four-entry list.
						holder.show_linear.setVisibility(View.GONE);
						holder.show_linear.removeAllViews();
						List<String> tagList = new ArrayList<String>();
						tagList.add("tag1");
						tagList.add("tag2");
						tagList.add("tag3");
						tagList.add("tag4");
						initTagTopView(holder.show_linear, tagList);	
						holder.show_linear.setVisibility(View.VISIBLE);
					}catch(Exception e){
						e.printStackTrace();
					}
					// The icon is reset to "not following" first because holders are reused; any
					// is_following value other than "0" counts as following.
					holder.dapei_user_follow.setImageResource(R.drawable.user_follow_item_unse);
					if(!dp.getUser().getIs_following().equals("0")){
						holder.dapei_user_follow.setImageResource(R.drawable.user_follow_item_se);
					}
					// Logged-out users are sent to the login screen. Otherwise the local flag is
					// flipped at once, the matching follow or unfollow request is sent, and the
					// redraw picks the icon from the new flag.
					holder.dapei_user_follow.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!myApplication.myDaldaVo.isAccessTokenExist()){
								startActivity(new Intent(getActivity(), LoginActivity.class));
							}
							else{
								if(!dp.getUser().getIs_following().equals("0")){
									dp.getUser().setIs_following("0");
									TopOnclickListener.userUnLike(dp.getUser().getUser_id(), myApplication.myDaldaVo.getAccessToken());
								}
								else{
									dp.getUser().setIs_following("1");
									TopOnclickListener.userLike(dp.getUser().getUser_id(), myApplication.myDaldaVo.getAccessToken());
								}
							notifyDataSetChanged();
							}
						}
					});
					// Same reset-then-set pattern as the follow icon: like_id "0" means not liked.
					holder.dapei_0930_likeview.setBackgroundResource(R.drawable.dapei_0930_unlikedapei);
					if(!dp.getLike_id().equals("0")){
						holder.dapei_0930_likeview.setBackgroundResource(R.drawable.dapei_0930_likedapei);
					}
					holder.like_linear.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!myApplication.myDaldaVo.isAccessTokenExist()){
								startActivity(new Intent(getActivity(), LoginActivity.class));
							}
							else{
								if (!dp.getLike_id().equals("0")) {
										dp.setLike_id("0");
										// The count is kept as a string and changed by one, e.g.
										// "12" becomes "11" on unlike; this expects getLikes_count
										// to hold a decimal integer.
										dp.setLikes_count(String.valueOf(Integer.parseInt(dp.getLikes_count())-1));
										TopOnclickListener.itemsUnLike("Item",dp.getDapei_id(),myApplication.myDaldaVo.getAccessToken());
								}else {
										dp.setLike_id("1");
										dp.setLikes_count(String.valueOf(Integer.parseInt(dp.getLikes_count())+1));
										TopOnclickListener.itemsLike("Item",dp.getDapei_id(), myApplication.myDaldaVo.getAccessToken());
								}
							notifyDataSetChanged();	
							}
						}
					});
					holder.comment_linear.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!myApplication.myDaldaVo.isAccessTokenExist()){
								startActivity(new Intent(getActivity(), LoginActivity.class));
							}
							else{
								Intent intent = new Intent(mContext, CommonCommentActivity.class);
								intent.putExtra("dapeiId", dp.getDapei_id());
								intent.putExtra("type", "dapei");
								startActivity(intent);
								notifyDataSetChanged();
							}
						}
					});
					holder.dapei_share.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(mContext, ShareViewActivity.class);
								intent.putExtra("SHAREURL", dp.getShare_url());
								intent.putExtra("SHARETITLE", dp.getTitle());
								intent.putExtra("SHAREDESC",  dp.getDesc());
								intent.putExtra("SHAREIMAGEURL", dp.getShare_img());
								intent.putExtra("EXTRA_THING",  dp.getType());
								startActivity(intent);
							} catch (Exception e) {
							    e.printStackTrace();
					          }
						}
					});
					// A level above 1 shows the badge, e.g. "2" shows it and "1" hides it.
					if (Integer.parseInt(dp.getUser().getLevel()) > 1) {
						holder.find_daren.setVisibility(View.VISIBLE);
					} else {
						holder.find_daren.setVisibility(View.GONE);
					}
					holder.grade_order.setText(dp.getUser().getFashion_level());
					// Title and description share one TextView. Example: title "Look" (length 4)
					// gets a 42 px orange-brown span over [0,4), and "  " plus the description
					// gets a 36 px grey span from 4 to the end. AbsoluteSizeSpan sizes here are in
					// pixels.
					String dapeiDesc = "  " + dp.getDesc();
					SpannableString wordtoSpan = new SpannableString(dp.getTitle() + dapeiDesc);
					AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(42);
					AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(36);
					ForegroundColorSpan colorspan1 = new ForegroundColorSpan(0xffbf360c);
					ForegroundColorSpan colorspan2 = new ForegroundColorSpan(0xff666666);
					wordtoSpan.setSpan(span1, 0, dp.getTitle().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(colorspan1, 0, dp.getTitle().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(span2, dp.getTitle().length(),dp.getTitle().length() + dapeiDesc.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(colorspan2, dp.getTitle().length(),dp.getTitle().length() + dapeiDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.dapei_desc.setText(wordtoSpan);
					holder.comment_count.setText(dp.getComments_count());
					holder.like_count.setText(dp.getLikes_count());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();				
			}
			return convertView;
		}
		
		/**
		 * Lays the tags out as "#tag" TextViews in horizontal rows, starting a new row when the
		 * running width reaches Swidth minus the padding. Example: limit 1038 px with four 300 px
		 * tags puts three tags in row one; the fourth reaches 1200, so row one is attached and the
		 * fourth tag begins row two.
		 */
		private void initTagTopView(LinearLayout outsideLayout, List<String> tag_str) {
			LinearLayout mLayout = new LinearLayout(mContext);
			int linear_Width = 0, text_width,text_padding = DisplayUtil.dpToPx(14);
			for (int i = 0; i < tag_str.size(); i++) {
				TextView tv = new TextView(mContext);
				tv.setPadding(text_padding, 6, 0, 6);
				tv.setTextSize(15);
				tv.setTextColor(0xffaaaaaa);
				TextPaint paint = tv.getPaint();
				final String text_tag = tag_str.get(i);
				// The width of each tag is its measured "#tag" text plus the left padding, so the
				// running total matches the width given to the TextView.
				text_width = (int) paint.measureText("#" + text_tag)+text_padding;
				linear_Width += text_width;
				tv.setLayoutParams(new LinearLayout.LayoutParams((int) paint.measureText("#" + text_tag)+text_padding, LinearLayout.LayoutParams.WRAP_CONTENT));
				tv.setText("#" + text_tag);
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(getActivity(), UserFragmentActivity.class);
							intent.putExtra("type_name", text_tag);
							intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIDOUBLELIST);
							// The tag is URL-encoded as UTF-8 before it is put into the listing
							// query sent to UserFragmentActivity.
							String main_url = "http://www.styleshop.example/api/v4/home/tagged.json?limit=10&tag="+URLEncoder.encode(text_tag, "UTF-8");
							intent.putExtra("main_url", main_url);
							startActivity(intent);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
				// 超出一行宽度时换行
				if(linear_Width >=  Swidth - text_padding){
					// The tag that crossed the limit begins the new row's running width, unless it
					// filled the attached row alone.
					linear_Width = text_width;
					if(mLayout.getChildCount()==0){
						mLayout.addView(tv);
						linear_Width = 0;
					}
					outsideLayout.addView(mLayout);
					mLayout = new LinearLayout(mContext);
				}
				// The last tag attaches the row still open, provided its running width is under
				// the limit, so the final row is added exactly once.
				if(i== tag_str.size()-1 && linear_Width <  Swidth - text_padding){
					outsideLayout.addView(mLayout);
				}
				// A tag already placed alone into a filled row has a parent by now and is skipped;
				// every other tag goes into the current row.
				if (tv.getParent() == null) {
					mLayout.addView(tv);
				}
			}
		}
		
		/**
		 * Appends a new page while dropping repeats. Only when the first incoming id is already in
		 * the list are all incoming entries with a known id removed. Example: list [a,b,c] and
		 * incoming [c,d] adds only d. Callers pass non-empty lists, since get(0) is read
		 * unguarded.
		 */
		public void addItems(ArrayList<Dapei> items1) {
			boolean togo = false;
			try {
				for(int i=0;i<items.size();i++){
					if(items.get(i).getDapei_id().equals(items1.get(0).getDapei_id())){
						togo = true;
						break;
					}
				}	
				if(togo){
					// 去掉已存在的搭配后追加剩余的
					for(int i =0;i<items.size();i++){
						for(int j=0;j<items1.size();j++){
							if(items.get(i).getDapei_id().equals(items1.get(j).getDapei_id())){
								// After a removal, j is stepped back so the element that moved
								// into slot j is checked as well.
								items1.remove(j);j--;								
							}	
						}
					}
					if (!items1.isEmpty()) {
						dapeiAdapter.addMoreItems(items1);
					}
				}
				else if(togo==false){			
					dapeiAdapter.addMoreItems(items1);
				} 	
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		
		class ViewHolder{
			RoundImageView userAvatar;
			TextView user_name;
			TextView user_desc;
			ImageView find_daren;
			ImageView dapei_user_follow;
			TextView grade_order;
			ScaleImageView list_item_dapei_img;
			TextView dapei_desc;
			LinearLayout show_linear;
			TextView comment_count;
			TextView like_count;
		    View dapei_share,dapei_0930_likeview;
		    private View	like_linear,comment_linear;
		}
		
		/**
		 * Opens the detail screen for one entry. The entry travels as a Serializable, and its
		 * index is remembered so onResume can copy the edited counts back.
		 */
		class DapeiListListener implements OnClickListener {
			private int position;

			public DapeiListListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DeployDetailFragmentActivity.class);
				intent.putExtra("Position", position);
				DapeiSelectedPosition = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("Dapei", (Serializable) items.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		}
		
	}
	
	/**
	 * When returning from the detail screen, copies the like count, comment count, like state and
	 * follow state from SjbMainFragmentActivity's static fields into the opened entry. The index
	 * is then reset to -1 so this runs once per visit; those fields must be non-null by then.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (DapeiSelectedPosition != -1) {
			dapeiAdapter.getItem(DapeiSelectedPosition).setLikes_count(SjbMainFragmentActivity.like_count.trim());
			dapeiAdapter.getItem(DapeiSelectedPosition).setComments_count(SjbMainFragmentActivity.comment_count.trim());
			dapeiAdapter.getItem(DapeiSelectedPosition).setLike_id(SjbMainFragmentActivity.like_id.trim());
			dapeiAdapter.getItem(DapeiSelectedPosition).getUser().setIs_following(SjbMainFragmentActivity.is_following.trim());
			dapeiAdapter.notifyDataSetChanged();
			DapeiSelectedPosition = -1;
		}
	}
	
	/**
	 * Loads one page of entries. taskPage keeps the page this task was created for, so
	 * onPostExecute can tell stale results apart.
	 */
	private class ContentTesk extends AsyncTask<String, Integer, ArrayList<Dapei>> {
		private String name;
		private final int taskPage = page;

		public ContentTesk(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			ArrayList<Dapei> result = null;
			try {
				// Page 1 goes through the cached variant with a per-page key and stay_time; later
				// pages use the plain call. A failure leaves result null, which is handled as an
				// empty page.
				if(page == 1){
					result = HttpJSONParse.getDapeiList(AppUrl.getDapeiUrlnew("dapeis")+ "&page=" + page
							+ "&token=" + myApplication.myDaldaVo.getAccessToken(),"page1fragment1_ContentTesk"+page,stay_time);
				}
				else{
					result = HttpJSONParse.getDapeiList(AppUrl.getDapeiUrlnew("dapeis")+ "&page=" + page
							+ "&token=" + myApplication.myDaldaVo.getAccessToken());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final ArrayList<Dapei> result) {
			try {
				// Drops a later page that arrives after a refresh started. Example: a page-3 load
				// is still running when the user pulls to refresh, so page is 1 and onrefresh is
				// true; the page-3 rows are discarded instead of being appended to a list about to
				// be cleared.
				if (onrefresh && taskPage != 1) {
					return;
				}
				// A fragment that is no longer attached has no activity, and its views are then
				// left alone.
				if(getActivity()!=null){
				if(loading!=null){
					loading.dismiss();
				}
				// The full-screen empty view appears only for a first, non-refresh page-1 load
				// that returns nothing; other empty results keep the list visible.
				if(!onrefresh  && page == 1 && (result == null || result.size() == 0)){
					more_search_no_result.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				}else {
					more_search_no_result.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);	
				if (onrefresh) {
					// refresh
					try {
						// After a refresh, shows an "updated N" tip for two seconds when
						// HttpJSONParse reports a non-zero update count.
						if (HttpJSONParse.getUpdatedCount() != 0) {
							update_tip_text.setVisibility(View.VISIBLE);
							update_tip_text.setText("为你更新"+HttpJSONParse.getUpdatedCount()+"张");
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									update_tip_text.setVisibility(View.GONE);
								}
							}, 2 * 1000);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// An empty refresh keeps the old rows; only a non-empty one clears them first.
					if (result == null || result.size() == 0) {

					} else {
						dapeiAdapter.removeAllItems();
					}
					onrefresh = false;
				}
				if (result == null || result.size() == 0) {
				} else {
					dapeiAdapter.addItems(result);
				}
				refreshListView.onRefreshComplete();
				// Re-arms load-more after every handled result; the empty-result branch below may
				// disarm it again.
				footerState = true;
				if (result == null || result.size() == 0) {
					// Offline, page is rolled back so the next scroll requests the same page
					// again, e.g. a failed page 3 returns to 2 and the next scroll asks for 3.
					// Online, an empty page means the end of the list, so load-more stays off and
					// the footer shows its end text.
					if (!SjbConstants.IS_ONLINE) {
						if (page > 1) {
							page--;
						}
						mFooterView.showProgress();
					} else {
						footerState = false;
						mFooterView.showText();
					}
				}
			}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the banner records into the shared banner_Array. On the UI thread it then collapses
	 * or shows the header, installs the pager adapter and, for two or more banners, starts a timed
	 * carousel. The carousel pauses while the pager is touched.
	 */
	private class DeployBannerTask extends AsyncTask<String, Integer, JSONArray> {
		private int selectedthemesVP;
		private String name;private int wait_count;
		private boolean is_touch;
		public DeployBannerTask(String name) {
			this.name = name;
		}
		
		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				String token = myApplication.myDaldaVo.getAccessToken();
				JSONObject jsonObject1 = null;
				try {
					// If the response is not valid JSON, jsonObject1 stays null and banner_Array
					// keeps its earlier value, which is then returned.
					jsonObject1 = new JSONObject(HttpJSONParse.connectionForResult(AppUrl.getThemeBanner(token),"page1fragment1_DeployBannerTask",stay_time));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jsonObject1 != null)
					banner_Array = jsonObject1.getJSONArray("records");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return banner_Array;
		}

		@SuppressLint("HandlerLeak")
		@Override
		protected void onPostExecute(final JSONArray result) {
			try {
				// An empty banner list hides the header with a negative top padding equal to the
				// pager height, e.g. -540 px on a 1080 px wide screen.
				if(banner_Array.length()==0){
				mHeaderView.setPadding(0, Swidth*-1/2, 0, 0);}
				else if(banner_Array.length()!=0){
				mHeaderView.setPadding(0, 0, 0, 0);
				}
			} catch (Exception e2) {
			e2.printStackTrace();
		}
			if (result == null || result.length() == 0) {
				
			} else {
				try {	
					theme_adapter = new DeployThemesAdapter();
					mPager.setAdapter(theme_adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The carousel and its listeners are set up only for two or more banners; a single
				// banner stays static.
				if (result.length() > 1) {
					mPager.setPageMargin(13);
					mPager.setCurrentItem(selectedthemesVP);
					mPager.setOnPageChangeListener(new OnPageChangeListener() {

						public void onPageSelected(int position) {
							selectedthemesVP = position;
						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
							// On each scroll state change, reads the "wait" field of the selected
							// banner into wait_count. If it is missing or not a number, 1 is used,
							// which advances on the next tick.
							try {
								JSONObject  jsonObject = new JSONObject(banner_Array.getString(selectedthemesVP));
								wait_count = Integer.parseInt(jsonObject.getString("wait"));
							} catch (Exception e) {
								wait_count = 1;
								LogUtils.e(e.getMessage(), e);
							}
						}
					});
					@SuppressLint("HandlerLeak")
					final Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							mPager.setCurrentItem(selectedthemesVP);
						}
					};
					if(scheduledExecutorService==null){
					scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
					}
					// Ticks every 6 s after an initial 6 s, skipping ticks while touched.
					// wait_count is counted down to 1 before advancing. Example: wait 3 goes to 2
					// on the first tick, then to 1 and advances on the second, i.e. after 12 s.
					// The index wraps modulo the banner count, so with three banners index 2 goes
					// to 0.
					scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                         public void run() {
                        	 if(!is_touch){
 							try {
 								if(wait_count>1){
 								wait_count--;
 								}
 								if(wait_count<=1){
                                 selectedthemesVP = (selectedthemesVP + 1) % result.length();
                                 mHandler.sendEmptyMessage(0);
 								}
							} catch (Exception e) {
								//继续轮播
								try {
									// If a tick throws, it still advances one banner so the
									// rotation keeps going.
									selectedthemesVP = (selectedthemesVP + 1) % result.length();
									mHandler.sendEmptyMessage(0);
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								LogUtils.e(e.getMessage(), e);
							}
                        	 }
                         }
                     }, 6000, 6000,  TimeUnit.MILLISECONDS);
					
 					// Down and move events pause the carousel and up resumes it. Returning false
 					// leaves the swipe handling to the pager.
 					mPager.setOnTouchListener(new OnTouchListener() {						
 						@SuppressLint("ClickableViewAccessibility")
						@Override
 						public boolean onTouch(View v, MotionEvent event) {
 							switch (event.getAction()) {
 							case MotionEvent.ACTION_DOWN:
 								// 暂停自动轮播
 								is_touch = true;
 								break;
 							case MotionEvent.ACTION_UP:
 								// 恢复自动轮播
 								is_touch = false;
 								break;
 							case MotionEvent.ACTION_MOVE:
 								is_touch = true;
 								break;
 							default:
 								break;
 							}
 							return false;
 						}
 					});
					
					
				}
			}
		}
	}
	
	/**
	 * Builds one ImageView per banner record from banner_Array, reusing recycled views. Taps open
	 * the theme whose id equals the banner's theme_id, or a web page for "activity" banners.
	 */
	private class DeployThemesAdapter extends RecyclingPagerAdapter {
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			ImageView imageView = null;
			try {
			if (convertView == null) 
				imageView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.themes_image, null);
				else 
				imageView = (ImageView) convertView;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			JSONObject  jsonObject = null;
			try {
				jsonObject = new JSONObject(banner_Array.getString(position));	
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
			}
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
							if (dts != null) {
								// Walks dts for the theme whose id equals this banner's theme_id,
								// logs a "banner" event and opens the theme pager at that index.
								// With no match, or dts still null, the tap does nothing.
								for (int i = 0; i < dts.getDapeithemes().length; i++) {
									if (dts.getDapeithemes()[i].getId().equals(
											new JSONObject(banner_Array.getString(position)).getString("theme_id"))) {
										
										try {
											HashMap<String,String> map = new HashMap<String,String>();
											map.put("type", "dapei");
											MobclickAgentUtils.onEvent(getActivity(), "banner", map);
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
										Intent intent = new Intent(getActivity(),DeployThemeVPFragmentActivity.class);
										intent.putExtra("DEPLOYTHEMEPOSITION", i);
										intent.putExtra("DEPLOYTHEME", dts);
										startActivity(intent);
										return;
									}
								}
							}					    
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
			}
			});
			
			
			try {
				// For "activity" banners this second setOnClickListener replaces the theme
				// listener set above.
				if(jsonObject.getString("type").equals("activity")){
					imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								HashMap<String,String> map = new HashMap<String,String>();
								map.put("type", "activity");
								MobclickAgentUtils.onEvent(getActivity(), "banner", map);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
							String url = null;
							try {
								url = new JSONObject(banner_Array.getString(position)).getString("click");
							} catch (JSONException e) {
								 LogUtils.e(e.getMessage(), e);
							}
							if (url != null) {
							// The web page gets the access token; logged-out users instead see a
							// "not logged in" toast and are sent to the login screen.
							if(myApplication.myDaldaVo.isAccessTokenExist()){
							Intent intent = new Intent(getActivity(), MovableWebViewActivity.class);
							intent.putExtra("web_url", url);
							intent.putExtra("web_text", "活动详情");
							intent.putExtra("token", myApplication.myDaldaVo.getAccessToken());
							startActivity(intent);
							}
							else {
								showShortToast("尚未登录");
								getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
							}
							}
						}
					});
				}
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
			}
			
			try {
				String img_url = jsonObject.getString("img_url");
				imageLoader.displayImage(img_url, imageView,
						options, animateFirstListener);
			} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			}
			return imageView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter is notified,
			// so new banner data is not shown on stale pages.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			// Reads the shared array live, so the page count follows whatever the last banner
			// fetch stored.
			return banner_Array.length();
		}
	}

	/**
	 * Downloads the theme list with the shared ObjectMapper into dts. There is no UI step; a
	 * failure is logged and leaves dts unchanged.
	 */
	private class DeployThemesTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;
		public DeployThemesTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String token = myApplication.myDaldaVo.getAccessToken();
				dts = BaseApplication.getObjectMapper().readValue(NetworkService.getDeployThemes(token,"page1fragment1_DeployThemesTask"), DeployThemes.class);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			} 
			return null;
		}

	}

}

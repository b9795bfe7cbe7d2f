/*
 * Shows a user's homepage as a pull-to-refresh list. A profile header comes first, built from
 * MainFragmentPage5.cafeUser, with level, counts, description, avatar and a follow button. Pages
 * of Dapei items loaded from main_url follow it. onCreateView builds the header before the list,
 * so it can be added as a list header, then wires listeners and calls init for the first load.
 * init runs ContentTesk off the UI thread; its onPostExecute adds results to mAdapter and sets
 * footerState, which the last-item listener checks before raising page and loading again. A header
 * toggle swaps a three-per-row grid for a full-width card list, each built from the current
 * adapter's items.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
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
import com.daldavo.client.android.activity.FullScreenDetailActivity;
import com.daldavo.client.android.activity.PubImageGetImageActivity;
import com.daldavo.client.android.activity.SelectionDetailActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.activity.order.OrderCartActivity;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.ExchangeDialogAnimation;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.CafeUser;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.Image;
import com.daldavo.client.android.fragment.MainFragmentPage5;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.FansActivity;
import com.daldavo.client.android.userself.FollowFragmentActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.widget.BurningView;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the follow and fans counters and the two layout toggle buttons,
 * told apart by view id in onClick.
 */
public class DouFragmentUserself extends BaseFragment implements OnClickListener {
	/*** 更换头像成功  true代表成功 从拍照获取 更新UI*/
	public static boolean update_head = false;
	/**
	 * True when another page may be requested. It is cleared while a page is loading and when a
	 * page comes back empty, and set again by onPostExecute.
	 */
	private boolean footerState = true;
	/**
	 * Marks that the next result should replace the list rather than extend it. onPostExecute
	 * clears the items and resets the flag; the retry view also uses it to avoid stacking
	 * requests.
	 */
	private boolean onrefresh = false;
	/**
	 * True while the card list from getAdapterHeng is shown, false for the grid from
	 * getAdapterShu.
	 */
	private boolean selected_heng = false;
	/**
	 * One-based page number, appended to main_url as "&page=" on each request.
	 */
	public int page = 1;
	
	private Context mContext;
	private View mView,mHeadView = null;
	private DouAdapter<Dapei> mAdapter;
	private View scrollToTop;
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private ListViewLodingView mFooterView;
	private RoundImageView homepage_head;
	private RelativeLayout homepage_loginview;
	private TextView homepage_mydesc;
	private LinearLayout homepage_right_top;
	private TextView homepage_right_text1,homepage_right_buttom_2,
		homepage_center_text1,homepage_center_text2,
		homepage_center_text3,homepage_center_text4;
	private View homepage_like_coll,homepage_mycar;
	private LinearLayout homepage_right_buttom_1;
	private BaseApplication myApplication;
	private View homepage_text_follow_view,homepage_text_fans_view,homepage_heng,homepage_shu;
	/**
	 * Index into mAdapter.items of the last item opened; -1 means no update is pending for
	 * onResume.
	 */
	private int DapeiSelectedPosition = -1;
	private int mScreenW;//屏幕宽度
	/**
	 * Must already contain a query string, since ContentTesk appends "&page=N" with an ampersand.
	 */
	public String main_url = null;
	/**
	 * The value "collection" sends item clicks to SelectionDetailActivity; equals is called on it,
	 * so it must be set before any item is clicked.
	 */
	public String type = null;
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LoadingProcessDialog loading;
	private View more_search_no_result;
	/**
	 * One timer for the whole fragment; timerView cancels the previous one before scheduling, so
	 * only the most recently bound selfie overlay keeps a pending hide.
	 */
	private Timer timer = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.dou_fragment, null);
		myApplication = (BaseApplication) getActivity().getApplication();
		mContext = getActivity();
		// Every scaled size in the header and rows derives from this width, so it must be set
		// before getHeadView runs.
		mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
		// Must come before setView, which adds mHeadView as a list header only when it is
		// non-null. updateTopView runs in here while refreshListView and mAdapter are still unset,
		// which is why its logged-out branch checks them for null.
		getHeadView();
		setView();
		setListener();
		// Starts the first page load; the loading dialog shown in setView is dismissed by
		// onPostExecute, or directly by init in mode 2.
		init();
		return mView;
	}
	
	/**
	 * Builds a separate fragment carrying main_url and type; the fragment it is called on keeps
	 * its own fields unchanged.
	 */
	public DouFragmentUserself newInstance(String main_url,String type) {
		DouFragmentUserself df = new DouFragmentUserself();
		df.main_url = main_url;
		df.type = type;
		return df;
	}

	private void setView() {
		refreshListView = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
		scrollToTop = mView.findViewById(R.id.scroll_to_top);
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		// Pull-to-refresh stays off until onPostExecute receives a non-empty page and turns it on.
		refreshListView.setPullToRefreshEnabled(false);
		more_search_no_result = mView.findViewById(R.id.more_search_no_result);
		if(mHeadView != null){
			// Passing false makes the header unselectable, so list clicks on it are not reported
			// as items.
			mListView.addHeaderView(mHeadView,null,false);
		}
		// The footer shows progress while the next page loads and a text or empty state when no
		// more pages arrive.
		mListView.addFooterView(mFooterView,null,false);
		// The grid is the starting mode, matching selected_heng being false and the toggle
		// backgrounds set in getHeadView.
		mAdapter = getAdapterShu();
		refreshListView.setAdapter(mAdapter);
		loading = new LoadingProcessDialog(mContext);
		loading.show();
	}
	
	private void setListener() {
		// Jumps to the first row and hides the button; each step is wrapped so a failure is only
		// logged and the click never throws.
		scrollToTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
					scrollToTop.setVisibility(View.GONE);
					try {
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
		// A manual refresh goes back to page 1 and sets onrefresh so the result replaces the
		// current items. When offline it only shows a toast and still attempts the load.
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!SjbConstants.IS_ONLINE){
					showShortToast("网络有异常，连接网络重新刷新！");
				}
				onrefresh = true;
				footerState = true;
				page = 1;
				init();
			}
		});
		// In mode 2 the list is just emptied. Otherwise footerState acts as a one-request lock:
		// with page 1 loaded and the flag true, reaching the end sets page to 2 and clears the
		// flag, so repeated callbacks do nothing until onPostExecute sets it true again after a
		// non-empty page.
		refreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if(MainFragmentPage5.getType() == 2){
					refreshListView.setPullToRefreshEnabled(false);
					mAdapter.removeAllItems();
				}else{
					if (footerState) {
						page = page + 1;
						mFooterView.showProgress();
						init();
						footerState = false;
					}
				}
			}
		});
		
		// Retry after a failed load; the onrefresh check ignores taps while a request is already
		// pending. page is not reset, so the current page is fetched again.
		more_search_no_result.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!onrefresh){
					onrefresh = true;
					loading.show();
					init();
				}
			}
		});
		
		refreshListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The scroll-to-top button appears once the first visible row index reaches 10 and
				// hides below that.
				if (firstVisibleItem >= 10) {
					scrollToTop.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < 10) {
					scrollToTop.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Sizes come from a 640-wide design through scaleToScreen; on a 1080 px screen the 196 by 188
	 * avatar block becomes 330 by 317 and the 50-high rows become 84.
	 */
	private void getHeadView(){
		mHeadView = getActivity().getLayoutInflater().inflate(R.layout.homepage_lay_headview, null);
		RelativeLayout homepage_headll = (RelativeLayout) mHeadView.findViewById(R.id.homepage_headll);
		homepage_headll.setLayoutParams(new LinearLayout.LayoutParams(scaleToScreen(196), scaleToScreen(188)));
		homepage_headll.setPadding(scaleToScreen(28), scaleToScreen(50), scaleToScreen(30), 0);
		
		LinearLayout homepage_headright = (LinearLayout) mHeadView.findViewById(R.id.homepage_headright);
		homepage_headright.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaleToScreen(188)));
		homepage_headright.setPadding(0, 0, scaleToScreen(28), 0);
		
		homepage_right_top = (LinearLayout) mHeadView.findViewById(R.id.homepage_right_top);
		homepage_right_top.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaleToScreen(50)));
		homepage_right_top.setGravity(Gravity.CENTER_VERTICAL);
		
		homepage_right_text1 = (TextView) mHeadView.findViewById(R.id.homepage_right_text1);
		
		LinearLayout homepage_right_center = (LinearLayout) mHeadView.findViewById(R.id.homepage_right_center);
		homepage_right_center.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaleToScreen(88)));
		homepage_right_center.setPadding(0, scaleToScreen(10), 0, 0);
		
		homepage_text_follow_view = mHeadView.findViewById(R.id.homepage_text_follow_view);
		homepage_text_fans_view = mHeadView.findViewById(R.id.homepage_text_fans_view);
		
		homepage_center_text1 = (TextView) mHeadView.findViewById(R.id.homepage_center_text1);
		homepage_center_text2 = (TextView) mHeadView.findViewById(R.id.homepage_center_text2);
		homepage_center_text3 = (TextView) mHeadView.findViewById(R.id.homepage_center_text3);
		homepage_center_text4 = (TextView) mHeadView.findViewById(R.id.homepage_center_text4);
		
		homepage_mycar = mHeadView.findViewById(R.id.homepage_mycar);
		homepage_like_coll = mHeadView.findViewById(R.id.homepage_like_coll);
		
		homepage_right_buttom_1 = (LinearLayout) mHeadView.findViewById(R.id.homepage_right_buttom_1);
		homepage_right_buttom_2 = (TextView) mHeadView.findViewById(R.id.homepage_right_buttom_2);
		
		homepage_right_buttom_1.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaleToScreen(50)));
		homepage_right_buttom_2.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaleToScreen(50)));
		
		homepage_right_buttom_2.setGravity(Gravity.CENTER);
		// The follow button starts red with "关注"; updateTopView shows it only for mode 0 and may
		// switch it to the followed state.
		homepage_right_buttom_2.setText("关注");
		homepage_right_buttom_2.setTextColor(0xffffffff);
		homepage_right_buttom_2.setBackgroundResource(R.drawable.background_button_redcorners);
		
		homepage_loginview = (RelativeLayout) mHeadView.findViewById(R.id.homepage_loginview);
		homepage_mydesc = (TextView) mHeadView.findViewById(R.id.homepage_mydesc);
		homepage_head = (RoundImageView) mHeadView.findViewById(R.id.homepage_head);
		homepage_heng =  mHeadView.findViewById(R.id.homepage_heng);
		homepage_shu =  mHeadView.findViewById(R.id.homepage_shu);
		// These backgrounds are the same pair onClick restores when returning to grid mode, so
		// they agree with selected_heng set to false below.
		homepage_heng.setBackgroundResource(R.drawable.homepage_shuse);
		homepage_shu.setBackgroundResource(R.drawable.homepage_heng);
		selected_heng = false;
		homepage_heng.setOnClickListener(this);
		homepage_shu.setOnClickListener(this);
		updateTopView();
	}
	
	/*** 封装一下，可从外部调用更新头部视图 */
	public void updateTopView(){
		// The whole body is guarded so an incomplete cafeUser or an unset view only prints a stack
		// trace instead of crashing the header.
		try {
			//登录
			homepage_loginview.setOnClickListener(new LoginListener());
			
			if(MainFragmentPage5.cafeUser != null){
				CafeUser cafeUser = MainFragmentPage5.cafeUser;
				// The three parts are joined and styled by cumulative lengths. With level 3, name
				// "X" and score 120, "LV3" covers 0–3, "  X" covers 3–6 and "  120积分" covers 6–13.
				String lv_title = "LV"+cafeUser.user.experience.level;
				String name_title = "  "+cafeUser.user.experience.name;
				String score_title ="  "+cafeUser.user.experience.score+"积分";
				SpannableString wordtoSpan = new SpannableString(lv_title+name_title+score_title);
				// Pixel text sizes scale from a 1080-wide design; on a 720 px screen 40 becomes 26
				// after integer truncation.
				AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(mScreenW*40/1080);
				AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(mScreenW*38/1080);
				AbsoluteSizeSpan span3 = new AbsoluteSizeSpan(mScreenW*32/1080);
				
				ForegroundColorSpan colorspan1 = new ForegroundColorSpan(0xFFFF992C);
				ForegroundColorSpan colorspan2 = new ForegroundColorSpan(0xFF666666);
				ForegroundColorSpan colorspan3 = new ForegroundColorSpan(0xFFA0A0A0);
				

				wordtoSpan.setSpan(span1, 0, lv_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				wordtoSpan.setSpan(colorspan1, 0, lv_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				wordtoSpan.setSpan(span2, lv_title.length(), lv_title.length() + name_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				wordtoSpan.setSpan(colorspan2, lv_title.length(), lv_title.length() + name_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				wordtoSpan.setSpan(span3, lv_title.length() + name_title.length(), lv_title.length() + name_title.length()+score_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				wordtoSpan.setSpan(colorspan3, lv_title.length() + name_title.length(), lv_title.length() + name_title.length()+score_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				homepage_right_text1.setText(wordtoSpan);
				homepage_center_text1.setText(cafeUser.user.dapei_count);
				homepage_center_text2.setText(cafeUser.user.following_count);
				homepage_center_text3.setText(cafeUser.user.followers_count);
				
				homepage_text_follow_view.setOnClickListener(this);
				homepage_text_fans_view.setOnClickListener(this);
				
				homepage_center_text4.setText(cafeUser.user.dapei_likes_count);
				homepage_mydesc.setText("个人简介："+cafeUser.user.desc);
				homepage_right_buttom_1.setVisibility(View.VISIBLE);
				homepage_right_buttom_2.setVisibility(View.GONE);
				
				// The type picks the header mode. 1 gives an editable own avatar plus collection
				// and cart. 0 gives another user's profile with a follow button and a full-screen
				// avatar. 2 sends every control to login, zeroes the counts and empties the list.
				// 3 shows the login view but keeps collection and cart. Any other value leaves the
				// visibilities set above.
				switch (MainFragmentPage5.getType()) {
				case 1:
					homepage_right_top.setVisibility(View.VISIBLE);
					homepage_mydesc.setVisibility(View.VISIBLE);
					homepage_loginview.setVisibility(View.GONE);
					
					// The flag is cleared so the locally taken bitmap is shown only once; the next
					// call loads the avatar URL again.
					if(update_head){
						update_head = !update_head;
						homepage_head.setImageBitmap(TopOnclickListener.getFileBitmap());
					}else{
						imageLoader.displayImage(cafeUser.user.avatar_img_small, homepage_head, options, animateFirstListener);
					}
					homepage_head.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GetMoreImage();
						}
					});
					
					homepage_like_coll.setOnClickListener(new CollListener());
					homepage_mycar.setOnClickListener(new CarListener());
					break;
					
				case 0:
					homepage_right_top.setVisibility(View.VISIBLE);
					homepage_mydesc.setVisibility(View.VISIBLE);
					homepage_loginview.setVisibility(View.GONE);
					//判断是否已关注
					homepage_right_buttom_1.setVisibility(View.GONE);
					homepage_right_buttom_2.setVisibility(View.VISIBLE);
					homepage_right_buttom_2.setText("关注");
					homepage_right_buttom_2.setBackgroundResource(R.drawable.background_button_redcorners);
					// The red "关注" state is set first, because the header may be redrawn; only an
					// is_following of exactly "1" switches it to the grey "已关注" state.
					if(StringUtils.isNotEmpty(cafeUser.user.is_following)){
						if(cafeUser.user.is_following.equals("1")){
							homepage_right_buttom_2.setText("已关注");
							homepage_right_buttom_2.setBackgroundResource(R.drawable.background_button_garycorners);
						}
					}
					homepage_right_buttom_2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the static cafeUser at click time rather than the local
							// captured earlier, so each tap sees the flag and count left by the
							// previous tap.
							String isfollowing = MainFragmentPage5.cafeUser.user.is_following;
							String user_id = MainFragmentPage5.cafeUser.user.user_id;
							if(!myApplication.myDaldaVo.isAccessTokenExist()){
								startActivity(new Intent(getActivity(),LoginActivity.class));   //启动用户登录界面
							}else{
								if(StringUtils.isNotEmpty(isfollowing) && isfollowing.equals("1") ){
									try {
										// The UI updates before the request is sent; a count of
										// "12" becomes "11". If the count is not numeric, the
										// exception skips the count and button changes, but the
										// flag is already changed and the request still goes out.
										MainFragmentPage5.cafeUser.user.is_following = "0";
										MainFragmentPage5.cafeUser.user.followers_count = (Integer.parseInt(MainFragmentPage5.cafeUser.user.followers_count)-1)+"";
										homepage_right_buttom_2.setText("关注");
										homepage_right_buttom_2.setBackgroundResource(R.drawable.background_button_redcorners);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									TopOnclickListener.userUnLike(user_id, myApplication.myDaldaVo.getAccessToken());
								}else{
									try {
										MainFragmentPage5.cafeUser.user.is_following = "1";
										MainFragmentPage5.cafeUser.user.followers_count = (Integer.parseInt(MainFragmentPage5.cafeUser.user.followers_count)+1)+"";
										
										homepage_right_buttom_2.setText("已关注");
										homepage_right_buttom_2.setBackgroundResource(R.drawable.background_button_garycorners);
											
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									TopOnclickListener.userLike(user_id, myApplication.myDaldaVo.getAccessToken());
								}
								homepage_center_text3.setText(MainFragmentPage5.cafeUser.user.followers_count);
							}
						}
					});
					
					imageLoader.displayImage(cafeUser.user.avatar_img_small, homepage_head, options, animateFirstListener);
					// The full-screen viewer receives a one-element list with the small avatar URL
					// and opens it at position 0.
					final ArrayList<String> imageUrl2 = new ArrayList<String>();
					imageUrl2.add(cafeUser.user.avatar_img_small);
					homepage_head.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, FullScreenDetailActivity.class);
							intent.putExtra("position", 0);
							intent.putStringArrayListExtra("TestUrl", imageUrl2);
							mContext.startActivity(intent);
						}
					});
					break;
				case 2:
					homepage_right_top.setVisibility(View.INVISIBLE);
					homepage_mydesc.setVisibility(View.GONE);
					homepage_loginview.setVisibility(View.VISIBLE);
						
					homepage_head.setOnClickListener(new LoginListener());
					
					homepage_center_text1.setText("0");
					homepage_center_text2.setText("0");
					homepage_center_text3.setText("0");
					homepage_center_text4.setText("0");
					
					homepage_like_coll.setOnClickListener(new LoginListener());
					homepage_mycar.setOnClickListener(new LoginListener());
					
					homepage_text_follow_view.setOnClickListener(new LoginListener());
					homepage_text_fans_view.setOnClickListener(new LoginListener());
					
					// Matches what init does in mode 2: no pulling and an empty list.
					refreshListView.setPullToRefreshEnabled(false);
					mAdapter.removeAllItems();
						
					break;
				case 3:
					homepage_right_top.setVisibility(View.INVISIBLE);
					homepage_mydesc.setVisibility(View.GONE);
					homepage_loginview.setVisibility(View.VISIBLE);
					
					homepage_head.setOnClickListener(new LoginListener());
					
					homepage_like_coll.setOnClickListener(new CollListener());
					homepage_mycar.setOnClickListener(new CarListener());
					break;
				default:
					break;
				}
			}else{
				// Without a cafeUser the header falls back to the logged-out look, and every
				// counter and shortcut opens the login screen.
				homepage_right_top.setVisibility(View.INVISIBLE);

				homepage_center_text1.setText("0");
				homepage_center_text2.setText("0");
				homepage_center_text3.setText("0");
				homepage_center_text4.setText("0");
				
				homepage_loginview.setVisibility(View.VISIBLE);
				
				homepage_like_coll.setOnClickListener(new LoginListener());
				homepage_mycar.setOnClickListener(new LoginListener());
						
				homepage_text_follow_view.setOnClickListener(new LoginListener());
				homepage_text_fans_view.setOnClickListener(new LoginListener());
				
				// This branch can run from getHeadView before setView has created the list and
				// adapter, so both are checked for null.
				if(refreshListView != null && mAdapter != null){
					refreshListView.setPullToRefreshEnabled(false);
					mAdapter.removeAllItems();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shared by every control that needs a login; each use creates a new instance that only starts
	 * LoginActivity.
	 */
	private class LoginListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext,LoginActivity.class));
		}
	}
	@Override
	public void onClick(View v) {
		// Opening the follow list needs an access token, but the fans list does not. Both pass the
		// shown user's id and, if reading cafeUser throws, fall back to the logged-in user's id.
		switch (v.getId()) {
		case R.id.homepage_text_follow_view:{
			if(myApplication.myDaldaVo.isAccessTokenExist()){
				Intent intent = new Intent(mContext,FollowFragmentActivity.class);
				try {
					intent.putExtra("user", "other");
					intent.putExtra("UserId", MainFragmentPage5.cafeUser.user.user_id);
					startActivity(intent);
				} catch (Exception e) {
					intent.putExtra("UserId", myApplication.myDaldaVo.getId());
					startActivity(intent);
					e.printStackTrace();
				}
			}
		}
		break;
		case R.id.homepage_text_fans_view:{
			Intent intent1 = new Intent(mContext,FansActivity.class);
			intent1.putExtra("user", "other");
			try {
				intent1.putExtra("UserId", MainFragmentPage5.cafeUser.user.user_id);
				startActivity(intent1);
			} catch (Exception e) {
				intent1.putExtra("UserId", myApplication.myDaldaVo.getId());
				startActivity(intent1);
				e.printStackTrace();
			}
		}
		break;
		// Each toggle acts only when it switches modes, so tapping the active one does not rebuild
		// the adapter. The new adapter is built from the current adapter's items, so loaded pages
		// are not fetched again.
		case R.id.homepage_heng:{
			if(selected_heng){
				homepage_heng.setBackgroundResource(R.drawable.homepage_shuse);
				homepage_shu.setBackgroundResource(R.drawable.homepage_heng);
				selected_heng = false;
				
				mAdapter = getAdapterShu();
				refreshListView.setAdapter(mAdapter);
			}
		}
		break;
		case R.id.homepage_shu:{
			if(!selected_heng){
				homepage_heng.setBackgroundResource(R.drawable.homepage_shu);
				homepage_shu.setBackgroundResource(R.drawable.homepage_hengse);
				selected_heng = true;

				mAdapter = getAdapterHeng();
				refreshListView.setAdapter(mAdapter);
			}
		}
		break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the user's collection screen through UserFragmentActivity.
	 */
	private class CollListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),UserFragmentActivity.class);
			intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.USERCOLLECT);
			startActivity(intent);
		}
	}
	private class CarListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// "from" is "main" when hosted by SjbMainFragmentActivity and "other" otherwise, so
			// the cart screen knows where it was opened from.
			String from = "other";
			if(getActivity() instanceof SjbMainFragmentActivity){
				from = "main";
			}
			Intent intent = new Intent(getActivity(),OrderCartActivity.class);
			intent.putExtra("from", from);
			startActivity(intent);
		}
	}
	

	/**
	 * Scales a length from a 640-wide layout to the real screen width. Integer division truncates,
	 * so on a 1080 px screen scaleToScreen(188) = 1080*188/640 = 317.
	 */
	private int scaleToScreen(int designPx){
		return (mScreenW*designPx/640);
	}
	/**
	 * Builds the card list: one tab1_listview_item row per Dapei, starting from the items of the
	 * adapter being replaced, or null on first use.
	 */
	private DouAdapter<Dapei> getAdapterHeng(){
		List<Dapei> adatas = null;
		if(mAdapter != null){
			adatas = mAdapter.items;
		}
		return new DouAdapter<Dapei>(mContext,adatas,R.layout.tab1_listview_item){
			@Override
			public void convert(DouViewHolder helper, final Dapei dp,final int position) {
				final RoundImageView userAvatar = (RoundImageView) helper.getView(R.id.userAvatar);
				final TextView user_name = (TextView) helper.getView(R.id.user_name);
				final TextView user_desc = (TextView) helper.getView(R.id.user_desc);
				final ImageView find_daren = (ImageView) helper.getView(R.id.find_daren);
				final ImageView dapei_user_follow = (ImageView) helper.getView(R.id.dapei_user_follow);
				final TextView grade_order = (TextView) helper.getView(R.id.grade_order);
				final ScaleImageView list_item_dapei_img = (ScaleImageView) helper.getView(R.id.list_item_dapei_img);
				final TextView dapei_desc = (TextView) helper.getView(R.id.dapei_desc);
				final LinearLayout show_linear = (LinearLayout) helper.getView(R.id.show_linear);
				final TextView user_time = (TextView) helper.getView(R.id.user_time);
				final TextView comment_count = (TextView) helper.getView(R.id.comment_count);
				final RelativeLayout rela_touchView = (RelativeLayout) helper.getView(R.id.rela_touchView);
				final TextView like_count = (TextView) helper.getView(R.id.like_count);
				final View dapei_share = helper.getView(R.id.dapei_share);
				
				final View dapei_0930_likeview = helper.getView(R.id.dapei_0930_likeview);
				View like_linear = helper.getView(R.id.like_linear);
				View comment_linear = helper.getView(R.id.comment_linear);

				if(dp!= null){
					try {
						imageLoader.displayImage(dp.getUser().getAvatar_img_small(), userAvatar, options, animateFirstListener);
						imageLoader.displayImage(dp.getImg_urls_large().get(0).getImg_url(), list_item_dapei_img, options, animateFirstListener);
						// The main image is drawn square, with both sides equal to the screen
						// width.
						list_item_dapei_img.setImageWidth(mScreenW);
						list_item_dapei_img.setImageHeight(mScreenW);
						
						try {
							// Row views are recycled, so the tag overlay is cleared and rebuilt on
							// every bind. Only selfies show it, and the overlay is hidden for
							// every other type.
							if(dp.getType().equals("selfie")){
								rela_touchView.removeAllViews();
								rela_touchView.setLayoutParams(new RelativeLayout.LayoutParams(mScreenW, mScreenW));
								// Makes the overlay visible and schedules it to hide after three
								// seconds.
								timerView(rela_touchView);
								List<Image.Tags> tags = dp.getImg_urls_large().get(0).getTags();
								if(tags != null){
									if(tags.size() >= 0){
										BurningView mBurning;
										for(int j=0;j<tags.size();j++){
											mBurning = new BurningView(mContext,false);
											mBurning.type = tags.get(j).type;
											String Name = tags.get(j).name;
											mBurning.name = Name;
											mBurning.is_left = tags.get(j).direction;
											mBurning.setText(Name);
											rela_touchView.addView(mBurning);
											
											// Tag points are in source image pixels and are scaled
											// to the square view, then shifted by half of 40 dp to
											// center the marker. With a 1080 screen, an 800 px
											// image and point_x 400 the point is 540; if
											// dpToPx(40) were 120, local_X would be 480.
											int pointX = Integer.parseInt(tags.get(j).point_x);
											mBurning.local_X = mScreenW*pointX/Integer.parseInt(dp.getImg_urls_large().get(0).getWidth())-DisplayUtil.dpToPx(40)/2;
											int pointY = Integer.parseInt(tags.get(j).point_y);
											mBurning.local_Y = mScreenW*pointY/Integer.parseInt(dp.getImg_urls_large().get(0).getHeight())-DisplayUtil.dpToPx(40)/2;
											
											//判断一下tv的长度； getPaint
											TextPaint paint = mBurning.left_tv.getPaint();
									        String text_tag = mBurning.name;
									        int text_width = (int) paint.measureText(text_tag);
									        // Tag width is estimated as the measured text plus a
									        // fixed 129 px, with a fixed height of 120. Wider tags
									        // are capped at half the screen.
									        mBurning.view_width = text_width+129;
									        mBurning.view_height = 120; 
									        
									        if(mBurning.view_width >= mScreenW/2){
									        	mBurning.setLayoutParams(new RelativeLayout.LayoutParams(mScreenW/2, LayoutParams.WRAP_CONTENT));
									        	mBurning.view_width = mScreenW/2;
									        }
									         
									        //方向标记为1时翻转到另一侧
									        mBurning.getMeasuredWidth();
									        // A direction of "1" flips the tag to the other side
									        // and moves it left by its width minus 40 dp, so the
									        // marker stays on the tagged point.
									        if(mBurning.is_left.equals("1")){
									        	mBurning.showOtherSide();
									        	mBurning.local_X = mBurning.local_X - mBurning.view_width+DisplayUtil.dpToPx(40);
									        }

									        int left = mBurning.local_X;
									        int right = mBurning.view_width+mBurning.local_X;
									        int top = mBurning.local_Y;
									        int bottom = mBurning.view_height + mBurning.local_Y;
									        // Keeps the tag inside the square image. A left of −20
									        // becomes 0; on a 1080 screen, a 300-wide tag whose
									        // right edge would be 1100 moves to left 780. Only
									        // left and top are passed to setLayout.
									        if(left <= 0){
									        	left = 0;
									        	right = mBurning.view_width;
									        }
									        if(top <= 0){
									        	top = 0;
									        	bottom = mBurning.view_height;
									        }
									        if(right >= mScreenW){
									        	right = mScreenW;
									        	left = mScreenW - mBurning.view_width;
									        }
									        if(bottom >= mScreenW){
									        	bottom = mScreenW;
									        	top = mScreenW - mBurning.view_height;
									        }
									        WidgetController.setLayout(mBurning, left, top);
										}
									}
								}
							}else{
								rela_touchView.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The listener carries this row's index, which becomes
						// DapeiSelectedPosition when the item is opened.
						list_item_dapei_img.setOnClickListener(new DapeiListListener(position,dp));
						
						user_name.setText(dp.getUser().getDisplay_name());
						RelativeLayout.LayoutParams textpParams = new RelativeLayout.LayoutParams(mScreenW/2,LayoutParams.WRAP_CONTENT);
						user_desc.setLayoutParams(textpParams);
						user_desc.setText(dp.getUser().getDesc());
						
						try {
							show_linear.setVisibility(View.GONE);
							show_linear.removeAllViews();
							
							if(dp.getTags() != null && dp.getTags().size() != 0){
								initTagTopView(show_linear,dp.getTags());
								show_linear.setVisibility(View.VISIBLE);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						// Reset to the unfollowed icon first because rows are recycled; any value
						// other than "0" counts as following.
						dapei_user_follow.setImageResource(R.drawable.user_follow_item_unse);
						if(!dp.getUser().getIs_following().equals("0")){
							dapei_user_follow.setImageResource(R.drawable.user_follow_item_se);
						}
						dapei_user_follow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!myApplication.myDaldaVo.isAccessTokenExist()){
									startActivity(new Intent(getActivity(),LoginActivity.class));   //启动用户登录界面
								}else{
									// Flips the cached flag, sends the matching request, then
									// notifyDataSetChanged rebinds the rows so the icon matches
									// the new flag.
									if(!dp.getUser().getIs_following().equals("0")){
										dp.getUser().setIs_following("0");;
										TopOnclickListener.userUnLike(dp.getUser().getUser_id(), myApplication.myDaldaVo.getAccessToken());
									}else{
										dp.getUser().setIs_following("1");;
										TopOnclickListener.userLike(dp.getUser().getUser_id(), myApplication.myDaldaVo.getAccessToken());
									}
									notifyDataSetChanged();
								}
							}
						});
						
						dapei_0930_likeview.setBackgroundResource(R.drawable.dapei_0930_unlikedapei);
						// A like_id of "0" means not liked. Toggling changes the cached count by
						// one, so "5" with a like becomes "4" after unliking.
						if(!dp.getLike_id().equals("0")){
							dapei_0930_likeview.setBackgroundResource(R.drawable.dapei_0930_likedapei);
						}
						like_linear.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!myApplication.myDaldaVo.isAccessTokenExist()){
									startActivity(new Intent(getActivity(),LoginActivity.class));   //启动用户登录界面
								}else{
									if(!dp.getLike_id().equals("0")){
										dp.setLike_id("0");
										dp.setLikes_count((Integer.parseInt(dp.getLikes_count())-1)+"");
										TopOnclickListener.itemsUnLike("Item", dp.getDapei_id(), myApplication.myDaldaVo.getAccessToken());
									}else{
										dp.setLike_id("1");
										dp.setLikes_count((Integer.parseInt(dp.getLikes_count())+1)+"");
										TopOnclickListener.itemsLike("Item", dp.getDapei_id(), myApplication.myDaldaVo.getAccessToken());
									}
									notifyDataSetChanged();
								}
							}
						});
						comment_linear.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!myApplication.myDaldaVo.isAccessTokenExist()){
									startActivity(new Intent(getActivity(),LoginActivity.class));   //启动用户登录界面
								}else{
									Intent intent = new Intent(mContext,CommonCommentActivity.class);
									intent.putExtra("dapeiId", dp.getDapei_id());
									intent.putExtra("type", "dapei");
									startActivity(intent);
								}
							}
						});
						dapei_share.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(mContext,ShareViewActivity.class);
									intent.putExtra("SHAREURL", dp.getShare_url());
									intent.putExtra("SHARETITLE", dp.getTitle());
									intent.putExtra("SHAREDESC", dp.getDesc());
									intent.putExtra("SHAREIMAGEURL", dp.getShare_img());
									intent.putExtra("EXTRA_THING", dp.getType());
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						// The find_daren badge shows only when the poster's level parses to more
						// than 1; a non-numeric level ends binding through the outer
						// NumberFormatException catch.
						if(Integer.parseInt(dp.getUser().getLevel()) > 1){
							find_daren.setVisibility(View.VISIBLE);
						}else{
							find_daren.setVisibility(View.GONE);
						}
						grade_order.setText(dp.getUser().getFashion_level());
						// Title and description share one span string, and the title's length
						// marks where the second color starts. Both sizes are 40/1080 of the
						// screen width.
						dapei_desc.setText(DouTextUtils.setDouSpan(dp.getTitle()+"  "+dp.getDesc(),dp.getTitle().length(), mScreenW*40/1080, mScreenW*40/1080, 0xFFBF360C,0xFF666666));
						user_time.setVisibility(View.VISIBLE);
						dapei_user_follow.setVisibility(View.GONE);
						try {
							user_time.setText(DateUtils.compareCurrentTime(dp.getCreated_at()));
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
						comment_count.setText(dp.getComments_count());
						like_count.setText(dp.getLikes_count());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The timer's task runs on a background thread, so hiding is posted back to the view's
			// UI thread.
			private void timerView(final RelativeLayout rela_touchView){
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				rela_touchView.setVisibility(View.VISIBLE);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						rela_touchView.post(new Runnable() {
							@Override
							public void run() {
								rela_touchView.setVisibility(View.GONE);
							}
						});
					}
				}, 3000);
			}
			
			// Wraps "#tag" labels into rows no wider than the screen minus 14 dp. With a limit of
			// 1000 and widths 400, 400 and 300, the third tag brings the total to 1100. The row
			// holding the first two is added, a new row starts with width 300, and as the last tag
			// it goes into that new row, which is added because 300 is under the limit.
			private void initTagTopView(LinearLayout outsideLayout,List<String> tag_str) {
		        LinearLayout mLayout = new LinearLayout(mContext);
		        int linear_Width = 0;
		        for (int i=0; i < tag_str.size();i++){
		        	final TextView tv = new TextView(mContext);
		            tv.setPadding(DisplayUtil.dpToPx(14), 6, 0, 6); 
		            tv.setTextSize(15);
		            tv.setTextColor(0xffaaaaaa);
		            TextPaint paint = tv.getPaint();
		           
		            final String text_tag = tag_str.get(i);
		            int text_width = (int) paint.measureText("#"+text_tag)+DisplayUtil.dpToPx(14);
		            linear_Width += text_width;
		            
			        tv.setLayoutParams(new LinearLayout.LayoutParams((int) paint.measureText("#"+text_tag)+DisplayUtil.dpToPx(14), LayoutParams.WRAP_CONTENT));
			        tv.setText("#"+text_tag);
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(getActivity(),UserFragmentActivity.class);
								intent.putExtra("type_name", text_tag);
								intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIDOUBLELIST);
								// The tag is URL-encoded as UTF-8 so spaces and non-ASCII tags
								// form a valid query value.
								String main_url = "http://www.fashionapp.example/api/v4/home/tagged.json?limit=10&tag="+URLEncoder.encode(text_tag, "UTF-8");
								intent.putExtra("main_url",main_url);
								startActivity(intent);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(),e);
							}
						}
					});
		            if(linear_Width >= mScreenW-DisplayUtil.dpToPx(14)){
		            	linear_Width = text_width;
		            	// A single tag wider than the limit would leave an empty row, so it goes
		            	// into the current row alone, and the count restarts at 0 for the next
		            	// row.
		            	if(mLayout.getChildCount() == 0){
		            		mLayout.addView(tv);
		            		linear_Width = 0;
		            	}
		            	outsideLayout.addView(mLayout);
		            	mLayout = new LinearLayout(mContext);
		            }
		            
		            if(i == tag_str.size()-1){
		            	if(linear_Width < mScreenW-DisplayUtil.dpToPx(14)){
		            		outsideLayout.addView(mLayout);
		            	}
		            }
		            // A tag already placed as a lone wide row has a parent; this check keeps it
		            // from being added twice.
		            if(tv.getParent() == null){
		            	mLayout.addView(tv);
		            }
		        }
		    }
		};
	}
	/**
	 * Builds the grid mode: each list row is a GridView showing three consecutive items through an
	 * inner adapter. convert is unused because getView is overridden.
	 */
	private DouAdapter<Dapei> getAdapterShu(){
		List<Dapei> adatas = null;
		if(mAdapter != null){
			adatas = mAdapter.items;
		}
		return new DouAdapter<Dapei>(mContext,adatas,R.layout.tab1_listview_item,3){

			@Override
			public void convert(DouViewHolder helper, Dapei dp,int position) {
				
			}
			@Override
			public int getCount() {
				// Row count is the item count divided by 3, rounded up; 7 items give 3 rows and 6
				// give 2.
				return items.size()%3 == 0 ? items.size()/3 : items.size()/3+1;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView == null){
					holder = new ViewHolder();
					// The holder caches the GridView, so a recycled row only receives a new inner
					// adapter for its slice.
					convertView = getActivity().getLayoutInflater().inflate(R.layout.gridview_common, null);
					holder.gridview_common = (GridView) convertView.findViewById(R.id.gridview_common);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				//每行三个条目
				List<Dapei> currentList = items.subList(position*3, (items.size() >= position*3+3 ? (position*3+3) : items.size()));
				final int Parentposition = position;
				holder.gridview_common.setAdapter(new DouAdapter<Dapei>(mContext,currentList,R.layout.gridview_item_common,position){
					@Override
					public void convert(DouViewHolder helper, Dapei dp, int position) {
							ScaleImageView imageView = (ScaleImageView) helper.getView(R.id.gridview_item_image);
							imageView.setImageHeight(mScreenW);
							imageView.setImageWidth(mScreenW);
							try {
								imageLoader.displayImage(dp.getImg_urls_large().get(0).getImg_url(), imageView, options, animateFirstListener);
								// Maps a grid cell back to its index in the full list, row*3 +
								// column; row 2, column 0 opens item 6.
								imageView.setOnClickListener(new DapeiListListener(Parentposition*3+position,dp));
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				});
				
				return convertView;
			}
			class ViewHolder{
				GridView gridview_common;
			}
		};
	}
	
	
	/**
	 * Mode 2 has nothing to load, so the list is emptied, the refresh and loading dialog are
	 * closed, and no request is made. Otherwise ContentTesk runs on a concurrent executor.
	 */
	private void init(){
		if(MainFragmentPage5.getType() == 2){
			refreshListView.setPullToRefreshEnabled(false);
			mAdapter.removeAllItems();
			refreshListView.onRefreshComplete();
			if(loading.isShowing()){
				loading.dismiss();
			}
		}else{
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTesk(String.valueOf(System.currentTimeMillis())), new String[] {});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
	}

	private class ContentTesk extends AsyncTask<String, Integer, ArrayList<Dapei>>{
		private String name;
		public ContentTesk(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			ArrayList<Dapei> result = null;
			try {
				// The request URL is main_url plus the current page. Any exception leaves result
				// null, which onPostExecute treats like an empty page.
				result = HttpJSONParse.getDapeiList(main_url+"&page="+page);
				DLogUtil.syso("个人中心---"+main_url+"&page="+page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(ArrayList<Dapei> result) {
			try {
				// If the fragment has been detached while the request ran, the result is dropped
				// with no UI work.
				if(getActivity() != null){
					if(loading != null){
						loading.dismiss();
					}
					refreshListView.setVisibility(View.VISIBLE);
					more_search_no_result.setVisibility(View.GONE);
					// An empty first page stops further loading. The footer shows either the empty
					// view or a text, depending on MainFragmentPage5.showNoView, and a refresh
					// clears the old items.
					if(page == 1 && (result == null  || result.size() == 0)){
						if(MainFragmentPage5.showNoView()){
							mFooterView.showNoView();
						}else{
							mFooterView.showText();
						}
						footerState = false;
						if(onrefresh){
							mAdapter.removeAllItems();
						}
						onrefresh = false;
						refreshListView.onRefreshComplete();
					}else{
						// On refresh the old items are replaced. Pull-to-refresh is turned on only
						// once real items arrive, and loading more is allowed again unless this
						// page was empty; page is left as it is.
						if(onrefresh){
							mAdapter.removeAllItems();
							onrefresh = false;
							mFooterView.showNoView();
						}
						if(result != null && result.size() != 0){
							mAdapter.addMoreItems(result);
							MainFragmentPage5.hindNoView();
							refreshListView.setPullToRefreshEnabled(true);
						}
						refreshListView.onRefreshComplete();
						footerState = true;
						if(result == null || result.size() == 0){
							footerState = false;
							mFooterView.showText();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After returning from a detail screen, copies each non-null value held in the host
		// activity's static fields onto the item that was opened. Resetting the index to −1 makes
		// this happen once per click.
		if(DapeiSelectedPosition != -1){
			if(getActivity() instanceof SjbMainFragmentActivity){
				List<Dapei> adatas = mAdapter.items;
				if(SjbMainFragmentActivity.is_following != null){
					adatas.get(DapeiSelectedPosition).getUser().setIs_following(SjbMainFragmentActivity.is_following);
				}
				if(SjbMainFragmentActivity.like_count != null){
					adatas.get(DapeiSelectedPosition).setLikes_count(SjbMainFragmentActivity.like_count);
				}
				if(SjbMainFragmentActivity.comment_count != null){
					adatas.get(DapeiSelectedPosition).setComments_count(SjbMainFragmentActivity.comment_count);
				}
				if(SjbMainFragmentActivity.like_id != null){
					adatas.get(DapeiSelectedPosition).setLike_id(SjbMainFragmentActivity.like_id);
				}
				mAdapter.notifyDataSetChanged();
			}else if(getActivity() instanceof OthersHomepageActivity){
				List<Dapei> adatas = mAdapter.items;
				if(OthersHomepageActivity.is_following != null){
					adatas.get(DapeiSelectedPosition).getUser().setIs_following(OthersHomepageActivity.is_following);
				}
				if(OthersHomepageActivity.like_count != null){
					adatas.get(DapeiSelectedPosition).setLikes_count(OthersHomepageActivity.like_count);
				}
				if(OthersHomepageActivity.comment_count != null){
					adatas.get(DapeiSelectedPosition).setComments_count(OthersHomepageActivity.comment_count);
				}
				if(OthersHomepageActivity.like_id != null){
					adatas.get(DapeiSelectedPosition).setLike_id(OthersHomepageActivity.like_id);
				}
				mAdapter.notifyDataSetChanged();
			}
			
			DapeiSelectedPosition = -1;
		}
	}
	/**
	 * Opens the detail screen for one item and records its index in mAdapter.items for onResume.
	 */
	class DapeiListListener implements OnClickListener{
		private int position;
		private Dapei dp;
		public DapeiListListener(int position,Dapei dp){
			this.position = position;
			this.dp = dp;
		}
		@Override
		public void onClick(View v) {
			// For collections, SelectionDetailActivity is opened; otherwise UserFragmentActivity
			// gets the item itself. Types "dapei" and "selfie" pick the detail action, and any
			// other type is sent with no action extra.
			if(type.equals("collection")){
				try {
					Intent intent = new Intent(mContext,SelectionDetailActivity.class);
					intent.putExtra("sele_id", dp.getDapei_id());
					intent.putExtra("sele_title", dp.getTitle());
					DapeiSelectedPosition = position;
					startActivityForResult(intent, 303);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}else{
				//封装对象到达下个页面
				Intent intent = new Intent(getActivity(),UserFragmentActivity.class);
				intent.putExtra("Position", position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Dapei",dp);
				bundle.putSerializable("DapeiId",dp.getDapei_id());
				intent.putExtras(bundle);
				DapeiSelectedPosition = position;
				if(dp.getType().equals("dapei")){
					intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIDETAIL);
				}else if(dp.getType().equals("selfie")){
					intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.PHOTODETAIL);
				}
				startActivityForResult(intent,303);
				
			}
		}
	}
	
	
	/**
	 * Shows a bottom dialog with camera and gallery choices to change the avatar, hiding the
	 * create option; gallery passes tag 1 and camera passes tag 2 to startTakeImage.
	 */
	private void	GetMoreImage(){
		ExchangeDialogAnimation dialog = new ExchangeDialogAnimation(mContext,R.style.Dialog,R.style.MyDialogStyleBottom);   //参数2：dialog的style
		dialog.showDialog(R.layout.make_view,0,0,Gravity.BOTTOM);                                                             //参数 3：动画的style
		dialog.getWindow().setLayout(mScreenW, LayoutParams.WRAP_CONTENT); 
		dialog.findViewById(R.id.create_dapei_ll).setVisibility(View.GONE);
		TextView shareShareTitle = (TextView) dialog.findViewById(R.id.shareShareTitle);
		TextView text_getImage_photo = (TextView) dialog.findViewById(R.id.text_getImage_photo);
		TextView text_getInage_glarry = (TextView) dialog.findViewById(R.id.text_getInage_glarry);
		
		text_getImage_photo.setText("自拍上传");
		text_getInage_glarry.setText("选择本地");
		shareShareTitle.setText("修改头像~");
		
		View getImage_photo = dialog.findViewById(R.id.getImage_photo);
		View getInage_glarry = dialog.findViewById(R.id.getInage_glarry);
		View cancelButton = dialog.findViewById(R.id.cancelButton);
		
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		getInage_glarry.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startTakeImage(1);
				dialog.dismiss();
				dialog.cancel();
			}
		});
		
		getImage_photo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startTakeImage(2);
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}
	
	private void startTakeImage(int tag){
		Intent intent = new Intent(mContext,PubImageGetImageActivity.class);
		intent.putExtra("getImage_tag", tag);     //1代表本地 2代表拍照
		intent.putExtra("getImage_From",10111); //10111代表跳转是从个人中心来的
		// The same value serves as both the request code and the origin extra for the image
		// picker.
		startActivityForResult(intent, 10111);
	}

}

/*
 * Shows a paged, pull-to-refresh list of Dapei entries fetched from main_url. Every load goes
 * through init(), which starts a ContentTesk. The task fetches one page in the background, and
 * onPostExecute either shows an empty-state view or passes the rows to ContentAdapter. The shared
 * fields page, onrefresh and footerState coordinate pull-to-refresh, the retry view and load-more,
 * so that only one next-page request is issued at a time. Opening an item records its position,
 * and onResume then copies the like, comment and follow values back from static fields of
 * SjbMainFragmentActivity.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import com.daldavo.client.android.activity.FindFunPeopleActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.TopOnclickListener;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Page1Fragment2 extends BaseFragment {

	private PullToRefreshListView refreshListView;

	private View mView;

	private View more_search_no_result;

	private ContentAdapter dapeiAdapter;

	private View no_follow_view;

	private Context mContext;

	private ListView mListView;

	private ListViewLodingView mFooterView;

	/**
	 * Screen width from DeviceInfoUtil; it sets the square image size, the description width and
	 * the width limit for tag rows.
	 */
	private int Swidth;

	/**
	 * Load-more gate: true allows one next-page request, which sets it false; a response with rows
	 * sets it true again, and an empty response leaves it false.
	 */
	private boolean footerState = true;

	/**
	 * Marks that the next page-1 response should replace the current rows instead of being
	 * appended; onPostExecute clears it after handling a refresh.
	 */
	private boolean onrefresh = false;

	private BaseApplication myApplication;

	private TextView update_tip_text;

	private Button list_like;

	/**
	 * Page number for the next request; ContentTesk copies it when constructed, so later changes
	 * do not affect a task already running.
	 */
	public int page = 1;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Base request URL; each request appends "&page=N" to it, so page 2 becomes main_url +
	 * "&page=2".
	 */
	public String main_url = null;

	private LoadingProcessDialog loading;

	/**
	 * Row last opened through DapeiListListener, or -1 when there is nothing to sync back in
	 * onResume.
	 */
	private int DapeiSelectedPosition = -1;

	private View scrollToTop;

	private AppsjbUser msjbUser;
	
	/**
	 * Starts a refresh from outside the list's own pull gesture, setting the same flags as
	 * onRefresh so the page-1 result replaces the rows; it does nothing once the fragment is
	 * detached.
	 */
	public void onTagRefreash(){
		if(getActivity() != null){
			if(!SjbConstants.IS_ONLINE){
        		this.showShortToast("网络有异常，连接网络重新刷新！");
        	}
			footerState = true;
			onrefresh = true;
			refreshListView.setRefreshing(true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment11, null);
		myApplication = ((BaseApplication) getActivity().getApplication());
		mContext = getActivity();
		// The stored properties are read here so that tag_dapei3 holds the saved counter before
		// the first refresh uses it.
		msjbUser = AppsjbUser.getInstance(mContext);
		msjbUser.readLocalProperties(mContext);
		Swidth = DeviceInfoUtil.getDensityWidth(getActivity());
		// setView must run first: setListener attaches to the views it finds, and init immediately
		// requests page 1 into the adapter it creates.
		setView();

		setListener();

		init();

		return mView;
	}

	/**
	 * Builds a separate fragment that carries only main_url; it is not marked static, so it needs
	 * an existing instance to call it.
	 */
	public Page1Fragment2 newInstance(String main_url, String type) {
		Page1Fragment2 fragment = new Page1Fragment2();
		fragment.main_url = main_url;
		return fragment;
	}

	/**
	 * Each call schedules a new ContentTesk concurrently, and none cancels an earlier one. An
	 * exception while scheduling is only printed.
	 */
	private void init() {
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTesk(
					String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {
		no_follow_view = mView.findViewById(R.id.no_follow_view);

		list_like = (Button) mView.findViewById(R.id.list_like);
		update_tip_text = (TextView) mView.findViewById(R.id.update_tip_text);
		more_search_no_result = mView.findViewById(R.id.more_search_no_result);
		scrollToTop = mView.findViewById(R.id.scroll_to_top);
		refreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		// The footer is added before setAdapter, as ListView requires on older platform versions,
		// and it is not selectable.
		mListView.addFooterView(mFooterView, null, false);
		dapeiAdapter = new ContentAdapter();
		refreshListView.setAdapter(dapeiAdapter);
		loading = new LoadingProcessDialog(mContext);
		// The dialog stays up until the first onPostExecute dismisses it.
		loading.show();
	}

	private void setListener() {
		// Retry from the no-result view: it reloads from page 1 without setting onrefresh, so the
		// result is appended and addItems filters out ids already present.
		more_search_no_result.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.show();
				if(!SjbConstants.IS_ONLINE){
					showShortToast("网络有异常，连接网络重新刷新！");
				}
				mFooterView.showNoView();
				page = 1;
				init();
			}
		});
		// Jumps straight to the first row and hides the button. stackFromBottom is switched on and
		// then off, which leaves it false.
		scrollToTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
		refreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// count down the stored refresh counter, wrapping back to 6
						try {
							if(StringUtils.isEmpty(msjbUser.tag_dapei3)){
								msjbUser.tag_dapei3 = 6;
								msjbUser.saveInstance(mContext);
							}
							msjbUser.readLocalProperties(mContext);
							// Worked example: a stored 6 becomes 5, and a stored 1 drops to 0 and
							// wraps to 6. The new value is saved and later passed to the page-1
							// fetch.
							stay_time = msjbUser.tag_dapei3;
							stay_time--;
							if(stay_time<=0){
								stay_time = 6;
							}
							msjbUser.tag_dapei3 = stay_time;
							msjbUser.saveInstance(mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(!SjbConstants.IS_ONLINE){
							showShortToast("网络有异常，连接网络重新刷新！");
						}
						onrefresh = true;
						footerState = true;
						page = 1;
						init();
					}
				});

		refreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					// When offline, the footer shows a message and page is not advanced. When
					// online, footerState allows one increment and request until a response
					// arrives.
					@Override
					public void onLastItemVisible() {
						if(!SjbConstants.IS_ONLINE){
							showShortToast("网络有异常，连接网络重新刷新！");
							mFooterView.showMyText("网络异常，请连接后重新刷新！");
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
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Copies the values that the detail screen left in SjbMainFragmentActivity's static
			// fields into the opened row. If any of them throws, the exception is printed and the
			// position stays set for the next resume.
			if (DapeiSelectedPosition != -1) {
				dapeiAdapter
						.getItem(DapeiSelectedPosition)
						.setLikes_count(
								SjbMainFragmentActivity.like_count.trim());
				dapeiAdapter.getItem(DapeiSelectedPosition).setComments_count(
						SjbMainFragmentActivity.comment_count.trim());
				dapeiAdapter.getItem(DapeiSelectedPosition).setLike_id(
						SjbMainFragmentActivity.like_id.trim());
				dapeiAdapter
						.getItem(DapeiSelectedPosition)
						.getUser()
						.setIs_following(
								SjbMainFragmentActivity.is_following.trim());
				dapeiAdapter.notifyDataSetChanged();
				DapeiSelectedPosition = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refresh counter, 6 by default; ContentTesk reads it for page-1 requests, and onRefresh
	 * updates it from stored properties.
	 */
	int stay_time = 6;
	
	/**
	 * Binds Dapei rows. items, imageLoader and options are inherited from PagingBaseAdapter.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// The scroll-to-top button follows the row most recently bound: it is visible for
			// position 8 or later and hidden below that, including while the user scrolls back up.
			if (position >= 8) {
				scrollToTop.setVisibility(View.VISIBLE);
			} else if (position < 8) {
				scrollToTop.setVisibility(View.GONE);
			}
			ViewHolder holder;
			// ViewHolder pattern: views are looked up once per inflated row and reused through the
			// tag when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.tab1_listview_item, null);
				holder.userAvatar = (RoundImageView) convertView
						.findViewById(R.id.userAvatar);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.user_desc = (TextView) convertView
						.findViewById(R.id.user_desc);

				holder.find_daren = (ImageView) convertView
						.findViewById(R.id.find_daren);
				holder.dapei_user_follow = (ImageView) convertView
						.findViewById(R.id.dapei_user_follow);
				holder.grade_order = (TextView) convertView
						.findViewById(R.id.grade_order);
				holder.list_item_dapei_img = (ScaleImageView) convertView
						.findViewById(R.id.list_item_dapei_img);
				holder.dapei_desc = (TextView) convertView
						.findViewById(R.id.dapei_desc);
				
				holder.show_linear = (LinearLayout) convertView
						.findViewById(R.id.show_linear);
				
				holder.user_time = (TextView) convertView
						.findViewById(R.id.user_time);
				holder.comment_count = (TextView) convertView
						.findViewById(R.id.comment_count);
				holder.like_count = (TextView) convertView
						.findViewById(R.id.like_count);

				holder.dapei_share = convertView
						.findViewById(R.id.dapei_share);
				holder.dapei_0930_likeview = convertView
						.findViewById(R.id.dapei_0930_likeview);

				holder.like_linear = convertView
						.findViewById(R.id.like_linear);
				holder.comment_linear = convertView
						.findViewById(R.id.comment_linear);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Only NumberFormatException is caught below, so this binding expects the user,
				// the tag list and at least one large image to be present on each item.
				final Dapei dp = items.get(position);
				if (dp != null) {
					imageLoader.displayImage(dp.getUser().getAvatar_img_small(),
							holder.userAvatar, options, animateFirstListener);
					imageLoader.displayImage(dp.getImg_urls_large().get(0).getImg_url(),
							holder.list_item_dapei_img, options, animateFirstListener);
					// The image is forced square, with both sides equal to Swidth.
					holder.list_item_dapei_img.setImageWidth(Swidth);
					holder.list_item_dapei_img.setImageHeight(Swidth);

					// A new listener is created on every bind, so a recycled view always opens its
					// current item and position.
					holder.list_item_dapei_img
							.setOnClickListener(new DapeiListListener(dp
									.getType(), position));
					
					holder.userAvatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext,
									OthersHomepageActivity.class);
							intent.putExtra("UserId", dp.getUser().getUser_id());
							intent.putExtra("UserName", dp.getUser().getName());
							startActivity(intent);
						}
					});
					holder.user_name.setText(dp.getUser().getDisplay_name());
					
					// The description is limited to half the screen width.
					RelativeLayout.LayoutParams textpParams = new RelativeLayout.LayoutParams(
							Swidth/2, LayoutParams.WRAP_CONTENT);
					holder.user_desc.setLayoutParams(textpParams);
					holder.user_desc.setText(dp.getUser().getDesc());
					try {
						// Recycled rows still hold the previous item's tags, so the container is
						// cleared and hidden before tags are rebuilt.
						holder.show_linear.setVisibility(View.GONE);
						holder.show_linear.removeAllViews();
						if (dp.getTags() != null && dp.getTags().size() != 0) {
							initTagTopView(holder.show_linear, dp.getTags());
							holder.show_linear.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						 e.printStackTrace();
					 }

					holder.dapei_user_follow
							.setImageResource(R.drawable.user_follow_item_unse);
					// A value of "0" means not following. Any other value shows the followed icon.
					if (!dp.getUser().getIs_following().equals("0")) {
						holder.dapei_user_follow
								.setImageResource(R.drawable.user_follow_item_se);
					}

					holder.dapei_user_follow
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!myApplication.myDaldaVo
											.isAccessTokenExist()) {
										startActivity(new Intent(
												getActivity(),
												LoginActivity.class));
									} else {
										// The local flag is flipped first and the list redrawn,
										// while TopOnclickListener sends the matching follow or
										// unfollow call with the access token.
										if (!dp.getUser().getIs_following()
												.equals("0")) {
											dp.getUser().setIs_following("0");
											TopOnclickListener
													.userUnLike(
															dp.getUser()
																	.getUser_id(),
															myApplication.myDaldaVo
																	.getAccessToken());
										} else {
											dp.getUser().setIs_following("1");
											TopOnclickListener
													.userLike(
															dp.getUser()
																	.getUser_id(),
															myApplication.myDaldaVo
																	.getAccessToken());
										}
										notifyDataSetChanged();
									}
								}
							});
					holder.dapei_0930_likeview
							.setBackgroundResource(R.drawable.dapei_0930_unlikedapei);
					// A like_id of "0" means not liked. Any other value shows the liked
					// background.
					if (!dp.getLike_id().equals("0")) {
						holder.dapei_0930_likeview
								.setBackgroundResource(R.drawable.dapei_0930_likedapei);
					}
					holder.like_linear.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!myApplication.myDaldaVo.isAccessTokenExist()) {
								startActivity(new Intent(
										getActivity(),
										LoginActivity.class));
							} else {
								// Toggles the like locally: the count string is parsed and
								// adjusted, so "12" becomes "11" on unlike or "13" on like. A
								// non-numeric count throws NumberFormatException from inside the
								// click handler.
								if (!dp.getLike_id().equals("0")) {
									dp.setLike_id("0");
									dp.setLikes_count((Integer
											.parseInt(dp.getLikes_count()) - 1)
											+ "");
									TopOnclickListener.itemsUnLike("Item", dp
											.getDapei_id(),
											myApplication.myDaldaVo
													.getAccessToken());
								} else {
									dp.setLike_id("1");
									dp.setLikes_count((Integer
											.parseInt(dp.getLikes_count()) + 1)
											+ "");
									TopOnclickListener.itemsLike("Item", dp
											.getDapei_id(),
											myApplication.myDaldaVo
													.getAccessToken());
								}
								notifyDataSetChanged();
							}
						}
					});
					// Without an access token, commenting sends the user to login. Otherwise it
					// opens the comment screen for this item with type "dapei".
					holder.comment_linear.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!myApplication.myDaldaVo.isAccessTokenExist()) {
								startActivity(new Intent(
										getActivity(),
										LoginActivity.class));
							} else {
								Intent intent = new Intent(mContext,
										CommonCommentActivity.class);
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
								Intent intent = new Intent(mContext,
										ShareViewActivity.class);
								intent.putExtra("SHAREURL", dp.getShare_url());
								intent.putExtra("SHARETITLE", dp.getTitle());
								intent.putExtra("SHAREDESC", dp.getDesc());
								intent.putExtra("SHAREIMAGEURL",
										dp.getShare_img());
								intent.putExtra("EXTRA_THING", dp.getType());
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// Shows the badge only for a level above 1. A non-numeric level throws
					// NumberFormatException, which is caught below and leaves the rest of the row
					// unbound.
					if (Integer.parseInt(dp.getUser().getLevel()) > 1) {
						holder.find_daren.setVisibility(View.VISIBLE);
					} else {
						holder.find_daren.setVisibility(View.GONE);
					}
					holder.grade_order.setText(dp.getUser()
							.getFashion_level());
					// Worked example: title "Tee" and desc "blue" give "Tee  blue". The title
					// spans cover [0,3) and the description spans cover [3,9), including the two
					// spaces. AbsoluteSizeSpan(int) sizes are in pixels.
					String dapeiDesc = "  " + dp.getDesc();
					SpannableString wordtoSpan = new SpannableString(dp.getTitle()
							+ dapeiDesc);
					AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(42);
					AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(36);
					ForegroundColorSpan colorspan1 = new ForegroundColorSpan(
							0xffbf360c);
					ForegroundColorSpan colorspan2 = new ForegroundColorSpan(
							0xff666666);
					wordtoSpan.setSpan(span1, 0, dp.getTitle().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(colorspan1, 0, dp.getTitle()
							.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(span2, dp.getTitle().length(),
							dp.getTitle().length() + dapeiDesc.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					wordtoSpan.setSpan(colorspan2, dp.getTitle()
							.length(),
							dp.getTitle().length() + dapeiDesc.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					holder.dapei_desc.setText(wordtoSpan);
					// The follow button, though set up above, is hidden on every row, and the time
					// is shown in its place.
					holder.dapei_user_follow.setVisibility(View.GONE);
					holder.user_time.setVisibility(View.VISIBLE);
					try {
						// A failure to format the creation time is logged and leaves the previous
						// text in a recycled row.
						holder.user_time.setText(DateUtils
								.compareCurrentTime(dp.getCreated_at()));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					holder.comment_count.setText(dp.getComments_count());
					holder.like_count.setText(dp.getLikes_count());
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void initTagTopView(LinearLayout outsideLayout,
				List<String> tag_str) {
		
			// Lays tags out in rows, each tag as "#tag#". A tag's width is the measured text plus
			// 14dp. Worked example with Swidth 1080, a 42px limit margin and tags of 400px each:
			// the third tag brings the total to 1200, which reaches 1038, so the first two are
			// attached as a row and the third starts a new row with width 400.
			LinearLayout mLayout = new LinearLayout(mContext);
			int linear_Width = 0;
			for (int i = 0; i < tag_str.size(); i++) {
				TextView tv = new TextView(mContext);
				// Left padding is converted from dp, while the 6 on top and bottom are raw pixels.
				tv.setPadding(DisplayUtil.dpToPx(14), 6, 0, 6);
				tv.setTextSize(15f);
				tv.setTextColor(0xffaaaaaa);
				TextPaint paint = tv.getPaint();
				String text_String = "#" + tag_str.get(i) + "#";
				int text_width = (int) paint.measureText(text_String)
						+ DisplayUtil.dpToPx(14);
				linear_Width += text_width;
				tv.setLayoutParams(new LinearLayout.LayoutParams(
						(int) paint.measureText(text_String)+ DisplayUtil.dpToPx(14), LayoutParams.WRAP_CONTENT));

				tv.setText(text_String);

				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DLogUtil.syso(tv.getText());
					}
				});
				// Once the running width reaches the limit, the current row is attached. A new row
				// is started, and its width begins at the tag that overflowed, unless that tag
				// filled the attached row alone.
				if (linear_Width >= Swidth - DisplayUtil.dpToPx(14)) {
					linear_Width = text_width;

					// A single tag wider than the limit gets a row of its own, and the next row
					// starts again at zero width.
					if (mLayout.getChildCount() == 0) {
						mLayout.addView(tv);
						linear_Width = 0;
					}

					outsideLayout.addView(mLayout);
					mLayout = new LinearLayout(mContext);
				}
				// After the last tag, the open row is attached only if its width is under the
				// limit. A wider row has already been attached by the overflow branch.
				if (i == tag_str.size() - 1) {
					if(linear_Width < Swidth - DisplayUtil.dpToPx(14)){
						outsideLayout.addView(mLayout);
					}
				}
				// A tag not yet placed by the overflow branch joins the current row; its row can
				// still be attached after this point because mLayout is held by reference.
				if (tv.getParent() == null) {
					mLayout.addView(tv);
				}
			}
		}

		/**
		 * If the first incoming id already exists in the list, duplicates are stripped from items1
		 * and the rest is appended. Otherwise the whole list is appended. An empty items1 throws on
		 * get(0) and is only logged.
		 */
		public void addItems(ArrayList<Dapei> items1) {
			
			// Example: existing ids [a,b,c] and incoming [c,d]: c matches, so c is stripped and
			// [d] is appended. Incoming [d,c] does not match on its first id and is appended
			// whole.
			boolean togo = false;
			try {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).getDapei_id().equals(items1.get(0).getDapei_id())) {
						togo = true;
						break;
					} 
				}
				if(togo){
					
					for (int i = 0; i < items.size(); i++) {
						for (int j = 0; j < items1.size(); j++) {
							if(items.get(i).getDapei_id().equals(items1.get(j).getDapei_id())){
								items1.remove(j);
								// After a removal the next element shifts into index j, so j is
								// decremented to check it as well.
								j--;
							}
						}
					}
					dapeiAdapter.addMoreItems(items1);
					return;
				}
				if(!togo){
					dapeiAdapter.addMoreItems(items1);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			
		}

		/**
		 * Opens UserFragmentActivity with the item serialized in a bundle. "dapei" and "selfie"
		 * choose the target action, and other types send no action extra. The position is stored
		 * so onResume can write updated values back.
		 */
		class DapeiListListener implements OnClickListener {

			private int position;

			private String type;

			public DapeiListListener(String type, int position) {
				this.position = position;
				this.type = type;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserFragmentActivity.class);
				if (type.equals("dapei")) {
					intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIDETAIL);
				} else if (type.equals("selfie")) {
					intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.PHOTODETAIL);
				}
				intent.putExtra("Position", position);
				DapeiSelectedPosition = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("Dapei", (Serializable) items.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

		class ViewHolder {

			RoundImageView userAvatar;
			TextView user_name;
			TextView user_desc;

			ImageView dapei_user_follow;

			ImageView find_daren;

			TextView grade_order;

			ScaleImageView list_item_dapei_img;

			TextView dapei_desc;
			
			LinearLayout show_linear;

			TextView user_time;

			TextView comment_count;

			TextView like_count;

			View dapei_share;

			View dapei_0930_likeview;

			private View like_linear;

			private View comment_linear;

		}

	}

	/**
	 * Fetches one page on a background thread and applies it on the main thread. page and the name
	 * are fixed when the task is constructed.
	 */
	private class ContentTesk extends
			AsyncTask<String, Integer, ArrayList<Dapei>> {
		private String name;

		private int page;

		public ContentTesk(String name) {
			this.name = name;
			this.page = Page1Fragment2.this.page;
		}

		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			ArrayList<Dapei> result = null;
			try {
				// Page 1 uses the overload that also takes a cache key and stay_time. Other pages
				// use the plain call. Any failure leaves the result null.
				if(page == 1){
					result = HttpJSONParse.getDapeiList(main_url + "&page=" + page,
							"page1fragment2_"+page,stay_time);
				}else{
					result = HttpJSONParse.getDapeiList(main_url + "&page=" + page);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Dapei> result) {
			try {
				// The result is dropped if the fragment has lost its activity, so detached views
				// are never touched.
				if(getActivity()!=null){
					
					if(loading!=null){
						loading.dismiss();
					}
					
					if(SjbConstants.IS_ONLINE){
						if(page == 1){
							no_follow_view.setVisibility(View.GONE);
							// Grouped as (!onrefresh && result == null) || (result is empty). A
							// refresh that returns null skips this branch, while any empty result
							// shows the empty-follow view. Returning early keeps footerState true
							// and leaves the rows unchanged.
							if (!onrefresh && result == null || result != null && result.size() == 0) {
								no_follow_view.setVisibility(View.VISIBLE);
								list_like.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Request code 111 is passed to startActivityForResult.
										startActivityForResult(new Intent(
												getActivity(),
												FindFunPeopleActivity.class), 111);
									}
								});
								refreshListView.onRefreshComplete();
								footerState = true;
								return;
							}
						}
						
					}
					
					// Reached when offline or when page 1 had data. The full no-result view
					// appears only on a first, non-refresh load of page 1 that returned nothing.
					if (page == 1 && !onrefresh
							&& (result == null || result.size() == 0)) {
						more_search_no_result.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
						no_follow_view.setVisibility(View.GONE);
					} else {
						more_search_no_result.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
						if (onrefresh && page == 1) {
							try {
								if(page == 1){
									// Shows the update count for 2000 ms through the inherited
									// mHandler.
									if(HttpJSONParse.getUpdatedCount()!=0){
										update_tip_text.setVisibility(View.VISIBLE);
										update_tip_text.setText("为你更新"
												+ HttpJSONParse.getUpdatedCount()
												+ "张");
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												update_tip_text
														.setVisibility(View.GONE);
											}
										}, 2000);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Rows are cleared only when the refresh brought data, so a failed
							// refresh keeps the old list.
							if (result != null && result.size() != 0) {
								dapeiAdapter.removeAllItems();
							}
							onrefresh = false;
						}

						if (result != null && result.size() != 0) {
							dapeiAdapter.addItems(result);
						}
						refreshListView.onRefreshComplete();
						footerState = true;
						// An empty or failed page turns off load-more and shows the footer's end
						// text until a later refresh sets footerState again.
						if (result == null || result.size() == 0) {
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

}

/*
 * Shows a paged, pull-to-refresh feed of Dapei posts fetched as JSON from main_url, laid out as
 * one detailed card per row or as grid rows of two or three thumbnails. Each load is a ContentTesk
 * that captures the page number and a refresh generation, fetches through HttpJSONParse in the
 * background, and on the UI thread parses the "dapeis" array into ContentAdapter. A pull refresh
 * bumps the generation, resets to page 1 and clears the list when its result arrives, while
 * reaching the last row requests the next page. Opening a post records its position so onResume
 * can copy follow, like and comment changes back from static fields of the host activity. Card
 * rows also draw timed tag overlays on selfie images, wrap hashtags into rows, and flip follow and
 * like state locally while calling TopOnclickListener with the change.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.FindFunPeopleActivity;
import com.daldavo.client.android.activity.SelectionDetailActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.Image;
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
import com.daldavo.client.android.utils.DouAdapter;
import com.daldavo.client.android.utils.DouTextUtils;
import com.daldavo.client.android.utils.DouViewHolder;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.TopOnclickListener;
import com.daldavo.client.android.utils.WidgetController;
import com.daldavo.client.android.widget.BurningView;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CommonDapeiFragment extends BaseFragment {

	private View mView;

	private BaseApplication myApplication;

	private PullToRefreshListView refreshListView;
	private ContentAdapter dapeiAdapter;
	private ListView mListView;
	private ListViewLodingView mFooterView;
	/**
	 * True while another page may be requested. The last-item listener clears it when it starts a
	 * load, and onPostExecute sets it back. It stays false once a page comes back empty or
	 * unparseable.
	 */
	private boolean footerState = true;
	/**
	 * Set by a refresh so the next accepted result empties the adapter before adding its items; it
	 * is cleared as soon as that happens.
	 */
	private boolean onrefresh = false;
	/**
	 * Page number of the most recent request. Each ContentTesk copies it when constructed, so
	 * later changes don't affect a task already in flight.
	 */
	public int page = 1;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context mContext;
	private int Swidth;
	/**
	 * Items per row: 1 selects the detailed card layout, and 2 or 3 select grid rows. getCount
	 * divides the item count by it.
	 */
	private int lineCount;
	private String type = null;// 搭配墙判断是否是关注的搭配
	private String from = null;// 判断是否是大品牌列表，大同学，商店列表-具体显示
	private String main_url = null;
	private LoadingProcessDialog loading;
	private TextView update_tip_text;
	private View scrollToTop;
	/**
	 * Follow state of the brand shown in the header. "0" or empty means not followed, and the
	 * header button flips it between "0" and "1".
	 */
	private String like_id;
	/**
	 * Index in the adapter's flat item list of the post opened for a result, or -1 when onResume
	 * has nothing to sync back.
	 */
	private int DapeiSelectedPosition = -1;
	private View no_follow_view;
	/**
	 * Shared by all selfie rows; timerView cancels the previous one before starting a new one.
	 */
	private Timer timer = null;
	private View list_like;
	/**
	 * Counts down on each pull refresh and wraps from 0 back to 6. Successive refreshes therefore
	 * pass 5, 4, 3, 2, 1, 6 and so on to the page-1 request.
	 */
	private int stay_times = 6;
	/**
	 * Incremented on every pull refresh; each ContentTesk records the value it was created under.
	 */
	private int loadGeneration = 0;

	/**
	 * Flags the next result to replace the list and re-enables paging, then puts the list into its
	 * refreshing state. It does nothing when the fragment is detached, and the offline toast does
	 * not stop the refresh. page and loadGeneration are reset only in the OnRefreshListener.
	 */
	public void onTagRefreash() {
		if (getActivity() != null) {
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			}
			footerState = true;
			onrefresh = true;
			refreshListView.setRefreshing(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent. setView, setListener and init must run in that order: the
		// listeners need the looked-up views, and the first task's result needs the adapter
		// created in setView.
		mView = inflater.inflate(R.layout.common_dapei_fragment, null);

		myApplication = ((BaseApplication) getActivity().getApplication());
		mContext = getActivity();
		// Used below as the side of every square image and as the width limit for tags and
		// overlays.
		Swidth = DeviceInfoUtil.getDensityWidth(getActivity());
		setView();
		setListener();
		init();
		return mView;
	}

	/**
	 * Sets the configuration fields directly on a new instance. main_url gets "&page=" and
	 * "&token=" appended, so it must already carry a query string. type "follow" enables the
	 * empty-follow view, and from "HEADLIST" adds a brand header on the first result.
	 */
	public CommonDapeiFragment newInstance(String main_url, int lineCount,
			String type, String from) {
		CommonDapeiFragment fragment = new CommonDapeiFragment();
		fragment.main_url = main_url;
		fragment.lineCount = lineCount;
		fragment.type = type;
		fragment.from = from;
		return fragment;
	}

	private void init() {
		try {
			// Pages load one at a time on the serial executor, so they arrive in order. The task
			// name is just a timestamp.
			new ContentTesk(String.valueOf(System.currentTimeMillis()))
					.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Same visual refresh trigger as onTagRefreash, but it leaves onrefresh and footerState
	 * untouched. The null check makes it harmless before onCreateView.
	 */
	public void setrefresh() {
		if (refreshListView != null) {
			refreshListView.setRefreshing(true);
		}
	}

	private void setView() {
		scrollToTop = mView.findViewById(R.id.scroll_to_top);
		refreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		update_tip_text = (TextView) mView.findViewById(R.id.update_tip_text);
		no_follow_view = mView.findViewById(R.id.no_follow_view);
		list_like = mView.findViewById(R.id.list_like);

		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		// The footer is added as non-selectable before setAdapter, which older Android versions
		// require for footer views.
		mListView.addFooterView(mFooterView, null, false);
		dapeiAdapter = new ContentAdapter();
		refreshListView.setAdapter(dapeiAdapter);
		loading = new LoadingProcessDialog(mContext);
		// The dialog stays up until a result of the current generation reaches onPostExecute.
		loading.show();
	}

	private void setListener() {
		// Jumps to the first row and hides the button; getView shows it again once a row at
		// position 8 or later is bound. The stackFromBottom toggle always ends with it false, so
		// normal top-down stacking is kept.
		scrollToTop.setOnClickListener(new View.OnClickListener() {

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
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (!SjbConstants.IS_ONLINE) {
							showShortToast("网络有异常，连接网络重新刷新！");
						}
						stay_times--;
						if (stay_times <= 0) {
							stay_times = 6;
						}
						
						onrefresh = true;
						footerState = true;
						// Marks any running task as stale so a late page from before the refresh
						// is not appended to the new list. page returns to 1 before init so the
						// new task captures it.
						loadGeneration++;
						page = 1;
						init();
					}
				});
		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// footerState blocks a second next-page load while one is pending, even if
						// this callback arrives again. page is incremented before init so the new
						// task captures the next page number.
						if (footerState) {
							page++;
							mFooterView.showProgress();
							init();
							footerState = false;
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// find_people is set when the empty-follow view opens FindFunPeopleActivity; coming back
		// triggers exactly one refresh.
		if (find_people) {
			find_people = false;
			refreshListView.setRefreshing(true);
		}
		// Each value is copied only when its static field is non-null, overwriting the item's
		// local state before notifyDataSetChanged redraws it. The host activity's type decides
		// which static fields are read. The position is cleared afterwards so the sync happens
		// once per opened post.
		if (DapeiSelectedPosition != -1) {
			// 如果某个item被点开，返回时返回关注关系
			if (getActivity() instanceof SjbMainFragmentActivity) {
				if (SjbMainFragmentActivity.is_following != null) {
					dapeiAdapter.getItem(DapeiSelectedPosition).getUser()
							.setIs_following(SjbMainFragmentActivity.is_following);
				}
				if (SjbMainFragmentActivity.like_count != null) {
					dapeiAdapter.getItem(DapeiSelectedPosition).setLikes_count(
							SjbMainFragmentActivity.like_count);
				}
				if (SjbMainFragmentActivity.comment_count != null) {
					dapeiAdapter.getItem(DapeiSelectedPosition).setComments_count(
							SjbMainFragmentActivity.comment_count);
				}
				if (SjbMainFragmentActivity.like_id != null) {
					dapeiAdapter.getItem(DapeiSelectedPosition).setLike_id(
							SjbMainFragmentActivity.like_id);
				}
				dapeiAdapter.notifyDataSetChanged();
			}
			if (getActivity() instanceof UserFragmentActivity) {
				if (UserFragmentActivity.is_following != null) {
					dapeiAdapter.getItem(DapeiSelectedPosition).getUser()
							.setIs_following(UserFragmentActivity.is_following);
				}
				if (UserFragmentActivity.like_count != null) {
					dapeiAdapter.getItem(DapeiSelectedPosition).setLikes_count(
							UserFragmentActivity.like_count);
				}
				if (UserFragmentActivity.comment_count != null) {
					dapeiAdapter.getItem(DapeiSelectedPosition).setComments_count(
							UserFragmentActivity.comment_count);
				}
				if (UserFragmentActivity.like_id != null) {
					dapeiAdapter.getItem(DapeiSelectedPosition).setLike_id(
							UserFragmentActivity.like_id);
				}
				dapeiAdapter.notifyDataSetChanged();
			}
			DapeiSelectedPosition = -1;
		}
	}

	/**
	 * One page request. taskPage and taskGeneration are field initializers, so they take page and
	 * loadGeneration at construction time on the UI thread, not when doInBackground later runs.
	 * The result is the raw JSON text, or null on failure.
	 */
	private class ContentTesk extends AsyncTask<String, Integer, String> {
		private String name;
		private final int taskPage = page;
		private final int taskGeneration = loadGeneration;

		public ContentTesk(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception during the request leaves result null, which onPostExecute treats like
			// an empty page.
			String result = null;
			try {
				DLogUtil.syso(stay_times+"---"+from + "----" + main_url
						+ "&page=" + page);
				// Page-1 requests go through the overload that also receives from and stay_times;
				// later pages use the plain one.
				if (taskPage == 1
						&& (!from.equals("commonSingle") || !from
								.equals("HEADLIST"))) {
					result = HttpJSONParse.connectionForResult(main_url
							+ "&page=" + taskPage + "&token="
							+ myApplication.myDaldaVo.getAccessToken(),
							from,stay_times);
				} else {
					result = HttpJSONParse.connectionForResult(main_url
							+ "&page=" + taskPage + "&token="
							+ myApplication.myDaldaVo.getAccessToken());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A fragment with no activity, or a response from before the latest refresh, skips
				// all UI updates.
				if (getActivity()!=null && taskGeneration == loadGeneration) {
					// Dismissed on every accepted result, not only the first.
					if (loading != null) {
						loading.dismiss();
					}
					
					// The brand header is added only once: from is switched to "commonSingle"
					// first, so later pages and refreshes skip this block. The header reads the
					// "brand" object of the same response. A parse failure leaves the inflated
					// header added but unfilled.
					if (from != null && from.equals("HEADLIST")) {
						from = "commonSingle";
						View mHeadView = getActivity().getLayoutInflater().inflate(
								R.layout.brand_head, null);
						mListView.addHeaderView(mHeadView, null, false);
						RoundImageView brand_head = (RoundImageView) mHeadView.findViewById(R.id.brand_head);
						TextView brand_desc = (TextView) mHeadView.findViewById(R.id.brand_desc);
						final TextView brand_follow = (TextView) mHeadView.findViewById(R.id.brand_follow);
						try {
							JSONObject brandObject = new JSONObject(result).getJSONObject("brand");
							brand_desc.setText("【" + brandObject.getString("name") + "】"+ brandObject.getString("intro"));
							imageLoader.displayImage(brandObject.getString("logo"), brand_head, options, animateFirstListener);
							like_id = brandObject.getString("like_id");
							final String brand_id = brandObject.getString("id");
							brand_follow.setText("关注");
							brand_follow.setBackgroundResource(R.drawable.background_button_edit);
							// Any non-empty like_id other than "0" counts as followed, so a server
							// id such as "57" gets the followed style. After that, the click
							// handler stores only "0" or "1".
							if (StringUtils.isNotEmpty(like_id)
									&& !like_id.equals("0")) {
								brand_follow.setText("已关注");
								brand_follow.setBackgroundResource(R.drawable.background_button_garycorners);
							}
							brand_follow.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Reads the fragment field, so each click sees the
											// latest value. The button updates at once, and the
											// brand like or unlike call is made without waiting
											// for a reply.
											if (!like_id.equals("0")) {
												brand_follow.setText("关注");
												brand_follow.setBackgroundResource(R.drawable.background_button_edit);
												like_id = "0";
												TopOnclickListener.itemsUnLike("Brand", brand_id, myApplication.myDaldaVo.getAccessToken());
											} else {
												brand_follow.setText("已关注");
												brand_follow.setBackgroundResource(R.drawable.background_button_garycorners);
												like_id = "1";
												TopOnclickListener.itemsLike("Brand", brand_id, myApplication.myDaldaVo.getAccessToken());
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ArrayList<Dapei> list = null;
					try {
						// The TypeToken keeps the generic list type, so Gson builds an ArrayList
						// of Dapei instead of generic maps.
						Type listType = new TypeToken<ArrayList<Dapei>>() {
						}.getType();
						Gson gson = new Gson();
						list = gson.fromJson(new JSONObject(result).getJSONArray(
								"dapeis").toString(), listType);
						// Only first-page results can show the update tip. A missing updated_count
						// counts as 0 and shows nothing.
						if (taskPage == 1) {
							int updatedCount = 0;
							try {
								updatedCount = (new JSONObject(result))
										.getInt("updated_count");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (updatedCount != 0) {
								update_tip_text.setVisibility(View.VISIBLE);
								// The tip text uses HttpJSONParse.getUpdatedCount(); the parsed
								// updatedCount only decides whether the tip appears. The tip hides
								// after 2000 ms.
								update_tip_text.setText("为你更新"
										+ HttpJSONParse.getUpdatedCount()+"张");
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										update_tip_text.setVisibility(View.GONE);
									}
								}, 2000);
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Clearing happens after parsing and even when the new page is empty or
					// failed. A refresh that returns nothing therefore leaves an empty list.
					if (onrefresh) {
						dapeiAdapter.removeAllItems();
						onrefresh = false;
					}
					if (result != null && list != null && list.size() != 0) {
						dapeiAdapter.addMoreItems(list);
					}
					refreshListView.onRefreshComplete();
					// Paging is re-enabled after each result and disabled again when the result
					// brought no items. For example, a page with 0 dapeis shows the footer's end
					// text and stops last-item loads until the next refresh.
					footerState = true;
					if (result == null || list == null || list.size() == 0) {
						footerState = false;
						mFooterView.showText();
					}
					// While offline, the footer shows the network message instead, and the
					// empty-follow check is skipped.
					if (!SjbConstants.IS_ONLINE) {
						showShortToast("网络有异常，连接网络重新刷新！");
						mFooterView.showMyText("网络异常，请连接后重新刷新！");
					} else {
						// Runs only on page-1 results of a "follow" feed. With no items, the list
						// is swapped for no_follow_view, whose button opens FindFunPeopleActivity
						// and sets find_people for onResume.
						if (type != null && type.equals("follow") && taskPage == 1) {
							if (dapeiAdapter.getCount() == 0) {
								refreshListView.setVisibility(View.GONE);
								no_follow_view.setVisibility(View.VISIBLE);
								list_like.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(mContext,FindFunPeopleActivity.class);
												find_people = true;
												startActivity(intent);
											}
										});
							} else {
								refreshListView.setVisibility(View.VISIBLE);
								no_follow_view.setVisibility(View.GONE);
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
	 * Set when the empty-follow screen opens FindFunPeopleActivity; onResume consumes it with one
	 * refresh.
	 */
	private boolean find_people = false;


	/**
	 * Keeps a flat list of Dapei in items but reports rows. getItem and the click listeners index
	 * the flat list, while the positions passed to getView are row numbers when lineCount is 2 or
	 * 3.
	 */
	class ContentAdapter extends PagingBaseAdapter<Dapei> {

		@Override
		public int getCount() {

			// Rounds up for grid rows: 7 items with lineCount 3 give 7 / 3 + 1 = 3 rows, and 6
			// items give exactly 2. Any exception reports 0 rows.
			int count = 0;
			try {
				if (lineCount == 1) {
					count = items.size();
				} else {
					if (items.size() % lineCount == 0) {
						count = items.size() / lineCount;
					} else {
						count = items.size() / lineCount + 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Dapei getItem(int position) {

			// Indexes the flat item list, so in grid layouts this position means an item, not a
			// row.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The button becomes visible when any row from position 8 on is bound, and binding an
			// earlier row hides it. It therefore follows whichever row was bound last.
			if (position >= 8) {
				scrollToTop.setVisibility(View.VISIBLE);
			} else if (position < 8) {
				scrollToTop.setVisibility(View.GONE);
			}
			if (lineCount == 2) {
				ViewHolderDouble holder1;
				if (convertView == null) {
					holder1 = new ViewHolderDouble();
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.gridview_common2, null);
					holder1.gridview_common = (GridView) convertView
							.findViewById(R.id.gridview_common);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolderDouble) convertView.getTag();
				}
				try {
					final int Parentposition = position;
					// The row's slice runs from position * 2 to the next pair or the list end.
					// With 5 items, row 2 is subList(4, 5) and shows one thumbnail.
					List<Dapei> currentList = items
							.subList(position * 2, items.size() >= position * 2 + 2 ? position * 2 + 2
									: items.size());
					holder1.gridview_common
							.setAdapter(new DouAdapter<Dapei>(mContext,
									currentList, R.layout.gridview_item_common,
									Parentposition) {
								@Override
								public void convert(DouViewHolder helper,
										Dapei item, final int position) {
									ScaleImageView imageView = helper
											.getView(R.id.gridview_item_image);
									imageView.setImageHeight(Swidth);
									imageView.setImageWidth(Swidth);
									imageLoader.displayImage(
											item.getImg_urls_large().get(0)
													.getImg_url(), imageView,
											options, animateFirstListener);
									// Parentposition * 2 + position turns the grid cell back into
									// a flat-list index. back is true, so opening from the grid
									// never syncs state back in onResume.
									imageView.setOnClickListener(new DapeiListListener(
											item.getType(), Parentposition * 2
													+ position, true));
								}
							});
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (lineCount == 3) {
				ViewHolderDouble holder1;
				if (convertView == null) {
					holder1 = new ViewHolderDouble();
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.gridview_common, null);
					holder1.gridview_common = (GridView) convertView
							.findViewById(R.id.gridview_common);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolderDouble) convertView.getTag();
				}
				try {
					final int Parentposition = position;
					// Same slicing with three per row; in the click below, row 2, cell 1 maps to
					// flat index 2 * 3 + 1 = 7.
					List<Dapei> currentList = items
							.subList(position * 3, items.size() >= position * 3 + 3 ? position * 3 + 3
									: items.size());
					holder1.gridview_common
							.setAdapter(new DouAdapter<Dapei>(mContext,
									currentList, R.layout.gridview_item_common,
									Parentposition) {
								@Override
								public void convert(DouViewHolder helper,
										Dapei item, final int position) {
									ScaleImageView imageView = helper
											.getView(R.id.gridview_item_image);
									imageView.setImageHeight(Swidth);
									imageView.setImageWidth(Swidth);
									try {
										imageLoader.displayImage(
												item.getImg_urls_large().get(0)
														.getImg_url(),
												imageView,
												options,
												animateFirstListener);
									} catch (Exception e) {
										e.printStackTrace();
									}
									imageView.setOnClickListener(new DapeiListListener(
											item.getType(), Parentposition * 3
													+ position, true));
								}
							});
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (lineCount == 1) {
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.tab1_listview_item, null);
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
					holder.rela_touchView = (RelativeLayout) convertView
							.findViewById(R.id.rela_touchView);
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
					holder.like_linear=convertView.findViewById(R.id.like_linear);
					holder.comment_linear=convertView.findViewById(R.id.comment_linear);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					// Here position is an item index, because each row shows one post.
					final Dapei dp = items.get(position);
					if (dp != null) {
						imageLoader.displayImage(
								dp.getUser().getAvatar_img_small(),
								holder.userAvatar, options,
								animateFirstListener);
						try {
							imageLoader.displayImage(dp.getImg_urls_large().get(0)
									.getImg_url(), holder.list_item_dapei_img,
									options, animateFirstListener);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// 点击大图与大品牌
						holder.list_item_dapei_img
								.setOnClickListener(new DapeiListListener(dp
										.getType(), position, false));
						holder.list_item_dapei_img.setImageWidth(Swidth);
						holder.list_item_dapei_img.setImageHeight(Swidth);
						try {
							// Only selfie posts show the tag overlay. The container is cleared and
							// resized to an Swidth square before tags are added, because the row
							// may be recycled from another post.
							if (dp.getType().equals("selfie")) {
								holder.rela_touchView.removeAllViews();
								holder.rela_touchView
										.setLayoutParams(new RelativeLayout.LayoutParams(
												Swidth, Swidth));
								// Makes the overlay visible; it hides again after 3 seconds.
								timerView(holder.rela_touchView);
								List<Image.Tags> tags = dp.getImg_urls_large().get(0)
										.getTags();
								if (tags != null && tags.size() >= 0) {
									for (int j = 0; j < tags.size(); j++) {
										BurningView mBurning = new BurningView(
												mContext, false);
										mBurning.type = tags.get(j).type;
										String Name = tags.get(j).name;
										mBurning.name = Name;
										mBurning.is_left = tags.get(j).direction;
										mBurning.setText(Name);

										holder.rela_touchView
												.addView(mBurning);
										Double.parseDouble(tags.get(j).point_x);
										// Tag points are in the source image's pixels and are
										// scaled to the on-screen square, then shifted left by
										// half of dpToPx(40). With Swidth 720, an image width of
										// 1080 and point_x 540, local_X is 360 minus that half.
										// local_Y uses the image height the same way.
										mBurning.local_X = (int) ((Double
												.parseDouble(tags.get(j).point_x)
												* Swidth / Double
												.parseDouble(dp
														.getImg_urls_large()
														.get(0).getWidth())) - DisplayUtil
												.dpToPx(40) / 2);
										mBurning.local_Y = (int) ((Double
												.parseDouble(tags.get(j).point_y)
												* Swidth / Double
												.parseDouble(dp
														.getImg_urls_large()
														.get(0).getHeight())) - DisplayUtil
												.dpToPx(40) / 2);
										// 标签文字的宽度
										TextPaint paint = mBurning.left_tv
												.getPaint();
										String text_tag = mBurning.name;
										int text_width = (int) paint.measureText(text_tag);
										// Tag width is the measured label plus a fixed 129, and
										// height is a fixed 120. A tag reaching half the square is
										// capped at Swidth / 2, so no tag spans more than half the
										// image width.
										mBurning.view_width = 129
												+ text_width;
										mBurning.view_height = 120;
										if (mBurning.view_width >= Swidth / 2) {
											mBurning.setLayoutParams(new RelativeLayout.LayoutParams(
													Swidth / 2,
													RelativeLayout.LayoutParams.WRAP_CONTENT));
											mBurning.view_width = Swidth / 2;
										}
										mBurning.getMeasuredWidth();
										// A direction of "1" shows the other side and moves the
										// anchor left by the tag width less dpToPx(40), so the tag
										// extends leftwards from its point.
										if (mBurning.is_left.equals("1")) {
											mBurning.showOtherSide();
											mBurning.local_X = mBurning.local_X
													- mBurning.view_width
													+ DisplayUtil
															.dpToPx(40);
										}
										int left = mBurning.local_X;
										int right = mBurning.view_width
												+ mBurning.local_X;
										int top = mBurning.local_Y;
										int bottom = mBurning.view_height
												+ mBurning.local_Y;
										// Clamps the tag box inside the square image while keeping
										// its size. With Swidth 720 and view_width 300, a local_X
										// of 500 gives right 800, so right becomes 720 and left
										// 420. The vertical checks use Swidth as the height
										// because the image is square.
										if (left <= 0) {
											left = 0;
											right = mBurning.view_width;
										}
										if (top <= 0) {
											top = 0;
											bottom = mBurning.view_height;
										}
										if (right >= Swidth) {
											right = Swidth;
											left = Swidth
													- mBurning.view_width;
										}
										if (bottom >= Swidth) {
											bottom = Swidth;
											top = Swidth
													- mBurning.view_height;

										}
										WidgetController.setLayout(mBurning,
												left, top);
									}
								}
							} else {
								// Non-selfie posts hide the container; selfie rows make it visible
								// through timerView.
								holder.rela_touchView.setVisibility(View.GONE);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						holder.userAvatar
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,
												OthersHomepageActivity.class);
										intent.putExtra("UserId", dp.getUser()
												.getUser_id());
										intent.putExtra("UserName", dp.getUser()
												.getName());
										// Records the position with request code 301 so follow
										// changes made on the profile are copied back in onResume.
										DapeiSelectedPosition = position;
										startActivityForResult(intent, 301);
									}
								});
						holder.user_name.setText(dp.getUser().getDisplay_name());
						RelativeLayout.LayoutParams textpParams = new RelativeLayout.LayoutParams(
								Swidth / 2,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						holder.user_desc.setLayoutParams(textpParams);
						holder.user_desc.setText(dp.getUser().getDesc());
						// A post with both a meta tag id and name shows the tag name instead of
						// the user's description, and that text opens the tagged feed. Otherwise
						// the listener is removed, since a recycled row may still hold one from
						// another post.
						if (StringUtils.isNotEmpty(dp.getMeta_tag_id())&& StringUtils.isNotEmpty(dp.getMeta_tag_name())) {
							holder.user_desc.setText(dp.getMeta_tag_name());
							holder.user_desc
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												Intent intent = new Intent(
														getActivity(),
														UserFragmentActivity.class);
												intent.putExtra("type_name",
														dp.getMeta_tag_name());
												intent.putExtra(
														UserFragmentActivity.TOACTION,
														UserFragmentActivity.DAPEIDOUBLELIST);
												// The tag name is URL-encoded as UTF-8 before being
												// appended as the tag query value.
												String main_url = "http://www.fashionapp.example/api/v4/home/tagged.json?limit=10&tag="
														+ URLEncoder.encode(dp.getMeta_tag_name(), "UTF-8");
												intent.putExtra("main_url",
														main_url);
												startActivity(intent);
											} catch (Exception e) {
												LogUtils.e(e.getMessage(), e);
											}
										}
									});
						} else {
							holder.user_desc.setOnClickListener(null);
						}
						// 标签
						try {
							// Cleared first because the row may be recycled; hashtag rows are
							// rebuilt only when the post has tags.
							holder.show_linear.setVisibility(View.GONE);
							holder.show_linear.removeAllViews();
							if (dp.getTags() != null && dp.getTags().size() != 0) {
								initTagTopView(holder.show_linear, dp.getTags());
								holder.show_linear.setVisibility(View.VISIBLE);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// Reset to the not-followed icon before the check so a recycled row
						// doesn't keep another post's state. Any is_following other than "0"
						// counts as followed.
						holder.dapei_user_follow
								.setImageResource(R.drawable.user_follow_item_unse);
						if (!dp.getUser().getIs_following().equals("0")) {
							holder.dapei_user_follow
									.setImageResource(R.drawable.user_follow_item_se);
						}
						holder.dapei_user_follow
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Without an access token the click only opens login.
										// Otherwise the follow flag flips between "0" and "1" and
										// the request is made without waiting for a reply;
										// notifyDataSetChanged then redraws the icon.
										if (!myApplication.myDaldaVo.isAccessTokenExist()) {
											startActivity(new Intent(getActivity(),
														LoginActivity.class));
										} else {
											if (!dp.getUser().getIs_following().equals("0")) {
												dp.getUser().setIs_following("0");
												TopOnclickListener.userUnLike(
														dp.getUser().getUser_id(),
														myApplication.myDaldaVo.getAccessToken());
											} else {
												dp.getUser().setIs_following("1");
												TopOnclickListener
														.userLike(
																dp.getUser()
																		.getUser_id(),
																myApplication.myDaldaVo
																		.getAccessToken());
											}
											dapeiAdapter.notifyDataSetChanged();
										}
									}
								});

						holder.dapei_0930_likeview
								.setBackgroundResource(R.drawable.dapei_0930_unlikedapei);
						if (!dp.getLike_id().equals("0")) {
							holder.dapei_0930_likeview
									.setBackgroundResource(R.drawable.dapei_0930_likedapei);
						}
						holder.like_linear
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!myApplication.myDaldaVo.isAccessTokenExist()) {
											startActivity(new Intent(
													getActivity(),
													LoginActivity.class));
										} else {
											// Like state flips locally, and the count moves by
											// one: "12" becomes "11" on unlike. likes_count must
											// hold an integer string for parseInt to succeed.
											if (!dp.getLike_id().equals("0")) {
												dp.setLike_id("0");
												dp.setLikes_count(String
														.valueOf(Integer
																.parseInt(dp
																		.getLikes_count()) - 1));
												TopOnclickListener.itemsUnLike(
														"Item", dp.getDapei_id(),
														myApplication.myDaldaVo
																.getAccessToken());
											} else {
												dp.setLike_id("1");
												dp.setLikes_count(String
														.valueOf(Integer
																.parseInt(dp
																		.getLikes_count()) + 1));
												TopOnclickListener.itemsLike(
														"Item", dp.getDapei_id(),
														myApplication.myDaldaVo
																.getAccessToken());
											}
											dapeiAdapter.notifyDataSetChanged();
										}
									}
								});
						holder.comment_linear
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!myApplication.myDaldaVo.isAccessTokenExist()) {
											startActivity(new Intent(
													getActivity(),
													LoginActivity.class));
										} else {
											// Records the position with request code 302 so the
											// comment count can be synced back in onResume.
											Intent intent = new Intent(mContext,
													CommonCommentActivity.class);
											intent.putExtra("dapeiId",
													dp.getDapei_id());
											DapeiSelectedPosition = position;
											intent.putExtra("type","dapei");
											startActivityForResult(intent, 302);
										}
									}
								});
						holder.dapei_share.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(mContext,
											ShareViewActivity.class);
									intent.putExtra("SHAREURL",
											dp.getShare_url());
									intent.putExtra("SHARETITLE",dp.getTitle());
									intent.putExtra("SHAREDESC",dp.getDesc());
									intent.putExtra("SHAREIMAGEURL", dp.getShare_img());
									intent.putExtra("EXTRA_THING", "dapei");
									startActivity(intent);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						// A non-numeric level throws into the outer catch, leaving the rest of
						// this row unbound. Levels above 1 show the badge.
						if (Integer.parseInt(dp.getUser().getLevel()) > 1) {
							holder.find_daren.setVisibility(View.VISIBLE);
						} else {
							holder.find_daren.setVisibility(View.GONE);
						}
						holder.grade_order.setText(dp.getUser().getFashion_level());
						// setDouSpan receives the title length as the split point between title
						// and description. Both sizes scale as Swidth * 40 / 1080, which gives 26
						// on a 720-pixel-wide screen.
						holder.dapei_desc.setText(DouTextUtils.setDouSpan(
								dp.getTitle() + "  " + dp.getDesc(), dp
										.getTitle().length(), Swidth * 40 / 1080,
								Swidth * 40 / 1080, 0xffbf360c, 0xff666666));
						// Follow-feed posts and the user's own posts show the relative creation
						// time instead of the follow button.
						if ((type != null && type.equals("follow"))
								|| dp.getUser()
										.getUser_id()
										.equals(myApplication.myDaldaVo
												.getId())) {
							holder.dapei_user_follow.setVisibility(View.GONE);
							holder.user_time.setVisibility(View.VISIBLE);
							try {
								holder.user_time.setText(DateUtils
										.compareCurrentTime(dp.getCreated_at()));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							holder.dapei_user_follow.setVisibility(View.VISIBLE);
							holder.user_time.setVisibility(View.GONE);
						}
						holder.comment_count.setText(dp.getComments_count());
						holder.like_count.setText(dp.getLikes_count());
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// For lineCount values other than 1, 2 or 3, convertView is returned as received.
			return convertView;
		}

		/**
		 * Caches the card's child views on the row's tag so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			RoundImageView userAvatar;
			TextView user_name;
			TextView user_desc;
			ImageView find_daren;
			ImageView dapei_user_follow;
			TextView grade_order;
			ScaleImageView list_item_dapei_img;
			TextView dapei_desc;
			LinearLayout show_linear;
			RelativeLayout rela_touchView;
			TextView user_time;
			TextView comment_count;
			TextView like_count;
			View dapei_share;
			View dapei_0930_likeview;
			private View like_linear;
			private View comment_linear;
		}

		/**
		 * Shared by the two- and three-column layouts. It holds only the row's GridView, whose
		 * adapter is replaced on each bind.
		 */
		class ViewHolderDouble {
			GridView gridview_common;

		}

		/**
		 * Opens the detail screen for the item at a flat-list position, choosing the activity by
		 * post type. back true means a plain start with no sync. back false records the position
		 * and requests code 303 so onResume can copy changes back.
		 */
		class DapeiListListener implements View.OnClickListener {
			private int position;
			private String type;
			private boolean back = false;

			public DapeiListListener(String type, int position, boolean back) {
				this.position = position;
				this.type = type;
				this.back = back;
			}

			@Override
			public void onClick(View v) {
				// Collection posts open the selection detail screen with their id and title.
				if (type.equals("collection")) {
					try {
						Intent intent = new Intent(mContext,
								SelectionDetailActivity.class);
						intent.putExtra("sele_id", items.get(position)
								.getDapei_id());
						intent.putExtra("sele_title", items.get(position)
								.getTitle());
						if (back) {
							DapeiSelectedPosition = -1;
							startActivity(intent);
						} else {
							DapeiSelectedPosition = position;
							startActivityForResult(intent, 303);
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					Intent intent = new Intent(mContext,
							UserFragmentActivity.class);
					// Types other than "Dapei", "dapei" and "selfie" start UserFragmentActivity
					// without a TOACTION extra.
					if (type.equals("Dapei") || type.equals("dapei")) {
						intent.putExtra(UserFragmentActivity.TOACTION,
								UserFragmentActivity.DAPEIDETAIL);
					} else if (type.equals("selfie")) {
						intent.putExtra(UserFragmentActivity.TOACTION,
								UserFragmentActivity.PHOTODETAIL);
					}
					if (back) {
						DapeiSelectedPosition = -1;
						Bundle bundle = new Bundle();
						// The Dapei itself travels in the bundle as a Serializable, together with
						// its id.
						bundle.putSerializable("Dapei", items.get(position));
						bundle.putSerializable("DapeiId", items.get(position)
								.getDapei_id());
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						if (!back) {
							DapeiSelectedPosition = position;
							Bundle bundle = new Bundle();
							bundle.putSerializable("Dapei", items.get(position));
							bundle.putSerializable("DapeiId", items.get(position).getDapei_id());
							intent.putExtras(bundle);
							startActivityForResult(intent, 303);
						}
					}
				}
			}
		}

		/**
		 * Wraps hashtags into horizontal rows inside outsideLayout. Each label is "#" plus the
		 * tag, sized to its measured width plus dpToPx(14). A running width starts a new row once
		 * it reaches Swidth minus dpToPx(14). For example, with a limit of 600 and widths 250, 250
		 * and 200, the third tag closes a two-tag row and starts a second row, which is added at
		 * the last tag.
		 */
		private void initTagTopView(LinearLayout outsideLayout,
				final List<String> tag_str) {
			LinearLayout mLayout = new LinearLayout(mContext);
			int linear_Width = 0;
			for (int i = 0; i < tag_str.size(); i++) {
				final TextView tv = new TextView(mContext);
				tv.setPadding(DisplayUtil.dpToPx(14), 6, 0, 6);
				tv.setTextSize(14);
				tv.setTextColor(0xffaaaaaa);
				TextPaint paint = tv.getPaint();
				final String text_tag = tag_str.get(i);
				int text_width = (int) paint.measureText("#" + text_tag)
						+ DisplayUtil.dpToPx(14);
				linear_Width += text_width;
				tv.setLayoutParams(new LinearLayout.LayoutParams(
						(int) paint.measureText("#" + text_tag)
								+ DisplayUtil.dpToPx(14),
						LinearLayout.LayoutParams.WRAP_CONTENT));
				tv.setText("#" + text_tag);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(getActivity(),
									UserFragmentActivity.class);
							intent.putExtra("type_name", text_tag);
							intent.putExtra(UserFragmentActivity.TOACTION,
									UserFragmentActivity.DAPEIDOUBLELIST);
							String main_url = "http://www.fashionapp.example/api/v4/home/tagged.json?limit=10&tag="
									+ URLEncoder.encode(text_tag, "UTF-8");
							intent.putExtra("main_url", main_url);
							startActivity(intent);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
				// Commits the current row and restarts the running width at this tag's width. The
				// crossing tag goes into the closed row only when that row is still empty;
				// otherwise it opens the next row.
				if (linear_Width >= Swidth - DisplayUtil.dpToPx(14)) {
					linear_Width = text_width;
					if (mLayout.getChildCount() == 0) {
						mLayout.addView(tv);
					}
					outsideLayout.addView(mLayout);
					mLayout = new LinearLayout(mContext);
				}
				if (i == tag_str.size() - 1) {
					if (linear_Width < Swidth - DisplayUtil.dpToPx(14)) {
						outsideLayout.addView(mLayout);
					}
				}
				// getParent is non-null only when the tag was already placed alone in a full row,
				// so each tag is added exactly once.
				if (tv.getParent() == null) {
					mLayout.addView(tv);
				}
			}
		}

		/**
		 * Starting a new overlay cancels the pending hide of the previous one, so only the most
		 * recently bound overlay hides on its own. The task keeps its own Timer reference, so it
		 * cancels the timer it ran on even after the field is replaced. It hides the view through
		 * runOnUiThread because TimerTask runs on the timer's background thread, and does nothing
		 * once the fragment has lost its activity.
		 */
		private void timerView(final RelativeLayout rela_touchView) {
			try {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				final Timer currentTimer = timer;
				rela_touchView.setVisibility(View.VISIBLE);
				currentTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						currentTimer.cancel();
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									rela_touchView.setVisibility(View.GONE);
								}
							});
						}
					}
				}, 3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Appends a page through the fragment's dapeiAdapter field; failures are only logged.
		 */
		public void addItems(ArrayList<Dapei> items1) {
			try {
				dapeiAdapter.addMoreItems(items1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

}

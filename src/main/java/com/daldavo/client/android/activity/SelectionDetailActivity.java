/*
 * Shows one selection's detail: a header with the author, like and view counts and up to seven
 * liker avatars, above a pull-to-refresh multi-column list of its items. onCreate reads sele_id
 * and sele_title from the intent, builds the header and both adapters, then starts ContentTask,
 * whose result fills the header, the liker grid and the first page of items. Reaching the last
 * item runs ContentTask1 for the next page. The onrefresh and footerState flags keep loads from
 * overlapping. The like button updates the screen at once, and LikeTask or UnLikeTask then sends
 * the request and undo the change if it returns null.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PLAPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.huewu.pla.lib.MultiColumnListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.entity.Item1;
import com.daldavo.client.android.entity.User0721;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class SelectionDetailActivity extends BaseActivity {
	private Context mContext;
	@ViewInject(R.id.header_title_text)
	private TextView header_title_text;
	@ViewInject(R.id.sjb_left_corner)
	private ImageButton sjb_left_corner;
	@ViewInject(R.id.sjb_right_button)
	private ImageButton sjb_right_button;
	private int mSwidth;// 屏幕宽度
	@ViewInject(R.id.scroll_to_top)
	private View scrollToTop;// 回到顶部按钮
	private MultiColumnListView mMultiColumnListView;// 瀑步流
	@ViewInject(R.id.pinterest_list)
	private PLAPullToRefreshListView mMultiListView;
	private ListViewLodingView mFooterView; // 加载更多布局
	private LoadingProcessDialog loading;// 突出的圆型滚动条
	private View more_search_no_result;// 如果为无结果时显示
	private View mHeadView;
	private TextView user_name;
	private TextView grade_order;
	private TextView user_desc;
	private TextView sele_desc;
	private TextView like_count;
	private TextView dispose_count;
	private ImageView find_daren;
	private RoundImageView userAvatar;
	private InnerGridView like_gridview;
	private Tabbar2BabyAdapter mAdapter;
	private DapeiDetailGridAdapter adapter;
	private ImageView selection_like;
	private String sele_id;
	private String sele_title;
	/**
	 * True while a page-1 reload is in flight: it blocks further pull refreshes and tells
	 * ContentTask to clear the item list before adding the new items.
	 */
	private boolean onrefresh = false;
	/**
	 * Acts as the paging lock: true when the next page may be requested, false while a page or
	 * refresh is loading or after a page came back empty.
	 */
	private boolean footerState = true;
	/**
	 * Number of the last requested page; reset to 1 on refresh or retry, raised by one before each
	 * next-page request.
	 */
	private int page = 1;
	private BaseApplication myApplication;
	/**
	 * Detail from the last successful ContentTask, and null until then; the back handlers wrap
	 * their reads in try, so with no detail they skip setResult and still finish.
	 */
	private Item1 item1;
	/**
	 * The four share fields are copied from the detail by initData and passed to
	 * ShareViewActivity; they stay null if the detail never loaded.
	 */
	private String title;
	private String page_url;
	private String desc;
	private String page_image;

	@OnClick(R.id.scroll_to_top)
	public void mListViewScrollToTop(View view) {
		try {
			mMultiColumnListView.requestFocusFromTouch();
			mMultiColumnListView.setSelection(0);
			scrollToTop.setVisibility(View.GONE);

			// 来回切换 stackFromBottom 以刷新列表显示
			try {
				// Whatever the current value, the list ends with stackFromBottom false and at
				// least one real change of the flag, which is what makes the list lay out again.
				if (!mMultiColumnListView.isStackFromBottom()) {
					mMultiColumnListView.setStackFromBottom(true);
				}
				mMultiColumnListView.setStackFromBottom(false);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// 显示图片---------------------------------------
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection_detail);
		// The header is inflated with no parent and injected on its own, because the activity
		// injection only looks inside the content view.
		mHeadView = getLayoutInflater().inflate(R.layout.selection_head, null);
		ViewUtils.inject(mHeadView);
		ViewUtils.inject(this);
		// Kept invisible until ContentTask brings back a non-null detail, so empty header fields
		// never show.
		mHeadView.setVisibility(View.INVISIBLE);
		mContext = this;
		myApplication = (BaseApplication) getApplication();
		mSwidth = DeviceInfoUtil.getDensityWidth(SelectionDetailActivity.this);
		loading = new LoadingProcessDialog(mContext);
		// Dismissed in ContentTask.onPostExecute, whether or not the load succeeded.
		loading.show();
		sele_id = getIntent().getStringExtra("sele_id");
		sele_title = getIntent().getStringExtra("sele_title");
		header_title_text.setText(sele_title);
		// findView must run before setListener, which attaches listeners to the views it looks up;
		// the task started by init posts its result on the main thread only after onCreate
		// returns.
		findView();
		init();
		setListener();
	}

	private void init() {
		try {
			// The task name is just the current time in milliseconds; no params are needed because
			// ContentTask reads sele_id from the field.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(
					String.valueOf(System.currentTimeMillis())), new String[0]);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void findView() {
		more_search_no_result = findViewById(R.id.more_search_no_result);
		mMultiColumnListView = mMultiListView.getRefreshableView();
		mFooterView = new ListViewLodingView(mContext);
		// Footer and header are added as non-selectable before the adapter is set on the
		// pull-to-refresh wrapper; showNoView keeps the footer blank until paging starts.
		mMultiColumnListView.addFooterView(mFooterView, null, false);
		mFooterView.showNoView();
		mMultiColumnListView.addHeaderView(mHeadView, null, false);
		// This same ArrayList instance becomes the adapter's backing list, so adapter methods
		// change it in place.
		ArrayList<Item> items = new ArrayList<Item>();
		mAdapter = new Tabbar2BabyAdapter(items);
		mMultiListView.setAdapter(mAdapter);
		user_name = (TextView) mHeadView.findViewById(R.id.user_name);
		grade_order = (TextView) mHeadView.findViewById(R.id.grade_order);
		user_desc = (TextView) mHeadView.findViewById(R.id.user_desc);
		sele_desc = (TextView) mHeadView.findViewById(R.id.sele_desc);
		like_count = (TextView) mHeadView.findViewById(R.id.like_count);
		dispose_count = (TextView) mHeadView.findViewById(R.id.dispose_count);
		userAvatar = (RoundImageView) mHeadView.findViewById(R.id.userAvatar);
		find_daren = (ImageView) mHeadView.findViewById(R.id.find_daren);
		like_gridview = (InnerGridView) mHeadView
				.findViewById(R.id.like_gridview);
		selection_like = (ImageView) mHeadView.findViewById(R.id.selection_like);
		adapter = new DapeiDetailGridAdapter();
		like_gridview.setAdapter(adapter);
	}

	/**
	 * Fills the header from a loaded detail. The share fields are copied inside their own try, so
	 * a failing getter there does not stop the rest of the header from filling in.
	 */
	private void initData(final Item1 item) {
		try {
			title = item.getTitle();
			page_url = item.getShare_url();
			desc = item.getDesc();
			page_image = item.getShare_img();
		} catch (Exception e) {
			e.printStackTrace();
		}
		user_name.setText(item.getUser().getName());
		grade_order.setText(item.getUser().getFashion_level());
		// Joins the author's follower count and dapei count into one line of text.
		user_desc.setText("粉丝" + item.getUser().getFollowers_count() + "人    搭配 "
				+ item.getUser().getDapei_count() + "件");
		imageLoader.displayImage(item.getUser().getAvatar_img_small(),
				userAvatar, options, animateFirstListener);
		userAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OthersHomepageActivity.class);
				intent.putExtra("UserId", item.getUser().getUser_id());
				intent.putExtra("UserName", item.getUser().getName());
				startActivity(intent);
			}
		});

		sele_desc.setText(item.getDesc());
		like_count.setText(item.getLikes_count() + "人喜欢");
		dispose_count.setText(item.getDispose_count() + "次浏览");
		// The badge shows only for a numeric level above 1: "2" shows it, "1" hides it, and null
		// or non-numeric text throws inside parseInt and also hides it.
		try {
			if (Integer.parseInt(item.getUser().getLevel()) > 1) {
				find_daren.setVisibility(View.VISIBLE);
			} else {
				find_daren.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			find_daren.setVisibility(View.GONE);
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns result code 303 with the current like count, like id, comment count and follow
	 * state. If the detail never loaded, the exception skips setResult but the activity still
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		try {
			Intent mIntent = new Intent();
			mIntent.putExtra("LikesCount", item1.getLikes_count());
			mIntent.putExtra("LikeId", item1.getLike_id());
			mIntent.putExtra("commentCount", item1.getComments_count());
			mIntent.putExtra("is_following", item1.getUser().getIs_following());
			setResult(303, mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SelectionDetailActivity.this.finish();
	}

	private void setListener() {
		
		// Retry from the no-result view reloads page 1 with onrefresh set, so a successful load
		// replaces the list.
		more_search_no_result.setOnClickListener(new View.OnClickListener() {// 数据无结果页面，点击重新获取数据
					@Override
					public void onClick(View v) {
						loading.show();
						page = 1;
						onrefresh = true;
						try {
							AsyncTaskExecutor
									.executeConcurrently(new ContentTask(
											String.valueOf(System
													.currentTimeMillis())),
											new String[0]);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});

		// Same result handling as onBackPressed, for the header's back button.
		sjb_left_corner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent mIntent = new Intent();
					mIntent.putExtra("LikesCount", item1.getLikes_count());
					mIntent.putExtra("LikeId", item1.getLike_id());
					mIntent.putExtra("commentCount", item1.getComments_count());
					mIntent.putExtra("is_following", item1.getUser().getIs_following());
					setResult(303, mIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SelectionDetailActivity.this.finish();
			}
		});
		sjb_right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareViewActivity.class);
				intent.putExtra("SHARETITLE", title);
				intent.putExtra("SHAREURL", page_url);
				intent.putExtra("SHAREDESC", desc);
				intent.putExtra("SHAREIMAGEURL", page_image);
				intent.putExtra("EXTRA_THING", "selection_detail");
				startActivity(intent);
			}
		});
		mMultiListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MultiColumnListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MultiColumnListView> refreshView) {
				// A pull made while a reload is running is ignored. footerState is cleared so
				// paging waits until ContentTask restores it.
				if (!onrefresh) {
					mFooterView.showNoView();
					footerState = false;
					onrefresh = true;
					page = 1;
					try {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(
								String.valueOf(System.currentTimeMillis())), new String[0]);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
		});

		mMultiListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// footerState is taken as a lock before the request. For example, after the first
				// load page is 1, so the next call requests page 2.
				if (footerState) {
					footerState = false;
					mFooterView.showProgress();
					page++;

					// 等待网络连接加载数据
					try {
						AsyncTaskExecutor
								.executeConcurrently(
										new ContentTask1(String
												.valueOf(System
														.currentTimeMillis())),
										new String[] { String.valueOf(page) });
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
		});
		selection_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no access token, the user is sent to login and the like state is left
				// unchanged.
				if (!myApplication.myDaldaVo.isAccessTokenExist()) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					// The current user counts as having liked when the grid's first liker is them,
					// because likes are inserted at index 0 and ContentTask sets the icon from the
					// first liker too.
					if (adapter.getCount() > 0
							&& adapter.getItem(0).user_id
									.equals(myApplication.myDaldaVo.getId())) {
						// Unlike path: the screen is updated first. The entry is removed, the grid
						// count is recomputed with a cap of 7, the like count goes down by one
						// (for example "5" becomes "4"), and like_id is set to "0".
						selection_like.setImageResource(R.drawable.seletion_unlike);
						adapter.gridItems.remove(0);
						adapter.count = Math.min(adapter.gridItems.size(), 7);
						adapter.notifyDataSetChanged();
						item1.setLikes_count((Integer
								.parseInt(item1.getLikes_count()) - 1)
								+ ""); // 喜欢人数-1
						item1.setLike_id("0");
						like_count.setText(item1.getLikes_count() + "人喜欢"); // 设置喜欢人数
						// 请求网络取消喜欢
						String token = myApplication.myDaldaVo
								.getAccessToken();
						// Unlike is a GET with the dapei id and token in the query string;
						// UnLikeTask puts the like back if it returns null.
						String url = "http://www.app-service.example:8080/social/dislike.json?target_type=Item&target_id="
								+ item1.getDapei_id() + "&token=" + token;
						try {
							AsyncTaskExecutor.executeConcurrently(
									new UnLikeTask(String.valueOf(System
											.currentTimeMillis())),
									new String[] { url });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}

					} else {
						// Like path: a liker built from the logged-in user's id and avatar goes to
						// the front of the grid, the count goes up by one, and like_id becomes the
						// user id.
						User0721 user0721 = new User0721();
						user0721.user_id = myApplication.myDaldaVo.getId();
						user0721.avatar_img_small = myApplication.myDaldaVo
								.getHeadUrl();
						item1.setLikes_count((Integer
								.parseInt(item1.getLikes_count()) + 1)
								+ ""); // 喜欢人数+1
						item1.setLike_id(user0721.user_id);
						like_count.setText(item1.getLikes_count() + "人喜欢"); // 设置喜欢人数
						adapter.gridItems.add(0, user0721);
						adapter.count = Math.min(adapter.gridItems.size(), 7);
						adapter.notifyDataSetChanged();
						selection_like
								.setImageResource(R.drawable.seletion_like);
						// 请求网络向喜欢人数加1
						String token = myApplication.myDaldaVo
								.getAccessToken();
						String url = "http://www.app-service.example:8080/social/likes.json?token="
								+ token;
						// Like is a POST carrying the JSON body built by generateJsonRequest;
						// LikeTask removes the like again if it returns null.
						String jr = generateJsonRequest(item1.getDapei_id());
						try {
							AsyncTaskExecutor.executeConcurrently(
									new LikeTask(String.valueOf(System
											.currentTimeMillis())),
									new String[] { url, jr });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				}
			}
		});
	}

	/**
	 * Loads the selection detail for sele_id with the current token. Any exception in the fetch
	 * gives a null result, which shows the no-result view.
	 */
	private class ContentTask extends AsyncTask<String, Integer, Item1> {
		private String name;
		public ContentTask(String name) {
			this.name = name;
		}
		@Override
		protected Item1 doInBackground(String... params) {
			Item1 list = null;
			try {
				DLogUtil.syso("选集详情api---" + sele_id);
				list = HttpJSONParse.getOneItem1(AppUrl.getItemsDetailURl(sele_id, myApplication.myDaldaVo.getAccessToken()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		@Override
		protected void onPostExecute(Item1 result) {
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				mMultiListView.setVisibility(View.VISIBLE);
				more_search_no_result.setVisibility(View.GONE);
				mHeadView.setVisibility(View.VISIBLE);
				item1 = result;
				initData(item1);
				// The grid is emptied before the likers are added, so a reload does not duplicate
				// avatars.
				adapter.gridItems.clear();
				adapter.count = 0;
				adapter.notifyDataSetChanged();
				if (result.getLike_users() != null
						&& result.getLike_users().size() != 0) {
					adapter.addItems(result.getLike_users());
					adapter.notifyDataSetChanged();
					// The unliked icon is the default; it switches to liked only when the first
					// liker is the current user.
					selection_like.setImageResource(R.drawable.seletion_unlike);
					if (result.getLike_users().get(0).user_id.equals(myApplication.myDaldaVo.getId())) {
						selection_like.setImageResource(R.drawable.seletion_like);
					}
				}
				if (result.getDapei_items() != null
						&& result.getDapei_items().size() != 0) {
					// On a refresh the old items are cleared only here, when the new detail has
					// items. A refresh that returns none leaves the old list and only resets the
					// flags below.
					if (onrefresh) {
						mAdapter.clean();
						onrefresh = false; // 查询完毕之后改为false，再次显示加载更多
						footerState = true; // 刷新之后还原
					}
					mMultiListView.onRefreshComplete(); // 结束刷新状态
					mAdapter.addItems(result.getDapei_items());
				}
			} else {
				mMultiListView.setVisibility(View.GONE);
				more_search_no_result.setVisibility(View.VISIBLE);
			}
			// Still set after a null result or an empty item list, so the flags are restored and
			// the refresh spinner stops.
			if (onrefresh) {
				onrefresh = false;
				footerState = true;
				mMultiListView.onRefreshComplete(); // 结束刷新状态
			}
		}
	}

	/**
	 * Loads one page of the selection's items. params[0] is the page number, appended to the URL
	 * as the page query parameter.
	 */
	private class ContentTask1 extends
			AsyncTask<String, Integer, ArrayList<Item>> {
		private String name;

		public ContentTask1(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			ArrayList<Item> list = null;
			try {
				list = HttpJSONParse
						.getLoving(
								AppUrl.getSelectionItem(item1.getDapei_id(),
										myApplication.myDaldaVo
												.getAccessToken())
										+ "&page=" + params[0], 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			// An empty list passes through both blocks: footerState is set true first and then
			// false, so paging stops and the footer shows its text.
			if (result != null) {
				footerState = true;
				mAdapter.addItems(result);
				mMultiListView.onRefreshComplete();
				mFooterView.showNoView();
			}
			if (result == null || result.size() == 0) {
				mMultiListView.onRefreshComplete();
				mFooterView.showText();
				footerState = false;
			}

		}
	}
	
	/**
	 * Backs the multi-column list with the ArrayList given to it, reusing row views through a
	 * holder stored in the view's tag.
	 */
	class Tabbar2BabyAdapter extends BaseAdapter {
		private ArrayList<Item> items;
		public Tabbar2BabyAdapter(ArrayList<Item> items){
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ListViewHolder listviewItem;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.sele_detial_item, null);
					listviewItem = new ListViewHolder();
					listviewItem.pinterestStaggeredPic = (ScaleImageView) convertView.findViewById(R.id.pinterest_staggered_pic);
					listviewItem.pinterestStaggeredBrand = (TextView) convertView.findViewById(R.id.pinterest_staggered_brand);
					listviewItem.pinterestStaggeredPrice = (TextView) convertView.findViewById(R.id.pinterest_staggered_price);
					convertView.setTag(listviewItem);
				} else {
					listviewItem = (ListViewHolder) convertView.getTag();
				}
				Item it = null;
				try {
					it = items.get(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (it != null) {
					// The height must parse as an integer while the width is optional. A failure
					// here is logged by the outer catch and the row view is returned as it is.
					listviewItem.pinterestStaggeredPic.setImageHeight(Integer.parseInt(it.getScaled_img_height().trim()));
					if (it.getScaled_img_width() != null) {
						listviewItem.pinterestStaggeredPic.setImageWidth(Integer.parseInt(it.getScaled_img_width().trim()));
					}
					listviewItem.pinterestStaggeredPic.setPadding(15, 15, 15, 15);
					imageLoader.displayImage(it.getImg_scaled_large(), listviewItem.pinterestStaggeredPic, options, animateFirstListener);
					listviewItem.pinterestStaggeredBrand.setText(it.getPrice());
					listviewItem.pinterestStaggeredPrice.setText(it.getShop_display_name());
					// A new listener is made on each bind so that a recycled row opens the item
					// now at its position.
					listviewItem.pinterestStaggeredPic.setOnClickListener(new Tabbar2BabySgdListener(position));
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}
		
		/**
		 * Appends and refreshes; clean below clears and notifies only when there is something to
		 * remove.
		 */
		public void addItems(ArrayList<Item> items) {
			if (this.items != null) {
				this.items.addAll(items);
				notifyDataSetChanged();
			}
		}
		
		public void clean() {
			if (!items.isEmpty()) {
				items.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Helpers that read or change one row by position; setSomeData edits the item in place
		 * without notifying, while UpdatePosition replaces the item and refreshes.
		 */
		public String getItemssId(int position) {
			return items.get(position).getItem_id();
		}
		
		public void setSomeData(int position, String like_id, String like_count, String comment_count) {
			items.get(position).setLike_id(like_id);
			items.get(position).setLikes_count(like_count);
			items.get(position).setComments_count(comment_count);
		}

		public void UpdatePosition(int position, Item item) {
			items.set(position, item);
			notifyDataSetChanged();
		}
		
		private final class ListViewHolder {
			ScaleImageView pinterestStaggeredPic;
			TextView pinterestStaggeredBrand;
			TextView pinterestStaggeredPrice;
		}

		class Tabbar2BabySgdListener implements View.OnClickListener {
			private int position;

			public Tabbar2BabySgdListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(mContext, BabyDetailFragmentActivity.class);
					Bundle bundle = new Bundle();
					// The item is passed as a Serializable along with its position, and the screen
					// is opened with request code 1001.
					bundle.putSerializable("Item", (Serializable) items.get(position));
					intent.putExtras(bundle);
					intent.putExtra("Position", position);
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Liker grid whose shown count is kept apart from the list size and capped at 7. With 10
	 * likers, count is 7: positions 0 to 5 show avatars and position 6 shows a more icon that
	 * opens the full likes list.
	 */
	class DapeiDetailGridAdapter extends BaseAdapter {

		private ArrayList<User0721> gridItems = new ArrayList<User0721>();
		/**
		 * Callers that change gridItems directly must also reset count and call
		 * notifyDataSetChanged, as the like handlers and tasks do.
		 */
		private int count = 0;

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public User0721 getItem(int position) {
			return gridItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.commondapei_gridadapter, null);
				}
				ImageView image_poster = (ImageView) convertView
						.findViewById(R.id.dapei_detail_grid);
				// Position 6 always shows the more icon when the grid has at least seven entries,
				// even with exactly seven likers.
				if (position == 6) {
					image_poster.setImageResource(R.drawable.more_icon);
					image_poster.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									DetailallLikesActivity.class);
							intent.putExtra("object", "dapei");
							intent.putExtra("id", item1.getDapei_id());
							startActivity(intent);
						}
					});
				} else {
					imageLoader.displayImage(gridItems.get(position).avatar_img_small,
							image_poster, options, animateFirstListener);
					image_poster.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, OthersHomepageActivity.class);
							intent.putExtra("UserId", gridItems.get(position).user_id);
							intent.putExtra("UserName", gridItems.get(position).name);
							startActivity(intent);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * The count comes out as min(total, 7) in both branches. For example, adding 4 to an empty
		 * grid gives 4, and adding 9 gives 7. The caller must notify afterwards.
		 */
		public void addItems(ArrayList<User0721> items) {
			gridItems.addAll(items);
			if (items.size() < 7) {
				count = Math.min(gridItems.size(), 7);
			} else if (items.size() >= 7) {
				count = 7;
			}
		}

	}
	/**
	 * Sends the like POST with params[0] as the URL and params[1] as the JSON body; a null result
	 * counts as failure.
	 */
	private class LikeTask extends AsyncTask<String, Integer, String> {

		private String name;

		public LikeTask(String name) {

			this.name = name;

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForPostResult(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Rolls back only if the current user is still first in the grid, so an unlike made in
			// the meantime is not undone a second time.
			if (result == null && adapter.getCount() > 0
					&& adapter.getItem(0).user_id.equals(myApplication.myDaldaVo.getId())) {
				adapter.gridItems.remove(0);
				adapter.count = Math.min(adapter.gridItems.size(), 7);
				adapter.notifyDataSetChanged();
				item1.setLikes_count((Integer.parseInt(item1.getLikes_count()) - 1) + "");
				item1.setLike_id("0");
				like_count.setText(item1.getLikes_count() + "人喜欢");
				selection_like.setImageResource(R.drawable.seletion_unlike);
			}
		}
	}
	/**
	 * Sends the unlike GET with params[0] as the URL; a null result counts as failure.
	 */
	private class UnLikeTask extends AsyncTask<String, Integer, String> {

		private String name;

		public UnLikeTask(String name) {

			this.name = name;

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForResult(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Puts the user's like back only if they are not already first, which mirrors the
			// check in LikeTask.
			if (result == null && (adapter.getCount() == 0
					|| !adapter.getItem(0).user_id.equals(myApplication.myDaldaVo.getId()))) {
				User0721 user0721 = new User0721();
				user0721.user_id = myApplication.myDaldaVo.getId();
				user0721.avatar_img_small = myApplication.myDaldaVo.getHeadUrl();
				adapter.gridItems.add(0, user0721);
				adapter.count = Math.min(adapter.gridItems.size(), 7);
				adapter.notifyDataSetChanged();
				item1.setLikes_count((Integer.parseInt(item1.getLikes_count()) + 1) + "");
				item1.setLike_id(user0721.user_id);
				like_count.setText(item1.getLikes_count() + "人喜欢");
				selection_like.setImageResource(R.drawable.seletion_like);
			}
		}
	}
	/**
	 * Builds a body shaped as {"like":{"target_type":"Item","target_id":itemId}}. On a
	 * JSONException it logs the error and returns the stringer's current text.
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
}

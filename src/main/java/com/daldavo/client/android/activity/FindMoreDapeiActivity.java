/*
 * Shows a multi-column list of dapei recommendations for the sku_id passed in the starting intent.
 * Pages of 10 are fetched on a background task and appended to the adapter. Reaching the bottom of
 * the list, once the finger is off the screen, requests the next page, and an empty page stops
 * further loading. Each row has a like toggle that posts or deletes a like and updates its Dapei
 * in place. Tapping a row's image opens a detail screen for a result, and result code 300 copies
 * the like id and count back into the remembered row.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 搭配列表
 *
 */
public class FindMoreDapeiActivity extends BaseActivity implements PLA_AbsListView.OnScrollListener {

	/**
	 * Number of the last requested page. It starts at 1 and is raised before each further request.
	 * onPostExecute reads it to tell an empty first page apart from the end of the list.
	 */
	private int page = 1;
	/**
	 * Set by onScroll when the last item is visible, and cleared once the next page has been
	 * requested.
	 */
	private boolean isLastRow = false;
	private MultiColumnListView mAdapterView = null;// 列表
	private String sku_id;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private BaseApplication myApplication;
	private ArrayList<Dapei> items;
	private LoadingProcessDialog loading;
	private DapeiListViewAdapter adapter;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * True while more pages may exist. It becomes false after a page comes back null or empty, and
	 * from then on scrolling no longer requests pages.
	 */
	private boolean footerState;
	/**
	 * Allows only one next-page request in flight. It is set before dispatch and cleared in
	 * onPostExecute, or right away if dispatch throws.
	 */
	private boolean isLoadingPage = false;

	// 默认则返回键监听
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findmore_dapei);
		View mNavBackBtn = findViewById(R.id.sjb_left_corner);
		// The layout may lack the back button, so a missing view is skipped.
		if (mNavBackBtn != null) {
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		}
		myApplication = (BaseApplication) getApplication();
		// 获取前一个activity传递过来的值
		Intent intent = getIntent();
		try {
			sku_id = intent.getStringExtra("sku_id");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Without a sku_id nothing is wired: there is no adapter, no scroll listener and no
		// request. findView must run first because it assigns mAdapterView, which is used on the
		// next lines.
		if (!StringUtils.isEmpty(sku_id)) {
			findView();
			initAdapter();
			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			init();
		}
	}

	// 初始化界面和调用查询搭配的方法
	private void init() {
		try {
			// The loading dialog is shown only for the first page. onPostExecute dismisses it
			// after every page.
			loading = new LoadingProcessDialog(this);
			loading.show();
			// Asks for 10 items of the current page, authenticated with the application's access
			// token.
			String findDapeiUrl = "http://api.dapei.example:8080/dapeis/recommend.json?sku_id=" + sku_id + "&page=" + page + "&limit=10&token="
					+ myApplication.myDaldaVo.getAccessToken();
			try {
				AsyncTaskExecutor.executeConcurrently(new FindDapeiTask(String.valueOf(System.currentTimeMillis())), findDapeiUrl);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// 初始化adapter
	private void initAdapter() {
		try {
			// This list becomes the adapter's backing store, and every later page is appended to
			// it through addItems.
			ArrayList<Dapei> items = new ArrayList<Dapei>();
			adapter = new DapeiListViewAdapter(items);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void findView() {
		try {
			mFooterView = new ListViewFooterLinearLayout(this);
			mAdapterView = (MultiColumnListView) findViewById(R.id.findmore_list);
			mAdapterView.addFooterView(mFooterView, null, false);
			// Enables paging in onScrollStateChanged until a page comes back empty.
			footerState = true;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 6, visibleItemCount 4 and totalItemCount 10 give 6 + 4 == 10,
		// so the bottom has been reached. The totalItemCount > 1 test ignores a list holding one
		// item or fewer.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
			try {
				isLastRow = true;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		try {
			// Loads only after the gesture leaves touch-scroll (idle or fling), with the bottom
			// reached, more pages expected and no request pending.
			if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL && footerState && !isLoadingPage) {
				mFooterView.setState(2);
				// Raised before building the request so it asks for the next page. It is not
				// lowered if dispatch throws.
				++page;
				String findDapeiUrl = "http://api.dapei.example:8080/dapeis/recommend.json?sku_id=" + sku_id + "&page=" + page + "&limit=10&token="
						+ myApplication.myDaldaVo.getAccessToken();
				try {
					isLoadingPage = true;
					AsyncTaskExecutor.executeConcurrently(new FindDapeiTask(String.valueOf(System.currentTimeMillis())), findDapeiUrl);
				} catch (Exception e) {
					isLoadingPage = false;
					LogUtils.e(e.getMessage(), e);
				}
				// Cleared so the next page needs a fresh bottom hit reported by onScroll.
				isLastRow = false;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// 查找搭配任务
	private class FindDapeiTask extends AsyncTask<String, Integer, ArrayList<Dapei>> {
		private String name;

		public FindDapeiTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			// Fetches and parses the list off the UI thread, passing 1 as the second argument. The
			// result may be null.
			return HttpJSONParse.getDapei(params[0], 1);
		}

		@Override
		protected void onPostExecute(ArrayList<Dapei> result) {
			try {
				// Cleared first so later pages can still be requested even if the code below
				// throws.
				isLoadingPage = false;
				if (loading != null) {
					loading.dismiss();
				}
				mAdapterView.setVisibility(View.VISIBLE);

				// On the first page, a null or empty result hides the list and shows the no-result
				// view. The else branch below also runs and ends paging.
				if (page == 1) {
					if (result == null || result.size() == 0) {
						mAdapterView.setVisibility(View.GONE);
						findViewById(R.id.more_search_no_result).setVisibility(View.VISIBLE);
					}
				}
				if ((result != null) && (result.size() > 0)) {
					adapter.addItems(result);
					adapter.notifyDataSetChanged();// 更新适配器
				} else {
					// An empty page sets the footer to state 0 and turns off footerState, so no
					// further pages are requested.
					mFooterView.setState(0);
					footerState = false;
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/***
	 *  
	 * 详情页面点击查看详情按钮时，需要设置的返回结果更新list<dapei>相应的item的数据 
	 * 
	 */
	private int DapeiSelectedPosition = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 300 is handled. data must carry LikeId and LikesCount strings, applied
		// to DapeiSelectedPosition, which is recorded when the detail screen opens. A null data
		// throws inside the try and is only logged.
		switch (resultCode) {
		case 300:
			try {
				String like_id = data.getStringExtra("LikeId");
				String like_count = data.getStringExtra("LikesCount");
				adapter.setLikeId(DapeiSelectedPosition, like_id,like_count);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				try {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e1) {
					LogUtils.e(e1.getMessage(), e1);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * 搭配列表的listview的adapter的类
	 * 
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
			// The row id is simply its position in the backing list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder listviewItem;
			try {
				// A view holder is cached in the tag: child views are looked up once when
				// inflating and reused when a row is recycled.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.listview_item_dapei5, null);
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
				// dp is final so the avatar listener can capture it. The picture and its width and
				// height strings come from the first img_urls_large entry. An empty list or a
				// non-numeric size throws, is caught below, and returns the row only partly bound.
				final Dapei dp = items.get(position);
				// 显示搭配图片
				imageLoader.displayImage(dp.getImg_urls_large().get(0).getImg_url(), listviewItem.listItemDapeiImg, options, animateFirstListener);
				// 设置图片宽高
				listviewItem.listItemDapeiImg.setImageWidth(Integer.parseInt(dp.getImg_urls_large().get(0).getWidth()));
				listviewItem.listItemDapeiImg.setImageHeight(Integer.parseInt(dp.getImg_urls_large().get(0).getHeight()));
				// A new listener is created on each bind so it carries the row's current position.
				listviewItem.listItemDapeiImg.setOnClickListener(new DapeiListListener(position));
				// 显示点赞数
				listviewItem.listItemDapeiLike.setText(dp.getLikes_count());
				// 显示名字
				listviewItem.listItemDapeiUsername.setText(dp.getUser().getDisplay_name());
				// Tapping the avatar opens the poster's homepage with their user id and name.
				listviewItem.listItemDapeiUserAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(FindMoreDapeiActivity.this, OthersHomepageActivity.class);
						intent.putExtra("UserId", dp.getUser().getUser_id());
						intent.putExtra("UserName", dp.getUser().getName());
						startActivity(intent);
					}
				});
				// 显示点赞
				if (!items.get(position).getLike_id().equals("0")) {
					// A like_id other than "0" means the row is liked, and that id is what
					// UnLikeTask deletes.
					listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_like_btn);
				} else {
					listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
				}
				// The listener captures the likes_count string from bind time, parsed once in its
				// constructor.
				listviewItem.listItemDapeiLikeImg.setOnClickListener(new LikeListener(position, listviewItem.listItemDapeiLikeImg, listviewItem.listItemDapeiLike, dp.getLikes_count()));
				imageLoader.displayImage(dp.getUser().getAvatar_img_small(), listviewItem.listItemDapeiUserAvatar, options, animateFirstListener);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		// 设置点赞操作
		public void setLikeId(int position,String likeId,String likeCount) {
			// Called from onActivityResult, and the caller must call notifyDataSetChanged
			// afterwards.
			items.get(position).setLike_id(likeId);
			items.get(position).setLikes_count(likeCount);
		}

		public void addItem(Dapei item) {
			items.add(item);
		}

		public void addItems(ArrayList<Dapei> items) {
			// The parameter shadows the field, so this.items is the adapter's own list. New rows
			// are appended after existing ones in order.
			this.items.addAll(items);
		}

		public void clean() {
			if (!items.isEmpty()) {
				items.clear();
			}
		}

		public String getItemsId(int position) {
			return items.get(position).getDapei_id();
		}
		/**
		 * 
		 * 替换指定位置的搭配并刷新列表
		 * 
		 */
		public void UpdatePosition(int position, Dapei dapei) {
			try {
				// A position outside the list throws, which is logged, and no refresh happens.
				items.set(position, dapei);
				notifyDataSetChanged();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		// 生成点赞操作请求的json串
		private String generateJsonRequest(String itemId) {
			// Builds a nested object. For itemId "42" the result is
			// {"like":{"target_type":"Item","target_id":"42"}}. On JSONException it returns
			// whatever was written so far.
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
		// 列表项中放置的元素
		private final class ListViewHolder {
			ScaleImageView listItemDapeiImg;
			CircleImageView listItemDapeiUserAvatar;
			ImageButton listItemDapeiLikeImg;
			TextView listItemDapeiUsername;
			TextView listItemDapeiLike;
		}
		// 搭配图片点击监听
		class DapeiListListener implements View.OnClickListener {

			private int position;

			public DapeiListListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindMoreDapeiActivity.this, DeployDetailFragmentActivity.class);
				intent.putExtra("Position", position);
				// Remembered so onActivityResult updates this row. The cast requires Dapei to
				// implement Serializable, and request code 1 is used.
				DapeiSelectedPosition = position;
				Bundle bundle = new Bundle();
				// 没有使用json传递
				bundle.putSerializable("Dapei", (Serializable) items.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		}
		/**
		 * 
		 * 点赞相应的监听实现
		 * 
		 */
		class LikeListener implements View.OnClickListener {
			int position;
			ImageButton btnLike;
			TextView dapeiLikeCount;
			/**
			 * Local copy of the row's like count. LikeTask raises it and UnLikeTask lowers it,
			 * each writing it back to both the label and the item.
			 */
			int count;

			public LikeListener(int position, ImageButton btnLike, TextView dapeiLikeCount, String count) {
				this.position = position;
				this.btnLike = btnLike;
				this.dapeiLikeCount = dapeiLikeCount;
				// Trims before parsing. A non-numeric count throws here, inside getView's try
				// block.
				this.count = Integer.parseInt(count.trim());
			}

			@Override
			public void onClick(View v) {
				// Disabled to block repeat taps. Each task result and each early failure path
				// re-enables it.
				btnLike.setEnabled(false);
				try {
					// Without a token, a short toast is shown, the button is re-enabled and the
					// login screen opens.
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						// 取得token
						String token = myApplication.myDaldaVo.getAccessToken();
						String url;
						// A like_id of "0" posts a new like. Any other value deletes the existing
						// like by that id.
						if (items.get(position).getLike_id().equals("0")) {
							url = "http://api.dapei.example:8080/social/likes.json?token=" + token;
							String jr = generateJsonRequest(items.get(position).getDapei_id());
							// The liked look is shown at once, and LikeTask restores the unliked
							// look if the request fails.
							btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
							// 点赞操作动画
							Animation heartbeatLike = AnimationUtils.loadAnimation(FindMoreDapeiActivity.this, R.anim.heartbeat_like);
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
								// The url and the JSON body arrive in doInBackground as params[0]
								// and params[1].
								AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System.currentTimeMillis()), position, btnLike), url, jr);

							} catch (Exception e) {
								btnLike.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							url = "http://api.dapei.example:8080/social/likes/" + items.get(position).getLike_id() + ".json?token=" + token;
							// The unliked look is shown at once, and UnLikeTask restores the liked
							// look if the request fails.
							btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
							// 取消点赞操作动画
							Animation heartbeatLike = AnimationUtils.loadAnimation(FindMoreDapeiActivity.this, R.anim.heartbeat_like);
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
								// A delete needs only the url, with the like id in its path.
								AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis()), position, btnLike), url);
							} catch (Exception e) {
								btnLike.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							}
						}
					} else {
						showShortToast("尚未登录");
						btnLike.setEnabled(true);
						startActivity(new Intent(FindMoreDapeiActivity.this, LoginActivity.class));
					}
				} catch (Exception e) {
					btnLike.setEnabled(true);
					LogUtils.e(e.getMessage(), e);

				}
			}
			/**
			 * 
			 * 点赞任务
			 * 
			 */
			private class LikeTask extends AsyncTask<String, Integer, String> {
				private String name;
				private View view;
				int position;

				public LikeTask(String name, int position, View view) {
					this.name = name;
					this.position = position;
					this.view = view;
				}

				protected String doInBackground(String... params) {
					String result;
					// Posts the JSON body. A null result is handled in onPostExecute.
					result = HttpJSONParse.connectionForPostResult(params[0], params[1]);
					return result;
				}

				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							int resultInt;
							// The response must be JSON with an integer "result", where 0 means
							// success and 1 means the like was refused.
							resultInt = new JSONObject(result).getInt("result");
							if (resultInt == 0) {
								// Stores the new like id so a later tap deletes it. The count goes
								// up, for example 7 becomes 8, in both the label and the item.
								String id = new JSONObject(result).getJSONObject("like").getString("id");
								items.get(position).setLike_id(id);
								count++;

								dapeiLikeCount.setText(count + "");
								items.get(position).setLikes_count(count + "");
								view.setEnabled(true);
							} else if (resultInt == 1) {
								view.setEnabled(true);
								view.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
								new JSONObject(result).getString("error");
							}
						} catch (JSONException e) {
							// Unparseable JSON, a missing "result" or a null response restores the
							// unliked look and re-enables the button.
							view.setEnabled(true);
							view.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
							LogUtils.e(e.getMessage(), e);

						}
					} else {
						view.setEnabled(true);
						view.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
					}
				}
			}
			/**
			 * 
			 * 取消点赞任务
			 */
			private class UnLikeTask extends AsyncTask<String, Integer, String> {
				private String name;
				private View view;
				int position;

				public UnLikeTask(String name, int position, View view) {
					this.name = name;
					this.position = position;
					this.view = view;
				}

				protected String doInBackground(String... params) {
					String result;
					// Sends a delete request to the url with no body.
					result = HttpJSONParse.connectionForDeleteResult(params[0]);
					return result;

				}

				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							int resultInt;
							resultInt = new JSONObject(result).getInt("result");
							if (resultInt == 0) {
								// "0" marks the row as not liked. The count goes down, for example
								// 8 becomes 7.
								items.get(position).setLike_id("0");
								count--;
								dapeiLikeCount.setText(count + "");
								items.get(position).setLikes_count(count + "");
								view.setEnabled(true);
							} else if (resultInt == 1) {
								view.setEnabled(true);
								view.setBackgroundResource(R.drawable.dapei_list_like_btn);
								new JSONObject(result).getString("error");
							}
						} catch (JSONException e) {
							// Unparseable JSON or a null response restores the liked look and
							// re-enables the button.
							view.setEnabled(true);
							view.setBackgroundResource(R.drawable.dapei_list_like_btn);
							LogUtils.e(e.getMessage(), e);

						}
					} else {
						view.setEnabled(true);
						view.setBackgroundResource(R.drawable.dapei_list_like_btn);
					}
				}
			}
		}
	}
}

/*
 * Shows brands fetched page by page from a JSON endpoint in a multi-column list, with endless
 * scrolling, a filter and search screen, and a like toggle on each brand. onCreate wires the views
 * and then clicks the clear-search button, which empties the adapter and starts the first
 * ContentTask. Each ContentTask fetches one page off the main thread and appends it to
 * BrandSinksAdapter; reaching the end of the list bumps page and fetches the next one until an
 * empty page turns paging off. cleanItems and listGeneration make results from requests started
 * before a reset get dropped. Like and unlike buttons flip at once and send a POST or DELETE, and
 * the row is redrawn from the stored like id when the request does not succeed.
 */
package com.daldavo.client.android.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Brand;
import com.daldavo.client.android.fragmentactivity.BrandDetailsFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Activity that lists brands and is its own scroll listener, so paging is driven from onScroll and
 * onScrollStateChanged below.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BrandSinksActivity extends BaseActivity implements PLA_AbsListView.OnScrollListener{
	
	private LinearLayout search_view;
	private LoadingProcessDialog loading;
	private int totalCount;
	/**
	 * 1-based page number appended to url for each request; reset to 1 by cleanItems before a new
	 * list is loaded.
	 */
	private int page = 1;
	private int count = 0;	//存储api获取到的对象个数
	/**
	 * True while further pages may exist; set false once a page comes back null or empty, which
	 * stops onScrollStateChanged from requesting more.
	 */
	private boolean footerState;
	/**
	 * Keeps a second page request from firing while one is in flight; set when a next page is
	 * requested and cleared in ContentTask.onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * Bumped by cleanItems on each reset of the list; every ContentTask copies it when built and
	 * discards its result if the value has moved on since.
	 */
	private int listGeneration;
	private BaseApplication myApplication;
	private BrandSinksAdapter adapter;
	private MultiColumnListView mListView = null;
	private ListViewFooterLinearLayout mFooterView;
	private View no_result;
	private TextView search_text;
	private ImageButton search_chahao;
	/**
	 * Request prefix ending in "page=", so each request is url + page, for example the prefix plus
	 * "3" for the third page.
	 */
	private String url;
	private View brandFilter;
	
	/**
	 * Hides the button and flips stack-from-bottom on and then off, so the list lays itself out
	 * again from its first row.
	 */
	@OnClick(R.id.scroll_to_top)
	public void mListViewScrollToTop(View view){
		try {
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
	
	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null before that call.
	 */
	@ViewInject(R.id.scroll_to_top)
	private View scrollToTop;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_sinks);
		// Injection has to follow setContentView, since the annotated views are looked up in the
		// inflated layout.
		ViewUtils.inject(this);
		myApplication = ((BaseApplication) getApplication());
		try {
			View mNavBackBtn = findViewById(R.id.sjb_left_corner);
			if (mNavBackBtn != null) {
				mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
			}
			
			brandFilter = findViewById(R.id.sjb_right_corner);
			brandFilter.setOnClickListener(brandFilterOnClickListener);
			// The dialog stays up until a ContentTask finishes; every ContentTask dismisses it in
			// onPostExecute, even one whose result is then dropped.
			loading = new LoadingProcessDialog(this);
			loading.show();
			ArrayList<Brand> brandList = new ArrayList<Brand>();
			mListView = (MultiColumnListView) findViewById(R.id.brandsinks_listview);
			adapter = new BrandSinksAdapter(brandList);
			mFooterView = new ListViewFooterLinearLayout(BrandSinksActivity.this);
			// Footer is added before setAdapter and is not selectable; its loading and end states
			// are switched with setState.
			mListView.addFooterView(mFooterView, null, false);
			footerState = true;
			mListView.setAdapter(adapter);
			mListView.setOnScrollListener(this);
			search_view = (LinearLayout) findViewById(R.id.search_view);
			search_view.setVisibility(View.GONE);
			search_text = (TextView) findViewById(R.id.search_text);
			search_chahao = (ImageButton) findViewById(R.id.search_chahao);
			no_result = findViewById(R.id.more_search_no_result);
			// Clear-search button: hides the search bar, empties the list and reloads page 1 from
			// the default url built by setData.
			search_chahao.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					search_view.setVisibility(View.GONE);
					adapter.cleanItems();
					page = 1;
					setData();
				}
			});

			
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Clicking the button here performs the initial load, so the first page goes through the
		// same reset path as clearing a search.
		search_chahao.performClick();
	}

	/**
	 * Rebuilds url from the default endpoint, inserting the access token when one exists, and
	 * fetches the current page; it is reached only through the clear-search path, so page is 1
	 * there.
	 */
	private void setData() {
		url = "http://www.brandapp.example:8080/brand_admin/brands/info/index.json?sort=hot&page=";
		if (myApplication.myDaldaVo.isAccessTokenExist()) {
			String token = myApplication.myDaldaVo.getAccessToken();
			 url = "http://www.brandapp.example:8080/brand_admin/brands/info/index.json?sort=hot&token="
					+ token + "&page=";
		}
		try {
			// The timestamp only names the task; the single parameter is the full page url.
			AsyncTaskExecutor.executeConcurrently(
					new ContentTask(String.valueOf(System.currentTimeMillis())),
					url + page);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 点赞请求
	 */
	private String generateJsonRequest(String brandId) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value("Brand");
			js.key("target_id").value(brandId);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}

		return js.toString();
	}

	// 滚动状态
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Index one past the last visible row; for example first 20 plus 8 visible gives 28, above
		// 26, so the scroll-to-top button shows.
		int lastVisibleItem = firstVisibleItem + visibleItemCount;

		try {
			if (lastVisibleItem > 26) {
				scrollToTop.setVisibility(View.VISIBLE);
			} else {
				scrollToTop.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Marks the end only when the last row is on screen and the list holds more than one row,
		// so a list with a single row does not trigger paging.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			// 已经到底
			isLastRow = true;
		}

	}

	/**
	 * Set by onScroll when the end is visible and cleared once a next-page request has started.
	 */
	boolean isLastRow = false;

	// 滚动方式
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Loads the next page when the end was reached, the finger is no longer dragging, more
		// pages may exist and no request is pending; after page 1 this requests url + 2.
		if (isLastRow && scrollState != PLA_AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && footerState && !isLoading) {
			// Footer goes to state 2 while the request runs; ContentTask sets state 0 once a page
			// comes back empty.
			mFooterView.setState(2);
			isLoading = true;
				page++;
				try {
					AsyncTaskExecutor.executeConcurrently(
							new ContentTask(String.valueOf(System
									.currentTimeMillis())), url + page);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			isLastRow = false;
		}

	}

	/** 导航条返回按钮处理 */
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Opens BrandCategoryActivity; its result codes 1 and 2 carry a new url and search text,
	 * handled in onActivityResult.
	 */
	final View.OnClickListener brandFilterOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(BrandSinksActivity.this, BrandCategoryActivity.class), 1);
		}
	};

	/**
	 * Adapter over a brand list the activity fills; rows are bound from Brand objects, and the
	 * like state of each row lives in that brand's like id.
	 */
	public class BrandSinksAdapter extends BaseAdapter {

		private ArrayList<Brand> items;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		// 构造器
		public BrandSinksAdapter(ArrayList<Brand> items) {
			this.items = items;

		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ListViewHolder listviewItem;
			// View-holder pattern: children are looked up once when a row is inflated and reused
			// through the tag when the view is recycled.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.brand_sinks_lisitem, null);
				listviewItem = new ListViewHolder();
				listviewItem.mTitleName = ((TextView) convertView
						.findViewById(R.id.list_item_brand_name));
				listviewItem.mTitleDesc = ((TextView) convertView
						.findViewById(R.id.list_item_brand_desc));
				listviewItem.mBrandImgImageView = ((ScaleImageView) convertView
						.findViewById(R.id.list_item_brand_img));
				listviewItem.mBrandImgImageView.setImageWidth(242);
				listviewItem.mBrandImgImageView.setImageHeight(180);
				listviewItem.mBrandFollow = convertView
						.findViewById(R.id.grid_item_brand_follow);
				listviewItem.mBrandUnFollow = convertView
						.findViewById(R.id.grid_item_brand_unfollow);
				listviewItem.is_v = convertView.findViewById(R.id.is_v);
				convertView.setTag(listviewItem);
			} else {
				listviewItem = (ListViewHolder) convertView.getTag();
			}
			//判断该品牌是否是认证品牌
			try {
				// Only the exact string "1" shows the badge; a null value throws here and is
				// logged, leaving the badge as it was.
				if (items.get(position).getIs_v().equals("1")) {
					listviewItem.is_v.setVisibility(View.VISIBLE);
				} else {
					listviewItem.is_v.setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			imageLoader.displayImage(
					items.get(position).getWide_half_campaign_img(),
					listviewItem.mBrandImgImageView, options,
					animateFirstListener);
			listviewItem.mTitleName.setText(items.get(position).getName());
			listviewItem.mTitleDesc.setText(items.get(position).getBrief());
		try {
			// Buttons are set only when logged in: like id "0" means not liked and shows follow,
			// any other id shows unfollow. Without a token both keep their current visibility.
			if (myApplication.myDaldaVo.isAccessTokenExist()) {
				if (!items.get(position).getLike_id().equals("0")) {
					listviewItem.mBrandUnFollow.setVisibility(View.VISIBLE);
					listviewItem.mBrandFollow.setVisibility(View.GONE);
				} else {
					listviewItem.mBrandUnFollow.setVisibility(View.GONE);
					listviewItem.mBrandFollow.setVisibility(View.VISIBLE);

				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
			
			// Remembers the tapped position so onActivityResult for request 1001 can write the
			// returned like id back to that brand.
			listviewItem.mBrandImgImageView
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(BrandSinksActivity.this,
									BrandDetailsFragmentActivity.class);
							BrandSinksActivity.this.BrandSelectedPosition = position;
							intent.putExtra("BrandId", items.get(position).getBrand_id());
							startActivityForResult(intent, 1001);
						}
					});
			// Both buttons get fresh listeners on every bind, so a recycled row acts on its
			// current position.
			listviewItem.mBrandFollow
					.setOnClickListener(new BrandLikeListener(position,
							listviewItem.mBrandUnFollow));
			listviewItem.mBrandUnFollow
					.setOnClickListener(new BrandUnLikeListener(position,
							listviewItem.mBrandFollow));

			return convertView;
		}
		
		/**
		 * Stores the like id and redraws, so the row's buttons follow the stored value.
		 */
		private void setLikeId(int position, String like_id) {
			try {
				items.get(position).setLike_id(like_id);
				notifyDataSetChanged();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		
		/**
		 * 清除数据
		 */
		private void cleanItems(){
			if (!items.isEmpty()) {
				items.clear();
			}
			notifyDataSetChanged();
			listGeneration++;
			footerState = true;
			isLoading = false;
			page = 1;
		}

		/**
		 * Appends without redrawing; the caller runs notifyDataSetChanged afterwards.
		 */
		public void addItems(ArrayList<Brand> items) {
			this.items.addAll(items);
		}

		private final class ListViewHolder {
			ScaleImageView mBrandImgImageView;
			TextView mTitleName;
			TextView mTitleDesc;
			View mBrandFollow;
			View mBrandUnFollow;
			View is_v;
		}

		/**
		 * Swaps the buttons before the request returns, then decides by the stored like id rather
		 * than by which button was tapped: "0" posts a new like, any other id deletes that like.
		 * Without a token it shows a message and opens LoginActivity.
		 */
		class BrandLikeListener implements View.OnClickListener {

			private View mBrandUnFollow;
			int position;

			public BrandLikeListener(int position, View mBrandUnFollow) {
				this.mBrandUnFollow = mBrandUnFollow;
				this.position = position;
			}

			public void onClick(View v) {
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						v.setVisibility(View.GONE);
						mBrandUnFollow.setVisibility(View.VISIBLE);
						String token = myApplication.myDaldaVo
								.getAccessToken();
						if (items.get(position).getLike_id()
										.equals("0")) {
							String url = "http://www.brandapp.example:8080/social/likes.json?token="
									+ token;
							String jr = generateJsonRequest(items.get(
									position).getBrand_id());
							try {
								AsyncTaskExecutor.executeConcurrently(
										new LikeTask(String.valueOf(System
												.currentTimeMillis()), position),
										url, jr);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}

						} else {
							String url = "http://www.brandapp.example:8080/social/likes/"
									+ items.get(position)
											.getLike_id()
									+ ".json?token="
									+ token;
							try {
								AsyncTaskExecutor.executeConcurrently(
										new UnLikeTask(String.valueOf(System
												.currentTimeMillis()),position), url);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(BrandSinksActivity.this,
								LoginActivity.class));
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}

		/**
		 * Same steps as BrandLikeListener with the buttons reversed; which request is sent still
		 * depends only on the stored like id.
		 */
		class BrandUnLikeListener implements View.OnClickListener {

			private View mBrandFollow;
			int position;

			public BrandUnLikeListener(int position, View mBrandFollow) {
				this.mBrandFollow = mBrandFollow;
				this.position = position;
			}

			public void onClick(View v) {
			try {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					v.setVisibility(View.GONE);
					mBrandFollow.setVisibility(View.VISIBLE);
					String token = myApplication.myDaldaVo
							.getAccessToken();
						if (items.get(position).getLike_id()
									.equals("0")) {
							String url = "http://www.brandapp.example:8080/social/likes.json?token="
									+ token;
							String jr = generateJsonRequest(items.get(
									position).getBrand_id());
							try {
								AsyncTaskExecutor.executeConcurrently(
										new LikeTask(String.valueOf(System
												.currentTimeMillis()), position),
										url, jr);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}

						} else {
							String url = "http://www.brandapp.example:8080/social/likes/"
									+ items.get(position)
											.getLike_id()
									+ ".json?token="
									+ token;
							try {
								AsyncTaskExecutor.executeConcurrently(
										new UnLikeTask(String.valueOf(System
												.currentTimeMillis()), position),
										url);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
				} else {
					showShortToast("尚未登录");
					startActivity(new Intent(BrandSinksActivity.this,
							LoginActivity.class));

				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			}
		}

		/**
		 * Posts the like body (url, json) and on result 0 stores the returned like.id, which the
		 * already-swapped buttons match. On result 1 or no response the id stays "0", so
		 * notifyDataSetChanged redraws the row back to the follow button.
		 */
		private class LikeTask extends AsyncTask<String, Integer, String> {

			private String name;
			int position;

			public LikeTask(String name, int position) {
				this.name = name;
				this.position = position;
			}

			@Override
			protected String doInBackground(String... params) {
				return HttpJSONParse.connectionForPostResult(
						params[0], params[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						int resultInt = new JSONObject(result).getInt("result");
						if (resultInt == 0) {
							String id = new JSONObject(result).getJSONObject(
									"like").getString("id");
							items.get(position).setLike_id(id);
							showShortToast("已加入收藏");
						} else if (resultInt == 1) {
							notifyDataSetChanged();
							new JSONObject(result).getString("error");
						}
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					notifyDataSetChanged();
				}
			}
		}
		
		

		/**
		 * Sends DELETE to the like url; result 0 resets the id to "0", while result 1 or no
		 * response redraws the row from the unchanged id, bringing the unfollow button back.
		 */
		private class UnLikeTask extends AsyncTask<String, Integer, String> {

			private String name;
			int position;

			public UnLikeTask(String name, int position) {
				this.name = name;
				this.position = position;
			}

			@Override
			protected String doInBackground(String... params) {
				return HttpJSONParse
						.connectionForDeleteResult(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						int resultInt = new JSONObject(result).getInt("result");
						if (resultInt == 0) {
							items.get(position).setLike_id("0");
							showShortToast("收藏已取消");
						} else if (resultInt == 1) {
							notifyDataSetChanged();
							new JSONObject(result).getString("error");
						}
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					notifyDataSetChanged();
				}
			}
		}

	}
	
	
	
	
	
	/**
	 * Loads one page of brands in the background and appends it to the adapter on the main thread.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Brand>> {

		private String name;
		/**
		 * Captured when the task is built on the main thread, so it reflects the list that was
		 * current when the request started.
		 */
		private final int generation = listGeneration;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			ArrayList<Brand> brandList = HttpJSONParse.getBrands(params[0], 1);
			totalCount = HttpJSONParse.getTotalCount();
			if(brandList != null){
				count+=brandList.size();
			}
			return brandList;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			if (loading != null) {
				loading.dismiss();
			}
			// A reset since this task started means its page belongs to an old list, so it is
			// dropped; the dialog has already been dismissed above.
			if (generation != listGeneration) {
				return;
			}
			isLoading = false;
			no_result.setVisibility(View.GONE);
			// The empty view appears only when the first page is empty; an empty later page just
			// ends paging.
			if (page == 1 && (result == null || result.size() == 0)) {
				no_result.setVisibility(View.VISIBLE);
			}
			try {
			if(result != null && result.size() != 0){
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}else{
				mFooterView.setState(0);
				footerState = false;
			}	
		} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

	}
	
	/**
	 * Row last tapped to open brand details; read when that screen returns with request code 1001.
	 */
	private int BrandSelectedPosition = 0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on result code, not request code: codes 1 and 2 come back from the filter
		// screen with a url and search text, reset the list and load page 1 from that url.
		switch (resultCode) {
		case 1:
			try {
				search_view.setVisibility(View.VISIBLE);
				search_text.setText("您搜索了：" + data.getStringExtra("search_info"));
				adapter.cleanItems();
				// Appending "&page=" lets paging add page numbers as with the default url; page is
				// 1 here after cleanItems.
				url = data.getStringExtra("url") + "&page=";
				AsyncTaskExecutor.executeConcurrently(
						new ContentTask(String.valueOf(System.currentTimeMillis())),
						url + page);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			break;
		case 2:
			try {
				search_view.setVisibility(View.VISIBLE);
				adapter.cleanItems();
				search_text.setText("您搜索了：" + data.getStringExtra("search_info"));
				url = data.getStringExtra("url") + "&page=";
				AsyncTaskExecutor.executeConcurrently(
						new ContentTask(String.valueOf(System.currentTimeMillis())),
						url + page);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			break;

		default:
			break;
		}
		
		/** 品牌详情返回值的处理 */
		if (requestCode == 1001) {
			try {
				String like_id = data.getStringExtra("brand_likeid");
				adapter.setLikeId(BrandSelectedPosition, like_id);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}


}

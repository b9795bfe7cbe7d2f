/*
 * Shows a two-column staggered feed of items fetched page by page from a search endpoint, with
 * pull-to-refresh, tap-to-retry on an empty result, load-more at the list end, and a search filter
 * returned from a category screen. Each request path builds a query from the location mode, city,
 * coordinates, optional filters and access token, then starts a ContentTask on a concurrent
 * executor. onPostExecute merges the results into the adapter and updates page, count and footer
 * state, which the scroll listener also reads. Tapping an item opens a detail screen, and its
 * result writes like and comment data back into that item. onActivityCreated must run first
 * because it wires the views, the adapter and the base URL before the first request.
 */
package com.daldavo.client.android.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.BabyCategoryActivity;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Tabbar2Fragment extends BaseFragment implements
		PLA_AbsListView.OnScrollListener {
	/**
	 * 标识ListView是否滚到底部
	 */
	boolean isLastRow = false;
	/** 记录页数 */
	private int page = 1;
	/** 用户所在城市编码 */
	private int cityId = 1;
	/** 加载数据量 */
	private int count = 0; //服务器返回的数据数
	/**
	 * Replaced by the server total after every response; load-more stops once count reaches it.
	 */
	private int totalCount;//服务器数据总数
	/** 定位方式代码 */
	private int locateCode = 0;
	/** 经度 */
	private double longitude = 121.27;
	/** 纬度 */
	private double latitude = 31.13;
	/** 地区 */
	private String dist;
	/** 街道 */
	private String street;
	/** 推荐 */
	private String recommend;
	/** 标签 */
	private int cId = -1;
	/** 搜索半径 */
	private int radius = -1;
	/** 最低价格 */
	private int lowPrice = -1;
	/** 最高价格 */
	private int highPrice = -1;
	/** 访问令牌 */
	private String token;
	/** 获取item Url资源地址 */
	private String localUrl = "";
	/** 瀑布流 */
	@ViewInject(R.id.pinterest_list)
	private MultiColumnPullToRefreshListView mMultiListView = null;
	/** 图片适配器 **/
	private Tabbar2BabyAdapter adapter = null;
	/**
	 * Root view inflated in onCreateView; onActivityCreated and findView look up child views
	 * through it, so it must be set before them.
	 */
	private View mView;
	/**
	 * Shown by onScroll once more than 18 positions have been reached, and hidden again by
	 * mListViewScrollToTop.
	 */
	@ViewInject(R.id.scroll_to_top)
	private View scrollToTop;
	private View mCategoryBtn;
	/** 分类按钮 */
	private final View.OnClickListener mCategoryBtnOnClickListener = new View.OnClickListener() {
		// Request code 2; onActivityResult reacts to resultCode 100 whatever the request code was.
		public void onClick(View v) {
			startActivityForResult(new Intent(getActivity(), BabyCategoryActivity.class), 2);
		}
	};
	/**
	 * Recreated on every init call; the empty-result retry reuses the current instance, and
	 * ContentTask dismisses it.
	 */
	private LoadingProcessDialog loading;
	private BaseApplication myApplication;
	@ViewInject(R.id.more_search_no_result)
	private View searchNoResult;
	private ListViewFooterLinearLayout mFooterView;
	private LinearLayout search_view;
	private TextView search_text;
	private ImageButton search_chahao;
	/**
	 * Set only by pull-to-refresh, so the next response clears the adapter before adding items and
	 * ends the refresh animation.
	 */
	private boolean onrefresh=false;
	/**
	 * Position of the last tapped item, read when the detail screen returns with request code
	 * 1001.
	 */
	private int DapeiSelectedPosition=0;
	private int updatedCount;
	private SjbMainFragmentActivity activity;
	@ViewInject(R.id.update_tip_view)
	private View updateTipView;
	@ViewInject(R.id.update_tip_text)
	private TextView updateTipText;
	/**
	 * Gates load-more; it becomes false when the server has no more items and is set back to true
	 * before every fresh first-page load.
	 */
	private boolean footerState;
	
	@OnClick(R.id.scroll_to_top)
	public void mListViewScrollToTop(View view){
		// Jumps to the first position and hides the button.
		try {
			mMultiListView.requestFocusFromTouch();
			mMultiListView.setSelection(0);
			scrollToTop.setVisibility(view.GONE);
			// Turns stack-from-bottom on if it was off, then always turns it off, so the list ends
			// in top-down mode.
			try {
				if(!mMultiListView.isStackFromBottom()){
					mMultiListView.setStackFromBottom(true);}
				mMultiListView.setStackFromBottom(false);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null)
			return null;
		mView = inflater.inflate(R.layout.sjb_tabbar_2_view, null);
		// Fills the @ViewInject fields and binds the @OnClick method from the inflated root, so
		// those fields are null until this runs.
		ViewUtils.inject(this, mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			myApplication = (BaseApplication) getActivity().getApplication();
			activity = (SjbMainFragmentActivity) getActivity();
			// Order matters: the adapter must exist before setAdapter, and localUrl must be set
			// before init builds the first URL from it.
			mCategoryBtn = mView.findViewById(R.id.header_title_right);
			mCategoryBtn.setOnClickListener(mCategoryBtnOnClickListener);

			findView();
			initAdapter();
			mMultiListView.setAdapter(adapter);
			mMultiListView.setOnScrollListener(this);
			localUrl = "http://www.mall-feed.example:8080/item/info/search.json?";
			init();
			 setListener();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	
	
	
	
	protected void findView() {
		mMultiListView = (MultiColumnPullToRefreshListView)mView.findViewById(R.id.pinterest_list);
		// The footer is added as a non-selectable row; ContentTask and onScrollStateChanged switch
		// its state.
		mFooterView = new ListViewFooterLinearLayout(getActivity());
		mMultiListView.addFooterView(mFooterView, null, false);
		search_view=(LinearLayout)mView.findViewById(R.id.search_view);
		search_text=(TextView)mView.findViewById(R.id.search_text);
		search_chahao=(ImageButton)mView.findViewById(R.id.search_chahao);
		footerState = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Copies a like id, changed elsewhere and stored on the activity, into the item at the
		// stored position. This assumes the position is still within the current list.
		if(activity.getItemLikePosition() != -1&&adapter!=null&&adapter.getCount() != 0){
			Item mTemp = (Item) adapter.getItem(activity.getItemLikePosition());
			mTemp.setLike_id(activity.getItemLikeId());
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * 新建适配器
	 */
	private void initAdapter() {
		ArrayList<Item> items = new ArrayList<Item>();
		adapter = new Tabbar2BabyAdapter(items);
	}

	/**
	 * 设置请求参数并发起网络请求
	 */
	private void init() {
		// Resets count but not page, so callers that want the first page set page to 1 before
		// calling. The dialog stays up until ContentTask dismisses it.
		loading = new LoadingProcessDialog(getActivity());
		count = 0;
		loading.show();
		// 判断定位方式
		cityId = myApplication.getCityId();
		token=myApplication.myDaldaVo.getAccessToken();
		locateCode = activity.getLocateCode();
		longitude = myApplication.getmLocation().getLongitude();
		latitude = myApplication.getmLocation().getLatitude();
		String url = "";
		// Example for mode 0: with cityId 1, page 1, longitude 121.27, latitude 31.13 and no
		// filters, the query becomes city_id=1&page=1&lng=121.27&lat=31.13&token=<token>. A
		// locateCode outside 0 to 3 leaves url empty, and the task still starts with it.
		switch (locateCode) {
		case 0:
			url = localUrl + "city_id=" + cityId + "&page=" + page;
			url = addUrl(url);
			break;
		case 1:
			dist = null;
			url = localUrl + "city_id=" + cityId + "&dp_id=" + dist + "&page="
					+ page;
			url = addUrl(url);
			break;
		case 2:
			street = null;
			try {
				if (street != null) street = URLEncoder.encode(street, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(e.getMessage(), e);
			}
			url = localUrl + "city_id=" + cityId + "&street=" + street
					+ "&page=" + page;
			url = addUrl(url);
			break;
		case 3:
			recommend = null;
			url = localUrl + "city_id=" + cityId + "&street=" + recommend
					+ "&page=" + page;
			url = addUrl(url);
			break;
		}
		try {
			// Tasks run concurrently, so a refresh and a load-more can overlap; doInBackground
			// serializes their parser access.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(System
					.currentTimeMillis() + ""), url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * @param url
	 * @return 给url添加参数,并返回最终的url
	 */
	private String addUrl(String url) {
		// Appends the coordinates, then each filter whose value is not -1, then the token last.
		// Example: cId 5 with radius, lowPrice and highPrice all -1 adds only &cid=5 before
		// &token.
		if (myApplication.getmLocation().isLocationSuccess()) {
			url += "&lng=" + longitude + "&lat=" + latitude;
		} else {
			url += "&lng=" + longitude + "&lat=" + latitude;
		}
		if(cId!=-1)url+="&cid="+cId;
		if(radius!=-1)url+="&radius="+radius;
		if(lowPrice!=-1)url+="&low_price="+lowPrice;
		if(highPrice!=-1)url+="&high_price="+highPrice;
		url +="&token="+token;
		return url;
	}

	/**
	 * 设置无结果点击刷新和下拉刷新的listener
	 */
	private void setListener() {
		// Retry from the empty-result view: reloads page 1 with the same URL rules as init.
		// Because onrefresh is not set, the results are appended without clearing the adapter
		// first.
		searchNoResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.show();
				footerState = true;
				page = 1;
				count = 0;
				String url = "";
				switch (locateCode) {
				case 0:
					url = localUrl + "city_id=" + cityId + "&page=" + page;
					url = addUrl(url);
					break;
				case 1:
					dist = null;
					url = localUrl + "city_id=" + cityId + "&dp_id=" + dist
							+ "&page=" + page;
					url = addUrl(url);
					break;
				case 2:
					street = null;
					try {
						if (street != null) street = URLEncoder.encode(street, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						LogUtils.e(e.getMessage(), e);
					}
					url = localUrl + "city_id=" + cityId + "&street=" + street
							+ "&page=" + page;
					url = addUrl(url);
					break;
				case 3:
					recommend = null;
					url = localUrl + "city_id=" + cityId + "&street="
							+ recommend + "&page=" + page;
					url = addUrl(url);
					break;
				}
				try {
					AsyncTaskExecutor.executeConcurrently(new ContentTask(
							System.currentTimeMillis() + ""), url);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		// Pull-to-refresh reloads page 1. Setting onrefresh makes ContentTask clear the adapter
		// and call onRefreshComplete.
		mMultiListView
				.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						footerState = true;
						onrefresh=true;
						page = 1;
						count = 0;
						String url = "";
						switch (locateCode) {
						case 0:
							url = localUrl + "city_id=" + cityId + "&page=" + page;
							url = addUrl(url);
							break;
						case 1:
							dist = null;
							url = localUrl + "city_id=" + cityId + "&dp_id=" + dist
									+ "&page=" + page;
							url = addUrl(url);
							break;
						case 2:
							street = null;
							try {
								if (street != null) street = URLEncoder.encode(street, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								LogUtils.e(e.getMessage(), e);
							}
							url = localUrl + "city_id=" + cityId + "&street=" + street
									+ "&page=" + page;
							url = addUrl(url);
							break;
						case 3:
							recommend = null;
							url = localUrl + "city_id=" + cityId + "&street="
									+ recommend + "&page=" + page;
							url = addUrl(url);
							break;
						}
						try {
							AsyncTaskExecutor.executeConcurrently(new ContentTask(
									System.currentTimeMillis() + ""), url);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
				}
		});

	}

	

	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The scroll-to-top button appears once the last visible position passes 18, for example
		// with first 14 and 6 visible, which makes 20.
		if(firstVisibleItem+visibleItemCount>18){
			scrollToTop.setVisibility(view.VISIBLE);
		}else{
			scrollToTop.setVisibility(view.GONE);
		}
		// Marks the end as reached when the last visible position equals the total, for example
		// first 14, visible 6 and total 20. A total of 1 or less never counts, which keeps a list
		// holding only the footer from triggering load-more.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Loads the next page only when the finger has lifted (idle or fling), the end was
		// reached, and footerState still allows more.
		if (isLastRow && scrollState != PLA_AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL&&footerState) {
			mFooterView.setState(2);
			// Page is advanced before the URL is built, so the request asks for the next page.
			page++;
			String url = "";
			switch (locateCode) {
			case 0:
				url = localUrl + "city_id=" + cityId + "&page=" + page;
				url = addUrl(url);
				break;
			case 1:
				dist = null;
				url = localUrl + "city_id=" + cityId + "&dp_id=" + dist
						+ "&page=" + page;
				url = addUrl(url);
				break;
			case 2:
				street = null;
				try {
					if (street != null) street = URLEncoder.encode(street, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					LogUtils.e(e.getMessage(), e);
				}
				url = localUrl + "city_id=" + cityId + "&street=" + street
						+ "&page=" + page;
				url = addUrl(url);
				break;
			case 3:
				recommend = null;
				url = localUrl + "city_id=" + cityId + "&street=" + recommend
						+ "&page=" + page;
				url = addUrl(url);
				break;
			}
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(System
						.currentTimeMillis() + ""), url);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Clearing the flag makes each arrival at the end send only one request until onScroll
			// sets it again.
			isLastRow = false;
		}
	}

	/**
	 * 异步任务获取数据
	 * 
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Item>> {
		private String name;
		/**
		 * Copied from the parser inside the lock on the background thread, then applied to
		 * fragment fields on the UI thread in onPostExecute.
		 */
		private int loadedTotalCount;
		private int loadedUpdatedCount;

		public ContentTask(String name) {
			this.name = name;

		}

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			ArrayList<Item> itemsLoad;
			// The totals are read through static parser calls right after the fetch. Holding one
			// class-wide lock keeps a concurrent task's request from replacing them between the
			// fetch and the reads.
			synchronized (Tabbar2Fragment.class) {
				itemsLoad = HttpJSONParse.getLoving(params[0], 1);
				loadedTotalCount = HttpJSONParse.getTotalCount();
				loadedUpdatedCount = HttpJSONParse.getUpdatedCount();
			}
			return itemsLoad;
		}

		@Override
		protected void onPostExecute(ArrayList<Item> items) {
			if (loading != null) {
				loading.dismiss();
			}
			// Count sums the raw page sizes before duplicates are dropped; a null page adds
			// nothing.
			totalCount = loadedTotalCount;
			updatedCount = loadedUpdatedCount;
			if (items != null) {
				count += items.size();
			}
			searchNoResult.setVisibility(View.GONE);
			mMultiListView.setVisibility(View.VISIBLE);
			updateTipView.setVisibility(View.GONE);
			// A non-zero update count shows the tip for 2000 ms and then hides it again.
			if(updatedCount!=0){
				updateTipView.setVisibility(View.VISIBLE);
				updateTipText.setText("为你更新"+updatedCount+"张");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateTipView.setVisibility(View.GONE);						
					}
				}, 2000);
			}
			
			
			// An empty or null first page swaps the list for the no-result view; empty later pages
			// leave the list as it is.
			if (page == 1 && (items == null || items.size() == 0)
					&& mMultiListView != null && searchNoResult != null) {
				mMultiListView.setVisibility(View.GONE);
				searchNoResult.setVisibility(View.VISIBLE);
			}
			if (items != null) {
				// On refresh, the old items are cleared only once a non-null page has arrived, so
				// a failed refresh keeps the current list.
				if(onrefresh){
				adapter.clean();
				adapter.notifyDataSetChanged();
				}
				adapter.addItems(items);
				adapter.notifyDataSetChanged();
			}
			if(onrefresh){
				onrefresh=false;
				mMultiListView.onRefreshComplete();
			}
			// Example: with totalCount 45 and unique pages of 20, count goes 20, 40, 45, and the
			// footer stops after the third page. An empty or null page also stops it.
			if (count == totalCount || items == null || items.size() == 0) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Result code 100 carries search text. It clears the list, resets to page 1, and puts
			// the URL-encoded text into q. The trailing & lets the city_id parameter follow
			// directly.
			if (resultCode == 100) {
			adapter.clean();
			adapter.notifyDataSetChanged();
			page = 1;
			footerState = true;
			localUrl = "http://www.mall-feed.example:8080/item/info/search.json?q="
					+  URLEncoder.encode(data.getStringExtra("search_info"), "UTF-8") + "&";
			init();
			// Calling setListener again replaces both listeners, which keeps them in the same
			// state as the new search.
			setListener();
			search_view.setVisibility(View.VISIBLE);
			search_text.setText("你搜索了："+data.getStringExtra("search_info"));
			// The clear button restores the base URL without q and reloads page 1.
			search_chahao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					search_view.setVisibility(View.GONE);
					footerState =true;
					adapter.clean();
					adapter.notifyDataSetChanged();
					page = 1;
					localUrl = "http://www.mall-feed.example:8080/item/info/search.json?";
					init();
					setListener();
				}
			});
		}
		// The detail screen's like id and counts are written into the item at the tapped position.
		// A null data Intent throws inside the try and is only logged.
		if(requestCode == 1001){
			String like_id = data.getStringExtra("LikeId");
			String like_count = data.getStringExtra("LikesCount");
			String comment_count = data.getStringExtra("CommentCount");
			adapter.setSomeData(DapeiSelectedPosition, like_id, like_count, comment_count);
		}
		
		}catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Owns the item list that the fragment fills through addItems and clean, and binds each row
	 * from it.
	 */
	class Tabbar2BabyAdapter extends BaseAdapter {
		private ArrayList<Item> items;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		public Tabbar2BabyAdapter(ArrayList<Item> items) {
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

		/**
		 * Reuses the row's holder when a recycled view is given. The height comes from the item's
		 * scaled height string, or 350 when it is null, and the width is set only when present. A
		 * non-numeric size throws, is logged, and the view is returned partly bound.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				final ListViewHolder listviewItem;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.baby_listitem, null);

					listviewItem = new ListViewHolder();

					listviewItem.pinterestStaggeredPic = (ScaleImageView) convertView
							.findViewById(R.id.pinterest_staggered_pic);
					listviewItem.pinterestStaggeredBrand = (TextView) convertView
							.findViewById(R.id.pinterest_staggered_brand);
					listviewItem.pinterestStaggeredPrice = (TextView) convertView
							.findViewById(R.id.pinterest_staggered_price);
					convertView.setTag(listviewItem);
				} else {
					listviewItem = (ListViewHolder) convertView.getTag();
				}
				Item item = items.get(position);
				if (item.getScaled_img_height() != null) {
					listviewItem.pinterestStaggeredPic
							.setImageHeight(Integer.parseInt(item
									.getScaled_img_height().trim()));
				}else{
					listviewItem.pinterestStaggeredPic
					.setImageHeight(350);
				}
				if (item.getScaled_img_width() != null) {
					listviewItem.pinterestStaggeredPic
							.setImageWidth(Integer.parseInt(item
									.getScaled_img_width().trim()));
				}
				
				imageLoader.displayImage(item.getImg_scaled_large(),
						listviewItem.pinterestStaggeredPic, options,
						animateFirstListener);
					listviewItem.pinterestStaggeredBrand.setText(item
							.getShop_display_name());

				listviewItem.pinterestStaggeredPrice.setText(item.getPrice());
				listviewItem.pinterestStaggeredPic
						.setOnClickListener(new Tabbar2BabySgdListener(position));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		/**
		 * If the first new item is already in the list, it is dropped, the duplicates that follow
		 * are removed, and at the first unseen item the rest is added. For example, [A,B] plus
		 * [B,C,D] gives [A,B,C,D], while [A,B] plus [A,B] adds nothing. When the first new item is
		 * unseen, the whole page is added without checking. Matching uses Item's equals, and the
		 * passed list is changed in place. An empty page throws at get(0) and is logged.
		 */
		public void addItems(ArrayList<Item> itemsAdd) {
			ArrayList<Item> items = this.items;
			try {
			if (items != null) {
				if (items.contains(itemsAdd.get(0))) {
					itemsAdd.remove(0);
					for (int i = 0; i < itemsAdd.size(); i++) {
						if (!items.contains(itemsAdd.get(i))) {
							items.addAll(itemsAdd);
							return;
						} else {
							itemsAdd.remove(i);
							i--;
						}
					}
				} else {
					items.addAll(itemsAdd);
				}
			}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		public void clean() {
			if (!items.isEmpty()) {
				items.clear();
			}
		}

		private final class ListViewHolder {
			ScaleImageView pinterestStaggeredPic;
			TextView pinterestStaggeredBrand;
			TextView pinterestStaggeredPrice;
		}

		public String getItemssId(int position) {
			return items.get(position).getItem_id();
		}
		
		/**
		 * Changes the item in place without notifying, so the row shows the new values the next
		 * time it is bound.
		 */
		public void setSomeData(int position,String like_id,String like_count,String comment_count){
			items.get(position).setLike_id(like_id);
			items.get(position).setLikes_count(like_count);
			items.get(position).setComments_count(comment_count);
		}
		
		public void UpdatePosition(int position ,Item item){
			items.set(position, item);
			notifyDataSetChanged();
		}
		/**
		 * Records the tapped position for onActivityResult, then passes the item, serialized,
		 * together with its position to the detail screen under request code 1001.
		 */
		class Tabbar2BabySgdListener implements View.OnClickListener {
			private int position;

			public Tabbar2BabySgdListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				try {
				DapeiSelectedPosition = position;
				Intent intent = new Intent(getActivity(),
						BabyDetailFragmentActivity.class);
				Bundle bundle = new Bundle();
				// 序列化Item数据传递
				bundle.putSerializable("Item", (Serializable)items.get(position));
				intent.putExtras(bundle);
				intent.putExtra("Position", position);
				startActivityForResult(intent,1001);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}
}

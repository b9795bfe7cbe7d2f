/*
 * Shows one category's items as a paged, staggered multi-column grid that fills itself as the user
 * scrolls. onCreateView builds the list and its footer and starts the first ContentTask. Reaching
 * the bottom advances page and starts another ContentTask, whose onPostExecute appends the items
 * or rolls page back on failure. A filter change from the host activity clears the list and
 * reloads from page 1, and results from tasks created under an older filter are discarded. Tapping
 * an image opens the detail screen, and the like and comment values it returns are written back
 * into the tapped item.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog4;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.fragmentactivity.BabyCategoryVPFragmentActivity;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout1;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyVPFragment extends BaseFragment implements PLA_AbsListView.OnScrollListener,LazyFragmentPagerAdapter.Laziable{
	private static final String KEY_CONTENT_TITLE = "title";
	private static final String KEY_POSITION = "position";
	private static final String KEY_CATEGORY_ID = "category_id";
	private String mContent = "";
	/**
	 * Number of items held by the adapter after the last successful load, compared with totalCount
	 * to decide when paging stops.
	 */
	private int count;
	private LoadingProcessDialog4 loading;
	private LinearLayout search_view;
	private TextView search_text;
	private ImageButton search_chahao;
	/**
	 * Set by onScroll when the last row is visible, and cleared once a load has been started so
	 * one arrival at the bottom triggers one request.
	 */
	boolean isLastRow = false;
	private View mView;
	@ViewInject(R.id.pinterest_list)  private MultiColumnListView mMultiListView = null;
	private BabyVPFAdapter babyVPFAdapter;
	/**
	 * One-based page number read by ContentTask in the background; it is incremented before a
	 * scroll-triggered request and decremented again if that request fails.
	 */
	private int page = 1;
	private int totalCount;
	private ListViewFooterLinearLayout1 mFooterView;
	/**
	 * True while more pages may exist; onScrollStateChanged only loads while it is set, and
	 * onPostExecute clears it when the list is complete.
	 */
	private boolean footerState;
	@ViewInject(R.id.more_search_no_result) private View searchNoResult;
	private View no_result;
	private String category_id;
	/** 本页已按它加载的筛选条件 */
	private String filter = "";
	private BabyCategoryVPFragmentActivity bva;
	/**
	 * Position of the last tapped item, so that onActivityResult knows which item the returned
	 * like and comment values belong to.
	 */
	private int DapeiSelectedPosition=0;//搭配选项卡的点击位置
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContent only round-trips through onSaveInstanceState here.
		if ((savedInstanceState != null)&&savedInstanceState.containsKey(KEY_CONTENT_TITLE)) {
			mContent = savedInstanceState.getString(KEY_CONTENT_TITLE);
		}
		// Without a category_id in the arguments, init shows the loading dialog but starts no
		// request.
		if (getArguments() != null && getArguments().containsKey(KEY_CATEGORY_ID)) {
			category_id = getArguments().getString(KEY_CATEGORY_ID);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built, so findView, the adapter and the first load
		// are all skipped.
		if (container == null) {
			return null;
		}
		mView = inflater.inflate(R.layout.common_multicolumnlistview, null);
		// Injection must run before findView, because mMultiListView is only assigned by the
		// @ViewInject annotation and findView adds the footer to it.
		ViewUtils.inject(this, mView);
		// The cast requires the host activity to be a BabyCategoryVPFragmentActivity, which also
		// supplies the search data used by showFilter.
		bva = (BabyCategoryVPFragmentActivity) getActivity();
		findView();
		initAdapter();
		mMultiListView.setAdapter(babyVPFAdapter);
		mMultiListView.setOnScrollListener(this);
		init();
		return mView;
	}
	
	/**
	 * category_id is set directly on the new fragment's field and also goes into the arguments
	 * bundle, together with the position.
	 */
	public BabyVPFragment newInstance(String[] categoryStr,int position,boolean isSearch) {
		BabyVPFragment f = new BabyVPFragment();
		f.category_id = categoryStr[position];
		Bundle args = new Bundle(2);
		args.putInt(KEY_POSITION, position);
		args.putString(KEY_CATEGORY_ID, categoryStr[position]);
		f.setArguments(args);
		return f;
	}

	private void findView() {
		try {
			search_view = (LinearLayout) mView.findViewById(R.id.search_view);
			search_text = (TextView) mView.findViewById(R.id.search_text);
			search_chahao = (ImageButton) mView.findViewById(R.id.search_chahao);
			no_result =  mView.findViewById(R.id.more_search_no_result);
			// Clearing the filter hides the bar, asks the activity to reset this tab's search
			// data, then lets showFilter compare it with the loaded filter and reload if it
			// differs.
			search_chahao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					search_view.setVisibility(View.GONE);
					bva.setSearchData(getArguments().getInt(KEY_POSITION));
					showFilter();
				}
			});
			
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		// The footer starts enabled so that the first scroll to the bottom can request page 2.
		mFooterView = new ListViewFooterLinearLayout1(getActivity());
		mMultiListView.addFooterView(mFooterView, null, false);
		footerState = true;
	}
	
	private void initAdapter() {
		ArrayList<Item> items = new ArrayList<Item>();
		babyVPFAdapter = new BabyVPFAdapter(items);		
	}
	
	private void init() {
		try {
				// The dialog is dismissed in ContentTask.onPostExecute, including when that task's
				// result is discarded.
				loading = new LoadingProcessDialog4(getActivity());
				loading.show();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		if (StringUtils.isNotEmpty(category_id)) {
			renewData();
		}
		
	}
	
	class BabyVPFAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ArrayList<Item> items;
		public BabyVPFAdapter(ArrayList<Item> items) {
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListViewHolder listviewItem;
			// Recycled rows reuse the holder stored in their tag instead of looking up the child
			// views again.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.baby_listitem, null);
				listviewItem = new ListViewHolder();				
				listviewItem.pinterestStaggeredPic = (ScaleImageView) convertView.findViewById(R.id.pinterest_staggered_pic);
				listviewItem.pinterestStaggeredBrand = (TextView) convertView.findViewById(R.id.pinterest_staggered_brand);
				listviewItem.pinterestStaggeredPrice = (TextView) convertView.findViewById(R.id.pinterest_staggered_price);
				convertView.setTag(listviewItem);
			}else {
				listviewItem = (ListViewHolder) convertView.getTag();
			}	
			final Item it = items.get(position);
			// When the scaled height is missing, a fixed height of 350 is used. A missing width is
			// not set.
			if(items.get(position).getScaled_img_height()!=null){
				// The scaled size arrives as text and is trimmed before parsing, so " 420 "
				// becomes a height of 420.
				listviewItem.pinterestStaggeredPic.setImageHeight(Integer.parseInt(it.getScaled_img_height().trim()));
			}else {
				listviewItem.pinterestStaggeredPic.setImageHeight(350);
			}
			if(it.getScaled_img_width()!=null){
				listviewItem.pinterestStaggeredPic.setImageWidth(Integer.parseInt(it.getScaled_img_width().trim()));
			}
			imageLoader.displayImage(items.get(position).getImg_scaled_large(), listviewItem.pinterestStaggeredPic, options, animateFirstListener);
			listviewItem.pinterestStaggeredBrand.setText(it.getShop_display_name());
			listviewItem.pinterestStaggeredPrice.setText(it.getPrice());			
			// A fresh listener is attached on every bind, so a recycled view always opens the item
			// now shown at this position.
			listviewItem.pinterestStaggeredPic.setOnClickListener(new BabymMultiListViewListener(position));
			return convertView;
		}
		
		
		
		/**
		 * Updates the item in place without notifying the list; none of these three fields is
		 * shown in a row.
		 */
		public void setSomeData(int position,String like_id, String like_count,String comment_count) {
			items.get(position).setLike_id(like_id);
			items.get(position).setLikes_count(like_count);
			items.get(position).setComments_count(comment_count);
		}

		private final class ListViewHolder {
			ScaleImageView pinterestStaggeredPic;
			TextView pinterestStaggeredBrand;
			TextView pinterestStaggeredPrice;			
		}
		
		public void addItems(ArrayList<Item> items) {
			this.items.addAll(items);
		}
		
		public void cleanItem() {
			if (!items.isEmpty()) {
				items.clear();
			}
		}
		
		class BabymMultiListViewListener implements View.OnClickListener {
			
			private int position;			
			
			
			public BabymMultiListViewListener(int position) {
				this.position = position;
				
			}
			@Override
			public void onClick(View v) {
				try {					
					Intent intent = new Intent(getActivity(), BabyDetailFragmentActivity.class);	 
					Bundle bundle = new Bundle();
					// The item travels as a Serializable extra, and request code 1001 is the one
					// onActivityResult checks for.
					bundle.putSerializable("Item", (Serializable) items.get(position));
				    intent.putExtras(bundle);
					DapeiSelectedPosition = position;
					intent.putExtra("Position", position);
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}

			}
			
		}

	}
	
	  
	  @Override
	public void onSaveInstanceState(Bundle outState) {
		  super.onSaveInstanceState(outState);
		  outState.putString(KEY_CONTENT_TITLE, mContent);  
		}

	@Override
	public void onScrollStateChanged(PLA_AbsListView absListView, int scrollState) {
		//滑到底部且不在触摸滚动时自动加载下一页
		if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL && footerState) {
			// Footer state 2 is set while a page is loading; page is raised before the task starts
			// because doInBackground reads it.
			mFooterView.setState(2);
			page++;
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(System.currentTimeMillis()+""),"");	
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			isLastRow = false;	
		}		
	}

	@Override
	public void onScroll(PLA_AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 判断是否滚到最后一行
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
			isLastRow = true;
		}
	}
	
	//异步加载数据	
		private class ContentTask extends AsyncTask<String, Integer, ArrayList<Item>> {
			private String name;
			/** The filter in effect when this task was created. */
			private final String taskFilter = filter;
			private int total;

			public ContentTask(String name) {
				this.name = name;
			}

			@Override
			protected ArrayList<Item> doInBackground(String... params) {
				ArrayList<Item> items = new ArrayList<Item>();
				// The filter is appended to the category id with each '#' encoded, so
				// "&color=#ffffff" is sent as "&color=%23ffffff".
				String result = NetworkService.getBabyCategoryViewPager(category_id + taskFilter.replace("#", "%23"), page);
				int resultInt;
				try {
					resultInt = new JSONObject(result).getInt("result");
					// total is written from the background thread and copied to totalCount in
					// onPostExecute.
					total = new JSONObject(result).getInt("total_found");
					// Items are parsed only when result is 0 and total_found is non-zero.
					// Otherwise the empty list is returned; on any error, null is returned.
					if (resultInt == 0 && total != 0) {
						Type listType = new TypeToken<ArrayList<Item>>(){}.getType();
						Gson gson = new Gson();
						items = gson.fromJson(new JSONObject(result).getJSONArray("items").toString(), listType);
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(),e);
					items = null;
				}catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
					items = null;
				}
				
				return items;
			}

			@Override
			protected void onPostExecute(ArrayList<Item> result) {
				try {
					// The dialog is closed before the stale-filter check, so a discarded result
					// still removes it.
					if (loading != null) {
						loading.dismiss();
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
				
				// After showFilter has cleared the list and reset page, a late result from the
				// previous filter would otherwise be appended to the new list.
				if (!taskFilter.equals(filter)) {
					return;
				}
				if (result != null) {
					// totalCount changes only on success, so a failed request keeps the previous
					// total.
					totalCount = total;
					try {
						babyVPFAdapter.addItems(result);
						babyVPFAdapter.notifyDataSetChanged();
						count = babyVPFAdapter.getCount();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
					
				} else {
					// The failed page is requested again on the next scroll to the bottom.
					if (page > 1) {
						// footerState stays true here, so the same page is retried on the next
						// arrival at the bottom.
						page--;
					}
					mFooterView.setState(0);
				}
				// Paging ends on an empty page or once every found item is loaded, for example 45
				// items held with total_found 45.
				if (result != null && (result.isEmpty() || count >= totalCount)) {
					mFooterView.setState(0);
					footerState = false;							
				}
							
			}
		}
		
		/**
		 * 筛选页返回的条件（"&color=#ffffff&price=0,100"）与已加载的不同时，从第一页按新条件重新加载
		 */
		public void showFilter() {
			// The tab position stored by newInstance indexes the activity's per-tab search arrays.
			int position = getArguments().getInt(KEY_POSITION);
			if (bva.getSearchData()[position].equals(filter)) {
				return;
			}
			filter = bva.getSearchData()[position];
			// The filter bar is shown only for a non-empty filter.
			search_view.setVisibility(StringUtils.isEmpty(filter) ? View.GONE : View.VISIBLE);
			search_text.setText("筛选：" + bva.getSearchText()[position]);
			// filter is assigned before renewData so that the new task captures it, and page and
			// footerState are reset so loading starts again from page 1.
			page = 1;
			footerState = true;
			babyVPFAdapter.cleanItem();
			babyVPFAdapter.notifyDataSetChanged();
			renewData();
		}

		public void renewData() {
			try {				
				// Requests whatever page is current; callers reset page first when a fresh list is
				// wanted.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(System.currentTimeMillis()+""),"");				
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}			
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The result code is not checked; the returned extras are copied into the item at
			// DapeiSelectedPosition.
			if (requestCode == 1001) {
				String likeId = data.getStringExtra("LikeId");
				String likeCount = data.getStringExtra("LikesCount");
				String commentCount = data.getStringExtra("CommentCount");
				babyVPFAdapter.setSomeData(DapeiSelectedPosition, likeId, likeCount, commentCount);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
}

/*
 * Shows search results as a pull-to-refresh, multi-column list of items, loaded page by page from
 * a URL set through outRefresh or newInstance. Each load runs as a ContentTesk on
 * AsyncTaskExecutor, which fetches items for the current main_url and page in the background and
 * hands them to Tabbar2BabyAdapter on the UI thread. A full refresh resets page to 1 and raises
 * refreshCount, while reaching the last row raises page. footerState lets only one next-page
 * request run at a time and is turned off once a page comes back empty. Tapping an item opens its
 * detail screen with the item and its position.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PLAPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.huewu.pla.lib.MultiColumnListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchItemFragment extends BaseFragment {
	
	private BaseApplication myApplication;
    private View mView;
	private Tabbar2BabyAdapter dapeiAdapter;
	private PLAPullToRefreshListView refreshListView;
	//下一页的显示文本
	private ListViewLodingView mFooterView;
	private MultiColumnListView mListView;
	/**
	 * True when the next page may be requested; cleared while a page request is in flight and
	 * after an empty or failed page, and set again by each refresh.
	 */
	private boolean footerState = true;
	/**
	 * Set by a refresh so the next accepted result replaces the list instead of being appended to
	 * it.
	 */
	private boolean onrefresh = false;
    private LoadingProcessDialog loading;
	//返回顶部
	private View scrollToTop;
	/**
	 * Page number for the next request, starting at 1; reset on refresh and raised before each
	 * next-page load.
	 */
	public int page = 1;
	private Context mContext;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Raised on each refresh so that results of earlier requests are ignored.
	 */
	private int refreshCount = 0;
	/**
	 * The page number is appended as "&page=N", so this URL is expected to already carry a query
	 * string.
	 */
	public  String main_url = null;
	/**
	 * 卡片外部触发刷新事件函数
	 * 
	 * @param main_url
	 * */
	public void outRefresh(String main_url) {

		// Uses loading and mFooterView, which are created in onCreateView, so this must only be
		// called after the view exists. The offline toast does not stop the request.
		loading.show();
		mFooterView.showNoView();
		this.main_url = main_url;

		if (!SjbConstants.IS_ONLINE) {
			showShortToast("网络有异常，连接网络重新刷新！");
		}

		try {
			// The list is emptied right away here, unlike pull-to-refresh, which keeps old rows
			// until a non-empty result arrives. If clean() fails, the error is logged and the
			// refresh still goes ahead.
			dapeiAdapter.clean();
		} catch (Exception e) {
			e.printStackTrace();
		}

		onrefresh = true;
		footerState = true;
		page = 1;
		refreshCount++;

		init();
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView =  inflater.inflate(R.layout.searchitem_fragment, null);
		myApplication = (BaseApplication) getActivity().getApplication();
		mContext = getActivity();
        loading = new LoadingProcessDialog(mContext);
        setView();
		setListener();
		return mView;
	}

	/**
	 * The new fragment loads nothing until outRefresh is called, because onCreateView does not
	 * start a request.
	 */
	public SearchItemFragment newInstance(String main_url) {
		SearchItemFragment fragment = new SearchItemFragment();

		fragment.main_url = main_url;

		return fragment;
	}

	private void init() {
		try {
			// The task copies main_url and page when created, so both must be set before this call.
			AsyncTaskExecutor.executeConcurrently(new ContentTesk(String.valueOf(System.currentTimeMillis())),new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {
		 scrollToTop = mView.findViewById(R.id.scroll_to_top);
		 refreshListView=(PLAPullToRefreshListView)mView.findViewById(R.id.pull_refresh_list);
		
		//下一页的显示文本
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
	    mListView.addFooterView(mFooterView,null,false);
	    
	    ArrayList<Item> items =new ArrayList<Item>(); 
		
		dapeiAdapter=new Tabbar2BabyAdapter( items);
		
	
		refreshListView.setAdapter(dapeiAdapter);

		
	}

	private void setListener() {
		//返回顶部
		
		scrollToTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				try {
					
					// Jumps to the first row and hides the button; the stackFromBottom calls leave
					// that flag false whatever it was before.
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
					scrollToTop.setVisibility(View.GONE);
					
					try {
					   
						if(!mListView.isStackFromBottom()){ 
					   
							mListView.setStackFromBottom(true); 
					    }
					    mListView.setStackFromBottom(false); 
					} catch (Exception e)  {

						LogUtils.e(e.getMessage(), e);
					}
					
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				
			}
		});
		
		
		   refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MultiColumnListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<MultiColumnListView> refreshView) {
					// Unlike outRefresh, this neither clears the adapter nor shows the dialog.
					// Raising refreshCount makes any in-flight page load drop its result.
					if (!SjbConstants.IS_ONLINE) {
						showShortToast("网络有异常，连接网络重新刷新！");
					}

					onrefresh = true;
					footerState=true;
					page = 1;
					refreshCount++;
					init();
					
				}
		    });
			
		    
		    refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				
				@Override
				public void onLastItemVisible() {
					  // page is raised before init because the task copies it when created.
					  // footerState is cleared so repeated last-row callbacks request no more
					  // pages until this result arrives.
					  if(footerState){
							page++;
							mFooterView.showProgress();
							init();
							footerState=false;
						}
				}
			});
		
	}

	
	/**
	 * Fetches one page in the background and applies it on the UI thread. Its fields are captured
	 * at construction, so later changes to main_url, page or refreshCount do not affect a task
	 * already running.
	 */
	private class ContentTesk extends AsyncTask<String, Integer, ArrayList<Item>> {
		private String name;
		private final String url = main_url;
		private final int pageNo = page;
		private final int generation = refreshCount;
		
		public ContentTesk(String name){
			super();
			this.name = name;
		}
		
		

		@Override
		protected ArrayList<Item> doInBackground(String... params) {  
            ArrayList<Item> result =null;
			try {
				// For page 2 this requests main_url + "&page=2". Any exception leaves result null,
				// which onPostExecute treats like an empty page.
				result =HttpJSONParse.getLoving(url+"&page=" + pageNo,1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
			
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			try {
				// Drops the result if the fragment is no longer attached to an activity.
				if (SearchItemFragment.this.getActivity() == null) {
					return;
				}

				// Example: a page-3 load starts with generation 0, then a pull-to-refresh raises
				// refreshCount to 1. When the page-3 result arrives it is discarded, and only the
				// page-1 task's result is shown.
				if (generation != refreshCount) {
					return;
				}

				if (loading != null) {
					loading.dismiss();
				}

				if (onrefresh) {

					// Old rows are cleared only when the refresh brought data, so an empty or
					// failed refresh keeps the previous list.
					if (result != null && result.size() != 0) {
						dapeiAdapter.clean();
					}
                    
					onrefresh = false;
					
				}

				
				if (result != null && result.size() != 0) {
					dapeiAdapter.addItems(result);
					dapeiAdapter.notifyDataSetChanged();

				}
				refreshListView.onRefreshComplete();
				// Re-enables paging after every accepted result. An empty or null result turns it
				// off again below and shows the footer text instead of the progress.
				footerState=true;

				// 没有更多数据时停止加载下一页
				if (result == null || result.size() == 0) {
					
					footerState=false;
					mFooterView.showText();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	
	/**
	 * Backs the list with a mutable ArrayList of Item. Rows are identified by position, so
	 * getItemId returns the position itself.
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
			
			ListViewHolder listviewItem;
			

			try {
				// A new row is inflated and its views are cached in the tag only when no recycled
				// view is given.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.baby_listitem, null);

					listviewItem = new ListViewHolder();
					listviewItem.pinterestStaggeredPic = (ScaleImageView) convertView.findViewById(R.id.pinterest_staggered_pic);
					listviewItem.pinterestStaggeredBrand = (TextView) convertView.findViewById(R.id.pinterest_staggered_brand);

					listviewItem.pinterestStaggeredPrice = (TextView) convertView.findViewById(R.id.pinterest_staggered_price);

					convertView.setTag(listviewItem);
				} else {
					listviewItem = (ListViewHolder) convertView.getTag();
				}

				Item it = items.get(position);
				

					// Height comes from scaled_img_height, or 350 when it is missing; width is set
					// only when given. A non-integer value throws, is logged, and the row is
					// returned with its remaining fields not updated.
					if(it.getScaled_img_height() != null){
						listviewItem.pinterestStaggeredPic.setImageHeight(Integer.parseInt(it.getScaled_img_height().trim()));
					}else{
						listviewItem.pinterestStaggeredPic.setImageHeight(350);

					}
					if(it.getScaled_img_width() != null){
						listviewItem.pinterestStaggeredPic.setImageWidth(Integer.parseInt(it.getScaled_img_width().trim()));
					}

					
				imageLoader.displayImage(it.getImg_scaled_large(),
								listviewItem.pinterestStaggeredPic, options,
								animateFirstListener);
				listviewItem.pinterestStaggeredBrand.setText(it.getShop_display_name());
				listviewItem.pinterestStaggeredPrice.setText(it.getPrice());
				// Each bind creates a new listener holding this position, which is passed to the
				// detail screen as the "Position" extra.
				listviewItem.pinterestStaggeredPic.setOnClickListener(new Tabbar2BabySgdListener(position));
				

				
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			
			return convertView;
		}

		private final class ListViewHolder {
			com.daldavo.client.android.widget.ScaleImageView pinterestStaggeredPic;
			TextView pinterestStaggeredBrand;
			TextView pinterestStaggeredPrice;
		}

		/**
		 * Appends a page, skipping leading items already in the list as judged by Item.equals.
		 * Once the first new item is found, it and every item after it are added, even later
		 * duplicates. The passed list is modified. Example: existing [A,B] with page [A,B,C,D]
		 * adds C and D, while page [A,B] adds nothing. An empty page throws on get(0), which is
		 * logged.
		 */
		public void addItems(ArrayList<Item> items){
			try {
				if(this.items!=null){
					// 跳过开头已存在的数据，从第一条新数据起追加
					if(this.items.contains(items.get(0))){
						items.remove(0);
						int i = 0;
						while(items.size()>0){
							if(!this.items.contains(items.get(i))){
								this.items.addAll(items);
								return;
							}else{
								items.remove(i);
								i--;
							}
							i++;
							
						}
						
						
					}else
						this.items.addAll(items);
				}
				
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		   
		}
		
		/**
		 * Notifies the list only when something was actually removed.
		 */
		public void clean() {
			if (!items.isEmpty()) {
				items.clear();
				notifyDataSetChanged();
			}
		}
		
		public String getItemssId(int position){
			
			return items.get(position).getItem_id();
		}
		
         
		
		/**
		 * 修改某item的like_id，喜欢数 ，评论数
		 * @param position
		 * @param like_id
		 * @param like_count
		 * @param comment_count
		 */
		public void setSomeData(	int position , String like_id, String like_count, String comment_count){
			
			// Changes the item in place without notifying the adapter, so a redraw needs a
			// separate notifyDataSetChanged. An out-of-range position throws.
			items.get(position).setLike_id(like_id);
			items.get(position).setLikes_count(like_count);
			items.get(position).setComments_count(comment_count);
			
			
		}
		
        /**
		 * 更新整个数据
		 * @param position
		 * @param item
		 */
		public void UpdatePosition(int position,Item item) {
			// Swaps in a whole new Item object and redraws at once.
			items.set(position, item);
			notifyDataSetChanged();
		}
		
		
		class Tabbar2BabySgdListener implements View.OnClickListener {
			private int position;
			public Tabbar2BabySgdListener(int position){
				
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				try {
					// Sends the item, cast to Serializable, and its position to
					// BabyDetailFragmentActivity with request code 1001. The result is therefore
					// delivered to this fragment's onActivityResult.
					Intent intent = new Intent(SearchItemFragment.this.getActivity(),
							BabyDetailFragmentActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("Item", (Serializable) items.get(position));
					intent.putExtras(mBundle);
					intent.putExtra("Position", position);
					SearchItemFragment.this.startActivityForResult(intent, 1001);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				
			}
			
		}
		
	}
}

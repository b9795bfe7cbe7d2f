/*
 * Shows one brand's items in a multi-column staggered grid, loading them page by page from a JSON
 * endpoint as the user scrolls to the bottom. onCreate reads the BrandId extra, attaches a footer
 * row and an empty adapter, then init sends the first page request. ContentTask appends each page
 * to the adapter and decides whether another page may be requested. The scroll callbacks share
 * isLastRow, footerState and page so that each pass to the bottom triggers one load. Tapping an
 * item image opens the detail screen for a result, and on return ItemsTask refreshes that item's
 * like and comment counts in place.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class NewOnlineActivity extends BaseActivity implements PLA_AbsListView.OnScrollListener {
	private String brandId;
	/**
	 * Set by onScroll when the end of the list comes into view, and cleared once a load has been
	 * triggered.
	 */
	private boolean isLastRow = false;
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;					//返回
	@ViewInject(R.id.more_search_no_result) 
	private View searchNoResult; 				//空页面
	private LoadingProcessDialog loading; 		//进度条
	/**
	 * Footer row added after the items; it sits at position getCount(), which is why click
	 * handling skips that index.
	 */
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * One-based page number sent in the query; it is incremented before each further request.
	 */
	private int page = 1;
	/**
	 * Running total of items received so far, compared against totalCount to detect the last page.
	 */
	private int count = 0;
	private int totalCount;
	private String token;
	@ViewInject(R.id.pinterest_list)
	private MultiColumnListView mMultiColumnListView = null;
	private NewOnlineAdapter adapter = null;
	/**
	 * True only while another page may be requested. It is false while a request is running or
	 * after the last page, so repeated scroll events can't start duplicate loads.
	 */
	private boolean footerState;
	private BaseApplication myApplication;
	/**
	 * Adapter index of the item last opened through its image, read by onActivityResult and
	 * ItemsTask to refresh that item.
	 */
	private int DapeiSelectedPosition = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_online);
		ViewUtils.inject(this);
		// Launching without any extras makes getExtras() return null, and this line throws.
		brandId=this.getIntent().getExtras().getString("BrandId");
		myApplication=(BaseApplication)getApplication();
		mFooterView = new ListViewFooterLinearLayout(this);
		mMultiColumnListView.setSelector(R.drawable.listview_seleted);
		// The footer carries no data and is not selectable, so it never counts as an item.
		mMultiColumnListView.addFooterView(mFooterView,null,false);
		footerState=true;
		ArrayList<Item>list=new ArrayList<Item>();
		adapter=new NewOnlineAdapter(list);
		mMultiColumnListView.setAdapter(adapter);
		mMultiColumnListView.setOnScrollListener(this);	
		init();
		setListener();
	}
	
	private void init() {
		try {
			loading=new LoadingProcessDialog(this);
			loading.show();
			token=myApplication.myDaldaVo.getAccessToken();
			String url="http://www.daldavo.com:8080/brand_admin/brands/"+brandId+"/brand_items.json?page=" + page +"&token=" + token;
			// Requests page 1. The dialog shown above is dismissed in ContentTask.onPostExecute
			// whether or not items come back.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), new String[] { url });
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	private void setListener() {
		mMultiColumnListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,int position, long id) {
				// The footer occupies the position equal to the item count, so taps on it open
				// nothing.
				if(position != adapter.getCount()){
					try {
						Intent intent = new Intent(NewOnlineActivity.this, BabyDetailFragmentActivity.class);
						Bundle bundle = new Bundle();   
						bundle.putSerializable("Item", (Item)adapter.getItem(position));
						intent.putExtras(bundle); 
						NewOnlineActivity.this.startActivity(intent);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}			
			}});
	}
	
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// True once the last visible position reaches the end of the list, footer included.
		// totalItemCount > 1 requires at least one item besides the footer, so a list holding only
		// the footer does not count.
		if((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount>1)){
			isLastRow = true;
		}
	}
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Loads only when the bottom was reached, the finger is not dragging (idle or fling), and
		// no request is pending while more pages remain.
		if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL && footerState) {
			// 2: footer shows loading
			mFooterView.setState(2);
			// Cleared at once so further state changes during this request start no second load;
			// ContentTask sets it back.
			footerState=false;
			page=page+1;
			String url="http://www.daldavo.com:8080/brand_admin/brands/"+brandId+"/brand_items.json?page=" + page +"&token=" + token;
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), new String[] { url });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			isLastRow = false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1001){
			try {
				// Request code 1001 comes from Tabbar2BabySgdListener. The item at
				// DapeiSelectedPosition is fetched again to pick up like and comment changes made
				// on the detail screen.
				String ItemId=adapter.getItemssId(DapeiSelectedPosition);
				String token=myApplication.myDaldaVo.getAccessToken();
				String url="http://www.daldavo.com:8080/items/"+ItemId+"/get_item_detail.json?token=" + token;
				try {
					AsyncTaskExecutor.executeConcurrently(new ItemsTask(String.valueOf(System.currentTimeMillis())), new String[] { url });
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
	
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Item>> {
		private String name;
		private int taskTotalCount;
		public ContentTask(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			ArrayList<Item> list =null;
			try {
				// If getItems throws, list stays null and taskTotalCount keeps its default of 0.
				list = HttpJSONParse.getItems(params[0]);
				taskTotalCount=HttpJSONParse.getTotalCount();
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}		
			return list;
		}
		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			try{
				if (loading != null)
					loading.dismiss();
	
				// Example: with totalCount 45 and pages of 20, 20 and 5, count becomes 20, then
				// 40, then 45; only the third page sets the footer idle and stops paging.
				if(result !=null){
					adapter.addItems(result);
					count=count+result.size();
					totalCount=taskTotalCount;
					adapter.notifyDataSetChanged();
				}
				// An empty or failed page also ends paging, so a null result after an error stops
				// further loads for this screen.
				if(count==totalCount || result==null || result.isEmpty()){
					// 0: footer idle, no more pages
					mFooterView.setState(0);
					footerState=false;
				}else{
					footerState=true;
				}
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
	
	private class ItemsTask extends AsyncTask<String, Integer, String> {
		private String name;
		public ItemsTask(String name) {
			this.name = name;
		}
		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForResult(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			// Expects an "item" object holding like_id, likes_count and comments_count. A missing
			// key throws, which is logged and leaves the item unchanged.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);	
					JSONObject itemObject = json.getJSONObject("item");
					String Like_id = itemObject.getString("like_id");
					String Likes_count = itemObject.getString("likes_count");
					String Comments_count = itemObject.getString("comments_count");	
					// Writes the three values into the stored Item at the remembered position.
					adapter.setSomeData(DapeiSelectedPosition, Like_id, Likes_count, Comments_count);
				}catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}	
			}						
		}
	}
		
	class NewOnlineAdapter extends BaseAdapter {
		private ArrayList<Item> items;
		private ImageLoadingListener animateFirstListener =new AnimateFirstDisplayListener();

		public NewOnlineAdapter(ArrayList<Item> items) {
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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
					ListViewHolder listviewItem;
					// View-holder pattern: a row is inflated once, its child views are cached in
					// the tag, and reused rows only rebind data.
					if (convertView==null) {
						convertView = getLayoutInflater().inflate(R.layout.baby_listitem, null);
						listviewItem = new ListViewHolder();
						listviewItem.pinterestStaggeredPic = (ScaleImageView) convertView.findViewById(R.id.pinterest_staggered_pic);
						listviewItem.pinterestStaggeredBrand = (TextView) convertView.findViewById(R.id.pinterest_staggered_brand);
						listviewItem.pinterestStaggeredPrice = (TextView) convertView.findViewById(R.id.pinterest_staggered_price);
						convertView.setTag(listviewItem);
					} else {
						listviewItem = (ListViewHolder) convertView.getTag();
					}
					Item it=items.get(position);
					// Scaled sizes arrive as strings and are trimmed, then parsed. Without a
					// height the image gets 350; without a width setImageWidth is not called. A
					// non-numeric value throws, is logged, and the row is returned without its
					// remaining fields bound.
					if(it.getScaled_img_height()!=null){
						listviewItem.pinterestStaggeredPic.setImageHeight(Integer.parseInt(it.getScaled_img_height().trim()));
					}else{
						listviewItem.pinterestStaggeredPic.setImageHeight(350);
					}
					if(it.getScaled_img_width()!=null){
						listviewItem.pinterestStaggeredPic.setImageWidth(Integer.parseInt(it.getScaled_img_width().trim()));
					}
					// Loads the large scaled image, with one first-display animation listener
					// shared by all rows.
					imageLoader.displayImage(it.getImg_scaled_large(), listviewItem.pinterestStaggeredPic, options,animateFirstListener);
					listviewItem.pinterestStaggeredBrand.setText(it.getShop_display_name());
					listviewItem.pinterestStaggeredPrice.setText(it.getPrice());
					// A new listener is made on each bind, so a recycled row always opens the item
					// at its current position.
					listviewItem.pinterestStaggeredPic.setOnClickListener(new Tabbar2BabySgdListener(position));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}
		
		public void addItems(ArrayList<Item> list) {
			items.addAll(list);
		}

		/**
		 * Empties the list without notifying the view.
		 */
		public void clean() {
			if (!items.isEmpty()) {
				items.clear();
			}
		}
		
		public String getItemssId(int position){
			return items.get(position).getItem_id();
		}
		
		public void setSomeData(int position,String like_id,String like_count,String comment_count) {
			items.get(position).setLike_id(like_id);
			items.get(position).setLikes_count(like_count);
			items.get(position).setComments_count(comment_count);
		}
		
		public void UpdatePosition(int position, Item DapeiUser) {
			// Replaces the whole Item and redraws the list at once.
			items.set(position, DapeiUser);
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
					// Stored before launching, because onActivityResult only gets the request code
					// and needs this index to know which row to refresh.
					DapeiSelectedPosition=position;
					Intent intent = new Intent(NewOnlineActivity.this, BabyDetailFragmentActivity.class);
					Bundle bundle = new Bundle();   
					bundle.putSerializable("Item", (Serializable)items.get(position));
					intent.putExtras(bundle); 
					// Passes the position as an extra, in addition to the serialized Item.
					intent.putExtra("Position", position);
					startActivityForResult(intent,1001);
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}
}

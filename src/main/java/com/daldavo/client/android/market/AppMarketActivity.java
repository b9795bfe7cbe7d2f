/*
 * Shows a list of apps fetched as JSON from NetworkService.getAppList, and opens an app's
 * click_url in a browser when tapped. onCreate wires the footer and the shared appsItems list into
 * AppmarketAdapter, then starts a first ContentTask. Further ContentTasks start when scrolling
 * stops with the bottom row visible. Each task parses the response on a background thread into the
 * appBean field. In onPostExecute it appends the apps, toggles the no-result view and may set
 * footerState false, which stops later loads.
 */
package com.daldavo.client.android.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog1;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists apps from NetworkService.getAppList and starts another load when scrolling stops at the
 * bottom while footerState is true.
 */
public class AppMarketActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener{
	private boolean footerState;
	
	private ListView listView;
	private LoadingProcessDialog1 loading;
	
	// 列表数据适配器
	private AppmarketAdapter adapter;
	private int count = 0;
	/**
	 * Set by onScroll when the last row comes into view, and cleared only after
	 * onScrollStateChanged has started a load.
	 */
	private boolean isLastRow = false;

	// 最大列表数量
	private int totalCount;

	/**
	 * The same list instance the adapter renders, so adapter.addItems grows this list too.
	 */
	public ArrayList<AppBean.Apps> appsItems;
	
	// ListView底部View
	private ListViewFooterLinearLayout mFooterView;
	private RelativeLayout noResult;
	/**
	 * Written by each ContentTask on its background thread and returned as that task's result.
	 */
	public AppBean appBean = null;
	
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjb_site_appmarket);
		
		ViewUtils.inject(this);
		
		View m_nav_back_btn = findViewById(R.id.sjb_left_corner);
		if(m_nav_back_btn != null){m_nav_back_btn.setOnClickListener(BACK_CLICK_LISTENER);}
		
		// ListView加载JSON解析数据
		listView = (ListView) findViewById(R.id.sjb_appmarket_list);
		noResult = (RelativeLayout) findViewById(R.id.more_search_no_result);
		// 设置ListView底部View
		mFooterView = new ListViewFooterLinearLayout(this);
		// Added before setAdapter, because older ListView versions reject a footer added
		// afterwards. The false flag makes the footer unselectable, so click positions line up
		// with adapter indexes.
		listView.addFooterView(mFooterView, null, false);
		footerState = true;

		// 初始化列表数据
		appsItems = new ArrayList<AppBean.Apps>();
		adapter = new AppmarketAdapter(appsItems);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		
		init();
		
		setListener();
	}
	
	private void init() {
		loading = new LoadingProcessDialog1(AppMarketActivity.this);
		// The dialog stays up until a task's onPostExecute dismisses it, whether or not the parse
		// succeeded.
		loading.show();
		try{
			ContentTask task = new ContentTask(String.valueOf(System.currentTimeMillis()));
			AsyncTaskExecutor.executeConcurrently(task, new String[]{""});

		}catch(Exception e){
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					Uri uriUrl =  Uri.parse(((AppBean.Apps)adapter.getItem(position)).click_url);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);  
					startActivity(launchBrowser);
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
	}

	public void showNoResult() {
		noResult.setVisibility(View.VISIBLE);
	}

	public void hideNoResult() {
		noResult.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The counts include the footer, so totalItemCount > 1 requires at least one app row. For
		// example, firstVisibleItem 3 plus 5 visible equals a total of 8, so the bottom is in
		// view.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than touch scrolling passes this check (idle or fling). A load therefore
		// starts once the finger lifts while the bottom was seen.
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (footerState) {// 判断是否还有更多数据
				mFooterView.setState(2);
			} else {
				return;
			}
			try{
				ContentTask task = new ContentTask(String.valueOf(System.currentTimeMillis()));
				AsyncTaskExecutor.executeConcurrently(task, new String[]{""});

			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}

			// Cleared so that the next load needs another onScroll at the bottom, instead of
			// firing on every later state change.
			isLastRow = false;
		}
	}

	class AppmarketAdapter extends BaseAdapter {
		private ArrayList<AppBean.Apps> items;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public AppmarketAdapter(ArrayList<AppBean.Apps> items) {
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
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates only when no recycled view is passed in. All fields are rebound on every
			// call, so a reused row shows the data for its new position.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.sjb_appmarket_item, null);
			}

			ImageView logo = (ImageView) view.findViewById(R.id.list_item_search_shop_logo);
			imageLoader.displayImage(items.get(position).icon_url, logo, options, animateFirstListener);
			
			TextView tv1 = (TextView) view.findViewById(R.id.list_item_search_shop_tv0);
			tv1.setText(items.get(position).dev_name);

			TextView tv2 = (TextView) view.findViewById(R.id.list_item_search_shop_tv2);
			tv2.setText(items.get(position).desc);

			return view;
		}

		public void addItems(ArrayList<AppBean.Apps> item) {
			// Does not notify the list; the caller must call notifyDataSetChanged, as
			// onPostExecute does.
			items.addAll(item);
		}

		public void addItem(AppBean.Apps item) {
			items.add(item);
		}
	}
	
	private class ContentTask extends AsyncTask<String, Integer, AppBean> {
		private String name;
		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected AppBean doInBackground(String... params) {
			try{
				appBean = BaseApplication.getObjectMapper().readValue(NetworkService.getAppList(), AppBean.class);
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Returns the shared field. After a parse failure the result is whatever appBean last
			// held, which is null if no load has succeeded yet.
			return appBean;
		}

		@Override
		protected void onPostExecute(AppBean result) {
			try{
				// Runs on every completion, including scroll-triggered loads that did not show the
				// dialog again.
				if(loading != null)
					loading.dismiss();
				
				if(result != null){
					hideNoResult();
					adapter.addItems(result.apps);
					adapter.notifyDataSetChanged();
				}
				
				// Runs after the add branch, so a non-null result with an empty apps list first
				// hides and then shows the no-result view.
				if((result == null) || (result.apps.size() == 0)){
					showNoResult();
				}

				// Once footerState is false, onScrollStateChanged returns early, so a null result
				// ends all further loading.
				if ((count == totalCount) || (result == null)) {
					mFooterView.setState(0);
					footerState = false;
				}
				
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
			return ;
		}
	}

}

/*
 * Shows a paged, pull-to-refresh list of themes fetched from the server. Each row is an image with
 * a relative time, and tapping it opens that theme's detail screen. Every load goes through init,
 * which starts a ContentTesk that snapshots page, onrefresh and refreshGeneration when it is built
 * and then fetches that page in the background. Pulling down resets to page 1 and bumps the
 * generation so that older loads are ignored, while reaching the last row asks for the next page.
 * onPostExecute merges the results into the adapter and decides whether further pages may load.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Theme1;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.ArrayList;

//	查看更多专题的列表
public class MoreThemeActivity extends BaseActivity{
	/** 专题更多的适配器*/
	private ContentAdapter themeAdapter;
	/**
	 * Gate for loading the next page: true lets onLastItemVisible start one load, which sets it
	 * false until onPostExecute reopens it; it stays false after a page returns fewer than 5
	 * items, until the next refresh.
	 */
	private boolean footerState = true;
	/** 是否刷新*/
	private boolean onrefresh = false;
	/** 刷新次数，用于丢弃刷新前发起的加载结果*/
	private int refreshGeneration = 0;
	/** 返回按钮*/
	private ImageButton sjb_left_corner;
	private BaseApplication myApplication;
	private Context mContext;
	private LoadingProcessDialog loading;
	/** 滚动到顶部*/
	private View scrollToTop;
	/**
	 * Page number of the most recent request, starting at 1; it is raised before a next-page load
	 * and rolled back by onPostExecute when that load fails.
	 */
	public int page = 1;
	/** listview的底部界面*/
	private ListViewLodingView mFooterView;
	/**顶部刷新的listview*/
	private PullToRefreshListView refreshListView;
	/** listview*/
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_theme);
		myApplication = (BaseApplication)getApplication();
		mContext = this;
		setView();
		setListener();
		init();
	}
	/**
	 * 初始化
	 */
	private void init(){
		try{
			// The time string only names the task; the request URL is built from the page the task
			// captures when it is constructed.
			AsyncTaskExecutor.executeConcurrently(new ContentTesk(String.valueOf(System.currentTimeMillis())));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setListener() {
		sjb_left_corner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scrollToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					mListView.requestFocusFromTouch();
					// Jumps to the first row and hides the button; getView shows it again once a
					// row at position 8 or later is drawn.
					mListView.setSelection(0);
					scrollToTop.setVisibility(View.GONE);
					try{
						if (!mListView.isStackFromBottom()) {
							mListView.setStackFromBottom(true);
		                }
		                mListView.setStackFromBottom(false);
					}catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		// 下拉刷新的监听器
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 若是网络异常，给出网络异常提示
				if (!SjbConstants.IS_ONLINE) {
					showShortToast("网络有异常，连接网络重新刷新！");
				}
				// The next task reads these values when it is constructed, so they must be set
				// before init. The generation bump makes any load started earlier discard its
				// result, and page 1 with onrefresh true makes the new result replace the list.
				onrefresh = true;
				refreshGeneration++;
				footerState = true;
				page = 1;
				init();
			}
		});	
		// 滑动到底部的加载动作的监听器
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Only one next-page load runs at a time: footerState is closed here and reopened
				// in onPostExecute, so repeated last-item callbacks during a load do nothing.
				if(footerState){
					page++;
					mFooterView.showProgress();
					init();
					footerState = false;
				}
			}
		});
	}
	private void setView() {
		sjb_left_corner = (ImageButton) this.findViewById(R.id.sjb_left_corner);
		scrollToTop= this.findViewById(R.id.scroll_to_top);
		// 初始化上下拉刷新的视图
		refreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
		// 设置底部view
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		// The footer is added before setAdapter, the order older ListView versions require; false
		// keeps it from being selectable.
		mListView.addFooterView(mFooterView, null, false);
		
		// 初始化适配器
		themeAdapter = new ContentAdapter();
		refreshListView.setAdapter(themeAdapter);
		loading = new LoadingProcessDialog(mContext);
		// Stays up until the first non-stale result arrives in onPostExecute.
		loading.show();
	}
	
	class ContentAdapter extends PagingBaseAdapter<Theme1> {
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Theme1 getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows at index 8 and beyond reveal the scroll-to-top button and lower rows hide it,
			// so it follows whichever row was bound most recently.
			if (position >= 8) {
				scrollToTop.setVisibility(View.VISIBLE);
			} else if (position < 8) {
				scrollToTop.setVisibility(View.GONE);
			}
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.moretheme_item, null);
				holder.class_down_time=(TextView) convertView.findViewById(R.id.class_down_time);
				holder.class_down_image=(ScaleImageView) convertView.findViewById(R.id.class_down_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.class_down_image.setImageWidth(2000);
				holder.class_down_image.setImageHeight(1000);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			String time = null;
			try {
				time=getItem(position).date;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// With no date the text view keeps whatever it already holds; if formatting throws,
			// the raw date string is shown instead.
			if(time!=null){
				try {
					holder.class_down_time.setText(DateUtils.compareCurrentTime(time));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					holder.class_down_time.setText(time);
				}
			}
			try {
				String image_url = getItem(position).img_url;
				imageLoader.displayImage(image_url, holder.class_down_image, options, animateFirstListener);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			holder.class_down_image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						//	进入专题详情
						Intent intent = new Intent(mContext, CommonThemeDetailActivity.class);
						// Id and name are read at click time for the position captured when the
						// row was bound.
						intent.putExtra("type_id", getItem(position).id);
						intent.putExtra("type_name", getItem(position).name);
						startActivity(intent);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
			});
			
			return convertView;
		}
		class ViewHolder {
			ScaleImageView class_down_image;
			TextView class_down_time;
		}
	}
	
	
	private class ContentTesk extends AsyncTask<String, Integer, ArrayList<Theme1>> {
		private String name;
		/**
		 * Snapshots taken on the UI thread when the task is built, so the request and the result
		 * handling use the values of that moment even if page or the flags change while it runs.
		 */
		private final int mPage = page;
		private final int mGeneration = refreshGeneration;
		private final boolean mRefresh = onrefresh;
		public ContentTesk(String name) {
			this.name = name;
			// Cleared at once so only this task acts as the refresh; mRefresh above already holds
			// the true value.
			onrefresh = false;
		}
		@Override
		protected ArrayList<Theme1> doInBackground(String... params) {
			ArrayList<Theme1> themes = null;
			try { 
				// For example, mPage 3 requests the theme list URL with "&page=3" appended. Any
				// failure leaves themes null, which onPostExecute treats as a failed load.
				themes = HttpJSONParse.getTheme1List(AppUrl.getThemeList(myApplication.myDaldaVo.getAccessToken())+"&page="+mPage);
				DLogUtil.syso(AppUrl.getThemeList(myApplication.myDaldaVo.getAccessToken())+"&page="+mPage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return themes;
		}
		@Override
		protected void onPostExecute(ArrayList<Theme1> result) {
			try {
				// A refresh started after this task was built has raised the generation, so this
				// result belongs to the old list and is dropped without touching the adapter,
				// dialog or footer.
				if(mGeneration != refreshGeneration){
					return;
				}
				if(loading!= null){
					loading.dismiss();
				}
				if(mRefresh){
					// A refresh replaces the list: old rows are cleared before the page 1 rows are
					// added.
					themeAdapter.removeAllItems();
					onrefresh = false;
				}
				if(result!=null&&result.size()!=0){
					themeAdapter.addMoreItems(result);
				}
				refreshListView.onRefreshComplete();
				footerState = true;
				// Null means the request failed: the footer shows its failure view and a next-page
				// load is undone. For example, a failed page 3 resets page to 2, so the next
				// scroll asks for 3 again; a refresh leaves page at 1.
				if(result==null){
					mFooterView.showNoView();
					if(!mRefresh){
						page = mPage - 1;
					}
				}else if(result.size()<5){
					footerState = false;
					mFooterView.showText();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

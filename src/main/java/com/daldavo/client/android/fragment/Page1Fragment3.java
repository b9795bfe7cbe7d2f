/*
 * Shows a paged, pull-to-refresh list of Dapei items, three per row, with each row drawn as a
 * GridView. onCreateView reads main_url, builds the views, wires the listeners, then calls init,
 * which runs ContentTesk. Its doInBackground fetches the page held in the page field, and
 * onPostExecute replaces or extends the adapter's items. The fields page, onrefresh and
 * footerState are shared between the listeners and the task and decide whether a result replaces
 * the list, is appended, or shows the empty view. DapeiSelectedPosition links a clicked item to
 * the values copied back in onResume.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DouAdapter;
import com.daldavo.client.android.utils.DouViewHolder;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Page1Fragment3 extends BaseFragment {
	private BaseApplication myApplication;
	private Context mContext;
	private View mView;

	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private ContentAdapter dapeiAdapter;
	/**
	 * While true, reaching the last item may request the next page; it turns false while that
	 * request runs and after a page comes back empty.
	 */
	private boolean footerState = true;
	private ListViewLodingView mFooterView;
	
	private int Swidth;
	
	private View more_search_no_result;
	private View scrollToTop;
	private TextView update_tip_text;
	
	/**
	 * True when the next result should replace the current items instead of being appended; it
	 * also keeps an empty first page from showing the no-result view.
	 */
	private boolean onrefresh = false;
	private AppsjbUser msjbUser;
	/**
	 * One-based page number appended to main_url as "&page="; it is reset to 1 on refresh or retry
	 * and incremented on load-more.
	 */
	public int page = 1;
	public String main_url = null;
	private LoadingProcessDialog loading;
	
	/**
	 * Acts only while attached to an activity, setting the same flags as a pull so the coming
	 * result replaces the list.
	 */
	public void onTagRefreash() {
		if(getActivity() != null) {
			if(!SjbConstants.IS_ONLINE) {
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
		// The arguments must carry main_url, as newInstance sets them; main_url is later
		// concatenated into every request URL.
		main_url = getArguments().getString("main_url");
		mView = inflater.inflate(R.layout.fragment11, null);

		myApplication = (BaseApplication) getActivity().getApplication();
		mContext = getActivity();
		msjbUser = AppsjbUser.getInstance(mContext);
		msjbUser.readLocalProperties(mContext);
		Swidth = DeviceInfoUtil.getDensityWidth(getActivity());
		// setView must run first because setListener and init use the views and dialog it assigns.
		setView();
		setListener();
		init();

		return mView;
	}
	
	/**
	 * Builds a new fragment holding only main_url, in its arguments so that a rebuilt fragment keeps
	 * it; type is not stored.
	 */
	public Page1Fragment3 newInstance(String main_url, String type) {
		Page1Fragment3 fragment = new Page1Fragment3();
		Bundle args = new Bundle();
		args.putString("main_url", main_url);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void init() {
		try {
			// Each call starts a new task that reads page and main_url only when it runs, so
			// callers set those fields before calling init.
			AsyncTaskExecutor.executeConcurrently(new ContentTesk(
					String.valueOf(System.currentTimeMillis())));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setView() {
		update_tip_text = (TextView) mView.findViewById(R.id.update_tip_text);
		more_search_no_result = mView.findViewById(R.id.more_search_no_result);
		scrollToTop = mView.findViewById(R.id.scroll_to_top);
		refreshListView = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		// The footer is added before the adapter is set and is not selectable; it shows the
		// load-more progress and end-of-list text.
		mListView.addFooterView(mFooterView, null, false);
		dapeiAdapter = new ContentAdapter();
		refreshListView.setAdapter(dapeiAdapter);
		
		loading = new LoadingProcessDialog(mContext);
		// Shown at creation and dismissed in onPostExecute once the first result arrives.
		loading.show();
	}
	
	private void setListener() {
		
		more_search_no_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.show();
				if(!SjbConstants.IS_ONLINE) {
					showShortToast("网络有异常，连接网络重新刷新！");
				}
				// Retry from the no-result view restarts at page 1 with onrefresh still false, so
				// another empty result shows this view again.
				mFooterView.showNoView();
				page = 1;
				init();
			}
		});
		

		scrollToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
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

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				try {
					// tag_dapei4 is a saved countdown that each pull lowers by one, wrapping to 6:
					// a stored 4 becomes 3, and a stored 1 drops to 0 and resets to 6. The value
					// lands in stay_time for the page-1 request.
					if (StringUtils.isEmpty(msjbUser.tag_dapei4)) {
						msjbUser.tag_dapei4 = 6;
						msjbUser.saveInstance(mContext);
					}
					msjbUser.readLocalProperties(mContext);
					stay_time = msjbUser.tag_dapei4;
					stay_time --;
					if (stay_time <= 0){
						stay_time = 6;
					}
					msjbUser.tag_dapei4 = stay_time;
					msjbUser.saveInstance(mContext);
				} catch(Exception err) {
					err.printStackTrace();
				}
				if(!SjbConstants.IS_ONLINE) {
					showShortToast("网络有异常，连接网络重新刷新！");
				}
				onrefresh = true;
				footerState = true;
				page = 1;
				init();
			}
		});

		// Offline, only a message is shown. Otherwise footerState blocks repeated calls: it is
		// cleared here and restored in onPostExecute, so a single page request runs at a time.
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				//只有滑动到底部的时候才刷新
				if(!SjbConstants.IS_ONLINE) {
					showShortToast("网络有异常，连接网络重新刷新！");
					mFooterView.showMyText("网络异常，请连接后重新刷新！");
				} else if (footerState) {
					page++;
					mFooterView.showProgress();
					init();//不是请求刷新，而是加载更多
					footerState = false;
				}
			}
		});
	}
	
	/**
	 * Index in items of the last clicked item, or -1 when none; set by DapeiListListener, consumed
	 * and reset in onResume.
	 */
	private int DapeiSelectedPosition = -1;

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (DapeiSelectedPosition != -1) {
				// Copies the values left in SjbMainFragmentActivity's static fields into the
				// clicked item when returning from its detail screen.
				dapeiAdapter.getItem().setLikes_count(
						SjbMainFragmentActivity.like_count.trim());
				dapeiAdapter.getItem().setComments_count(
						SjbMainFragmentActivity.comment_count.trim());
				dapeiAdapter.getItem().setLike_id(
						SjbMainFragmentActivity.like_id.trim());
				dapeiAdapter.getItem().getUser().setIs_following(
						SjbMainFragmentActivity.is_following.trim());
				dapeiAdapter.notifyDataSetChanged();
				DapeiSelectedPosition = -1;
			}
		} catch (Exception e) {

		}
	}
	
	class ContentAdapter extends PagingBaseAdapter< Dapei > {

		@Override
		public int getCount() {
			// Row count is the item count divided by three, rounded up: 7 items give 2 + 1 = 3
			// rows, and 6 items give 2.
			return (items.size() % 3) == 0 ? (items.size() / 3) : (items.size() / 3 + 1);
		}

		@Override
		public Object getItem(int position) {
			// Returns the row position itself, not an item.
			return position;
		}
		
		//获取当前点击到的item
		public Dapei getItem() {
			// Valid only while DapeiSelectedPosition is not -1.
			return items.get(DapeiSelectedPosition);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		 /**
		  * Carries an item's absolute index and type; "dapei" and "selfie" choose the detail
		  * action, and other types start the activity without a TOACTION extra.
		  */
		 class DapeiListListener implements  View.OnClickListener
		 {
			 private int position;
			 private String type;
			 public DapeiListListener(String type,int pos)
			 {
				 position = pos;
				 this.type = type;
			 }
			 
			@Override
			public  void  onClick(View v)
			 {
				Intent intent = new Intent(mContext,UserFragmentActivity.class);
				if(type.equals("dapei")){
					intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIDETAIL); 
				} else if(type.equals("selfie")){
					intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.PHOTODETAIL); 
				}
				intent.putExtra("Position", position);
				// Stored before starting the detail screen so onResume knows which item to update.
				DapeiSelectedPosition = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("Dapei", (Serializable) items.get(position));
				bundle.putSerializable("DapeiId", items.get(position).getDapei_id());
				intent.putExtras(bundle);
				startActivity(intent);
			 }
		 }
		
		/**
		 * The new page is added only when its first id is not already in the list; if it is,
		 * matching ids are removed from items1 and nothing is added. An empty items1 throws on
		 * get(0), which is caught here.
		 */
		public void addItems(ArrayList<Dapei> items1) {
			boolean togo = false;
			try {
				for(int i = 0; i < items.size(); i++) {
					if(items.get(i).getDapei_id().equals(items1.get(0).getDapei_id())) {
						togo = true;
						break;
					}
				}
				if(togo) {
					for(int i = 0; i < items.size(); i++) {
						for(int j = 0; j < items1.size(); j++) {
							if(items.get(i).getDapei_id().equals(items1.get(j).getDapei_id())) {
								items1.remove(j);
								j--;
							}
						}
					}
				}
				
				if(!togo)
					dapeiAdapter.addMoreItems(items1);
			} catch(Exception err) {
				err.printStackTrace();
			}
		}
		
		class ViewHolder {
			GridView gridview_common;
		}
		
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// The scroll-to-top button appears once row 15 or later is bound, which is item 45
			// onward.
			if (position >= 15) {
				scrollToTop.setVisibility(View.VISIBLE);
			} else if (position < 15) {
				scrollToTop.setVisibility(View.GONE);
			}
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.gridview_common, null);
				
				holder.gridview_common = (GridView) convertView.findViewById(R.id.gridview_common);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// each row shows three items
			List<Dapei> currentList = items.subList(position * 3, items.size() >= ((position * 3) + 3) ? ((position * 3) + 3) : items.size());
			
			final int Parentposition = position;
			holder.gridview_common.setAdapter(new DouAdapter<Dapei>(mContext, currentList, R.layout.gridview_item_common, Parentposition) {
				@Override
				public void convert(DouViewHolder helper, Dapei item, int position) {
					ScaleImageView imageView = helper.getView(R.id.gridview_item_image);
					imageView.setImageHeight(Swidth);
					imageView.setImageWidth(Swidth);
					// Uses the first large image URL, and both image sizes are set to Swidth, the
					// density width.
					imageLoader.displayImage(item.getImg_urls_large().get(0).getImg_url(), imageView, options, animateFirstListener);
					// The absolute item index is the row times three plus the cell: row 2, cell 1
					// gives 7.
					imageView.setOnClickListener(new DapeiListListener(item.getType(), Parentposition * 3 + position));
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Last countdown value from the pull handler, starting at 6; passed with page-1 requests.
	 */
	int stay_time = 6;
	private class ContentTesk  extends AsyncTask<String, Integer, ArrayList<Dapei>>{
		private String  name;
		
		public ContentTesk(String name) {
			super();
			this.name = name;
		}

		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			ArrayList<Dapei> result = null;
			try {
				// Page 1 uses the overload that also takes the key "page1fragment3_1" and
				// stay_time; later pages use the plain call. Any exception leaves result null.
				if (page == 1) {
					result = HttpJSONParse.getDapeiList(main_url+"&page="+page,
							"page1fragment3_"+page, stay_time);
				} else {
					result = HttpJSONParse.getDapeiList(main_url+"&page="+page);
				}
				DLogUtil.syso(main_url+"&page="+page);
			} catch(Exception err) {
				err.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Dapei> result) {
			try {
				// Skips all view work when the fragment is no longer attached.
				if (getActivity() != null) {
					if(loading != null)
						loading.dismiss();
					
					// The no-result view is shown only for an empty first page outside a refresh;
					// an empty refresh keeps the old list.
					if (page == 1 && !onrefresh && (result == null || result.size() == 0)) {
						more_search_no_result.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
						
					} else {
						more_search_no_result.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
						
						if(onrefresh) {
							try {
								// The update count is shown for page-1 refreshes and hidden again
								// 2000 ms later.
								if (page == 1 && HttpJSONParse.getUpdatedCount()!=0) {
									update_tip_text.setVisibility(View.VISIBLE);
									update_tip_text.setText("为你更新"+HttpJSONParse.getUpdatedCount()+"张");
									mHandler.postDelayed(new Runnable(){
										@Override
										public void run() {
											update_tip_text.setVisibility(View.GONE);
										}
									}, 2000);
								}
							} catch(Exception err ) {
								err.printStackTrace();
							}
							// Old items are cleared only when the refresh actually returned data.
							if(result != null && result.size() != 0) {
								dapeiAdapter.removeAllItems();
							}
							onrefresh = false;
						} 
						if(result != null && result.size() != 0)
							dapeiAdapter.addItems(result);
						refreshListView.onRefreshComplete();
						footerState = true;
						mFooterView.showNoView();
						// A null or empty page stops further load-more and shows the footer's end
						// text.
						if (result == null || result.size() == 0) {
							footerState = false;
							mFooterView.showText();
						}
					} 
					
				}
			} catch(Exception err) {
				err.printStackTrace();
			}
		}

	}
}

/*
 * Shows a paged list of JSON objects loaded from main_url in a pull-to-refresh list and appends
 * further pages as the user reaches the end. onCreateView builds the views, wires the listeners
 * and starts page 1. Pull-to-refresh resets to page 1, and reaching the last item moves to the
 * next page. Every load runs in a ContentTesk that captures requestSeq and page when it is
 * created, and its result is applied only if requestSeq has not changed since. footerState lets
 * only one end-of-list load run at a time, and onrefresh makes the next applied result replace the
 * list instead of extending it.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.widget.ListViewLodingView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DouFragment extends BaseFragment {

	private Context mContext;
	private View mView;
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private DouAdapter<JSONObject> mAdapter;
	private ListViewLodingView mFooterView;
	private View scrollToTop;
	/**
	 * True while another page may be requested. It is cleared when a load starts and set again
	 * after each applied result, unless that page was empty.
	 */
	private boolean footerState = true;
	private BaseApplication myApplication;
	/**
	 * When set, the next applied result clears the adapter before adding items, so a refresh
	 * replaces the list.
	 */
	private boolean onrefresh = false;
	/**
	 * Incremented for every page-1 load. A task started under an older value, including an
	 * end-of-list load started before a refresh, has its result discarded.
	 */
	private int requestSeq = 0;
	private boolean has_headView = false;
	/**
	 * Page number of the latest request. For example, it is 1 after a refresh and becomes 2 when
	 * the end of the list is first reached.
	 */
	public int page = 1;
	private View mHeadView = null;
	private boolean canPull = true;
	public String main_url = null;
	public String type = null;
	private LoadingProcessDialog loading;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The page, refresh flag and sequence are reset before init, so the first result clears
		// anything the passed-in adapter already holds.
		mView = inflater.inflate(R.layout.dou_fragment, null);
		myApplication = (BaseApplication) getActivity().getApplication();
		mContext = getActivity();
		setView();
		setListener();
		page = 1;
		onrefresh = true;
		requestSeq++;
		init();
		return mView;
	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog from outliving the fragment's view.
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Builds and returns a new fragment; the receiver is not changed. The result has no header and
	 * keeps pulling enabled.
	 */
	public DouFragment newInstance(String main_url,String type,
			DouAdapter<JSONObject> mAdapter) {
		return newInstance(main_url,type, mAdapter, null);
	}
	
	public DouFragment newInstance(String main_url,String type,
			DouAdapter<JSONObject> mAdapter,View mHeadView) {
		DouFragment fragment = new DouFragment();
		fragment.main_url = main_url ;
		fragment.mAdapter = mAdapter;
		fragment.type =type ;
		fragment.mHeadView = mHeadView ;
		return fragment ;
	}

	public DouFragment newInstance(String main_url,String type,
			DouAdapter<JSONObject> mAdapter,View mHeadView,boolean canPull) {
		DouFragment fragment = new DouFragment();
		fragment.main_url = main_url ;
		fragment.mAdapter = mAdapter;
		fragment.type =type ;
		fragment.mHeadView = mHeadView ;
		fragment.canPull = canPull ;
		return fragment ;
	}
	
	/**
	 * Does nothing until onCreateView has created the list.
	 */
	public void  setRefresh(){
		if(refreshListView != null)
			refreshListView.setRefreshing(true);
	}

	private void setView() {
		refreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		scrollToTop = mView.findViewById(R.id.scroll_to_top);
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		refreshListView.setPullToRefreshEnabled(canPull);
		// The header and footer are added before setAdapter, which older Android versions require.
		// Neither is selectable.
		if(mHeadView != null){
			mListView.addHeaderView(mHeadView, null, false);
			has_headView = true ;
		}	
		mListView.addFooterView(mFooterView, null, false);
		refreshListView.setAdapter(mAdapter);
		// The dialog stays up until the first applied result dismisses it.
		loading = new LoadingProcessDialog(mContext);
		loading.show();
	}

	private void setListener() {
		scrollToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
					scrollToTop.setVisibility(View.GONE);
					try {
						// Whatever its previous value, stackFromBottom ends up false. Failures in
						// either step are only logged.
						if (!mListView.isStackFromBottom()) {
							mListView.setStackFromBottom(true);
						}
						mListView.setStackFromBottom(false);
					} catch (Exception localException) {
						com.lidroid.xutils.util.LogUtils.e(localException
								.getMessage(), localException);
					}
				} catch (Exception e) {
					com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
				}
			}
		});

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Being offline only shows a toast; the reload still runs.
						if (SjbConstants.IS_ONLINE == false) {
							showShortToast("网络有异常，连接网络重新刷新！");
						}
						onrefresh = true;
						// Clearing footerState and bumping requestSeq stops end-of-list paging
						// during the refresh and makes any load already in flight be ignored.
						footerState = false;
						requestSeq++;
						page = 1;
						init();
					}
				});

		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The guard stops page from rising again while the list stays scrolled to
						// the bottom. The flag stays false until the matching result arrives.
						if (footerState) {
							page++;
							mFooterView.showProgress();
							init();
							footerState = false;
						}
					}
				});

		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				// Positions include the header when there is one, so the button appears once the
				// first visible position is 10 or more.
				if (firstVisibleItem >= 10)
					scrollToTop.setVisibility(View.VISIBLE);
				else if (firstVisibleItem < 10) {
					scrollToTop.setVisibility(View.GONE);
				}
			}

		});
	}

	private void init() {
		try {
			// Tasks run concurrently, so several can be in flight at once. The sequence check in
			// onPostExecute decides which result counts.
			ContentTesk contentTesk = new ContentTesk(
					String.valueOf(System.currentTimeMillis()));
			AsyncTaskExecutor.executeConcurrently(contentTesk, new String[0]);
		} catch (Exception e) {
			com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
		}
	}

	private class ContentTesk extends AsyncTask<String, Integer, String> {
		private String name;
		/**
		 * Field initializers run when init builds the task on the calling thread, so later changes
		 * to requestSeq or page do not affect this task.
		 */
		private final int seq = requestSeq;
		private final int taskPage = page;

		public ContentTesk(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Parameters are appended with '&', so main_url must already contain a query part.
				// page is read when the task is created, not when it runs.
				result = HttpJSONParse.connectionForResult(main_url + "&page="
						+ taskPage + "&token="+myApplication.myDaldaVo.getAccessToken());
				DLogUtil.syso(main_url + "&page="
						+ taskPage);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Null on any failure. onPostExecute then lets a failed later page be requested again.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null activity means the fragment is detached. A differing seq means a newer
				// refresh has started since this task began.
				if (getActivity() != null && seq == requestSeq) {
					if(loading != null){
						loading.dismiss();
					}
					// type must be non-null here. For "notifications", the main activity's red dot
					// is hidden once a result arrives.
					if(type.equals("notifications") && getActivity() instanceof SjbMainFragmentActivity){
						SjbMainFragmentActivity sjActivity = (SjbMainFragmentActivity) getActivity();
						sjActivity.hideRedDot2();
					}
					ArrayList<JSONObject> mDapei = null;
					try {
						// A null result or a missing key leaves mDapei null, because the JSON
						// exception is caught. Processing then continues as if the page were
						// empty.
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.has(type)){
							JSONArray dapeiArray = new JSONObject(result)
							.getJSONArray(type);
							mDapei = new ArrayList<JSONObject>();

							for (int i = 0; i < dapeiArray.length(); i++) {
								mDapei.add(dapeiArray.getJSONObject(i));
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// The old items are cleared only when the new response is applied, so they
					// stay visible while a refresh is loading.
					if (onrefresh) {
						mAdapter.removeAllItems();
						onrefresh = false;
						mFooterView.showNoView();
					}
					if(mDapei != null && mDapei.size() != 0){
						mAdapter.addMoreItems(mDapei);
					}
					refreshListView.onRefreshComplete();
					footerState = true;
					// A failed later page rolls the counter back so it is requested again. An empty
					// page stops further paging until the next pull-to-refresh.
					if (result == null && taskPage > 1) {
						page--;
						mFooterView.showNoView();
					} else if(mDapei == null || mDapei.size() == 0){
						footerState = false ;
						mFooterView.showText();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}

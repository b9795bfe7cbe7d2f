/*
 * Shows a paged list of JSON objects from main_url under the key named by type, with
 * pull-to-refresh and loading more at the end of the list. Unlike a sequence counter, it drops a
 * result when the page captured by its ContentTesk no longer matches the current page. When page 1
 * comes back empty or fails to parse, the list is hidden and a no-result view is shown instead.
 * Tapping that view requests the page again. footerState keeps end-of-list loads from overlapping,
 * and onrefresh makes the next result replace the list.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.widget.ListViewLodingView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DouHeadFragment extends BaseFragment {

	private Context mContext;
	private View mView;
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private DouAdapter<JSONObject> mAdapter;
	private ListViewLodingView mFooterView;
	private View scrollToTop;
	private boolean footerState = true;
	private BaseApplication myApplication;
	private boolean onrefresh = false;
	public int page = 1;
	public String main_url = null;
	public String type = null;
	private LoadingProcessDialog loading;
	private View more_search_no_result;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike a reset on creation, the first load uses whatever page currently holds, which
		// starts at 1.
		mView = inflater.inflate(R.layout.dou_fragment, null);
		myApplication = (BaseApplication) getActivity().getApplication();
		mContext = getActivity();
		setView();
		setListener();
		init();
		return mView;
	}

	@Override
	public void onDestroyView() {
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Returns a new, separate fragment configured with the given URL, JSON key and adapter; the
	 * receiver is not changed.
	 */
	public DouHeadFragment newInstance(String main_url,String type,
			DouAdapter<JSONObject> mAdapter) {
		DouHeadFragment fragment = new DouHeadFragment();
		fragment.main_url = main_url ;
		fragment.mAdapter = mAdapter;
		fragment.type =type ;
		return fragment ;
	}

	private void setView() {
		refreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		scrollToTop = mView.findViewById(R.id.scroll_to_top);
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		// This view appears only when page 1 yields no items, and it acts as a retry button.
		more_search_no_result = mView.findViewById(R.id.more_search_no_result);
		mListView.addFooterView(mFooterView, null, false);
		refreshListView.setAdapter(mAdapter);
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
						if (SjbConstants.IS_ONLINE == false) {
							showShortToast("网络有异常，连接网络重新刷新！");
						}
						// No counter is bumped here. Older end-of-list tasks are instead rejected
						// by the page comparison in onPostExecute.
						onrefresh = true;
						footerState = false;
						page = 1;
						init();
					}
				});

		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (footerState) {
							page++;
							mFooterView.showProgress();
							init();
							footerState = false;
						}
					}
				});

		more_search_no_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The onrefresh check ignores taps while a refresh result is still pending. The
				// retry reloads the current page and then replaces the list.
				if(!onrefresh){
					onrefresh = true;
					loading.show();
					init();
				}
			}
		});
	}

	private void init() {
		try {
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
		 * Captured on the calling thread when the task is built. For example, a page-2 task that
		 * returns after a refresh set page back to 1 is discarded.
		 */
		private final int mPage = page;

		public ContentTesk(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForResult(main_url + "&page="
						+ mPage);
			} catch (Exception ex) {
				com.lidroid.xutils.util.LogUtils.e(ex.getMessage(), ex);
			}
			// Null on failure. On a later page onPostExecute then rolls the page counter back so
			// that page is requested again.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (getActivity() != null) {
					if(loading != null){
						loading.dismiss();
					}
					// The dialog is dismissed before this check, so a discarded result still hides
					// it.
					if (mPage != page) {
						return;
					}
					JSONArray dapeiArray = null;
					ArrayList<JSONObject> mDapei = null;
					try {
						dapeiArray = new JSONObject(result)
						.getJSONArray(type);
						mDapei = new ArrayList<JSONObject>();

						for (int i = 0; i < dapeiArray.length(); i++) {
							mDapei.add(dapeiArray.getJSONObject(i));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// The list is made visible on every applied result, so a later non-empty page
					// 1 undoes an earlier no-result state.
					refreshListView.setVisibility(View.VISIBLE);
					more_search_no_result.setVisibility(View.GONE);
					// On page 1, a null result, a missing key and an empty array all take this
					// branch. In that case the adapter is left as it was.
					if(page == 1 && (mDapei == null || dapeiArray == null || mDapei.size() == 0)){
						refreshListView.setVisibility(View.GONE);
						more_search_no_result.setVisibility(View.VISIBLE);
						onrefresh = false ;
					}else{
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
						// A failed later page rolls the counter back so it is requested again.
						// An empty later page ends paging and shows the footer text instead.
						if (result == null) {
							page--;
							mFooterView.showNoView();
						} else if(mDapei == null || mDapei.size() == 0){
							footerState = false ;
							mFooterView.showText();
						}
					}
					
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}

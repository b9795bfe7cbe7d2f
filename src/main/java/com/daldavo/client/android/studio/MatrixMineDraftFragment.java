/*
 * Shows the user's saved drafts as a paged, multi-column image grid: pages of 15 are fetched over
 * HTTP on background tasks and appended to the adapter. onResume loads the first page when the
 * list is empty and an access token exists. onScroll and onScrollStateChanged then request each
 * following page, with loadingMore and footerState preventing overlapping or needless requests. A
 * tap on a draft deletes it in edit mode (switched by setEdit); otherwise it loads the draft's
 * details, returns them as the hosting activity's result and closes that activity. The page
 * counter, the flags and the adapter are shared between the UI callbacks and the tasks'
 * onPostExecute methods.
 */
package com.daldavo.client.android.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LightProgressDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.ItemsGetFromDapei;
import com.daldavo.client.android.entity.PairsItems;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ProcessImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 显示我的私橱中的草稿
 * 
 */
public final class MatrixMineDraftFragment extends BaseFragment implements
		PLA_AbsListView.OnScrollListener {

	/**
	 * Root view from onCreateView; findView looks up the grid inside it, so it must be set before
	 * onActivityCreated runs.
	 */
	private View mView;
	private SearchDapeiPinterestViewAdapter adapter; // View的适配器
	/**
	 * Last page requested. It is raised before each load-more request and lowered again by
	 * ContentTask when that page comes back empty, so the next scroll retries the same page.
	 */
	private int page = 1;
	/**
	 * Set by onScroll when the end of the list is visible; read and cleared by
	 * onScrollStateChanged.
	 */
	private boolean isLastRow = false;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * Copied from HttpJSONParse after every page load; zero ends paging.
	 */
	private int morePages;
	private BaseApplication myApplication;
	private LoadingProcessDialog loading;
	private String token;
	/**
	 * Chooses what a tap does, delete or open; changed only through setEdit.
	 */
	private boolean edit = false;
	private int deletePosition = -1;
	/**
	 * True while more pages may exist. It becomes true when the footer is added and false once the
	 * server reports no more pages, after which scrolling requests nothing.
	 */
	private boolean footerState;
	/**
	 * Blocks a second page request while one is running; cleared in ContentTask.onPostExecute or
	 * when submitting the task throws.
	 */
	private boolean loadingMore = false;
	/**
	 * Dialog shown while a draft's details load; ResultTask dismisses it.
	 */
	private AlertDialog progress;
	
	private MultiColumnListView mAdapterView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If inflation throws, the error is logged and null is returned, so the fragment has no
		// view.
		try {
			mView = inflater.inflate(R.layout.three_multicolumnlistview, null);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			myApplication = (BaseApplication) getActivity().getApplication();
			// The token is read once here, and every later URL uses this copy.
			token = myApplication.myDaldaVo.getAccessToken();
			// The order matters: the grid is found first, then the adapter is built, and only then
			// are the two joined and the listeners set.
			findView();
			initAdapter();

			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			setListener();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void findView() {
		try {
			mFooterView = new ListViewFooterLinearLayout(getActivity());
			mAdapterView = (MultiColumnListView) mView
					.findViewById(R.id.pinterest_list);
			// The footer carries no data and is not selectable; its setState calls show the paging
			// state.
			mAdapterView.addFooterView(mFooterView, null, false);
			footerState = true;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void initAdapter() {
		try {
			ArrayList<PairsItems> items = new ArrayList<PairsItems>();
			adapter = new SearchDapeiPinterestViewAdapter(items);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches only when nothing is shown, so coming back to an already filled fragment does
		// not reload it; without a token nothing is requested.
		if (adapter.items.isEmpty()
				&& myApplication.myDaldaVo.isAccessTokenExist()) {
			if (loading != null) {
				loading.dismiss();
			}
			loading = new LoadingProcessDialog(getActivity());
			loading.show();
			// An empty list means starting over, so paging restarts at page 1.
			page = 1;
			// For page 1 this builds {"page":1,"length":15}, then URL-encodes it for the query
			// string.
			String request = generateJsonRequest(page, 15);
			String url = "http://www.api-host.example:8080/cgi/mystuff.drafts.json?request="
					+ request + "&token=" + token;
			try {
				AsyncTaskExecutor.executeConcurrently(
						new ContentTask(String.valueOf(System
								.currentTimeMillis())), url);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private void setListener() {
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The tapped object is kept as the delete target, so the row can be found by
					// identity when the response arrives even if positions have shifted.
					if (edit) {
						deletePosition = position;
						String url = "http://www.api-host.example:8080/brand_admin/dapeis/"
								+ ((PairsItems) adapter.getItem(
										position)).getId() + ".json?"
								+ "token=" + token;
						DeleteTask deleteTask = new DeleteTask(String.valueOf(System
								.currentTimeMillis()));
						deleteTask.target = (PairsItems) adapter.getItem(position);
						AsyncTaskExecutor.executeConcurrently(deleteTask, url);
					} else {
						// The draft id is parsed as an int for the "did" field. A non-numeric id
						// throws before the dialog appears, and the catch only logs it.
						String request = generateResultRequest(Integer
								.parseInt(((PairsItems) adapter.getItem(position)).getId()));
						String url = "http://www.api-host.example:8080/cgi/set.load.json?request="
								+ request + "&token=" + token;
						Log.d("测试", "request=" + request);
						progress = LightProgressDialog.create(getActivity(),
								"正在打开 ...");
						progress.show();
						AsyncTaskExecutor
								.executeConcurrently(
										new ResultTask(String.valueOf(System
												.currentTimeMillis())), url);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 10 as the first visible item, 5 visible and 15 in total, 10 + 5 = 15 and
		// the flag is set. A total of 0 or 1 never sets it.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			try {
				isLastRow = true;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		try {
			// Loads only after the end was reached and scrolling is not being driven by touch, and
			// only while more pages exist and no load is running.
			if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL
					&& footerState && !loadingMore) {
				loadingMore = true;
				mFooterView.setState(2);
				// The page number rises before the request; ContentTask lowers it again if the
				// page turns out empty.
				page++;
				String request = generateJsonRequest(page, 15);
				String url = "http://www.api-host.example:8080/cgi/mystuff.drafts.json?request="
						+ request + "&token=" + token;
				try {
					AsyncTaskExecutor.executeConcurrently(new ContentTask(
							String.valueOf(System.currentTimeMillis())), url);
				} catch (Exception e) {
					loadingMore = false;
					LogUtils.e(e.getMessage(), e);
				}
				// Cleared so that the next load needs the end of the list to be reached again.
				isLastRow = false;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Builds the URL-encoded paging request. If encoding fails, the result is an empty string and
	 * the request parameter is sent empty.
	 */
	private String generateJsonRequest(int page, int length) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("page").value(page);
			js.key("length").value(length);
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		String strUT = "";
		try {
			strUT = URLEncoder.encode(js.toString(), "gb2312");
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return strUT;
	}

	/**
	 * Builds the URL-encoded request with the draft id under "did"; it returns an empty string on
	 * the same failure.
	 */
	private String generateResultRequest(int did) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("did").value(did);
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		String strUT = "";
		try {
			strUT = URLEncoder.encode(js.toString(), "gb2312");
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return strUT;
	}

	/**
	 * Holds items and editViews as parallel lists: addItems, addItem and deleteItem change both at
	 * the same index, so editViews entry i belongs to item i.
	 */
	class SearchDapeiPinterestViewAdapter extends BaseAdapter {
		private ArrayList<PairsItems> items;
		private ArrayList<ImageView> editViews = new ArrayList<ImageView>();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public SearchDapeiPinterestViewAdapter(ArrayList<PairsItems> items) {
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

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.item_grid_image_alone, null);
				}
				ProcessImageView imageView = (ProcessImageView) convertView
						.findViewById(R.id.image);
				// Swaps the placeholder at this position for the row's real edit icon, so setEdit
				// toggles views that are on screen. This needs the placeholder added by addItems;
				// otherwise set throws and the catch logs it.
				editViews.set(position, (ImageView) convertView
						.findViewById(R.id.item_grid_image_alone_edit));

				// New rows take row 0's icon visibility, so they follow the current edit mode as
				// row 0 shows it.
				editViews.get(position).setVisibility(
						editViews.get(0).getVisibility());

				imageView.setImageWidth(102);
				imageView.setImageHeight(120);
				imageLoader.displayImage(items.get(position).getImg(),
						imageView, options, animateFirstListener);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		/**
		 * Both loops run to items.size() and depend on editViews having the same length.
		 */
		public void setEdit(boolean edit) {
			if (edit) {
				for (int i = 0; i < items.size(); i++) {
					editViews.get(i).setVisibility(View.VISIBLE);
				}
			} else {
				for (int i = 0; i < items.size(); i++) {
					editViews.get(i).setVisibility(View.GONE);
				}
			}
		}

		public void addItems(ArrayList<PairsItems> item) {
			// Adds one placeholder per new item to keep the two lists the same length.
			items.addAll(item);
			for (int i = 0; i < item.size(); i++) {
				editViews.add(new ImageView(getActivity()));
			}
		}

		public void addItem(PairsItems item) {
			items.add(item);
			editViews.add(new ImageView(getActivity()));
		}

		public void deleteItem(int position) {
			try {
				// Both lists lose the same index; an out-of-range position is only logged.
				items.remove(position);
				editViews.remove(position);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<PairsItems>> {
		public ContentTask(String string) {
		}

		protected ArrayList<PairsItems> doInBackground(String... params) {
			ArrayList<PairsItems> list = null;
			try {
				// On failure the list stays null, and onPostExecute treats null the same as an
				// empty page.
				list = HttpJSONParse.getMinePublishDapei(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		protected void onPostExecute(ArrayList<PairsItems> result) {
			if (loading != null) {
				loading.dismiss();
			}
			loadingMore = false;
			try {
				// Example: if page 3 returns nothing, page goes back to 2 and the next scroll asks
				// for 3 again. Page 1 is never lowered.
				if ((result == null || result.size() == 0) && page > 1) {
					page--;
				}
				if (result != null && result.size() != 0) {
					adapter.addItems(result);
					adapter.notifyDataSetChanged();
				}
				// When the server reports zero further pages, the footer changes state and
				// footerState turns off, which stops onScrollStateChanged from loading.
				morePages = HttpJSONParse.getMorePages();
				if (morePages == 0) {
					mFooterView
							.setState(0);
					footerState = false;
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private class DeleteTask extends AsyncTask<String, Integer, String> {
		private PairsItems target;

		public DeleteTask(String string) {
		}

		protected String doInBackground(String... params) {
			String resultStr = HttpJSONParse.connectionForDeleteResult(params[0]);
			// Stays "-1" if the response cannot be parsed; only "0" counts as success below.
			String result = "-1";
			try {
				result = new JSONObject(resultStr).getString("result");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		protected void onPostExecute(String result) {
			if (result.equals("0")) {
				showShortToast("删除成功");
				// The row is found by the stored object, so earlier removals cannot point the
				// delete at the wrong row.
				int index = adapter.items.indexOf(target);
				if (index != -1) {
					adapter.deleteItem(index);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class ResultTask extends
			AsyncTask<String, Integer, ArrayList<ItemsGetFromDapei>> {
		public ResultTask(String string) {
		}

		protected ArrayList<ItemsGetFromDapei> doInBackground(String... params) {
			return HttpJSONParse
					.getMineDapeiDetail(params[0]);
		}

		protected void onPostExecute(ArrayList<ItemsGetFromDapei> result) {
			if (progress != null) {
				progress.dismiss();
			}
			try {
				Intent intent = new Intent(getActivity(),
						MatrixActivity.class);
				Bundle bundle = new Bundle();
				// The result, possibly null, goes to the calling activity under "GetDapeiItems"
				// with RESULT_OK, and then the hosting activity finishes.
				bundle.putSerializable("GetDapeiItems", result);
				intent.putExtras(bundle);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Stores the mode used by tap handling and toggles every edit icon. The adapter is created in
	 * onActivityCreated, so a call before then finds it null.
	 */
	public void setEdit(boolean edit) {
		this.edit = edit;
		adapter.setEdit(edit);
	}
}

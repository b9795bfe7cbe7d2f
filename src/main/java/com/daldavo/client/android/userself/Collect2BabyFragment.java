/*
 * Shows the items the user has marked as favorites in a staggered multi-column list and loads them
 * one page at a time. onActivityCreated builds the list, footer and adapter, reads the user id and
 * token from the application object, and starts ContentTask for page 1. onScroll flags when the
 * last row is visible, and onScrollStateChanged then requests the next page. ContentTask appends
 * each page and turns the footer off once the item count reaches the server's total or a page
 * comes back empty. Tapping a row opens a detail screen for a result; on return, ItemsTask
 * refetches that item and writes its like and comment fields back into the adapter row.
 */
package com.daldavo.client.android.userself;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout1;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Collect2BabyFragment extends BaseFragment implements PLA_AbsListView.OnScrollListener{

	private View mView;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";

	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/** 底部加载更多 */
	private ListViewFooterLinearLayout1 mFooterView;
	/**
	 * True while more pages may be requested; set when the footer is attached and cleared for good
	 * once ContentTask decides the list is complete.
	 */
	private boolean footerState;
	private CollectVP2ViewAdapter adapter;
	private int page = 1;
	private BaseApplication myApplication;
	private int cityId = 1;
	private String token, uId;
	/**
	 * Running number of items received over all pages, compared with totalCount to decide when
	 * paging ends.
	 */
	private int count = 0;
	/**
	 * Written by ContentTask on the worker thread from the parser's last response and read
	 * afterwards in onPostExecute on the main thread.
	 */
	private int totalCount;
	private String content;
	/** "是否到达最后一行,默认为否" */
	private boolean isLastRow = false;
	/**
	 * Passed unchanged to HttpJSONParse.getLoving; init sets it to 3 before the first request.
	 */
	private int come = 0;
	/** 是否正在加载 */
	private boolean isLoading = false;

	// 瀑布流
	private MultiColumnListView mAdapterView = null;
    @SuppressLint("InflateParams") 
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.common_multicolumnlistview, null);
        return mView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myApplication = (BaseApplication) getActivity().getApplication();
        // The token is read once here and reused for every page URL, while onActivityResult reads
        // a fresh one for each detail request.
        token = myApplication.myDaldaVo.getAccessToken();
        try {
			findView();
			initAdapter();
			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			// init must run before the URL is built below, because it fills uId; before that call
			// uId is still null.
			init();
			setListener();

			page = 1;// 第一次加载是第一页
			// Marking a load as in flight before starting the task keeps onScrollStateChanged from
			// starting a second request for the same data.
			isLoading = true;
			String url = "http://www.shop-api.example:8080/users/" + uId
					+ "/favorite_items.json?page=" + page + "&token=" + token;
			try {
				// The timestamp only names the task; the URL is handed to doInBackground as its
				// single parameter.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String
						.valueOf(System.currentTimeMillis())), url);
			} catch (Exception e) {
				isLoading = false;
				LogUtils.e(e.getMessage(), e);
			}

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void findView() {
		try {
			mFooterView = new ListViewFooterLinearLayout1(getActivity());
			mAdapterView = (MultiColumnListView) mView
					.findViewById(R.id.pinterest_list);
			// The footer is not selectable and stays after the last data row, so it is the row
			// that becomes visible when the user reaches the end.
			mAdapterView.addFooterView(mFooterView, null, false);
			footerState = true;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void initAdapter() {
		try {
			ArrayList<Item> items = new ArrayList<Item>();
			adapter = new CollectVP2ViewAdapter(items);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void init() {
		cityId = myApplication.getCityId();// 获取城市id
		uId = myApplication.myDaldaVo.getId();
		// Fixed value forwarded to the parser with every page request.
		come = 3;
	}

	/**
	 * Index of the last tapped row, kept so that onActivityResult and ItemsTask know which adapter
	 * entry to refresh.
	 */
	private int DapeiSelectedPosition = 0;

	private void setListener() {
		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// The click position is used directly as the adapter index, both to fetch
						// the Item and for the "Position" extra.
						DapeiSelectedPosition = position;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("Item",
								(Item) adapter.getItem(position));
						intent.setClass(getActivity(),
								BabyDetailFragmentActivity.class);
						intent.putExtras(bundle);
						intent.putExtra("Position", position);
						// Request code 1001 is the only one onActivityResult reacts to.
						startActivityForResult(intent, 1001);
					}
				});
	}

	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Item>> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			// Runs off the main thread; the list is parsed from the response at the given URL.
			ArrayList<Item> list = HttpJSONParse.getLoving(params[0], come);
			totalCount = HttpJSONParse.getTotalCount();
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			isLoading = false;
			if (null != result && result.size() != 0) {
				// count only grows on non-empty pages, so for example pages of 10, 10 and 5
				// against a total of 25 bring it to 25 on the third page.
				count += result.size();
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// Paging stops when the running count equals the server total, or on a null or empty
			// page; a failed request therefore also ends loading for this screen.
			if (count == totalCount || null == result || result.size() == 0) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row counts as reached when the visible range ends at the final row, for example
		// first 8 plus 4 visible equals 12 total; lists with one row or fewer are ignored.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// A new page is requested only after the end was reached, when the list is not being
		// dragged by touch, more pages may exist, and no load is running.
		if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL && footerState && !isLoading) {
			mFooterView.setState(2);
			isLoading = true;
			// page advances before the request, so the URL below asks for the next page number.
			page++;
			String url = "http://www.shop-api.example:8080/users/" + uId
					+ "/favorite_items.json?page=" + page + "&token=" + token;
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String
						.valueOf(System.currentTimeMillis())), url);
			} catch (Exception e) {
				isLoading = false;
				LogUtils.e(e.getMessage(), e);
			}
			// Clearing the flag means the user must reach the end again before the next page is
			// requested.
			isLastRow = false;
		}
	}

	class CollectVP2ViewAdapter extends BaseAdapter {
		private ArrayList<Item> items;

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public CollectVP2ViewAdapter(ArrayList<Item> items) {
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
			// Row ids are just positions, so an id changes when items are inserted before it.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {
				try {
					view = getActivity().getLayoutInflater().inflate(
							R.layout.collect2_baby, null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			try {
				ScaleImageView imageView = (ScaleImageView) view
						.findViewById(R.id.pinterest_staggered_pic);
				// Width is applied only when the item has one, while height is always parsed, so a
				// missing or non-numeric height raises NumberFormatException, which is logged and
				// leaves the row partly bound.
				if (items.get(position).getScaled_img_width() != null) {
					imageView.setImageWidth(Integer.parseInt(items.get(position)
							.getScaled_img_width().trim()));
				}
				imageView.setImageHeight(Integer.parseInt(items.get(position)
						.getScaled_img_height().trim()));
				imageLoader.displayImage(
						items.get(position).getImg_scaled_large(), imageView,
						options, animateFirstListener);
				TextView tvBrand = (TextView) view
						.findViewById(R.id.pinterest_staggered_brand);
				tvBrand.setText(items.get(position).getShop_display_name());
				TextView tvPrice = (TextView) view
						.findViewById(R.id.pinterest_staggered_price);
				tvPrice.setText(items.get(position).getPrice());
			} catch (NumberFormatException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return view;
		}

		/**
		 * Does not notify the list itself; ContentTask calls notifyDataSetChanged right after.
		 */
		public void addItems(ArrayList<Item> item) {
			items.addAll(item);
		}

		public void addItem(Item item) {
			items.add(item);
		}

		public String getItemsId(int position) {
			return items.get(position).getItem_id();
		}

		/**
		 * Replaces one row and redraws the list at once.
		 */
		public void UpdatePosition(int position, Item item) {
			items.set(position, item);
			notifyDataSetChanged();
		}

		/**
		 * Changes the stored Item only and does not notify the list, so the new values show up
		 * when that row is next bound.
		 */
		public void setSomeData(int position, String like_id, String like_count,
				String comment_count) {
			items.get(position).setLike_id(like_id);
			items.get(position).setLikes_count(like_count);
			items.get(position).setComments_count(comment_count);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, including a cancelled one, triggers a refetch of the item that was last
		// tapped.
		if (requestCode == 1001) {
			try {
				String ItemId = adapter.getItemsId(DapeiSelectedPosition);
				String token = myApplication.myDaldaVo.getAccessToken();
				String url = "http://www.shop-api.example:8080/items/" + ItemId
						+ "/get_item_detail.json?token=" + token;
				try {
					AsyncTaskExecutor.executeConcurrently(new ItemsTask(String
							.valueOf(System.currentTimeMillis())), url);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private class ItemsTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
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
			if (null != result) {
				try {
					// Expects an "item" object holding like_id, likes_count and comments_count; a
					// missing key or malformed JSON throws, and the exception is logged with no
					// change made.
					JSONObject itemObject = new JSONObject(result)
							.getJSONObject("item");
					String Like_id = itemObject.getString("like_id");
					String Likes_count = itemObject.getString("likes_count");
					String Comments_count = itemObject
							.getString("comments_count");
					adapter.setSomeData(DapeiSelectedPosition, Like_id,
							Likes_count, Comments_count);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}
}

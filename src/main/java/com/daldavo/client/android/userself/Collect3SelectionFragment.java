/*
 * Shows the selections the user has liked as a staggered multi-column list, loaded page by page
 * with a loading dialog shown for the first page. onActivityCreated sets up the list, footer and
 * adapter, shows the dialog and calls initTask, which starts ContentTask. ContentTask reads the
 * shared page field while it runs to build its request, then appends results, rolls page back on a
 * failed request and stops paging on an empty page. Scrolling to the end and leaving touch-drag
 * bumps page and calls initTask again. Each row shows the selection's first large image, title and
 * description plus its author's avatar, name and level badges, and tapping a row or an avatar
 * opens the matching detail screen.
 */
package com.daldavo.client.android.userself;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.SelectionDetailActivity;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog4;
import com.daldavo.client.android.entity.Item1;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout1;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.ArrayList;

public final class Collect3SelectionFragment extends BaseFragment implements
		PLA_AbsListView.OnScrollListener {

	private View mView;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";

	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/** 底部加载更多 */
	private ListViewFooterLinearLayout1 mFooterView;
	/**
	 * True while more pages may be requested; set when the footer is attached and cleared when a
	 * page comes back empty.
	 */
	private boolean footerState;
	private CollectVP2ViewAdapter adapter;
	private int page = 1;
	private BaseApplication myApplication;
	private String token;
	/**
	 * Created and shown before the first load; ContentTask dismisses it after each page completes.
	 */
	private LoadingProcessDialog4 loading;
	/** "是否到达最后一行,默认为否" */
	private boolean isLastRow = false;
	/**
	 * Not read anywhere in this class.
	 */
	private int come = 0;
	/** 是否正在加载 */
	private boolean isLoading = false;

	// 瀑布流
	private MultiColumnListView mAdapterView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.common_multicolumnlistview, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication = (BaseApplication) getActivity().getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		try {
			findView();
			initAdapter();
			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			setListener();
			loading = new LoadingProcessDialog4(getActivity());
			loading.show();
			page = 1;// 第一次加载是第一页
			// page is set to 1 before initTask because ContentTask reads the field rather than
			// taking the page as a parameter.
			initTask();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void initTask() {
		// Set before the task starts so a scroll event cannot start an overlapping load; reset if
		// starting the task throws.
		isLoading = true;
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String
					.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			isLoading = false;
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void findView() {
		try {
			mFooterView = new ListViewFooterLinearLayout1(getActivity());
			mAdapterView = (MultiColumnListView) mView
					.findViewById(R.id.pinterest_list);
			// The footer is added as a non-selectable row after the data rows, so reaching it is
			// what makes onScroll report the last row.
			mAdapterView.addFooterView(mFooterView, null, false);
			footerState = true;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void initAdapter() {
		try {
			ArrayList<Item1> selectionitems = new ArrayList<Item1>();
			adapter = new CollectVP2ViewAdapter(selectionitems);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void setListener() {
		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						try {

							Intent intent = new Intent(getActivity(),
									SelectionDetailActivity.class);
							// The adapter index is one less than the click position, so position 1
							// maps to the first item; a lookup that throws is caught and logged
							// below.
							intent.putExtra("sele_id", adapter.getItem(
									position - 1).getDapei_id());
							intent.putExtra("sele_title", adapter.getItem(
									position - 1).getTitle());
							Bundle bundle = new Bundle();
							bundle.putSerializable("Item1", adapter
									.getItem(position - 1));
							intent.putExtras(bundle);
							startActivity(intent);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});

	}

	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Item1>> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Item1> doInBackground(String... params) {
			ArrayList<Item1> list = null;
			try {
				list = HttpJSONParse
						.getLoving1(AppUrl.getLikeSelection(myApplication.myDaldaVo.getId(), myApplication.myDaldaVo.getAccessToken())+"&page="+page);
			} catch (Exception e) {
				// Any failure here returns null, which onPostExecute treats as a request to retry
				// the same page.
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Item1> result) {
			isLoading = false;
			// Dismissed after every page, not only the first, since the field keeps the same
			// dialog.
			if (loading != null) {
				loading.dismiss();
			}
			if (null != result && result.size() != 0) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// A null result steps page back so the next scroll asks for the same page again, for
			// example page 3 fails, page drops to 2, and the next scroll raises it to 3 again.
			if (null == result) {
				page--;
			} else if (result.size() == 0) {
				// An empty page means there is nothing more to load, so the footer is switched off
				// and further scroll loads are blocked.
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Same end-of-list test as the other list screens: with first 8, visible 4 and total 12
		// the flag is set, and it stays set until a load consumes it.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// A load starts only if the end was reached, the list is not being dragged by touch, more
		// pages may exist and no load is running.
		if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL && footerState && !isLoading) {
			mFooterView.setState(2);
			// Bumped here, before the task starts, because ContentTask reads it while it runs.
			page++;
			initTask();
			isLastRow = false;
		}
	}

	class CollectVP2ViewAdapter extends BaseAdapter {
		private ArrayList<Item1> items;

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public CollectVP2ViewAdapter(ArrayList<Item1> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Item1 getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is only the position, so it changes when items are added before it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				final ListViewHolder listviewItem;
				// A new row view gets its child views looked up once and stored as its tag, so a
				// recycled view reuses the holder.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.likeseletion_listitem, null);
					listviewItem = new ListViewHolder();
					listviewItem.pinterestStaggeredPic = (ScaleImageView) convertView
							.findViewById(R.id.pinterest_staggered_pic);
					listviewItem.dapei_desc = (TextView) convertView
							.findViewById(R.id.dapei_desc);
					listviewItem.user_name = (TextView) convertView
							.findViewById(R.id.user_name);
					listviewItem.user_desc = (TextView) convertView
							.findViewById(R.id.user_desc);
					listviewItem.dapei_title = (TextView) convertView
							.findViewById(R.id.dapei_title);
					listviewItem.dapei_head = (ImageView) convertView
							.findViewById(R.id.dapei_head);
					listviewItem.grade_order = (TextView) convertView
							.findViewById(R.id.grade_order);
					listviewItem.find_daren = convertView
							.findViewById(R.id.find_daren);
					convertView.setTag(listviewItem);
				} else {
					listviewItem = (ListViewHolder) convertView.getTag();
				}

				Item1 it = getItem(position);
				// Size comes from the first large image, so an item with no large images or with
				// non-numeric sizes throws here and is logged by the catch below.
				listviewItem.pinterestStaggeredPic.setImageHeight(Integer
						.parseInt(it.getImg_urls_large().get(0).getHeight()
								.trim()));
				listviewItem.pinterestStaggeredPic.setImageWidth(Integer
						.parseInt(it.getImg_urls_large().get(0).getWidth()
								.trim()));
				imageLoader.displayImage(it.getImg_urls_large().get(0)
						.getImg_url(), listviewItem.pinterestStaggeredPic,
						options, animateFirstListener);

				// Captured as finals so each bind's click listener opens the user of the item now
				// in this row, even when the view is recycled.
				final String userId = it.getUser().getUser_id();
				final String UserName = it.getUser().getName();

				// The listener is replaced on every bind, so a reused row never keeps the previous
				// item's user.
				listviewItem.dapei_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								OthersHomepageActivity.class);
						intent.putExtra("UserId", userId);
						intent.putExtra("UserName", UserName);
						startActivity(intent);
					}
				});
				imageLoader.displayImage(it.getUser().getAvatar_img_small(),
						listviewItem.dapei_head, options, animateFirstListener);
				listviewItem.dapei_desc.setText(it.getDesc());
				if (StringUtils.isEmpty(it.getDesc())) {
					listviewItem.dapei_desc.setVisibility(View.GONE);
				} else {
					listviewItem.dapei_desc.setVisibility(View.VISIBLE);
				}
				listviewItem.dapei_title.setText("【" + it.getTitle() + "】");
				// The grade badge is hidden when the fashion level is empty and shown otherwise.
				if (StringUtils.isEmpty(it.getUser().getFashion_level())) {
					listviewItem.grade_order.setVisibility(View.GONE);
				} else {
					listviewItem.grade_order.setVisibility(View.VISIBLE);
				}
				listviewItem.grade_order.setText(it.getUser()
						.getFashion_level());
				listviewItem.user_name.setText(it.getUser().getDisplay_name());
				listviewItem.user_desc.setText(it.getUser().getDesc());
				// The badge shows only for levels above 1, so "2" shows it and "1" hides it; a
				// non-numeric level throws and is logged.
				if (Integer.parseInt(it.getUser().getLevel()) > 1) {
					listviewItem.find_daren.setVisibility(View.VISIBLE);
				} else {
					listviewItem.find_daren.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Any error while binding is logged and the row view is still returned, possibly
				// only partly filled.
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		/**
		 * Does not notify the list; ContentTask calls notifyDataSetChanged after adding.
		 */
		public void addItems(ArrayList<Item1> item) {
			items.addAll(item);
		}

		public void addItem(Item1 item) {
			items.add(item);
		}

		/**
		 * Holds the child views of one row so getView can find them through the row's tag without
		 * searching the layout again.
		 */
		private final class ListViewHolder {
			TextView dapei_desc;
			ScaleImageView pinterestStaggeredPic; // 图片
			TextView user_name;
			TextView user_desc;
			ImageView dapei_head;
			TextView grade_order;
			TextView dapei_title;
			private View find_daren;
		}
	}

}

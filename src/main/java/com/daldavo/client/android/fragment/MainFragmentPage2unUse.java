/*
 * Shows a paged, pull-to-refresh multi-column list of items fetched over HTTP, plus a search bar
 * whose results are shown by a child SearchItemFragment. onActivityCreated loads the saved user
 * properties, binds the views and adapter in findView, starts the first load through init, then
 * registers the listeners in setListener. Each load runs a ContentTask, which fetches the page
 * named by the shared page field and merges the result into Tabbar2BabyAdapter in onPostExecute.
 * The page, onrefresh and footerState fields are shared by the refresh and load-more listeners and
 * the task, and together they decide whether a result replaces the list or is appended to it.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PLAPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.BabyCategoryActivity;
import com.daldavo.client.android.activity.SelectionDetailActivity;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Item1;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.UrlEncoder;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.ArrayList;

public class MainFragmentPage2unUse extends BaseFragment {

	private View mView;
	private Context mContext;
	private BaseApplication myApplication;
	private LoadingProcessDialog loading;

	/**
	 * One-based page number appended as "&page=" to the request URL. It is reset to 1 by a refresh
	 * or retry and incremented before each load-more, and it is read when doInBackground runs, not
	 * when the task is created.
	 */
	private int page = 1;
	/**
	 * Gates load-more: it is cleared when a refresh starts or a page comes back null or empty, and
	 * set again by each onPostExecute that receives items.
	 */
	private boolean footerState = true;
	/**
	 * True from the start of a pull-to-refresh until its onPostExecute. It blocks a second refresh
	 * meanwhile and tells onPostExecute to clear the old items before adding the new ones.
	 */
	private boolean onrefresh = false;
	private PLAPullToRefreshListView mMultiListView = null;
	private MultiColumnListView mMultiColumnListView;
	private Tabbar2BabyAdapter adapter = null;
	private ListViewLodingView mFooterView;
	private View more_search_no_result;
	private AppsjbUser msjbUser;
	/**
	 * Value passed with first-page requests. It keeps 6 for the initial load and is rotated by
	 * each pull-to-refresh.
	 */
	int stay_time = 6;

	private SjbMainFragmentActivity ba;

	@ViewInject(R.id.scroll_to_top)
	private View scrollToTop;

	/**
	 * Selects row 0 and hides the button. Stack-from-bottom is then forced on and back off, so it
	 * always ends false, and any failure is only logged.
	 */
	@OnClick(R.id.scroll_to_top)
	public void mListViewScrollToTop(View v) {
		try {
			mMultiColumnListView.requestFocusFromTouch();
			mMultiColumnListView.setSelection(0);
			scrollToTop.setVisibility(View.GONE);
			try {
				if (!mMultiColumnListView.isStackFromBottom()) {
					mMultiColumnListView.setStackFromBottom(true);
				}
				mMultiColumnListView.setStackFromBottom(false);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built, and the later findViewById calls in
		// onActivityCreated throw on the null mView and are caught and logged there.
		if (container == null) {
			return null;
		}
		mView = inflater.inflate(R.layout.mainitem_tab2, null);
		// Binds the @ViewInject field and the @OnClick method to views in mView. scrollToTop stays
		// null until this runs, and the adapter's getView depends on it.
		ViewUtils.inject(this, mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			mContext = getActivity();
			msjbUser = AppsjbUser.getInstance(mContext);
			msjbUser.readLocalProperties(mContext);
			myApplication = (BaseApplication) getActivity().getApplication();
			ba = (SjbMainFragmentActivity) getActivity();
			// Order matters: msjbUser and ba must exist before the listeners use them, findView
			// must build the adapter before init's task can fill it, and setListener needs the
			// views that findView looks up.
			mCategoryBtn = mView.findViewById(R.id.header_title_right);
			mCategoryBtn.setOnClickListener(mCategoryBtnOnClickListener);
			findView();
			init();
			setListener();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private TextView update_tip_text;
	private ImageButton search_chahao;
	private View lay_selsction;
	private TextView search_text;
	private RelativeLayout lay_search;
	private View mCategoryBtn;

	protected void findView() {
		lay_search = (RelativeLayout) mView.findViewById(R.id.lay_search);
		lay_selsction = mView.findViewById(R.id.lay_selsction);
		search_text = (TextView) mView.findViewById(R.id.search_text);
		search_chahao = (ImageButton) mView.findViewById(R.id.search_chahao);
		update_tip_text = (TextView) mView.findViewById(R.id.update_tip_text);
		mMultiListView = (PLAPullToRefreshListView) mView
				.findViewById(R.id.pinterest_list);
		mMultiColumnListView = mMultiListView.getRefreshableView();
		mFooterView = new ListViewLodingView(mContext);
		more_search_no_result = mView.findViewById(R.id.more_search_no_result);
		// The loading footer is added as a non-selectable row and starts hidden through
		// showNoView.
		mMultiColumnListView.addFooterView(mFooterView, null, false);
		mFooterView.showNoView();

		// The adapter starts empty and grows only through addItems and clean.
		ArrayList<Item1> items = new ArrayList<Item1>();
		adapter = new Tabbar2BabyAdapter(items);
		mMultiListView.setAdapter(adapter);
		try {
			// The search results fragment lives inside this fragment's own child manager. A failed
			// commit is only printed, and the list still works.
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			// 把搜索结果碎片放入 R.id.search_lay
			ft.replace(R.id.search_lay, searchItemFragment);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A like position of -1 means there is nothing to apply. Otherwise that index is used
		// directly on the adapter, and the getCount check only guards against an empty list.
		if (ba.getItemLikePosition() != -1) {
			if (adapter != null) {
				if (adapter.getCount() != 0) {
					adapter.getItem(ba.getItemLikePosition()).setLike_id(
							ba.getItemLikeId());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void init() {
		// The dialog shown here is dismissed in onPostExecute. The time-stamp name is stored in
		// the task but not used by doInBackground.
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String
					.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private SearchItemFragment searchItemFragment = new SearchItemFragment();

	private void setListener() {
		// Closes the search bar and brings back the selection layout, the reverse of what
		// onActivityResult does.
		search_chahao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lay_selsction.setVisibility(View.VISIBLE);
				lay_search.setVisibility(View.GONE);

			}
		});

		mMultiListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MultiColumnListView>() {
					public void onRefresh(
							PullToRefreshBase<MultiColumnListView> refreshView) {

						try {
							// Rotates tag_selection through 6, 5, 4, 3, 2, 1 and back to 6, saving
							// it each time. For example, a saved 6 gives a stay_time of 5, and a
							// saved 1 drops to 0 and is reset to 6. If the value is reported
							// empty, it is first seeded with 6.
							if (StringUtils.isEmpty(msjbUser.tag_selection)) {
								msjbUser.tag_selection = 6;
								msjbUser.saveInstance(mContext);
							}
							msjbUser.readLocalProperties(mContext);
							stay_time = msjbUser.tag_selection;
							stay_time--;
							if (stay_time <= 0) {
								stay_time = 6;
							}
							msjbUser.tag_selection = stay_time;
							msjbUser.saveInstance(mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// When offline only a toast is shown. The refresh below still runs.
						if (!SjbConstants.IS_ONLINE) {
							showShortToast("网络有异常，连接网络重新刷新！");
						}
						// Only one refresh can run at a time. footerState is cleared so load-more
						// stays idle until this refresh's onPostExecute sets it again.
						if (!onrefresh) {
							footerState = false;
							onrefresh = true;
							page = 1;
							String name = String.valueOf(System
									.currentTimeMillis());
							try {
								AsyncTaskExecutor
										.executeConcurrently(new ContentTask(
												name));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					}
				});

		mMultiListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						// Offline load-more leaves page unchanged and only writes the message into
						// the footer.
						if (!SjbConstants.IS_ONLINE) {
							showShortToast("网络有异常，连接网络重新刷新！");
							mFooterView.showMyText("网络异常，请连接后重新刷新！");
						} else {
							// page is incremented before the task starts, so a task for page 3
							// fetches "&page=3".
							if (footerState) {
								mFooterView.showProgress();
								page++;
								String name = String.valueOf(System
										.currentTimeMillis());
								try {
									AsyncTaskExecutor
											.executeConcurrently(new ContentTask(
													name));
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}
							}
						}
					}
				});

		mMultiListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					// List positions are one ahead of adapter indexes, so position 1 opens item 0.
					// Any lookup failure is logged and nothing is opened.
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						try {
							Intent intent = new Intent(mContext,
									SelectionDetailActivity.class);
							intent.putExtra("sele_id", adapter.getItem(
									position - 1).getDapei_id());
							intent.putExtra("sele_title", adapter
									.getItem(position - 1).getTitle());
							startActivity(intent);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}

				});

		more_search_no_result.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry from the no-result view restarts a first-page load, with its dialog,
				// exactly as on entry.
				onrefresh = false;
				page = 1;
				init();
			}
		});

	}

	/**
	 * Fetches one page off the main thread. It reads the shared page and stay_time fields when it
	 * runs, and onPostExecute updates the adapter and the refresh and footer state.
	 */
	@SuppressWarnings("rawtypes")
	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Item1>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		/**
		 * The first page uses the overload that also takes the "mainfragment2_ContentTask" tag and
		 * stay_time, while later pages send only the URL. Any exception leaves itemList null,
		 * which onPostExecute treats as no more data.
		 */
		protected ArrayList<Item1> doInBackground(String... param) {
			ArrayList<Item1> itemList = null;
			try {
				if (page == 1) {
					itemList = HttpJSONParse.getLoving1(
							AppUrl.getItemURl(myApplication.myDaldaVo
									.getAccessToken()) + "&page=" + page,
							"mainfragment2_ContentTask", stay_time);
				} else {
					itemList = HttpJSONParse.getLoving1(AppUrl
							.getItemURl(myApplication.myDaldaVo
									.getAccessToken()) + "&page=" + page);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemList;
		}

		protected void onPostExecute(ArrayList<Item1> result) {
			if (loading != null) {
				loading.dismiss();
			}
			// The list is made visible first, so a successful reload after an empty result also
			// hides the no-result view.
			mMultiListView.setVisibility(View.VISIBLE);
			more_search_no_result.setVisibility(View.GONE);
			if (result != null) {
				// An empty first page that is not a refresh swaps the list for the no-result view
				// and returns early. That skips the footer reset below, and the dialog is already
				// dismissed.
				if (page == 1 && !onrefresh) {
					if (result == null || result.size() == 0) {
						mMultiListView.setVisibility(View.GONE);
						more_search_no_result.setVisibility(View.VISIBLE);
						return;
					}
				}
				if (onrefresh) {
					try {
						// After a refresh, the update count from HttpJSONParse is shown for 2000
						// ms and then hidden again by a posted Runnable.
						if (HttpJSONParse.getUpdatedCount() != 0) {
							update_tip_text.setVisibility(View.VISIBLE);
							update_tip_text.setText("为你更新"
									+ HttpJSONParse.getUpdatedCount() + "张");
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									update_tip_text.setVisibility(View.GONE);
								}
							}, 2000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (result != null) {
						// Old items are cleared only when the refresh actually returned some, so
						// an empty refresh keeps the current list.
						if (result.size() != 0) {
							adapter.clean();
						}
					}
					onrefresh = false;
				}

				if (result != null) {
					if (result.size() != 0) {
						// addItems drops incoming items whose ids are already shown before
						// appending the rest.
						adapter.addItems(result);
						adapter.notifyDataSetChanged();
					}
				}

			}
			// End state: the refresh indicator stops and load-more is enabled again. A null or
			// empty result shows the footer text and disables load-more, for example when page 4
			// returns nothing, until a refresh or retry brings in items.
			onrefresh = false;
			mMultiListView.onRefreshComplete();
			footerState = true;
			mFooterView.showNoView();
			if (result == null || result.size() == 0) {
				mFooterView.showText();
				footerState = false;
			}
		}

	}

	/**
	 * Backs the list with a mutable ArrayList. It is filled only by addItems and emptied by clean.
	 */
	class Tabbar2BabyAdapter extends BaseAdapter {

		private ArrayList<Item1> items;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public Tabbar2BabyAdapter(ArrayList<Item1> items) {
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Item1 getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListViewHolder listviewItem = null;
			// The scroll-to-top button follows the last row built: building row 20 shows it, and
			// building row 10 after scrolling back hides it.
			if (position >= 16) {
				scrollToTop.setVisibility(View.VISIBLE);
			} else if (position < 16) {
				scrollToTop.setVisibility(View.GONE);
			}
			try {
				// New rows are inflated once and their child views cached in a ListViewHolder tag.
				// Recycled rows reuse that holder and are rebound below.
				if (convertView == null) {
					LayoutInflater mInflater = getActivity()
							.getLayoutInflater();
					convertView = mInflater.inflate(R.layout.maintab2_listitem,
							null);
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
					listviewItem.dapei_head = (RoundImageView) convertView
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
				// Width and height come from the first large image, as trimmed strings parsed to
				// int. An empty list or a non-numeric value throws, the exception is logged, and
				// the row is returned partly bound.
				listviewItem.pinterestStaggeredPic.setImageHeight(Integer
						.parseInt(it.getImg_urls_large().get(0).getHeight()
								.trim()));
				listviewItem.pinterestStaggeredPic.setImageWidth(Integer
						.parseInt(it.getImg_urls_large().get(0).getWidth()
								.trim()));
				imageLoader.displayImage(it.getImg_urls_large().get(0)
						.getImg_url(), listviewItem.pinterestStaggeredPic,
						options, animateFirstListener);

				// The user id and name are captured as finals, and the avatar listener is replaced
				// on every bind, so a recycled row opens the user it now shows.
				final String userId = it.getUser().getUser_id();
				final String UserName = it.getUser().getName();
				listviewItem.dapei_head
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent(mContext,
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
				if(StringUtils.isEmpty(it.getUser().getFashion_level())){
					listviewItem.grade_order.setVisibility(View.GONE);
				} else {
					listviewItem.grade_order.setVisibility(View.VISIBLE);
				}
				listviewItem.grade_order.setText(it.getUser().getFashion_level());

				listviewItem.user_name.setText(it.getUser().getDisplay_name());
				listviewItem.user_desc.setText(it.getUser().getDesc());
				// The level string is parsed as an int: "2" shows the find_daren view and "1"
				// hides it.
				if (Integer.parseInt(it.getUser().getLevel()) > 1) {
					listviewItem.find_daren.setVisibility(View.VISIBLE);

				} else {
					listviewItem.find_daren.setVisibility(View.GONE);
				}
			}

			catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		private final class ListViewHolder {
			ScaleImageView pinterestStaggeredPic;
			TextView dapei_desc;
			TextView user_name;
			TextView user_desc;
			TextView dapei_title;
			RoundImageView dapei_head;

			TextView grade_order;
			private View find_daren;
		}

		/**
		 * Duplicate removal runs only when the first incoming id is already in the list. For
		 * example, existing A and B with incoming B and C triggers it, B is removed and only C is
		 * appended. The k-- step rechecks the element that shifted into the removed slot, and an
		 * empty incoming list throws on get(0), which is logged with nothing added.
		 */
		public void addItems(ArrayList<Item1> items1) {
			boolean togo = false;
			try {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).getDapei_id()
							.equals(items1.get(0).getDapei_id())) {
						togo = true;
						break;
					}
				}
				if (togo) {
					for (int i = 0; i < items.size(); i++) {
						for (int k = 0; k < items1.size(); k++) {
							if (items.get(i).getDapei_id()
									.equals(items1.get(k).getDapei_id())) {
								items1.remove(k);
								k--;
							}
						}
					}
					items.addAll(items1);
				} else {
					if (!togo) {
						items.addAll(items1);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}

		public void clean() {
			if (!items.isEmpty()) {
				items.clear();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the category button's startActivityForResult, and result code 100
		// carries the search text. The bar switches to search mode and hands the URL-encoded query
		// to the child fragment.
		if (requestCode == 2 && resultCode == 100) {
			lay_selsction.setVisibility(View.GONE);
			lay_search.setVisibility(View.VISIBLE);
			search_text.setText("你搜索了："
					+ data.getStringExtra("search_info"));
			searchItemFragment.outRefresh("http://www.shopstreet.example:8080/item/info/search.json?q="
					+ UrlEncoder.encode(data.getStringExtra("search_info")));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private final View.OnClickListener mCategoryBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The category picker is opened only while online, and its result comes back through
			// onActivityResult with request code 2.
			if (SjbConstants.IS_ONLINE) {
				startActivityForResult(new Intent(mContext,
						BabyCategoryActivity.class), 2);
			} else {
				showShortToast("网络有异常，连接网络重新刷新！");
			}
		}
	};

}

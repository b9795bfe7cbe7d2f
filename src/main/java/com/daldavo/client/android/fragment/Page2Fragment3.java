/*
 * Fetches a list of themes from AppUrl.getTheme() on a background AsyncTask and shows them in a
 * pull-to-refresh list, or shows a tap-to-retry view when nothing comes back. HttpJSONParse turns
 * the response into Theme objects, and ContentAdapter draws each one as a grid of five or eight
 * tag images sized from a 640-pixel-wide design. Tapping an image opens UserFragmentActivity with
 * that tag's name and a tagged-list query. A countdown kept in AppsjbUser.tag_dapei2 and mirrored
 * in stay_time is passed with each request. The onrefresh flag is shared between the refresh
 * listener and the task's result handling.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Theme;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewLodingView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page2Fragment3 extends BaseFragment {
	private View mView;
	private Context mContext;
	private ListViewLodingView mFooterView;

	private LoadingProcessDialog loading;

	private View more_search_no_result;

	/**
	 * Screen width from DeviceInfoUtil.getDensityWidth, set in onCreateView; scaleToScreen divides
	 * it by 640, so it must be set before any row is laid out.
	 */
	private int Swidth;

	private BaseApplication myApplication;
	private PullToRefreshListView refreshListView; // 刷新控件

	private ListView mListView;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Written by the background task from the response's "themes" array; only checked for null
	 * before a new adapter is installed.
	 */
	private JSONArray themeArray; // 搭配主题的数组
	/**
	 * Set by a pull-to-refresh and read in onPostExecute, where it keeps the list visible even
	 * when the result is empty.
	 */
	private boolean onrefresh = false; // 判断是否是再次刷新页面，下拉刷新的

	/**
	 * Passed as the third argument of connectionForResult on every fetch; the refresh listener
	 * steps it down and stores it back into tag_dapei2.
	 */
	int stay_time = 6;
	private AppsjbUser msjbUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;
		// With no container, nothing is inflated, no task starts and null is returned.
		if (container != null) {
			mView = inflater.inflate(R.layout.fragment12, null);
			myApplication = (BaseApplication) getActivity().getApplication();
			mContext = getActivity();

			msjbUser = AppsjbUser.getInstance(mContext);
			msjbUser.readLocalProperties(mContext);
			Swidth = DeviceInfoUtil.getDensityWidth(getActivity());
			loading = new LoadingProcessDialog(mContext);
			// The dialog stays up until MainTask.onPostExecute dismisses it, so findView and init
			// must run after this.
			loading.show();
			findView();

			init();
			view = mView;
		}
		return view;
	}

	/**
	 * @Description://初始化数据
	 */
	private void init() {
		try {
			// Each run builds a new MainTask, so the adapter it creates belongs to that task
			// alone; the name passed in is just the current time in milliseconds as a string.
			AsyncTaskExecutor.executeConcurrently(new MainTask(String
					.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	private void findView() {
		more_search_no_result = mView.findViewById(R.id.more_search_no_result);
		refreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);

		// Pulling is switched off here, so the refresh listener below fires only if pulling is
		// enabled elsewhere.
		refreshListView.setPullToRefreshEnabled(false);
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		// Passing false makes the loading footer unselectable; showNoView sets its starting state.
		mListView.addFooterView(mFooterView, null, false);
		// 隐藏List Selector的滑动效果
		mListView.setSelector(R.color.transparent);
		mFooterView.showNoView();
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// 每次刷新把缓存时长减一，降到0后重置为6
						try {
							// If StringUtils.isEmpty reports the stored countdown as empty, it is
							// seeded with 6 and saved before the re-read.
							if (StringUtils.isEmpty(msjbUser.tag_dapei2)) {
								msjbUser.tag_dapei2 = 6;
								msjbUser.saveInstance(mContext);
							}
							msjbUser.readLocalProperties(mContext);
							stay_time = msjbUser.tag_dapei2;
							// Counts down by one and wraps: a stored 6 gives 5, and a stored 1
							// gives 0, which becomes 6, so the values cycle 5, 4, 3, 2, 1, 6.
							stay_time--;
							if (stay_time <= 0) {
								stay_time = 6;
							}
							msjbUser.tag_dapei2 = stay_time;
							msjbUser.saveInstance(mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Being offline only adds a toast; the fetch below still runs.
						if (!SjbConstants.IS_ONLINE) {
							showShortToast("网络有异常，连接网络重新刷新！");
						}
						// Marks the next result as coming from a refresh, so onPostExecute keeps
						// the list shown and calls onRefreshComplete.
						onrefresh = true;
						init(); // 下拉刷新
					}
				});

		more_search_no_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry from the no-result view shows the dialog again but leaves onrefresh as it
				// is, so an empty answer brings the no-result view back.
				loading.show();

				if (!SjbConstants.IS_ONLINE) {
					showShortToast("网络有异常，连接网络重新刷新！");
				}

				init(); // 点击刷新
			}
		});

	}

	private class MainTask extends
			AsyncTask<String, Integer, ArrayList<Theme>> {
		private String name;

		private ContentAdapter mAdapter;

		MainTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Theme> doInBackground(String... params) {
			ArrayList<Theme> result = null;
			try {
				// Runs off the UI thread; any exception leaves result null, which onPostExecute
				// treats as no data.
				String str = HttpJSONParse.connectionForResult(
						AppUrl.getTheme(), "page1fragment2_maintask",
						stay_time);
				result = HttpJSONParse.getThemeTags(str);
				// Parsed a second time from the same string so that themeArray tracks the latest
				// response; if parsing throws here, result is still returned.
				themeArray = new JSONObject(str).getJSONArray("themes");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Theme> result) {
			// The fragment may have been detached during the fetch; with no activity, every view
			// update is skipped.
			if (getActivity() != null) {
				if (loading != null) {
					loading.dismiss();
				}

				// The list is shown when this is a refresh or there is at least one theme; a first
				// load with null or empty data takes the else branch.
				if (onrefresh || (!(result == null || result.size() == 0))) {

					more_search_no_result.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);

					// A refresh that brings no themes keeps the current adapter and only ends the
					// refresh spinner.
					if (result != null && themeArray != null
							&& result.size() != 0) {
						// Any adapter this task already built is emptied before being replaced.
						if (mAdapter != null) {
							mAdapter.clean();
							mAdapter = null;
						}
						// 界面列表样式
						mAdapter = new ContentAdapter(result);
						refreshListView.setAdapter(mAdapter);
					}

					refreshListView.onRefreshComplete();
				} else {
					// Swaps the list for the retry view, whose click listener calls init again.
					more_search_no_result.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				}
			}

		}
	}

	private LinearLayout.LayoutParams getParams(int width, int height) {
		return new LinearLayout.LayoutParams(scaleToScreen(width), scaleToScreen(height));
	}

	/**
	 * @description: 设置自适应，按640宽度等比换算
	 * @param designPx
	 * @return
	 */
	private int scaleToScreen(int designPx) {
		// Integer arithmetic truncates; for example, with Swidth 1080 and designPx 186, 1080 * 186
		// = 200880, and 200880 / 640 = 313.
		return (Swidth * designPx) / 640;
	}

	// 自定义自己的适配器
	class ContentAdapter extends BaseAdapter {
		private ArrayList<Theme> items;

		public ContentAdapter(ArrayList<Theme> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Theme getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated for every call, and the recycled view is replaced only when
			// tag_num is "5" or "8"; for any other tag_num the passed-in view is returned as it
			// is.
			final Theme theme = items.get(position);
			// The five-image layout reads tags 0 to 4, so a theme with tag_num "5" needs at least
			// five tags, or get throws.
			if (theme.tag_num.equals("5")) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.dapei_theme_view5, null);
				TextView theme5_text = (TextView) view
						.findViewById(R.id.theme5_text);
				theme5_text.setText(theme.name);

				ImageView theme5_image1 = (ImageView) view
						.findViewById(R.id.theme5_image1);
				ImageView theme5_image2 = (ImageView) view
						.findViewById(R.id.theme5_image2);
				ImageView theme5_image3 = (ImageView) view
						.findViewById(R.id.theme5_image3);
				ImageView theme5_image4 = (ImageView) view
						.findViewById(R.id.theme5_image4);
				ImageView theme5_image5 = (ImageView) view
						.findViewById(R.id.theme5_image5);

				// Sizes are in 640-wide design pixels, and the thin view_ items are 10-pixel gaps
				// between tiles, all scaled by getParams.
				theme5_image1.setLayoutParams(getParams(186, 240));
				theme5_image2.setLayoutParams(getParams(186, 240));
				theme5_image3.setLayoutParams(getParams(382, 118));
				theme5_image4.setLayoutParams(getParams(192, 120));
				theme5_image5.setLayoutParams(getParams(192, 238));

				View view_12 = view.findViewById(R.id.view_12);
				View view_13 = view.findViewById(R.id.view_13);
				View view_24 = view.findViewById(R.id.view_24);
				View view_45 = view.findViewById(R.id.view_45);

				view_12.setLayoutParams(getParams(10, 240));
				view_13.setLayoutParams(getParams(382, 10));
				view_24.setLayoutParams(getParams(10, 368));
				view_45.setLayoutParams(getParams(192, 10));

				// 点击事件
				ImageView[] viewList = new ImageView[5];
				viewList[0] = theme5_image1;
				viewList[1] = theme5_image2;
				viewList[2] = theme5_image3;
				viewList[3] = theme5_image4;
				viewList[4] = theme5_image5;
				// The image array and the tag list share an index, so image i shows tag i and
				// opens tag i.
				for (int i = 0; i < viewList.length; i++) {
					imageLoader.displayImage(theme.tags.get(i).img_url,
							viewList[i], options, animateFirstListener);
					// Copied into a final local so each click listener keeps its own tag index.
					final int positi = i;
					viewList[i].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							try {
								Intent intent = new Intent(getActivity(),
										UserFragmentActivity.class);
								intent.putExtra("type_name",
										theme.tags.get(positi).name);
								intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEINOMALLIST);
								// The tag name is URL-encoded as UTF-8 before it is appended to
								// the query; an encoding failure is caught and logged.
								String main_url = "http://www.sample-store.example/api/v4/home/tagged.json?limit=10&tag="
										+ URLEncoder.encode(theme.tags.get(positi).name, "UTF-8");
								intent.putExtra("main_url", main_url);
								startActivity(intent);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}

						}
					});
				}
			}

			// The eight-image layout reads tags 0 to 7, so such a theme needs at least eight tags.
			if (theme.tag_num.equals("8")) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.dapei_theme_view8, null);
				TextView theme8_text = (TextView) view
						.findViewById(R.id.theme8_text);
				theme8_text.setText(theme.name);

				ImageView theme8_image1 = (ImageView) view
						.findViewById(R.id.theme8_image1);
				ImageView theme8_image2 = (ImageView) view
						.findViewById(R.id.theme8_image2);
				ImageView theme8_image3 = (ImageView) view
						.findViewById(R.id.theme8_image3);
				ImageView theme8_image4 = (ImageView) view
						.findViewById(R.id.theme8_image4);
				ImageView theme8_image5 = (ImageView) view
						.findViewById(R.id.theme8_image5);
				ImageView theme8_image6 = (ImageView) view
						.findViewById(R.id.theme8_image6);
				ImageView theme8_image7 = (ImageView) view
						.findViewById(R.id.theme8_image7);
				ImageView theme8_image8 = (ImageView) view
						.findViewById(R.id.theme8_image8);

				theme8_image1.setLayoutParams(getParams(192, 122));
				theme8_image2.setLayoutParams(getParams(192, 238));
				theme8_image3.setLayoutParams(getParams(192, 118));
				theme8_image4.setLayoutParams(getParams(384, 248));
				theme8_image5.setLayoutParams(getParams(186, 240));
				theme8_image6.setLayoutParams(getParams(186, 240));
				theme8_image7.setLayoutParams(getParams(386, 240));
				theme8_image8.setLayoutParams(getParams(188, 240));

				View view_12 = view.findViewById(R.id.view_12);
				View view_23 = view.findViewById(R.id.view_23);
				View view_14 = view.findViewById(R.id.view_14);
				View view_45 = view.findViewById(R.id.view_45);
				View view_56 = view.findViewById(R.id.view_56);
				View view_37 = view.findViewById(R.id.view_37);
				View view_78 = view.findViewById(R.id.view_78);

				view_12.setLayoutParams(getParams(192, 10));
				view_23.setLayoutParams(getParams(192, 10));
				view_14.setLayoutParams(getParams(10, 498));
				view_45.setLayoutParams(getParams(384, 10));
				view_56.setLayoutParams(getParams(10, 240));
				view_37.setLayoutParams(getParams(584, 10));
				view_78.setLayoutParams(getParams(10, 240));

				// 点击事件
				ImageView[] viewList = new ImageView[8];
				viewList[0] = theme8_image1;
				viewList[1] = theme8_image2;
				viewList[2] = theme8_image3;
				viewList[3] = theme8_image4;
				viewList[4] = theme8_image5;
				viewList[5] = theme8_image6;
				viewList[6] = theme8_image7;
				viewList[7] = theme8_image8;
				for (int i = 0; i < viewList.length; i++) {
					imageLoader.displayImage(theme.tags.get(i).img_url,
							viewList[i], options, animateFirstListener);
					final int positi = i;
					viewList[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								Intent intent = new Intent(getActivity(),
										UserFragmentActivity.class);
								intent.putExtra("type_name",
										theme.tags.get(positi).name);
								intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEINOMALLIST);
								// Same query as the five-image branch, plus the access token from
								// myApplication.myDaldaVo.
								String main_url = "http://www.sample-store.example/api/v4/home/tagged.json?limit=10&tag="
										+ URLEncoder.encode(theme.tags.get(positi).name, "UTF-8")
										+ "&token="
										+ myApplication.myDaldaVo.getAccessToken();
								intent.putExtra("main_url", main_url);
								startActivity(intent);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}

						}
					});
				}
			}

			return view;
		}

		/**
		 * @description 清空列表数据
		 */
		private void clean() {
			// A null or already empty list is left as it is; otherwise the shared list is cleared
			// in place.
			if (items == null || items.size() == 0) {
				return;
			}
			items.clear();
		}
	}
	

}

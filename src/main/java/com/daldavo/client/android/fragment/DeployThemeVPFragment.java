/*
 * Shows one theme's entries as a list that loads page by page, and lets the user open an entry,
 * open its author's page, or like and unlike it. onCreateView adds the footer and an empty
 * adapter, then init resets paging and starts the first ContentTask. onScroll marks when the end
 * is visible, and onScrollStateChanged then asks for the next page, gated by isLoading and
 * footerState. The fields page, count, totalCount and isLoading are shared between these callbacks
 * and the background tasks. A like click updates the count and icon at once, and LikeTask or
 * UnLikeTask rolls that back through revertLike when the server reports failure; coming back from
 * the detail screen with request code 1 refetches the selected entry and replaces its row.
 */
package com.daldavo.client.android.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog4;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout1;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DeployThemeVPFragment extends BaseFragment implements
		AbsListView.OnScrollListener, LazyFragmentPagerAdapter.Laziable {

	/**
	 * mContent is only ever restored from, and saved back under, this key, so it passes through
	 * recreation unchanged.
	 */
	private static final String KEY_CONTENT_TITLE = "title";
	private static final String KEY_POSITION = "position";
	/**
	 * Key for the theme id in the arguments bundle; onCreate reads it back so a fragment recreated
	 * by the system still knows its theme.
	 */
	private static final String KEY_THEME_ID = "theme_id";

	private String mContent = "";
	private View mView;
	@ViewInject(R.id.common_listview)
	private ListView mListView;
	@ViewInject(R.id.more_search_no_result)
	private View searchNoResult;
	private ListViewFooterLinearLayout1 mFooterView;
	private BaseApplication myApplication;
	private LoadingProcessDialog4 loading;

	/**
	 * True while more pages may exist: set in findView, cleared in ContentTask.onPostExecute once
	 * loading is judged complete, and checked before every next-page request.
	 */
	private boolean footerState;
	/**
	 * Set by onScroll when the end of the list is on screen, and cleared once onScrollStateChanged
	 * has acted on it.
	 */
	boolean isLastRow = false;
	/**
	 * Blocks a second ContentTask while one runs; set before execute, cleared in onPostExecute or
	 * when execute throws.
	 */
	private boolean isLoading = false;
	/**
	 * 1-based page number that ContentTask reads in the background when it calls NetworkService.
	 */
	public int page = 1;
	/**
	 * Running total of entries received across all pages so far, compared against totalCount to
	 * decide when paging ends.
	 */
	private int count = 0;
	/**
	 * Overwritten by the total_count of every response.
	 */
	private int totalCount;

	private String theme_id;

	// 声明适配器对象
	private DapeiListViewAdapter adapter = null;

	/**
	 * Index of the entry last opened in the detail screen; onActivityResult uses it to choose
	 * which row to refresh.
	 */
	private int DapeiSelectedPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// theme_id is read from the arguments here because a recreated fragment has only its
		// arguments, not the field newInstance set directly.
		if (getArguments() != null && getArguments().containsKey(KEY_THEME_ID)) {
			theme_id = getArguments().getString(KEY_THEME_ID);
		}
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT_TITLE)) {
			mContent = savedInstanceState.getString(KEY_CONTENT_TITLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With no container, null is returned and no list is built or loaded.
		if (container != null) {
			// inject fills mListView and searchNoResult from the @ViewInject annotations, so it
			// has to run before findView uses mListView.
			mView = inflater.inflate(R.layout.common_listview, null);
			ViewUtils.inject(this, mView);
			myApplication = (BaseApplication) getActivity().getApplication();
			try {
				findView();
				initAdapter();// 初始化适配器
				// findView has already added the footer by this point; older ListView versions
				// need a footer added before setAdapter.
				mListView.setAdapter(adapter);
				mListView.setOnScrollListener(this);
				init();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			view = mView;
		}
		return view;
	}

	/**
	 * Picks categoryStr[position] as the theme id, so {"a","b"} with position 1 gives theme "b".
	 * It stores that id in both the field and the arguments.
	 */
	public static Fragment newInstance(String[] categoryStr, int position) {
		DeployThemeVPFragment f = new DeployThemeVPFragment();
		f.theme_id = categoryStr[position];

		Bundle args = new Bundle(1);
		args.putInt(KEY_POSITION, position);
		args.putString(KEY_THEME_ID, categoryStr[position]);
		f.setArguments(args);
		return f;
	}

	private void findView() {
		mFooterView = new ListViewFooterLinearLayout1(getActivity());

		// The footer is added as a non-selectable row, so taps on it do nothing.
		mListView.addFooterView(mFooterView, null, false);

		footerState = true;
	}

	private void initAdapter() {
		ArrayList<Dapei> list = new ArrayList<Dapei>();
		adapter = new DapeiListViewAdapter(list);
	}

	private void init() {
		// Resetting page and count makes a reload start again from the first page with an empty
		// tally.
		page = 1;
		count = 0;
		try {
			loading = new LoadingProcessDialog4(getActivity());
			loading.show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (StringUtils.isNotEmpty(theme_id)) {
			try {
				isLoading = true;
				// The "" argument is ignored: doInBackground reads theme_id and page straight from
				// the fragment.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(
						String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				isLoading = false;
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// A page is fetched only when the end has been seen, the finger is not dragging (idle or
		// fling), more pages may exist and nothing is already loading.
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& footerState && !isLoading) {
			mFooterView.setState(2);

			if (StringUtils
					.isNotEmpty(theme_id)) {
				// page is advanced before the task starts because the task reads it on its
				// background thread.
				page = page + 1;
				try {
					isLoading = true;
					AsyncTaskExecutor.executeConcurrently(new ContentTask(
							String.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					isLoading = false;
					LogUtils.e(e.getMessage(), e);
				}
			}
			// Clearing the flag means the next fetch needs onScroll to report the end again.
			isLastRow = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// totalItemCount includes the footer row, so for example first 5 + visible 4 == total 9
		// means the footer is showing; the > 1 test keeps a list with only the footer from
		// triggering.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_TITLE, mContent);
	}

	// 执行异步任务
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Dapei>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			ArrayList<Dapei> list = new ArrayList<Dapei>();
			try {
				String result = NetworkService.getDeployThemeViewPager(theme_id,
						page);
				int resultInt = new JSONObject(result).getInt("result");
				// 获得总数
				totalCount = new JSONObject(result).getInt("total_count");
				if (resultInt == 0) {
					if (totalCount != 0) {
						Type listType = new TypeToken<ArrayList<Dapei>>() {
						}.getType();
						Gson gson = new Gson();
						list = gson.fromJson(
								new JSONObject(result).getJSONArray("dapeis")
										.toString(), listType);
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Two pages of 10 entries each bring count to 20; an empty or failed page adds
			// nothing.
			if (list != null) {
				count = count + list.size();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Dapei> result) {
			isLoading = false;
			try {
				if (loading != null) {
					loading.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// count is cumulative, so the no-result view shows only when no page has yet delivered
			// any entry.
			if (count == 0) {
				try {
					if (mListView != null && searchNoResult != null) {
						mListView.setVisibility(View.GONE);
						searchNoResult.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				try {
					if (mListView != null && searchNoResult != null) {
						mListView.setVisibility(View.VISIBLE);
						searchNoResult.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}

			// 如果有搜索结果
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}

			// 判断listview是否全部显示，则加载图标消失
			if (count == totalCount || result == null || result.isEmpty()) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	// listview适配器
	class DapeiListViewAdapter extends BaseAdapter {

		/**
		 * Backing list that rows and listeners read and write by position; it starts as the empty
		 * list from initAdapter and only grows or has entries replaced.
		 */
		private ArrayList<Dapei> items;

		public DapeiListViewAdapter(ArrayList<Dapei> items) {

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

		/**
		 * One listener instance is shared by every image load in this adapter.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ListViewHolder listviewItem;
			// Inflation happens only for a new row view; recycled views reuse the holder stored in
			// their tag.
			if (convertView == null) {

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.listview_item_dapei, null);
				listviewItem = new ListViewHolder();

				listviewItem.listItemDapeiImg = (ScaleImageView) convertView
						.findViewById(R.id.list_item_dapei_img);
				listviewItem.listItemDapeiUserAvatar = (CircleImageView) convertView
						.findViewById(R.id.list_item_dapei_userAvatar);
				listviewItem.listItemDapeiUsername = (TextView) convertView
						.findViewById(R.id.list_item_dapei_username);
				listviewItem.listItemDapeiLike = (TextView) convertView
						.findViewById(R.id.list_item_dapei_like);
				listviewItem.listItemDapeiLikeImg = (ImageButton) convertView
						.findViewById(R.id.list_item_dapei_like_img);
				convertView.setTag(listviewItem);
			} else {
				listviewItem = ((ListViewHolder) convertView.getTag());
			}
			Dapei dds = null;
			try {
				dds = items.get(position);

			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (dds != null) {

				try {
					// A bad width is caught on its own so the rest of the row still binds, but a
					// bad height, or a non-numeric like count in LikeListener, skips the
					// listeners, images and text below.
					listviewItem.listItemDapeiImg
							.setImageWidth(Integer.parseInt(dds
									.getImg_urls_large().get(0).getWidth()
									.trim()));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
				try {
					listviewItem.listItemDapeiImg
							.setImageHeight(Integer.parseInt(dds
									.getImg_urls_large().get(0).getHeight()
									.trim()));
					// Listeners are rebuilt on each bind with the current position, because a
					// recycled row view may now show another entry.
					listviewItem.listItemDapeiImg
							.setOnClickListener(new DapeiListListener(position));
					listviewItem.listItemDapeiUserAvatar
							.setOnClickListener(new UserAvatarDapeiListListener(
									dds.getUser().getUser_id(), dds.getUser()
											.getName()));
					imageLoader.displayImage(dds.getImg_urls_large().get(0)
							.getImg_url(), listviewItem.listItemDapeiImg,
							options, animateFirstListener);
					imageLoader
							.displayImage(dds.getUser().getAvatar_img_small(),
									listviewItem.listItemDapeiUserAvatar,
									options, animateFirstListener);

					listviewItem.listItemDapeiUsername.setText(dds.getUser()
							.getDisplay_name());
					listviewItem.listItemDapeiLike.setText(dds
							.getLikes_count());

					listviewItem.listItemDapeiLikeImg
							.setOnClickListener(new LikeListener(position,
									listviewItem.listItemDapeiLikeImg,
									listviewItem.listItemDapeiLike, dds
											.getLikes_count()));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
			}

			try {
				// like_id "0" means not liked; any other value is the server id of the user's like
				// and picks the liked icon.
				if (!items.get(position).getLike_id().equals("0")) {
					listviewItem.listItemDapeiLikeImg
							.setBackgroundResource(R.drawable.dapei_list_like_btn);
				} else {
					listviewItem.listItemDapeiLikeImg
							.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		public void addItem(Dapei item) {
			items.add(item);
		}

		public void addItems(ArrayList<Dapei> items) {
			this.items.addAll(items);
		}

		public String getItemsId(int position) {

			return items.get(position).getDapei_id();
		}

		/**
		 * Replaces one entry in place and redraws, used when DapeiTask returns a fresh copy of the
		 * selected entry.
		 */
		public void UpdatePosition(int position, Dapei dapei) {
			items.set(position, dapei);
			notifyDataSetChanged();
		}

		class UserAvatarDapeiListListener implements View.OnClickListener {

			private String User_id;
			private String UserName;

			public UserAvatarDapeiListListener(String User_id, String UserName) {
				this.User_id = User_id;
				this.UserName = UserName;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OthersHomepageActivity.class);
				intent.putExtra("UserId", User_id);
				intent.putExtra("UserName", UserName);
				startActivity(intent);
			}
		}

		// image与帖子详情的监听器
		class DapeiListListener implements View.OnClickListener {

			private int position;

			public DapeiListListener(int position) {
				// 在此监听器中获取到了该item的position
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// The position is stored before the detail screen opens so onActivityResult knows
				// which row to refresh.
				DapeiSelectedPosition = position;
				Intent intent = new Intent(getActivity(),
						DeployDetailFragmentActivity.class);
				intent.putExtra("Position", position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Dapei", (Serializable) items.get(position));
				intent.putExtras(bundle);
				// Request code 1 is the only case onActivityResult handles.
				startActivityForResult(intent, 1);
			}

		}

		/**
		 * Its count is the like count of this one row, parsed once from the string passed in; it
		 * is separate from the fragment's entry tally.
		 */
		class LikeListener implements View.OnClickListener {
			int position;
			ImageButton btnLike;
			TextView dapeiLikeCount;
			int count;

			public LikeListener(int position, ImageButton btnLike,
					TextView dapeiLikeCount, String count) {
				this.position = position;
				this.btnLike = btnLike;
				this.dapeiLikeCount = dapeiLikeCount;
				this.count = Integer.parseInt(count.trim());
			}

			/**
			 * Undoes an optimistic change; liked true means a like was applied and is now taken
			 * back. A count of 7 goes to 8 on click, and a failed LikeTask brings it back to 7
			 * with the unliked icon.
			 */
			private void revertLike(boolean liked) {
				count = liked ? count - 1 : count + 1;
				dapeiLikeCount.setText(String.valueOf(count));
				items.get(position).setLikes_count(String.valueOf(count));
				btnLike.setBackgroundResource(liked ? R.drawable.dapei_list_unlike_btn
						: R.drawable.dapei_list_like_btn);
			}

			@Override
			public void onClick(final View v) {
				try {
					// The button stays disabled until the request finishes, and every exit path
					// below re-enables it, so one row cannot send overlapping requests.
					btnLike.setEnabled(false);
					// 如果存在token信息（有即登入了）
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						// 获取token信息

						String token = myApplication.myDaldaVo
								.getAccessToken();
						// 判断该件item是否被收藏
						if (items.get(position).getLike_id().equals("0")) {
							// 收藏
							String url = "http://api.fashion-share.example:8080/social/likes.json?token="
									+ token;
							// The request body names this entry's id as the like target.
							String jr = generateJsonRequest(items.get(position)
									.getDapei_id());

							// 改变按钮图案、数字
							count = count + 1;
							// 本地自动+1
							dapeiLikeCount.setText(String.valueOf(count));
							items.get(position).setLikes_count(
									String.valueOf(count));
							btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
							Animation heartbeatLike = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.heartbeat_like);
							heartbeatLike
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											// Sets the liked icon again once the heartbeat
											// animation ends.
											btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}
									});
							btnLike.startAnimation(heartbeatLike);

							try {
								// url and the JSON body arrive in LikeTask.doInBackground as
								// params[0] and params[1].
								AsyncTaskExecutor.executeConcurrently(
										new LikeTask(String.valueOf(System
												.currentTimeMillis()), position,
												btnLike), url, jr);
							} catch (Exception e) {
								btnLike.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							// 取消收藏
							String url = "http://api.fashion-share.example:8080/social/likes/"
									+ items.get(position).getLike_id()
									+ ".json?token=" + token;

							// 改变按钮图案、数字
							count = count - 1;
							dapeiLikeCount.setText(String.valueOf(count));
							items.get(position).setLikes_count(
									String.valueOf(count));
							btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
							Animation heartbeatLike = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.heartbeat_like);
							heartbeatLike
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}
									});
							btnLike.startAnimation(heartbeatLike);
							try {
								AsyncTaskExecutor
										.executeConcurrently(
												new UnLikeTask(
														String.valueOf(System
																.currentTimeMillis()),
														position, btnLike), url);
							} catch (Exception e) {
								btnLike.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							}
						}
					} else {
						// Without a stored token, nothing changes on the row; the button is
						// re-enabled and the login screen opens.
						btnLike.setEnabled(true);
						showShortToast("尚未登录");
						getActivity().startActivity(
								new Intent(getActivity(), LoginActivity.class));
					}
				} catch (Exception e) {
					btnLike.setEnabled(true);
					LogUtils.e(e.getMessage(), e);
				}
			}

			private class LikeTask extends
					AsyncTask<String, Integer, String> {
				private String name;
				int position;
				private View view; // 收藏or取消收藏or已加入收藏(如右图标)

				public LikeTask(String name, int position, View view) {
					this.name = name;
					this.position = position;
					this.view = view;
				}

				@Override
				protected String doInBackground(String... params) {
					return HttpJSONParse.connectionForPostResult(
							params[0], params[1]);
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if (result != null) {
							int resultInt = new JSONObject(result)
									.getInt("result");

							if (resultInt == 0) {
								// Storing the returned like id makes the next click on this row
								// take the unlike branch and lets getView show the liked icon.
								String id = new JSONObject(result).getJSONObject("like").getString("id");
								items.get(position).setLike_id(id);

								showShortToast("已加入收藏");
							} else if (resultInt == 1) {
								revertLike(true);
								new JSONObject(result)
										.getString("error");
							}
							view.setEnabled(true);
						} else {
							// No response at all is treated like result 1 and rolled back.
							revertLike(true);
							view.setEnabled(true);
						}
					} catch (JSONException e) {
						view.setEnabled(true);
						LogUtils.e(e.getMessage(), e);
					}
				}
			}

			// 执行异步任务(取消加入收藏)
			private class UnLikeTask extends
					AsyncTask<String, Integer, String> {
				private String name;
				int position;
				private View view; // 收藏or取消收藏or已加入收藏(如右图标)

				public UnLikeTask(String name, int position, View view) {
					this.name = name;
					this.position = position;
					this.view = view;
				}

				@Override
				protected String doInBackground(String... params) {
					// Sends a DELETE to the like's URL passed as params[0].
					return HttpJSONParse
							.connectionForDeleteResult(params[0]);
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if (result != null) {
							int resultInt = new JSONObject(result)
									.getInt("result");

							if (resultInt == 0) {
								// Resetting like_id to "0" marks the entry unliked for getView and
								// for the next click.
								items.get(position).setLike_id("0");
								showShortToast("收藏已取消");
							} else if (resultInt == 1) {
								// revertLike(false) adds the removed like back and restores the
								// liked icon.
								revertLike(false);
								new JSONObject(result)
										.getString("error");
							}
							view.setEnabled(true);
						} else {
							revertLike(false);
							view.setEnabled(true);
						}
					} catch (JSONException e) {
						view.setEnabled(true);
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
		}

		/**
		 * Holds a row's child views so a recycled view skips its findViewById lookups.
		 */
		private final class ListViewHolder {
			ScaleImageView listItemDapeiImg;
			CircleImageView listItemDapeiUserAvatar;
			TextView listItemDapeiUsername;
			TextView listItemDapeiLike;
			ImageButton listItemDapeiLikeImg;
		}

		// 生成收藏请求的JSON
		private String generateJsonRequest(String item) {
			JSONStringer js = new JSONStringer();
			try {
				js.object();

				js.key("like");
				js.object();
				js.key("target_type").value("Item");
				js.key("target_id").value(item);
				js.endObject();

				js.endObject();
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}

			return js.toString();
		}
	}

	// 搭配详情页面的操作返回主页面后需要进行的操作
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and resultCode is not checked, so the selected row is
		// refetched however the detail screen was closed.
		switch (requestCode) {
		case 1:
			try {
				String DapeiId = adapter
						.getItemsId(DapeiSelectedPosition);
				String token = myApplication.myDaldaVo
						.getAccessToken();
				// The refetch URL is built from the selected entry's id and the current access
				// token.
				String url = "http://api.fashion-share.example:8080/dapeis/view/"
						+ DapeiId + ".json?token=" + token;
				try {
					AsyncTaskExecutor.executeConcurrently(new DapeiTask(String
							.valueOf(System.currentTimeMillis())), url);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 异步任务，更新单个item,判断收藏按钮是否应该改变(收藏与取消收藏)
	private class DapeiTask extends AsyncTask<String, Integer, Dapei> {
		private String name;

		public DapeiTask(String name) {
			this.name = name;
		}

		@Override
		protected Dapei doInBackground(String... params) {
			return HttpJSONParse.getOneDapei(params[0]);
		}

		@Override
		protected void onPostExecute(Dapei result) {
			// The row is replaced only when a parsed entry with an id comes back; otherwise it
			// keeps its old data.
			if (result != null && result.getDapei_id() != null) {
				// 更新item position中的值
				adapter.UpdatePosition(DapeiSelectedPosition, result);
			}
		}
	}
}

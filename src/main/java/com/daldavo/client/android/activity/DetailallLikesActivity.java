/*
 * Shows a paged list of users who liked an item or SKU, or the users from a search URL, and lets
 * the viewer follow or unfollow them. onCreate builds a base URL from the "object" intent extra
 * and loads page 1 with ListDapeiTask. Scroll callbacks load the next page when the list end is
 * reached, guarded by isLoading and footerState. ListDapeiAdapter draws each user row and shares
 * dapeiList with the activity. Follow buttons change is_following at once and start AddTask or
 * DeleteTask, which restore the old flag if the server does not report success.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailallLikesActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private ListDapeiAdapter listDapeiAdapter;
	private ArrayList<User> dapeiList;
	/**
	 * Set by onScroll when the last row is visible. Cleared once a page load has been started.
	 */
	private boolean isLastRow = false;
	/**
	 * 1-based page number appended to phoUrl. It is raised before each extra load and lowered
	 * again when a load returns null, so the next scroll asks for the same page.
	 */
	private int page = 1;
	private TextView header_title_text;
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;

	
	private ListViewLodingView mFooterView;
	/**
	 * True while more pages may exist. It becomes false when the server returns an empty page,
	 * which stops further paging.
	 */
	private boolean footerState;
	/**
	 * Blocks overlapping page requests. It is set after a task starts and cleared in
	 * onPostExecute.
	 */
	private boolean isLoading = false;
	private ListView listView;
	/**
	 * Base request URL. The page number is concatenated to it, including the URL taken from the
	 * intent for searches.
	 */
	private String phoUrl;
	private String id;
	private String title = "更多喜欢";

	private LoadingProcessDialog loading;
	private String tag;
	private BaseApplication myApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deploydetail_all_likeuser);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		loading.show();
		myApplication = (BaseApplication) getApplication();
		page = 1;
		// initDapei below replaces the adapter with a new one over a fresh list anyway.
		if(listDapeiAdapter != null){
			listDapeiAdapter.cleanAll();
			listDapeiAdapter.notifyDataSetChanged();
		}
		
		try {
			// Must run before the branches below, because the search branch writes to
			// header_title_text, which is looked up here.
			initDapei();

			Intent intent = getIntent();
			tag = intent.getStringExtra("object");
			// If the "object" extra is absent, the exception is logged by the catch below and no
			// page is requested.
			if (tag.equals("dapei")) {
				id = intent.getStringExtra("id");
				String token = myApplication.myDaldaVo.getAccessToken();
				phoUrl = "http://api.server.example:8080/items/" + id
						+ "/liked_users.json?token=" + token + "&page=";
			} else if (tag.equals("baby")) {
				id = intent.getStringExtra("id");
				String token = myApplication.myDaldaVo.getAccessToken();
				phoUrl = "http://api.server.example:8080/skus/" + id
						+ "/liked_users.json?token=" + token + "&page=";
			} else if (tag.equals("search")) {
				phoUrl = intent.getStringExtra("url");
				header_title_text.setText(intent.getStringExtra("search_info"));
			}
			// Example: with id 42 and token T, this requests
			// ".../items/42/liked_users.json?token=T&page=1". The task name is only the current
			// time.
			AsyncTaskExecutor.executeConcurrently(new ListDapeiTask(String.valueOf(System.currentTimeMillis())), phoUrl + page);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 初始化列表控件
	 */
	private void initDapei() {

		dapeiList = new ArrayList<User>();
		listDapeiAdapter = new ListDapeiAdapter(dapeiList);

		listView = (ListView) findViewById(R.id.common_listview);
		header_title_text = (TextView) findViewById(R.id.header_title_text);
		mFooterView = new ListViewLodingView(this);
		listView.setOnScrollListener(this);
		// The footer cannot be selected. It shows progress, end text or nothing, depending on the
		// last load.
		listView.addFooterView(mFooterView, null, false);
		footerState = true;
		listView.setAdapter(listDapeiAdapter);

	}

	/**
	 * 退出
	 */
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	/**
	 * listview的adapter
	 */
	class ListDapeiAdapter extends BaseAdapter {
		/**
		 * Same list object as dapeiList, so cleanAll and addItems change the activity's list
		 * directly.
		 */
		private ArrayList<User> userItems;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ListDapeiAdapter(ArrayList<User> gridItems) {
			super();
			userItems = gridItems;
		}

		public int getCount() {
			return userItems.size();
		}

		/**
		 * Returns the position, not the User. Callers index userItems themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListViewHolder listviewItem;
			// Recycled rows reuse the holder's views. The follow buttons are not held in the
			// holder and are looked up again on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.dis_pp_listitem, null);
				listviewItem = new ListViewHolder();
				listviewItem.mTitleName = (TextView) convertView
						.findViewById(R.id.list_item_profie_name);
				listviewItem.mTitleDesc = (TextView) convertView
						.findViewById(R.id.list_item_profie_desc);
				listviewItem.mCircleImageView = (RoundImageView) convertView
						.findViewById(R.id.list_item_profie);
				convertView.setTag(listviewItem);
			} else {
				listviewItem = (ListViewHolder) convertView.getTag();
			}

			try {
				final View user_btn_follow = convertView
						.findViewById(R.id.user_btn_follow);
				final View user_btn_unfollow = convertView
						.findViewById(R.id.user_btn_unfollow);
				imageLoader.displayImage(
						userItems.get(position).getAvatar_img_medium(),
						listviewItem.mCircleImageView, options,
						animateFirstListener);
				// A null name throws here. The outer catch logs it, and the row keeps what it
				// showed before.
				listviewItem.mTitleName.setText(userItems.get(position)
						.getName().trim());
				listviewItem.mCircleImageView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(
										DetailallLikesActivity.this,
										OthersHomepageActivity.class);
								intent.putExtra("UserId", userItems
										.get(position).getUser_id());
								intent.putExtra("UserName", userItems
										.get(position).getName());
								startActivity(intent);
							}
						});
				// Example: dapei_count "12" and followers_count "30" give "共发布12个搭配   粉丝:30个". An
				// empty count is left out.
				StringBuffer desc = new StringBuffer();
				if (StringUtils.isNotEmpty(userItems.get(position)
						.getDapei_count())) {
					desc.append("共发布" + userItems.get(position).getDapei_count()
							+ "个搭配   ");
				}
				if (StringUtils.isNotEmpty(userItems.get(position)
						.getFollowers_count())) {
					desc.append("粉丝:"
							+ userItems.get(position).getFollowers_count() + "个");
				}

				listviewItem.mTitleDesc.setText(desc.toString());

				try {
					// Button visibility is set only when logged in. Otherwise the buttons keep the
					// layout's or the recycled row's state.
					if (myApplication.myDaldaVo.isAccessTokenExist()) {

						if (userItems.get(position).getIs_following()
								.equals("1")) {
							user_btn_follow.setVisibility(View.GONE);
							user_btn_unfollow.setVisibility(View.VISIBLE);
						} else {
							user_btn_follow.setVisibility(View.VISIBLE);
							user_btn_unfollow.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				try {
					// Runs after the block above, so on the viewer's own row it overrides it and
					// hides both buttons.
					if (userItems
							.get(position)
							.getUser_id()
							.equals(myApplication.myDaldaVo.getId())) {
						user_btn_follow.setVisibility(View.GONE);
						user_btn_unfollow.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				// Listeners are set again on every getView because rows are recycled and each
				// listener captures this call's position.
				user_btn_follow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							String url;
							String token;
							if (myApplication.myDaldaVo.isAccessTokenExist()) {
								// Tapping follow on a user already marked "1" does nothing.
								if (!userItems.get(position).getIs_following()
										.equals("1")) {
									token = myApplication.myDaldaVo
											.getAccessToken();
									url = "http://api.server.example:8080/users/"
											+ userItems.get(position).getUser_id()
											+ "/follows.json?token=" + token;
									AddTask task = new AddTask();
									task.user = userItems.get(position);
									task.execute(url);
									// Optimistic update made before the response arrives. AddTask
									// sets it back to "0" if the request fails.
									userItems.get(position).setIs_following("1");
									user_btn_follow.setVisibility(View.GONE);
									user_btn_unfollow
											.setVisibility(View.VISIBLE);
								}

							} else {
								showShortToast("尚未登录");
								startActivity(new Intent(
										DetailallLikesActivity.this,
										LoginActivity.class));
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
				user_btn_unfollow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							if (myApplication.myDaldaVo.isAccessTokenExist()) {
								String token = myApplication.myDaldaVo
										.getAccessToken();
								// Unfollowing uses a different path from following and is sent by
								// DeleteTask.
								String url = "http://api.server.example:8080/users/"
										+ userItems.get(position).getUser_id()
										+ "/info/follow.json?token=" + token;
								DeleteTask task = new DeleteTask();
								task.user = userItems.get(position);
								task.execute(url);
								userItems.get(position).setIs_following("0");
								user_btn_follow.setVisibility(View.VISIBLE);
								user_btn_unfollow.setVisibility(View.GONE);
							} else {
								showShortToast("尚未登录");
								startActivity(new Intent(
										DetailallLikesActivity.this,
										LoginActivity.class));
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}

					}
				});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			return convertView;
		}

		public void addItems(ArrayList<User> item) {
			userItems.addAll(item);
			// A new item click listener is installed on every page added. Each one replaces the
			// previous one and reads the shared list.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> arg0, final View arg1,
						final int position, final long arg3) {

					Intent intent = new Intent(DetailallLikesActivity.this,
							OthersHomepageActivity.class);
					intent.putExtra("UserId", userItems.get(position).getUser_id());
					intent.putExtra("UserName", userItems.get(position)
							.getName());
					startActivity(intent);

				}
			});

		}
		public void cleanAll() {
            // Does not notify the list. The caller must call notifyDataSetChanged, as onCreate
            // does.
            if (!userItems.isEmpty())  
            	userItems.clear();  
            
		}
		public void addItem(User item) {
			userItems.add(item);
		}

		private final class ListViewHolder {
			TextView mTitleName;
			TextView mTitleDesc;
			RoundImageView mCircleImageView;
			View common_view;
		}
	}

	
	/**
	 * Fetches one page of users with HttpJSONParse.getUser. Any exception makes the result null.
	 */
	private class ListDapeiTask extends
			AsyncTask<String, Integer, ArrayList<User>> {
		private String name;

		public ListDapeiTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<User> doInBackground(String... params) {
			ArrayList<User> list = null;
			try {
				list = HttpJSONParse.getUser(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;

		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			if (loading != null) {
				loading.dismiss();
			}
			isLoading = false;
			// Three outcomes: a non-empty page is appended; null (an error) lowers page so the
			// same page is retried; an empty page shows the footer text and stops paging.
			if (result != null && result.size() != 0) {
				if (result != null) {
					mFooterView.showNoView();
					listDapeiAdapter.addItems(result);
					listDapeiAdapter.notifyDataSetChanged();
				}
			} else if (result == null) {
				page--;
				mFooterView.showNoView();
			} else {
				mFooterView.showText();

				footerState = false;
			}

		}

	}

	@Override
	public void onScroll(final AbsListView view, final int first_items,
			final int visible_items, final int total_items) {

		// total_items counts the footer, so "> 1" needs at least one user row. Example: 10 users
		// plus footer is 11; first 5 with 6 visible gives 11, so the end is reached.
		if (first_items + visible_items == total_items && total_items > 1)
			isLastRow = true;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollstate) {
		// Loads when scrolling stops or flings, not while the finger is still dragging.
		if (isLastRow && scrollstate != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (footerState && !isLoading) {
				mFooterView.showProgress();
				try {
					page++;
					AsyncTaskExecutor.executeConcurrently(new ListDapeiTask(String.valueOf(System.currentTimeMillis())), phoUrl + page);
					// Further scroll triggers are ignored until ListDapeiTask.onPostExecute clears
					// this.
					isLoading = true;
				} catch (Exception e) {
				}
				isLastRow = false;
			}
		}
	}

	/**
	 * Sends a POST with an empty body to follow a user. user is the row's User, whose flag is
	 * restored on failure.
	 */
	private class AddTask extends AsyncTask<String, Integer, String> {
		private User user;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Any exception leaves result null. Parsing null then fails in onPostExecute,
				// which counts as failure.
				result = HttpJSONParse.connectionForPostResult(params[0],
						"");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			boolean ok = false;
			try {
				JSONObject jsonObj = new JSONObject(result);
				int resultInt = jsonObj.getInt("result");
				// Only a "result" of 0 counts as success. A missing key or unparsable reply
				// restores the flag.
				if (resultInt == 0) {
					ok = true;
					showShortToast("关注成功");
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (!ok && user != null) {
				user.setIs_following("0");
				listDapeiAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Sends a DELETE to unfollow a user. The reply is judged the same way as in AddTask.
	 */
	private class DeleteTask extends AsyncTask<String, Integer, String> {
		private User user;

		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForDeleteResult(params[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			boolean ok = false;
			try {
				JSONObject jsonObj = new JSONObject(result);
				int resultInt = jsonObj.getInt("result");
				if (resultInt == 0) {
					ok = true;
					showShortToast("取消成功");
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (!ok && user != null) {
				// Restores "following" and redraws so the follow buttons match the flag again.
				user.setIs_following("1");
				listDapeiAdapter.notifyDataSetChanged();
			}

		}

	}

}

/*
 * Shows a paged list of recommended users, lets the user search users by keyword, follow or
 * unfollow them, and open a user's homepage. onCreate binds the views, gives the adapter an empty
 * list and fetches page 1. Scrolling to the bottom of the outer scroll view fetches the next page
 * while footerState is true, and the tasks append results to the adapter on the UI thread. The
 * search box swaps url to a search prefix and resets page and list before running searchTask, and
 * the cancel button restores the recommended prefix. Follow and unfollow flip the item's flag at
 * once, and the network tasks flip it back unless the server answers with result 0.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.daldavo.client.android.widget.InnerListView;
import com.daldavo.client.android.widget.LastScrollView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.RoundImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class DiscoveryPeopleActivity extends BaseActivity {
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	// 显示用户Listview
	@ViewInject(R.id.discovery_people_listview)
	private InnerListView mListView;
	// 滑动的ScrollView
	@ViewInject(R.id.discovery_people_scrollView)
	private LastScrollView mScrollView;

	private BaseApplication myApplication;
	// Adapter
	private DiscoveryPeopleAdapter adapter;

	// Listview增加自定义FooterView
	private ListViewFooterLinearLayout mFooterView;
	// 控制滑动到底控制条
	private boolean footerState;

	// 搜索/取消按钮
	private TextView cancle;
	private EditText edit;
	private ImageView no_view;
	private Button clear_text;
	private LoadingProcessDialog loading;

	private String token;
	/**
	 * A prefix ending in "page=" to which each request appends the page number and "&token=" plus
	 * the token. Search and cancel replace it, and the scroll listener uses whichever prefix is
	 * current.
	 */
	private String url;

	/**
	 * 1-based page index, reset to 1 by every new search or cancel; the tasks compare it with 1 to
	 * decide whether to show the empty view.
	 */
	private int page = 1;

	private static final int FOUND_PEOPLE = 0x0;
	private static final int SEARCH_PEOPLE = 0x1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_people);
		ViewUtils.inject(this);
		mListView.setParentScrollView(mScrollView);
		// 不限制ListView的索引的高度
		mListView.setMaxHeight(90000);

		try {
			myApplication = (BaseApplication) getApplication();

			// Adapter
			ArrayList<User> result = new ArrayList<User>();
			adapter = new DiscoveryPeopleAdapter(result);
			mFooterView = new ListViewFooterLinearLayout(this);
			// Added before setAdapter and marked not selectable, so it never acts as a list item.
			// The scroll listener sets it to state 2 when a page is requested, and ContentTask
			// sets it to state 0 when a page comes back empty.
			mListView.addFooterView(mFooterView, null, false);
			footerState = true;
			mListView.setAdapter(adapter);

			token = myApplication.myDaldaVo.getAccessToken();
			url = "http://www.stylehub.example:8080/users/info/recommended.json?page=";

			no_view = (ImageView) findViewById(R.id.no_view);
			edit = (EditText) findViewById(R.id.search_people);
			cancle = (TextView) findViewById(R.id.search_cancle);
			clear_text = (Button) findViewById(R.id.btn_clear_text);

			// 设置监听
			setListener();

			loading = new LoadingProcessDialog(this);
			// The dialog shown here is dismissed in ContentTask.onPostExecute. The task is named
			// with the current time in milliseconds, and the request for page 1 ends in
			// "page=1&token=" plus the token.
			loading.show();
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
						url + this.page + "&token=" + token);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	/*
	 * 设置监听事件
	 */
	private void setListener() {
		// ScrollView的监听
		mScrollView.setScrollBottomListener(new LastScrollView.ScrollBottomListener() {

			@Override
			public void scrollBottom() {
				// Runs only after the previous page has returned results. Clearing footerState
				// before the request stops a second bottom event from sending it again. page is
				// raised before the URL is built, so the first scroll after the initial load asks
				// for page 2.
				if (footerState) {
					mFooterView.setState(2);
					footerState = false;
					page += 1;
					try {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
								url + page + "&token=" + token);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
		});
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			@SuppressLint("NewApi")
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action shows the dialog, reveals the side button and empties the
				// list. A request is sent only when the trimmed text is not empty. Returning true
				// consumes the action.
				loading.show();
				cancle.setVisibility(View.VISIBLE);
				page = 1;
				adapter.cleanItems();
				String search_info = edit.getText().toString().trim();
				if (!StringUtils.isEmpty(search_info)) {
					// The query is URL-encoded before page and token are appended, so a query such
					// as "red dress" is sent with %20 in place of the space.
					url = "http://www.stylehub.example:8080/info/search.json?index=user&q=" + Uri.encode(search_info) + "&page=";
					try {
						AsyncTaskExecutor.executeConcurrently(new searchTask(String.valueOf(System.currentTimeMillis())),
								url + page + "&token=" + token);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
				return true;
			}
		});
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The side button acts as a search button while the field has text and as a cancel
				// button when it is empty. Its click listener is replaced on every text change to
				// match. In search mode a click repeats the editor-action search.
				if (s.length() != 0) {
					clear_text.setVisibility(View.VISIBLE);
					cancle.setVisibility(View.VISIBLE);
					cancle.setText("搜索");
					cancle.setOnClickListener(new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							loading.show();
							cancle.setVisibility(View.VISIBLE);
							page = 1;
							adapter.cleanItems();
							String search_info = edit.getText().toString().trim();
							if (!StringUtils.isEmpty(search_info)) {
								url = "http://www.stylehub.example:8080/info/search.json?index=user&q=" + Uri.encode(search_info) + "&page=";
								try {
									AsyncTaskExecutor.executeConcurrently(new searchTask(String.valueOf(System.currentTimeMillis())),
											url + page + "&token=" + token);
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}
							}
						}
					});
				} else {
					// In cancel mode a click hides the button, empties the field, restores the
					// recommended prefix and reloads page 1 through ContentTask. The setText("")
					// call fires this watcher again with empty text, which reinstalls this same
					// listener.
					cancle.setText("取消");
					clear_text.setVisibility(View.GONE);
					cancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							loading.show();
							cancle.setVisibility(View.GONE);
							edit.setText("");
							page = 1;
							adapter.cleanItems();
							url = "http://www.stylehub.example:8080/users/info/recommended.json?page=";
							try {
								AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
										url + page + "&token=" + token);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Clearing the text fires onTextChanged with an empty string, which switches the side
		// button into cancel mode.
		clear_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.setText("");
				clear_text.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 用户列表Adapter
	 */
	class DiscoveryPeopleAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ArrayList<User> userItems;

		/**
		 * Keeps a reference to the given list rather than a copy, so addAllItems and cleanItems
		 * change the backing data directly. Callers of addAllItems must call notifyDataSetChanged
		 * themselves.
		 */
		public DiscoveryPeopleAdapter(ArrayList<User> result) {
			userItems = result;
		}

		@Override
		public int getCount() {
			return userItems.size();
		}

		@Override
		public Object getItem(int position) {
			return userItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Holder pattern: a new row is inflated and its holder stored as the tag; a recycled
			// row gets its holder back from the tag and skips the lookups.
			View mView = convertView;
			ListViewHolder listviewItem = null;
			// Judge if current view has already exist in memory
			if (mView == null) {
				mView = getLayoutInflater().inflate(R.layout.dis_pp_listitem, null);
				listviewItem = new ListViewHolder();
				listviewItem.mTitleName = (TextView) mView.findViewById(R.id.list_item_profie_name);
				listviewItem.mTitleDesc = (TextView) mView.findViewById(R.id.list_item_profie_desc);
				listviewItem.mCircleImageView = (RoundImageView) mView.findViewById(R.id.list_item_profie);

				// 设置缓存
				mView.setTag(listviewItem);
			} else {
				listviewItem = (ListViewHolder) mView.getTag();
			}
			try {
				// 如果已经关注显示，则为不关注显示，否则显示为已经关注
				final View user_btn_follow = mView.findViewById(R.id.user_btn_follow);
				final View user_btn_unfollow = mView.findViewById(R.id.user_btn_unfollow);

				imageLoader.displayImage(userItems.get(position).getAvatar_img_medium(), listviewItem.mCircleImageView, options,
						animateFirstListener);
				listviewItem.mTitleName.setText(userItems.get(position).getName().trim());
				listviewItem.mCircleImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DiscoveryPeopleActivity.this, OthersHomepageActivity.class);
						intent.putExtra("UserId", userItems.get(position).getUser_id());
						intent.putExtra("UserName", userItems.get(position).getName());
						startActivity(intent);
					}
				});
				// Only non-empty counts are added. For example, dapei_count "12" and
				// followers_count "30" give "共发布12个搭配   粉丝:30个". When both are empty the text is
				// set to "".
				StringBuffer desc = new StringBuffer();
				if (StringUtils.isNotEmpty(userItems.get(position).getDapei_count())) {
					desc.append("共发布" + userItems.get(position).getDapei_count() + "个搭配" + "   ");
				}
				if (StringUtils.isNotEmpty(userItems.get(position).getFollowers_count())) {
					desc.append("粉丝:" + userItems.get(position).getFollowers_count() + "个");
				}
				listviewItem.mTitleDesc.setText(desc.toString());

				// Button visibility is set only while a token exists. A null is_following throws
				// inside the inner try, and the catch then shows the follow button.
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					try {
						if (userItems.get(position).getIs_following().equals("1")) {
							user_btn_follow.setVisibility(View.GONE);
							user_btn_unfollow.setVisibility(View.VISIBLE);
						} else {
							user_btn_follow.setVisibility(View.VISIBLE);
							user_btn_unfollow.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						user_btn_follow.setVisibility(View.VISIBLE);
						user_btn_unfollow.setVisibility(View.GONE);
					}
				}

				// New listeners are made on each bind so that they capture this row's buttons and
				// current position; a recycled row therefore acts on the item it now shows.
				user_btn_follow.setOnClickListener(new followListener(user_btn_follow, user_btn_unfollow, position));
				user_btn_unfollow.setOnClickListener(new unfollowListener(user_btn_follow, user_btn_unfollow, position));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return mView;
		}

		public void addAllItems(ArrayList<User> result) {
			userItems.addAll(result);
			// The item click listener is reinstalled on every append. The position it receives
			// indexes userItems directly, and the footer cannot be clicked because it was added as
			// not selectable.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(DiscoveryPeopleActivity.this, OthersHomepageActivity.class);
					intent.putExtra("UserId", userItems.get(position).getUser_id());
					intent.putExtra("UserName", userItems.get(position).getName());
					startActivity(intent);
				}
			});
		}

		public void cleanItems() {
			// Notifies only when something was actually removed, so clearing an already empty list
			// causes no refresh.
			if (!userItems.isEmpty()) {
				userItems.clear();
				adapter.notifyDataSetChanged();
			}
		}

		private final class ListViewHolder {
			RoundImageView mCircleImageView;
			TextView mTitleName;
			TextView mTitleDesc;
		}

		/**
		 * 实现关注按钮的监听事件
		 */
		private class followListener implements View.OnClickListener {
			/**
			 * view1 is the follow button and view2 is the unfollow button, in that order as passed
			 * from getView.
			 */
			private View view1;
			private View view2;
			private int position;

			public followListener(View view1, View view2, int position) {
				this.view1 = view1;
				this.view2 = view2;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Optimistic update: the flag is set to "1" and the buttons are swapped right
				// after the task starts. AddTask sets the flag back to "0" and refreshes the list
				// if the response is not result 0. Without a token the user is sent to the login
				// screen instead.
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo.getAccessToken();
						String url = "http://www.stylehub.example:8080/users/" + userItems.get(position).getUser_id() + "/follows.json?token=" + token;
						AddTask task = new AddTask();
						task.user = userItems.get(position);
						task.execute(url);
						userItems.get(position).setIs_following("1");
						view1.setVisibility(View.GONE);
						view2.setVisibility(View.VISIBLE);
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(DiscoveryPeopleActivity.this, LoginActivity.class));
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}

		/*
		 * 实现取消关注按钮的监听事件
		 */
		private class unfollowListener implements View.OnClickListener {
			private View view1;
			private View view2;
			private int position;

			public unfollowListener(View view1, View view2, int position) {
				this.view1 = view1;
				this.view2 = view2;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				try {
					// Mirror of followListener: the flag goes to "0" at once, and DeleteTask sets
					// it back to "1" unless the server reports result 0.
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo.getAccessToken();
						String url = "http://www.stylehub.example:8080/users/" + userItems.get(position).getUser_id() + "/info/follow.json?token=" + token;
						DeleteTask task = new DeleteTask();
						task.user = userItems.get(position);
						task.execute(url);
						userItems.get(position).setIs_following("0");
						view1.setVisibility(View.VISIBLE);
						view2.setVisibility(View.GONE);
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(DiscoveryPeopleActivity.this, LoginActivity.class));
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	private class DeleteTask extends AsyncTask<String, Integer, String> {
		private User user;

		@Override
		protected String doInBackground(String... params) {
			// Returns the response body as a string, which is parsed on the UI thread in
			// onPostExecute.
			return HttpJSONParse.connectionForDeleteResult(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// ok stays false when the body is not JSON, has no "result" field, or carries a
			// nonzero result such as 1. Each of these cases restores the flag and rebinds the rows
			// so the buttons swap back.
			boolean ok = false;
			try {
				JSONObject json = new JSONObject(result);
				int resultInt = json.getInt("result");
				if (resultInt == 0) {
					ok = true;
					showShortToast("取消成功");
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (!ok && user != null) {
				user.setIs_following("1");
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<User>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<User> doInBackground(String... params) {
			// Runs off the UI thread and returns the parsed user list; the list is handed to
			// onPostExecute on the UI thread.
			return HttpJSONParse.getUser(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			if (loading != null) {
				loading.dismiss();
			}
			// A non-empty page re-enables paging and is appended. The empty view appears only when
			// page 1 is empty, so an empty later page leaves the current list visible. Any empty
			// or null result sets the footer to state 0 and keeps paging off.
			if (result != null && result.size() != 0) {
				footerState = true;
				adapter.addAllItems(result);
				adapter.notifyDataSetChanged();
			}
			no_view.setVisibility(View.GONE);
			if (page == 1 && (result == null || result.size() == 0)) {
				no_view.setVisibility(View.VISIBLE);
			}
			if (result == null || result.size() == 0) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	private class AddTask extends AsyncTask<String, Integer, String> {
		private User user;

		@Override
		protected String doInBackground(String... params) {
			// Sends the follow request with an empty body and returns the response text.
			return HttpJSONParse.connectionForPostResult(params[0], "");
		}

		@Override
		protected void onPostExecute(String result) {
			boolean ok = false;
			try {
				JSONObject json = new JSONObject(result);
				int resultInt = json.getInt("result");
				if (resultInt == 0) {
					ok = true;
					showShortToast("关注成功");
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (!ok && user != null) {
				// Any failed or unreadable response rolls the optimistic "1" back to "0", so the
				// row shows the follow button again after the refresh.
				user.setIs_following("0");
				adapter.notifyDataSetChanged();
			}
		}

	}

	private class searchTask extends AsyncTask<String, Integer, ArrayList<User>> {
		private String name;

		public searchTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<User> doInBackground(String... params) {
			// 去掉URL中的空格
			String url = params[0].replace(" ", "");
			return HttpJSONParse.searchUser(url);
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			if (loading != null) {
				loading.dismiss();
			}
			// Unlike ContentTask, it leaves footerState and the footer view unchanged, so paging
			// stays in whatever state it had before the search. An empty first page shows the
			// empty view.
			if (result != null && result.size() != 0) {
				adapter.addAllItems(result);
				adapter.notifyDataSetChanged();
			}
			no_view.setVisibility(View.GONE);
			if (page == 1 && (result == null || result.size() == 0)) {
				no_view.setVisibility(View.VISIBLE);
			}
		}
	}
}

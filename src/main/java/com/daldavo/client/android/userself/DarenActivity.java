/*
 * Shows the current user's expert status and a paged list of experts with follow buttons. The list
 * loads page 1 on open. Scrolling to the end loads the next page while the footer is still
 * enabled, and isLoading stops two loads from overlapping. An empty or failed page turns the
 * footer into a text row and stops further paging. Follow and unfollow update the row at once, and
 * FollowTask rolls the change back if the server does not answer with result 0.
 */
package com.daldavo.client.android.userself;

import java.util.ArrayList;

import org.json.JSONObject;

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

import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 达人页：等级 1 为审核中，大于 1 为达人（达人特权）；下面是达人榜（/users/info/darens.json），
 * 可关注 / 取消关注，点头像进入其主页。
 */
public class DarenActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private static final String HOST = "http://www.fashion-app.example:8080";

	@ViewInject(R.id.daren_status)
	private TextView statusText;
	@ViewInject(R.id.daren_privilege)
	private TextView privilegeText;
	@ViewInject(R.id.common_listview)
	private ListView listView;
	@ViewInject(R.id.more_search_no_result)
	private View noResult;

	private BaseApplication myApplication;
	private LoadingProcessDialog loading;
	private ListViewLodingView mFooterView;
	private DarenAdapter adapter;
	/**
	 * Read once in onCreate and appended to every request URL.
	 */
	private String token;
	/**
	 * The next page to request. It starts at 1 and is incremented before each further load.
	 */
	private int page = 1;
	/**
	 * Set by onScroll when the last row, footer included, is visible; consumed and cleared by
	 * onScrollStateChanged.
	 */
	private boolean isLastRow = false;
	/**
	 * True while more pages may exist; set to false after the first empty or failed page.
	 */
	private boolean footerState;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daren_list);
		ViewUtils.inject(this);
		myApplication = (BaseApplication) getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		loading = new LoadingProcessDialog(this);
		showStatus();

		mFooterView = new ListViewLodingView(this);
		// The footer is not selectable but counts as a list row, so totalItemCount includes it.
		listView.addFooterView(mFooterView, null, false);
		footerState = true;
		adapter = new DarenAdapter(new ArrayList<User>());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the adapter count belong to the footer and are ignored.
				if (position < adapter.getCount()) {
					openUser((User) adapter.getItem(position));
				}
			}
		});
		loading.show();
		load();
	}

	private void showStatus() {
		int level = 0;
		try {
			// A missing or non-numeric level falls back to 0.
			level = Integer.parseInt(myApplication.myDaldaVo.getUserLevel());
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// A level of 1 or below, including the 0 fallback, shows the review-in-progress text.
		if (level > 1) {
			statusText.setText("你已是搭配达人");
			privilegeText.setText("达人特权：专属达人标识、搭配优先推荐、进入达人榜");
		} else {
			statusText.setText("达人申请审核中");
			privilegeText.setText("审核通过后即可获得达人标识和专属特权，先看看其他达人吧");
		}
	}

	private void load() {
		String url = HOST + "/users/info/darens.json?page=" + page + "&token=" + token;
		try {
			// isLoading is set before the task starts, so scroll events cannot start a second
			// load. It is reset if starting the task throws.
			isLoading = true;
			AsyncTaskExecutor.executeConcurrently(new ContentTask(), url);
		} catch (Exception e) {
			isLoading = false;
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void openUser(User user) {
		Intent intent = new Intent(this, OthersHomepageActivity.class);
		intent.putExtra("UserId", user.getUser_id());
		intent.putExtra("UserName", user.getName());
		startActivity(intent);
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount > 1 requires at least one user row besides the footer, so a list holding
		// only the footer never counts as reaching the end.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads once the end has been reached and the finger is no longer dragging, that is, when
		// the list is flinging or idle.
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && footerState && !isLoading) {
			mFooterView.showProgress();
			page++;
			load();
			isLastRow = false;
		}
	}

	/** 达人榜一页，{"result":0,"users":[...]} */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<User>> {
		@Override
		protected ArrayList<User> doInBackground(String... params) {
			return HttpJSONParse.getUser(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			// Runs on the UI thread. It clears isLoading and the dialog, appends any rows, then
			// hides the footer spinner.
			isLoading = false;
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				adapter.addItems(result);
			}
			mFooterView.showNoView();
			// A null result from a failed request and an empty page both end paging the same way.
			if (result == null || result.size() == 0) {
				mFooterView.showText();
				footerState = false;
			}
			// Depends on the total count, so it shows only when no rows have ever loaded.
			noResult.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	class DarenAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ArrayList<User> items;

		public DarenAdapter(ArrayList<User> items) {
			this.items = items;
		}

		public void addItems(ArrayList<User> more) {
			// Appends in place, so rows from earlier pages keep their positions.
			items.addAll(more);
			notifyDataSetChanged();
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

		private final class ViewHolder {
			RoundImageView avatar;
			TextView name;
			TextView desc;
			View follow;
			View unfollow;
			View master;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Child views are looked up once per inflated row and cached in the row's tag, then
			// reused when the row is recycled.
			final ViewHolder vh;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.dis_pp_listitem, null);
				vh = new ViewHolder();
				vh.avatar = (RoundImageView) view.findViewById(R.id.list_item_profie);
				vh.name = (TextView) view.findViewById(R.id.list_item_profie_name);
				vh.desc = (TextView) view.findViewById(R.id.list_item_profie_desc);
				vh.follow = view.findViewById(R.id.user_btn_follow);
				vh.unfollow = view.findViewById(R.id.user_btn_unfollow);
				vh.master = view.findViewById(R.id.user_btn_master);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			final User user = items.get(position);
			try {
				imageLoader.displayImage(user.getAvatar_img_medium(), vh.avatar, options, animateFirstListener);
				vh.name.setText(user.getName() == null ? "" : user.getName().trim());
				StringBuffer desc = new StringBuffer();
				if (StringUtils.isNotEmpty(user.getDapei_count())) {
					desc.append("共发布" + user.getDapei_count() + "个搭配   ");
				}
				if (StringUtils.isNotEmpty(user.getFollowers_count())) {
					desc.append("粉丝:" + user.getFollowers_count() + "个");
				}
				vh.desc.setText(desc.toString());
				// The user's own row shows the master badge and no follow buttons.
				if (user.getUser_id() != null && user.getUser_id().equals(myApplication.myDaldaVo.getId())) {
					vh.master.setVisibility(View.VISIBLE);
					vh.follow.setVisibility(View.GONE);
					vh.unfollow.setVisibility(View.GONE);
				} else {
					vh.master.setVisibility(View.GONE);
					// Only the string "1" counts as following; null or any other value shows the
					// follow button.
					boolean following = "1".equals(user.getIs_following());
					vh.unfollow.setVisibility(following ? View.VISIBLE : View.GONE);
					vh.follow.setVisibility(following ? View.GONE : View.VISIBLE);
				}
				// Listeners are set on every bind, because a recycled row must act on the user it
				// now shows.
				vh.follow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 关注
						user.setIs_following("1");
						vh.follow.setVisibility(View.GONE);
						vh.unfollow.setVisibility(View.VISIBLE);
						// The row switches before the request. FollowTask restores is_following
						// and redraws if the request fails.
						FollowTask task = new FollowTask(true);
						task.user = user;
						AsyncTaskExecutor.executeConcurrently(task,
								HOST + "/users/" + user.getUser_id() + "/follows.json?token=" + token);
					}
				});
				vh.unfollow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消关注
						user.setIs_following("0");
						vh.unfollow.setVisibility(View.GONE);
						vh.follow.setVisibility(View.VISIBLE);
						FollowTask task = new FollowTask(false);
						task.user = user;
						// Unfollow sends a DELETE to a different path, while follow posts an empty
						// body.
						AsyncTaskExecutor.executeConcurrently(task,
								HOST + "/users/" + user.getUser_id() + "/info/follow.json?token=" + token);
					}
				});
				vh.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUser(user);
					}
				});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return view;
		}
	}

	/** 关注：POST /users/{id}/follows.json；取消：DELETE /users/{id}/info/follow.json */
	private class FollowTask extends AsyncTask<String, Integer, String> {
		/**
		 * Records which action was sent, so onPostExecute can choose the toast and the value to
		 * restore.
		 */
		private final boolean follow;
		/**
		 * The row model to roll back on failure; the caller sets it before execute.
		 */
		private User user;

		public FollowTask(boolean follow) {
			this.follow = follow;
		}

		@Override
		protected String doInBackground(String... params) {
			if (follow) {
				return HttpJSONParse.connectionForPostResult(params[0], "");
			}
			return HttpJSONParse.connectionForDeleteResult(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			boolean ok = false;
			try {
				// Only result 0 counts as success; an answer that does not parse is treated as
				// failure.
				if (new JSONObject(result).getInt("result") == 0) {
					ok = true;
					showShortToast(follow ? "关注成功" : "已取消关注");
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (!ok && user != null) {
				// Restores the opposite of the attempted state and notifies the adapter, so
				// getView redraws the row's buttons.
				user.setIs_following(follow ? "0" : "1");
				adapter.notifyDataSetChanged();
			}
		}
	}
}

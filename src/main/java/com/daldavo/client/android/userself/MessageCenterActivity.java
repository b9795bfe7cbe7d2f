/*
 * Shows the signed-in user's notifications as a paged list that loads more as the user scrolls.
 * init() shows a loading dialog and requests page 1. onScroll and onScrollStateChanged request the
 * next page once the last row is reached. Each ContentTask downloads one page in the background,
 * and onPostExecute appends its notifications to the adapter's array and refreshes the list. The
 * loadingMore flag stops requests from overlapping, and footerState turns paging off after an
 * empty or failed page.
 */
package com.daldavo.client.android.userself;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.TShowWebViewActivity;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private ListView listView;
	private BaseApplication myApplication;
	/**
	 * Page to request next. It starts at 1 and is incremented before each load-more request.
	 */
	private int page = 1;
	/**
	 * Taken from the response's total_count. A page is appended only when this is non-zero.
	 */
	private int totalCount = 0;
	/**
	 * Number of notifications in the last response. It is reset at the start of each
	 * onPostExecute, and a value of 0 ends paging.
	 */
	private int count = 0;
	/**
	 * Set by onScroll when the last row becomes visible, and cleared by onScrollStateChanged once
	 * it has started a load.
	 */
	private boolean isLastRow = false;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * Starts as the same array the adapter holds. onPostExecute later points it at the latest
	 * page's array, after which the adapter keeps its own array.
	 */
	private JSONArray notificationArray = null;
	private NotificationListViewAdapter adapter;
	private LoadingProcessDialog loading;
	private String token;
	private View searchNoResult;
	// 根据页面滚动到底部的状态，设置footer的状态
	private boolean footerState;
	// 是否正在加载数据
	private boolean loadingMore = false;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		View mNavBackBtn = findViewById(R.id.sjb_left_corner);
		if (mNavBackBtn != null) {
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		}
		// The order matters: findView creates listView and adds the footer before setAdapter,
		// which older Android versions require, and init runs last so the first page has an
		// adapter to append to.
		try {
			myApplication = (BaseApplication) getApplication();
			findView();
			initAdapter();
			listView.setAdapter(adapter);
			init();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 恢复列表可点击
		listView.setEnabled(true);
	}

	// 绑定对象
	private void findView() {
		try {
			searchNoResult = findViewById(R.id.more_search_no_result);
			listView = (ListView) findViewById(R.id.common_listview);
			mFooterView = new ListViewFooterLinearLayout(this);
			// The footer is added as not selectable, and its state is switched between loads.
			listView.addFooterView(mFooterView, null, false);
			listView.setOnScrollListener(this);
			// 默认允许继续加载
			footerState = true;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// 初始化Adapter
	private void initAdapter() {
		try {
			notificationArray = new JSONArray();
			adapter = new NotificationListViewAdapter(this, notificationArray);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// 初始化整个页面
	private void init() {
		loading = new LoadingProcessDialog(this);
		loading.show();
		token = myApplication.myDaldaVo.getAccessToken();
		String url = "http://api.shopping-app.example:8080/notifications/index_notify.json?token="
				+ token + "&page=" + page;
		try {
			// The flag is set before the task is submitted so a scroll cannot start a second
			// request. It is reset if submission throws.
			loadingMore = true;
			AsyncTaskExecutor.executeConcurrently(
					new ContentTask(String.valueOf(System.currentTimeMillis())),
					new String[] { url });
		} catch (Exception e) {
			loadingMore = false;
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. For example, first 0 + visible 11 == total 11 (10
		// rows plus footer) marks the last row. The > 1 check ignores a list holding only the
		// footer.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load fires when scrolling stops or flings, not during touch scrolling, and only if the
		// last row was reached, paging is still on and no load is running.
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& footerState && !loadingMore) {
			mFooterView.setState(2);
			page++;
			String url = "http://api.shopping-app.example:8080/notifications/index_notify.json?token="
					+ token + "&page=" + page;
			try {
				loadingMore = true;
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String
						.valueOf(System.currentTimeMillis())),
						new String[] { url });
			} catch (Exception e) {
				loadingMore = false;
				LogUtils.e(e.getMessage(), e);
			}
			// Cleared so the next load requires reaching the bottom again.
			isLastRow = false;
		}
	}

	
	// 点击返回事件
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 显示数条消息列表
	 */
	class NotificationListViewAdapter extends BaseAdapter {
		private Context myContext;
		private LayoutInflater inflater;
		private JSONArray notificationArray;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		// 构造函数
		public NotificationListViewAdapter(Context context,
				JSONArray notificationArray) {
			myContext = context;
			this.notificationArray = notificationArray;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return notificationArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns null if the index holds no JSON object, because the JSONException is only
			// logged.
			JSONObject jsonObject=null;
			try {
				jsonObject = notificationArray.getJSONObject(position);
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its child views in a ViewHolder tag only when there is no
			// recycled view, so scrolling reuses rows without repeated lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.listview_notification, null);

				holder.logo = (RoundImageView) convertView
						.findViewById(R.id.list_item_notification_logo);
				holder.name = (TextView) convertView
						.findViewById(R.id.list_item_notification_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.list_item_notification_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.list_item_notification_content);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.list_item_notification_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject notification=null;
			String type="";
			String creatTime="";
			// Hidden first because a recycled row may still show the image from a previous
			// notification. Only non-Follow rows make it visible again.
			holder.imageview.setVisibility(View.GONE);
			//得到类型
			try {
				 notification = notificationArray.getJSONObject(position);
				 type = notification.getString("type").trim();
				 creatTime = notification.getString("created_at").trim();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				final String dapeiId = notification.getString("id").trim();
				// Type chooses the image behaviour: "Follow" shows no image, "Post" opens a web
				// view with share_url, title and the photo URL, and any other type opens the
				// detail screen with the notification id and Position -1.
				if(!type.equals("Follow")){
					holder.imageview.setVisibility(View.VISIBLE);
					JSONArray notifiedObject = notification.getJSONArray("photos");
					
					// Only the first entry of photos is displayed.
					JSONObject photo = notifiedObject.getJSONObject(0);
					String photoUrl = photo.getString("img_url");
					imageLoader.displayImage(photoUrl, holder.imageview, options, animateFirstListener);
					if(!type.equals("Post")){
						holder.imageview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(
										MessageCenterActivity.this,
										DeployDetailFragmentActivity.class);
								intent.putExtra("Position", -1);
								intent.putExtra("DapeiId", dapeiId);
								startActivity(intent);
							}
						});
					}else{
						holder.imageview.setVisibility(View.VISIBLE);
						final String web_url = notification.getString("share_url").trim();
						final String title = notification.getString("title").trim();
						final String image_url= photoUrl;
						holder.imageview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(
										MessageCenterActivity.this,
										TShowWebViewActivity.class);
								intent.putExtra("web_url", web_url);
								intent.putExtra("title", title);
								intent.putExtra("image_url", image_url);
								startActivity(intent);
							}
						});
					}
				}
			} catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
			try {
				// Shows a time relative to now. If that conversion throws, the raw created_at
				// string is shown instead.
				holder.time.setText(DateUtils.compareCurrentTime(creatTime));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				try {
					holder.time.setText(creatTime);
				} catch (Exception e1) {
					LogUtils.e(e1.getMessage(), e1);
				}
			}
			try {
				imageLoader.displayImage(notification.getString("avatar_url"),holder.logo, options, animateFirstListener);
				holder.name.setText(notification.getString("who"));
				holder.content.setText(notification.getString("title"));
				final String who_id = notification.getString("who_id").trim();
				final String who = notification.getString("who").trim();
				// Tapping the avatar opens the sender's profile, passing who_id and who.
				holder.logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								MessageCenterActivity.this,
								OthersHomepageActivity.class);
						intent.putExtra("UserId", who_id);
						intent.putExtra("UserName", who);
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		/**
		 * Appends without refreshing, so the caller must call notifyDataSetChanged afterwards.
		 */
		public void addItem(JSONObject notification) {
			this.notificationArray.put(notification);
		}
		class ViewHolder {
			RoundImageView logo;
			TextView name;
			TextView time;
			TextView content;
			ImageView imageview;
		}
	}
	
	private class ContentTask extends AsyncTask<String, Integer, String> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// 开始读取数据
				result = HttpJSONParse.connectionForResult(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// count and loadingMore are reset first, so a later scroll can load again even if
			// parsing below fails.
			count=0;
			loadingMore = false;
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				try {
					int result1 = new JSONObject(result).getInt("result");
					 totalCount = new JSONObject(result).getInt("total_count");
					if(listView != null&&searchNoResult!=null){
						listView.setVisibility(View.VISIBLE);
						searchNoResult.setVisibility(View.GONE);
					}
					// Rows are appended only when result is 0 and total_count is non-zero.
					// Otherwise the no-result view replaces the list, but only while the adapter
					// is still empty, so earlier pages stay visible.
					if(result1 == 0&&totalCount!=0){
						notificationArray = new JSONObject(result)
								.getJSONArray("notifications");
						count = notificationArray.length();
						for (int i = 0; i < notificationArray.length(); i++) {
							adapter.addItem(notificationArray.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					}else if(listView != null&&searchNoResult!=null&&adapter.getCount()==0){
						searchNoResult.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				} 
			}
			// A failed or empty page stops paging. For example, a first response with total_count
			// 0 leaves count 0, shows the empty view, sets footer state 0 and turns footerState
			// off.
			if (count == 0 || result == null) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

}

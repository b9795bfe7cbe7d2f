/*
 * Lists a user's followers page by page and lets the signed-in user follow or unfollow each one
 * from the list. onCreate picks whose followers to load from the intent, adds a loading footer,
 * attaches an empty adapter and requests page 1. Scrolling to the bottom requests the next page,
 * and ContentTask fetches each page off the main thread and appends it. Follow and unfollow clicks
 * change the row and the User flag at once, and their tasks set the flag back unless the reply
 * carries result 0.
 */
package com.daldavo.client.android.userself;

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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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

import java.util.ArrayList;

import org.json.JSONObject;

public class FansActivity extends BaseActivity implements AbsListView.OnScrollListener{
	@ViewInject(R.id.common_listview)
	private ListView listView;
	private ProfileFriendListViewAdapter adapter;
	/**
	 * Page number of the latest request. It starts at 1, is incremented before each next-page
	 * request and is never reset.
	 */
	private int page = 1;// displayed page
	private BaseApplication myApplication;
	private String uId;
	private String token;
	private LoadingProcessDialog loading;
	/**
	 * Set by onScroll when the last row is visible, and cleared only once a next-page request has
	 * been attempted.
	 */
	private boolean isLastRow = false;
	private ListViewLodingView mFooterView;
	/**
	 * True while more pages may exist. It is set false once a page comes back null or empty, which
	 * stops onScrollStateChanged from loading further.
	 */
	private boolean footerState;
	/**
	 * Guards against overlapping page requests. It is set before a request starts and cleared in
	 * ContentTask.onPostExecute, or right away when starting the request throws.
	 */
	private boolean isLoading = false;
	
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener(){
		public void onClick(View v) {
			FansActivity.this.finish();
		}
	};  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fans);
		ViewUtils.inject(this);

		// hook up click listeners
		View mNavBackBtn = findViewById(R.id.sjb_left_corner);
		if (mNavBackBtn != null)
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		
		myApplication = (BaseApplication) getApplication();
		// The token is read once here and reused in every page URL.
		token = myApplication.myDaldaVo.getAccessToken();
		try {
			// 他人的粉丝
			Intent intent = getIntent();
			// With no "user" extra, getStringExtra returns null and equals throws. Control then
			// goes to the catch block, which loads the signed-in user's own followers.
			if (intent.getStringExtra("user").equals("other")) {
				uId = intent.getStringExtra("UserId");
				((TextView) findViewById(R.id.header_title_text)).setText("她的粉丝");
			} else {
				uId = myApplication.myDaldaVo.getId();
			}
			findView();
			initAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			init();
		} catch (Exception e) {
			// 自己的粉丝
			myApplication = (BaseApplication) getApplication();
			uId = myApplication.myDaldaVo.getId();
			findView();			
			initAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			init();
		}
	}
	
	private void findView() {
		try {
			mFooterView = new ListViewLodingView(this);
			listView = (ListView)this.findViewById(R.id.common_listview);	
			// The footer is added before setAdapter and cannot be selected. It also counts toward
			// totalItemCount in onScroll.
			listView.addFooterView(mFooterView, null, false);
			footerState = true;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	private void initAdapter() {
		try {
			ArrayList<User> items = new ArrayList<User>();
			adapter = new ProfileFriendListViewAdapter(items);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	private void init() {
		loading = new LoadingProcessDialog(this);
		// This dialog covers only the first page; later pages show progress in the footer instead.
		loading.show();
		String url = "http://www.outfit-app.example:8080/users/" + uId + "/followers.json?page="+page+"&token=" + token;
		isLoading = true;
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),url);
		} catch (Exception e) {
			isLoading = false;
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: 20 rows plus the footer give totalItemCount 21. When firstVisibleItem 13 plus 8
		// visible rows equals 21, the bottom is reached. The > 1 check skips the case where only
		// the footer is present.
		if (firstVisibleItem + visibleItemCount == totalItemCount  && totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page once the bottom was reached and the list is idle or flinging,
		// provided more pages are expected and no request is running.
		if (isLastRow
				&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& footerState && !isLoading) {
			mFooterView.showProgress();
			isLoading = true;
			page++;
			String url = "http://www.outfit-app.example:8080/users/" + uId + "/followers.json?page=" + page + "&token=" + token;
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(
						String.valueOf(System.currentTimeMillis())), url);
			} catch (Exception e) {
				isLoading = false;
				LogUtils.e(e.getMessage(), e);
			}
			// Cleared whether or not the request started, so the next load needs another scroll to
			// the bottom.
			isLastRow = false;
		}
	}

	/**
	 * Fetches one page of followers, with params[0] as the page URL.
	 */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<User>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<User> doInBackground(String... params) {
			return HttpJSONParse.getUser(params[0]);
			
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			// Cleared first, so that a later scroll can request the next page even when this one
			// failed.
			isLoading = false;
			if(loading != null){
				loading.dismiss();
			}
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			} 
			// The footer's progress is hidden after every page. When the page is null or empty,
			// the footer switches to its text and paging stops for good.
			mFooterView.showNoView();
			if (result == null || result.size() == 0) {
				mFooterView.showText();
				footerState = false;
			}
		}
	}

	class ProfileFriendListViewAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ArrayList<User> items;

		public ProfileFriendListViewAdapter(ArrayList<User> items) {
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
		 * Holds the row's subviews in the row's tag, so recycled rows skip findViewById.
		 */
		private final class ListViewHolder {
			RoundImageView mCircleImageView;
			TextView mTitleName;
			TextView mTitleDesc;
			View user_btn_follow;
			View user_btn_unfollow;
			View user_btn_master;
		}
		
		@Override
		public View getView(final int position, View view,ViewGroup parent) {
			final ListViewHolder vh;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.dis_pp_listitem, null);
				vh = new ListViewHolder();
				vh.mTitleName = (TextView) view.findViewById(R.id.list_item_profie_name);
				vh.mTitleDesc = (TextView) view.findViewById(R.id.list_item_profie_desc);
			    vh.mCircleImageView = (RoundImageView) view.findViewById(R.id.list_item_profie);
			    vh.user_btn_follow = view.findViewById(R.id.user_btn_follow);
			    vh.user_btn_unfollow = view.findViewById(R.id.user_btn_unfollow);
			    vh.user_btn_master = view.findViewById(R.id.user_btn_master);
				view.setTag(vh);
			} else {
				vh = (ListViewHolder) view.getTag();
			}

			try {
				imageLoader.displayImage(items.get(position).getAvatar_img_medium(), vh.mCircleImageView,options, animateFirstListener);
				vh.mTitleName.setText(items.get(position).getName().trim());
				
				StringBuffer desc = new StringBuffer();
	        	if(StringUtils.isNotEmpty(items.get(position).getDapei_count())){
	        		desc.append("共发布" + items.get(position).getDapei_count() + "个搭配   ");
	        	}
	        	if(StringUtils.isNotEmpty(items.get(position).getFollowers_count())){
	        		desc.append("粉丝:" + items.get(position).getFollowers_count() + "个");
	        	}
	        	vh.mTitleDesc.setText(desc.toString());

				// Follow buttons are set only for a signed-in user. Otherwise they keep whatever
				// visibility the layout or a recycled row left them.
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						// The signed-in user's own row shows only the master badge and gets no
						// follow listeners.
						if (items.get(position).getUser_id().equals(myApplication.myDaldaVo.getId())) {
							vh.user_btn_master.setVisibility(View.VISIBLE);
							vh.user_btn_unfollow.setVisibility(View.GONE);
							vh.user_btn_follow.setVisibility(View.GONE);
						} else {
							vh.user_btn_master.setVisibility(View.GONE);
							try {
								// An is_following value of "1" shows the unfollow button, and any
								// other value shows follow. A null flag throws here and is
								// swallowed, which leaves the previous visibility.
								if(items.get(position).getIs_following().equals("1")){
									vh.user_btn_unfollow.setVisibility(View.VISIBLE);
									vh.user_btn_follow.setVisibility(View.GONE);
								}else{
									vh.user_btn_unfollow.setVisibility(View.GONE);
									vh.user_btn_follow.setVisibility(View.VISIBLE);
								}
							} catch (Exception e1) {
							}
							// Listeners are rebuilt on each bind, so a recycled row acts on its
							// current position. Each listener gets the opposite button so it can
							// swap the two.
							vh.user_btn_follow.setOnClickListener(new PeopleLikeListener(position, vh.user_btn_unfollow));
							vh.user_btn_unfollow.setOnClickListener(new PeopleUnLikeListener(position, vh.user_btn_follow));
						}
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}	
				
				vh.mCircleImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FansActivity.this,OthersHomepageActivity.class);
						intent.putExtra("UserId", items.get(position).getUser_id());
						intent.putExtra("UserName", items.get(position).getName());
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return view;
		}
		    
	    /**
	     * Appends a page. The item click listener is set again on each call and reads the shared
	     * list at click time.
	     */
	    public void addItems(ArrayList<User> item) {
			items.addAll(item);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(FansActivity.this,OthersHomepageActivity.class);
					intent.putExtra("UserId", items.get(position).getUser_id());
					intent.putExtra("UserName", items.get(position).getName());
					startActivity(intent);
				}
			});
		}
	    
		/**
		 * Follows the row's user with an optimistic update: the buttons are swapped and
		 * is_following is set to "1" before the server answers.
		 */
		class PeopleLikeListener implements View.OnClickListener{
		   	int position;
		   	private View mBrandUnFollow;
		   	
		   	public PeopleLikeListener(int position,View mBrandUnFollow){
		   		this.mBrandUnFollow = mBrandUnFollow;
		   		this.position = position;
		   	}
			@Override
			public void onClick(View v) {
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) { // 关注
						v.setVisibility(View.GONE);
						mBrandUnFollow.setVisibility(View.VISIBLE);
						String token = myApplication.myDaldaVo.getAccessToken();
						String url = "http://www.outfit-app.example:8080/users/"+ items.get(position).getUser_id()+ "/follows.json?token=" + token;
						AddTask task = new AddTask();
						task.user = items.get(position);
						task.execute(new String[] { url });
						// Setting this after execute still comes before AddTask.onPostExecute,
						// which runs later on the main thread, so a failed reply always finds "1"
						// to revert.
						items.get(position).setIs_following("1");
					} else {// 未登录
						// Without a token no request is made, and the user is sent to the login
						// screen.
						showShortToast("尚未登录");
						startActivity(new Intent(FansActivity.this,LoginActivity.class));
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}

		private class AddTask extends AsyncTask<String, Integer, String> {
			private User user;

			@Override
			protected String doInBackground(String... params) {
				// Sends a POST with an empty body to the follows endpoint. The returned string is
				// parsed in onPostExecute.
				return HttpJSONParse.connectionForPostResult(params[0],"");
			}

			@Override
			protected void onPostExecute(String result) {
				boolean ok = false;
				try {
					JSONObject jsonobject = new JSONObject(result);
					int resultInt = jsonobject.getInt("result");
					if (resultInt == 0) {
						ok = true;
						showShortToast("关注成功");
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				// Any reply other than a parsed result of 0 sets the flag back to "0" and rebinds
				// rows, which restores the follow button; this includes a null or unreadable
				// reply. For example, {"result":1} reverts, while {"result":0} shows the success
				// toast.
				if (!ok && user != null) {
					user.setIs_following("0");
					notifyDataSetChanged();
				}
			}
		}
		    
		/**
		 * Mirrors PeopleLikeListener for unfollowing: it swaps the buttons, sets is_following to
		 * "0" and sends a DELETE through DeleteTask.
		 */
		class PeopleUnLikeListener implements View.OnClickListener{
		   	int position;
		   	private View mBrandFollow;
		   	
		   	public PeopleUnLikeListener(int position,View mBrandFollow){
		   		this.mBrandFollow = mBrandFollow;
		   		this.position = position;
		   	}
			@Override
			public void onClick(View v) {
				try {
					// 取消关注
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						v.setVisibility(View.GONE);
						mBrandFollow.setVisibility(View.VISIBLE);
						String token = myApplication.myDaldaVo.getAccessToken();
						String url = "http://www.outfit-app.example:8080/users/"+ items.get(position).getUser_id()+ "/info/follow.json?token=" + token;
						DeleteTask task = new DeleteTask();
						task.user = items.get(position);
						task.execute(new String[] { url });
						items.get(position).setIs_following("0");
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(FansActivity.this,LoginActivity.class));
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	    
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
					JSONObject jsonobject = new JSONObject(result);
					int resultInt = jsonobject.getInt("result");
					if (resultInt == 0) {
						ok = true;
						showShortToast("删除成功");
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				// On any reply other than result 0 the flag returns to "1", so rebinding shows the
				// unfollow button again.
				if (!ok && user != null) {
					user.setIs_following("1");
					notifyDataSetChanged();
				}
			}
		}
	    
		/**
		 * Unlike addItems, this neither sets the item click listener nor notifies the list view.
		 */
		public void addItem(User item) {
			items.add(item);
		}
	}

}

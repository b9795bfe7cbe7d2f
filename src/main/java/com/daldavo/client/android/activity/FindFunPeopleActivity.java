/*
 * Shows a people-discovery screen with three sections and lets the user follow or unfollow the
 * people in it. onCreate binds views and listeners, shows a loading dialog and starts ContentTesk,
 * which fetches one JSON document in the background and fills the recommend, star and current
 * lists. On success ContentTesk hands the raw text to initData, which builds the sections: a pager
 * over recommend, five users per page, through FindFunAdapter and TopUserAdapter, then two
 * DiscoveryPeopleAdapter lists over star and current. Every follow action changes the shared
 * User0721 flags and the views first and then runs AddTask, DeleteTask, AddAllTask or
 * DeleteAllTask; each task's onPostExecute restores the old state when succeeded rejects the
 * server reply. The search box opens DetailallLikesActivity with a prebuilt user-search URL.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.CommonShareData;
import com.daldavo.client.android.entity.User0721;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.CommonShareUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.InnerListView;
import com.daldavo.client.android.widget.RecyclingPagerAdapter;
import com.daldavo.client.android.widget.RoundImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 发现有趣-找人
 * 
 */
public class FindFunPeopleActivity extends BaseActivity {
	/**
	 * 用户导语列表
	 */
	private List<User0721> recommend = null;
	/**
	 * Filled by ContentTesk from the response's recommend array and shown in the second section's
	 * list, because ContentTesk crosses the keys and fields.
	 */
	private List<User0721> star = null;
	/**
	 * Filled from the response's current array and shown in the third section's list.
	 */
	private List<User0721> current = null;
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * Shown in onCreate and on retry, and dismissed by ContentTesk.onPostExecute whether or not
	 * the load worked.
	 */
	private LoadingProcessDialog loading;
	/**
	 * Created in initData. The like-all and delete-all handlers and takeBack call notifyAdapter on
	 * it to redraw every page grid after they change follow flags.
	 */
	private FindFunAdapter viewAdapter;
	/**
	 * Shown in place of the scroll view when loading fails. Tapping it runs init again.
	 */
	private View more_search_no_result;
	private ScrollView find_fun_scroll;
	private BaseApplication myApplication;
	private ImageButton sjb_left_corner;
	private RelativeLayout find_share_weixin;
	private RelativeLayout find_share_weibo;
	private TextView find_text1;
	private TextView find_text2;
	private TextView find_text3;
	private EditText find_search_edit;
	private TextView find_search_cancle;
	private Button find_search_clean;
	private LinearLayout find_lay1;
	private LinearLayout find_lay2;
	private LinearLayout find_lay3;
	private int Swidth;

	/**
	 * Order matters here. setView must run before setListener and init because both read the
	 * fields it fills. The dialog is shown before the request starts so that ContentTesk can
	 * dismiss it when the request ends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findfun_people);
		myApplication = (BaseApplication) this.getApplication();
		// 上下文
		mContext = this;
		Swidth = DeviceInfoUtil.getDensityWidth(this);
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		setView();
		setListener();
		init();
	}
	
	private void setView() {
		sjb_left_corner = (ImageButton) findViewById(R.id.sjb_left_corner);
		find_search_edit = (EditText) findViewById(R.id.search_people);
		find_search_cancle = (TextView) findViewById(R.id.search_cancle);
		find_search_clean = (Button) findViewById(R.id.btn_clear_text);
		find_share_weixin = (RelativeLayout) findViewById(R.id.find_share_weixin);
		find_share_weibo = (RelativeLayout) findViewById(R.id.find_share_weibo);
		find_text1 = (TextView) findViewById(R.id.find_text1);
		find_text2 = (TextView) findViewById(R.id.find_text2);
		find_text3 = (TextView) findViewById(R.id.find_text3);
		find_lay1 = (LinearLayout) findViewById(R.id.find_lay1);
		find_lay2 = (LinearLayout) findViewById(R.id.find_lay2);
		find_lay3 = (LinearLayout) findViewById(R.id.find_lay3);
		find_fun_scroll = (ScrollView) findViewById(R.id.find_fun_scroll);
		// INVISIBLE keeps the scroll view in the layout while it is empty.
		// ContentTesk.onPostExecute later sets it to VISIBLE or GONE.
		find_fun_scroll.setVisibility(View.INVISIBLE);
		more_search_no_result = findViewById(R.id.more_search_no_result);
	}

	/**
	 * Runs on the main thread after ContentTesk has filled the lists, and builds all three
	 * sections from the raw response text. The share setup and the titles each sit in their own
	 * try, so a missing invite object or title only skips that block. The section views are still
	 * inflated and added to the three layouts.
	 */
	@SuppressLint("CutPasteId")
	private void initData(final String result) {
		JSONObject top1 = null;
		try {
			// If the text is not a JSON object, top1 stays null and the share and title blocks
			// below fall into their catch handlers.
			top1 = new JSONObject(result);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// The share data comes from the invite object. Both share buttons reuse one
			// CommonShareUtils and only change its by field before sharing.
			JSONObject invite = top1.getJSONObject("invite");
			final CommonShareData data = new CommonShareData();
			data.title = invite.getString("invite_text");
			data.share_url = invite.getString("app_url");
			data.share_img = invite.getString("app_img");
			data.desc = "美格时尚";
			final CommonShareUtils shareUtils = new CommonShareUtils(this, data, myApplication.myDaldaVo.getAccessToken());
			shareUtils.thing = "find_fun";
			find_share_weixin.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					shareUtils.by = "weixin";
					shareUtils.shareWixin(0);
				}
				
			});
			find_share_weibo.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					shareUtils.by = "sinaWeibo";
					shareUtils.shareWeibo();
				}
				
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			find_text1.setText(top1.getString("star_title"));
			find_text2.setText(top1.getString("recommend_title"));
			find_text3.setText(top1.getString("current_title"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		//明星
		if (recommend == null) {
			// recommend is still null here when the response had no star array. An empty list
			// keeps the loops below and the pager's getCount working.
			recommend = new ArrayList<User0721>();
		}
		View view1 = getLayoutInflater().inflate(R.layout.find_fun_tab1, null);
		ViewPager mViewPager = (ViewPager)view1.findViewById(R.id.find_tab1_pager);
		CirclePageIndicator mIndicator = (CirclePageIndicator)view1.findViewById(R.id.find_tab1_indicator);
		final Button find_tab1_likeall = (Button)view1.findViewById(R.id.find_tab1_likeall);
		final Button find_tab1_deleteall = (Button)view1.findViewById(R.id.find_tab1_deleteall);
		// The default is delete-all, and the loop switches to like-all at the first unfollowed
		// user. With flags "1","0","1" the second entry flips the buttons and ends the scan. An
		// empty list leaves delete-all shown.
		find_tab1_likeall.setVisibility(View.GONE);
		find_tab1_deleteall.setVisibility(View.VISIBLE);
		for (int i = 0; i < recommend.size(); i++) {
			if (recommend.get(i).is_following.equals("0")) {
				find_tab1_likeall.setVisibility(View.VISIBLE);
				find_tab1_deleteall.setVisibility(View.GONE);
				break;
			}
		}
		// Like-all checks login first. It then swaps the buttons, sets every unfollowed user to
		// "1" and collects their ids into a body of the form {"ids":[...]}. It redraws the pages
		// and sends the body through AddAllTask. The task keeps only the users changed by this
		// tap, so takeBack can return exactly those users to "0" if the request fails.
		find_tab1_likeall.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!myApplication.myDaldaVo.isAccessTokenExist()) {
					showShortToast("尚未登录");
					startActivity(new Intent(mContext,
							LoginActivity.class));
					return;
				}
				find_tab1_likeall.setVisibility(View.GONE);
				find_tab1_deleteall.setVisibility(View.VISIBLE);
				JSONArray jsonArray = new JSONArray(); 
				AddAllTask task = new AddAllTask();
				task.likeall = find_tab1_likeall;
				task.deleteall = find_tab1_deleteall;
				for (int i = 0; i < recommend.size(); i++) {
					if (recommend.get(i).is_following.equals("0")) {
						jsonArray.put(recommend.get(i).user_id);
						task.users.add(recommend.get(i));
						recommend.get(i).is_following = "1";
					}
				}
				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("ids").value(jsonArray);
					js.endObject();
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
				// Redrawing before the request returns makes the grid show the new state at once.
				viewAdapter.notifyAdapter();
				task.execute(new String[] { js.toString() });
			}
		});
		// Mirror of like-all. It collects the followed users, sets them to "0" and hands them to
		// DeleteAllTask, which restores them to "1" on failure.
		find_tab1_deleteall.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!myApplication.myDaldaVo.isAccessTokenExist()) {
					showShortToast("尚未登录");
					startActivity(new Intent(mContext,
							LoginActivity.class));
					return;
				}
				find_tab1_likeall.setVisibility(View.VISIBLE);
				find_tab1_deleteall.setVisibility(View.GONE);
				JSONArray jsonArray = new JSONArray(); 
				DeleteAllTask task = new DeleteAllTask();
				task.likeall = find_tab1_likeall;
				task.deleteall = find_tab1_deleteall;
				for (int i = 0; i < recommend.size(); i++) {
					if (recommend.get(i).is_following.equals("1")) {
						jsonArray.put(recommend.get(i).user_id);
						task.users.add(recommend.get(i));
						recommend.get(i).is_following = "0";
					}
				}
				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("ids").value(jsonArray);
					js.endObject();
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
				viewAdapter.notifyAdapter();
				task.execute(new String[] { js.toString() });
			}
		});
		// The pager adapter can be created after the two listeners above because they only reach
		// viewAdapter when tapped.
		viewAdapter = new FindFunAdapter();
		mViewPager.setAdapter(viewAdapter);
		// The indicator is attached only when there is more than one page. With five users or
		// fewer, getCount returns 1 or 0.
		if (recommend.size()>5) {
			mIndicator.setViewPager(mViewPager);
			mIndicator.setVisibility(View.VISIBLE);
		}
		find_lay1.addView(view1);

		//达人
		View view2 = getLayoutInflater().inflate(R.layout.find_fun_tab2, null);
		InnerListView find_fun_list2 = (InnerListView)view2.findViewById(R.id.find_fun_list);
		find_fun_list2.setParentScrollView(find_fun_scroll);
		find_fun_list2.setMaxHeight(90000);
		// The clicked position indexes straight into star, the same list this section's adapter
		// displays.
		find_fun_list2.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, OthersHomepageActivity.class);
				intent.putExtra("UserId", star.get(position).user_id);
				intent.putExtra("UserName", star.get(position).name);
				startActivity(intent);
			}
		});
		// The adapter keeps the star list reference itself. Follow flags it writes are therefore
		// the same objects the item click handler reads.
		find_fun_list2.setAdapter(new DiscoveryPeopleAdapter(star));
		find_lay2.addView(view2);

		//新人
		View view3 = getLayoutInflater().inflate(R.layout.find_fun_tab2, null);
		// Built the same way as the second section but over current, with its own click handler
		// reading current.
		InnerListView find_fun_list3 = (InnerListView)view3.findViewById(R.id.find_fun_list);
		find_fun_list3.setParentScrollView(find_fun_scroll);
		find_fun_list3.setMaxHeight(90000);
		find_fun_list3.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, OthersHomepageActivity.class);
				intent.putExtra("UserId", current.get(position).user_id);
				intent.putExtra("UserName", current.get(position).name);
				startActivity(intent);
			}
		});
		find_fun_list3.setAdapter(new DiscoveryPeopleAdapter(current));
		find_lay3.addView(view3);
	}
	
	/**
	 * Hands ContentTesk to AsyncTaskExecutor.executeConcurrently with no parameters. The current
	 * time in milliseconds is only stored as the task's name. The retry view also calls this
	 * method.
	 */
	private void init() {
		try {
			ContentTesk task = new ContentTesk(String.valueOf(System
					.currentTimeMillis()));
			AsyncTaskExecutor.executeConcurrently(task, new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * URL-encodes a search term as UTF-8 for the q parameter. If the charset is reported as
	 * unsupported, it returns the term unchanged. For example, an ampersand in the term becomes
	 * %26, so it cannot end the parameter early.
	 */
	private static String encodeQuery(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	private void setListener() {
		// Sets up the back button, the search box's editor action, its text watcher, the clear
		// button and the retry view. All of them use views that setView must already have bound.
		sjb_left_corner.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
      // Any editor action starts a search when the trimmed text is not empty. Inner spaces are
      // removed before encoding, so "red dress" is sent as "reddress". Returning true consumes the
      // action even when nothing is searched.
      find_search_edit.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String search_info =find_search_edit.getText().toString().trim();
				if (!StringUtils.isEmpty(search_info)) {
					final StringBuilder url = new StringBuilder();
					// The URL ends with an empty page value. It is passed to
					// DetailallLikesActivity together with the trimmed text as typed.
					url.append("http://api.fashionhub.example:8080/")
							.append("info/search.json")
							.append("?index=user")
							.append("&q=").append(encodeQuery(search_info.replace(" ", "")))
							.append("&token=")
							.append(myApplication.myDaldaVo
									.getAccessToken())
							.append("&page=");
					Intent intent = new Intent();
					intent.setClass(mContext,
							DetailallLikesActivity.class);
					intent.putExtra("object", "search");
					intent.putExtra("url", url.toString());
					intent.putExtra("search_info", search_info);
					startActivity(intent);
				}
				return true;
			}  	
      });
      
//		搜索按钮
		find_search_edit.addTextChangedListener(new TextWatcher() {
			// Rebinds the cancel/search text view on every change. With text, it becomes a search
			// button that sends the same request as the editor action, and the clear button
			// appears. With an empty box, it becomes a cancel button that hides itself. A new
			// listener replaces the old one each time, so a tap always matches the current text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
//				搜索框有字
				if (s.length() != 0) {
					find_search_clean.setVisibility(View.VISIBLE);
					find_search_cancle.setVisibility(View.VISIBLE);
					find_search_cancle.setText("搜索");
					find_search_cancle.setOnClickListener(new OnClickListener() {
						
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							String search_info = find_search_edit.getText().toString().trim();
							if (!StringUtils.isEmpty(search_info)) {
								final StringBuilder url = new StringBuilder();
								url.append("http://api.fashionhub.example:8080/").append("info/search.json").append("?index=user")
										.append("&q=").append(encodeQuery(search_info.replace(" ", "")))
										.append("&token=").append(myApplication.myDaldaVo.getAccessToken())
										.append("&page=");
								Intent intent = new Intent();
								intent.setClass(mContext, DetailallLikesActivity.class);
								intent.putExtra("object", "search");
								intent.putExtra("url", url.toString());
								intent.putExtra("search_info", search_info);
								startActivity(intent);
							}
						}
					});
				} else {
					// Reached whenever the text becomes empty, including when the clear button or
					// cancel sets it to an empty string.
					find_search_cancle.setText("取消");
					find_search_clean.setVisibility(View.GONE);
//					点击取消按钮清空输入
					find_search_cancle
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									loading.show();
									find_search_cancle.setVisibility(View.GONE);
									find_search_edit.setText("");
									loading.dismiss();
								}
							});
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Setting empty text fires onTextChanged, which resets the label and hides the clear
		// button. Hiding the cancel view afterwards keeps it out of sight until the user types
		// again.
		find_search_clean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				find_search_edit.setText("");
				find_search_cancle.setVisibility(View.GONE);
			}
		});


        more_search_no_result.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Retry shows the loading dialog again. It warns when SjbConstants.IS_ONLINE is
            	// false but still restarts the request.
            	loading.show();
            	if (!SjbConstants.IS_ONLINE) {
            			showShortToast("网络有异常，连接网络重新刷新！");
				}
            	init();
            }
        });
	}

	/**
	 * Loads the screen data off the main thread and writes the three list fields. onPostExecute
	 * and initData then read those fields on the main thread.
	 */
	private class ContentTesk extends AsyncTask<String, Integer, String> {
		private String name;

		public ContentTesk(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The whole response is kept as text. Each array is read from a fresh JSONObject,
				// so a missing key only skips that list and leaves its field as it was.
				result = HttpJSONParse.connectionForResult(AppUrl
						.getFunPeople(myApplication.myDaldaVo
								.getAccessToken()));
				@SuppressWarnings("serial")
				Type listType = new TypeToken<ArrayList<User0721>>() {
				}.getType();
				Gson gson = new Gson();
				
				// 接口中的 recommend 与 star 两组数据对调显示
				JSONArray itemArray=null;
				try {
					itemArray = new JSONObject(result).getJSONArray("recommend");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Because the keys and fields are crossed, the paged grid in initData shows the
				// response's star array and the second list shows its recommend array.
				if (itemArray != null) {
					star = gson.fromJson(itemArray.toString(), listType);
					// Reset so that a failure on the next key is not taken as success with the
					// previous array.
					itemArray = null;
				}
				try {
					itemArray = new JSONObject(result).getJSONArray("star");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (itemArray != null) {
					recommend = gson.fromJson(itemArray.toString(), listType);
					itemArray = null;
				}
				try {
					itemArray = new JSONObject(result).getJSONArray("current");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (itemArray != null) {
					current = gson.fromJson(itemArray.toString(), listType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the raw text, or null when the request itself threw.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null)
				loading.dismiss();
			// Content is shown only when there is a response and at least one list was parsed;
			// otherwise the retry view replaces the scroll view. For a response with none of the
			// three arrays, all lists stay null and the retry view appears.
			if (result != null && (recommend!=null||star!=null||current!=null)) {
				more_search_no_result.setVisibility(View.GONE);
				find_fun_scroll.setVisibility(View.VISIBLE);
				initData(result);
			} else {
				more_search_no_result.setVisibility(View.VISIBLE);
				find_fun_scroll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends a follow request for one user by posting an empty body to the URL given as the only
	 * parameter. The caller has already set the user to "1". If the server does not confirm,
	 * onPostExecute sets the user back to "0" and redraws the adapter it was given.
	 */
	private class AddTask extends AsyncTask<String, Integer, String> {
		private User0721 user;
		private BaseAdapter adapter;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForPostResult(params[0], "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!succeeded(result)) {
				user.is_following = "0";
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sends an unfollow request for one user as a delete on the given URL. The caller has already
	 * set the user to "0". On failure, onPostExecute sets the user back to "1" and redraws the
	 * given adapter.
	 */
	private class DeleteTask extends AsyncTask<String, Integer, String> {
		private User0721 user;
		private BaseAdapter adapter;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForDeleteResult(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!succeeded(result)) {
				user.is_following = "1";
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 关注或取消的请求是否被服务器接受 */
	private static boolean succeeded(String result) {
		// Success means the reply parses as a JSON object whose result field is 0. A null reply,
		// unparsable text or a missing field all count as failure, and the caller then rolls back.
		try {
			return new JSONObject(result).getInt("result") == 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	/** 关注全部或取消全部没有成功：这些人退回 following，按钮退回 shown，另一个藏起 */
	private void takeBack(List<User0721> users, String following, View shown, View hidden) {
		for (User0721 user : users) {
			user.is_following = following;
		}
		shown.setVisibility(View.VISIBLE);
		hidden.setVisibility(View.GONE);
		// Redraws every page grid, since the restored users may be spread over several pages.
		viewAdapter.notifyAdapter();
	}
	
	/**
	 * Posts the {"ids":[...]} body to the like-all URL. users holds only the people this tap
	 * changed. likeall and deleteall are the two buttons to restore if the request fails.
	 */
	private class AddAllTask extends AsyncTask<String, Integer, String> {
		private List<User0721> users = new ArrayList<User0721>();
		private View likeall, deleteall;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForPostResult(AppUrl
						.likeAllPeople(myApplication.myDaldaVo
								.getAccessToken()), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!succeeded(result)) {
				// On failure the users go back to "0", like-all is shown again and delete-all is
				// hidden.
				takeBack(users, "0", likeall, deleteall);
			}
		}
	}
	
	/**
	 * Posts the same kind of ids body to the delete-all URL. The users it holds are restored to
	 * "1" on failure.
	 */
	private class DeleteAllTask extends AsyncTask<String, Integer, String> {
		private List<User0721> users = new ArrayList<User0721>();
		private View likeall, deleteall;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForPostResult(AppUrl
						.deleteAllPeople(myApplication.myDaldaVo
								.getAccessToken()), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!succeeded(result)) {
				// The button arguments are swapped compared with AddAllTask, so delete-all is
				// shown again and like-all is hidden.
				takeBack(users, "1", deleteall, likeall);
			}
		}
	}

	/**
	 * 发现有趣 推荐达人列表
	 */
	class DiscoveryPeopleAdapter extends BaseAdapter {
		/**
		 * The list passed in is kept by reference. Follow flags written here change the same
		 * User0721 objects the section's item click handler reads.
		 */
		private List<User0721> userItems;
		private ImageLoadingListener animateFirstListener;

		public DiscoveryPeopleAdapter(List<User0721> result) {
			animateFirstListener = new AnimateFirstDisplayListener();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			// Uses a holder for the name, description, avatar and badge. The follow buttons are
			// looked up again on every call.
			ListViewHolder listviewItem;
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
				listviewItem.find_daren=convertView.findViewById(R.id.find_daren);
				convertView.setTag(listviewItem);
			} else {
				listviewItem = (ListViewHolder) convertView.getTag();
			}
			try {
				final View user_btn_follow = convertView
						.findViewById(R.id.user_btn_follow);
				final View user_btn_unfollow = convertView
						.findViewById(R.id.user_btn_unfollow);
				//头像
				imageLoader.displayImage(
						userItems.get(position).avatar_img_small,
						listviewItem.mCircleImageView, options,
						animateFirstListener);
				//用户名
				listviewItem.mTitleName.setText(userItems.get(position).name
						.trim());
				// Tapping the avatar opens that user's homepage with their id and name.
				listviewItem.mCircleImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, OthersHomepageActivity.class);
						intent.putExtra("UserId", userItems.get(position).user_id);
						intent.putExtra("UserName", userItems.get(position).name);
						startActivity(intent);
					}
				});
				try {
					// A level above 1 shows the badge. A non-numeric level is logged and leaves
					// the badge as the reused row had it.
					if (Integer.parseInt(userItems.get(position).level) > 1) {
						listviewItem.find_daren.setVisibility(View.VISIBLE);
					} else {
						listviewItem.find_daren.setVisibility(View.GONE);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				//搭配+粉丝
				StringBuffer desc = new StringBuffer();
				// Each part is added only when its count string is not empty, so a user with
				// neither count gets an empty description.
				if (StringUtils.isNotEmpty(userItems.get(position).dapei_count))
					desc.append("共发布"
							+ userItems.get(position).dapei_count + "个搭配").append("   ");
				if (StringUtils.isNotEmpty(userItems.get(position).followers_count))
					desc.append("粉丝:"+userItems.get(position).followers_count
							+ "个");
				listviewItem.mTitleDesc.setText(desc.toString());
				
				// Follow state is drawn only when logged in. Otherwise the buttons keep the
				// visibility from the layout or the reused row, and a tap sends the user to login.
				if (myApplication.myDaldaVo.isAccessTokenExist()){
					//判断是否是否关注
					try {
						//关注
						if (userItems.get(position).is_following.equals("1")) {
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
				//添加关注
				user_btn_follow.setOnClickListener(new followListener(user_btn_follow,user_btn_unfollow,position));
				//取消关注
				user_btn_unfollow.setOnClickListener(new unfollowListener(user_btn_follow,user_btn_unfollow,position));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		private final class ListViewHolder {
			RoundImageView mCircleImageView;
			TextView mTitleName;
			TextView mTitleDesc;
			View find_daren;
		}

		/**
		 * Stores the row's two buttons and position at bind time. On a tap with a token, it builds
		 * the follow URL, starts AddTask, then sets the flag and swaps the buttons. This order
		 * works because AddTask.onPostExecute runs on the main thread after this handler returns,
		 * so a rollback always sees the "1" written here.
		 */
		private class followListener implements OnClickListener {
			private View view1;
			private View view2;
			private int position;
			public followListener(View view1,View view2,int position){
				this.view1=view1;
				this.view2=view2;
				this.position=position;
			}
			@Override
			public void onClick(View arg0) {
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo
								.getAccessToken();
						final StringBuilder url = new StringBuilder();
						url.append("http://api.fashionhub.example:8080/").append("users/")
								.append(userItems.get(position).user_id)
								.append("/follows.json")
								.append("?token=").append(token);
						AddTask task = new AddTask();
						task.user = userItems.get(position);
						task.adapter = DiscoveryPeopleAdapter.this;
						task.execute(new String[] { url.toString() });
						userItems.get(position).is_following = "1";
						view1.setVisibility(View.GONE);
						view2.setVisibility(View.VISIBLE);
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(mContext,
								LoginActivity.class));
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
		
		/**
		 * Same as followListener but with the unfollow URL, DeleteTask, the flag set to "0" and
		 * the opposite button states.
		 */
		private class unfollowListener implements OnClickListener {
			private View view1;
			private View view2;
			private int position;
			public unfollowListener(View view1,View view2,int position){
				this.view1=view1;
				this.view2=view2;
				this.position=position;
			}
			@Override
			public void onClick(View arg0) {
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo
								.getAccessToken();
						final StringBuilder url = new StringBuilder();
						url.append("http://api.fashionhub.example:8080/").append("users/")
								.append(userItems.get(position).user_id)
								.append("/info/follow.json")
								.append("?token=").append(token);
						DeleteTask task = new DeleteTask();
						task.user = userItems.get(position);
						task.adapter = DiscoveryPeopleAdapter.this;
						task.execute(new String[] { url.toString() });
						userItems.get(position).is_following = "0";
						view1.setVisibility(View.VISIBLE);
						view2.setVisibility(View.GONE);
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(mContext,
								LoginActivity.class));
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}
	/**
	 * 发现有趣-找人-viewpager
	 */
	private class FindFunAdapter extends RecyclingPagerAdapter {
		/**
		 * Holds grid adapters keyed by page position as a string. getView replaces the entry each
		 * time a page is rebuilt.
		 */
		Map<String,TopUserAdapter> adapterList= new HashMap<String,TopUserAdapter>();
		/**
		 * Walks keys "0" up to size minus one, which matches the entries when pages were stored
		 * starting from 0.
		 */
		private void notifyAdapter(){
			for (int i = 0; i < adapterList.size(); i++) {
				adapterList.get(""+i).notifyDataSetChanged();
			}
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			TopUserAdapter adapter;
				if (convertView == null) {
					convertView=getLayoutInflater().inflate(R.layout.find_fun_viewpager_cellout, null);
				}
				
				InnerGridView gridview = (InnerGridView)convertView.findViewById(R.id.like_gridview);
				// A new TopUserAdapter is made on every bind, even for a reused page view, and is
				// registered so notifyAdapter can reach it.
				adapter = new TopUserAdapter();
				gridview.setAdapter(adapter);
				adapterList.put(""+position, adapter);
				
				// 每页最多 5 个用户
				List<User0721> current = new ArrayList<User0721>();
				// Page p takes users 5p to 5p+4, cut off at the end of the list. With 12 users,
				// page 2 gets min(5, 12-10) = 2 users, at indices 10 and 11.
				for (int i = 0; i < Math.min(5, recommend.size() - position * 5); i++) {
					current.add(recommend.get(position*5+i));
				}
				adapter.addMoreItems(current);

			return convertView;
		}
		@Override
		public int getCount() {
			// Ceiling of size/5: 10 users give 2 pages, 11 give 3, and an empty list gives 0.
			return recommend.size()%5==0?recommend.size()/5:recommend.size()/5+1;
		}
	}
	
	/**
	 * The grid for one pager page, holding at most five users that FindFunAdapter passes in
	 * through addMoreItems.
	 */
	private class TopUserAdapter extends PagingBaseAdapter<User0721>{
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
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView=getLayoutInflater().inflate(R.layout.find_fun_viewpager_cell, null);
			}
			RoundImageView head_image;
			TextView name_text;
			final Button like_button;
			final View find_daren;
			
			head_image = (RoundImageView)convertView.findViewById(R.id.head_image);
			name_text = (TextView)convertView.findViewById(R.id.name_text);
			like_button = (Button)convertView.findViewById(R.id.like_button);
			find_daren=convertView.findViewById(R.id.find_daren);
			
			imageLoader.displayImage(items.get(position).avatar_img_small,
					head_image, options, animateFirstListener);
			name_text.setText(items.get(position).name);
			// Only "1" counts as followed. Any other value gets the follow style.
			if (items.get(position).is_following.equals("1")) {
				like_button.setBackgroundResource(R.drawable.find_fun_like);
				like_button.setTextColor(-8674392);
				like_button.setText("已关注");
			}else {
				like_button.setBackgroundResource(R.drawable.find_fun_unlike);
				like_button.setTextColor(Color.WHITE);
				like_button.setText("关注");
			}
			try {
				if (Integer.parseInt(items.get(position).level) > 1) {
					find_daren.setVisibility(View.VISIBLE);
				} else {
					find_daren.setVisibility(View.GONE);
				}
			} catch (NumberFormatException e2) {
				e2.printStackTrace();
			}
			
			like_button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (!myApplication.myDaldaVo.isAccessTokenExist()) {
						showShortToast("尚未登录");
						startActivity(new Intent(mContext,
								LoginActivity.class));
						return;
					}
					// A tap flips the state locally first and then sends the matching request. A
					// value other than "0" or "1" does nothing after the login check.
					if (items.get(position).is_following.equals("1")) {
						items.get(position).is_following = "0";
						like_button.setText("关注");
						like_button.setTextColor(Color.WHITE);
						like_button.setBackgroundResource(R.drawable.find_fun_unlike);
						String token = myApplication.myDaldaVo
								.getAccessToken();
						final StringBuilder url = new StringBuilder();
						url.append("http://api.fashionhub.example:8080/").append("users/")
								.append(items.get(position).user_id)
								.append("/info/follow.json")
								.append("?token=")
								.append(token);
						DeleteTask task = new DeleteTask();
						task.user = items.get(position);
						// The task's adapter is this grid, so a rejected request redraws only this
						// page.
						task.adapter = TopUserAdapter.this;
						task.execute(new String[] { url.toString() });
					} else if (items.get(position).is_following.equals("0")) {
						items.get(position).is_following = "1";
						like_button.setText("已关注");
						like_button.setTextColor(-8674392);
						like_button.setBackgroundResource(R.drawable.find_fun_like);
						String token = myApplication.myDaldaVo
								.getAccessToken();
						final StringBuilder url = new StringBuilder();
						url.append("http://api.fashionhub.example:8080/").append("users/")
						.append(items.get(position).user_id)
						.append("/follows.json")
						.append("?token=").append(token);
						AddTask task = new AddTask();
						task.user = items.get(position);
						task.adapter = TopUserAdapter.this;
						task.execute(new String[] { url.toString() });
					}
			}});
			// Tapping the head image opens that user's homepage with their id and name.
			head_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OthersHomepageActivity.class);
					intent.putExtra("UserId", items.get(position).user_id);
					intent.putExtra("UserName", items.get(position).name);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}

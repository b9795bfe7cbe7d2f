/*
 * Shows another user's profile: a header with avatar, background, level, medals, counts and a
 * follow toggle, above a two-column feed of that user's posts that loads one page at a time.
 * onCreate shows a loading dialog and starts GetUserTask. Only when that task returns a user do
 * setView and then setListener run, and setView calls init to fetch the first page through
 * ContentTask, which appends to the shared items list that the adapter reads. Scrolling to the
 * bottom fetches further pages until an empty page turns footerState off. Taps on an entry's like,
 * comment, reply or delete controls store that entry's index in pop_position1 or seletePosition,
 * and the entry is later refetched by getNotifyTask and replaced in place.
 */
package com.daldavo.client.android.userself;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AbsListView.OnScrollListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.DapeiCommunityAnswerActivity;
import com.daldavo.client.android.activity.DeleteCommentActivity;
import com.daldavo.client.android.activity.FullScreenDetailActivity;
import com.daldavo.client.android.activity.OtherUserInfoActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.activity.TShowWebViewActivity;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Comment;
import com.daldavo.client.android.entity.FashionCircles;
import com.daldavo.client.android.entity.FashionCircles.Notifications;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.fragmentactivity.BrandDetailsFragmentActivity;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 其他人的用户信息页面
 */
public class OthersHomepageUnUseActivity extends BaseActivity implements OnScrollListener {
	/** UI组件 */
	private MultiColumnListView other_listView;
	/**
	 * Inflated with no parent in onCreate and injected separately. setView attaches it as the list
	 * header, and every profile widget is looked up inside it rather than in the activity layout.
	 */
	private View mHeaderView;
	

	// 个人资料按钮
	private TextView otherInfo;

	/**
	 * Made visible only when the user's level string parses to a number above 1; hidden otherwise,
	 * including when parsing fails.
	 */
	private ImageView find_daren;
	
	/**
	 * Receives "LV" followed by the user's experience level.
	 */
	private TextView grade_order;
	/**
	 * The three medal slots show the first three honour entries in order. All three are hidden
	 * first, so a user with fewer honours leaves the remaining slots gone.
	 */
	private ImageView medal1;
	private ImageView medal2;
	private ImageView medal3;
	
	
	/**
	 * Sized in setView to the screen width and half that height before the background image loads.
	 */
	private ScaleImageView bg;

	// 用户头像
	private CircleImageView head;

	// 用户名
	private TextView tv_name;
	
	// 用户简介
	private TextView user_desc;

	// 关注人数
	private TextView userFollow;

	// 粉丝人数
	private TextView userFans;

	// 关注按钮
	private View dapeiFollowButton;

	// 取消关注按钮
	private View dapeiunFollowButton;

	// 搭配与喜欢统计
	private TextView collectInfo;
	
	/**
	 * Attached as a non-selectable list footer. setState(2) is called when another page is
	 * requested, and progressBarMiss when a page comes back empty.
	 */
	private ListViewFooterLinearLayout mFooterView;
	
	/**评论条*/
	private View commentBar;
	/**
	 * The comment bar widgets come from the activity layout, not the header, and are shared by
	 * every feed entry.
	 */
	private EditText commentEdit;
	private ImageView commentDisappear;
	private ImageView commentSend;
	/**
	 * commentType, comment_id and items_id are filled by the popup's comment button or by a tap on
	 * another user's comment. The send button reads them to pick the request shape.
	 */
	private String commentType;
	/**
	 * When this equals the current user's id, send posts a plain comment. Any other value makes
	 * send post a reply addressed to this user id.
	 */
	private String comment_id;
	private String items_id;
	
	/**
	 * Supplies myDaldaVo, which gives the access token and the current user's id used across the
	 * page.
	 */
	private BaseApplication myApplication;
	private Context mContext;
	private LoadingProcessDialog loading;

	private Intent intent;
	
	/**当前屏幕分辨率*/
	private int ScreenW;
	/**
	 * Only its density is used, to convert the popup offsets from dp to pixels.
	 */
	private DisplayMetrics dm;
	/**
	 * Parsed from the user's followers count in setView. The follow buttons then change it by one
	 * locally without waiting for the server reply.
	 */
	private int follow_count;

	/** 其他人ID */
	private String UserId = "";
	/**加载数据*/
	private ArrayList<Notifications> items = new ArrayList<Notifications>();

	/**
	 * Created in setView, so any code that calls notifyDataSetChanged before GetUserTask succeeds
	 * would find it null.
	 */
	private FashionCirclesAdapter facAdapter;
	
	/**
	 * Stays null until GetUserTask returns a result. The header click listeners and follow buttons
	 * read it, and they are only attached after it is set.
	 */
	private User user;

	/**
	 * Left null when no access token exists. String concatenation then writes the text null into
	 * every URL that uses it.
	 */
	private String token;
	/**加载 */
	private int page = 1;
	/**
	 * Set by onScroll when the last row is on screen, and cleared by onScrollStateChanged after it
	 * starts the next page request.
	 */
	private boolean isLastRow = false;

	/**
	 * Replaced with a new PopupWindow each time an entry's popup button is tapped.
	 */
	private PopupWindow mPopupWindow;
	
	/*弹出的位置*/
	private int pop_position = -1;
	/**
	 * Index of the entry the last popup or reply tap targeted. LikeTask, UnLikeTask and
	 * CommentTask use it to find which item to update.
	 */
	private int pop_position1 = -1;
	/**
	 * Reply prefix holding the replied-to user's name. On send it is prepended to the typed text.
	 */
	private String comment_str = "";
	
	/*点击跳转页面之后想要及时更新的position*/
	private int seletePosition = -1;
	
	/**
	 * Shared by every displayImage call on this page.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Set to true in setView and to false once a page returns no entries. While false, reaching
	 * the bottom of the list requests nothing more.
	 */
	private boolean footerState;

	/**
	 * Builds nothing visible beyond the bare layout. The header and list are filled only after the
	 * user request succeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// A failure here leaves ScreenW at 0 and dm null. The background size and popup offsets
		// both depend on these values.
		try {
			ScreenW = DeviceInfoUtil.getDensityWidth(mContext);
			dm = mContext.getResources().getDisplayMetrics();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The content view must be set before ViewUtils.inject so that the injector can find this
		// activity's views.
		this.setContentView(R.layout.others_homepage);
		mHeaderView = this.getLayoutInflater().inflate(R.layout.others_homepage_headview, null);
		ViewUtils.inject(this);
		ViewUtils.inject(mHeaderView);
		
		myApplication = (BaseApplication) this.getApplication();
	
		// Stays on screen until GetUserTask's onPostExecute dismisses it, whether or not a user
		// came back.
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		intent = this.getIntent();
		try {
			// getStringExtra returns null when the extra is missing. That null then becomes part
			// of the user URL below.
			UserId = intent.getStringExtra("UserId");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		user = null;
		// A token is read only when one exists, so requests made while logged out carry no usable
		// token.
		if (myApplication.myDaldaVo.isAccessTokenExist()) {
			token = myApplication.myDaldaVo.getAccessToken();
		}
		String url = "http://www.api-server.example:8080/users/" + UserId + ".json?" + "token=" + token;
		try {
			// The task name is the current time in milliseconds. The single argument is the URL
			// that GetUserTask reads as params[0].
			AsyncTaskExecutor.executeConcurrently(new GetUserTask(String.valueOf(System.currentTimeMillis())), new String[]{url });
		} catch (Exception e) {
			
		}
	}

	/**
	 *	加载控件
	 */
	private void setView() {
		/* 评论条 */
		try {
			// Each lookup group sits in its own try, so a failure in one group does not stop the
			// following groups from being bound.
			commentBar = this.findViewById(R.id.more_detail_comment_bar);
			commentEdit = (EditText) this.findViewById(R.id.comment_bar_edit);
			commentDisappear = (ImageView) this.findViewById(R.id.comment_bar_disappear);
			commentSend = (ImageView) this.findViewById(R.id.comment_bar_sendbutton);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		try {
			mFooterView = new ListViewFooterLinearLayout(mContext);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		
		try {
			find_daren = (ImageView)mHeaderView.findViewById(R.id.find_daren);
			grade_order = (TextView)mHeaderView.findViewById(R.id.grade_order);
			medal1 = (ImageView)mHeaderView.findViewById(R.id.user_name_medal1);
			medal2 = (ImageView)mHeaderView.findViewById(R.id.user_name_medal2);
			medal3 = (ImageView)mHeaderView.findViewById(R.id.user_name_medal3);
			bg = (ScaleImageView)mHeaderView.findViewById(R.id.otheruser_avatar_background_imageView);
			head = (CircleImageView) mHeaderView.findViewById(R.id.userAvatar);
			tv_name = (TextView)mHeaderView.findViewById(R.id.user_name);
			user_desc = (TextView)mHeaderView.findViewById(R.id.user_desc);
			userFollow = (TextView)mHeaderView.findViewById(R.id.other_tv1);
			userFans = (TextView) mHeaderView.findViewById(R.id.other_tv2);
			otherInfo = (TextView) mHeaderView.findViewById(R.id.other_tv3);
			dapeiFollowButton = mHeaderView.findViewById(R.id.user_follow_button);
			dapeiunFollowButton = mHeaderView.findViewById(R.id.user_unfollow_button);
			collectInfo = (TextView) mHeaderView.findViewById(R.id.other_tv4);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		
		try {
			// The footer is added before the header. Both are passed false, so neither row can be
			// selected.
			other_listView = (MultiColumnListView) this.findViewById(R.id.other_likedapei_list);
			other_listView.addFooterView(mFooterView, null, false);
			other_listView.addHeaderView(mHeaderView, null, false);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		
		/**
		 * 个人资料
		 */
		try {
			otherInfo.setText("个人资料");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	
		try {
			// Enabling footerState here lets the first scroll to the bottom request page 2 once
			// init has loaded page 1.
			footerState = true;
			facAdapter = new FashionCirclesAdapter();
			other_listView.setAdapter(facAdapter);
			other_listView.setOnScrollListener(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			// Always true when reached from GetUserTask. If any unguarded step in this block
			// throws, the outer catch skips the rest of it, including init and the follow button
			// wiring.
			if (user != null) {
				// Trimmed before parsing, so " 12 " becomes 12. A non-numeric value throws and
				// jumps straight to the outer catch.
				follow_count = Integer.parseInt(user.getFollowers_count().trim());
				try {
					// Shows the unfollow button for anyone other than the current user. The
					// is_following check further down then sets the final state of both buttons.
					if (!UserId.equals(myApplication.myDaldaVo.getId())){
						dapeiunFollowButton.setVisibility(View.VISIBLE);}
				} catch (Exception e6) {
					LogUtils.e(e6.getMessage(), e6);
				}
				imageLoader.displayImage(user.getAvatar_img_small(), head, options, animateFirstListener);
				// A width of 1080 gives a height of 540, so the background keeps a 2:1 ratio
				// before its image arrives.
				bg.setImageWidth(ScreenW);
				bg.setImageHeight(ScreenW/2);
				imageLoader.displayImage(user.getBg_img(), bg, options, animateFirstListener);
				try {
					grade_order.setText("LV"+user.experience.level);
					medal1.setVisibility(View.GONE);
					medal2.setVisibility(View.GONE);
					medal3.setVisibility(View.GONE);
					// Index 0, 1 and 2 fill medal1, medal2 and medal3. The switch has no case past
					// 2, so any further honours are not shown.
					for(int i=0;i<user.honour.size();i++){
						switch(i){
						case 0:
							medal1.setVisibility(View.VISIBLE);
							imageLoader.displayImage(user.honour.get(i).small_img, medal1, options, animateFirstListener);		
							break;
						case 1:
							medal2.setVisibility(View.VISIBLE);
							imageLoader.displayImage(user.honour.get(i).small_img, medal2, options, animateFirstListener);	
							break;
						case 2:
							medal3.setVisibility(View.VISIBLE);
							imageLoader.displayImage(user.honour.get(i).small_img, medal3, options, animateFirstListener);	
							break;
						}
					}
				} catch (Exception e5) {
					e5.printStackTrace();
				}
				try {
					tv_name.setText(user.getName());
					// For example "2" shows the badge and "1" hides it. A value such as "abc"
					// throws, and the catch hides the badge.
					int level = Integer.parseInt(user.getLevel());
					if (level > 1) {
						find_daren.setVisibility(View.VISIBLE);
					}
					else {
						find_daren.setVisibility(View.GONE);
					}
				} catch (Exception e5) {
					try {
						find_daren.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogUtils.e(e5.getMessage(), e5);
				}
				
				userFollow.setText("关注 "+user.getFollowing_count());
				userFans.setText("粉丝 " + follow_count);
				user_desc.setText(user.getDesc());
				// The description view is hidden when the text is null or empty, so the header
				// closes up.
				if(user.getDesc() == null || StringUtils.isEmpty(user.getDesc())){
					user_desc.setVisibility(View.GONE);
				}
				// Builds styled text with the dapei count and the likes count in a larger accent
				// colour, set between grey labels.
				collectInfo.setText(Html.fromHtml("<font color='#d4d4d4'>"+ "共发布</font><font color='#fc5c5b'><big>"
						+ user.getDapei_count() + "</big></font><font color='#d4d4d4'>" + "个搭配"
						+ "        &nbsp" + "   收到</font><font color='#fc5c5b'><big>"
						+ user.getDapei_likes_count() + "</big></font><font color='#d4d4d4'>" + "个喜欢</font>"));
				// The first feed page is requested only here, after the header has been filled
				// from the user.
				init();
				
				
				try {
					if (user != null) {
						// The server sends following as the string "1". Any other value, or null,
						// shows the follow button instead.
						if (user.getIs_following() != null && user.getIs_following().equals("1")) {

							dapeiunFollowButton.setVisibility(View.VISIBLE);
							dapeiFollowButton.setVisibility(View.GONE);
						} else{
							dapeiFollowButton.setVisibility(View.VISIBLE);
							dapeiunFollowButton.setVisibility(View.GONE);}
					}
				} catch (Exception e6) {
					// If the visibility check throws, the page falls back to showing unfollow.
					dapeiunFollowButton.setVisibility(View.VISIBLE);
					dapeiFollowButton.setVisibility(View.GONE);
					LogUtils.e(e6.getMessage(), e6);
				}
				// The follow listeners are attached only after the user is known, because both
				// read user fields on click.
				dapeiFollowButton.setOnClickListener(userfollowOnClickListener);
				dapeiunFollowButton.setOnClickListener(userUnfollowOnClickListener);
			}
		} catch (Exception e5) {
			LogUtils.e(e5.getMessage(), e5);
		}


		
		
		
	}


	/**
	 * 评论条操作
	 */
	public void setComments() {
		// When the user is logged in, the bar is shown, the edit field takes focus and the soft
		// keyboard is requested. Otherwise a toast is shown and the login screen opens.
		if (myApplication.myDaldaVo.isAccessTokenExist()) {
			commentBar.setVisibility(View.VISIBLE);
			// 获得焦点
			commentEdit.setFocusable(true);
			commentEdit.setFocusableInTouchMode(true);
			commentEdit.requestFocus();
			// 自动弹出键盘
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flags 0 asks for the keyboard without forcing it. It works only because the field
			// was focused just before.
			inputManager.showSoftInput(commentEdit, 0);
		} else {
			showShortToast("尚未登录");
			startActivity(new Intent(mContext, LoginActivity.class));
		}
	}

	/**
	 * 添加数据
	 */
	private void init() {
		// page is still 1 here, so this always requests the first page. Later pages are requested
		// from onScrollStateChanged.
		try {
			String url = "http://www.api-server.example:8080/users/" + UserId
					+ "/my_ssq.json?"
					+ "page=" + page + "&" + "token=" + token;
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
						new String[] { url });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 添加监听
	 */
	private void setListener() {
		// Must run after setView, because every widget used here is looked up there. GetUserTask
		// calls the two in that order.
		userFollow.setOnClickListener(userFollowOnClickListener);
		userFans.setOnClickListener(userFansOnClickListener);
		// Opens the full-screen viewer with a one-element list and position 0. Request code 0 is
		// not handled in onActivityResult, so returning causes no refresh.
		head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> imageUrl = new ArrayList<String>();
				imageUrl.add(user.getAvatar_img_small());
				Intent intent = new Intent(mContext, FullScreenDetailActivity.class);
				intent.putExtra("position", 0);
				intent.putStringArrayListExtra("TestUrl", imageUrl);
				startActivityForResult(intent, 0);
			}
		});
		
		// Same viewer as the avatar, but showing the background image URL.
		bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> imageUrl = new ArrayList<String>();
				imageUrl.add(user.getBg_img());
				Intent intent = new Intent(mContext, FullScreenDetailActivity.class);
				intent.putExtra("position", 0);
				intent.putStringArrayListExtra("TestUrl", imageUrl);
				startActivityForResult(intent, 0);
			}
		});

		/** 个人资料 */
		otherInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Passes the viewed user's id on to the profile details screen.
				Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
				intent.putExtra("UserId", UserId);
				startActivity(intent);

			}
		});
		// 返回功能实现
		View mNavBackBtn = this.findViewById(R.id.sjb_left_corner);
		// The back button may be absent from the layout, so a listener is attached only when it is
		// found.
		if (mNavBackBtn != null) {
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		}
		/**
		 * 评论条"X"按钮
		 */
		commentDisappear.setOnClickListener(new OnClickListener() {
			// Closing the bar resets the hint, because a reply tap may have replaced it with the
			// reply prefix. It also clears the text and hides the keyboard.
			@Override
			public void onClick(View v) {
				commentEdit.setHint(R.string.bottom_comment_edit_ht);
				commentEdit.setText("");
				commentBar.setVisibility(View.GONE);
				// 隐藏输入法键盘
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				im.hideSoftInputFromWindow(commentDisappear.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});

		/**
		 * 评论条“发送”按钮
		 */
		commentSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty and is
				// rejected with a toast.
				String commentContent = commentEdit.getText().toString().trim();
				if (commentContent.equals("")) {
					showShortToast("评论不能为空");
				} else {

					// The bar is reset and hidden before the request is sent, so the user's text
					// is gone whether or not posting succeeds.
					commentEdit.setHint(R.string.bottom_comment_edit_ht);
					commentEdit.setText("");
					commentBar.setVisibility(View.GONE);
					// 隐藏输入法键盘
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					im.hideSoftInputFromWindow(commentSend.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String url = "http://www.api-server.example:8080/comments.json?" + "token=" + token;
					String jr = "";
					try {
						// comment_id equal to the current user's id marks a plain comment, as set
						// by the popup's comment button. Otherwise the reply prefix is added and
						// the target user id goes in as tuid. If comment_id was never set, equals
						// throws, the catch logs it and jr stays empty.
						if(comment_id.equals(myApplication.myDaldaVo.getId()))
						{
							jr = generateCommentJsonRequest1(commentType, items_id, commentContent);
						}else
						{
							commentContent = comment_str+commentContent;
							jr = generateCommentJsonRequest1(commentType, items_id, commentContent,comment_id);
						}
							
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						// The post URL and the JSON body go in as params[0] and params[1] of
						// CommentTask.
						AsyncTaskExecutor.executeConcurrently(new CommentTask(String.valueOf(System.currentTimeMillis())),
								new String[] { url, jr });
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}

		});

	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Any scroll state change closes an open comment bar and hides the keyboard, so scrolling
		// abandons a comment being typed.
		try {
			if (commentBar.getVisibility() == View.VISIBLE) {
				commentEdit.setHint(R.string.bottom_comment_edit_ht);
				commentEdit.setText("");
				commentBar.setVisibility(View.GONE);

				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 将键盘隐藏
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// 判断滑动到底部
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& footerState) {
			// Reached only when onScroll flagged the last row, the new state is not touch-scroll
			// and footerState still allows loading. The footer shows its loading state, and page
			// is increased before the URL is built.
			mFooterView.setState(2);
			/** 滑动到底部时执行添加事件 */
			page++;
			// After the first scroll-triggered load, page is 2. Each later bottom hit adds one
			// more.
			String url = "http://www.api-server.example:8080/users/" + UserId + "/my_ssq.json?"
					+ "page=" + page + "&" + "token=" + token;
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
						new String[] { url });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Clearing the flag stops the next state change from requesting again until onScroll
			// sees the last row once more.
			isLastRow = false;
		}

	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first visible 8, visible 4 and total 12 gives 8 + 4 = 12, so the last row
		// is showing. A total of 1 or less never sets the flag.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 is handled, and the result code is not checked. Any return from a
		// screen started with 101 refreshes the entry at seletePosition.
		switch (requestCode) {
		case 101:// 单条刷新
			try {
				String itemUrl = "";
				// The entry type picks the query key: Discount uses discount_id, Item uses
				// dapei_id and anything else uses post_id. The path uses the current user's id,
				// not the viewed UserId. If seletePosition is -1, get throws and the outer catch
				// logs it.
				if (items.get(seletePosition).getType().equals("Discount")) {
					itemUrl = "http://www.api-server.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?"
							+ "discount_id=" + items.get(seletePosition).getId() + "&" + "token=" + token;
				} else if (items.get(seletePosition).getType().equals("Item")) {
					itemUrl = "http://www.api-server.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?"
							+ "dapei_id=" + items.get(seletePosition).getId() + "&" + "token=" + token;
				} else {
					itemUrl = "http://www.api-server.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?"
							+ "post_id=" + items.get(seletePosition).getId() + "&" + "token=" + token;
				}
				try {
					AsyncTaskExecutor.executeConcurrently(new getNotifyTask(String.valueOf(System.currentTimeMillis())),
							new String[] { itemUrl });
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			break;
		}
	}

	/**
	 * 获取信息
	 * 
	 */
	private class GetUserTask extends AsyncTask<String, Integer, User> {
		/**
		 * The name field is set only by the constructor.
		 */
		private String name;

		public GetUserTask(String name) {
			this.name = name;
		}

		/**
		 * Any failure in getOneUser is logged and turned into a null result.
		 */
		@Override
		protected User doInBackground(String... params) {
			User user = null;
			// 获取Json数据
			try {
				user = HttpJSONParse.getOneUser(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			return user;

		}

		/**
		 * The dialog is dismissed first in every case. Without a user, setView and setListener
		 * never run, so the page stays a bare layout with no header or feed.
		 */
		@Override
		protected void onPostExecute(User result) {
			if(loading != null)
			{
				loading.dismiss();
			}
			if (result != null) {
				try {
					
					user = result;
					// setView must come before setListener, because the listeners are attached to
					// widgets that setView looks up.
					setView();
					setListener();

				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * 加载数据
	 * 
	 */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Notifications>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		/**
		 * Returns a list that is never null. It is empty when the request, the JSON mapping or the
		 * notifications array fails, because every exception is caught and logged.
		 */
		@Override
		protected ArrayList<Notifications> doInBackground(String... params) {
			ArrayList<Notifications> notificationsList = new ArrayList<Notifications>();
			try {
				FashionCircles fac = BaseApplication.getObjectMapper().readValue(
						HttpJSONParse.connectionForResult(params[0]), FashionCircles.class);
				if (fac != null) {
					
					// Copies each notification from the parsed array, in order, into the list
					// returned to the UI thread.
					for (int i = 0; i < fac.getNotifications().length; i++) {
						notificationsList.add(fac.getNotifications()[i]);
					}
					return notificationsList;
				}
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			return notificationsList;
		}

		/**
		 * Runs on the UI thread, so adding to items and notifying the adapter here does not race
		 * with getView.
		 */
		@Override
		protected void onPostExecute(ArrayList<Notifications> result) {
			try {
				if(loading != null)
				{
					loading.dismiss();
				}
				
				// A non-empty page is added after the entries already held. For example, a second
				// page of 10 after a first page of 10 gives getCount 20.
				if ((result != null) && (result.size() != 0)) {
					try {
						items.addAll(result);
						facAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
				if(loading != null)
				{
					loading.dismiss();
				}
				
				// An empty page, including one caused by an error, hides the footer progress and
				// turns footerState off, so no more pages are requested.
				if ((result == null) || (result.size() == 0)) {
					mFooterView.progressBarMiss();
					footerState = false;
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	/**
	 * 添加关注
	 * 
	 */
	private class AddTask extends AsyncTask<String, Integer, String> {
		private String name;

		public AddTask(String name) {
			this.name = name;
		}

		/**
		 * POSTs an empty body to the follows URL and returns the raw response text.
		 */
		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForPostResult(params[0], "");
		}

		/**
		 * Only a JSON result field of 0 shows the success toast. Other values are silent, and
		 * parse errors are only logged.
		 */
		@Override
		protected void onPostExecute(String result) {

			int resultInt;
			try {
				JSONObject object = new JSONObject(result);
				resultInt = object.getInt("result");
				if (resultInt == 0) {
					showShortToast("关注成功");
				}
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 删除关注
	 * 
	 */
	private class DeleteTask extends AsyncTask<String, Integer, String> {
		private String name;

		public DeleteTask(String name) {
			this.name = name;
		}

		/**
		 * Sends a DELETE to the unfollow URL and returns the raw response text.
		 */
		@Override
		protected String doInBackground(String... params) {

			return HttpJSONParse.connectionForDeleteResult(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			int resultInt;
			try {
				JSONObject object = new JSONObject(result);
				resultInt = object.getInt("result");
				if (resultInt == 0) {
					showShortToast("删除成功");
				}
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 添加评论
	 * 
	 */
	private class CommentTask extends AsyncTask<String, Integer, String> {
		private String name;

		public CommentTask(String name) {
			this.name = name;
		}

		/**
		 * params[0] is the comments URL and params[1] is the JSON body built by
		 * generateCommentJsonRequest1.
		 */
		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForPostResult(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null response does nothing at all, not even the failure toast.
			if (result != null) {

				int resultInt;
				try {
					JSONObject object = new JSONObject(result);
					resultInt = object.getInt("result");
					if (resultInt == 0) {
						showShortToast("评论成功");
						// The entry that received the comment becomes seletePosition, so
						// getNotifyTask's onPostExecute replaces that entry with the fresh copy.
						seletePosition = pop_position1;
						String itemUrl = "";
						try {
							// Uses the same type-to-query-key rule as onActivityResult. If this
							// throws, itemUrl stays empty and the refresh task still starts with
							// it.
							if (items.get(seletePosition).getType().equals("Discount")) {
								itemUrl = "http://www.api-server.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?"
										+ "discount_id=" + items.get(seletePosition).getId() + "&" + "token=" + token;
							} else if (items.get(seletePosition).getType().equals("Item")) {
								itemUrl = "http://www.api-server.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?"
										+ "dapei_id=" + items.get(seletePosition).getId() + "&" + "token=" + token;
							} else {
								itemUrl = "http://www.api-server.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?"
										+ "post_id=" + items.get(seletePosition).getId() + "&" + "token=" + token;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							AsyncTaskExecutor.executeConcurrently(new getNotifyTask(String.valueOf(System.currentTimeMillis())),
									new String[] { itemUrl });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						showShortToast("评论失败");
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}

		}
	}

	/**
	 * 得到实体对象
	 */
	private class getNotifyTask extends AsyncTask<String, Integer, Notifications> {
		private String name;

		public getNotifyTask(String name) {
			this.name = name;
		}

		/**
		 * Only the first notification in the response is kept. If fac is null or the request
		 * fails, null is returned.
		 */
		@Override
		protected Notifications doInBackground(String... params) {
			Notifications result = null;
			try {
				FashionCircles fac = BaseApplication.getObjectMapper().readValue(
						HttpJSONParse.connectionForResult(params[0]), FashionCircles.class);
				if (fac != null) {
					result = fac.getNotifications()[0];
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;

		}

		/**
		 * seletePosition is read when the response arrives, not when the task started. The
		 * replacement therefore lands on whichever index it holds at that moment.
		 */
		@Override
		protected void onPostExecute(Notifications result) {
			if (result != null) {
				items.set(seletePosition, result);
				facAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 设置适配器
	 * 
	 */
	class FashionCirclesAdapter extends BaseAdapter {
		/**
		 * One holder field is shared by the whole adapter and replaced on each getView call.
		 * setCommentData and setlikeCount read it, so they must run inside the same getView, after
		 * it has been assigned.
		 */
		private ListViewHolder holder = null;

		public FashionCirclesAdapter() {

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
			// The row id is just the position, so ids shift whenever items change.
			return position;
		}

		/**
		 * convertView is never reused. Each call inflates a fresh row: the second layout for
		 * Discount entries and the first layout for every other type.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				if (items.get(position).getType().equals("Discount")) {
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem_2, null);
				} else if (items.get(position).getType().equals("Item")) {
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem_1, null);
				} else {
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem_1, null);
				}

				holder = new ListViewHolder();
				holder.mImageViewUserAvatar = (ImageView) convertView
						.findViewById(R.id.fashioncircles_listitem_userAvatar);
				holder.mImageViewImg = (ScaleImageView) convertView.findViewById(R.id.fashioncircles_listitem_img);

				holder.mTextViewUser = (TextView) convertView.findViewById(R.id.fashioncircles_li_user);
				holder.mTextViewUptime = (TextView) convertView.findViewById(R.id.fashioncircles_li_uptime);
				holder.mTextViewContent = (TextView) convertView.findViewById(R.id.fashioncircles_listitem_content);
				holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.fashioncircles_listitem_title);
				holder.show_pop = (ImageView) convertView.findViewById(R.id.show_pop);
				holder.commentBar = (LinearLayout) convertView.findViewById(R.id.fashioncircles_likeandcomment);
				holder.item_likecount = (TextView) convertView.findViewById(R.id.dapei_detail_comment_LikesCount);
				holder.item_commentcount = (TextView) convertView.findViewById(R.id.dapei_detail_comment_newCount);
				holder.more_comment = (TextView) convertView.findViewById(R.id.fashion_more_comment);
				holder.comment_tv1 = (TextView) convertView.findViewById(R.id.comment_tv1);
				holder.comment_tv2 = (TextView) convertView.findViewById(R.id.comment_tv2);
				holder.comment_tv3 = (TextView) convertView.findViewById(R.id.comment_tv3);
				// The tag is set, but the code below reads the shared holder field, not the tag.
				convertView.setTag(holder);

				// Discount rows open the brand screen from both the avatar and the image with code
				// 101. seletePosition is set after starting, which still happens before the result
				// returns.
				if (items.get(position).getType().equals("Discount")) {
					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar, options,
							animateFirstListener);
					holder.mImageViewUserAvatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, BrandDetailsFragmentActivity.class);
							intent.putExtra("BrandId", items.get(position).getWho_id());
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg,
							options, animateFirstListener);
					holder.mImageViewImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, BrandDetailsFragmentActivity.class);
							intent.putExtra("BrandId", items.get(position).getWho_id());
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					// The width and height strings are fed to ScaleImageView so it can size the
					// cell, for example "640" by "960", before the image loads. A parse failure
					// jumps to the outer catch and leaves the rest of the row unbound.
					holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth()
							.trim()));
					holder.mImageViewImg.setImageHeight(Integer.parseInt(items.get(position).getPhotos()[0].getHeight()
							.trim()));

					holder.mTextViewUser.setText(items.get(position).getWho());
					try {
						// Shows a time relative to now when DateUtils can parse the timestamp, and
						// the raw created_at string otherwise.
						holder.mTextViewUptime.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
						holder.mTextViewUptime.setText(items.get(position).getCreated_at());
					}
					holder.mTextViewContent.setText(items.get(position).getContent());
					holder.mTextViewContent.setVisibility(View.VISIBLE);
					holder.mTextViewTitle.setText(items.get(position).getTitle());
					holder.mTextViewTitle.setVisibility(View.VISIBLE);
					
					// Opens the full comment list with type "discount". Returning with 101
					// refreshes this entry.
					holder.more_comment.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, CommonCommentActivity.class);
							intent.putExtra("dapeiId", items.get(position).getId());
							intent.putExtra("type", "discount");
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
				} else if (items.get(position).getType().equals("Item")) {
					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar, options,
							animateFirstListener);
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg,
							options, animateFirstListener);
					holder.mImageViewImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (StringUtils.isEmpty(items.get(position).getObject_id())) {
								Intent intent = new Intent();
								intent.setClass(mContext, DeployDetailFragmentActivity.class);
								intent.putExtra("Position", -1);
								intent.putExtra("DapeiId", items.get(position).getId());
								startActivityForResult(intent, 101);
								seletePosition = position;
							} else {
								try {
									Intent mIntent = new Intent(mContext, DapeiCommunityAnswerActivity.class);
									mIntent.putExtra("req_itemid", items.get(position).getObject_id());
									mIntent.putExtra("req_title", items.get(position).getObject_title());
									startActivity(mIntent);
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}

							}
						}
					});
					holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth()
							.trim()));
					holder.mImageViewImg.setImageHeight(Integer.parseInt(items.get(position).getPhotos()[0].getHeight()
							.trim()));

					holder.mTextViewUser.setText(items.get(position).getWho());
					try {
						holder.mTextViewUptime.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
						holder.mTextViewUptime.setText(items.get(position).getCreated_at());
					}
					try {
						// The title text is also put into the content view, which is then hidden,
						// so Item rows show only the title.
						holder.mTextViewContent.setText(items.get(position).getTitle());
						holder.mTextViewContent.setVisibility(View.GONE);
						holder.mTextViewTitle.setVisibility(View.VISIBLE);
						holder.mTextViewTitle.setText(items.get(position).getTitle());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					holder.more_comment.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, CommonCommentActivity.class);
							intent.putExtra("dapeiId", items.get(position).getId());
							intent.putExtra("type", "dapei");
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
				} else if (items.get(position).getType().equals("Post")) {

					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar, options,
							animateFirstListener);
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg,
							options, animateFirstListener);
					holder.mImageViewImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, TShowWebViewActivity.class);
							intent.putExtra("title", items.get(position).getTitle());
							intent.putExtra("web_url", items.get(position).getShare_url());
							intent.putExtra("image_url", items.get(position).getPhotos()[0].getImg_url());

							startActivity(intent);
						}
					});
					// The size parsing here has its own try, so a bad size on a Post row still
					// lets the time, text and listeners be bound.
					try {
						holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth()
								.trim()));
						holder.mImageViewImg.setImageHeight(Integer.parseInt(items.get(position).getPhotos()[0]
								.getHeight().trim()));

						holder.mTextViewUser.setText(items.get(position).getWho());
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						holder.mTextViewUptime.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
						try {
							holder.mTextViewUptime.setText(items.get(position).getCreated_at());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					try {
						holder.mTextViewContent.setText(items.get(position).getContent());
						// Whatever visibility this step sets, the next block makes the content
						// view visible again.
						if (StringUtils.isEmpty(items.get(position).getContent())) {
							holder.mTextViewContent.setVisibility(View.VISIBLE);
						} else {
							holder.mTextViewContent.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					try {

						holder.mTextViewContent.setVisibility(View.VISIBLE);
						holder.mTextViewTitle.setVisibility(View.VISIBLE);
						holder.mTextViewTitle.setText(items.get(position).getTitle());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}

					// Post rows also open the comment list with type "dapei".
					holder.more_comment.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, CommonCommentActivity.class);
							intent.putExtra("dapeiId", items.get(position).getId());
							intent.putExtra("type", "dapei");
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
				}

				// Rows of any other type fall through every branch above. They get only the
				// comments, counts and popup button.
				setCommentData(position);

				setlikeCount(position);

				// Stores the entry's type and index before the popup is built, because
				// initPopuptWindow reads the like state of items at pop_position1.
				holder.show_pop.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						commentType = items.get(position).getType();
						pop_position1 = position;
						try {
							initPopuptWindow();
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						// The offsets of -255 and -36 dp are converted with the screen density, so
						// the popup opens up and to the left of the button on any screen.
						int offx = DisplayUtil.dip2px(-255, dm.density);
						int offy = DisplayUtil.dip2px(-36, dm.density);
						// A tap on a different entry shows the popup and records its index. A
						// second tap on the same entry takes the dismiss branch and resets
						// pop_position to -1.
						if (pop_position != position) {
							mPopupWindow.showAsDropDown(view, offx, offy);
							pop_position = position;
						} else {
							mPopupWindow.dismiss();
							pop_position = -1;
						}
					}
				});

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			return convertView;
		}

		/**
		 * html标签
		 * 
		 * @param textView
		 * @param comment
		 */
		public void setComment(TextView textView, Comment comment) {
			// Both the name and the text are HTML-escaped before Html.fromHtml, so markup inside a
			// comment shows as literal text. String.valueOf turns a null name or text into "null".
			textView.setText(Html.fromHtml("<font color='" + "#3f79aa" + "'>"
					+ TextUtils.htmlEncode(String.valueOf(comment.getUser_name())) + " : " + "</font>"
					+ "<font color='" + "#000000" + "'>"
					+ TextUtils.htmlEncode(String.valueOf(comment.getComment())) + "</font>"));
		}

		/**
		 * 喜欢和评论个数
		 * 
		 * @param position
		 */
		private void setlikeCount(int position) {
			// The bar is made visible first, so a reused or fresh row starts visible and is hidden
			// only when both counts are zero.
			try {
				holder.commentBar.setVisibility(View.VISIBLE);
				String like_count = items.get(position).getLikes_count();
				String comment_count = items.get(position).getComments_count();
				// Null or empty counts become "0". For example, likes "3" and comments "" show 3
				// and 0 with the bar visible.
				if (like_count == null || StringUtils.isEmpty(like_count)) {
					like_count = "0";
				}
				if (comment_count == null || StringUtils.isEmpty(comment_count)) {
					comment_count = "0";
				}
				if (like_count.equals("0") && comment_count.equals("0")) {
					holder.commentBar.setVisibility(View.GONE);
				}
				holder.item_likecount.setText(like_count);
				holder.item_commentcount.setText(comment_count);

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * 评论信息和跳转
		 * 
		 * @param position
		 */
		private void setCommentData(final int position) {
			try {
				// Up to three comments are shown in order. The "more" link appears only in the
				// default branch, which holds more than three comments, so five comments show the
				// first three plus the link.
				final Comment[] comments = items.get(position).getComments();
				holder.more_comment.setVisibility(View.GONE);
				switch (comments.length) {
				case 0:
					holder.comment_tv1.setVisibility(View.GONE);
					holder.comment_tv2.setVisibility(View.GONE);
					holder.comment_tv3.setVisibility(View.GONE);
					holder.more_comment.setVisibility(View.GONE);
					break;
				case 1:
					setComment(holder.comment_tv1, comments[0]);
					holder.comment_tv1.setVisibility(View.VISIBLE);
					holder.comment_tv2.setVisibility(View.GONE);
					holder.comment_tv3.setVisibility(View.GONE);
					
					break;
				case 2:
					setComment(holder.comment_tv2, comments[1]);
					holder.comment_tv2.setVisibility(View.VISIBLE);
					setComment(holder.comment_tv1, comments[0]);
					holder.comment_tv1.setVisibility(View.VISIBLE);
					holder.comment_tv3.setVisibility(View.GONE);
					break;
				case 3:
					setComment(holder.comment_tv3, comments[2]);
					holder.comment_tv3.setVisibility(View.VISIBLE);
					setComment(holder.comment_tv2, comments[1]);
					holder.comment_tv2.setVisibility(View.VISIBLE);
					setComment(holder.comment_tv1, comments[0]);
					holder.comment_tv1.setVisibility(View.VISIBLE);
					break;
				default:
					if (comments.length > 2) {
						setComment(holder.comment_tv1, comments[0]);
						setComment(holder.comment_tv2, comments[1]);
						setComment(holder.comment_tv3, comments[2]);

						holder.comment_tv1.setVisibility(View.VISIBLE);
						holder.comment_tv2.setVisibility(View.VISIBLE);
						holder.comment_tv3.setVisibility(View.VISIBLE);
						
						holder.more_comment.setVisibility(View.VISIBLE);

					}

					break;
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			try {
				// Each listener reads the comments again at click time. A tap on the user's own
				// comment opens the delete screen with code 101. A tap on someone else's comment
				// fills the reply fields and opens the comment bar.
				holder.comment_tv1.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Comment[] comments = items.get(position).getComments();
							// The length check lets a tap on a slot with no matching comment do
							// nothing.
							if(comments.length !=0)
							{
								String comment_id = comments[0].getUser_id();
								if(comment_id.equals(myApplication.myDaldaVo.getId()))
								{
									seletePosition = position;
									Intent intent = new Intent(mContext,DeleteCommentActivity.class);
									intent.putExtra("delete_url", "http://www.api-server.example:8080/comments/"+comments[0].getId()+".json?"+"token="+myApplication.myDaldaVo.getAccessToken());
									startActivityForResult(intent, 101);
								}else
								{
									pop_position1 = position;
									OthersHomepageUnUseActivity.this.comment_id = comments[0].getUser_id();
									items_id = items.get(position).getId();
									comment_str = "回复\""+comments[0].getUser_name()+"\":";
									commentEdit.setHint(comment_str);
									commentType = items.get(position).getType();
									setComments();
								}
								
							}	
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
				
				holder.comment_tv2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Comment[] comments = items.get(position).getComments();
							// The second slot needs at least two comments before it can act on
							// comments[1].
							if(comments.length >= 2)
							{
								String comment_id = comments[1].getUser_id();
								if(comment_id.equals(myApplication.myDaldaVo.getId()))
								{
									seletePosition = position;
									Intent intent = new Intent(mContext,DeleteCommentActivity.class);
									intent.putExtra("delete_url", "http://www.api-server.example:8080/comments/"+comments[1].getId()+".json?"+"token="+myApplication.myDaldaVo.getAccessToken());
									startActivityForResult(intent, 101);
								}else
								{
									pop_position1 = position;
									OthersHomepageUnUseActivity.this.comment_id = comments[1].getUser_id();
									items_id = items.get(position).getId();
									comment_str = "回复\""+comments[1].getUser_name()+"\":";
									commentEdit.setHint(comment_str);
									commentType = items.get(position).getType();
									setComments();
								}
							}	
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
				holder.comment_tv3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Comment[] comments = items.get(position).getComments();
							// The third slot needs at least three comments before it can act on
							// comments[2].
							if(comments.length >= 3)
							{
								String comment_id = comments[2].getUser_id();
								if(comment_id.equals(myApplication.myDaldaVo.getId()))
								{
									seletePosition = position;
									Intent intent = new Intent(mContext,DeleteCommentActivity.class);
									intent.putExtra("delete_url", "http://www.api-server.example:8080/comments/"+comments[2].getId()+".json?"+"token="+myApplication.myDaldaVo.getAccessToken());
									startActivityForResult(intent, 101);
								}else
								{
									pop_position1 = position;
									OthersHomepageUnUseActivity.this.comment_id = comments[2].getUser_id();
									items_id = items.get(position).getId();
									comment_str = "回复\""+comments[2].getUser_name()+"\":";
									commentEdit.setHint(comment_str);
									commentType = items.get(position).getType();
									setComments();
								}
							}	
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}

	

		/**
		 * 点赞任务
		 * 
		 */
		private class LikeTask extends AsyncTask<String, Integer, String> {
			private String name;
			ImageView iv1;

			public LikeTask(String name, ImageView iv1) {
				this.name = name;
				this.iv1 = iv1;
			}

			@Override
			protected String doInBackground(String... params) {
				// POSTs the like JSON from generateJsonRequest to the likes URL.
				return HttpJSONParse.connectionForPostResult(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				// The liked icon is set before parsing. If parsing fails, the icon changes but the
				// entry's like id and count stay as they were.
				if (result != null) {
					iv1.setImageResource(R.drawable.fashion_pop_liked);
					try {
						JSONObject object = new JSONObject(result);
						// The new like's id is stored on the entry, so the next popup for it
						// offers unlike with that id.
						String id = object.getJSONObject("like").getString("id");
						items.get(pop_position1).setLike_id(id);
						// The count string is trimmed and increased by one, so "4" becomes "5".
						items.get(pop_position1).setLikes_count(
								(Integer.parseInt(items.get(pop_position1).getLikes_count().trim()) + 1) + "");

						// After 300 ms the popup closes, the like button is enabled again and the
						// list redraws with the new count.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								pop_position = -1;
								mPopupWindow.dismiss();
								iv1.setClickable(true);
								iv1.setFocusable(true);
								FashionCirclesAdapter.this.notifyDataSetChanged();
							}
						}, 300);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}

		}

		/**
		 * 取消点赞任务
		 * 
		 */
		private class UnLikeTask extends AsyncTask<String, Integer, String> {
			private String name;
			ImageView iv1;

			public UnLikeTask(String name, ImageView iv1) {
				this.name = name;
				this.iv1 = iv1;
			}

			@Override
			protected String doInBackground(String... params) {
				// Sends a DELETE to the URL built from the stored like id.
				return HttpJSONParse.connectionForDeleteResult(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					iv1.setImageResource(R.drawable.fashion_pop_like);
					// Setting the like id to "0" marks the entry as not liked, which is what
					// initPopuptWindow checks.
					items.get(pop_position1).setLike_id("0");
					// The count string is trimmed and reduced by one, so "5" becomes "4".
					items.get(pop_position1).setLikes_count(
							(Integer.parseInt(items.get(pop_position1).getLikes_count().trim()) - 1) + "");
					// Same cleanup as LikeTask, but after 200 ms.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pop_position = -1;
							mPopupWindow.dismiss();
							iv1.setClickable(true);
							iv1.setFocusable(true);
							FashionCirclesAdapter.this.notifyDataSetChanged();
						}
					}, 200);
				}
			}

		}

		/**
		 * 添加元素
		 * 
		 * @param items1
		 */
		public void addItems(ArrayList<Notifications> items1) {
			// Only adds to the list; notifying the adapter is left to the caller.
			OthersHomepageUnUseActivity.this.items.addAll(items1);
		}

		/**
		 * 清空全部
		 */
		public void cleanItem() {
			// Only clears the list; notifying the adapter is left to the caller.
			if (!items.isEmpty()) {
				items.clear();
			}
		}

		/**
		 * 列表项控件缓存
		 */
		private final class ListViewHolder {
			/**
			 * Field bundle for one row's views. Each getView fills a new instance.
			 */
			ScaleImageView mImageViewImg;
			ImageView mImageViewUserAvatar;
			TextView mTextViewUser;
			TextView mTextViewUptime;
			TextView mTextViewContent;
			TextView mTextViewTitle;
			ImageView show_pop;
			LinearLayout commentBar;
			TextView item_likecount, item_commentcount;
			TextView comment_tv1, comment_tv2, comment_tv3, more_comment;
		}

		/**
		 * 弹出框设置
		 */
		private void initPopuptWindow() {
			// A new popup is built on every call. It is created non-focusable, with a transparent
			// background and outside touches enabled.
			LayoutInflater layoutInflater = LayoutInflater.from(OthersHomepageUnUseActivity.this.mContext);
			View popupWindow = layoutInflater.inflate(R.layout.fashion_pop, null);

			mPopupWindow = new PopupWindow(popupWindow, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.AnimationPreview);

			// like_id is captured once, when the popup is built. Later clicks act on this value
			// even after the like tasks change the entry.
			final String like_id = items.get(pop_position1).getLike_id();
			final ImageView iv1 = (ImageView) popupWindow.findViewById(R.id.pop1);
			try {
				// A like id that is non-null, non-empty and not "0" means the user already likes
				// the entry. That shows the liked icon and makes the tap send an unlike.
				if (like_id != null && !(like_id.equals("0")) && !StringUtils.isEmpty(like_id)) {
					iv1.setImageResource(R.drawable.fashion_pop_liked);

				} else {
					iv1.setImageResource(R.drawable.fashion_pop_likese);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			ImageView iv2 = (ImageView) popupWindow.findViewById(R.id.pop2);
			ImageView iv3 = (ImageView) popupWindow.findViewById(R.id.pop3);
			iv1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (like_id != null && !(like_id.equals("0")) && !StringUtils.isEmpty(like_id)) {

						String url = "http://www.api-server.example:8080/social/likes/" + like_id + ".json?" + "token=" + token;
						try {
							AsyncTaskExecutor.executeConcurrently(
									new UnLikeTask(String.valueOf(System.currentTimeMillis()), iv1), new String[] { url });
							// The button is disabled while the request runs, and the like tasks
							// enable it again after their delay. If the task fails to start, the
							// catch enables it immediately.
							iv1.setClickable(false);
							iv1.setFocusable(false);
						} catch (Exception e) {
							iv1.setClickable(true);
							iv1.setFocusable(true);
							LogUtils.e(e.getMessage(), e);
						}

					} else {
						String url = "http://www.api-server.example:8080/social/likes.json?" + "token=" + token;
						String jr = generateJsonRequest(commentType, items.get(pop_position1).getId());

						try {
							AsyncTaskExecutor.executeConcurrently(
									new LikeTask(String.valueOf(System.currentTimeMillis()), iv1), new String[] { url, jr });
							iv1.setClickable(false);
							iv1.setFocusable(false);
						} catch (Exception e) {
							iv1.setFocusable(true);
							iv1.setClickable(true);
							LogUtils.e(e.getMessage(), e);
						}
					}
				}
			});
			// Sets comment_id to the current user's id, which makes send post a plain comment. The
			// target id is taken from pop_position, which holds the open popup's index.
			iv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setComments();
					comment_id = myApplication.myDaldaVo.getId();
					items_id = items.get(pop_position).getId();
					mPopupWindow.dismiss();
					pop_position = -1;
				}
			});
			iv3.setOnClickListener(shareOnClickListener);
		}
		
		/*分享图标*/
		final View.OnClickListener shareOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the entry's share URL, title, content and first photo. EXTRA_THING is
				// "dapei" for Item and "brandNews" for Discount, and is left unset for other
				// types.
				Intent intent = new Intent(mContext,ShareViewActivity.class);
				intent.putExtra("SHAREURL", items.get(pop_position).getShare_url());
				intent.putExtra("SHARETITLE",items.get(pop_position).getTitle());
				intent.putExtra("SHAREDESC", items.get(pop_position).getContent());
				intent.putExtra("SHAREIMAGEURL", items.get(pop_position).getPhotos()[0].getImg_url());
				if(items.get(pop_position).getType().equals("Item")){
					intent.putExtra("EXTRA_THING","dapei");
				}else if(items.get(pop_position).getType().equals("Discount")){
					intent.putExtra("EXTRA_THING","brandNews");
				}
				startActivity(intent);
				
				mPopupWindow.dismiss();
				pop_position = -1;
			}
		};

	}
	/*添加关注按钮*/
	private final View.OnClickListener userfollowOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any exception here is swallowed with no log.
			try {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					// Acts only when the user is not already marked as following. The UI is
					// updated at once without waiting for AddTask, so 10 fans shows 11 even if the
					// request later fails.
					if (user.getIs_following() == null || !user.getIs_following().trim().equals("1")) {
						String token = myApplication.myDaldaVo.getAccessToken();
						String url = "http://www.api-server.example:8080/users/" + user.getUser_id() + "/follows.json?" + "token="
								+ token;
						try {
							AsyncTaskExecutor.executeConcurrently(
									new AddTask(String.valueOf(System.currentTimeMillis())), new String[] { url });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						user.setIs_following("1");
						dapeiFollowButton.setVisibility(View.GONE);
						dapeiunFollowButton.setVisibility(View.VISIBLE);
						follow_count += 1;
						userFans.setText("粉丝 " + follow_count);
					}
				} else {
					showShortToast("尚未登录"); 
					startActivity(new Intent(OthersHomepageUnUseActivity.this,LoginActivity.class));
					
				}
			} catch (Exception e) {
			}
		}
	};

	/*取消关注按钮*/
	private final View.OnClickListener userUnfollowOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any exception here is swallowed with no log.
			try {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					// Acts only when the user is marked as following. The fan count drops by one
					// right away, so 11 shows 10 before DeleteTask answers.
					if (user.getIs_following() != null && user.getIs_following().trim().equals("1")) {
						String token = myApplication.myDaldaVo.getAccessToken();
						String url = "http://www.api-server.example:8080/users/" + user.getUser_id() + "/info/follow.json?" + "token="
								+ token;
						try {
							AsyncTaskExecutor.executeConcurrently(new DeleteTask(String.valueOf(System.currentTimeMillis())),
									new String[] { url });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						user.setIs_following("0");
						dapeiFollowButton.setVisibility(View.VISIBLE);
						dapeiunFollowButton.setVisibility(View.GONE);
						follow_count -= 1;
						userFans.setText("粉丝 " + follow_count);
					}
				} else {
					showShortToast("尚未登录");
					startActivity(new Intent(OthersHomepageUnUseActivity.this,LoginActivity.class));
				}
			} catch (Exception e) {
			}
		}
	};
	// 查看关注列表
	private final View.OnClickListener userFollowOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the viewed user's following list, marked "other" so the screen knows it is not
			// the current user's list.
			Intent intent = new Intent(mContext, FollowFragmentActivity.class);
			intent.putExtra("UserId", UserId);
			intent.putExtra("user", "other");
			startActivity(intent);
		}
	};

	// 查看粉丝列表
	private final View.OnClickListener userFansOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the viewed user's fans list, also marked "other".
			Intent intent = new Intent(mContext, FansActivity.class);
			intent.putExtra("UserId", UserId);
			intent.putExtra("user", "other");
			startActivity(intent);
		}
	};

	/*返回按钮*/
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 评论输入
	 * 
	 * @param type
	 * @param dapeiId
	 * @param comment
	 * @return
	 */
	private String generateCommentJsonRequest1(String type, String dapeiId, String comment) {
		// Builds {"comment":{"target_type":…,"target_id":…,"comment":…}}. A JSONException is only
		// logged, and the stringer's current output is returned.
		JSONStringer js = new JSONStringer();

		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value(type);
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}
	
	/**
	 * 回复评论输入
	 * 
	 * @param type
	 * @param dapeiId
	 * @param comment
	 * @param id
	 * @return
	 */
	private String generateCommentJsonRequest1(String type, String dapeiId, String comment,String id) {
		// Same shape as the plain comment, plus a "tuid" key holding the user id being replied to.
		JSONStringer js = new JSONStringer();

		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value(type);
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.key("tuid").value(id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	/**
	 * 点赞输入
	 * 
	 * @param type
	 * @param itemId
	 * @return
	 */
	private String generateJsonRequest(String type, String itemId) {
		// Builds {"like":{"target_type":…,"target_id":…}}. The entry type from the popup tap
		// becomes target_type.
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value(type);
			js.key("target_id").value(itemId);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	

}

/*
 * Shows a user's profile page: a header with avatar, background, counts and medals, above a
 * two-column feed of that user's activity entries loaded page by page. onCreate reads the intent
 * and may build a share popup. It then calls setView to find and attach the views, setData to fill
 * the header and start the first page load through init, and setListener to wire clicks, in that
 * order. Scrolling to the bottom requests the next page. Feed rows open a popup to like, comment
 * or share, and other screens that return with request 101 cause a single row to be fetched again.
 * Picking a new avatar or background uploads both images and then caches the account's images on
 * external storage.
 */
package com.daldavo.client.android.userself;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.DapeiCommunityAnswerActivity;
import com.daldavo.client.android.activity.DeleteCommentActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.activity.TShowWebViewActivity;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Comment;
import com.daldavo.client.android.entity.CommonShareData;
import com.daldavo.client.android.entity.FashionCircles;
import com.daldavo.client.android.entity.FashionCircles.Notifications;
import com.daldavo.client.android.entity.MasterUser;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.fragmentactivity.BrandDetailsFragmentActivity;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.CommonShareUtils;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Also acts as the scroll listener of the feed list, so it can hide the comment bar on any scroll
 * and request the next page once the last row has been reached.
 */
public class UserPageActivity extends BaseActivity implements PLA_AbsListView.OnScrollListener {
	/**
	 * Holds the header view, the feed rows supplied by facAdapter, and the loading footer.
	 */
	private MultiColumnListView other_listView;
	private User user;
	/**
	 * Comes from the "UserId" intent extra and is placed into every page URL and into the URL used
	 * to fetch the user again after an upload.
	 */
	private String UserId = "";
	private ImageView find_daren;
	private CircleImageView head;

	private TextView tv_name, user_desc;
	private TextView userFollow, userFans;
	private TextView otherInfo, collectInfo;
	FashionCirclesAdapter facAdapter;
	private TextView grade_order;
	private ImageView medal1;
	private ImageView medal2;
	private ImageView medal3;
	/**
	 * Backing list of the adapter. ContentTask appends whole pages to it, and getNotifyTask
	 * replaces single entries at seletePosition. Adapter positions index this list directly.
	 */
	private ArrayList<Notifications> items = new ArrayList<Notifications>();
	/**
	 * One-based page number. It is raised before each further request and lowered again when that
	 * request returns null, so a page that failed is asked for again on the next bottom scroll.
	 */
	private int page = 1;
	private Context mContext;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * True when another page may be requested. It is set false while a request is queued and when
	 * an empty page arrives, and set back to true by ContentTask after a null or non-empty result.
	 */
	private boolean footerState;
	/**
	 * Set by onScroll when the last row is on screen; onScrollStateChanged reads it and clears it
	 * after starting a load.
	 */
	private boolean isLastRow = false;
	AppsjbUser msjbUser;
	/**
	 * Cache folder for the account's head and background images. onCreate replaces it with a
	 * per-token subfolder when a token exists, and GetUserTask writes into whatever path it holds
	 * at that time.
	 */
	String file = Environment.getExternalStorageDirectory() + "/sjb/cache/";
	String headName = "head";
	String bgName = "bg";
	private BaseApplication myApplication;
	/**
	 * The last background and avatar picked on this screen. uploadProfileImages sends both on
	 * every upload, so a field that was never picked is still null when the other image is
	 * uploaded.
	 */
	private Bitmap update_bg;
	private Bitmap update_head;
	private PopupWindow mPopupWindow;
	/**
	 * Parsed from the user's followers count and shown after the fans label.
	 */
	private int follow_count;
	private String token;
	private View commentBar;
	private EditText commentEdit;
	private ImageView commentDisappear;
	private ImageView commentSend;
	/**
	 * Row whose action popup is currently shown, or -1 when none is. Clicking the same row's
	 * trigger again while it still names that row dismisses the popup instead of showing it.
	 */
	private int pop_position = -1;
	/**
	 * Row that the latest popup or reply was opened for. LikeTask, UnLikeTask and CommentTask read
	 * it when they finish, so the row they update is whichever one was set last.
	 */
	private int pop_position1 = -1;
	/**
	 * Type string of the target row, sent as target_type in both the comment and the like request
	 * bodies.
	 */
	private String commentType;
	/**
	 * Reply prefix that is put before the typed text when replying to another user's comment. It
	 * keeps the value from the last reply.
	 */
	private String comment_str = "";
	/**
	 * Author id of the comment being replied to, or the current account's id for a plain comment.
	 * The send handler compares it to choose which request body to build.
	 */
	private String comment_id;
	private String items_id;
	private View mHeaderView;
	private Intent intent;
	/**
	 * Row to fetch again when a child screen started with request 101 returns, or after a comment
	 * is posted.
	 */
	private int seletePosition = -1;
	private LoadingProcessDialog loading;
	private PopupWindow mPopupWindow_share;
	private View about_header;
	/**
	 * On/off state of the wenwen share option in the share popup. The four share buttons read it
	 * at click time to choose the value of thing.
	 */
	private boolean sharetowenwen = false;
	private DisplayMetrics dm;
	private int ScreenW;
	private ScaleImageView bg;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Set true after the share popup is built in onCreate. The adapter's getView shows the popup
	 * on its first call and then clears the flag, so the popup appears only once the list is being
	 * drawn.
	 */
	private boolean Show = false;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// readLocalProperties loads the stored properties before the stored background and icon
		// are read further down.
		msjbUser = AppsjbUser.getInstance(UserPageActivity.this);
		msjbUser.readLocalProperties(UserPageActivity.this);
		mContext = UserPageActivity.this;
		try {
			// ScreenW is used as the background width, and half of it as the height. For a width
			// of 1080 the background is sized 1080 by 540.
			ScreenW = DeviceInfoUtil.getDensityWidth(mContext);
			dm = mContext.getResources().getDisplayMetrics();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		setContentView(R.layout.others_homepage);
		// Inflated without a parent because the list attaches it later through addHeaderView.
		mHeaderView = getLayoutInflater().inflate(R.layout.others_homepage_headview, null);
		ViewUtils.inject(this);
		ViewUtils.inject(mHeaderView);
		myApplication = (BaseApplication) getApplication();

		loading = new LoadingProcessDialog(mContext);

		// Dismissed by ContentTask when the first page returns, or by GetUserTask.
		loading.show();

		this.intent = getIntent();

		try {
			// getExtras can be null, in which case the outer catch logs the failure. The share
			// popup is built only when Position equals exactly 999999999 and ShareFriend is true,
			// using the "dapei" object inside the shareString JSON.
			if (intent.getExtras().getInt("Position") == 999999999) {
				try {
					if (intent.getBooleanExtra("ShareFriend", false)) {
						org.json.JSONObject jsonObject1 = new org.json.JSONObject(intent.getStringExtra("shareString"))
								.getJSONObject("dapei");
						showPop(jsonObject1);
						Show = true;

					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			}
		} catch (Exception e2) {
			LogUtils.e(e2.getMessage(), e2);
		}

		try {
			UserId = intent.getStringExtra("UserId");
			// When no User extra is present, setView, setData and setListener are all skipped, so
			// the header views, list and comment bar are never assigned.
			user = (User) intent.getSerializableExtra("user");

		} catch (Exception e2) {
			e2.printStackTrace();
		}

		msjbUser = AppsjbUser.getInstance(UserPageActivity.this);

		msjbUser.readLocalProperties(UserPageActivity.this);
		// The token is read once here and used for the first page, likes, comments and row
		// refreshes. Paging in onScrollStateChanged reads it again on each request.
		token = myApplication.myDaldaVo.getAccessToken();

		// The order matters: setView assigns every view that setData fills, setData starts the
		// first page load through init, and setListener needs the views from setView.
		if (user != null) {
			setView();
			setData();
			setListener();
		}

		try {
			// The stored background and icon are shown first. Both are replaced below when cached
			// files exist for this token.
			Bitmap mOriginalUserBG = msjbUser.getCurrentUserBG(UserPageActivity.this);
			bg.setImageBitmap(mOriginalUserBG);

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		try {
			Bitmap mOriginalUserIcon = msjbUser.getCurrentUserIcon(UserPageActivity.this);
			head.setImageBitmap(mOriginalUserIcon);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		try {
			if (myApplication.myDaldaVo.isAccessTokenExist()) {
				// Each token gets its own cache folder. The cached images are used only when both
				// the head file and the bg file are found.
				file = Environment.getExternalStorageDirectory() + "/sjb/cache/"
						+ myApplication.myDaldaVo.getAccessToken() + "/";
				if (BitmapTools.findPhotoFromSDCard(file, bgName) && BitmapTools.findPhotoFromSDCard(file, headName)) {
					head.setImageBitmap(BitmapTools.getPhotoFromSDCard(file, headName));
					// The size is set before the bitmap so the ScaleImageView is laid out at
					// screen width by half screen width.
					bg.setImageWidth(ScreenW);
					bg.setImageHeight(ScreenW / 2);
					bg.setImageBitmap(BitmapTools.getPhotoFromSDCard(file, bgName));
				}
			}

		} catch (Exception e1) {
			LogUtils.e(e1.getMessage(), e1);
		}
	}

	@SuppressLint("InflateParams")
	private void showPop(org.json.JSONObject jsonObject1) {

		try {

			// Each getString throws JSONException when a key is missing. The exception is caught
			// at the end of this method, and the popup is then not created.
			CommonShareData data = new CommonShareData();

			data.desc = jsonObject1.getString("desc");

			data.title = jsonObject1.getString("title");

			data.share_url = jsonObject1.getString("share_url");

			String shareString = jsonObject1.getString("dapei_img_url");

			data.share_img = jsonObject1.getString("share_img");

			data.id = jsonObject1.getString("dapei_id");
			data.is_share = true;
			// This view in the activity layout is the anchor that getView later passes to
			// showAsDropDown.
			about_header = findViewById(R.id.about_header);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = layoutInflater.inflate(R.layout.fashion_pop_share, null);
			// The popup is created non-focusable and does not close on outside touches, so the
			// pop_share_delete button is the only control here that dismisses it.
			mPopupWindow_share = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);

			mPopupWindow_share.setOutsideTouchable(false);
			// A background drawable is set, here a fully transparent one, together with the
			// popup's animation style.
			mPopupWindow_share.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mPopupWindow_share.setAnimationStyle(R.style.Animationsharepop);

			ImageView share_pop_image = (ImageView) layout.findViewById(R.id.share_pop_image);
			final View share_wenwen = layout.findViewById(R.id.share_wenwen);
			// The option starts switched on. Each click flips the flag and swaps the background to
			// match.
			sharetowenwen = true;
			share_wenwen.setBackgroundResource(R.drawable.userpage_sharewenwense);
			share_wenwen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sharetowenwen) {
						sharetowenwen = false;
						share_wenwen.setBackgroundResource(R.drawable.userpage_sharewenwen);

					} else {
						sharetowenwen = true;
						share_wenwen.setBackgroundResource(R.drawable.userpage_sharewenwense);
					}

				}
			});

			if (shareString != null) {
				imageLoader.displayImage(shareString, share_pop_image, options, animateFirstListener);
			}
			ImageView share_pop_image1 = (ImageView) layout.findViewById(R.id.share_pop_image1);

			ImageView share_pop_image2 = (ImageView) layout.findViewById(R.id.share_pop_image2);

			ImageView share_pop_image3 = (ImageView) layout.findViewById(R.id.share_pop_image3);

			ImageView share_pop_image4 = (ImageView) layout.findViewById(R.id.share_pop_image4);

			ImageView dismiss = (ImageView) layout.findViewById(R.id.pop_share_delete);
			dismiss.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow_share.dismiss();
				}
			});

			// A single CommonShareUtils instance is shared by the four buttons. Each click first
			// sets thing from the wenwen toggle, then sets the by channel, then calls the matching
			// share method.
			final CommonShareUtils shareUtils = new CommonShareUtils(UserPageActivity.this, data,
					myApplication.myDaldaVo.getAccessToken());
			shareUtils.thing = "dapei";
			share_pop_image1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sharetowenwen) {
						shareUtils.thing = "create_dapei_forwenwen";
					} else {
						shareUtils.thing = "dapei";
					}
					shareUtils.by = "weixinCircle";
					// The circle button passes 1 and the other weixin button passes 0.
					shareUtils.shareWixin(1);
				}
			});
			share_pop_image2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sharetowenwen) {
						shareUtils.thing = "create_dapei_forwenwen";
					} else {
						shareUtils.thing = "dapei";
					}
					shareUtils.by = "weixin";
					shareUtils.shareWixin(0);
				}
			});
			share_pop_image3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sharetowenwen) {
						shareUtils.thing = "create_dapei_forwenwen";
					} else {
						shareUtils.thing = "dapei";
					}
					shareUtils.by = "QQZone";
					shareUtils.onClickStory();
				}
			});
			share_pop_image4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sharetowenwen) {
						shareUtils.thing = "create_dapei_forwenwen";
					} else {
						shareUtils.thing = "dapei";
					}
					shareUtils.by = "sinaWeibo";
					shareUtils.shareWeibo();

				}
			});
		} catch (JSONException e) {

			LogUtils.e(e.getMessage(), e);
		}

	}

	private void setData() {
		try {
			// "个人资料" is the label of the profile-info entry; setListener gives it the click that
			// opens UpdateUserInfoActivity.
			otherInfo.setText("个人资料");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (user != null) {
				// A followers count that is not numeric throws here. The outer catch then skips
				// the rest of the header and the init call, so no feed page is requested.
				follow_count = Integer.parseInt(user.getFollowers_count().trim());
				imageLoader.displayImage(this.user.getAvatar_img_small(), head, options, animateFirstListener);
				bg.setImageWidth(ScreenW);
				bg.setImageHeight(ScreenW / 2);
				
				imageLoader.displayImage(user.getBg_img(), bg, options, animateFirstListener);
				userFollow.setText("关注 " + user.getFollowing_count());
				userFans.setText("粉丝 " + follow_count);

				try {
					grade_order.setText("LV" + user.experience.level);
					// All three medals are hidden first, and then one is shown per honour entry.
					// Entries beyond the third have no case and are ignored: with two honours,
					// medal1 and medal2 are shown and medal3 stays hidden.
					medal1.setVisibility(View.GONE);
					medal2.setVisibility(View.GONE);
					medal3.setVisibility(View.GONE);
					for (int i = 0; i < user.honour.size(); i++) {
						switch (i) {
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
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					// The name is taken from the logged-in account in myDaldaVo. The level of the
					// passed user decides the find_daren badge: shown above 1, and hidden when
					// parsing fails.
					tv_name.setText(myApplication.myDaldaVo.getName());
					if (Integer.parseInt(user.getLevel()) > 1) {
						find_daren.setVisibility(View.VISIBLE);
					} else {
						find_daren.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					try {
						find_daren.setVisibility(View.GONE);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					LogUtils.e(e.getMessage(), e);
				}
				user_desc.setText(user.getDesc());

				// Html.fromHtml renders the font colours and the big tags, so both counts stand
				// out between the grey text.
				collectInfo.setText(Html.fromHtml("<font color='#d4d4d4'>共发布</font><font color='#fc5c5b'><big>"
						+ user.getDapei_count() + "</big></font><font color='#d4d4d4'>个搭配        &nbsp   收到</font><font color='#fc5c5b'><big>"
						+ user.getDapei_likes_count() + "</big></font><font color='#d4d4d4'>个喜欢</font>"));

				// The first feed page is requested only after the header has been filled without
				// an exception.
				init();

			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void setView() {
		try {
			// The comment bar belongs to the activity layout, not to the list header, so it stays
			// in place while the list scrolls.
			commentBar = findViewById(R.id.more_detail_comment_bar);
			commentEdit = (EditText) findViewById(R.id.comment_bar_edit);
			commentDisappear = (ImageView) findViewById(R.id.comment_bar_disappear);
			commentSend = (ImageView) findViewById(R.id.comment_bar_sendbutton);
		} catch (Exception e1) {
			LogUtils.e(e1.getMessage(), e1);
		}

		mFooterView = new ListViewFooterLinearLayout(mContext);

		find_daren = (ImageView) mHeaderView.findViewById(R.id.find_daren);

		bg = (ScaleImageView) mHeaderView.findViewById(R.id.otheruser_avatar_background_imageView);
		head = (CircleImageView) mHeaderView.findViewById(R.id.userAvatar);


		tv_name = (TextView) mHeaderView.findViewById(R.id.user_name);
		user_desc = (TextView) mHeaderView.findViewById(R.id.user_desc);
		userFollow = (TextView) mHeaderView.findViewById(R.id.other_tv1);
		userFans = (TextView) mHeaderView.findViewById(R.id.other_tv2);
		otherInfo = (TextView) mHeaderView.findViewById(R.id.other_tv3);
		collectInfo = (TextView) mHeaderView.findViewById(R.id.other_tv4);
		grade_order = (TextView) mHeaderView.findViewById(R.id.grade_order);
		medal1 = (ImageView) mHeaderView.findViewById(R.id.user_name_medal1);
		medal2 = (ImageView) mHeaderView.findViewById(R.id.user_name_medal2);
		medal3 = (ImageView) mHeaderView.findViewById(R.id.user_name_medal3);
		other_listView = (MultiColumnListView) findViewById(R.id.other_likedapei_list);
		// The footer and header are added before setAdapter and passed as not selectable.
		other_listView.addFooterView(mFooterView, null, false);
		other_listView.addHeaderView(mHeaderView, null, false);
		// Set true here and then set false by init as soon as the first request is queued.
		footerState = true;
		facAdapter = new FashionCirclesAdapter();
		other_listView.setAdapter(facAdapter);
		other_listView.setOnScrollListener(this);

	}

	/**
	 * Only opens the bar and the keyboard. Callers set comment_id, items_id and commentType, and
	 * the send click reads them. Without a token it shows a toast and opens LoginActivity instead.
	 */
	public void setComments() {
		if (myApplication.myDaldaVo.isAccessTokenExist()) {
			commentBar.setVisibility(View.VISIBLE);
			commentEdit.setFocusable(true);
			commentEdit.setFocusableInTouchMode(true);
			commentEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			// focus is requested first so that showSoftInput targets the comment field.
			inputManager.showSoftInput(commentEdit, 0);
		} else {
			showShortToast("尚未登录");
			startActivity(new Intent(mContext, LoginActivity.class));
		}

	}

	private void init() {
		// Page request for the current page. UserId and token are placed directly into the URL.
		String url = "http://www.server.example:8080" + "/users/" + UserId + "/my_ssq.json?page=" + page
				+ "&token=" + token;
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url);
			// Blocks further paging until ContentTask resets the flag.
			footerState = false;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	// 点击“关注”进行相关操作
	private final OnClickListener userFollowOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the viewed user's id and the marker "other" to the follow list. The fans
			// listener below does the same.
			Intent intent = new Intent(mContext, FollowFragmentActivity.class);
			intent.putExtra("UserId", UserId);
			intent.putExtra("user", "other");
			startActivity(intent);
		}
	};

	private final OnClickListener userFansOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, FansActivity.class);
			intent.putExtra("UserId", UserId);
			intent.putExtra("user", "other");
			startActivity(intent);
		}
	};

	// 个人资料
	private final OnClickListener userInfoUpdateOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (myApplication.myDaldaVo.isAccessTokenExist()) {
				// Request 100 makes onActivityResult reload the name and description from
				// myDaldaVo.
				startActivityForResult(new Intent(UserPageActivity.this, UpdateUserInfoActivity.class), 100);
			} else {
				startActivity(new Intent(UserPageActivity.this, LoginActivity.class));

			}
		}
	};
	private final OnClickListener updateBgClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserPageActivity.this, UpdateBgActivity.class);
			intent.putExtra("set", UpdateBgActivity.SET_BG);
			// Request 1 is the background pick. The avatar click below uses request 2, and
			// onActivityResult handles the two separately.
			startActivityForResult(intent, 1);
		}
	};

	private void setListener() {
		userFollow.setOnClickListener(userFollowOnClickListener);
		userFans.setOnClickListener(userFansOnClickListener);

		head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserPageActivity.this, UpdateBgActivity.class);
				intent.putExtra("set", UpdateBgActivity.SET_HEAD);
				startActivityForResult(intent, 2);
			}
		});

		bg.setOnClickListener(updateBgClickListener);
		otherInfo.setOnClickListener(userInfoUpdateOnClickListener);

		// The back button is optional in the layout, so it is checked for null before the listener
		// is set.
		View mNavBackBtn = findViewById(R.id.sjb_left_corner);
		if (mNavBackBtn != null) {
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		}
		this.commentDisappear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the bar resets the hint, so a reply prefix shown as the hint does not
				// carry over.
				commentEdit.setHint(R.string.bottom_comment_edit_ht);
				commentEdit.setText("");
				commentBar.setVisibility(View.GONE);
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(commentDisappear.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});
		this.commentSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String commentContent = commentEdit.getText().toString().trim();
				// Text that is empty after trimming is rejected with a toast, and the bar stays
				// open.
				if (commentContent.equals("")) {

					showShortToast("评论不能为空");

				} else {
					// 清空，隐去，关闭键盘
					commentEdit.setHint(R.string.bottom_comment_edit_ht);
					commentEdit.setText("");
					commentBar.setVisibility(View.GONE);
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(commentSend.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String url = "http://www.server.example:8080" + "/comments.json?token=" + token;
					String jr = "";
					try {
						// A comment_id equal to the current account's id means a plain comment.
						// Any other id means a reply: the reply prefix is put before the text and
						// the author id is sent as tuid. When comment_id was never set, equals
						// throws, the exception is logged, and jr stays an empty string.
						if (comment_id.equals(myApplication.myDaldaVo.getId())) {
							jr = generateCommentJsonRequest1(commentType, items_id, commentContent);
						} else {
							commentContent = comment_str + commentContent;
							jr = generateCommentJsonRequest1(commentType, items_id, commentContent, comment_id);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						// The request is sent even when building the body failed. CommentTask
						// refreshes the row only if the server reports result 0.
						AsyncTaskExecutor.executeConcurrently(new CommentTask(String.valueOf(System.currentTimeMillis())), url, jr);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}

				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		try {
			// Any change of scroll state closes an open comment bar and hides the keyboard.
			if (commentBar.getVisibility() == View.VISIBLE) {
				commentEdit.setHint(R.string.bottom_comment_edit_ht);
				commentEdit.setText("");
				commentBar.setVisibility(View.GONE);
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The next page loads only when the last row was reached, the finger is no longer dragging
		// (the state is idle or fling), and no request is pending. For example, after page 1 has
		// loaded and a fling reaches the bottom, page becomes 2 and that page is requested.
		if (isLastRow && scrollState != PLA_AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && footerState) {
			// The footer is set to state 2 before the request is made.
			mFooterView.setState(2);
			page++;
			String url = "http://www.server.example:8080" + "/users/" + UserId + "/my_ssq.json?page=" + page
					+ "&token=" + myApplication.myDaldaVo.getAccessToken();
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url);
				footerState = false;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			isLastRow = false;

		}

	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header and footer count as rows, so the last row means the footer is visible.
		// isLastRow is never cleared here, only after a load has started.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
			isLastRow = true;
		}

	}

	class FashionCirclesAdapter extends BaseAdapter {
		/**
		 * A single holder is shared by all rows. getView creates a new holder on every call, and
		 * setCommentData and setlikeCount read it, so they must run right after the holder is
		 * filled for the same position.
		 */
		private ListViewHolder holder = null;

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

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// This show is deferred to the first row render so the anchor in the activity layout
			// is already laid out.
			if (Show) {
				mPopupWindow_share.showAsDropDown(about_header);
				Show = false;
			}

			try {

				// A fresh row view is inflated on every call, without reusing convertView.
				// Discount rows use the second layout and all other types use the first.
				if (items.get(position).getType().equals("Discount")) {
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem_2, null);
				} else if (items.get(position).getType().equals("Item")) {
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem_1, null);
				} else {
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem_1, null);
				}
				holder = new ListViewHolder();
				holder.mImageViewUserAvatar = (ImageView) convertView.findViewById(R.id.fashioncircles_listitem_userAvatar);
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

				
				convertView.setTag(holder);
				if (items.get(position).getType().equals("Discount")) {
					// item_2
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
					// Every row type reads photos[0]. An empty photos array throws, and the outer
					// catch returns the inflated row without its content.
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg, options,
							animateFirstListener);
					holder.mImageViewImg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, BrandDetailsFragmentActivity.class);
							intent.putExtra("BrandId", items.get(position).getWho_id());
							startActivityForResult(intent, 101);
							seletePosition = position;
							
						}
					});
					// The sizes given by the server, parsed from strings, set the ScaleImageView's
					// proportions before the image arrives.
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
					holder.mTextViewContent.setText(items.get(position).getContent());// 显示content

					holder.mTextViewContent.setVisibility(View.VISIBLE);

					holder.mTextViewTitle.setText(items.get(position).getTitle());
					holder.mTextViewTitle.setVisibility(View.VISIBLE);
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
					// item_1

					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar, options,
							animateFirstListener);
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg, options,
							animateFirstListener);
					holder.mImageViewImg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// An Item with no object id opens the detail screen with Position -1
							// and request 101, so the row is fetched again on return. An Item with
							// an object id opens the answer screen, which does not trigger a
							// refresh.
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
					holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth().trim()));
					holder.mImageViewImg.setImageHeight(Integer.parseInt(items.get(position).getPhotos()[0].getHeight().trim()));
					holder.mTextViewUser.setText(items.get(position).getWho());
					try {
						holder.mTextViewUptime.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
						holder.mTextViewUptime.setText(items.get(position).getCreated_at());
					}

					try {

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
					// 帖子

					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar, options,
							animateFirstListener);
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg, options,
							animateFirstListener);
					holder.mImageViewImg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {

							// Post rows open their share URL in a web view, and the first photo is
							// passed along.
							Intent intent = new Intent(mContext, TShowWebViewActivity.class);
							intent.putExtra("title", items.get(position).getTitle());
							intent.putExtra("web_url", items.get(position).getShare_url());
							intent.putExtra("image_url", items.get(position).getPhotos()[0].getImg_url());
							startActivity(intent);

						}
					});
					holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth().trim()));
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
						holder.mTextViewContent.setText(items.get(position).getContent());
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
				// These two read the shared holder, so they run after it has been filled for this
				// position.
				setCommentData(position);
				setlikeCount(position);
				holder.show_pop.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// commentType and pop_position1 are set before the popup is built, because
						// the like button captures that row's like id during initPopuptWindow.
						commentType = items.get(position).getType();
						pop_position1 = position;
						try {
							initPopuptWindow();
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}

						// The offsets of -255 and -36 dp are converted to pixels with the screen
						// density and place the popup beside the trigger.
						int offx = DisplayUtil.dip2px(-255, dm.density);
						int offy = DisplayUtil.dip2px(-36, dm.density);

						// A new popup is built on every click. When pop_position already names
						// this row, that popup is dismissed and the position reset, so two clicks
						// in a row toggle it.
						if (pop_position != position) {
							mPopupWindow.showAsDropDown(v, offx, offy);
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

		@SuppressLint("InflateParams")
		private void initPopuptWindow() {

			View popupWindow = LayoutInflater.from(mContext).inflate(R.layout.fashion_pop, null);
			mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);

			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
			// The like state is captured when the popup is built. A null, "0" or empty like id
			// means not liked.
			final String like_id = items.get(pop_position1).getLike_id();

			final ImageView iv1 = (ImageView) popupWindow.findViewById(R.id.pop1);
			ImageView iv2 = (ImageView) popupWindow.findViewById(R.id.pop2);
			ImageView iv3 = (ImageView) popupWindow.findViewById(R.id.pop3);

			try {
				if (like_id == null || like_id.equals("0") || StringUtils.isEmpty(like_id)) {
					iv1.setImageResource(R.drawable.fashion_pop_likese);

				} else {
					iv1.setImageResource(R.drawable.fashion_pop_liked);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				
			}
			iv1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Not liked sends a POST with a like body. Liked sends a DELETE to that like's
					// URL. The icon is disabled while the request runs and enabled again only by
					// the task's delayed step after a non-null result. If queuing the request
					// throws, it is enabled again at once.
					if (like_id == null || like_id.equals("0") || StringUtils.isEmpty(like_id)) {

						String url = "http://www.server.example:8080" + "/social/likes.json?token=" + token;
						String jr = generateJsonRequest(commentType, items.get(pop_position1).getId());
						try {
							AsyncTaskExecutor.executeConcurrently(
									new LikeTask(String.valueOf(System.currentTimeMillis()), iv1), url, jr);
							iv1.setClickable(false);
							iv1.setFocusable(false);

							
						} catch (Exception e) {
							iv1.setFocusable(true);
							iv1.setClickable(true);
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						String url = "http://www.server.example:8080" + "/social/likes/" + like_id
								+ ".json?token=" + token;
						try {
							AsyncTaskExecutor.executeConcurrently(
									new UnLikeTask(String.valueOf(System.currentTimeMillis()), iv1), url);
							iv1.setClickable(false);
							iv1.setFocusable(false);
							
						} catch (Exception e) {
							iv1.setClickable(true);
							iv1.setFocusable(true);
							LogUtils.e(e.getMessage(), e);
						}
					}

				}
			});

			iv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Uses pop_position, the row whose popup is open. Setting comment_id to the
					// current account's id makes the send handler take the plain-comment path.
					setComments();
					comment_id = myApplication.myDaldaVo.getId();
					items_id = items.get(pop_position).getId();
					mPopupWindow.dismiss();
					pop_position = -1;
				}
			});

			iv3.setOnClickListener(shareOnClickListener);

		}

		final OnClickListener shareOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareViewActivity.class);
				// Reads the row at pop_position, the row whose popup is open. EXTRA_THING is set
				// only for Item and Discount rows, so Post rows are shared without it.
				intent.putExtra("SHAREURL", items.get(pop_position).getShare_url());
				intent.putExtra("SHARETITLE", items.get(pop_position).getTitle());
				intent.putExtra("SHAREDESC", items.get(pop_position).getContent());
				intent.putExtra("SHAREIMAGEURL", items.get(pop_position).getPhotos()[0].getImg_url());
				if (items.get(pop_position).getType().equals("Item")) {
					intent.putExtra("EXTRA_THING", "dapei");
				} else if (items.get(pop_position).getType().equals("Discount")) {
					intent.putExtra("EXTRA_THING", "brandNews");
				}

				startActivity(intent);
				mPopupWindow.dismiss();
				pop_position = -1;
			}
		};

		private void setlikeCount(final int position) {
			try {
				holder.commentBar.setVisibility(View.VISIBLE);
				// A missing or empty count becomes "0". The like and comment bar is hidden only
				// when both counts are zero: likes "3" with comments "" shows the bar with 3 and
				// 0.
				String like_count = items.get(position).getLikes_count();
				String comment_count = items.get(position).getComments_count();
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

		private void setCommentData(final int position) {
			try {

				// A null comments array throws at the length check, and the catch leaves the row's
				// comment views as they were inflated.
				Comment[] comments = items.get(position).getComments();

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
				// Only more than three comments reach this case, so the check below is always true
				// here. For five comments, the first three are shown along with the more-comments
				// link.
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

				holder.comment_tv1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Each handler reads the comments again at click time and checks the
							// length before indexing. A comment written by the current account
							// opens DeleteCommentActivity with request 101 so the row is refreshed
							// afterwards. Any other comment starts a reply, with the author's name
							// as the hint and prefix.
							Comment[] comments = items.get(position).getComments();
							if (comments.length != 0) {
								if (comments[0].getUser_id().equals(myApplication.myDaldaVo.getId())) {
									seletePosition = position;
									Intent intent = new Intent(mContext, DeleteCommentActivity.class);
									intent.putExtra("delete_url", "http://www.server.example:8080" + "/comments/"
											+ comments[0].getId() + ".json?token="
											+ myApplication.myDaldaVo.getAccessToken());
									startActivityForResult(intent, 101);
								} else {
									pop_position1 = position;
									comment_id = comments[0].getUser_id();
									items_id = items.get(position).getId();
									comment_str = "回复" + "\"" + comments[0].getUser_name() + "\":";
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
							if (comments.length >= 2) {
								if (comments[1].getUser_id().equals(myApplication.myDaldaVo.getId())) {
									seletePosition = position;
									Intent intent = new Intent(mContext, DeleteCommentActivity.class);
									intent.putExtra("delete_url", "http://www.server.example:8080" + "/comments/"
											+ comments[1].getId() + ".json?token="
											+ myApplication.myDaldaVo.getAccessToken());
									startActivityForResult(intent, 101);

								} else {
									pop_position1 = position;
									comment_id = comments[1].getUser_id();
									items_id = items.get(position).getId();
									comment_str = "回复" + "\"" + comments[1].getUser_name() + "\":";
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
							if (comments.length >= 3) {
								if (comments[2].getUser_id().equals(myApplication.myDaldaVo.getId())) {
									seletePosition = position;
									Intent intent = new Intent(mContext, DeleteCommentActivity.class);
									intent.putExtra("delete_url", "http://www.server.example:8080" + "/comments/"
											+ comments[2].getId() + ".json?token="
											+ myApplication.myDaldaVo.getAccessToken());
									startActivityForResult(intent, 101);

								} else {
									pop_position1 = position;
									comment_id = comments[2].getUser_id();
									items_id = items.get(position).getId();
									comment_str = "回复" + "\"" + comments[2].getUser_name() + "\":";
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

		public void setComment(TextView textView, Comment comment) {
			// Name and text are HTML-escaped so markup inside them shows literally. String.valueOf
			// turns a null field into the text "null".
			textView.setText(Html.fromHtml("<font color='#3f79aa'>"
					+ TextUtils.htmlEncode(String.valueOf(comment.getUser_name())) + " : </font>"
					+ "<font color='#000000'>" + TextUtils.htmlEncode(String.valueOf(comment.getComment()))
					+ "</font>"));

		}

		public void addItems(ArrayList<Notifications> items1) {
			// Appends the given entries to the shared items list.
			items.addAll(items1);

		}

		public void cleanItem() {
			// Empties the shared items list when it has any entries.
			if (!items.isEmpty()) {
				items.clear();
			}
		}

		private class LikeTask extends AsyncTask<String, Integer, String> {
			private String name;
			ImageView iv1;

			public LikeTask(String name, ImageView iv1) {
				this.name = name;
				this.iv1 = iv1;
			}

			@Override
			protected String doInBackground(String... params) {
				// params[0] is the likes URL and params[1] the JSON body from generateJsonRequest.
				return HttpJSONParse.connectionForPostResult(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result leaves the row unchanged and the icon disabled.
				if (result != null) {
					iv1.setImageResource(R.drawable.fashion_pop_liked);
					try {
						JSONObject json;

						json = new JSONObject(result);
						JSONObject responseJ = json.getJSONObject("like");
						String id = responseJ.getString("id");
						// The new like id is stored so the next popup for this row offers to
						// unlike. The count rises by one, so "4" becomes "5". A missing count
						// throws, the exception is logged, and the delayed refresh is skipped.
						items.get(pop_position1).setLike_id(id);
						items.get(pop_position1).setLikes_count(
								String.valueOf(Integer.parseInt(items.get(pop_position1).getLikes_count().trim()) + 1));
						// mHandler comes from BaseActivity. After 300 ms the popup is closed,
						// pop_position is reset, the icon is enabled again and the list is redrawn
						// with the new count.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								pop_position = -1;
								mPopupWindow.dismiss();
								iv1.setClickable(true);
								iv1.setFocusable(true);
								facAdapter.notifyDataSetChanged();
							}
						}, 300);

					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}

			}

		}

		private class UnLikeTask extends AsyncTask<String, Integer, String> {
			private String name;
			ImageView iv1;

			public UnLikeTask(String name, ImageView iv1) {
				this.name = name;
				this.iv1 = iv1;
			}

			@Override
			protected String doInBackground(String... params) {
				return HttpJSONParse.connectionForDeleteResult(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					iv1.setImageResource(R.drawable.fashion_pop_like);

					// "0" is one of the values that initPopuptWindow reads as not liked. The count
					// falls by one before the list is redrawn 200 ms later.
					items.get(pop_position1).setLike_id("0");
					items.get(pop_position1).setLikes_count(
							String.valueOf(Integer.parseInt(items.get(pop_position1).getLikes_count().trim()) - 1));
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pop_position = -1;
							mPopupWindow.dismiss();
							iv1.setClickable(true);
							iv1.setFocusable(true);
							facAdapter.notifyDataSetChanged();

						}
					}, 200);
				}

			}

		}

		/**
		 * View references for one feed row, filled by getView right after inflation.
		 */
		private final class ListViewHolder {
			ImageView mImageViewUserAvatar;
			ScaleImageView mImageViewImg;
			TextView mTextViewUser;
			TextView mTextViewUptime;
			TextView mTextViewContent;
			TextView mTextViewTitle;
			ImageView show_pop;
			LinearLayout commentBar;
			TextView item_likecount;
			TextView item_commentcount;
			TextView more_comment;
			TextView comment_tv1;
			TextView comment_tv2;
			TextView comment_tv3;


		}
	}

	/**
	 * 获取用户动态列表
	 */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Notifications>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Notifications> doInBackground(String... params) {
			ArrayList<Notifications> notificationsList = new ArrayList<Notifications>();
			try {
				// Jackson maps the page JSON onto FashionCircles, and its notifications are copied
				// into a list. Any failure, including a null response or null notifications, is
				// logged and returns null.
				String jsonstring = HttpJSONParse.connectionForResult(params[0]);
				FashionCircles fac = BaseApplication.getObjectMapper().readValue(jsonstring, FashionCircles.class);
				if (fac != null) {
					Notifications[] lists = fac.getNotifications();
					for (int i = 0; i < fac.getNotifications().length; i++) {
						notificationsList.add(lists[i]);
					}
				}
				return notificationsList;
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Notifications> result) {
			try {
				if (loading != null) {
					loading.dismiss();
				}
				if (result != null) {
					if (result.size() != 0) {
						try {
							items.addAll(result);
							facAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}

					}

				}
				if (loading != null) {
					loading.dismiss();
				}
				// Three outcomes. Null lowers page so the same page is requested again, for
				// example page 3 fails and the next bottom scroll asks for 3 again. An empty page
				// hides the footer progress and stops paging. A non-empty page has already been
				// appended above, and paging is allowed again.
				if (result == null) {
					page--;
					footerState = true;
				} else if (result.size() == 0) {
					mFooterView.progressBarMiss();
					footerState = false;
				} else {
					footerState = true;
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				
			}
		}
	}

	/**
	 * 提交个人资料更新
	 */
	private class SavePhoContentTask extends AsyncTask<String, Integer, String> {
		private String name;

		public SavePhoContentTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// PUTs the profile JSON built by uploadProfileImages. A failure leaves the result
				// null.
				result = HttpJSONParse.connectionForPutResult("http://www.server.example:8080"
						+ "/accounts/info.json?token="
						+ myApplication.myDaldaVo.getAccessToken(), params[0]);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
				} catch (org.json.JSONException e) {
					LogUtils.e(e.getMessage(), e);

				}
				// A null or unparsable response is logged and nothing follows. Only a result of
				// "0" starts GetUserTask to fetch the user again.
				if (jsonObject != null) {
					String jsonresult = jsonObject.getString("result");

					if (jsonresult.equals("0")) {
						// 重新获取用户信息
						String url = "http://www.server.example:8080" + "/users/" + UserId + ".json?token="
								+ token;
						try {
							AsyncTaskExecutor.executeConcurrently(
									new GetUserTask(String.valueOf(System.currentTimeMillis())), url);
						} catch (Exception e) {

						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}

	}

	private class GetUserTask extends AsyncTask<String, Integer, User> {
		private String name;

		public GetUserTask(String name) {
			this.name = name;
		}

		@Override
		protected User doInBackground(String... params) {
			try {
				// Stores the new image URLs in myDaldaVo, then makes sure the cache folder exists
				// and clears it before downloading. Each image is saved only when a file of that
				// name is not found after the clearing step. Any exception is swallowed and the
				// user as fetched so far is returned.
				User user = HttpJSONParse.getOneUser(params[0]);
				myApplication.myDaldaVo.setBg_img(user.getBg_img());
				myApplication.myDaldaVo.setHeadUrl(user.getAvatar_img_small());
				if (BitmapTools.checkSDCardAvailable()) {
					// 先创建文件夹
					File fileFolder = new File(file);
					if (!fileFolder.exists()) {
						fileFolder.mkdirs();
					}
					// 删除其他用户背景图头像
					try {
						BitmapTools.deleteAllPhoto(file);
					} catch (Exception e1) {

					}
					// 保存头像
					if (!BitmapTools.findPhotoFromSDCard(file, headName)) {
						Bitmap batmap = BitmapTools.getBitmapFromUrl(user.getAvatar_img_small());
						BitmapTools.savePhotoToSDCard(batmap, file, headName);
					}
					// 保存背景图
					if (!BitmapTools.findPhotoFromSDCard(file, bgName)) {
						Bitmap batmap = BitmapTools.getBitmapFromUrl(user.getBg_img());
						BitmapTools.savePhotoToSDCard(batmap, file, bgName);
					}
				}
			} catch (Exception e) {

			}

			return user;
		}

		@Override
		protected void onPostExecute(User result) {
			// A null user leaves the loading dialog in its current state.
			if (result != null) {
				if (loading != null) {
					loading.dismiss();
				}

			}
		}
	}

	/**
	 * 刷新单条动态
	 */
	private class getNotifyTask extends AsyncTask<String, Integer, Notifications> {
		private String name;

		public getNotifyTask(String name) {
			this.name = name;
		}

		@Override
		protected Notifications doInBackground(String... params) {
			Notifications result = null;
			try {
				String jsonstring = HttpJSONParse.connectionForResult(params[0]);
				FashionCircles fac = BaseApplication.getObjectMapper().readValue(jsonstring, FashionCircles.class);
				if (fac != null) {
					// Only the first notification of the response is used. An empty array throws,
					// the exception is logged, and nothing is replaced.
					result = fac.getNotifications()[0];
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Notifications result) {
			if (result != null) {
				// Replaces the row at seletePosition, which the caller set before starting this
				// task.
				items.set(seletePosition, result);
				facAdapter.notifyDataSetChanged();

			}

		}

	}

	private class CommentTask extends AsyncTask<String, Integer, String> {
		private String name;

		public CommentTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the comments URL and params[1] the JSON body built by the send handler.
			return HttpJSONParse.connectionForPostResult(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					int resultInt = json.getInt("result");
					if (resultInt == 0) {
						showShortToast("评论成功");
						// The row that the comment was written on is the one fetched again. The
						// query key depends on its type: discount_id for Discount, dapei_id for
						// Item, and post_id for every other type.
						seletePosition = pop_position1;
						String itemUrl = "";

						try {
							if (items.get(seletePosition).getType().equals("Discount")) {
								itemUrl = "http://www.server.example:8080" + "/users/"
										+ myApplication.myDaldaVo.getId() + "/ssq.json?discount_id="
										+ items.get(seletePosition).getId() + "&token=" + token;
							} else if (items.get(seletePosition).getType().equals("Item")) {
								itemUrl = "http://www.server.example:8080" + "/users/"
										+ myApplication.myDaldaVo.getId() + "/ssq.json?dapei_id="
										+ items.get(seletePosition).getId() + "&token=" + token;
							} else {
								itemUrl = "http://www.server.example:8080" + "/users/"
										+ myApplication.myDaldaVo.getId() + "/ssq.json?post_id="
										+ items.get(seletePosition).getId() + "&token=" + token;
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						try {
							AsyncTaskExecutor.executeConcurrently(new getNotifyTask(String.valueOf(System
									.currentTimeMillis())), itemUrl);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}

					} else {
						showShortToast("评论失败");
					}
				} catch (org.json.JSONException e1) {
					LogUtils.e(e1.getMessage(), e1);
				}
			}
		}
	}

	private void uploadProfileImages() {
		try {
			String username = myApplication.myDaldaVo.getName();
			String usersign = myApplication.myDaldaVo.getDesc();
			String usersex = myApplication.myDaldaVo.getIs_girl();
			String userqq = myApplication.myDaldaVo.getQQ();
			String useradd = myApplication.myDaldaVo.getUserCity();
			// The text fields come from the account in myDaldaVo, so the upload resends the
			// current profile along with the images.
			MasterUser.UpdateUser upuser = new MasterUser.UpdateUser(username, usersex, userqq, useradd, usersign);
			// Both bitmaps are converted to bytes and labelled "jpg", then Jackson serializes the
			// whole object to JSON for SavePhoContentTask.
			MasterUser mas = new MasterUser(upuser, BitmapTools.bitmapToBytes(update_bg),
					BitmapTools.bitmapToBytes(update_head), "jpg", "jpg");
			String jr = JacksonJsonUtil.beanToJson(mas);
			AsyncTaskExecutor.executeConcurrently(new SavePhoContentTask(String.valueOf(System.currentTimeMillis())), jr);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A pick that returns no data throws inside the try and is only
		// logged.
		switch (requestCode) {
		case 1:

			try {
				// The picking screen returns the image as a Parcelable "data" extra inside a
				// nested "intent" extra.
				Intent intent = data.getExtras().getParcelable("intent");
				Bitmap photo = intent.getExtras().getParcelable("data");
				// The image is saved locally and shown before the upload, so the screen updates
				// even if the upload fails.
				msjbUser.saveUserBG(UserPageActivity.this, photo);
				bg.setImageBitmap(photo);
				update_bg = photo;
				uploadProfileImages();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);

			}
			break;
		case 2:

			try {
				Intent intent = data.getExtras().getParcelable("intent");
				Bitmap photo = intent.getExtras().getParcelable("data");
				msjbUser.saveUserIcon(UserPageActivity.this, photo);
				head.setImageBitmap(photo);
				update_head = photo;
				uploadProfileImages();

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);

			}
			break;
		case 100:

			try {
				tv_name.setText(myApplication.myDaldaVo.getName());
				user_desc.setText(myApplication.myDaldaVo.getDesc());

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);

			}
			break;
		case 101:
			try {
				String itemUrl = "";
				// Fetches the row that started the child screen again, using the same
				// type-to-query mapping as CommentTask. When seletePosition is still -1, get
				// throws and the exception is logged.
				if (items.get(seletePosition).getType().equals("Discount")) {
					itemUrl = "http://www.server.example:8080" + "/users/" + myApplication.myDaldaVo.getId()
							+ "/ssq.json?discount_id=" + items.get(seletePosition).getId() + "&token=" + token;
				} else if (items.get(seletePosition).getType().equals("Item")) {
					itemUrl = "http://www.server.example:8080" + "/users/" + myApplication.myDaldaVo.getId()
							+ "/ssq.json?dapei_id=" + items.get(seletePosition).getId() + "&token=" + token;
				} else {
					itemUrl = "http://www.server.example:8080" + "/users/" + myApplication.myDaldaVo.getId()
							+ "/ssq.json?post_id=" + items.get(seletePosition).getId() + "&token=" + token;
				}
				try {
					AsyncTaskExecutor
							.executeConcurrently(new getNotifyTask(String.valueOf(System.currentTimeMillis())), itemUrl);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);

			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	final OnClickListener BACK_CLICK_LISTENER = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Builds a body of the form {"comment":{"target_type":…,"target_id":…,"comment":…}} for a
	 * plain comment.
	 */
	private String generateCommentJsonRequest1(String type, String dapeiId, String comment) {
		final JSONStringer js = new JSONStringer();

		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value(type);
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (final JSONException e) {

			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	/**
	 * Same body as the plain comment plus "tuid", the id of the user being replied to.
	 */
	private String generateCommentJsonRequest1(String type, String dapeiId, String comment, String id) {
		final JSONStringer js = new JSONStringer();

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
		} catch (final JSONException e) {

			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	/**
	 * Builds a body of the form {"like":{"target_type":…,"target_id":…}} for the likes POST.
	 */
	private String generateJsonRequest(String type, String itemId) {
		final JSONStringer js = new JSONStringer();

		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value(type);
			js.key("target_id").value(itemId);
			js.endObject();
			js.endObject();
		} catch (final JSONException e) {

			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

}

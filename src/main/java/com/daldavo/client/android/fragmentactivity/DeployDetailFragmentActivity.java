/*
 * Shows one Dapei in detail: its large image, the author header with follow buttons, a grid of
 * linked items, a grid of liker avatars, and up to three comments, with like, comment, reply,
 * delete and share actions. onCreate either takes a Dapei from the intent or fetches it by id with
 * DapeiTask, and both paths then run findView, setAdapter and setListener in that order.
 * setAdapter starts ContentTask for the items and ContentTask1Comment for likes and comments. User
 * actions start AsyncTasks whose onPostExecute update the shared counters like_count and
 * comment_count, the dapei fields and the adapters. Leaving through the back button or the corner
 * button returns the like id, the counts and the follow flag with result code 300.
 */
package com.daldavo.client.android.fragmentactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.DeleteCommentActivity;
import com.daldavo.client.android.activity.DetailallLikesActivity;
import com.daldavo.client.android.activity.FullScreenDetailActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Comment;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.Image;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.InnerListView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * imageLoader, options and showShortToast are not declared here, so they come from
 * BaseFragmentActivity. Fields marked with ViewInject are bound by ViewUtils.inject in onCreate,
 * and nothing may touch them before that call.
 */
public class DeployDetailFragmentActivity extends BaseFragmentActivity {
	/**
	 * DapeiBabyAdapter gets this same list object in setAdapter, so its addItems fills this field
	 * too. The item click listener reads its size to skip padded grid cells.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Shared by reference with DapeiDetailGridAdapter, whose cleanItem, addItems and addItem
	 * mutate this list.
	 */
	private ArrayList<User> gridItems = new ArrayList<User>();
	@ViewInject(R.id.dapei_detail_head)private RoundImageView head;
	private TextView title;
	private TextView titledesc;
	private TextView desc;
	private TextView name;
	private TextView grade_order;
	@ViewInject(R.id.sjb_left_corner)private View mNavBackBtn;

	@ViewInject(R.id.dapei_unfollow_button)private View dapeiunFollowButton;

	@ViewInject(R.id.dapei_follow_button)private View dapeiFollowButton;
	@ViewInject(R.id.dapei_detail_image_all)private ScaleImageView dapeiImage;
	@ViewInject(R.id.dapei_findbaby)private RelativeLayout dapei_findbaby;
	@ViewInject(R.id.detail_share)private View share;
	@ViewInject(R.id.deploy_like_and_follow)private View deploy_like_and_follow;
	@ViewInject(R.id.pubdapei_alert)private View pubdapei_alert;
	@ViewInject(R.id.dapei_detail_frame)private FrameLayout frame;
	// dapeiBaby
	private DapeiBabyAdapter dapeiBabyAdapter;
	@ViewInject(R.id.dapei_baby_grid)private InnerGridView dapei_baby_grid;
	// commentbar
	@ViewInject(R.id.dapei_detail_comment_bar)private View commentBar;
	@ViewInject(R.id.comment_bar_disappear)private View commentDisappear;
	@ViewInject(R.id.comment_bar_edit)private EditText commentEdit;
	@ViewInject(R.id.comment_bar_sendbutton)private View commentSend;
	// bottomBar
	@ViewInject(R.id.detail_comment)private View comment;
	private TextView comment_LikesCount;
	private TextView newCommentCount;
	@ViewInject(R.id.detail_liked_core_bt)private ImageButton likedCoreBt;
	@ViewInject(R.id.detail_like_default_bt)private View defaultLike;
	@ViewInject(R.id.detail_liked_rl)private RelativeLayout detailLikedRl;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private InnerListView deploy_comment_list;
	private DeployCommentListViewAdapter comment_adapter;
	@ViewInject(R.id.dapei_detail_like_gridview)private GridView likePhoGridView;
	private DapeiDetailGridAdapter gridAdapter;
	/**
	 * Parsed from the Dapei strings in findView and replaced by the server values in
	 * ContentTask1Comment. LikeTask adds one and UnLikeTask subtracts one, so the shown count
	 * tracks local actions between refreshes.
	 */
	private int like_count;
	/**
	 * Follows the same rules as like_count. CommentTask adds one after a successful post, and
	 * UnLikeTask reads it to decide whether to hide the likes-and-comments block.
	 */
	private int comment_count;
	/**
	 * Comes from the "DapeiId" extra when position is -1. Otherwise setAdapter copies it from
	 * dapei, so detail_url can be built on both load paths.
	 */
	private String dapeiId;
	/**
	 * Built once in setAdapter. upDataDownView reuses it for every refresh of likes and comments.
	 */
	private String detail_url;
	private int commentPage = 1;

	/**
	 * Holds the logged-in user's id unless a comment row of another user was tapped. When it
	 * differs from that id, commentSend sends a reply that carries this id as "tuid". It stays
	 * null if nobody was logged in when setAdapter ran.
	 */
	private String comment_Id;// 评论的userId
	private String comment_str = "";// 回复某人的评论前匹配
	/**
	 * findView adds only the first large image. The list is handed to FullScreenDetailActivity
	 * when the image is tapped.
	 */
	private ArrayList<String> imageUrl = new ArrayList<String>();// 传递照片url链接

	/**
	 * Shown in onCreate. ContentTask, ContentTask1Comment, GridPhoTask, LikeTask, UnLikeTask and
	 * DapeiTask each dismiss it when they finish with a result.
	 */
	private LoadingProcessDialog loading;

	@ViewInject(R.id.dapei_detail_scrollview)private ScrollView scrollView;

	// 参数
	// dapei
	private Dapei dapei;
	/**
	 * Read from the "Position" extra. -1 means the Dapei has to be fetched by id. The value is
	 * sent back as "LikePosition" when the activity finishes.
	 */
	private int position;
	@ViewInject(R.id.grid_center)private View grid_center;
	@ViewInject(R.id.find_daren)private View find_daren;

	private BaseApplication myApplication;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject, because injection looks the annotated
		// ids up in the content view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deploy_detail);
		ViewUtils.inject(this);

		loading = new LoadingProcessDialog(DeployDetailFragmentActivity.this);
		loading.show();
		myApplication = (BaseApplication) getApplication();
		Intent intent = getIntent();
		// getExtras() must be non-null here or onCreate throws. A missing "Position" key reads as
		// 0, which takes the branch for a Dapei passed in the intent.
		position = intent.getExtras().getInt("Position");

		// Any position other than -1 expects a serialized Dapei in the "Dapei" extra and sets the
		// screen up at once.
		if (position != -1) {
			dapei = (Dapei) intent.getSerializableExtra("Dapei");
			findView();
			setAdapter();
			setListener();
		} else {
			// The content stays hidden until DapeiTask's onPostExecute makes it visible and fills
			// the views.
			scrollView.setVisibility(View.INVISIBLE);
			dapeiId = intent.getExtras().getString("DapeiId");
			String token = myApplication.myDaldaVo.getAccessToken();
			// The access token goes into the query string. An empty token still produces a
			// request, with an empty token value.
			String url = "http://www.fashion-app.example:8080/dapeis/view/" + dapeiId + ".json?";
			url = url + "token=" + token;
			try {
				// The millisecond timestamp only becomes the task's unused name field. The URL is
				// the single argument doInBackground reads.
				AsyncTaskExecutor.executeConcurrently(new DapeiTask(String.valueOf(System.currentTimeMillis())), url);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
		try {
			// The first branch has already read this extra for position -2. This block therefore
			// runs only if that read left dapei null, and it calls findView alone, without
			// adapters or listeners.
			if (position == -2 && dapei == null) {
				dapei = (Dapei) intent.getSerializableExtra("Dapei");
				findView();
			}
		} catch (Exception e1) {
			LogUtils.e(e1.getMessage(),e1);
		}

	}

	/**
	 * Copies the fields of dapei into the header, image, title, time, counters and like state. The
	 * second try block wraps all of the image and text setup, so one failure there, such as an
	 * empty image list or a null user, skips every step after it.
	 */
	private void findView() {
		
		try {
			deploy_comment_list = (InnerListView) findViewById(R.id.deploy_detail_commentlist);
		} catch (Exception e1) {
			LogUtils.e(e1.getMessage(),e1);
		}
		try {
			if (dapei != null) {

				// The counts arrive as strings and are trimmed before parsing, so " 5" parses as
				// 5. Non-numeric text throws, and the outer catch then skips the follow button
				// setup.
				like_count = Integer.parseInt(dapei.getLikes_count().trim());
				comment_count = Integer.parseInt(dapei.getComments_count().trim());

				try {
					// The block holding the like avatars and comments is hidden only when both
					// counts are zero. CommentTask and LikeTask show it again on the first new
					// comment or like.
					if (like_count == 0 && comment_count == 0) {
						deploy_like_and_follow.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
				// The follow buttons are hidden on the user's own post. Anyone else's post shows
				// exactly one of follow or unfollow.
				if (!dapei.getUser().getUser_id().equals(myApplication.myDaldaVo.getId())) {
					try {
						// The string "1" marks an author already followed. A null flag throws
						// here, and the catch falls back to showing the follow button.
						if (dapei.getUser().getIs_following().equals("1")) {
							dapeiFollowButton.setVisibility(View.GONE);
							dapeiunFollowButton.setVisibility(View.VISIBLE);
						} else {
							dapeiFollowButton.setVisibility(View.VISIBLE);
							dapeiunFollowButton.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						dapeiFollowButton.setVisibility(View.VISIBLE);
						dapeiunFollowButton.setVisibility(View.GONE);

						e.printStackTrace();
					}
				} else {
					dapeiFollowButton.setVisibility(View.GONE);
					dapeiunFollowButton.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		try {
			dapeiFollowButton.setOnClickListener(userfollowOnClickListener);
			dapeiunFollowButton.setOnClickListener(userUnfollowOnClickListener);
			// Image
			ArrayList<Image> igs = dapei.getImg_urls_large();
			// The stored width and height are parsed and set on the ScaleImageView before loading.
			// This lets it reserve the image's aspect before the bitmap arrives.
			dapeiImage.setImageWidth(Integer.parseInt(igs.get(0).getWidth()));
			dapeiImage.setImageHeight(Integer.parseInt(igs.get(0).getHeight()));
			imageLoader.displayImage(igs.get(0).getImg_url(), dapeiImage, options, animateFirstListener);
			imageUrl.add(igs.get(0).getImg_url());
			// The public shareImgurl keeps the first large image URL. The share button itself
			// sends dapei.getShare_img().
			shareImgurl = igs.get(0).getImg_url();

			// head
			name = (TextView) findViewById(R.id.dapei_detail_name);
			grade_order = (TextView) findViewById(R.id.grade_order);
			if (dapei.getUser() != null) {
				imageLoader.displayImage(dapei.getUser().getAvatar_img_small(), head, options, animateFirstListener);
				name.setText(dapei.getUser().getDisplay_name());
				grade_order.setText(dapei.getUser().getFashion_level());
				try {
					// A numeric level above 1 shows the find_daren badge. A level that is missing
					// or not a number hides it through the catch.
					if (Integer.parseInt(dapei.getUser().getLevel()) > 1) {
						find_daren.setVisibility(View.VISIBLE);
					} else {
						find_daren.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					find_daren.setVisibility(View.GONE);
					LogUtils.e(e.getMessage(),e);
				}
			}

			// title box
			title = (TextView) findViewById(R.id.dapei_detail_title);
			titledesc = (TextView) findViewById(R.id.dapei_detail_titledesc);
			desc = (TextView) findViewById(R.id.dapei_detail_userdesc);
			// The title is wrapped in hash signs, so "Summer" is shown as "#Summer#".
			title.setText("#" + dapei.getTitle() + "#");
			titledesc.setText(dapei.getDesc());
			// A null description is replaced with "" on the user object itself, so later reads get
			// an empty string instead of null.
			if (dapei.getUser().getDesc() == null) {
				dapei.getUser().setDesc("");
			}
			desc.setText(dapei.getUser().getDesc());
			// time
			TextView time = (TextView) findViewById(R.id.dapei_detail_time);
			try {
				// DateUtils.compareCurrentTime formats the creation time relative to now. If it
				// throws, the raw created_at string is shown.
				time.setText(DateUtils.compareCurrentTime(dapei.getCreated_at()));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
				time.setText(dapei.getCreated_at());
			}
			// LikesCount
			comment_LikesCount = (TextView) findViewById(R.id.dapei_detail_comment_LikesCount);
			// The leading space is part of the shown text, so 5 likes appear as " 5".
			comment_LikesCount.setText(" " + like_count);
			// newCommentCount
			newCommentCount = (TextView) findViewById(R.id.dapei_detail_comment_newCount);
			newCommentCount.setText(" " + comment_count);
			// This compares the raw count strings, not the parsed ints, and hides the divider when
			// either one is exactly "0".
			if (dapei.getComments_count().equals("0") || dapei.getLikes_count().equals("0")) {
				findViewById(R.id.deploy_line).setVisibility(View.GONE);
			}

			try {
				// A like id of "0" means not liked. Any other value switches to the liked button
				// group. A null like id throws and leaves the default button.
				if (!dapei.getLike_id().equals("0")) {
					defaultLike.setVisibility(View.GONE);
					detailLikedRl.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			// 分享
			share.setOnClickListener(shareOnClickListener);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
	}

	/**
	 * Follows the author only when logged in and not already following. The flag and buttons flip
	 * at once, before the server answers, and AddTask flips them back if the reply is not a
	 * success.
	 */
	private final View.OnClickListener userfollowOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    try {
			if (myApplication.myDaldaVo.isAccessTokenExist()) {
				if (!dapei.getUser().getIs_following().trim().equals("1")) {

					String token = myApplication.myDaldaVo.getAccessToken();
					String url = "http://www.fashion-app.example:8080/users/" + dapei.getUser().getUser_id() + "/follows.json?token=" + token;
					try {
						AsyncTaskExecutor.executeConcurrently(new AddTask(String.valueOf(System.currentTimeMillis())), url);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
                 
					// Setting the flag right away makes the check above reject further taps while
					// the request is still in flight.
					dapei.getUser().setIs_following("1");
					dapeiFollowButton.setVisibility(View.GONE);
					dapeiunFollowButton.setVisibility(View.VISIBLE);
				}
			} else {
				showShortToast("尚未登录");
				startActivity(new Intent(DeployDetailFragmentActivity.this, LoginActivity.class));
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
	  }
	};

	private final View.OnClickListener userUnfollowOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	/**
	 * 返回按钮
	 * @param view
	 */
	@OnClick(R.id.sjb_left_corner)public void cancelButtonClick(View view){
		// The extras go back as result code 300 so the opener can update the tapped row. If dapei
		// or its user is null, an exception fires before setResult, and the activity finishes
		// without a result.
		try {
			Intent intent = new Intent();
			intent.putExtra("LikePosition", position);
			intent.putExtra("LikeId", dapei.getLike_id());
			intent.putExtra("LikesCount", dapei.getLikes_count());
			intent.putExtra("commentCount",dapei.getComments_count());
			intent.putExtra("is_following", dapei.getUser().getIs_following());
			setResult(300, intent);
			finish();
		} catch (Exception e) {
			finish();
			LogUtils.e(e.getMessage(),e);
		}
	}
	private void setAdapter() {
		try {
			// Both adapters wrap the outer list fields, not copies. This is why code elsewhere can
			// use the fields and the adapters interchangeably.
			dapeiBabyAdapter = new DapeiBabyAdapter(items);
			gridAdapter = new DapeiDetailGridAdapter(gridItems);
			likePhoGridView.setAdapter(gridAdapter);
			dapei_baby_grid.setAdapter(dapeiBabyAdapter);

			// A transparent selector removes the pressed highlight from the item grid.
			dapei_baby_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// 关联 搭配宝贝
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		try {
		// The item request uses dapei's own id. With a null dapei this throws, and the outer catch
		// skips the item fetch.
		String url = "http://www.fashion-app.example:8080/dapeis/get_dp_items/" + dapei.getDapei_id() + ".json?";
		url = url + "&token=" + myApplication.myDaldaVo.getAccessToken();
		try {
			// ContentTask fills the item grid and dismisses the loading dialog once a list comes
			// back.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		// 获取评论
		try {
			// This local list shadows the items field. It is owned by the comment adapter only.
			ArrayList<Comment> items = new ArrayList<Comment>();
			comment_adapter = new DeployCommentListViewAdapter(items);
			deploy_comment_list.setParentScrollView(scrollView);// 应该在setAdapter之前

			deploy_comment_list.setMaxHeight(9000);
			// 获取dapeicomment
			if (dapeiId == null) {
				dapeiId = dapei.getDapei_id();
			}
			// The reply target starts as the user's own id, which commentSend treats as a plain
			// comment. Without a login it stays null, which is also treated as plain.
			if (myApplication.myDaldaVo.isAccessTokenExist()) {
				comment_Id = myApplication.myDaldaVo.getId();// 评论时初始化评论userId
			}
			String token = myApplication.myDaldaVo.getAccessToken();
			// The URL is kept in a field so a later refresh after posting or deleting a comment
			// hits the same endpoint.
			detail_url = "http://www.fashion-app.example:8080/dapeis/" + dapeiId + "/get_dapei_detail.json?token=" + token;
			upDataDownView();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
	}

	/**
	 * Refetches likes and comments through ContentTask1Comment. It is called from setAdapter, from
	 * CommentTask after a successful post, and from onActivityResult when request 101 returns
	 * commentTag 1.
	 */
	private void upDataDownView() {
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask1Comment(String.valueOf(System.currentTimeMillis())), detail_url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
	}

	/**
	 * Runs right after findView and setAdapter on both load paths. The handlers read dapei and the
	 * adapters that those two calls set up.
	 */
	private void setListener() {
		// 查看大图
		dapeiImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeployDetailFragmentActivity.this, FullScreenDetailActivity.class);
				intent.putExtra("position", 0);
				intent.putStringArrayListExtra("TestUrl", imageUrl);
				// Request code 0 matches no case in onActivityResult, so the result from the
				// full-screen view is passed straight to super.
				startActivityForResult(intent, 0);

			}
		});
		// 跳转userself
		head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DeployDetailFragmentActivity.this, OthersHomepageActivity.class);
				intent.putExtra("UserId", dapei.getUser().getUser_id());
				intent.putExtra("UserName", dapei.getUser().getName());
				startActivity(intent);
			}
		});
		// disappear
		commentDisappear.setOnClickListener(new OnClickListener() {

			// Closing the comment bar also clears any pending reply target and prefix, so the next
			// comment is plain.
			@Override
			public void onClick(View v) {
				commentEdit.setHint(R.string.bottom_comment_edit_ht);
				commentEdit.setText("");
				commentBar.setVisibility(View.GONE);
				comment_Id = myApplication.myDaldaVo.getId();
				comment_str = "";
				// 隐藏小键盘
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(commentDisappear.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// 跳转宝贝详情页
		dapei_baby_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid count can be padded up to 3 or 6 cells, so taps on cells past the real
				// list are ignored. The position parameter shadows the position field here.
				if(position<items.size()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Remembered so the result for request 1001 can write the item's new like and
				// comment values back to the same entry.
				DapeiSelectedPosition = position;
				bundle.putSerializable("Item",(Item) dapeiBabyAdapter.getItem(position));
				intent.setClass(DeployDetailFragmentActivity.this, BabyDetailFragmentActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				}
			}
		});

		// comment
		comment.setOnClickListener(new OnClickListener() {
			// The comment rows of other users also reach this handler through performClick after
			// setting a reply target.
			@Override
			public void onClick(View v) {
				// 指定判断登录标示
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					// 输入框出现
					commentBar.setVisibility(View.VISIBLE);
					commentEdit.setFocusable(true);
					commentEdit.setFocusableInTouchMode(true);
					commentEdit.requestFocus();
					// 弹出小键盘
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentEdit, 0);

				} else {
					showShortToast("尚未登录");
					startActivity(new Intent(DeployDetailFragmentActivity.this, LoginActivity.class));
				}
			}
		});

		// like
		likedCoreBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button that was tapped is disabled until the task's onPostExecute enables
				// both again. The same happens when the task fails to start or the user is not
				// logged in, which blocks a second request while one is in flight.
				likedCoreBt.setEnabled(false);
				defaultLike.setEnabled(true);
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					String token = myApplication.myDaldaVo.getAccessToken();
					// A like id of "0" sends a like POST with a JSON body. Otherwise an unlike
					// request goes out by target type and Dapei id.
					if (dapei.getLike_id().equals("0")) {
						String url = "http://www.fashion-app.example:8080/social/likes.json?token=" + token;
						String jr = generateJsonRequest(dapei.getDapei_id());
						try {
							AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System.currentTimeMillis())), url, jr);
						} catch (Exception e) {
							likedCoreBt.setEnabled(true);
							defaultLike.setEnabled(true);
							LogUtils.e(e.getMessage(),e);
						}
					} else {
						String url = "http://www.fashion-app.example:8080/social/dislike.json?target_type=Item&target_id=" + dapei.getDapei_id() + "&token=" + token;
						try {
							AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis())), url);
						} catch (Exception e) {
							likedCoreBt.setEnabled(true);
							defaultLike.setEnabled(true);
							LogUtils.e(e.getMessage(),e);
						}
					}

				} else {
					likedCoreBt.setEnabled(true);
					defaultLike.setEnabled(true);
					showShortToast("尚未登录");
					startActivity(new Intent(DeployDetailFragmentActivity.this, LoginActivity.class));
				}
			}
		});
		// like2
		defaultLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This handler mirrors the one above, but the unlike request is addressed by the
				// stored like id rather than by the Dapei id.
				likedCoreBt.setEnabled(true);
				defaultLike.setEnabled(false);
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					String token = myApplication.myDaldaVo.getAccessToken();
					if (dapei.getLike_id().equals("0")) {
						String url = "http://www.fashion-app.example:8080/social/likes.json?token=" + token;
						String jr = generateJsonRequest(dapei.getDapei_id());
						try {
							AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System.currentTimeMillis())), url, jr);
						} catch (Exception e) {
							likedCoreBt.setEnabled(true);
							defaultLike.setEnabled(true);
							LogUtils.e(e.getMessage(),e);
						}
					} else {
						String url = "http://www.fashion-app.example:8080/social/likes/" + dapei.getLike_id() + ".json?token=" + token;
						try {
							AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis())), url);
						} catch (Exception e) {
							likedCoreBt.setEnabled(true);
							defaultLike.setEnabled(true);
							LogUtils.e(e.getMessage(),e);
						}
					}

				} else {
					showShortToast("尚未登录");
					likedCoreBt.setEnabled(true);
					defaultLike.setEnabled(true);
					startActivity(new Intent(DeployDetailFragmentActivity.this, LoginActivity.class));
				}
			}
		});
		// 评论
		commentSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Whitespace-only input trims to "" and is rejected with a toast. Nothing is sent
				// in that case.
				String commentContent = commentEdit.getText().toString().trim();
				if (commentContent.equals("")) {
					showShortToast("评论不能为空");
				} else {
					// The bar is closed and the text cleared before the login check, so the typed
					// text is gone even when the user is sent to log in.
					commentEdit.setHint(R.string.bottom_comment_edit_ht);
					commentEdit.setText("");
					commentBar.setVisibility(View.GONE);
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(commentSend.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo.getAccessToken();
						String url = "http://www.fashion-app.example:8080/comments.json?token=" + token;
						String jr;

						// comment_Id is unset when the user logged in after this page was opened
						if (comment_Id == null || comment_Id.equals(myApplication.myDaldaVo.getId())) {
							jr = generateCommentJsonRequest(dapei.getDapei_id(), commentContent);
						} else {
							// A reply gets the stored prefix prepended. With a prefix naming user
							// X, the input "hi" is sent as that prefix followed by "hi", together
							// with the target's id as tuid.
							commentContent = comment_str + commentContent;
							jr = generateCommentJsonRequest(dapei.getDapei_id(), commentContent, comment_Id);
							// The reply state is reset right after building the request, so the
							// next comment is plain unless another row is tapped.
							comment_Id = myApplication.myDaldaVo.getId();
							comment_str = "";
						}
						try {
							AsyncTaskExecutor.executeConcurrently(new CommentTask(String.valueOf(System.currentTimeMillis())), url, jr);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(DeployDetailFragmentActivity.this, LoginActivity.class));
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open comment bar and clears the reply state. Otherwise it sends the
		// same result as the corner button. Returning true in both cases keeps the default back
		// handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (commentBar.getVisibility() == View.VISIBLE) {
					comment_Id = myApplication.myDaldaVo.getId();
					comment_str = "";
					commentEdit.setHint(R.string.bottom_comment_edit_ht);
					commentEdit.setText("");
					commentBar.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent();
					intent.putExtra("LikePosition", position);
					intent.putExtra("LikeId", dapei.getLike_id());
					intent.putExtra("LikesCount", dapei.getLikes_count());
					intent.putExtra("commentCount",dapei.getComments_count());
					intent.putExtra("is_following", dapei.getUser().getIs_following());
					setResult(300, intent);
					finish();
				}
			} catch (Exception e) {
				finish();
				LogUtils.e(e.getMessage(),e);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 搭配宝贝adapter
	class DapeiBabyAdapter extends BaseAdapter {
		// gridview中数量
		private int count;
		private ArrayList<Item> items;

		public DapeiBabyAdapter(ArrayList<Item> items) {
			super();
			this.items = items;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {

			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View view, ViewGroup parent) {
			try {
				if (view == null) {
					// A recycled cell view is reused when one is given. Only a missing view is
					// inflated.
					view = getLayoutInflater().inflate(R.layout.listitem_dapeibaby, null);
				}

				// Cells at positions 1 and 4 get a different background drawable.
				if (position == 1 || position == 4) {
					try {
						view.findViewById(R.id.listview_item_dapei_container).setBackgroundResource(R.drawable.dapeibaby_corners_buttom1);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
				ScaleImageView imageView = (ScaleImageView) view.findViewById(R.id.list_item_dapei_poster);
				TextView tvShopName = (TextView) view.findViewById(R.id.list_item_dapei_item_Shop_display_name);
				
				// A padded position past the end of items makes get throw. The empty catch then
				// leaves the cell's image and shop name unchanged.
				try {
					imageLoader.displayImage(items.get(position).getImg_normal_medium(), imageView, options, animateFirstListener);
					tvShopName.setText(items.get(position).getShop_display_name().trim());
				} catch (Exception e) {
					

				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return view;
		}

		/**
		 * Rounds the count up. For example, 2 items give a count of 3 with grid_center hidden, 5
		 * give 6, and 9 give 6 with the find-more row shown. With 0 items the count is 0 and no
		 * visibility changes.
		 */
		public void addItems(ArrayList<Item> item) {
			items.addAll(item);
			count = items.size();
			if (count > 0 && count <= 3) {
				grid_center.setVisibility(View.GONE);
				count = 3;
			} else if (count > 3 && count <= 6) {
				grid_center.setVisibility(View.VISIBLE);
				count = 6;
			} else if (count > 6) {
				grid_center.setVisibility(View.VISIBLE);
				count = 6;
				dapei_findbaby.setVisibility(View.VISIBLE);
			}
			try {
				dapei_findbaby.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The whole list is sent as a Serializable, not just the six cells shown.
						bundle.putSerializable("Items", items);
						intent.setClass(DeployDetailFragmentActivity.this, DeployBabyFragmentActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
		/**
		 * Writes back the values returned by BabyDetailFragmentActivity for the item the user
		 * opened. The position comes from DapeiSelectedPosition.
		 */
		public void setSomeData(int position,String like_id,String like_count,String comment_count){
		    items.get(position).setLike_id(like_id);
		    items.get(position).setLikes_count(like_count);
		    items.get(position).setComments_count(comment_count);
		}
		/**
		 * Appends without recomputing count, so getCount does not change.
		 */
		public void addItem(Item item){
			
			items.add(item);
		}
	}

	// 对应jsonrequestdata
	private String generateJsonRequest(String item_id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value("Item");
			js.key("target_id").value(item_id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(),e);
		}
		return js.toString();
	}

	/**
	 * Builds {"comment":{"target_type":"Item","target_id":…,"comment":…}} for a plain comment.
	 */
	private String generateCommentJsonRequest(String post_id, String comment) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("Item");
			js.key("target_id").value(post_id);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(),e);
		}
		return js.toString();
	}

	/**
	 * Same as the plain comment body, plus "tuid" set to the id of the user being replied to.
	 */
	private String generateCommentJsonRequest(String post_id, String comment, String id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("Item");
			js.key("target_id").value(post_id);
			js.key("comment").value(comment);
			js.key("tuid").value(id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(),e);
		}
		return js.toString();
	}

	public String getDapeiId() {
		return dapei.getDapei_id();
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	/**
	 * Sends the follow request as a POST with an empty body. A parsed "result" of 0 counts as
	 * success. A null response or a parse failure leaves resultInt at -1, which reverts the
	 * follow.
	 */
	private class AddTask extends AsyncTask<String, Integer, String> {

		@SuppressWarnings("unused")
		private String name;

		public AddTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected String doInBackground(String... arg0) {
			return HttpJSONParse.connectionForPostResult(arg0[0], "");
		}

		@Override
		protected void onPostExecute(String result) {
			int resultInt = -1;
			try {
				if (result != null)
					resultInt = new JSONObject(result).getInt("result");
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(),e);
			}
			// 没有关注上：退回关注按钮
			if (resultInt != 0) {
				dapei.getUser().setIs_following("0");
				dapeiFollowButton.setVisibility(View.VISIBLE);
				dapeiunFollowButton.setVisibility(View.GONE);
			}
		}
	}

	// 评论
	private class CommentTask extends AsyncTask<String, Integer, String> {

		@SuppressWarnings("unused")
		private String name;

		public CommentTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected String doInBackground(String... arg0) {
			return HttpJSONParse.connectionForPostResult(arg0[0], arg0[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						// The divider appears only when likes exist as well, matching the rule
						// findView uses to hide it.
						if (like_count != 0) {
							findViewById(R.id.deploy_line).setVisibility(View.VISIBLE);
						}

						deploy_comment_list.setVisibility(View.VISIBLE);
						comment_count = comment_count + 1;
						dapei.setComments_count("" + comment_count);
						newCommentCount.setText("" + comment_count);
						// The first comment on a Dapei with no likes makes the hidden
						// likes-and-comments block visible again.
						if (comment_count == 1)
							deploy_like_and_follow.setVisibility(View.VISIBLE);
						// Reloads the comment list from the server instead of inserting the new
						// comment locally.
						upDataDownView();
					} else {
						showShortToast("评论失败");
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
		}
	}

	// 搭配宝贝Adapter Data
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Item>> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected ArrayList<Item> doInBackground(String... arg0) {
			// HttpJSONParse.getLoving returns the linked items, or null, which leaves the grid
			// untouched.
			return HttpJSONParse.getLoving(arg0[0], 3);
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			if (result != null && loading != null)
				loading.dismiss();
			if (result != null)
				dapeiBabyAdapter.addItems(result);
			// notifyDataSetChanged runs even for a null result, but only a non-null result
			// dismisses the dialog.
			dapeiBabyAdapter.notifyDataSetChanged();
		}
	}

	// detail Items
	private class ContentTask1Comment extends AsyncTask<String, Integer, String> {

		@SuppressWarnings("unused")
		private String name;

		public ContentTask1Comment(String name) {
			super();
			this.name = name;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForResult(arg0[0]);
				// the query string carries the access token, so it is left out of the log
				DLogUtil.syso("comment item-----"+arg0[0].split("\\?")[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (loading != null)
				loading.dismiss();
			if (result != null) {
				// This local string holds the nested "dapei" JSON text and shadows the dapei field
				// inside this method.
				String dapei = null;
				try {
					dapei = new JSONObject(result).getString("dapei");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONObject myJSON = null;

				ArrayList<User> mUser = new ArrayList<User>();
				ArrayList<Comment> mComment = new ArrayList<Comment>();
				if (dapei != null) {
					try {
						myJSON = new JSONObject(dapei);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (myJSON != null) {
						try {

							// The server counts replace the local ones, so later increments start
							// from the server values.
							like_count = Integer.parseInt(myJSON.getString("likes_count"));
							comment_count = Integer.parseInt(myJSON.getString("comments_count"));
							try {
								if (like_count == 0 && comment_count == 0) {
									deploy_like_and_follow.setVisibility(View.GONE);
								} else {
									deploy_like_and_follow.setVisibility(View.VISIBLE);
									comment_LikesCount.setText(" " + like_count);
									newCommentCount.setText(" " + comment_count);
								}
							} catch (Exception e) {
								LogUtils.e(e.getMessage(),e);
							}

						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
						try {
							JSONArray userArray;
							userArray = myJSON.getJSONArray("likes");
							JSONObject jsonObject;
							// Each entry is read as a string and parsed again into an object. A
							// missing key throws, ends the loop, and keeps the users read so far.
							for (int i = 0; i < userArray.length(); i++) {
								jsonObject = new JSONObject(userArray.getString(i));
								User user = new User();
								user.setUser_id(jsonObject.getString("user_id"));
								user.setAvatar_img_small(jsonObject.getString("avatar_img_small"));
								mUser.add(user);
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
						try {
							// Clearing before adding makes a refresh replace the liker list
							// instead of appending to it.
							gridAdapter.cleanItem();
							gridAdapter.addItems(mUser);
							gridAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
						try {
							// 处理评论的json，获取文本和userId,name
							if (myJSON.has("comments")) {
								try {
									JSONArray commentArray;
									commentArray = myJSON.getJSONArray("comments");
									JSONObject jsonObject;
									for (int i = 0; i < commentArray.length(); i++) {
										Comment comment = new Comment();
										jsonObject = new JSONObject(commentArray.getString(i));
										comment.setUser_name(jsonObject.getString("user_name"));
										comment.setUser_img_small(jsonObject.getString("user_img_small"));
										comment.setUser_id(jsonObject.getString("user_id"));
										comment.setId(jsonObject.getString("id"));
										comment.setCreated_at(jsonObject.getString("created_at"));
										comment.setComment(jsonObject.getString("comment"));
										mComment.add(comment);
									}
								} catch (Exception e) {
									LogUtils.e(e.getMessage(),e);
								}
								// The adapter is set again on every refresh after its list is
								// replaced.
								comment_adapter.cleanList();
								comment_adapter.addItems(mComment);
								deploy_comment_list.setAdapter(comment_adapter);
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}

					}
				}
			}
		}
	}

	@SuppressLint("ViewHolder")
	class DapeiDetailGridAdapter extends BaseAdapter {
		private int count;
		private ArrayList<User> gridItems;

		public DapeiDetailGridAdapter(ArrayList<User> gridItems) {
			super();
			this.gridItems = gridItems;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setCount(int count) {
			this.count = count;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				// A new view is inflated for every position, and the recycled view argument is
				// ignored.
				view = getLayoutInflater().inflate(R.layout.commondapei_gridadapter, null);
				ImageView imagePoster = (ImageView) view.findViewById(R.id.dapei_detail_grid);
				View daren = view.findViewById(R.id.find_daren);
				// 点击查看所有喜欢
				if (position == 6) {
					imagePoster.setImageResource(R.drawable.more_icon);
					imagePoster.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
						    Intent intent = new Intent(DeployDetailFragmentActivity.this, DetailallLikesActivity.class);
							intent.putExtra("object", "dapei");
							intent.putExtra("id", dapei.getDapei_id());
							startActivity(intent);
						}
					});
				} else {
					try {
						daren.setVisibility(View.GONE);
					    // The badge starts hidden and shows only for a level that parses above 1.
					    if (Integer.parseInt(gridItems.get(position).getLevel())>1){
					        daren.setVisibility(View.VISIBLE);
					    }
					} catch (Exception e) {
					    e.printStackTrace();
					}
					
					imageLoader.displayImage(gridItems.get(position).getAvatar_img_small(), imagePoster, options, animateFirstListener);
					imagePoster.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(DeployDetailFragmentActivity.this, OthersHomepageActivity.class);
							intent.putExtra("UserId", gridItems.get(position).getUser_id());
							intent.putExtra("UserName", gridItems.get(position).getDisplay_name());
							startActivity(intent);
						}
					});
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return view;
		}

		/**
		 * For example, 9 users give a count of 7, and 5 users give 5.
		 */
		public void addItems(ArrayList<User> item) {
			gridItems.addAll(item);
			setCount(gridItems.size());
			if (gridItems.size() > 7) {
				setCount(7);
			}
		}

		/**
		 * Called after an unlike. If the first avatar is the current user's, as LikeTask puts it
		 * there, it is removed locally. Otherwise the grid is cleared and the liker list is
		 * fetched again with GridPhoTask.
		 */
		public void removeFrist() {
			if (gridItems != null && gridItems.size() >= 1) {
				if (gridItems.get(0).getUser_id().equals(myApplication.myDaldaVo.getId())) {
					gridItems.remove(0);
					setCount(gridItems.size());
					if (gridItems.size() >= 8) {
						setCount(7);
					}

					notifyDataSetChanged();
				} else {
					String phoUrl = "http://www.fashion-app.example:8080/items/" + dapei.getDapei_id() + "/liked_users.json?page=1";
					try {
						gridAdapter.cleanItem();
						AsyncTaskExecutor.executeConcurrently(new GridPhoTask(String.valueOf(System.currentTimeMillis())), phoUrl);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}

				}
			}
		}

		public void addItem(User item) {
			// The new avatar goes in at index 0, which is the spot removeFrist checks on unlike.
			gridItems.add(0, item);
			setCount(gridItems.size());
			if (gridItems.size() >= 8) {
				setCount(7);
			}
		}

		public void cleanItem() {
			if (!gridItems.isEmpty()) {
				gridItems.clear();
			}
		}
	}

	/**
	 * Shows at most three comments. When more exist, a fourth row links to the full comment
	 * screen. The count is 0 to 3, or 4 when there are more than three.
	 */
	class DeployCommentListViewAdapter extends BaseAdapter {

		private ArrayList<Comment> items;
		private TextView moreShopText;
		private int count;
		private int addCount = 1;

		public DeployCommentListViewAdapter(ArrayList<Comment> items) {

			count = 0;
			this.items = items;
		}

		@Override
		public int getCount() {

			return count;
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
		public View getView(final int position, View view, ViewGroup parent) {

			// Because the count is at most 4, only position 3 takes this branch, and it becomes
			// the more row.
			if (count > 3 && position > 2) {
				view = View.inflate(DeployDetailFragmentActivity.this, R.layout.brand_detail_moreshop, null);
				moreShopText = (TextView) view.findViewById(R.id.list_item_search_shop_more);
				moreShopText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DeployDetailFragmentActivity.this, CommonCommentActivity.class);

						intent.putExtra("dapeiId", dapei.getDapei_id());
						intent.putExtra("type", "dapei");
						// Request 101 comes back to onActivityResult, which refreshes the comments
						// when "commentTag" is 1.
						startActivityForResult(intent, 101);
					}
				});

				if (addCount == 0) {
					moreShopText.setText("");
					moreShopText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
				}
				view.setVisibility(View.VISIBLE);
				if (position <= 2) {
					view.setVisibility(View.GONE);
				}
			} else {
				view = getLayoutInflater().inflate(R.layout.listview_item_comment2, null);
				RelativeLayout view_comment = (RelativeLayout) view.findViewById(R.id.list_comment_view);
				view_comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
					    try {
						if (myApplication.myDaldaVo.isAccessTokenExist()) {

							// Tapping your own comment opens DeleteCommentActivity with that
							// comment's delete URL, through the same request 101 refresh path.
							// Tapping someone else's comment sets up a reply.
							if (items.get(position).getUser_id().equals(myApplication.myDaldaVo.getId())) {
							    try {
								Intent intent = new Intent(DeployDetailFragmentActivity.this, DeleteCommentActivity.class);
								intent.putExtra("delete_url", "http://www.fashion-app.example:8080/comments/" + items.get(position).getId() + ".json?token=" + myApplication.myDaldaVo.getAccessToken());

								startActivityForResult(intent, 101);
							    } catch (Exception e) {
								LogUtils.e(e.getMessage(),e);
							    }
							} else {

								// 作为类成员变量
								comment_Id = items.get(position).getUser_id();
								// The prefix holds the quoted user name followed by a colon. It is
								// shown as the hint and prepended to the reply when sent.
								comment_str = "回复\"" + items.get(position).getUser_name() + "\"" + ":";
								commentEdit.setHint(comment_str);

								addCount = 1;
								// This reuses the comment button handler to open the bar and
								// keyboard.
								comment.performClick();
							}
						} else {
							showShortToast("尚未登录");
							startActivity(new Intent(DeployDetailFragmentActivity.this, LoginActivity.class));
						}
				   } catch (Exception e) {
					    LogUtils.e(e.getMessage(),e);
				    }
					}
				});
				ImageView head = (ImageView) view.findViewById(R.id.list_item_comment_head);

				try {

					imageLoader.displayImage(items.get(position).getUser_img_small(), head, options, animateFirstListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(DeployDetailFragmentActivity.this, OthersHomepageActivity.class);
						intent.putExtra("UserId", items.get(position).getUser_id());
						intent.putExtra("UserName", items.get(position).getUser_name());
						startActivity(intent);
					}
				});
				TextView name = (TextView) view.findViewById(R.id.list_item_comment_name);
				TextView time = (TextView) view.findViewById(R.id.list_item_comment_time);
				TextView content = (TextView) view.findViewById(R.id.list_item_comment_content);
				try {
					// Falls back to getCreated_time when relative formatting throws. Any failure
					// there is only printed.
					time.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
				} catch (Exception e) {
					try {
						time.setText(items.get(position).getCreated_time());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				try {
					name.setText(items.get(position).getUser_name());
					content.setText(items.get(position).getComment());
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
				
			}
			return view;
		}

		/**
		 * For example, 7 comments give a count of 4, 2 give 2, and none give 0. The stored list is
		 * cleared first, so each call replaces the list.
		 */
		public void addItems(ArrayList<Comment> item) {

			if (item.size() <= 3) {
				count = item.size();
			} else {
				count = 4;
			}
			if (!items.isEmpty()) {
				items.clear();
			}
			items.addAll(item);
		}

		public void cleanList() {
			if (!items.isEmpty()) {
				items.clear();
			}
		}
	}

	/**
	 * 喜欢人数的相片
	 **/
	private class GridPhoTask extends AsyncTask<String, Integer, ArrayList<User>> {

		@SuppressWarnings("unused")
		private String name;

		public GridPhoTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected ArrayList<User> doInBackground(String... arg0) {
			return HttpJSONParse.getUser(arg0[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			if (result != null && loading != null)
				loading.dismiss();
			if (result != null)
				gridAdapter.addItems(result);
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * like
	 **/
	private class LikeTask extends AsyncTask<String, Integer, String> {

		@SuppressWarnings("unused")
		private String name;

		public LikeTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected String doInBackground(String... arg0) {

			return HttpJSONParse.connectionForPostResult(arg0[0], arg0[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both like buttons are enabled again whatever the outcome, since onPostExecute runs
			// on the main thread.
			likedCoreBt.setEnabled(true);
			defaultLike.setEnabled(true);
			if (result != null) {
				if (loading != null)
					loading.dismiss();
				try {
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						// The like id the server returns is kept, so a later unlike through
						// defaultLike can address it.
						String id = new JSONObject(result).getJSONObject("like").getString("id");
						dapei.setLike_id(id);
						defaultLike.setVisibility(View.GONE);
						detailLikedRl.setVisibility(View.VISIBLE);
						// animation
						likedCoreBt.setBackgroundResource(R.drawable.detail_liked_core);
						Animation heartbeatLike = AnimationUtils.loadAnimation(DeployDetailFragmentActivity.this, R.anim.heartbeat_like2);
						heartbeatLike.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								likedCoreBt.setBackgroundResource(R.drawable.detail_liked_core);
								
							}
						});
						likedCoreBt.startAnimation(heartbeatLike);
						// 添加自己的头像，喜欢人数加1
						like_count = like_count + 1;
						// Stored with a leading space, for example " 6". findView trims before
						// parsing, so the value still parses if it comes back.
						dapei.setLikes_count(" " + like_count);
						comment_LikesCount.setText(" " + like_count);
						User user = new User();
						user.setUser_id(myApplication.myDaldaVo.getId());
						user.setAvatar_img_small(myApplication.myDaldaVo.getHeadUrl());
						user.setLevel(myApplication.myDaldaVo.getUserLevel());
						// Puts the user's own avatar first, with their level, so removeFrist can
						// take it out again on unlike.
						gridAdapter.addItem(user);
						gridAdapter.notifyDataSetChanged();
						
						if (like_count == 1) 
							deploy_like_and_follow.setVisibility(View.VISIBLE);
					} else if (resultInt == 1) {
						String error = new JSONObject(result).getString("error");
						showShortToast(error);
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
		}
	}

	private class UnLikeTask extends AsyncTask<String, Integer, String> {

		@SuppressWarnings("unused")
		private String name;

		public UnLikeTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected String doInBackground(String... arg0) {

			String result = null;
			try {
				// The unlike request is sent as a plain GET through connectionForResult.
				result = HttpJSONParse.connectionForResult(arg0[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			likedCoreBt.setEnabled(true);
			defaultLike.setEnabled(true);
			if (result != null) {
				if (loading != null)
					loading.dismiss();
				try {
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						// Setting the like id back to "0" makes the next tap on either like button
						// send a like.
						dapei.setLike_id("0");
						defaultLike.setVisibility(View.VISIBLE);
						detailLikedRl.setVisibility(View.GONE);
						like_count = like_count - 1;
						dapei.setLikes_count(" " + like_count);

						comment_LikesCount.setText(" " + like_count);
						// 去掉自己
						if (like_count == 0 && comment_count == 0) {
							deploy_like_and_follow.setVisibility(View.GONE);
						}
						gridAdapter.removeFrist();
					} else if (resultInt == 1) {
						String error = new JSONObject(result).getString("error");
						showShortToast(error);
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
		}
	}

	/***
	 * Gridview 查看宝贝
	 */
	private int DapeiSelectedPosition = 0;

	public String shareImgurl;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			try {
				int tag =data.getIntExtra("commentTag", 0);
				if (tag == 1) {
					upDataDownView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break; 
		case 1001:
		    try {
		String like_id = data.getStringExtra("LikeId");
		String like_count = data.getStringExtra("LikesCount");
		// These extras are read with the keys "LikeId", "LikesCount" and "CommentCount" from the
		// item detail screen.
		String comment_count =data.getStringExtra("CommentCount");
		dapeiBabyAdapter.setSomeData(DapeiSelectedPosition, like_id, like_count, comment_count);
            } catch (Exception e) {
            e.printStackTrace();
        }
		break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	final View.OnClickListener shareOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
            try {
			Intent intent = new Intent(DeployDetailFragmentActivity.this, ShareViewActivity.class);
			// Sends the share URL, title, description and share image, along with the type marker
			// "dapei", to ShareViewActivity.
			intent.putExtra("SHAREURL", dapei.getShare_url());
			intent.putExtra("SHARETITLE", dapei.getTitle());
			intent.putExtra("SHAREDESC", dapei.getDesc());
			intent.putExtra("SHAREIMAGEURL", dapei.getShare_img());
			intent.putExtra("EXTRA_THING", "dapei");
			startActivity(intent);
            } catch (Exception e) {
          e.printStackTrace();
     	}
		}
	};

	/**
	 * Fetches a Dapei by URL when the activity starts with position -1, then runs the same setup
	 * sequence as the direct path.
	 */
	private class DapeiTask extends AsyncTask<String, Integer, Dapei> {

		@SuppressWarnings("unused")
		private String name;

		public DapeiTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected Dapei doInBackground(String... arg0) {
			return HttpJSONParse.getOneDapei(arg0[0]);
		}

		@Override
		protected void onPostExecute(final Dapei result) {
			// With a null result the dialog stays up, but the content is still shown. The setup
			// calls then hit their own catches on the null dapei.
			if (result != null && loading != null)
				loading.dismiss();
			scrollView.setVisibility(View.VISIBLE);
			try {
				dapei = result;
				findView();
				setAdapter();
				setListener();
			} catch (Exception e) {
			    try {
				LogUtils.e(e.getMessage(),e);
					// If the setup sequence throws, it is logged and the same three calls are
					// queued once more through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dapei = result;
							findView();
							setAdapter();
							setListener();
						}
					});
				
			    } catch (Exception e1) {
				LogUtils.e(e1.getMessage(),e1);
			}
			}
		}
	}
}

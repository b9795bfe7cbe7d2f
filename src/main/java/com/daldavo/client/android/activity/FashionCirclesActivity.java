/*
 * Shows the signed-in user's feed as a list. Each entry is a Discount, Item or Post notification,
 * and the list sits under a header with the user's background, avatar, name and description.
 * ContentTask appends pages as the list scrolls to its end, and a pull-down on the header starts
 * ContentTask1, which replaces the first page. The row popup and the comment bar send likes,
 * unlikes and comments, after which getNotifyTask fetches one entry again and swaps it into the
 * list. An empty first page shows recommended people and brands instead. The shared `items` list,
 * the row indices `pop_position`, `pop_position1` and `seletePosition`, and the profile held in
 * `myApplication.myDaldaVo` tie these pieces together.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Brand;
import com.daldavo.client.android.entity.Comment;
import com.daldavo.client.android.entity.FashionCircles;
import com.daldavo.client.android.entity.FashionCircles.Notifications;
import com.daldavo.client.android.entity.MasterUser;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.fragmentactivity.BrandDetailsFragmentActivity;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.userself.UpdateBgActivity;
import com.daldavo.client.android.userself.UserPageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.CircleAnimation;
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
 * Both listener interfaces are attached to the same list in onCreate: scroll callbacks drive
 * paging and the back-to-top button, and touch callbacks drive the pull-down refresh on the
 * header.
 */
public class FashionCirclesActivity extends BaseActivity implements AbsListView.OnScrollListener,View.OnTouchListener{
	
	@ViewInject(R.id.fashion_circles_listview)
	private ListView mlistview;
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	/** 没有数据时显示的层 */
	@ViewInject(R.id.more_search_no_result)
	private View searchNoResult;
	/**
	 * Has no list of its own; it reads and changes the activity's `items` field directly.
	 */
	private FashionCirclesAdapter facAdapter;
	/**
	 * Built again by initPopuptWindow each time a row's popup button is tapped, so it always
	 * belongs to the latest tapped row; the like tasks and popup buttons dismiss it.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Given state 2 when a next page is requested and state 0 when a load returns no entries.
	 */
	private ListViewFooterLinearLayout mFooterView;
	private View mHeaderView;
	private LoadingProcessDialog loading;
	private BaseApplication myApplication;
	private DisplayMetrics dm;
	
	private CircleImageView head;
	private ScaleImageView bg;
	private TextView tv_name;
	private TextView user_desc;
	/**
	 * One-based page number of the feed. It is incremented before each load-more request and reset
	 * to 1 only by a refresh that returns entries; ContentTask also checks it so that only an
	 * empty first page swaps in the recommendation grids.
	 */
	private int page = 1;
	/**
	 * Set by onScroll when the last adapter row is on screen, then read and cleared by
	 * onScrollStateChanged, so each pass to the bottom starts at most one page request.
	 */
	boolean isLastRow = false;
	private String token;
	private String userId;
	/**
	 * Mirrors the latest state passed to onScrollStateChanged.
	 */
	int currentScrollState ;
	/**
	 * True while further pages may exist. An empty page sets it false, which stops load-more
	 * requests; a successful refresh sets it true again.
	 */
	private boolean footerState;
	/**
	 * Sent as the avatar bytes, next to update_bg, in the profile update built in
	 * onActivityResult.
	 */
	private Bitmap update_head;
	private Bitmap update_bg;
	/**
	 * Cache folder for the profile images. onCreate appends the access token as a subfolder, and
	 * GetUserTask1 and GetUserTask3 save the avatar and background there under headName and
	 * bgName.
	 */
	String file = Environment.getExternalStorageDirectory()+"/sjb/cache/";
	String headName = "head";
	String bgName = "bg";
	/**
	 * Row whose popup is currently shown, or -1 when none is. Tapping the popup button of that
	 * same row again closes the popup instead of reopening it.
	 */
	private int pop_position = -1;
	/**
	 * Row that a like, unlike or comment acts on. It is set by the popup button and by replies to
	 * preview comments; LikeTask and UnLikeTask change this row, and CommentTask copies it into
	 * seletePosition to refresh it.
	 */
	private int pop_position1 = -1;
	/**
	 * Id of the feed entry a new comment is sent to, used as target_id in the request body.
	 */
	private String items_id;
	/**
	 * User id of the person being answered. When it equals the signed-in user's id, the send
	 * button posts a plain comment with no tuid and no reply prefix.
	 */
	private String comment_id;
	private EditText commentEdit;
	private ImageView commentSend;
	private ImageView commentDisappear;
	private View commentBar;
	/**
	 * Reply prefix with the quoted author's name. It is shown as the hint and put in front of the
	 * text only when answering someone else's comment.
	 */
	private String comment_str = "";
	/**
	 * Index in `items` that getNotifyTask overwrites. It is set when a row opens a detail or
	 * comment screen with request code 101, and after a comment is posted.
	 */
	private int seletePosition = -1;
	/**
	 * Type string of the targeted entry ("Discount", "Item" or "Post"), sent as target_type in
	 * both comment and like requests.
	 */
	private String commentType;
	private GridView people_grid;
	private GridView brand_grid;
	private PeopleAdapter peopleAdapter;
	private BrandAdapter brandAdapter;
	/** 回到顶部按钮 **/
	@ViewInject(R.id.scroll_to_top)
	private View scrollToTop;
	
	/**
	 * Jumps the list to the header row and hides the button, which onScroll shows again once more
	 * than nine rows have been reached.
	 */
	@OnClick (R.id.scroll_to_top)
	 public void mListViewScrollToTop(View view){
		try {
			mlistview.requestFocusFromTouch();
			mlistview.setSelection(0);
			scrollToTop.setVisibility(View.GONE);
			try {
				//切换一次stackFromBottom，强制列表回到顶部
				if (!mlistview.isStackFromBottom())
				{
					mlistview.setStackFromBottom(true);
				}
				mlistview.setStackFromBottom(false);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
	}
	
	/**
	 * The one list behind the feed adapter. ContentTask appends pages, ContentTask1 clears and
	 * refills it, getNotifyTask replaces one entry, and the like tasks change entries in place;
	 * all of these run on the main thread in onPostExecute.
	 */
	private ArrayList<Notifications> items = new ArrayList<Notifications>();
	
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * 监听背景按钮->修改背影照片
	 */
	private final OnClickListener updateBgClickListener = new OnClickListener() {
		public void onClick(View v) {
			final Intent intent = new Intent(FashionCirclesActivity.this, UpdateBgActivity.class);
	        intent.putExtra("set", UpdateBgActivity.SET_BG);
	        startActivityForResult(intent, 1);
		}
	};
	/** 加载顶部图片,圆形的 */
	private ImageView circle1;
	/** 找达人 */
	private View find_daren;
	
	/**
	 * Setup runs only when an access token exists. Without one, the list and the empty view both
	 * stay hidden, no listeners are set and nothing is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fashion_circles);
		
		try {
			// ScreenW must be known before setView, which sizes the background image from it; dm
			// is later used for the popup offsets.
			ScreenW = DeviceInfoUtil.getDensityWidth(FashionCirclesActivity.this);
			dm = getResources().getDisplayMetrics();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The header is inflated before injection and before setView, because setView and the
		// listeners read views inside it.
		mHeaderView = getLayoutInflater().inflate(R.layout.my_fashion_headview, null);
		ViewUtils.inject(this);
		ViewUtils.inject(mHeaderView);
		//将listview隐藏，等待加载完成再显示
		mlistview.setVisibility(View.GONE);
		searchNoResult.setVisibility(View.GONE);
		myApplication = (BaseApplication)getApplication();
		if (myApplication.myDaldaVo.isAccessTokenExist()) {
			token = myApplication.myDaldaVo.getAccessToken();
			userId = myApplication.myDaldaVo.getId();
			// The cache folder is moved into a subfolder named by the access token, so each
			// signed-in account has its own cached images.
			file = Environment.getExternalStorageDirectory()+"/sjb/cache/"+myApplication.myDaldaVo.getAccessToken()+"/";
			// The loading dialog is dismissed by whichever task finishes the first page:
			// ContentTask, or PeopleContentTask when the first page is empty.
			loading = new LoadingProcessDialog(this);
			//显示正在加载
			loading.show();
		//初始化控件
		setView();
		//设置监听器
		setListener();
		//适配器实例化
		facAdapter = new FashionCirclesAdapter();
		mFooterView = new ListViewFooterLinearLayout(FashionCirclesActivity.this);
		
		// Header and footer are added before setAdapter and as non-selectable rows. The header is
		// therefore list row 0, so a firstVisibleItem of 0 means the header is at the top.
		mlistview.addFooterView(mFooterView, null, false);
		mlistview.addHeaderView(mHeaderView, null, false);
		footerState = true;
		
		mlistview.setOnScrollListener(this);
		mlistview.setOnTouchListener(this);
		// Records the header's full height once it has been measured as non-zero, then removes
		// itself. onTouch allows a pull only while the header's bottom is at least this height.
		mHeaderView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				//记录headView的初始高度
				if (mHeaderView.getMeasuredHeight() > 0) {
					headViewHeight = mHeaderView.getMeasuredHeight();
					mHeaderView.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
		});
		
		
		mlistview.setAdapter(facAdapter);
		// First page of the feed, with posts included; ContentTask appends whatever it returns to
		// `items`.
		String url = "http://www.fashion-app.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?show_post=true&page="+page+"&token="+token;
		try {
			// Tasks are named with the current time in milliseconds; the name is only stored in
			// the task.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),new String[]{url});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		}
	}
	
	/**
	 * Looks up the header and comment bar views, sets the background to screen width by half of
	 * it, and shows the profile images already stored in myDaldaVo. It then starts GetUserTask3 to
	 * refresh the profile from the server; GetUserTask3 redraws the same header views when it
	 * returns.
	 */
	private void setView(){
		try {
			/** 找达人 */
			find_daren = mHeaderView.findViewById(R.id.find_daren);
			circle1 = (ImageView)mHeaderView.findViewById(R.id.cicle_progress1);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		try {
			commentBar = findViewById(R.id.more_detail_comment_bar);
			commentEdit = (EditText) findViewById(R.id.comment_bar_edit);
			commentDisappear = (ImageView) findViewById(R.id.comment_bar_disappear);
			commentSend = (ImageView) findViewById(R.id.comment_bar_sendbutton);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		
		bg = (ScaleImageView)mHeaderView.findViewById(R.id.otheruser_avatar_background_imageView);
		head = (CircleImageView)mHeaderView.findViewById(R.id.userAvatar);
		tv_name = (TextView)mHeaderView.findViewById(R.id.user_name);
		user_desc = (TextView)mHeaderView.findViewById(R.id.user_desc);
		// Keeps a 2:1 box for the background, for example 720 by 360 on a screen 720 wide.
		bg.setImageWidth(ScreenW);
		bg.setImageHeight(ScreenW/2);
		try {
			if(StringUtils.isNotEmpty(myApplication.myDaldaVo.getBg_img())){
				imageLoader.displayImage(myApplication.myDaldaVo.getBg_img(), bg);
			}
			if(StringUtils.isNotEmpty(myApplication.myDaldaVo.getHeadUrl())){
				imageLoader.displayImage(myApplication.myDaldaVo.getHeadUrl(), head);
			}
			
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		try {
			String url = "http://www.fashion-app.example:8080/users/"+ userId+".json?token="+token;
			AsyncTaskExecutor.executeConcurrently(new GetUserTask3(String.valueOf(System.currentTimeMillis())),new String[]{url});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
	
       	try {
			tv_name.setText(myApplication.myDaldaVo.getName());
			user_desc.setText(myApplication.myDaldaVo.getDesc());
			try {
				// The "find" entry is shown only for a user level above 1. A missing or
				// non-numeric level makes parseInt throw, and the catch hides the entry.
				if(Integer.parseInt(myApplication.myDaldaVo.getUserLevel()) > 1){ /**找达人的显示吧*/
					find_daren.setVisibility(View.VISIBLE);
				}else{
					find_daren.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				try {
					find_daren.setVisibility(View.GONE);
				} catch (Exception e1) {
				}
				LogUtils.e(e.getMessage(),e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
        
	}
	/**
	 * 发表评论
	 */
	public void setComments(){
		// Callers set items_id, comment_id and commentType around this call; it only reveals the
		// bar and the keyboard, or sends a user without a token to LoginActivity.
		if (myApplication.myDaldaVo.isAccessTokenExist()) {
				commentBar.setVisibility(View.VISIBLE);
				commentEdit.setFocusable(true);
				commentEdit.setFocusableInTouchMode(true);
				commentEdit.requestFocus();
				InputMethodManager inputManager =(InputMethodManager)  
			    getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentEdit, 0);
			} else {
				showShortToast("尚未登录");
				Intent mIntent = new Intent(FashionCirclesActivity.this,LoginActivity.class);
				startActivity(mIntent);
			}
	}
	/**
	 * Must run after setView, because every view it wires (avatar, background, comment bar
	 * buttons) is a field assigned there.
	 */
	private void setListener(){
		//监听头像 -> 点击进入用户页面
		head.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The avatar stays disabled until GetUserTask returns, and its onPostExecute
				// enables it again in every branch, so repeated taps cannot start several lookups
				// at once.
				head.setEnabled(false);
				String url = "http://www.fashion-app.example:8080/users/"+ userId+".json?token="+token;
				try {
					AsyncTaskExecutor.executeConcurrently(new GetUserTask(String.valueOf(System.currentTimeMillis())),new String[]{url});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
		});
		//监听背景修改
		bg.setOnClickListener(updateBgClickListener);
		/** 监听评论条的叉叉 */
		commentDisappear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the bar throws away the typed text and restores the default hint, so a
				// later plain comment does not show an old reply prompt.
				commentEdit.setHint(R.string.bottom_comment_edit_ht);
				commentEdit.setText("");
				commentBar.setVisibility(View.GONE);
				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(commentDisappear.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
			}
		});
		commentSend.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Text is trimmed, so input made only of spaces counts as empty and is rejected
				// with a toast.
				String commentContent = commentEdit.getText().toString().trim();
				if(commentContent.equals("")){
					showShortToast("评论不能为空");
				}else{
					commentEdit.setHint(R.string.bottom_comment_edit_ht);
					commentEdit.setText("");
					commentBar.setVisibility(View.GONE);
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(commentSend.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					//请求
					String token = myApplication.myDaldaVo.getAccessToken();
					String url = "http://www.fashion-app.example:8080/comments.json?token="+token;
					String jr ="";
					try {
						// Sending to your own id gives a plain comment body. Otherwise the reply
						// prefix is put in front of the text and the author's id is sent as tuid,
						// for example a reply to Ann sends the prefix naming Ann followed by the
						// typed text.
						if(comment_id.equals(myApplication.myDaldaVo.getId())){
							jr = generateCommentJsonRequest1(commentType,items_id, commentContent);
						}else{
							commentContent = comment_str+commentContent;
							jr = generateCommentJsonRequest1(commentType,items_id, commentContent,comment_id);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						// CommentTask posts the body in params[1] to the URL in params[0]; if
						// building the body failed, jr is still empty.
						AsyncTaskExecutor.executeConcurrently(new CommentTask(String.valueOf(System.currentTimeMillis())),new String[]{url,jr});
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
			}
		});
	}
	
	/**
	 * The grids belong to the empty-feed view. Both adapters start with a count of 0 and fill only
	 * when PeopleContentTask and BrandContentTask return. A new pair of adapters is made each time
	 * an empty first page is seen.
	 */
	private void initGrid(){
		people_grid = (GridView)findViewById(R.id.people_grid);
		ArrayList<User> People_Items = new ArrayList<User>();
		peopleAdapter = new PeopleAdapter(People_Items);
		people_grid.setAdapter(peopleAdapter);
		brand_grid = (GridView)findViewById(R.id.brand_grid);
		ArrayList<Brand> Brand_Items = new ArrayList<Brand>();
		brandAdapter = new BrandAdapter(Brand_Items);
		brand_grid.setAdapter(brandAdapter);
	}
	
	@OnClick (R.id.sjb_left_corner)
	public void cancelButtonClick(View v){
		finish();
	}
	
	/**
	 * Any change of scroll state closes an open comment bar and discards its text. A next page is
	 * requested only when the last row was reached, the new state is fling or idle rather than
	 * touch-scrolling, and more pages may exist.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(commentBar.getVisibility() == View.VISIBLE){
			commentEdit.setHint(R.string.bottom_comment_edit_ht);
			commentEdit.setText("");
			commentBar.setVisibility(View.GONE);
			InputMethodManager mInputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		}
		// Example: the user drags to the last row and lifts the finger, the state becomes idle,
		// and page goes from 1 to 2 before the page-2 request is built.
		if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL && footerState) {
			mFooterView.setState(2);
			page++;
			String url = "http://www.fashion-app.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?show_post=true&page="+page+"&token="+token;
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),new String[]{url});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			 // Cleared so that the next page request again needs onScroll to report the last row.
			 isLastRow = false ;
		}
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			currentScrollState = SCROLL_STATE_FLING;
			break;

		case SCROLL_STATE_IDLE:
			currentScrollState = SCROLL_STATE_IDLE;
			break;

		case SCROLL_STATE_TOUCH_SCROLL:
			currentScrollState = SCROLL_STATE_TOUCH_SCROLL;
			break;

		default:
			break;
		}
		
	}
	/**
	 * Saves the first visible row for onTouch. The back-to-top button appears once first plus
	 * visible rows exceed 9, for example 5 + 6 = 11. totalItemCount counts the header and footer
	 * rows as well as the feed entries.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem1,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem1;
		try {
			if(firstVisibleItem1+visibleItemCount > 9){
				scrollToTop.setVisibility(View.VISIBLE);
			} else {
				scrollToTop.setVisibility(View.GONE);
			}
			if (firstVisibleItem1 + visibleItemCount == totalItemCount
					&& totalItemCount > 1) {
				isLastRow = true;
			}

		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}

	}
	
	/**
	 * Switches on requestCode alone. Code 1 is the background picker, code 101 is a return from a
	 * detail, comment or delete screen opened by a row, and code 111 is a return from
	 * UserPageActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
		case 1:
			try {
				// The picker returns the bitmap inside a nested Intent stored under "intent". A
				// cancelled picker gives null data, and the resulting exception is caught and
				// logged by the outer catch.
				final Intent intent = data.getExtras().getParcelable("intent");
		        Bitmap photo = intent.getExtras().getParcelable("data");
		        loading.show();
		        bg.setImageBitmap(photo);
		        update_bg = photo;
		        String username = myApplication.myDaldaVo.getName();
		        String usersign = myApplication.myDaldaVo.getDesc();
		        String usersex = myApplication.myDaldaVo.getIs_girl();
		        String userqq = myApplication.myDaldaVo.getQQ();
		        String useradd = myApplication.myDaldaVo.getUserCity();
		        byte[] bg_Bytes =BitmapTools.bitmapToBytes(update_bg);
		        byte[] photo_Bytes =BitmapTools.bitmapToBytes(update_head);
		        // Sends the whole profile again, with name, sex, QQ, city and description taken
		        // from myDaldaVo, plus both images marked as jpg. SavePhoContentTask uploads it
		        // and, on success, GetUserTask1 refreshes the cached images and closes the loading
		        // dialog.
		        MasterUser mas = new MasterUser(new MasterUser.UpdateUser(username,usersex,userqq,useradd,usersign),bg_Bytes,photo_Bytes,"jpg","jpg");
		        try {
		        	String jr = JacksonJsonUtil.beanToJson(mas);
		        	AsyncTaskExecutor.executeConcurrently(new SavePhoContentTask(String.valueOf(System.currentTimeMillis())),new String[]{jr});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
		        
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			break;
		case 101:
			try {
				String itemUrl;
				// Fetches only the selected entry again. The query parameter depends on the type:
				// discount_id for Discount, dapei_id for Item, and post_id for anything else;
				// getNotifyTask puts the result back at seletePosition.
				if(items.get(seletePosition).getType().equals("Discount")){
					itemUrl = "http://www.fashion-app.example:8080/users/"+myApplication.myDaldaVo.getId()+"/ssq.json?discount_id="+items.get(seletePosition).getId()+"&token="+token;
				}else if(items.get(seletePosition).getType().equals("Item")){
					itemUrl = "http://www.fashion-app.example:8080/users/"+myApplication.myDaldaVo.getId()+"/ssq.json?dapei_id="+items.get(seletePosition).getId()+"&token="+token;
				}else{
					itemUrl = "http://www.fashion-app.example:8080/users/"+myApplication.myDaldaVo.getId()+"/ssq.json?post_id="+items.get(seletePosition).getId()+"&token="+token;
				}
				try {
					AsyncTaskExecutor.executeConcurrently(new getNotifyTask(String.valueOf(System.currentTimeMillis())),new String[]{itemUrl});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			break;
		case 111:
			try {
				// Code 111 shows the profile images again, since UserPageActivity may have changed
				// them. If either URL is empty, the profile is fetched again through GetUserTask3.
				if(StringUtils.isNotEmpty(myApplication.myDaldaVo.getBg_img())){
					imageLoader.displayImage(myApplication.myDaldaVo.getBg_img(), bg);
				}
				if(StringUtils.isNotEmpty(myApplication.myDaldaVo.getHeadUrl())){
					imageLoader.displayImage(myApplication.myDaldaVo.getHeadUrl(), head);
				}
			} catch (Exception e1) {
				try {
					LogUtils.e(e1.getMessage(),e1);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
			try {
				if(StringUtils.isEmpty(myApplication.myDaldaVo.getBg_img()) || StringUtils.isEmpty(myApplication.myDaldaVo.getHeadUrl())){
					try {
						String url = "http://www.fashion-app.example:8080/users/"+ userId+".json?token="+token;
						AsyncTaskExecutor.executeConcurrently(new GetUserTask3(String.valueOf(System.currentTimeMillis())),new String[]{url});
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			try {
				tv_name.setText(myApplication.myDaldaVo.getName());
				user_desc.setText(myApplication.myDaldaVo.getDesc());
			} catch (Exception e) {
				try {
					String url = "http://www.fashion-app.example:8080/users/"+ userId+".json?token="+token;
					AsyncTaskExecutor.executeConcurrently(new GetUserTask3(String.valueOf(System.currentTimeMillis())),new String[]{url});
				} catch (Exception e1) {
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds {"comment":{"target_type":type,"target_id":dapeiId,"comment":comment}} for a plain
	 * comment.
	 */
	private String generateCommentJsonRequest1(String type, String dapeiId, String comment) {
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
			LogUtils.e(e.getMessage(),e);
		}
		return js.toString();
	}

	/** 回复他人的评论，带上被回复者的id */
	private String generateCommentJsonRequest1(String type, String dapeiId, String comment, String id) {
		// Same body as the three-argument form with an added "tuid" key holding the id of the user
		// being answered.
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
			LogUtils.e(e.getMessage(),e);
		}
		return js.toString();
	}

	/**
	 * Builds {"like":{"target_type":type,"target_id":itemId}}, which LikeTask posts to create a
	 * like.
	 */
	private String generateJsonRequest(String type, String itemId) {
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
			LogUtils.e(e.getMessage(),e);
		}
		return js.toString();
	}

	/**
	 * Adapter over the shared `items` list. getView inflates a fresh row on every call and picks
	 * the layout by type, with Discount using its own layout. The holder field is shared by the
	 * helper methods: setCommentData and setlikeCount work on the row that getView has just built,
	 * so they must be called inside getView after the holder is filled.
	 */
	class FashionCirclesAdapter extends BaseAdapter{
		/**
		 * Holder of the row most recently built by getView; setCommentData and setlikeCount read
		 * it.
		 */
		private ListViewHolder holder=null;
		
		public FashionCirclesAdapter(){
		}
		
		/**
		 * Builds a new popup for the row at pop_position1. The like icon counts as liked when
		 * like_id is non-null, non-empty and not "0". Tapping it then deletes that like, and
		 * otherwise posts a new one. The icon stays unclickable while a request runs and is
		 * enabled again by the task's delayed runnable.
		 */
		private void initPopuptWindow(){
			View popupWindow = LayoutInflater.from(FashionCirclesActivity.this).inflate(R.layout.fashion_pop, null);
			mPopupWindow = new PopupWindow(popupWindow,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// A transparent background drawable lets outside touches dismiss the popup.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
			
			final String like_id = items.get(pop_position1).getLike_id();
			final ImageView iv1 = (ImageView)popupWindow.findViewById(R.id.pop1);
			try {
				if(like_id!=null && !like_id.equals("0") && !StringUtils.isEmpty(like_id)){
					iv1.setImageResource(R.drawable.fashion_pop_liked);
				}else{
					iv1.setImageResource(R.drawable.fashion_pop_likese);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			
			ImageView iv2 = (ImageView)popupWindow.findViewById(R.id.pop2);
			ImageView iv3 = (ImageView)popupWindow.findViewById(R.id.pop3);
			iv1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(like_id!=null && !like_id.equals("0") && !StringUtils.isEmpty(like_id)){
						String url = "http://www.fashion-app.example:8080/social/likes/"+like_id+".json?token="+token;
						try {
							AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis()),iv1),new String[]{url});
							// Disabled only after the task has been started; if starting throws,
							// the catch enables the icon again.
							iv1.setClickable(false);iv1.setFocusable(false);
						} catch (Exception e) {
							iv1.setClickable(true);iv1.setFocusable(true);
							LogUtils.e(e.getMessage(),e);
						}
					}else{
						String url = "http://www.fashion-app.example:8080/social/likes.json?token="+token;
						String jr = generateJsonRequest(commentType, items.get(pop_position1).getId());
						try {
							AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System.currentTimeMillis()),iv1),new String[]{url,jr});
							iv1.setClickable(false);iv1.setFocusable(false);
						} catch (Exception e) {
							iv1.setFocusable(true);iv1.setClickable(true);
							LogUtils.e(e.getMessage(),e);
						}
					}
					
					
				}
			});
			// Comment button: opens the comment bar for a plain comment. comment_id is set to your
			// own id and the target is the row whose popup is open.
			iv2.setOnClickListener(new OnClickListener(){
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
		/**
		 * Opens the share screen with the entry's share URL, title, content and first photo.
		 * EXTRA_THING is "dapei" for Item, "brandNews" for Discount and "TNews" for any other
		 * type.
		 */
		final OnClickListener shareOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(FashionCirclesActivity.this, ShareViewActivity.class);
				intent.putExtra("SHAREURL", items.get(pop_position).getShare_url());
				intent.putExtra("SHARETITLE", items.get(pop_position).getTitle());
				intent.putExtra("SHAREDESC", items.get(pop_position).getContent());
				intent.putExtra("SHAREIMAGEURL", items.get(pop_position).getPhotos()[0].getImg_url());
				if(items.get(pop_position).getType().equals("Item")) {
					intent.putExtra("EXTRA_THING", "dapei");
				}else if(items.get(pop_position).getType().equals("Discount")) {
					intent.putExtra("EXTRA_THING", "brandNews");
				}else {
					intent.putExtra("EXTRA_THING", "TNews");
				}
				startActivity(intent);
				mPopupWindow.dismiss();
				pop_position = -1;
			}
		};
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
		 * The whole body sits in one try. If binding throws partway, the error is logged and the
		 * partly bound view is still returned.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				// Post and any unknown type share the Item layout, but only Discount, Item and
				// Post are bound below; any other type keeps only comments and counts.
				if(items.get(position).getType().equals("Discount")){
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem2, null);
				}else if(items.get(position).getType().equals("Item")){
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem, null);
				}else{
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem, null);
				}
				holder = new ListViewHolder();
				holder.mImageViewUserAvatar = (ImageView)convertView.findViewById(R.id.fashioncircles_listitem_userAvatar);
				holder.mImageViewImg = (ScaleImageView)convertView.findViewById(R.id.fashioncircles_listitem_img);
				holder.mTextViewUser = (TextView)convertView.findViewById(R.id.fashioncircles_li_user);
				holder.mTextViewUptime=(TextView)convertView.findViewById(R.id.fashioncircles_li_uptime);
				holder.mTextViewContent=(TextView)convertView.findViewById(R.id.fashioncircles_listitem_content);
				holder.mTextViewTitle=(TextView)convertView.findViewById(R.id.fashioncircles_listitem_title);
				holder.show_pop = (ImageView)convertView.findViewById(R.id.show_pop);
				holder.commentBar = (LinearLayout)convertView.findViewById(R.id.fashioncircles_likeandcomment);
				holder.item_likecount = (TextView)convertView.findViewById(R.id.dapei_detail_comment_LikesCount);
				holder.item_commentcount = (TextView)convertView.findViewById(R.id.dapei_detail_comment_newCount);
				holder.more_comment = (TextView)convertView.findViewById(R.id.fashion_more_comment);
				holder.comment_tv1 = (TextView)convertView.findViewById(R.id.comment_tv1);
				holder.comment_tv2 = (TextView)convertView.findViewById(R.id.comment_tv2);
				holder.comment_tv3 = (TextView)convertView.findViewById(R.id.comment_tv3);
				convertView.setTag(holder);
				
				// Discount rows send both the avatar and the image to the brand screen for who_id.
				// The more-comments link opens the comment screen with type "discount". All three
				// use code 101, so returning fetches this row again.
				if(items.get(position).getType().equals("Discount")){
					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar,options, animateFirstListener);
					holder.mImageViewUserAvatar.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(FashionCirclesActivity.this,BrandDetailsFragmentActivity.class);
							intent.putExtra("BrandId", items.get(position).getWho_id());
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg,options, animateFirstListener);
					holder.mImageViewImg.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(FashionCirclesActivity.this,BrandDetailsFragmentActivity.class);
							intent.putExtra("BrandId", items.get(position).getWho_id());
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					
					
					// The photo's width and height strings give ScaleImageView its size. A
					// non-numeric value throws into the outer catch and leaves the row partly
					// bound.
					holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth().trim()));
					holder.mImageViewImg.setImageHeight(Integer.parseInt(items.get(position).getPhotos()[0].getHeight().trim()));
					holder.mTextViewUser.setText(items.get(position).getWho());
					try {
						holder.mTextViewUptime.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
						holder.mTextViewUptime.setText(items.get(position).getCreated_at());
					}
					holder.mTextViewContent.setText(items.get(position).getContent());
					holder.mTextViewContent.setVisibility(View.VISIBLE);
					holder.mTextViewTitle.setText(items.get(position).getTitle());
					holder.mTextViewTitle.setVisibility(View.VISIBLE);
					
					holder.more_comment.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FashionCirclesActivity.this,CommonCommentActivity.class);
							intent.putExtra("dapeiId", items.get(position).getId());
							intent.putExtra("type", "discount");
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
				}else if(items.get(position).getType().equals("Item")){
					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar,options, animateFirstListener);
					holder.mImageViewUserAvatar.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(FashionCirclesActivity.this,OthersHomepageActivity.class);
							intent.putExtra("UserId", items.get(position).getWho_id());
							intent.putExtra("UserName", items.get(position).getWho());
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg,options, animateFirstListener);
					holder.mImageViewImg.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(FashionCirclesActivity.this, DeployDetailFragmentActivity.class);
							intent.putExtra("Position", -1);
							intent.putExtra("DapeiId",items.get(position).getId());
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					
					
					holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth().trim()));
					holder.mImageViewImg.setImageHeight(Integer.parseInt(items.get(position).getPhotos()[0].getHeight().trim()));
					holder.mTextViewUser.setText(items.get(position).getWho());
					try {
						holder.mTextViewUptime.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
						holder.mTextViewUptime.setText(items.get(position).getCreated_at());
					}
					try {
						holder.mTextViewContent.setText(items.get(position).getContent());
						holder.mTextViewContent.setVisibility(View.GONE);
						holder.mTextViewTitle.setVisibility(View.VISIBLE);
						holder.mTextViewTitle.setText(items.get(position).getTitle());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
					
					holder.more_comment.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FashionCirclesActivity.this,CommonCommentActivity.class);
							intent.putExtra("dapeiId", items.get(position).getId());
							intent.putExtra("type", "dapei");
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					
				} else if(items.get(position).getType().equals("Post")){
					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar,options, animateFirstListener);
					holder.mImageViewUserAvatar.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(FashionCirclesActivity.this,OthersHomepageActivity.class);
							intent.putExtra("UserId", items.get(position).getWho_id());
							intent.putExtra("UserName", items.get(position).getWho());
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg,options, animateFirstListener);
					holder.mImageViewImg.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							
							Intent intent = new Intent(FashionCirclesActivity.this,TShowWebViewActivity.class);
							intent.putExtra("title", items.get(position).getTitle());
							intent.putExtra("web_url", items.get(position).getShare_url());
							intent.putExtra("image_url", items.get(position).getPhotos()[0].getImg_url());
							startActivity(intent);
							
						}
					});
					
					
					holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth().trim()));
					holder.mImageViewImg.setImageHeight(Integer.parseInt(items.get(position).getPhotos()[0].getHeight().trim()));
					holder.mTextViewUser.setText(items.get(position).getWho());
					
					try {
						holder.mTextViewUptime.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
						try {
							holder.mTextViewUptime.setText(items.get(position).getCreated_at());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					try {
						holder.mTextViewContent.setText(items.get(position).getContent());
						if(StringUtils.isEmpty(items.get(position).getContent())){
							holder.mTextViewContent.setVisibility(View.GONE);
						} else {
							holder.mTextViewContent.setVisibility(View.VISIBLE);
						}
					} catch (Exception e1) {
						try {
							LogUtils.e(e1.getMessage(),e1);
						} catch (Exception e) {
						}
					}
					try {
						holder.mTextViewTitle.setVisibility(View.VISIBLE);
						holder.mTextViewTitle.setText(items.get(position).getTitle());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
					
					holder.more_comment.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FashionCirclesActivity.this,CommonCommentActivity.class);
							intent.putExtra("dapeiId", items.get(position).getId());
							intent.putExtra("type", "dapei");
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					
				}
				// Preview comments and counts are bound for every row type, after the
				// type-specific part.
				setCommentData(position);
				setlikeCount(position);
				// Records the row's type and index for the like and comment actions, then builds
				// the popup and shows it beside the button. The dip offsets are turned into pixels
				// with the screen density.
				holder.show_pop.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						commentType = items.get(position).getType();
						pop_position1 = position;
						try {
							initPopuptWindow();
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
						int offx = DisplayUtil.dip2px(-255, dm.density);
						int offy = DisplayUtil.dip2px(-36, dm.density);
						// Acts as a toggle: a second tap on the same row closes the popup and
						// clears pop_position; a tap on another row shows the new popup.
						if(pop_position != position){
							mPopupWindow.showAsDropDown(view,offx,offy);
							pop_position = position;
						}else{
							//同一个item的pop_position值是相同的，即pop_position == position
							mPopupWindow.dismiss();
							pop_position = -1;
						}
					}
				});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return convertView;
		}
		
		/**
		 * Missing or empty counts are shown as "0", and the like and comment bar is hidden only
		 * when both are zero. For example, likes "3" and comments "" shows the bar with 3 and 0.
		 */
		private void setlikeCount(int position){
			try {
				holder.commentBar.setVisibility(View.VISIBLE);
				String like_count = items.get(position).getLikes_count();
				String comment_count = items.get(position).getComments_count();
				if(like_count == null || StringUtils.isEmpty(like_count)){
					like_count = "0";
				}
				if(comment_count == null || StringUtils.isEmpty(comment_count)){
					comment_count = "0";
				}
				if(like_count.equals("0") && comment_count.equals("0")){
					holder.commentBar.setVisibility(View.GONE);
				}
				holder.item_likecount.setText(like_count);
				holder.item_commentcount.setText(comment_count);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
		/**
		 * Shows up to three preview comments in server order. Lengths 0 to 3 show that many lines
		 * with no more-comments link. Any longer array shows the first three and the link, which
		 * opens the full comment screen.
		 */
		private void setCommentData(final int position){
			try {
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
					setComment(holder.comment_tv1,comments[0]);
					holder.comment_tv1.setVisibility(View.VISIBLE);
					holder.comment_tv2.setVisibility(View.GONE);
					holder.comment_tv3.setVisibility(View.GONE);
					break;
				case 2:
					setComment(holder.comment_tv2,comments[1]);
					holder.comment_tv2.setVisibility(View.VISIBLE);
					
					setComment(holder.comment_tv1,comments[0]);
					holder.comment_tv1.setVisibility(View.VISIBLE);
					
					holder.comment_tv3.setVisibility(View.GONE);
					break;
				case 3:
					setComment(holder.comment_tv3,comments[2]);
					holder.comment_tv3.setVisibility(View.VISIBLE);
					
					setComment(holder.comment_tv2,comments[1]);
					holder.comment_tv2.setVisibility(View.VISIBLE);
					
					setComment(holder.comment_tv1,comments[0]);
					holder.comment_tv1.setVisibility(View.VISIBLE);
					break;

				default:
					if(comments.length > 2){
						setComment(holder.comment_tv1,comments[0]);
						setComment(holder.comment_tv2,comments[1]);
						setComment(holder.comment_tv3,comments[2]);
						holder.comment_tv1.setVisibility(View.VISIBLE);
						holder.comment_tv2.setVisibility(View.VISIBLE);
						holder.comment_tv3.setVisibility(View.VISIBLE);
						holder.more_comment.setVisibility(View.VISIBLE);
					}
					break;
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			try {
				// A tap on your own preview comment opens the delete screen with code 101, so the
				// row is fetched again afterwards. A tap on someone else's comment turns the bar
				// into a reply to that author. The array is read again at tap time and its length
				// checked before indexing.
				holder.comment_tv1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							Comment[] comments = items.get(position).getComments();
							if(comments.length != 0){
								if(comments[0].getUser_id().equals(myApplication.myDaldaVo.getId())){
									seletePosition = position;
									Intent intent = new Intent(FashionCirclesActivity.this,DeleteCommentActivity.class);
									intent.putExtra("delete_url", "http://www.fashion-app.example:8080/comments/"+comments[0].getId()+".json?token="+myApplication.myDaldaVo.getAccessToken());
									startActivityForResult(intent, 101);
								}else{
									pop_position1 = position;
									comment_id = comments[0].getUser_id();
									items_id = items.get(position).getId();
									comment_str = "回复\""+comments[0].getUser_name()+"\":";
									commentEdit.setHint(comment_str);
									commentType = items.get(position).getType();
									setComments();
								}
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
					}
				});
				
				holder.comment_tv2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							Comment[] comments = items.get(position).getComments();
							if(comments.length >= 2){
								if(comments[1].getUser_id().equals(myApplication.myDaldaVo.getId())){
									seletePosition = position;
									Intent intent = new Intent(FashionCirclesActivity.this,DeleteCommentActivity.class);
									intent.putExtra("delete_url", "http://www.fashion-app.example:8080/comments/"+comments[1].getId()+".json?token="+myApplication.myDaldaVo.getAccessToken());
									startActivityForResult(intent, 101);
								}else{
									pop_position1 = position;
									comment_id = comments[1].getUser_id();
									items_id = items.get(position).getId();
									comment_str = "回复\""+comments[1].getUser_name()+"\":";
									commentEdit.setHint(comment_str);
									commentType = items.get(position).getType();
									setComments();
								}
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
					}
					
				});
				holder.comment_tv3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							Comment[] comments = items.get(position).getComments();
							if(comments.length >= 3){
								if(comments[2].getUser_id().equals(myApplication.myDaldaVo.getId())){
									seletePosition = position;
									Intent intent = new Intent(FashionCirclesActivity.this,DeleteCommentActivity.class);
									intent.putExtra("delete_url", "http://www.fashion-app.example:8080/comments/"+comments[2].getId()+".json?token="+myApplication.myDaldaVo.getAccessToken());
									startActivityForResult(intent, 101);
								}else{
									pop_position1 = position;
									comment_id = comments[2].getUser_id();
									items_id = items.get(position).getId();
									comment_str = "回复\""+comments[2].getUser_name()+"\":";
									commentEdit.setHint(comment_str);
									commentType = items.get(position).getType();
									setComments();
								}
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
					}
					
				});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
		
		/**
		 * Name and text are HTML-escaped before being wrapped in font tags, so markup inside them
		 * is shown as text; a null name or text prints as "null" through String.valueOf.
		 */
		public void setComment(TextView textView,Comment comment){
			textView.setText(Html.fromHtml("<font color='#3f79aa'>"+TextUtils.htmlEncode(String.valueOf(comment.getUser_name()))+" : </font>" + "<font color='#000000'>"+TextUtils.htmlEncode(String.valueOf(comment.getComment()))+"</font>"));
		}
		
		/**
		 * Appends to the shared list; the caller must call notifyDataSetChanged afterwards.
		 */
		public void addItems(final ArrayList<Notifications> items1) {
			items.addAll(items1);
		}

		/**
		 * Empties the shared list, used before a refresh refills it.
		 */
		public void cleanItem() {
			if(!items.isEmpty())
				items.clear();
		}
		
		/**
		 * View references for one row, filled once per getView call.
		 */
		final private class ListViewHolder{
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
		/**
		 * Posts a new like for the row at pop_position1.
		 */
		private class LikeTask extends AsyncTask<String, Integer, String> {
			private String name;
			ImageView iv1;
			public LikeTask(String name,ImageView iv1) {
				this.name = name;
				this.iv1 = iv1;
			}
			@Override
			protected String doInBackground(String... params) {
				return HttpJSONParse.connectionForPostResult(params[0], params[1]);
			}
			/**
			 * On any non-null reply, reads like.id, stores it on the row and raises the like count
			 * by one, for example "4" to "5". After 300 ms it closes the popup, enables the icon
			 * again and redraws the list.
			 */
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					iv1.setImageResource(R.drawable.fashion_pop_liked);
					try {
						String id = new JSONObject(result).getJSONObject("like").getString("id");
						items.get(pop_position1).setLike_id(id);
						items.get(pop_position1).setLikes_count(String.valueOf(Integer.parseInt(items.get(pop_position1).getLikes_count().trim())+1));
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								pop_position = -1;
								mPopupWindow.dismiss();
								iv1.setClickable(true);iv1.setFocusable(true);
								notifyDataSetChanged();
							}
						}, 300);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
					
				}
			}
		}
		/**
		 * Deletes the like whose id is in the URL and updates the row at pop_position1.
		 */
		private class UnLikeTask extends AsyncTask<String, Integer, String> {
			private String name;
			ImageView iv1;
			public UnLikeTask(String name,ImageView iv1) {
				this.name = name;
				this.iv1 = iv1;
			}
			@Override
			protected String doInBackground(String... params) {
				return HttpJSONParse.connectionForDeleteResult(params[0]);
			}
			/**
			 * Sets like_id to "0", which initPopuptWindow reads as not liked, and lowers the count
			 * by one. The popup closes and the list redraws after 200 ms.
			 */
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					iv1.setImageResource(R.drawable.fashion_pop_like);
					items.get(pop_position1).setLike_id("0");
					items.get(pop_position1).setLikes_count(String.valueOf(Integer.parseInt(items.get(pop_position1).getLikes_count().trim())-1));
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pop_position = -1;
							mPopupWindow.dismiss();
							iv1.setClickable(true);iv1.setFocusable(true);
							notifyDataSetChanged();
						}
					}, 200);
				}
			}
		}
	}
	
	/**
	 * Screen width read in onCreate, used to size the header background.
	 */
	private int ScreenW;
	/**
	 * Loads one page of the feed and appends it. doInBackground returns a list in every path,
	 * empty when the request, parsing or the notifications array fails.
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
				// The response is mapped onto FashionCircles with the application's shared
				// ObjectMapper; the notifications are then copied out one by one.
				FashionCircles fac = BaseApplication.getObjectMapper().readValue(HttpJSONParse.connectionForResult(params[0]), FashionCircles.class);
				if(fac != null){
					for (int i = 0; i < fac.getNotifications().length; i++) {
						notificationsList.add(fac.getNotifications()[i]);
					}
					return notificationsList;
				}
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return notificationsList;
		}
		/**
		 * Appends any entries and shows the list. An empty first page instead shows the empty view
		 * and starts the recommendation tasks. An empty page of any number also sets the footer to
		 * state 0 and stops paging.
		 */
		@Override
		protected void onPostExecute(ArrayList<Notifications> result) {
			if (result != null && result.size() != 0) {
				try {
					items.addAll(result);
					facAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
			if(mlistview != null && searchNoResult != null){
				mlistview.setVisibility(View.VISIBLE);
				searchNoResult.setVisibility(View.GONE);
				if(page == 1 && (result == null || result.size() == 0)){
					searchNoResult.setVisibility(View.VISIBLE);
					mlistview.setVisibility(View.GONE);
					initGrid();
					String brand_url = "http://www.fashion-app.example:8080/brand_admin/brands_recommended.json?page=1&token="+token;
					String people_url = "http://www.fashion-app.example:8080/users/info/"+"recommended.json?page=1&token="+token;
					try {
						AsyncTaskExecutor.executeConcurrently(new PeopleContentTask(String.valueOf(System.currentTimeMillis())),new String[]{people_url});
						AsyncTaskExecutor.executeConcurrently(new BrandContentTask(String.valueOf(System.currentTimeMillis())),new String[]{brand_url});
						// The early return skips closing the dialog and the footer update;
						// PeopleContentTask closes the loading dialog on this path.
						return;
					} catch (Exception e) {
						return;
					}
					
				}
			}
			if(loading != null){
				loading.dismiss();
			}
			if (result == null || result.size() == 0) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}
	/**
	 * Posts a comment. A reply whose "result" is 0 counts as success and triggers a fetch of the
	 * row at pop_position1 so its comments and counts refresh.
	 */
	private class CommentTask extends AsyncTask<String, Integer, String> {
		private String name;
		public CommentTask(String name) {
			this.name = name;
		}
		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForPostResult(params[0],params[1]);
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						showShortToast("评论成功");
						seletePosition = pop_position1;
						// Left empty if reading the row throws, in which case getNotifyTask
						// receives an empty URL.
						String itemUrl = "";
						try {
							if(items.get(seletePosition).getType().equals("Discount")){
								itemUrl = "http://www.fashion-app.example:8080/users/"+myApplication.myDaldaVo.getId()+"/ssq.json?discount_id="+items.get(seletePosition).getId()+"&token="+token;
							}else if(items.get(seletePosition).getType().equals("Item")){
								itemUrl = "http://www.fashion-app.example:8080/users/"+myApplication.myDaldaVo.getId()+"/ssq.json?dapei_id="+items.get(seletePosition).getId()+"&token="+token;
							}else{
								itemUrl = "http://www.fashion-app.example:8080/users/"+myApplication.myDaldaVo.getId()+"/ssq.json?post_id="+items.get(seletePosition).getId()+"&token="+token;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							AsyncTaskExecutor.executeConcurrently(new getNotifyTask(String.valueOf(System.currentTimeMillis())),new String[]{itemUrl});
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
					} else {
						showShortToast("评论失败");
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(),e);
				}

			}
		}
	}
	/**
	 * Refresh started by the pull-down. Entries that arrive replace the list, reset page to 1 and
	 * enable paging again. Every path except an exception ends the spinner through
	 * DismissCircleThread and sets currentState to 0, so another pull is allowed.
	 */
	private class ContentTask1 extends AsyncTask<String, Integer, ArrayList<Notifications>> {
		private String name;
		public ContentTask1(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Notifications> doInBackground(String... params) {
			ArrayList<Notifications> notificationsList = new ArrayList<Notifications>();
			try {
				FashionCircles fac = BaseApplication.getObjectMapper().readValue(HttpJSONParse.connectionForResult(params[0]), FashionCircles.class);
				if(fac != null){
					for (int i = 0; i < fac.getNotifications().length; i++) {
						notificationsList.add(fac.getNotifications()[i]);
					}
					return notificationsList;
				}
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return notificationsList;
		}
		@Override
		protected void onPostExecute(ArrayList<Notifications> result) {
			try {
				if (result != null && result.size() != 0) {
					try {
						facAdapter.cleanItem();
						page = 1;
						footerState = true; // 刷新之后还原
						items.addAll(result);
						facAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
				if(mlistview != null && searchNoResult != null){
					mlistview.setVisibility(View.VISIBLE);
					searchNoResult.setVisibility(View.GONE);
					if(page == 1 && (result == null || result.size() == 0)){
						searchNoResult.setVisibility(View.VISIBLE);
						mlistview.setVisibility(View.GONE);
						initGrid();
						String brand_url = "http://www.fashion-app.example:8080/brand_admin/brands_recommended.json?page=1&token="+token;
						String people_url = "http://www.fashion-app.example:8080/users/info/"+"recommended.json?page=1&token="+token;
						// On an empty first page the spinner is ended here, because the early
						// return below skips the general dismissal.
						Thread thread = new Thread(new DismissCircleThread());
						thread.start();
						currentState = 0;
						try {
							AsyncTaskExecutor.executeConcurrently(new PeopleContentTask(String.valueOf(System.currentTimeMillis())),new String[]{people_url});
							AsyncTaskExecutor.executeConcurrently(new BrandContentTask(String.valueOf(System.currentTimeMillis())),new String[]{brand_url});
							return;
						} catch (Exception e) {
							return;
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			try {
				Thread thread = new Thread(new DismissCircleThread());
				thread.start();
				currentState = 0;
				
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			if(loading != null){
				loading.dismiss();
			}
			if (result == null || result.size() == 0) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}
	/**
	 * Fetches the signed-in user and opens their page with code 111, so returning redraws the
	 * header. The avatar is enabled again whether the fetch succeeds or fails.
	 */
	private class GetUserTask extends AsyncTask<String, Integer, User> {
		private String name;
		public GetUserTask(String name) {
			this.name = name;
		}
		@Override
		protected User doInBackground(String... params) {
			User user = null;
			try {
				user = HttpJSONParse.getOneUser(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return user;
		}
		@Override
		protected void onPostExecute(User result) {
			if (result != null) {
				try {
					Intent intent = new Intent();
					intent.setClass(FashionCirclesActivity.this, UserPageActivity.class);
					intent.putExtra("user", result);
					intent.putExtra("UserId", myApplication.myDaldaVo.getId());
					head.setEnabled(true);
					startActivityForResult(intent, 111);
				} catch (Exception e) {
					try {
						head.setEnabled(true);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					LogUtils.e(e.getMessage(),e);
				}
			} else {
				head.setEnabled(true);
			}
		}
	}
	/**
	 * Runs after a successful profile save. It fetches the user, makes sure the cache folder
	 * exists, clears it through BitmapTools, then downloads the small avatar and the background
	 * for any file findPhotoFromSDCard reports missing.
	 */
	private class GetUserTask1 extends AsyncTask<String, Integer, User> {
		private String name;
		public GetUserTask1(String name) {
			this.name = name;
		}
		@Override
		protected User doInBackground(String... params) {
			User user = null;
			try {
				try {
					user = HttpJSONParse.getOneUser(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (user == null) {
					return null;
				}
				if (BitmapTools.checkSDCardAvailable()) {
					File fileFolder = new File(file);
					if (!fileFolder.exists()) {
						fileFolder.mkdirs();
					}
					try {
						BitmapTools.deleteAllPhoto(file);
					} catch (Exception e) {
					}
					if (!BitmapTools.findPhotoFromSDCard(file,headName)) {
						Bitmap batmap = BitmapTools.getBitmapFromUrl(user.getAvatar_img_small());
						BitmapTools.savePhotoToSDCard(batmap, file, headName);
					}
					if (!BitmapTools.findPhotoFromSDCard(file,bgName)) {
						Bitmap batmap = BitmapTools.getBitmapFromUrl(user.getBg_img());
						BitmapTools.savePhotoToSDCard(batmap, file, bgName);
					} 
				}
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(),e1);
			}
			return user;
		}
		/**
		 * Stores the new image URLs in the profile and closes the loading dialog opened in
		 * onActivityResult, whether or not the fetch succeeded.
		 */
		@Override
		protected void onPostExecute(User result) {
			if (result != null) {
				myApplication.myDaldaVo.setBg_img(result.getBg_img());
				myApplication.myDaldaVo.setHeadUrl(result.getAvatar_img_small());
			}
			if(loading != null){
				loading.dismiss();
			}
		}
	}
	/**
	 * Fetches the signed-in user and refreshes both the image cache and the stored profile. A
	 * reply counts as valid only when dapei_count and dapei_likes_count are both non-null;
	 * otherwise the cache is left as is and nothing in the profile is copied over.
	 */
	private class GetUserTask3 extends AsyncTask<String, Integer, User> {
		private String name;
		public GetUserTask3(String name) {
			this.name = name;
		}
		@Override
		protected User doInBackground(String... params) {
			User user = HttpJSONParse.getOneUser(params[0]);
			try {
				if (user != null && user.getDapei_count() != null && user.getDapei_likes_count() != null) {
					try {
						// A background or avatar URL that differs from the stored one means the
						// cached files are old, so the folder is cleared. A null URL from the
						// server throws here and is only logged.
						if(!user.getBg_img().equals(myApplication.myDaldaVo.getBg_img()) || !user.getAvatar_img_small().equals(myApplication.myDaldaVo.getHeadUrl())){
							if (BitmapTools.checkSDCardAvailable()) {
								File fileFolder = new File(file);
								BitmapTools.deleteAllPhoto(file);
							}
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
					if (BitmapTools.checkSDCardAvailable()) {
						File fileFolder = new File(file);
						if (!fileFolder.exists()) {
							fileFolder.mkdirs();
						}
						if (!BitmapTools.findPhotoFromSDCard(file,headName)) {
							Bitmap batmap = BitmapTools.getBitmapFromUrl(user.getAvatar_img_small());
							BitmapTools.savePhotoToSDCard(batmap, file, headName);
						}
						if (!BitmapTools.findPhotoFromSDCard(file,bgName)) {
							Bitmap batmap = BitmapTools.getBitmapFromUrl(user.getBg_img());
							BitmapTools.savePhotoToSDCard(batmap, file, bgName);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return user;
		}
		@Override
		protected void onPostExecute(User result) {
			try {
				if (result != null && result.getDapei_count() != null && result.getDapei_likes_count() != null) {
					myApplication.myDaldaVo.setBg_img(result.getBg_img());
					myApplication.myDaldaVo.setHeadUrl(result.getAvatar_img_small());
					myApplication.myDaldaVo.setName(result.getName());
					myApplication.myDaldaVo.setIs_girl(result.getIs_girl());
					myApplication.myDaldaVo.setMdesc(result.getDesc());
					myApplication.myDaldaVo.setUserCity(result.getCity());
					myApplication.myDaldaVo.setQQ(result.getQq());
					myApplication.myDaldaVo.setDapei_count(result.getDapei_count());
					myApplication.myDaldaVo.setDapei_likecount(result.getDapei_likes_count());
					myApplication.myDaldaVo.setFollowers_count(result.getFollowers_count());
					myApplication.myDaldaVo.setFollowing_count(result.getFollowing_count());
					myApplication.myDaldaVo.setUserLevel(result.getLevel());
					try {
						myApplication.myDaldaVo.setUserLevel(result.getLevel());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
				tv_name.setText(myApplication.myDaldaVo.getName());
				user_desc.setText(myApplication.myDaldaVo.getDesc());
				try {
					if(Integer.parseInt(myApplication.myDaldaVo.getUserLevel()) > 1){ /**找达人的显示吧*/
						find_daren.setVisibility(View.VISIBLE);
					}else{
						find_daren.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					try {
						find_daren.setVisibility(View.GONE);
					} catch (Exception e1) {
					}
					LogUtils.e(e.getMessage(),e);
				}
				// The background is passed to the loader even when its URL is empty, unlike the
				// avatar just below.
				imageLoader.displayImage(myApplication.myDaldaVo.getBg_img(), bg);
				if(StringUtils.isNotEmpty(myApplication.myDaldaVo.getHeadUrl())){
					imageLoader.displayImage(myApplication.myDaldaVo.getHeadUrl(), head);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
	}

	/**
	 * Uploads the profile JSON with a PUT. A null reply, or a "result" other than 0, closes the
	 * loading dialog here. A result of 0 hands the dialog over to GetUserTask1, which closes it
	 * when done.
	 */
	private class SavePhoContentTask extends AsyncTask<String, Integer, String> {
		private String name;
		public SavePhoContentTask(String name) {
			this.name = name;
		}
		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForPutResult("http://www.fashion-app.example:8080/accounts/info.json?token="+myApplication.myDaldaVo.getAccessToken(), params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				if(loading != null){
					loading.dismiss();
				}
				return;
			}
			try {
				int resultInt = new JSONObject(result).getInt("result");
				if (resultInt == 0) {
					String url = "http://www.fashion-app.example:8080/users/"+ userId+".json?token="+token;
					try {
						AsyncTaskExecutor.executeConcurrently(new GetUserTask1(String.valueOf(System.currentTimeMillis())),new String[]{url});
					} catch (Exception e) {
					}
				} else if(loading != null){
					loading.dismiss();
				}
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
	}
	
	/**
	 * Shows at most six cells. The last cell, at count - 1, is a "more" link to the people
	 * discovery screen rather than a user, so at most five users appear. For example, 10 users
	 * gives count 6, with users at 0 to 4 and the link at 5; 3 users gives users at 0 and 1 and
	 * the link at 2.
	 */
	class PeopleAdapter extends BaseAdapter {
		ArrayList<User> People_Items;
		class ViewHolder{
			CircleImageView head;
			TextView name;
		}
		PeopleAdapter(ArrayList<User> People_Items){
			this.People_Items = People_Items;
		}
		/**
		 * Set only by addAllItems from the size of the latest batch, capped at 6.
		 */
		private int count;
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
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The link cell is inflated fresh and gets no ViewHolder tag; user cells reuse
			// convertView through the tag.
			if(position==count-1){
				convertView = getLayoutInflater().inflate(R.layout.recomment_textview, null);
				convertView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(FashionCirclesActivity.this, DiscoveryPeopleActivity.class);
						startActivity(intent);
					}
				});
			}else{
				ViewHolder holder;
				if(convertView == null){
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.recomment_people_xm, null);
					holder.head = (CircleImageView)convertView.findViewById(R.id.recomment_head);
					holder.name = (TextView)convertView.findViewById(R.id.recomment_name);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				imageLoader.displayImage(People_Items.get(position).getAvatar_img_medium(), holder.head, options, animateFirstListener);
				holder.head.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FashionCirclesActivity.this,OthersHomepageActivity.class);
						intent.putExtra("UserId", People_Items.get(position).getUser_id());
						intent.putExtra("UserName", People_Items.get(position).getName());
						startActivity(intent);
					}
				});
				holder.name.setText(People_Items.get(position).getDisplay_name());
			}
			return convertView;
		}
		/**
		 * Appends to the list but sets count from this batch alone.
		 */
		public void addAllItems(final ArrayList<User> result) {
			if(result.size()>6){
				count = 6;
			}else{
				count = result.size();
			}
			People_Items.addAll(result);
		}
	}
	
	/**
	 * Loads recommended users for the empty-feed view. Its onPostExecute is where the loading
	 * dialog closes when the first page was empty.
	 */
	private class PeopleContentTask extends AsyncTask<String, Integer, ArrayList<User>> {
		private String name;
		public PeopleContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<User> doInBackground(String... params) {
			return HttpJSONParse.getUser(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			try {
				if(loading != null){
					loading.dismiss();
				}
				if (result != null && result.size() != 0) {
					peopleAdapter.addAllItems(result);
					peopleAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Same layout rules as PeopleAdapter: at most six cells, the last being a link to the brand
	 * list, and each logo opening that brand's detail screen. The logo view is looked up on every
	 * call because no holder is kept.
	 */
	class BrandAdapter extends BaseAdapter {
		ArrayList<Brand> People_Items;
		class ViewHolder{
			CircleImageView head;
			TextView name;
		}
		BrandAdapter(ArrayList<Brand> People_Items){
			this.People_Items = People_Items;
		}
		private int count;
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
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(position==count-1){
				convertView = getLayoutInflater().inflate(R.layout.recomment_textview, null);
				convertView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(FashionCirclesActivity.this, BrandSinksActivity.class);
						startActivity(intent);
					}
				});
			}else{
				if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.recomment_brand_xm, null);
				}
				ImageView logo = (ImageView)convertView.findViewById(R.id.recomment_logo);
				imageLoader.displayImage(People_Items.get(position).getBlack_avatar_url(),logo,options,animateFirstListener);
				logo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(FashionCirclesActivity.this, BrandDetailsFragmentActivity.class);
						intent.putExtra("BrandId", People_Items.get(position).getBrand_id());
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
		public void addAllItems(final ArrayList<Brand> result) {
			if(result.size()>6){
				count = 6;
			}else{
				count = result.size();
			}
			People_Items.addAll(result);
		}
	}
	/**
	 * Loads recommended brands into brandAdapter; it runs next to PeopleContentTask.
	 */
	private class BrandContentTask extends AsyncTask<String, Integer, ArrayList<Brand>> {
		private String name;
		public BrandContentTask(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			return HttpJSONParse.getBrands(params[0]);
		}
		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			try {
				if (result != null && result.size() != 0) {
					brandAdapter.addAllItems(result);
					brandAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
	}
	/**
	 * Fetches a single entry through a type-specific query and puts the first notification of the
	 * reply at seletePosition. An empty array throws, is caught, and leaves the list unchanged.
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
				FashionCircles fac = BaseApplication.getObjectMapper().readValue(HttpJSONParse.connectionForResult(params[0]), FashionCircles.class);
				if(fac != null){
					result = fac.getNotifications()[0]; 
				}
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(Notifications result) {
			if (result != null) {
				items.set(seletePosition, result);
				facAdapter.notifyDataSetChanged();
			}
		}
	}
	/******************
	 * 顶部下拉刷新
	 * *******************/
	private float lastDownY;
	/** 0：空闲，1：正在加载 */
	private int currentState;
	/**
	 * Current pull distance in pixels of header top padding, equal to finger travel divided by 3.
	 * DecreaseThread messages also write it as the header springs back.
	 */
	private int deltaCount;
	/**
	 * Full measured header height, recorded once by the pre-draw listener in onCreate.
	 */
	private int headViewHeight;
	/**
	 * Message codes for the handler below. LOAD_DATA has the same value as request code 101, but
	 * the two are used in separate places.
	 */
	private final int DECREASE_HEADVIEW_PADDING = 100;
	private final int LOAD_DATA = 101;
	private final int DISMISS_CIRCLE = 102;
	
	/**
	 * Start value of the countdown DismissCircleThread sends; the handler acts only on the final
	 * 0.
	 */
	private int CircleMarginTop = 76;// 圆圈的初始位置
	/**
	 * The handler is created on the main thread, so the padding and spinner messages sent from
	 * DecreaseThread and DismissCircleThread change views on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case DECREASE_HEADVIEW_PADDING:
				deltaCount = msg.arg1;
				setHeadViewPaddingTop(deltaCount);
				break;

			case LOAD_DATA:

				/** 重新加载第一页数据 **/
				String url = "http://www.fashion-app.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?show_post=true&page=1&token="+token;
				try {
					AsyncTaskExecutor.executeConcurrently(new ContentTask1(String.valueOf(System.currentTimeMillis())),new String[]{url});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
				break;
			case DISMISS_CIRCLE:
				
				// Only the last message, carrying 0, resets the spinner image, clears the header
				// padding and stops the rotation; the earlier margins just take time.
				int margin = msg.arg1;
				if( margin == 0 ){
					circle1.setImageResource(R.drawable.tras_bg);
					mHeaderView.setPadding(0, 0, 0, 0);
					CircleAnimation.stopRotateAnmiation(circle1);
				}
				
				break;

			default:
				break;
			}
			
		}
		
	};

	private int firstVisibleItem;
	/**
	 * Returns false in every case, so the list still gets the touch and scrolls normally; this
	 * method only tracks the pull on the header.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		
		switch (event.getAction()) {

		// ListView滚到最顶端
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded only when the header row is at the top and no start
			// point is held yet.
			if (firstVisibleItem == 0 && !isRecored) {
				isRecored = true;
				lastDownY = (int) event.getY();
			}
			break;
		// 手指抬起
		case MotionEvent.ACTION_UP:
			// A release refreshes only when the pull exceeded 50 padding pixels (about 150 finger
			// pixels), no refresh is already running, and the header is fully shown. Any smaller
			// pull just springs back without loading.
			if (deltaCount > 50 && currentState != 1 && firstVisibleItem == 0 && mHeaderView.getBottom() >=headViewHeight) {
				//松开后，分三步；
				//1.headView回弹到原来的位子
				decreasePadding(deltaCount);
				//2.延迟加载数据
				loadDataAfterOneSecond();
				//3.圆圈的动画开始旋转
				startCircleAnimation();

			} else if (deltaCount > 0) {
				/** 回退到最原始的header view */
				circle1.setImageResource(R.drawable.tras_bg);
				decreasePadding(deltaCount);
			}

			// Cleared so the next gesture records a fresh start point.
			isRecored = false;
			break;

		case MotionEvent.ACTION_MOVE:
			float downY = event.getY();

			// 可能在第一次可能没有接收到TouchDown事件
			if (firstVisibleItem == 0 && !isRecored) {
				isRecored = true;
				lastDownY = downY;
			}

			// Finger travel is damped by 3: a 240-pixel drag gives 80 pixels of padding, and
			// dragging up gives a negative value.
			int nowDeltaCount = (int) ((downY - lastDownY) / 3);
			
			/**
			 * 变化的度数
			 * */
			int deltaStep = nowDeltaCount - deltaCount;
			

			deltaCount = nowDeltaCount;

			// While a refresh runs (currentState 1) moves change nothing, so the header cannot be
			// pulled again before ContentTask1 ends.
			if (deltaCount > 0 && currentState != 1 && firstVisibleItem == 0 && mHeaderView.getBottom() >=headViewHeight) {
				setHeadViewPaddingTop(deltaCount);
				/** 加载圆圈并旋转 */
				circle1
				.setImageResource(R.drawable.progress);
				// The spinner turns from the previous pull value to the current one, each times 5;
				// for example, padding going from 20 to 26 passes 100 and 130.
				CircleAnimation.startCWAnimation(circle1,(deltaCount-deltaStep)*5,deltaCount*5);
			}

			break;
		}

		return false;
	}

	/**
	 * 判断是否记录开始值
	 */
	private boolean isRecored = false;
	
	/** 逐步恢复headview的高度 */
	private void decreasePadding(int deltaCount){
		 // The spring-back runs on its own thread, and each step reaches the views through handler
		 // messages.
		 Thread thread = new Thread(new DecreaseThread(deltaCount));
		 thread.start();
	}
	
	/**
	 * Shrinks the header padding to zero in 25 steps, about 10 ms apart.
	 */
	private class DecreaseThread implements Runnable {

		private static final int TIME = 25;
		private int decrease_length;
		private int remaining;
		
		/**
		 * The step is integer division, so the last step forces 0 to cover the remainder. For
		 * example, 60 gives a step of 2, reaches 12 after 24 steps, then jumps to 0; any pull
		 * under 25 gives a step of 0 and stays put until that final jump.
		 */
		public DecreaseThread(int deltaCount) {
			decrease_length = deltaCount / TIME;
			remaining = deltaCount;
		}

		@Override
		public void run() {
			for (int i = 0; i < TIME; i++) {
				
				if( i == 24 ){
					remaining = 0;
				} else {
					remaining = remaining - decrease_length;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
				
				Message msg = Message.obtain();
				msg.what = DECREASE_HEADVIEW_PADDING;
				msg.arg1 = remaining;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * 设置header view的顶部padding值
	 * 
	 * @param deltaY
	 */
	private void setHeadViewPaddingTop(int deltaY) {
		// Top padding pushes the header's content down by the pull distance; 0 puts it back at
		// rest.
		mHeaderView.setPadding(0, deltaY, 0, 0);
	}

	/**
	 * 下拉到位后，延迟一秒重新加载数据
	 */
	private void loadDataAfterOneSecond() {
		// Marks a refresh as running so onTouch ignores new pulls; ContentTask1 sets it back to 0.
		// The reload itself is delayed by 1000 ms through a LOAD_DATA message.
		currentState = 1;
		Message msg = Message.obtain();
		msg.what = LOAD_DATA;
		handler.sendMessageDelayed(msg, 1000);
		
	}

	/**
	 * Keeps the spinner turning until a DISMISS_CIRCLE message with margin 0 stops it.
	 */
	private void startCircleAnimation() {

		CircleAnimation.startRotateAnimation(circle1);
	}

	/**
	 * Sends eleven DISMISS_CIRCLE messages. The first ten count down from 76 in steps of 76 / 10 =
	 * 7 (76, 69, and so on down to 13), each followed by a 10 ms sleep, and the last carries 0.
	 * Since the handler acts only on 0, the effect is a reset about 100 ms after the start.
	 */
	private class DismissCircleThread implements Runnable {

		private final int COUNT = 10;

		private final int deltaMargin;

		public DismissCircleThread() {
			deltaMargin = CircleMarginTop / COUNT;
		}

		@Override
		public void run() {

			for (int i = 0; i <= COUNT; i++) {
				int temp;
				if( i == COUNT ){
					temp = 0;
				} else {
					temp = CircleMarginTop - deltaMargin * i;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}

				Message msg = Message.obtain();
				msg.what = DISMISS_CIRCLE;
				msg.arg1 = temp;

				handler.sendMessage(msg);
			}
		}
	}
}

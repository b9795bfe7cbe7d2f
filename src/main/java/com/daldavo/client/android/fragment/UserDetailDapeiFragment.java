/*
 * Shows one Dapei in detail: its images with positioned tag labels, tag chips, the author header
 * with a follow toggle, a grid of items, and the like and comment sections, and lets the user post
 * comments. onCreateView reads the Dapei from the arguments, binds the views, fills the static
 * parts, then starts UserBabyTask and GetDownTask at the same time. GetDownTask fills mUser and
 * mComment and then rebuilds the like row and the comment list. A successful CommentTask, or a
 * resume after leaving for the delete or full-comment screens (flagged by is_delete), runs the
 * fetch again. The comment_Id and comment_str fields decide whether the next send is a plain
 * comment or a reply.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.DeleteCommentActivity;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.entity.Comment;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.Image;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.fragmentactivity.DeployBabyFragmentActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.DouAdapter;
import com.daldavo.client.android.utils.DouTextUtils;
import com.daldavo.client.android.utils.DouViewHolder;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.TopOnclickListener;
import com.daldavo.client.android.utils.WidgetController;
import com.daldavo.client.android.widget.BurningView;
import com.daldavo.client.android.widget.ClearEditText;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UserDetailDapeiFragment extends BaseFragment{

	private Context mContext;
	private BaseApplication myApplication;
	private Dapei mDapei;
	private View mView;
	private TextView user_name,user_desc,user_time,grade_order,
	
	user_down_likecount,user_down_commoncount,user_down_commontext,dapei_detail_title;
	/**
	 * Reply prefix built from the chosen commenter's name when a row is tapped; it is put in front
	 * of the typed text only when a reply is sent.
	 */
	private String comment_str="";
	private RoundImageView user_head;
	private ImageView dapei_user_follow;
	private LinearLayout user_down_linear,user_dapei_img_view,user_downlike_view,
	user_baby_ll,tag_linear;
	private InnerGridView user_baby_grid;
	private int mScreenW;
	private ClearEditText comment_edit;
	//图片首次显示动画监听
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Users who liked the Dapei. GetDownTask appends to this list and initDownTask clears it. The
	 * like button also adds or removes the current user here without waiting for the server.
	 */
	ArrayList<User> mUser=new ArrayList<User>();
	/**
	 * Comments filled by GetDownTask and drawn by initDownCommentData; initDownTask clears it
	 * before each fetch so entries are not doubled.
	 */
	ArrayList<Comment> mComment=new ArrayList<Comment>();
	private View comment_send,find_daren,user_baby_view,user_grid_center,user_inner_findbaby;
	/**
	 * Target user of the next comment: the own id or null means a plain comment, and any other id
	 * means a reply sent with a tuid field.
	 */
	private String comment_Id;
	//判断是否是重新获取数据的标记
	private boolean is_delete=false;
	/**
	 * A public no-argument constructor lets the framework recreate the fragment; the Dapei then
	 * comes back through the arguments Bundle, not through fields.
	 */
	public UserDetailDapeiFragment(){

	}
	/**
	 * 创建实例
	 * 
	 * @param mDapei
	 * @return
	 */
	public static UserDetailDapeiFragment newIntence(Dapei mDapei) {
		// The Dapei goes into the arguments Bundle under the key "dapei", which onCreateView reads
		// back, so it survives recreation.
		UserDetailDapeiFragment mFragment = new UserDetailDapeiFragment();
		Bundle args = new Bundle();
		args.putSerializable("dapei", mDapei);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, nothing is inflated, bound or fetched.
		if (container == null) {
			return null;
		}
		mDapei=(Dapei) getArguments().getSerializable("dapei");
		// The layout is inflated without a parent, so the fragment's own container adds it
		// afterwards.
		mView=inflater.inflate(R.layout.detail_user, null);
		mScreenW=DeviceInfoUtil.getDensityWidth(getActivity());
		mContext=getActivity();
		myApplication=(BaseApplication)getActivity().getApplication();
		//初始化数据
		initView();
		initDapeiData();
		// Both fetches run concurrently, and their results are applied on the main thread in
		// whichever order they finish.
		initUserBabyTask();
		initDownTask();
		return mView;
	}
	/**
	 * Rebuilds the comment list from mComment. The early return covers a task that finishes after
	 * the fragment has left its Activity, since inflating rows needs the Activity.
	 */
	private void initDownCommentData(){
		if(getActivity()==null)return;
		user_down_linear.removeAllViews();
		// When there are no comments, the header set from the count is overwritten with an
		// empty-list prompt.
		if(mComment.size()==0){
			user_down_commontext.setText("还没有评论哦，赶紧来抢沙发吧~_~");
		}
		if(mComment.size()>0){
			// At 20 or more comments, exactly 20 rows plus a more row are shown; with 19, all 19
			// show and no more row is added.
			final int limit=20;//超过此条数显示更多按钮
			final boolean has_more;
			if(mComment.size()>=limit){//超过限制条目加更多按钮
				has_more=true;
			}else{
				has_more=false;
			}
			final int size;
			if(has_more==true){
				size=limit;
			}else{
				size=mComment.size();
			}
			for (int i=0;i<size;i++) {
				View view=getActivity().getLayoutInflater().inflate(R.layout.listview_item_comment2, null);
				ImageView head=(ImageView)view.findViewById(R.id.list_item_comment_head);
				imageLoader.displayImage(mComment.get(i).getUser_img_small(),
						head, options, animateFirstListener);
				// The loop index is copied into a final variable so each row's listeners read
				// their own comment.
				final int position=i;
				head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();  
						intent.setClass(mContext,OthersHomepageActivity.class);  
						intent.putExtra("UserId",mComment.get(position).getUser_id());  
						intent.putExtra("UserName",mComment.get(position).getUser_name());  
						startActivity(intent);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Row tap: a logged-in user's own comment goes to the delete screen,
							// another user's comment starts a reply, and anyone not logged in is
							// sent to login.
							if(myApplication.myDaldaVo.isAccessTokenExist()){
								//点击的是自己
								if(mComment.get(position).getUser_id().equals(myApplication.myDaldaVo.getId())){
									// Tapping one's own comment resets the target to the own id,
									// so a pending reply is cancelled and the next send is a plain
									// comment.
									comment_Id=myApplication.myDaldaVo.getId();
									comment_edit.setHint("添加回复……");
									//进入删除评论流程
									try {
										// The delete URL carries the comment id and the access
										// token. is_delete is set before leaving so onResume
										// reloads the list on return.
										Intent intent=new Intent(mContext,DeleteCommentActivity.class);
										intent.putExtra("delete_url", "http://www.fashion-api.example:8080/comments/"+mComment.get(position).getId()+".json?token="+myApplication.myDaldaVo.getAccessToken());
										is_delete=true;
										startActivity(intent);
									} catch (Exception e) {
										LogUtils.e(e.getMessage(),e);
									}
								}else{
									// Choosing another user's comment stores that user's id and a
									// quoted-name prefix; the send handler reads both.
									comment_Id=mComment.get(position).getUser_id();
									comment_str="回复\""+mComment.get(position).getUser_name()+"\":";
									comment_edit.setHint(comment_str);
									if(myApplication.myDaldaVo.isAccessTokenExist()){
										// The edit box is made focusable and focused before the
										// keyboard is requested, so the keyboard opens on it.
										comment_edit.setFocusable(true);
										comment_edit.setFocusableInTouchMode(true);
										comment_edit.requestFocus();
										InputMethodManager inputManager =
												(InputMethodManager)getActivity().
												getSystemService(Context.INPUT_METHOD_SERVICE);
										inputManager.showSoftInput(comment_send, 0);
									}else{
										showShortToast("尚未登录");
										startActivity(new Intent(mContext,LoginActivity.class));
									}
								}
							}else{
								showShortToast("尚未登录");
								startActivity(new Intent(mContext,LoginActivity.class));
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
					}
				});
				TextView name=(TextView)view.findViewById(R.id.list_item_comment_name);
				TextView time=(TextView)view.findViewById(R.id.list_item_comment_time);

				TextView content=(TextView)view.findViewById(R.id.list_item_comment_content);
				// A relative time is shown from created_at. If that throws, the raw created_time
				// is shown, and a second failure leaves the field blank.
				try {
					time.setText(DateUtils.compareCurrentTime(mComment.get(i).getCreated_at()));
				} catch (Exception e) {
					try {
						time.setText(mComment.get(i).getCreated_time());
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				try {
					name.setText(mComment.get(i).getUser_name());
					content.setText(mComment.get(i).getComment());
				} catch (Exception e) {
					e.printStackTrace();
				}
				user_down_linear.addView(view);
			}
			//添加查看更多按钮
			if(has_more==true){
				// The more row opens the full comment screen for this Dapei, and is_delete makes
				// the list refresh on return.
				View view=getActivity().getLayoutInflater().inflate(R.layout.brand_detail_moreshop, null);
				TextView moreShopText=(TextView)view.findViewById(R.id.list_item_search_shop_more);
				moreShopText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext,CommonCommentActivity.class);
						intent.putExtra("dapeiId", mDapei.getDapei_id());
						intent.putExtra("type", "dapei");
						is_delete=true;
						startActivity(intent);
					}
				});
				user_down_linear.addView(view);
			}
		}
	}
	private void initDownTask(){
		// Both lists are emptied before the new task starts, because GetDownTask only appends.
		if(mUser!=null&&mUser.size()!=0)mUser.clear();
		if(mComment!=null&&mComment.size()!=0)mComment.clear();
		try {
			// The task name is just the current time in milliseconds; no parameters are passed
			// because the task reads mDapei directly.
			AsyncTaskExecutor.executeConcurrently(new GetDownTask(String.valueOf(System.currentTimeMillis())),new String[0]);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	private void initUserBabyTask(){
		try {
			// Loads the item grid. It does not depend on the likes and comments fetch.
			AsyncTaskExecutor.executeConcurrently(new UserBabyTask(String.valueOf(System.currentTimeMillis())),new String[0]);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * 初始化控件并赋值
	 */
	private void initView() {
		// Binds every view field from mView. Nothing here sets listeners or data.
		user_head=(RoundImageView)mView.findViewById(R.id.user_head);
		find_daren=mView.findViewById(R.id.find_daren);
		user_desc=(TextView)mView.findViewById(R.id.user_desc);
		user_name=(TextView)mView.findViewById(R.id.user_name);
		grade_order=(TextView)mView.findViewById(R.id.grade_order);
		dapei_detail_title=(TextView)mView.findViewById(R.id.dapei_detail_title);
		dapei_user_follow=(ImageView)mView.findViewById(R.id.dapei_user_follow);
		user_dapei_img_view=(LinearLayout)mView.findViewById(R.id.user_dapei_img_view);
		user_baby_view=mView.findViewById(R.id.user_baby_view);
		user_baby_grid=(InnerGridView)mView.findViewById(R.id.user_baby_grid);
		user_inner_findbaby=mView.findViewById(R.id.user_inner_findbaby);
		user_grid_center=mView.findViewById(R.id.user_grid_center);
		user_baby_ll=(LinearLayout)mView.findViewById(R.id.user_baby_ll);
		user_time=(TextView)mView.findViewById(R.id.user_time);
		user_down_likecount=(TextView)mView.findViewById(R.id.user_down_likecount);
		user_down_commoncount=(TextView)mView.findViewById(R.id.user_down_commoncount);
		user_down_commontext=(TextView)mView.findViewById(R.id.user_down_commontext);
		user_downlike_view=(LinearLayout)mView.findViewById(R.id.user_downlike_view);
		user_down_linear=(LinearLayout)mView.findViewById(R.id.user_down_linear);
		tag_linear=(LinearLayout)mView.findViewById(R.id.tag_linear);
		comment_edit=(ClearEditText)mView.findViewById(R.id.comment_edit);
		comment_send=mView.findViewById(R.id.comment_send);
	}
	/**
	 * 搭配单品赋值
	 */
	private void initDapeiData(){
		// Builds one square image block per large image, each with a tag overlay, then fills the
		// tag chips, author header, counters, title and comment sending. Any exception in the
		// image loop stops the remaining images but not the later sections.
		try {
			user_dapei_img_view.removeAllViews();//保证销毁干净
			for (int i = 0; i < mDapei.getImg_urls_large().size(); i++) {
				View view=getActivity().getLayoutInflater().inflate(R.layout.user_dapei_imageitem, null);
				final ScaleImageView user_dapei_img=(ScaleImageView)view.findViewById(R.id.user_dapei_img);
				// Each image is drawn as a square the width of the screen.
				user_dapei_img.setImageHeight(mScreenW);
				user_dapei_img.setImageWidth(mScreenW);
				//设置显示标签
				final RelativeLayout rela_touchView=(RelativeLayout)view.findViewById(R.id.rela_touchView);
				// The overlay is the same square, so tag positions scaled to the screen width line
				// up with the image.
				rela_touchView.setLayoutParams(new RelativeLayout.LayoutParams(mScreenW, mScreenW));
				imageLoader.displayImage(mDapei.getImg_urls_large().get(i).getImg_url(),
						user_dapei_img, options, animateFirstListener);
				// Tapping the image shows or hides all of its tags at once.
				user_dapei_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(rela_touchView.getVisibility()==View.VISIBLE){
							rela_touchView.setVisibility(View.GONE);
						}else{
							rela_touchView.setVisibility(View.VISIBLE);
						}
					}
				});
				try {
					// A failure while placing one image's tags skips the rest of that image's
					// tags, but the image itself is still added.
					List<Image.Tags> tags = mDapei.getImg_urls_large().get(i).getTags();
					if(tags != null)
					{
						//添加标签
						for (int j = 0; j < tags.size(); j++) {
							// Each tag view is added to the overlay before it is positioned; its
							// final spot is set once its size is known.
							final BurningView mBurning=new BurningView(mContext, false);
							mBurning.type=tags.get(j).type;
							mBurning.name=tags.get(j).name;
							mBurning.is_left=tags.get(j).direction;
							mBurning.setText(mBurning.name);
							rela_touchView.addView(mBurning);
							// Tag points are in source-image pixels and are scaled to the screen
							// square, then moved back by half of 40dp to centre the marker.
							// Example: point_x 300 on a 600-wide image with a 1080 screen gives
							// 540; if 40dp is 120px, local_X is 480. Y is scaled by mScreenW over
							// the image height because the display is square.
							mBurning.local_X=(int)(Double.parseDouble(tags.get(j).point_x)*mScreenW/Double.parseDouble(mDapei.getImg_urls_large().get(i).getWidth())-DisplayUtil.dpToPx(40)/2);
							mBurning.local_Y=(int)(Double.parseDouble(tags.get(j).point_y)*mScreenW/Double.parseDouble(mDapei.getImg_urls_large().get(i).getHeight())-DisplayUtil.dpToPx(40)/2);
							//判断是品牌还是单品
							if(tags.get(j).type.equals("brand")){
								// Only tags of type "brand" get a click; other tags have no
								// listener.
								mBurning.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent=new Intent(getActivity(),UserFragmentActivity.class);
											intent.putExtra("type_name", mBurning.name);
											intent.putExtra(UserFragmentActivity.TOACTION,UserFragmentActivity.DAPEIDOUBLELIST);
											// The tag name is URL-encoded in UTF-8 so that spaces
											// and non-ASCII text travel in the query string.
											String main_url="http://www.fashion-api.example/api/v4/home/tagged.json?limit=10&tag="+URLEncoder.encode(mBurning.name, "UTF-8");
											intent.putExtra("main_url", main_url);
											startActivity(intent);
										} catch (Exception e) {
											LogUtils.e(e.getMessage(),e);
										}
									}
								});
							}
							//测量具体宽高
							TextPaint paint=mBurning.left_tv.getPaint();
							final String text_tag=mBurning.name;
							int textWidth = (int) paint.measureText(text_tag);
							ViewTreeObserver vto2 = mBurning.getViewTreeObserver();
						    // The position can only be worked out after layout. The listener
						    // removes itself first, so it runs once per tag.
						    vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
						        @SuppressWarnings("deprecation") 
								@Override 
				                public void onGlobalLayout() { 
				                    //获取完宽高后清除监听
				                    mBurning.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				                    //获取控件的宽、高 
				                    int w = View.MeasureSpec.makeMeasureSpec(0,
				                            View.MeasureSpec.UNSPECIFIED);
				                    // Measuring with UNSPECIFIED gives the tag's natural size, not
				                    // a size bounded by the overlay.
				                    int h = View.MeasureSpec.makeMeasureSpec(0,
				                            View.MeasureSpec.UNSPECIFIED);
				                    mBurning.measure(w, h);
				                    //获取控件的测量后的宽高
				                    mBurning.view_width = mBurning.getMeasuredWidth();
				                    mBurning.view_height = mBurning.getMeasuredHeight();
				                    // Tag width is capped at half the screen, for example 540px on
				                    // a 1080 screen, and view_width is updated so the clamping
				                    // below uses the capped width.
				                    if(mBurning.view_width>=mScreenW/2){
				                    	mBurning.setLayoutParams(new RelativeLayout.LayoutParams(mScreenW/2,RelativeLayout.LayoutParams.WRAP_CONTENT));
				                    	mBurning.view_width=mScreenW/2;
				                    }
				                    //获取控件的实际宽高
				                    int view_width = mBurning.getMeasuredWidth();
				                    // For is_left "1" the label flips to the other side, and
				                    // local_X moves left by its width less 40dp so the marker
				                    // stays on the tagged point.
				                    if(mBurning.is_left.equals("1")){
				                    	mBurning.showOtherSide();
				                    	mBurning.local_X=mBurning.local_X-mBurning.view_width+DisplayUtil.dpToPx(40);
				      				}
				                    int left=mBurning.local_X;
				                    int right=mBurning.view_width+mBurning.local_X;
				                    int top=mBurning.local_Y;
				                    int bottom=mBurning.view_height+mBurning.local_Y;
				                    // The box is clamped into the square one edge at a time, left
				                    // and top first and then right and bottom. Example: left -10
				                    // with width 200 becomes 0 to 200; right 1100 on a 1080 screen
				                    // becomes 880 to 1080. The bottom is compared with mScreenW
				                    // because the overlay is square.
				                    if(left<=0){//左边出界
				                    	left=0;
				                    	right=mBurning.view_width;
				                    }if(top<=0){//上方出界
				                    	top=0;
				                    	bottom=mBurning.view_height;
				                    }if(right>=mScreenW){
				                    	right=mScreenW;
				                    	left=mScreenW-mBurning.view_width;
				                    }if(bottom>=mScreenW){
				                    	bottom=mScreenW;
				                    	top=mScreenW-mBurning.view_height;
				                    }
				                    // Only left and top are applied; the clamped right and bottom
				                    // just serve to derive them.
				                    WidgetController.setLayout(mBurning, left, top);
				                } 
				            });
						}//进入循环
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				//根据网络图片动态生成标签和点
				user_dapei_img_view.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//tag
		try {
			// The chip area is hidden and cleared first, so it stays hidden when the Dapei has no
			// tags or when building them throws.
			tag_linear.setVisibility(View.GONE);
			tag_linear.removeAllViews();
			if(mDapei.getTags()!=null&&mDapei.getTags().size()!=0){
				initTagTopView(tag_linear, mDapei.getTags());
				tag_linear.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageLoader.displayImage(mDapei.getUser().getAvatar_img_small(),
				user_head, options, animateFirstListener);
		user_name.setText(mDapei.getUser().getDisplay_name());
		user_desc.setText(mDapei.getUser().getDesc());
		grade_order.setText(mDapei.getUser().getFashion_level());
		// The badge is shown only for a numeric level above 1; an empty level hides it.
		if(StringUtils.isNotEmpty(mDapei.getUser().getLevel())&&Integer.parseInt(mDapei.getUser().getLevel())>1){
			find_daren.setVisibility(View.VISIBLE);
		}else{
			find_daren.setVisibility(View.GONE);
		}
		// On the logged-in user's own Dapei the post time replaces the follow button. Only other
		// authors get the follow icon and an avatar that opens their homepage.
		if(myApplication.myDaldaVo.isAccessTokenExist()&&mDapei.getUser().getUser_id().equals(myApplication.myDaldaVo.getId())){
			user_time.setVisibility(View.VISIBLE);
			dapei_user_follow.setVisibility(View.GONE);
			try {
				user_time.setText(DateUtils.compareCurrentTime(mDapei.getCreated_at()));
			} catch (Exception e) {
				user_time.setText(mDapei.getCreated_at());
			}
		}else{
			user_time.setVisibility(View.GONE);
			dapei_user_follow.setVisibility(View.VISIBLE);
			// The unfollowed icon is the default; only an is_following value of "1" switches it to
			// the followed icon.
			dapei_user_follow.setImageResource(R.drawable.user_follow_item_unse);
			if(StringUtils.isNotEmpty(mDapei.getUser().getIs_following())){
				if(mDapei.getUser().getIs_following().equals("1")){//已关注
					dapei_user_follow.setImageResource(R.drawable.user_follow_item_se);
				}
			}

			user_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();  
					intent.setClass(mContext,OthersHomepageActivity.class);  
					intent.putExtra("UserId",mDapei.getUser().getUser_id());  
					intent.putExtra("UserName",mDapei.getUser().getDisplay_name());  
					startActivity(intent);
				}
			});
		}
		user_down_likecount.setText(mDapei.getLikes_count()+" 喜欢");
		user_down_commoncount.setText(mDapei.getComments_count()+" 评论");
		// The header is styled in two parts split at character 4. Sizes scale from a 1080-wide
		// design: 39/1080 of the screen width gives 39px at 1080 and 26px at 720.
		user_down_commontext.
		setText(DouTextUtils.
				setDouSpan("最新评论（共"+mDapei.getComments_count()+"条）",
						4, mScreenW*39/1080, mScreenW*39/1080,0xFF333333,0xFF787878));
		// The follow toggle changes the icon and the cached user state before the network call,
		// treating any value other than "0" as followed.
		dapei_user_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!myApplication.myDaldaVo.isAccessTokenExist()){
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}else{
					if(!mDapei.getUser().getIs_following().equals("0")){//取关
						mDapei.getUser().setIs_following("0");
						dapei_user_follow.setImageResource(R.drawable.user_follow_item_unse);
						TopOnclickListener.userUnLike(mDapei.getUser().getUser_id(), myApplication.myDaldaVo.getAccessToken());
					}else{
						dapei_user_follow.setImageResource(R.drawable.user_follow_item_se);
						mDapei.getUser().setIs_following("1");
						TopOnclickListener.userLike(mDapei.getUser().getUser_id(), myApplication.myDaldaVo.getAccessToken());
					}
				}
			}
		});
		// The title and description share one text, and the title length marks where the 42/1080
		// style ends and the 36/1080 style begins.
		dapei_detail_title.setText(DouTextUtils.setDouSpan(mDapei.getTitle()+"  "+mDapei.getDesc(),
				mDapei.getTitle().length(), mScreenW*42/1080, mScreenW*36/1080,0xFFBF360C,0xFF666666));
		// By default the target is the user's own id, so a send without choosing a row is a plain
		// comment.
		comment_Id=myApplication.myDaldaVo.getId();
		comment_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace-only text counts as empty and nothing is sent.
				final String commentContent=comment_edit.getText().toString().trim();
				if(StringUtils.isEmpty(commentContent)){
					showShortToast("输入为空！");
				}else{
					if(myApplication.myDaldaVo.isAccessTokenExist()){
						// The hint, text and keyboard are reset before the request starts,
						// whatever the server later answers.
						comment_edit.setHint(R.string.bottom_comment_edit_ht);
						comment_edit.setText("");
						InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(comment_send.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						//评论（未登录时打开本页，comment_Id 为空）
						String jr="";
						// For a reply, the prefix goes in front of the text and the target id goes
						// in as tuid. The target then returns to the own id, so only one send is
						// treated as a reply.
						if(comment_Id==null||comment_Id.equals(myApplication.myDaldaVo.getId())){
							jr=generateCommentJsonRequest(mDapei.getDapei_id(),commentContent);
						}else{
							String new_comment_content=comment_str+commentContent;
							jr=generateCommentJsonRequest(mDapei.getDapei_id(),new_comment_content,comment_Id);
							comment_Id=myApplication.myDaldaVo.getId();
						}
						String url="http://www.fashion-api.example:8080/comments.json?token="+myApplication.myDaldaVo.getAccessToken();
						try {
							// The URL and JSON body reach CommentTask as params[0] and params[1].
							AsyncTaskExecutor.executeConcurrently(new CommentTask(String.valueOf(System.currentTimeMillis())),url,jr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						showShortToast("尚未登录");
						startActivity(new Intent(mContext,LoginActivity.class));
					}
				}
			}
		});

	}
	/**
	 * 搭配单品喜欢
	 */
	@SuppressLint("InflateParams") 
	private void initDownLikeData(){
		// Rebuilds the like row: up to six liker avatars, each followed by a spacer, then the like
		// button.
		if(getActivity()==null)return;
		user_downlike_view.removeAllViews();
		for (int i = 0; i < mUser.size(); i++) {
			// The loop stops at index 6, so at most six avatars are shown even when more users
			// liked it.
			if(i==6)break;
			View view=getActivity().getLayoutInflater().inflate(R.layout.commondapei_gridadapter, null);
			final ImageView imagePoster=(ImageView)view.findViewById(R.id.dapei_detail_grid);
			View daren=view.findViewById(R.id.find_daren);
			imageLoader.displayImage(mUser.get(i).getAvatar_img_small(),
					imagePoster, options, animateFirstListener);
			// The badge stays hidden when the level is missing or not a number, because the
			// exception is swallowed after the view was already set to GONE.
			try {
				daren.setVisibility(View.GONE);
				if(Integer.parseInt(mUser.get(i).getLevel())>1){
					daren.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
			final int Position=i;
			imagePoster.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();  
					intent.setClass(mContext,OthersHomepageActivity.class);  
					intent.putExtra("UserId",mUser.get(Position).getUser_id());  
					intent.putExtra("UserName",mUser.get(Position).getDisplay_name());  
					startActivity(intent);
				}
			});
			// Avatars are 68 units of a 640-wide design, for example 114px on a 1080 screen.
			view.setLayoutParams(new LinearLayout.LayoutParams(scaleToScreen(68),scaleToScreen(68)));
			View view2=new View(mContext);
			// Seven equal slots (six avatars and the like button) fill the row width minus 28dp,
			// with six gaps between them. Example: 1080 wide with 28dp at 84px gives
			// (1080-84-7*114)/6 = 33px.
			view2.setLayoutParams(new LinearLayout.LayoutParams((mScreenW-DisplayUtil.dpToPx(28)-scaleToScreen(68)*7)/6, (mScreenW-DisplayUtil.dpToPx(28)-scaleToScreen(68)*7)/6));
			user_downlike_view.addView(view);
			user_downlike_view.addView(view2);
		}
		ImageView imageView=new ImageView(mContext);
		// Like toggle, applied locally before the network call. like_id "0" means not liked.
		// Unliking lowers the count by one and removes the first avatar with the user's id; liking
		// raises it and puts the user in front. The row is then rebuilt.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!myApplication.myDaldaVo.isAccessTokenExist()){
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}else{
					if(!mDapei.getLike_id().equals("0")){//取消喜欢
						mDapei.setLike_id("0");
						mDapei.setLikes_count((Integer.parseInt(mDapei.getLikes_count())-1)+"");
						mDapei.setLikes_count(mDapei.getLikes_count());
						try {
							for (int i = 0; i < mUser.size(); i++) {//去掉自己的头像，不一定排在第一个
								if(mUser.get(i).getUser_id().equals(myApplication.myDaldaVo.getId())){
									mUser.remove(i);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Rebuilding recreates this button, so its icon picks up the new like_id.
						initDownLikeData();
						TopOnclickListener.itemsUnLike("Item", mDapei.getDapei_id(), myApplication.myDaldaVo.getAccessToken());
					}else{
						mDapei.setLike_id("1");
						mDapei.setLikes_count((Integer.parseInt(mDapei.getLikes_count())+1)+"");
						mDapei.setLikes_count(mDapei.getLikes_count());
						User user=new User();
						user.setUser_id(myApplication.myDaldaVo.getId());
						user.setDisplay_name(myApplication.myDaldaVo.getName());
						user.setAvatar_img_small(myApplication.myDaldaVo.getHeadUrl());
						try {
							// The user is put at position 0 so their avatar lands among the first
							// six that are drawn.
							mUser.add(0, user);
						} catch (Exception e) {
							e.printStackTrace();
						}
						initDownLikeData();
						TopOnclickListener.itemsLike("Item", mDapei.getDapei_id(), myApplication.myDaldaVo.getAccessToken());
					}
					user_down_likecount.setText(mDapei.getLikes_count()+" 喜欢");
				}
			}
		});
		imageView.setPadding(scaleToScreen(14), scaleToScreen(14), scaleToScreen(14), scaleToScreen(14));
		// The button is 3dp smaller than an avatar slot, and its padding insets the icon within
		// it.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(scaleToScreen(68)-DisplayUtil.dpToPx(3),scaleToScreen(68)-DisplayUtil.dpToPx(3)));
		imageView.setImageResource(R.drawable.dapei_0930_unlikedapei);
		// The liked icon shows for any like_id other than "0".
		if(!mDapei.getLike_id().equals("0")){
			imageView.setImageResource(R.drawable.dapei_0930_likedapei);
		}
		user_downlike_view.addView(imageView);
	}
	/** 
	 * 生成评论的json请求
	 */
	private String generateCommentJsonRequest(String dapeiId,String comment) {
		// Builds a plain comment body: an outer "comment" object holding target_type "Item",
		// target_id and the comment text.
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("Item");
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
	/**
	 * 回复信息的json数据
	 */
	private String generateCommentJsonRequest(String dapeiId,String comment,String id) {
		// Same body as the plain comment with a tuid field naming the user being replied to.
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("Item");
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.key("tuid").value(id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
	/**
	 * Scales a length from a 640-wide design. Multiplying before dividing keeps precision: 68 on a
	 * 720 screen gives 48960/640 = 76 after truncation.
	 */
	private int scaleToScreen(int designPx){
		return mScreenW*designPx/640;
	}
	
	/**
	 * 返回当前搭配
	 * @return 搭配
	 */
	public Dapei getDapei(){
		// The returned object is the one the like, follow and comment handlers change in place, so
		// it carries their updated counts and states.
		return mDapei;
	}
	/**
	 * 
	 * 自定义喜欢评论异步请求类
	 */
	private class GetDownTask extends AsyncTask<String, Integer, String> {
		/**
		 * Fetches the likes and comments of the Dapei with the current access token. A null
		 * result, for example from a failed connection, leaves every view unchanged.
		 */
		private String name;
		public GetDownTask(String name) {
			this.name = name;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				//喜欢和评论
				result=HttpJSONParse.connectionForResult(AppUrl.getDapeiDownApi(mDapei.getDapei_id(), myApplication.myDaldaVo.getAccessToken()));
				// The log line shows only the Dapei id, not the request URL.
				DLogUtil.syso("dapei down api----"+mDapei.getDapei_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				JSONObject dapei = null;
				try {
					// The payload is expected under a top-level "dapei" object. If parsing fails,
					// no fields are read, but the like and comment views are still rebuilt from
					// the lists as they are.
					dapei = new JSONObject(result).getJSONObject("dapei");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(dapei!=null){
					try {
						// like_id is read before the counts in the same try block, so a missing
						// like_id also skips the count updates.
						mDapei.setLike_id(dapei.getString("like_id"));
						if(dapei.has("likes_count")){
							user_down_likecount.setText(dapei.getString("likes_count")+" 喜欢");
							mDapei.setLikes_count(dapei.getString("likes_count"));
						}
						if(dapei.has("comments_count")){
							mDapei.setComments_count(dapei.getString("comments_count"));
							user_down_commoncount.setText(dapei.getString("comments_count")+" 评论");
							user_down_commontext.
							setText(DouTextUtils.setDouSpan("最新评论（共"+dapei.getString("comments_count")+"条）",
									4, mScreenW*39/1080, mScreenW*39/1080,0xFF333333,0xFF787878));
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					JSONArray userArray=null;
					try {//喜欢列表获取信息
						if(dapei.has("likes")){
							userArray=dapei.getJSONArray("likes");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each liker is parsed separately; an entry missing a field is skipped and the
					// rest are still added.
					if(userArray!=null){
						for (int i = 0; i < userArray.length(); i++) {
							try {
								JSONObject jsonObject=new JSONObject(userArray.getString(i));
								User user=new User();
								user.setUser_id(jsonObject.getString("user_id"));
								user.setDisplay_name(jsonObject.getString("display_name"));
								user.setAvatar_img_small(jsonObject.getString("avatar_img_small"));
								mUser.add(user);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					JSONArray commentArray=null;
					try {//评论列表获取信息
						if(dapei.has("comments")){
							commentArray=dapei.getJSONArray("comments");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Comments are parsed the same way, and an entry missing any of the six fields
					// is dropped.
					if(commentArray!=null){
						for (int i = 0; i < commentArray.length(); i++) {
							try {
								Comment comment=new Comment();
								JSONObject jsonObject=new JSONObject(commentArray.getString(i));
								comment.setUser_name(jsonObject.getString("user_name"));
								comment.setUser_img_small(jsonObject.getString("user_img_small"));
								comment.setUser_id(jsonObject.getString("user_id"));
								comment.setId(jsonObject.getString("id"));
								comment.setCreated_at(jsonObject.getString("created_at"));
								comment.setComment(jsonObject.getString("comment"));
								mComment.add(comment);
							} catch (Exception e) {
								e.printStackTrace();
								e.printStackTrace();
							}
						}
					}
				}
				// Both sections are redrawn only after all parsing, so they show the complete
				// lists.
				initDownLikeData();
				initDownCommentData();
			}
		}
	}
	/**
	 * Posts a comment body to the given URL and reports success or failure through a toast.
	 */
	private class CommentTask extends AsyncTask<String,Integer,String> {
		private String name;
		public CommentTask(String name) {
			this.name = name;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The log hides the token value up to the next ampersand: "c.json?token=abc&x=1"
				// is logged as "c.json?token=***&x=1".
				result=HttpJSONParse.connectionForPostResult(params[0], params[1]);
				//日志中隐藏token
				DLogUtil.syso(params[0].replaceAll("token=[^&]*", "token=***")+":"+params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				try {
					JSONObject data=new JSONObject(result);
					// A result of 0 means success. The count is raised locally at once, and then
					// the full fetch replaces the list and takes the server's count if one is
					// sent. Any other result only shows a failure toast.
					int resultInt=data.getInt("result");
					if(resultInt==0){
						mDapei.setComments_count(
								(Integer.parseInt(mDapei.getComments_count())+1)+"");
						user_down_commoncount.setText(mDapei.getComments_count()+" 评论");
						initDownTask();
						showShortToast("评论成功");
					}else{
						showShortToast("评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so later resumes without a new delete or
		// full-comment visit do not fetch again.
		if(is_delete){
			is_delete=false;
			initDownTask();
		}
	}
	/**
	 * Wraps "#tag" chips into horizontal rows. Each chip is its text width plus 14dp padding, and
	 * a row holds up to the screen width minus 14dp. Example with a 1038px limit and three 400px
	 * chips: the third chip brings the total to 1200, so the first row (two chips) is closed and
	 * the third starts a new row.
	 */
	private void initTagTopView(LinearLayout outsideLayout,List<String> tag_str){
		LinearLayout mLayout=new LinearLayout(mContext);
		int linear_Width=0;//线性宽度
		for (int i = 0; i < tag_str.size(); i++) {
			TextView tv=new TextView(mContext);
			// Left padding is 14dp while top and bottom padding are 6 raw pixels.
			tv.setPadding(DisplayUtil.dpToPx(14), 6, 0, 6);
			tv.setTextSize(15);
			tv.setTextColor(0xFFAAAAAA);
			TextPaint paint=tv.getPaint();
			final String text_tag=tag_str.get(i);
			int text_width=(int)paint.measureText("#"+text_tag)+DisplayUtil.dpToPx(14);
			linear_Width+=text_width;
			// The width is set to the measured "#tag" text plus the left padding, matching the
			// amount added to the running total.
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					(int)paint.measureText("#"+text_tag)+DisplayUtil.dpToPx(14), LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setText("#"+text_tag);
			//设置点击监听
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent=new Intent(getActivity(),UserFragmentActivity.class);
						intent.putExtra("type_name", text_tag);
						intent.putExtra(UserFragmentActivity.TOACTION,UserFragmentActivity.DAPEIDOUBLELIST);
						String main_url="http://www.fashion-api.example/api/v4/home/tagged.json?limit=10&tag="+URLEncoder.encode(text_tag, "UTF-8");
						intent.putExtra("main_url", main_url);
						startActivity(intent);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
			});
			//超过填充空间
			if(linear_Width>=mScreenW-DisplayUtil.dpToPx(14)){
				// On overflow the running width restarts at this chip's width. A chip that
				// overflows an empty row gets a row of its own, and the total restarts at 0.
				linear_Width=text_width;
				if(mLayout.getChildCount()==0){
					mLayout.addView(tv);
					outsideLayout.addView(mLayout);
					mLayout=new LinearLayout(mContext);
					linear_Width=0;
					continue;
				}
				outsideLayout.addView(mLayout);
				mLayout=new LinearLayout(mContext);
			}
			//最后一个未超出填充空间
			if(i==tag_str.size()-1&&linear_Width<mScreenW-DisplayUtil.dpToPx(14)){
				// A row is attached before its last chip is added; the chip still appears because
				// it joins a row that is already in the layout.
				outsideLayout.addView(mLayout);
			}
			mLayout.addView(tv);
		}
	}
	/**
	 * 搭配单品异步请求类
	 */
	private class UserBabyTask extends AsyncTask<String, Integer, ArrayList<Item>> {
		/**
		 * Loads the items of this Dapei and shows them in a fixed three- or six-cell grid; an
		 * empty or failed result keeps the section hidden.
		 */
		private String name;
		public UserBabyTask(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Item> doInBackground(String... param) {
			ArrayList<Item> list = null;
			try {
				DLogUtil.syso("搭配单品api---"+mDapei.getDapei_id());
				list = HttpJSONParse.getUserBaby(AppUrl.getUserBabyApi(mDapei.getDapei_id(), myApplication.myDaldaVo.getAccessToken()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		@Override
		protected void onPostExecute(final ArrayList<Item> result) {
			// More than three items gives two grid rows, and three or fewer gives one. Each row
			// height is a third of the width minus 28dp: 1080 with 84px gives 332, or 664 for two
			// rows.
			if(result!=null&&result.size()!=0){
				user_baby_view.setVisibility(View.VISIBLE);
				if(result.size()>3){
					user_grid_center.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams layoutParams=user_baby_ll.getLayoutParams();
					layoutParams.height=(mScreenW-DisplayUtil.dpToPx(28))/3*2;
					user_baby_ll.setLayoutParams(layoutParams);
				}if(result.size()<=3){
					user_grid_center.setVisibility(View.GONE);
					ViewGroup.LayoutParams layoutParams=user_baby_ll.getLayoutParams();
					layoutParams.height=(mScreenW-DisplayUtil.dpToPx(28))/3;
					user_baby_ll.setLayoutParams(layoutParams);
				}
				// Past six items, a see-all button appears and passes the whole list to the next
				// screen.
				if(result.size()>6){
					user_inner_findbaby.setVisibility(View.VISIBLE);
					user_inner_findbaby.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putSerializable("Items", result);
							intent.setClass(mContext, DeployBabyFragmentActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
				user_baby_grid.setAdapter(new DouAdapter<Item>(mContext,result,R.layout.listitem_dapeibaby) {
					@Override
					public int getCount() {
						// The count is fixed at 3 or 6 to fill whole rows, not taken from the list
						// size.
						return result.size()>3?6:3;
					}
					@Override
					public void convert(DouViewHolder helper, final Item item,int position) {
						// A null item leaves its cell unfilled and without a click handler.
						if(item!=null){
							ScaleImageView imageView=(ScaleImageView)helper.getView(R.id.list_item_dapei_poster);
							TextView tvShopName=(TextView)helper.getView(R.id.list_item_dapei_item_Shop_display_name);
							imageLoader.displayImage(items.get(position).getImg_normal_medium(),
									imageView, options,animateFirstListener);
							tvShopName.setText(items.get(position).getShop_display_name().trim());
							//设置点击监听
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									Bundle bundle=new Bundle();
									bundle.putSerializable("Item", item);
									intent.setClass(mContext, BabyDetailFragmentActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}
					}
				});
			}
		}
	}
}

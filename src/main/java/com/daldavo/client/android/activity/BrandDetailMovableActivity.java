/*
 * Shows a paged list of brand posts (Discount and Item entries) fetched as JSON for the brand id
 * passed in the launching Intent, and lets the signed-in user like, unlike, comment on and share
 * each entry. onCreate builds the list with a footer and a loading dialog and starts the first
 * ContentTask; reaching the bottom bumps page and starts the next one, and each ContentTask
 * appends to the shared items list that the inner adapter renders. Tapping a row's pop button
 * builds a PopupWindow whose like, comment and share icons start LikeTask or UnLikeTask, open the
 * bottom comment bar, or launch the share screen; pop_position and pop_position1 carry the tapped
 * row index between these callbacks. A successful CommentTask refetches that single entry through
 * getNotifyTask and replaces it in items at seletePosition.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.daldavo.client.android.entity.Comment;
import com.daldavo.client.android.entity.FashionCircles;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DateUtils;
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
 * onScroll and onScrollStateChanged below supply the load-more paging: the first marks that the
 * last row came into view, the second starts the next page request once scrolling settles.
 */
public class BrandDetailMovableActivity extends BaseActivity implements OnScrollListener
{
	@ViewInject(R.id.common_listview)
	private ListView mListview;
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	/**
	 * Injected from the same view id as mListview; the footer, adapter and visibility toggles
	 * below all work through this field.
	 */
	@ViewInject(R.id.common_listview)
	private ListView mlistview;
	/**
	 * Shown in place of the list when the very first page comes back empty.
	 */
	@ViewInject(R.id.more_search_no_result)
	private View searchNoResult;
	
	private BaseApplication myApplication;
	/**
	 * Target entry id for the next comment post; set by the popup's comment icon and read when the
	 * send button is tapped.
	 */
	private String id;
	/**
	 * Set by onScroll when the last row is visible, cleared after each load-more request so
	 * another load needs a fresh scroll to the bottom.
	 */
	boolean isLastRow = false;
	/**
	 * True while a page request is outstanding; cleared in ContentTask.onPostExecute or when
	 * starting the task throws, so scrolling cannot stack requests.
	 */
	private boolean isLoading = false;
	/**
	 * 1-based page number placed in the list URL; incremented before every load-more request.
	 */
	private int page = 1;
	private int count = 0;
	private FashionCirclesAdapter facAdapter;
	/**
	 * Backing list shared by the adapter (reads), ContentTask (appends) and getNotifyTask
	 * (replaces one entry); all of them run on the main thread.
	 */
	private ArrayList<FashionCircles.Notifications> items = new ArrayList<FashionCircles.Notifications>();
	private String brandId;
	private LoadingProcessDialog loading;
	private int totalCount;
	
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * True while more pages may exist; set false when a page returns no entries, which stops
	 * further load-more requests.
	 */
	private boolean footerState;
	private String token;
	/**
	 * Type string of the entry whose popup was last opened; "Discount" selects the Discount
	 * request bodies for likes and comments, anything else the Item bodies.
	 */
	private String commentType;
	
	private DisplayMetrics dm;
	
	private PopupWindow mPopupWindow;
	
	/**
	 * Row whose popup is currently shown, or -1; tapping the same row's button again dismisses
	 * instead of showing, and the share and comment icons read it to pick the entry.
	 */
	private int pop_position = -1;
	/**
	 * Row whose pop button was last tapped, set before the popup is built; initPopuptWindow reads
	 * the like state from it, and the like tasks capture it when constructed.
	 */
	private int pop_position1 = -1; 
	
	/**
	 * Row to replace when getNotifyTask returns; set when a child screen is opened from a row and
	 * when a comment succeeds.
	 */
	private int seletePosition = -1;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_detail_movable);
		// Field injection must run before any @ViewInject field such as mlistview is used below.
		ViewUtils.inject(this);
		dm = getResources().getDisplayMetrics();
		
		try
		{
			brandId = getIntent().getStringExtra("BrandId");
			myApplication = (BaseApplication)getApplication();
			
			mFooterView = new ListViewFooterLinearLayout(this);
			// The footer is added before setAdapter and passed isSelectable false, so it shows the
			// loading state but cannot be clicked.
			mlistview.addFooterView(mFooterView, null, false);
			footerState = true;
			
			facAdapter = new FashionCirclesAdapter();
			mlistview.setAdapter(facAdapter);
			
			loading = new LoadingProcessDialog(this);
			// The dialog stays up until the first ContentTask result dismisses it.
			loading.show();
			
			// The token is read once here and reused in every page, like and refetch URL; the
			// comment send handler reads a fresh one instead.
			token = myApplication.myDaldaVo.getAccessToken();
		}
		catch(Exception e)
		{
			LogUtils.e(e.getMessage(), e);
		}

        try
        {
        	//评论和点赞				
			commentBar = findViewById(R.id.more_detail_comment_bar);
			commentEdit = (EditText)findViewById(R.id.comment_bar_edit);
			commentDisappear = (ImageView)findViewById(R.id.comment_bar_disappear);
			commentSend = (ImageView)findViewById(R.id.comment_bar_sendbutton);
			
			commentDisappear.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					
					// Closing the bar resets hint and text, hides it, and hides the soft keyboard
					// using this view's window token.
					commentEdit.setHint(R.string.bottom_comment_edit_ht);
					commentEdit.setText("");
					commentBar.setVisibility(View.GONE);
					//将软键盘收起
		            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            im.hideSoftInputFromWindow(commentDisappear.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			
			commentSend.setOnClickListener(new OnClickListener()
			{			
				public void onClick(View v)
				{
					String commentContent = commentEdit.getText().toString().trim();
					
					// The text is trimmed first, so whitespace-only input is rejected with a toast
					// and no request is made.
					if(commentContent.equals(""))
					{
						showShortToast("评论不能为空");
					}
					else
					{
						// The bar is cleared and closed before the request starts, so it closes
						// whatever the server answers.
						commentEdit.setHint(R.string.bottom_comment_edit_ht);
						commentEdit.setText("");
						commentBar.setVisibility(View.GONE);
						//将软键盘收起
			            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			            im.hideSoftInputFromWindow(commentSend.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						
						String token = myApplication.myDaldaVo.getAccessToken();
						String url = "http://www.fashion-street.example:8080/comments.json?token=" + token; //评论
						// The body defaults to an Item target and is swapped for a Discount body
						// when the popup row's type is "Discount"; id was set by the popup's
						// comment icon.
						String jr = generateCommentDapeiJsonRequest(id , commentContent);
						
						if(commentType.equals("Discount"))
						{
							jr = generateCommentDiscoumtJsonRequest(id , commentContent);
						}
						
						try
						{
							// The params array is {url, body}, read by CommentTask.doInBackground
							// as params[0] and params[1].
							AsyncTaskExecutor.executeConcurrently(new CommentTask(String.valueOf(System.currentTimeMillis())), new String[]{url, jr});
						}
						catch(Exception e)
						{
							LogUtils.e(e.getMessage(), e);
						}
						
					}
				}
			});
			
        }
        catch(Exception e)
        {
        	LogUtils.e(e.getMessage(), e);
        }
        
		// First page request; page is still 1 here, and an empty result triggers the no-result
		// view in ContentTask.
		String url = "http://www.fashion-street.example:8080/brand_admin/brands/" + brandId + "/brand_discounts_new.json?page=" + page +"&token="+ token;
		try
		{
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), new String[]{url});
		}
		catch(Exception e)
		{
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v)
	{
		finish();
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Marks the bottom once the last row, counting the footer, is on screen; totalItemCount >
		// 1 skips a list holding only the footer. Example: first 5, visible 6, total 11 gives 11
		// == 11.
		if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1)
		{
			isLastRow = true;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// A load starts only when the bottom was reached, the list is not being dragged by touch
		// (idle or flinging), more pages may exist and no load is pending.
		if(isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL && footerState && !isLoading)
		{
			mFooterView.setState(2);
			page++;
			// isLoading is set before the task starts and reset in the catch, so a failure to
			// start lets the next scroll retry.
			isLoading = true;
			
			String url = "http://www.fashion-street.example:8080/brand_admin/brands/" + brandId + "/brand_discounts_new.json?page=" + page + "&token=" + token;
			try
			{
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), new String[]{url});
			}
			catch(Exception e)
			{
				isLoading = false;
				LogUtils.e(e.getMessage(), e);
			}
			
			isLastRow = false;
		}
	}

	/**
	 * Renders each entry in items with a layout chosen by its type. getView inflates a new row on
	 * every call and stores its views in the shared holder field, which setCommentData and
	 * setlikeCount then read, so those two must run right after holder is filled for the same row.
	 */
	class FashionCirclesAdapter extends BaseAdapter
	{
		private final class ListViewHolder 
		{
			CircleImageView mImageViewUserAvatar;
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
		 * Holds the views of the row most recently built by getView, not of any particular
		 * position.
		 */
		private ListViewHolder holder = null;
		private ArrayList<Comment> comment_Items = new ArrayList<Comment>();
		
		public FashionCirclesAdapter()
		{
		}
		
		public int getCount() 
		{
			return items.size();
		}
		
		public Object getItem(int position) 
		{
			return items.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		@SuppressLint("InflateParams") 
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			try
			{
				// Discount entries use the second row layout and every other type uses the default
				// one; convertView is replaced by a new inflation each time.
				if(items.get(position).getType().equals("Discount"))
				{
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem2,null);
				}
				else
				{
					convertView = getLayoutInflater().inflate(R.layout.fashioncircles_listitem, null);
				}
				
				holder = new ListViewHolder();
				holder.mImageViewUserAvatar = (CircleImageView)convertView.findViewById(R.id.fashioncircles_listitem_userAvatar);
				holder.mImageViewImg = (ScaleImageView)convertView.findViewById(R.id.fashioncircles_listitem_img);
				holder.mTextViewUser = (TextView)convertView.findViewById(R.id.fashioncircles_li_user);
				holder.mTextViewUptime = (TextView)convertView.findViewById(R.id.fashioncircles_li_uptime);
				holder.mTextViewContent = (TextView)convertView.findViewById(R.id.fashioncircles_listitem_content);
				holder.mTextViewTitle = (TextView)convertView.findViewById(R.id.fashioncircles_listitem_title);
				
				//点赞 评论数
				holder.show_pop = (ImageView) convertView.findViewById(R.id.show_pop);
				holder.commentBar = (LinearLayout)convertView.findViewById(R.id.fashioncircles_likeandcomment);
				holder.item_likecount = (TextView) convertView.findViewById(R.id.dapei_detail_comment_LikesCount);
				holder.item_commentcount = (TextView) convertView.findViewById(R.id.dapei_detail_comment_newCount);
				holder.more_comment = (TextView)convertView.findViewById(R.id.fashion_more_comment);
				
				holder.comment_tv1 = (TextView)convertView.findViewById(R.id.comment_tv1);
				holder.comment_tv2 = (TextView)convertView.findViewById(R.id.comment_tv2);
				holder.comment_tv3 = (TextView)convertView.findViewById(R.id.comment_tv3);
				
				convertView.setTag(holder);
				
				if(items.get(position).getType().equals("Discount"))
				{///点赞和评论，特卖
					// Discount rows show the avatar and first photo; the photo's width and height
					// are strings trimmed and parsed so ScaleImageView can size itself, e.g. " 640
					// " becomes 640. An empty photos array or non-numeric size throws into the
					// outer catch, leaving the rest of the row unbound.
					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar, options, animateFirstListener);			
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg, options, animateFirstListener);
					holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth().trim()));
					holder.mImageViewImg.setImageHeight(Integer.parseInt(items.get(position).getPhotos()[0].getHeight().trim()));
					holder.mTextViewUser.setText(items.get(position).getWho());
					try
					{
						// Shows a relative time from created_at; if that conversion throws, the
						// raw created_at string is shown instead.
						holder.mTextViewUptime.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
					}
					catch(Exception e)
					{
						LogUtils.e(e.getMessage(), e);
						holder.mTextViewUptime.setText(items.get(position).getCreated_at());
					}
					
					holder.mTextViewContent.setText(items.get(position).getContent());
					holder.mTextViewContent.setVisibility(View.VISIBLE);
					holder.mTextViewTitle.setText(items.get(position).getTitle());
					holder.mTextViewTitle.setVisibility(View.VISIBLE);
					
					holder.more_comment.setOnClickListener(new OnClickListener() 
					{
						
						public void onClick(View v) {
							
							// Opens the full comment list with type "discount" and request code
							// 101, remembering the row in seletePosition.
							Intent intent = new Intent(BrandDetailMovableActivity.this,CommonCommentActivity.class);
							intent.putExtra("dapeiId",items.get(position).getId());	
							intent.putExtra("type", "discount");
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
				}
				else if(items.get(position).getType().equals("Item"))
				{
					//点赞和评论大赔
				
					imageLoader.displayImage(items.get(position).getAvatar_url(), holder.mImageViewUserAvatar, options, animateFirstListener);
					// Item rows additionally open the poster's homepage from the avatar and the
					// detail screen from the photo, each recording the row in seletePosition.
					holder.mImageViewUserAvatar.setOnClickListener(new OnClickListener() 
					{
						
						public void onClick(View v) 
						{
							Intent intent = new Intent(BrandDetailMovableActivity.this,OthersHomepageActivity.class);
							intent.putExtra("UserId",items.get(position).getWho_id());
							intent.putExtra("UserName",items.get(position).getWho());
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					
					imageLoader.displayImage(items.get(position).getPhotos()[0].getImg_url(), holder.mImageViewImg, options, animateFirstListener);
					
					holder.mImageViewImg.setOnClickListener(new OnClickListener() 
					{	
						public void onClick(View v) 
						{
							Intent intent = new Intent();
							intent.setClass(BrandDetailMovableActivity.this, DeployDetailFragmentActivity.class);
							intent.putExtra("Position", -1);
							intent.putExtra("DapeiId", items.get(position).getId());
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
					
					holder.mImageViewImg.setImageWidth(Integer.parseInt(items.get(position).getPhotos()[0].getWidth().trim()));
					holder.mImageViewImg.setImageHeight(Integer.parseInt(items.get(position).getPhotos()[0].getHeight().trim()));
					
					holder.mTextViewUser.setText(items.get(position).getWho());
					
					try
					{
						holder.mTextViewUptime.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
					}
					catch(Exception e)
					{
						LogUtils.e(e.getMessage(), e);
						holder.mTextViewUptime.setText(items.get(position).getCreated_at());
					}
					
					try
					{
						// Item rows show only the title: the content view is filled but hidden,
						// and the title view shown.
						holder.mTextViewContent.setText(items.get(position).getTitle());
						holder.mTextViewContent.setVisibility(View.GONE);
						holder.mTextViewTitle.setVisibility(View.VISIBLE);
						holder.mTextViewTitle.setText(items.get(position).getTitle());
					}
					catch(Exception e)
					{
						LogUtils.e(e.getMessage(), e);
					}
					
					
				
					holder.more_comment.setOnClickListener(new OnClickListener() 
					{
						
						public void onClick(View v) {
							
							Intent intent = new Intent(BrandDetailMovableActivity.this,CommonCommentActivity.class);
							intent.putExtra("dapeiId",items.get(position).getId());	
							intent.putExtra("type", "dapei");
							startActivityForResult(intent, 101);
							seletePosition = position;
						}
					});
				}
				
				// Both helpers read holder, so they run here while it still holds this row's
				// views.
				setCommentData(position);
				setlikeCount(position);
				holder.show_pop.setOnClickListener(new OnClickListener() 
				{			
					public void onClick(View view) 
					{
						// Type and row are recorded before the popup is built, because
						// initPopuptWindow reads the like state from pop_position1; a new
						// PopupWindow is created on every tap.
						commentType = items.get(position).getType();
						pop_position1 = position;
					
						try
						{
							initPopuptWindow();

						}
						catch(Exception e)
						{
							LogUtils.e(e.getMessage(), e);
						}
					    // Fixed dp offsets, converted with the display density, place the popup
					    // left of and above the pop button.
					    int offx = DisplayUtil.dip2px(-255, dm.density);
				    	int offy = DisplayUtil.dip2px(-36, dm.density);
						
						// Toggle: a different row shows the popup and records that row; the same
						// row's second tap dismisses it and resets pop_position to -1.
						if(pop_position != position)
						{				
							 // 显示PopupWindow窗口
							mPopupWindow.showAsDropDown(view,offx,offy);
							pop_position = position;
						}
						else
						{
							mPopupWindow.dismiss();
							pop_position = -1;
						}
					}
				});
				
				
			}
			catch(Exception e)
			{
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}
		
		/**
		 * Shares the entry in the open popup's row (pop_position), tagging Item entries as "dapei"
		 * and Discount entries as "brandNews", then dismisses the popup and resets pop_position.
		 */
		final OnClickListener shareOnClickListener = new OnClickListener() {

			public void onClick(View v) 
			{
				Intent intent = new Intent(BrandDetailMovableActivity.this, ShareViewActivity.class);
				intent.putExtra("SHAREURL", items.get(pop_position).getShare_url());
				intent.putExtra("SHARETITLE", items.get(pop_position).getTitle());
				intent.putExtra("SHAREDESC", items.get(pop_position).getContent());
				intent.putExtra("SHAREIMAGEURL", items.get(pop_position).getAvatar_url());
				if (items.get(pop_position).getType().equals("Item"))
				{
					intent.putExtra("EXTRA_THING", "dapei");
				}
				else if (items.get(pop_position).getType().equals("Discount"))
				{
					intent.putExtra("EXTRA_THING", "brandNews");
				}
				startActivity(intent);
				mPopupWindow.dismiss();
    			pop_position = -1;
    		}
        	
        };
        
        /**
         * Builds the non-focusable popup with like, comment and share icons; the transparent
         * background drawable together with setOutsideTouchable lets a touch outside dismiss it.
         */
        private void initPopuptWindow() 
		{
			 View popupWindow = LayoutInflater.from(BrandDetailMovableActivity.this).inflate(R.layout.fashion_pop, null);
			 mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			 
			 
			
			 ColorDrawable dw = new ColorDrawable(0x00000000);
			 mPopupWindow.setBackgroundDrawable(dw);
			 mPopupWindow.setOutsideTouchable(true);
			 mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
			 					 
			// like_id is captured when the popup is built; null, empty or "0" means not liked, and
			// the click handler chooses like or unlike from this snapshot.
			final String like_id = items.get(pop_position1).getLike_id();
			 final ImageView iv1 = (ImageView) popupWindow.findViewById(R.id.pop1);	
			 try 
			 {
				 if(like_id == null || like_id.equals("0") ||  StringUtils.isEmpty(like_id))
				 {
					iv1.setImageResource(R.drawable.fashion_pop_likese);
				 }
				else
				{
					iv1.setImageResource(R.drawable.fashion_pop_liked);
				}
			} 
			catch (Exception e) 
			{
				LogUtils.e(e.getMessage(), e);
			}
			
			 ImageView iv2 = (ImageView) popupWindow.findViewById(R.id.pop2);
			 ImageView iv3 = (ImageView) popupWindow.findViewById(R.id.pop3);
			 
			 iv1.setOnClickListener(new OnClickListener() 
			 {
				public void onClick(View v) 
				{    
					// Not liked: POST a like with an Item or Discount body; otherwise DELETE the
					// like by its id.
					if(like_id == null || like_id.equals("0") ||  StringUtils.isEmpty(like_id))
					{
				
						String url = "http://www.fashion-street.example:8080/social/likes.json?token=" + token;
						String jr = generateJsonRequest(items.get(pop_position1).getId());
						
						if(commentType.equals("Discount"))
						{
							jr = generateDiscountRequest(items.get(pop_position1).getId());
						}
						
						try
						{							
							AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System.currentTimeMillis()), iv1), new String[]{url, jr});
							
							// The icon is disabled while the request runs and re-enabled when the
							// task finishes or if starting it throws, so repeated taps cannot send
							// duplicate requests.
							iv1.setClickable(false);
							iv1.setFocusable(false);
						}
						catch(Exception e)
						{
							iv1.setFocusable(true);
							iv1.setClickable(true);
							LogUtils.e(e.getMessage(), e);
						}	
					}
					else
					{
			
						String url = "http://www.fashion-street.example:8080/social/likes/" + like_id +".json?token="+ token;
						try
						{
					
							AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis()), iv1), new String[]{url});
							iv1.setClickable(false);
							iv1.setFocusable(false);
						}
						catch(Exception e)
						{
							iv1.setClickable(true);
							iv1.setFocusable(true);
							LogUtils.e(e.getMessage(), e);
						}
					}
					
				}
			});
			 
			iv2.setOnClickListener(new OnClickListener() 
			{
				
				public void onClick(View v)
				{
					// Opens the comment bar (or sends the user to login) and sets id from the row
					// of the popup being shown.
					setComments();
					id = items.get(pop_position).getId();
					
					mPopupWindow.dismiss();
					pop_position = -1;
				}
			});
			
			iv3.setOnClickListener(shareOnClickListener);
		}
		
		/**
		 * Posts a like; position is copied from pop_position1 when the task is created, so the
		 * result updates the tapped row even if another popup is opened meanwhile.
		 */
		private class LikeTask extends AsyncTask<String, Integer, String>
		{
			private String name;
			ImageView iv1;
			private final int position = pop_position1;
			public LikeTask(String name, ImageView iv1)
			{
				this.name = name;
				this.iv1 = iv1;
			}

			@Override
			protected String doInBackground(String... params)
			{
				String result = null;
				result = HttpJSONParse.connectionForPostResult(params[0], params[1]);
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if(result != null)
				{
					try
					{
						// Expects {"like":{"id":...}}; the id becomes the row's like_id so the
						// next tap unlikes, and likes_count is incremented with null or empty
						// counted as 0, e.g. "4" becomes "5".
						JSONObject json = new JSONObject(result);
						JSONObject json1 = json.getJSONObject("like");
						String id = json1.getString("id");
						iv1.setImageResource(R.drawable.fashion_pop_liked);
						items.get(position).setLike_id(id);
						String likes = items.get(position).getLikes_count();
						items.get(position).setLikes_count(((likes == null || StringUtils.isEmpty(likes) ? 0 : Integer.parseInt(likes.trim())) + 1)+"");
						
						
						// After 300 ms the popup is dismissed, the icon re-enabled and the list
						// refreshed so the count bar shows the new number.
						mHandler.postDelayed(new Runnable()
						{
							
							public void run() 
							{
								pop_position = -1;
								mPopupWindow.dismiss();
								iv1.setClickable(true);
								iv1.setFocusable(true);
								
								notifyDataSetChanged();
							}
						}, 300);
						
						
					}
					catch(Exception e)
					{
						// A response that is not the expected JSON is only logged; the icon is
						// re-enabled so the user can try again.
						LogUtils.e(e.getMessage(), e);
						iv1.setClickable(true);
						iv1.setFocusable(true);
					}
				}
				
			}
			
		}
		
		/**
		 * Deletes a like; any non-null response counts as success, like_id is set back to "0"
		 * (read as not liked) and likes_count decremented, e.g. "5" becomes "4", then after 200 ms
		 * the popup closes and the list refreshes.
		 */
		private class UnLikeTask extends AsyncTask<String, Integer, String>
		{
			private String name;
			ImageView iv1;
			private final int position = pop_position1;
			public UnLikeTask(String name, ImageView iv1)
			{
				this.name = name;
				this.iv1 = iv1;
			}

			@Override
			protected String doInBackground(String... params)
			{
				String result = null;
				result = HttpJSONParse.connectionForDeleteResult(params[0]);
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if(result != null)
				{
					iv1.setImageResource(R.drawable.fashion_pop_like);
				
					items.get(position).setLike_id("0");
					items.get(position).setLikes_count((Integer.parseInt(items.get(position).getLikes_count().trim()) - 1) +"");
					
					mHandler.postDelayed(new Runnable()
					{
						public void run() 
						{
							pop_position = -1;
							mPopupWindow.dismiss();
							iv1.setClickable(true);
							iv1.setFocusable(true);
						
							notifyDataSetChanged();
						}
					}, 200);
				}
			}
			
		}
		
		//点赞和评论
		private void setlikeCount(int position)
		{
			try
			{
				holder.commentBar.setVisibility(View.VISIBLE);
				String like_count = items.get(position).getLikes_count();
				String comment_count = items.get(position).getComments_count();
			
				if ((like_count == null)||(StringUtils.isEmpty(like_count))) 
				{
					like_count = "0";
				}
				if ((comment_count == null)||(StringUtils.isEmpty(comment_count))) 
				{
					comment_count = "0";
				}
				if(like_count.equals("0") && comment_count.equals("0"))
				{
					holder.commentBar.setVisibility(View.GONE);
				}
			
				holder.item_likecount.setText(like_count);
				holder.item_commentcount.setText(comment_count);
			}
			catch(Exception e)
			{
				LogUtils.e(e.getMessage(), e);
			}
		}
		
		/**
		 * Shows up to three comment previews in order; the more-comments link appears only when
		 * there are four or more. Example: 5 comments fill tv1 to tv3 with the first three and
		 * show the link. A null comments array throws into the catch and the previews stay as
		 * inflated.
		 */
		private void setCommentData(int position)
		{
			try
			{
				Comment[] comments = items.get(position).getComments();
			
				holder.more_comment.setVisibility(View.GONE);
				// Cases 1 to 3 fill that many TextViews from the front and hide the rest.
				switch(comments.length)
				{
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
						// Reached only for four or more comments.
						if(comments.length > 2)
						{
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
				if(comments.length == 0)
				{
					holder.comment_tv1.setVisibility(View.GONE);
					holder.comment_tv2.setVisibility(View.GONE);
					holder.comment_tv3.setVisibility(View.GONE);
				}
			}
			catch(Exception e)
			{
				LogUtils.e(e.getMessage(),e);
			}

		}
		public void setComment(TextView textView, Comment comment)
		{				
			// Name and text are HTML-escaped before Html.fromHtml, so markup in them is displayed
			// as plain text; String.valueOf turns a null field into the text "null".
			textView.setText(Html.fromHtml("<font color='#3f79aa'>" + TextUtils.htmlEncode(String.valueOf(comment.getUser_name())) + " : </font>"
					+ "<font color='#000000'>" + TextUtils.htmlEncode(String.valueOf(comment.getComment())) + "</font>"));						
		}
		
		/**
		 * Appends without notifying; ContentTask calls notifyDataSetChanged right after.
		 */
		public void addItems(ArrayList<FashionCircles.Notifications> items1)
		{
			items.addAll(items1);
		}
		
		/**
		 * Clears and refreshes only when there is something to remove.
		 */
		public void cleanItem()
		{
			if (!items.isEmpty())
			{
				items.clear();
				notifyDataSetChanged();
			}
		}
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	}
	
	/**
	 * Downloads one page, maps it with the shared ObjectMapper to FashionCircles and copies its
	 * notifications into a new list. Every failure is logged and an empty list returned, which
	 * onPostExecute treats the same as a page with no entries.
	 */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<FashionCircles.Notifications>>
	{
		private String name;
		public ContentTask(String name)
		{
			this.name = name;
		}

		@Override
		protected ArrayList<FashionCircles.Notifications> doInBackground(String... params)
		{
			ArrayList<FashionCircles.Notifications> notificationsList = new ArrayList<FashionCircles.Notifications>();
			try
			{
				FashionCircles fac = BaseApplication.getObjectMapper().readValue(HttpJSONParse.connectionForResult(params[0]), FashionCircles.class);
				if(fac != null)
				{
					for(int i = 0; i < fac.getNotifications().length; i++)
					{
						notificationsList.add(fac.getNotifications()[i]);
					}
				}
				else 
				{
					return notificationsList;
				}
			}
			catch(JsonParseException e)
			{
				LogUtils.e(e.getMessage(), e);
			}
			catch(JsonMappingException e)
			{
				LogUtils.e(e.getMessage(), e);
			}
			catch(IOException e)
			{
				LogUtils.e(e.getMessage(), e);
			}
			catch (Exception e) 
			{
				LogUtils.e(e.getMessage(), e);
			}
			return notificationsList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<FashionCircles.Notifications> result)
		{	
			// Cleared first so the next scroll to the bottom can request another page.
			isLoading = false;
			if(result != null && result.size() != 0)
			{
				try
				{
					facAdapter.addItems(result);
					facAdapter.notifyDataSetChanged();
				}
				catch(Exception e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			
			if(mlistview != null && searchNoResult != null)
			{
				mlistview.setVisibility(View.VISIBLE);
				searchNoResult.setVisibility(View.GONE);
				// An empty first page shows the no-result view, hides the list and dismisses the
				// dialog, returning before the footer is touched.
				if(page == 1 && (result == null || result.size() == 0))
				{
					searchNoResult.setVisibility(View.VISIBLE);
					mlistview.setVisibility(View.GONE);
					if(loading != null)
					{
						loading.dismiss();
					}
					return;
				}
			}
			
			if(loading != null)
			{
				loading.dismiss();
			}	
			
			// An empty later page marks the end: the footer is set to state 0 and footerState
			// false stops further load-more requests.
			if(result == null || result.size() == 0) //当返回的记录为空或最后一页时，隐藏加载动画
			{
				mFooterView.setState(0);
				footerState = false;
			}
		}	
	}
	
	/**
	 * Fetches a single refreshed entry and returns its first notification; a failed request or an
	 * empty array gives null and nothing is replaced.
	 */
	private class getNotifyTask extends AsyncTask<String, Integer, FashionCircles.Notifications>
	{
		private String name;
		public getNotifyTask(String name)
		{
			this.name = name;
		}

		@Override
		protected FashionCircles.Notifications doInBackground(String... params)
		{
			FashionCircles.Notifications result = null;
			try
			{
				FashionCircles fac = BaseApplication.getObjectMapper().readValue(HttpJSONParse.connectionForResult(params[0]), FashionCircles.class);
				if(fac != null)
				{
					result = fac.getNotifications()[0];
				}
			}
			catch(JsonParseException e)
			{
				LogUtils.e(e.getMessage(), e);
			}
			catch(JsonMappingException e)
			{
				LogUtils.e(e.getMessage(), e);
			}
			catch(IOException e)
			{
				LogUtils.e(e.getMessage(), e);
			}
			catch (Exception e) 
			{
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(FashionCircles.Notifications result)
		{	
			if(result != null)
			{
				// Replaces the entry at seletePosition so the updated counts and previews show
				// after refresh.
				items.set(seletePosition, result);
				facAdapter.notifyDataSetChanged();
			}	
		}	
	}
	
	/**
	 * Bottom comment bar views, looked up in onCreate and shared by the send and close handlers
	 * and setComments.
	 */
	private View commentBar;
	private EditText commentEdit;
	private ImageView commentDisappear;
	private ImageView commentSend;
	/**
	 * Posts a comment with {url, body}; the server answers {"result":0} on success, and any other
	 * result value shows a failure toast.
	 */
	private class CommentTask extends AsyncTask<String, Integer, String>
	{
		private String name;
		public CommentTask(String name)
		{
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result = null;
			result = HttpJSONParse.connectionForPostResult(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if(result != null)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					//{"result":0}
					int resultInt = json.getInt("result");
					if(resultInt == 0)
					{
						showShortToast("评论成功");
						// The commented row is the popup row; it is refetched by discount_id or
						// dapei_id under the current user's id so its comment count and previews
						// update through getNotifyTask.
						seletePosition = pop_position1;
						
						//更新被点赞和评论的狄耐或折扣
						String itemUrl;
						
						if(items.get(seletePosition).getType().equals("Discount"))
						{
							itemUrl = "http://www.fashion-street.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?discount_id=" + items.get(seletePosition).getId() + "&token=" + token;
						}
						else
						{
							itemUrl = "http://www.fashion-street.example:8080/users/" + myApplication.myDaldaVo.getId() + "/ssq.json?dapei_id=" + items.get(seletePosition).getId() + "&token=" + token;
						}
						try
						{
							AsyncTaskExecutor.executeConcurrently(new getNotifyTask(String.valueOf(System.currentTimeMillis())), new String[]{itemUrl});
						}
						catch(Exception e)
						{
							LogUtils.e(e.getMessage(), e);
						}
					}
					else
					{
						showShortToast("评论失败");
					}
				}
				catch(JSONException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}
	
	public void setComments()
    {
		// Only a user with a stored access token gets the comment bar, focused with the soft
		// keyboard shown; others see a toast and are sent to the login screen.
		if(myApplication.myDaldaVo.isAccessTokenExist())
		{
			commentBar.setVisibility(View.VISIBLE);
			    	    
			commentEdit.setFocusable(true);
			commentEdit.setFocusableInTouchMode(true);
			commentEdit.requestFocus();
			
	        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.showSoftInput(commentEdit, 0);

		}
    	else
    	{
    		showShortToast("尚未登录");
    		Intent intent = new Intent(BrandDetailMovableActivity.this,LoginActivity.class);
    		startActivity(intent);
    	}
    }
	/**
	 * Builds {"like":{"target_type":"Item","target_id":itemId}}; JSONStringer escapes the value,
	 * and a JSONException is logged with the stringer's current text returned.
	 */
	private String generateJsonRequest(String itemId)
    {
		JSONStringer js = new JSONStringer();
		try
		{
			js.object();
	    	js.key("like");
	    	js.object();
	    	js.key("target_type").value("Item");
		    js.key("target_id").value(itemId);
	    	js.endObject();
	    	js.endObject();
		}
        catch(JSONException e)
        {
        	LogUtils.e(e.getMessage(), e);
        }
    	return js.toString();
    }
	
	/**
	 * Same like body as generateJsonRequest but with target_type "Discount".
	 */
	private String generateDiscountRequest(String itemId)
    {
		JSONStringer js = new JSONStringer();
		try
		{
			js.object();
	    	js.key("like");
	    	js.object();
	    	js.key("target_type").value("Discount");
		    js.key("target_id").value(itemId);
	    	js.endObject();
	    	js.endObject();
		}
        catch(JSONException e)
        {
        	LogUtils.e(e.getMessage(), e);
        }
    	return js.toString();
    }
	
	/**
	 * Builds {"comment":{"target_type":"Item","target_id":dapeiId,"comment":comment}} for the
	 * comments endpoint.
	 */
	private String generateCommentDapeiJsonRequest(String dapeiId, String comment)
	{
		JSONStringer js = new JSONStringer();
		try
		{
			js.object();
	    	js.key("comment");
	    	js.object();
	    	js.key("target_type").value("Item");
		    js.key("target_id").value(dapeiId);
		    js.key("comment").value(comment);
	    	js.endObject();
	    	js.endObject();
		}
        catch(JSONException e)
        {
        	LogUtils.e(e.getMessage(), e);
        }
		return js.toString();
	}
	
	/**
	 * Same comment body as generateCommentDapeiJsonRequest but with target_type "Discount".
	 */
	private String generateCommentDiscoumtJsonRequest(String dapeiId, String comment)
	{
		JSONStringer js = new JSONStringer();
		try
		{
			js.object();
	    	js.key("comment");
	    	js.object();
	    	js.key("target_type").value("Discount");
		    js.key("target_id").value(dapeiId);
		    js.key("comment").value(comment);
	    	js.endObject();
	    	js.endObject();
		}
        catch(JSONException e)
        {
        	LogUtils.e(e.getMessage(), e);
        }
		return js.toString();
	}
}

/*
 * Shows a paged list of outfit entries loaded from main_url, with pull-to-refresh, load-more at
 * the bottom, and per-row follow, like, comment and share actions. Each load goes through init,
 * which starts a ContentTesk that fetches main_url plus "&page=" and the current page, and records
 * it as currentTask so only the newest result is applied. page, onrefresh and footerState are
 * shared between the list listeners and onPostExecute: a refresh sets page to 1 and marks the next
 * non-empty result to replace the list, while load-more increments page and blocks further loads
 * until the result arrives. Opening a row remembers its index, and onResume copies updated counts
 * from SjbMainFragmentActivity's static fields back into that item.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.TopOnclickListener;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchDapeiFragment extends BaseFragment{

	private View mView;
	private PullToRefreshListView refreshListView;
	private ListViewLodingView mFooterView;
	private ListView mListView;
	private Context mContext;
	private ContentAdapter dapeiAdapter;
	/**
	 * Gate for load-more: cleared while a next-page request is running and after an empty or
	 * failed page, set again after any completed request.
	 */
	private boolean footerState = true;
	/**
	 * When true, the next non-empty result replaces the list instead of being appended; reset in
	 * onPostExecute once any result arrives.
	 */
	private boolean onrefresh = false;
	private LoadingProcessDialog loading;
	/**
	 * 1-based page number, read by the background task when it runs rather than when it is
	 * created.
	 */
	public int page=1;
	private BaseApplication myApplication;
	private int Swidth;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The task appends "&page=" and the page number directly to this string.
	 */
	public String main_url = null;
	private View scrollToTop;
	/**
	 * Newest started task; results from any older task are dropped in onPostExecute.
	 */
	private ContentTesk currentTask;
	/**
	 * Needs onCreateView to have run, since loading, mFooterView and dapeiAdapter are created
	 * there. Unlike pull-to-refresh, this empties the list at once, so it stays empty until the
	 * new page arrives. The offline toast does not stop the request.
	 */
	public void outRefresh(String main_url){
		loading.show();
		mFooterView.showNoView();
		this.main_url = main_url;
		if(!SjbConstants.IS_ONLINE){
			showShortToast("网络有异常，连接网络重新刷新！");
		}
		
		try{			
			dapeiAdapter.removeAllItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
		onrefresh = true;
		footerState = true;
		page=1;
		init();
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// No request is started here; the first load comes from outRefresh or a pull-to-refresh.
		mView = inflater.inflate(R.layout.fragment11, null);
		myApplication=(BaseApplication)getActivity().getApplication();
		mContext = getActivity();
		// Screen width, used for square image sizing, the user description width and tag row
		// wrapping.
		Swidth=DeviceInfoUtil.getDensityWidth(getActivity());
		loading = new LoadingProcessDialog(mContext);
		
		setView();
		setListener();
		return mView;
	
	}
	/**
	 * Builds and returns a separate fragment with main_url preset; this instance is left
	 * unchanged.
	 */
	public SearchDapeiFragment newInstance(String main_url) {
		SearchDapeiFragment fragment = new SearchDapeiFragment();
		fragment.main_url = main_url;
		return fragment;
	}
	private void init() {
	
		try {
			// The timestamp is only stored as the task's name. Assigning currentTask before
			// starting means any still-running earlier task is ignored when it finishes.
			currentTask = new ContentTesk(String.valueOf(System.currentTimeMillis()));
			AsyncTaskExecutor.executeConcurrently(
				currentTask,new String[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

	private void setView() {
		scrollToTop = mView.findViewById(R.id.scroll_to_top);
		refreshListView = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		// The footer is passed as not selectable and is added before the adapter is set, which
		// older ListView versions require.
		mListView.addFooterView(mFooterView,null,false);
		dapeiAdapter = new ContentAdapter();
		refreshListView.setAdapter(dapeiAdapter);
		
		
     }
	private void setListener() {
		scrollToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Jumps to the first row and hides the button; the stackFromBottom toggle
					// always ends with it set to false.
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
					scrollToTop.setVisibility(View.GONE);
					try {
						if(!mListView.isStackFromBottom()){
							mListView.setStackFromBottom(true);
						}
						mListView.setStackFromBottom(false);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			
			}
		});
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!SjbConstants.IS_ONLINE){
					showShortToast("网络有异常，连接网络重新刷新！");
				}
				// The list is not cleared here; onPostExecute clears it only if page 1 comes back
				// non-empty, so a failed refresh keeps the old rows.
				onrefresh = true;
				footerState = true;
				page=1;
				init();
			}
		});    
		
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Example: with page 1 shown, reaching the bottom requests page 2 and clears
				// footerState, so repeated callbacks start nothing until that task completes.
				if(footerState)
				{
					page+=1;
					mFooterView.showProgress();
					init();
					footerState = false;
				}
			}
		});
		
	}
	

	/**
	 * Index of the row opened in the detail screen, or -1 when none is pending.
	 */
	private int DapeiSelectedPosition=-1;
	
	@Override
	public void onResume() {
		super.onResume();
		// Assumes the static fields are non-null and the index still fits the list. If the list
		// was refreshed meanwhile, the values land on whatever item now holds that index.
		if(DapeiSelectedPosition!=-1){
			
		dapeiAdapter.getItem(DapeiSelectedPosition).setLikes_count(SjbMainFragmentActivity.like_count.trim());
		dapeiAdapter.getItem(DapeiSelectedPosition).setComments_count(SjbMainFragmentActivity.comment_count.trim());
		dapeiAdapter.getItem(DapeiSelectedPosition).setLike_id(SjbMainFragmentActivity.like_id.trim());
		dapeiAdapter.getItem(DapeiSelectedPosition).getUser().setIs_following(SjbMainFragmentActivity.is_following.trim());
		dapeiAdapter.notifyDataSetChanged();
		
		DapeiSelectedPosition=-1;
		}
	}
	
	
	
	/**
	 * Rows are held in the inherited items list; addItems below merges each fetched page into it.
	 */
	class ContentAdapter extends PagingBaseAdapter<Dapei> {
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Dapei getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			
			
			// getView is called for rows as they are bound, so binding row 8 or later shows the
			// scroll-to-top button and binding an earlier row hides it again.
			if(position >= 8){
				scrollToTop.setVisibility(View.VISIBLE);
			}else if (position < 8) {
				scrollToTop.setVisibility(View.GONE);
			}
			ViewHolder holder;
			// Row views are inflated once and their child lookups cached in a ViewHolder stored as
			// the view's tag.
			if (convertView == null) {			
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.tab1_listview_item, null);
		    	
		    	holder.userAvatar =(RoundImageView)convertView.findViewById(R.id.userAvatar);
		    	holder.user_name = (TextView)convertView.findViewById(R.id.user_name);//名称
			    holder.user_desc = (TextView)convertView.findViewById(R.id.user_desc);
			    holder.find_daren=(ImageView)convertView.findViewById(R.id.find_daren);//达人认证
			    holder.dapei_user_follow = (ImageView)convertView.findViewById(R.id.dapei_user_follow);//关注
		    	holder.grade_order = (TextView)convertView.findViewById(R.id.grade_order);//等级
		    	holder.list_item_dapei_img = (ScaleImageView)convertView.findViewById(R.id.list_item_dapei_img);//主图
		    	holder.dapei_desc = (TextView)convertView.findViewById(R.id.dapei_desc);//描述
		    	holder.show_linear = (LinearLayout)convertView.findViewById(R.id.show_linear);
		    	holder.comment_count = (TextView)convertView.findViewById(R.id.comment_count);
		    	holder.like_count = (TextView)convertView.findViewById(R.id.like_count);
		    	holder.dapei_share=convertView.findViewById(R.id.dapei_share);//分享
		    	holder.dapei_0930_likeview=convertView.findViewById(R.id.dapei_0930_likeview);//赞
		    	holder.like_linear=convertView.findViewById(R.id.like_linear);
		    	holder.comment_linear=convertView.findViewById(R.id.comment_linear);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		    	

			
			// Only NumberFormatException, from parsing the user level, is caught; the row then
			// keeps what was bound before that point. It does not cover the click listeners, which
			// run later.
			try {
				final Dapei dp = items.get(position);
				if (dp != null) {
					imageLoader.displayImage(dp.getUser().getAvatar_img_small(), holder.userAvatar,
							options, animateFirstListener);
		
					// The first large image is shown as a Swidth by Swidth square.
					imageLoader.displayImage(dp.getImg_urls_large().get(0).getImg_url(), holder.list_item_dapei_img,
							options, animateFirstListener);
					holder.list_item_dapei_img.setImageWidth(Swidth);
					holder.list_item_dapei_img.setImageHeight(Swidth);
					
					holder.list_item_dapei_img.setOnClickListener(new DapeiListListener(position));//主图
					holder.userAvatar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent =new Intent(mContext,OthersHomepageActivity.class);
							intent.putExtra("UserId", dp.getUser().getUser_id());
							intent.putExtra("UserName", dp.getUser().getName());
							startActivity(intent);
							
						}
					});
					
					holder.user_name.setText(dp.getUser().getDisplay_name());//名字
					// The user description is limited to half the screen width.
					RelativeLayout.LayoutParams textpParams = new RelativeLayout.LayoutParams(
									Swidth / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
							holder.user_desc.setLayoutParams(textpParams);		
					holder.user_desc.setText(dp.getUser().getDesc());
					try {
						// A recycled row may still hold another item's tag views, so they are
						// removed before rebuilding.
						holder.show_linear.setVisibility(View.GONE);
						holder.show_linear.removeAllViews();
						if (dp.getTags() != null&&dp.getTags().size()!=0) {
							initTagTopView(holder.show_linear,dp.getTags());
							holder.show_linear.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
					
					// The unfollowed drawable is set first so a recycled row never keeps the
					// previous item's state; "0" means not following.
					holder.dapei_user_follow.setImageResource(R.drawable.user_follow_item_unse);//关注
					if(!dp.getUser().getIs_following().equals("0")){					
					holder.dapei_user_follow.setImageResource(R.drawable.user_follow_item_se);
					}
					// Without a token this opens login. Otherwise the follow flag is flipped
					// locally before the server call, and notifyDataSetChanged redraws the icon.
					holder.dapei_user_follow.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {		
							if(!myApplication.myDaldaVo.isAccessTokenExist()){
								startActivity(new Intent(getActivity(),LoginActivity.class));
							}
							else{
							if(!dp.getUser().getIs_following().equals("0")){
								dp.getUser().setIs_following("0");
								TopOnclickListener.userUnLike(dp.getUser().getUser_id(),
										myApplication.myDaldaVo.getAccessToken());
							}else{
								dp.getUser().setIs_following("1");
								TopOnclickListener.userLike(dp.getUser().getUser_id(),
										myApplication.myDaldaVo.getAccessToken());
								}	
							notifyDataSetChanged();
							}
						}
					});
					
					// Same reset-then-set order as the follow icon; a like_id of "0" means not
					// liked.
					holder.dapei_0930_likeview.setBackgroundResource(R.drawable.dapei_0930_unlikedapei);//赞
					if(!dp.getLike_id().equals("0")){
						
						holder.dapei_0930_likeview.setBackgroundResource(R.drawable.dapei_0930_likedapei);
					}
					
					holder.like_linear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!myApplication.myDaldaVo.isAccessTokenExist()){
								startActivity(new Intent(getActivity(),LoginActivity.class));
							}
							else{
							if(!dp.getLike_id().equals("0")){
								dp.setLike_id("0");
								// The count is kept as a string, so it is parsed and rewritten,
								// e.g. "12" becomes "11"; the "1" written as like_id only marks
								// the item as liked.
								dp.setLikes_count((Integer.parseInt(dp.getLikes_count()) - 1) + "");
								TopOnclickListener.itemsUnLike("Item", dp.getDapei_id(),
										myApplication.myDaldaVo.getAccessToken());
								
							}else{
								dp.setLike_id("1");								
								dp.setLikes_count((Integer.parseInt(dp.getLikes_count()) + 1) + "");
								TopOnclickListener.itemsLike("Item", dp.getDapei_id(),
										myApplication.myDaldaVo.getAccessToken());
							}
							notifyDataSetChanged();
							}
						}
					});
					// The refresh after opening the comment screen redraws the current rows; the
					// new count is copied in by onResume only when DapeiSelectedPosition is set.
					holder.comment_linear.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(!myApplication.myDaldaVo.isAccessTokenExist()){
							startActivity(new Intent(getActivity(),LoginActivity.class));
						}else{
					     Intent intent = new Intent(mContext, CommonCommentActivity.class);
					    	intent.putExtra("dapeiId", dp.getDapei_id());
					    	intent.putExtra("type", "dapei");
							startActivity(intent);
							notifyDataSetChanged();
						}
						}
					});
					holder.dapei_share.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								// 分享
								Intent intent = new Intent(mContext, ShareViewActivity.class);
							    intent.putExtra("SHAREURL",dp.getShare_url());
								intent.putExtra("SHARETITLE", dp.getTitle());
								intent.putExtra("SHAREDESC", dp.getDesc());
								intent.putExtra("SHAREIMAGEURL", dp.getShare_img());
								intent.putExtra("EXTRA_THING", dp.getType());
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// Users with a level above 1 get the badge; a non-numeric level throws here
					// and ends this binding.
					if(Integer.parseInt(dp.getUser().getLevel())>1){
						holder.find_daren.setVisibility(View.VISIBLE);
					}
					else{
						holder.find_daren.setVisibility(View.GONE);
					}

			
					holder.grade_order.setText(dp.getUser().getFashion_level());//等级
					
					
					// Example: title "Abc" and desc "xy" give "Abc  xy"; chars 0-3 get the 42px
					// size and first colour, chars 3-7 (the two spaces plus desc) get 36px and the
					// second colour.
					String dapeiDesc = "  "+dp.getDesc();
					SpannableString wordtoSpan = new SpannableString(dp.getTitle()+dapeiDesc);  
					AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(42);
					AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(36);
					ForegroundColorSpan colorspan1 = new ForegroundColorSpan(0xffbf360c);
					ForegroundColorSpan colorspan2 = new ForegroundColorSpan(0xff666666);
					wordtoSpan.setSpan(span1, 0, dp.getTitle().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
					wordtoSpan.setSpan(colorspan1, 0, dp.getTitle().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
					wordtoSpan.setSpan(span2, dp.getTitle().length(), dp.getTitle().length()+dapeiDesc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
					wordtoSpan.setSpan(colorspan2, dp.getTitle().length(), dp.getTitle().length()+dapeiDesc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
					holder.dapei_desc.setText(wordtoSpan);

					holder.comment_count.setText(dp.getComments_count());//评论个数
			    	holder.like_count.setText(dp.getLikes_count());//赞个数
					
			    	
				}
			} catch (java.lang.NumberFormatException e) {
				e.printStackTrace();
			}
			return convertView;
			
			}
		
		/**
		 * Lays tags out in rows that wrap at Swidth minus 14dp. Example with a limit of 300 and
		 * three tags 120 wide: the first two fit (240), the third pushes the total to 360, so row
		 * one is attached and the third tag starts row two, which is attached as the last row.
		 */
		private void initTagTopView(LinearLayout outsideLayout,List<String> tag_str) {
			LinearLayout mLayout=new LinearLayout(mContext);
			int linear_Width=0;
	    	for(int i=0;i<tag_str.size();i++){
	    		final TextView tv=new TextView(mContext);
	    		tv.setPadding( DisplayUtil.dpToPx(14), 6, 0, 6);
	    		tv.setTextSize(15);
		    	tv.setTextColor(0xffaaaaaa);
		    	TextPaint paint=tv.getPaint();
		    	String text_String = "#"+tag_str.get(i)+"#";
		    	// Each tag's width is its measured "#tag#" text plus the 14dp left padding.
		    	int text_width = (int)paint.measureText(text_String)+DisplayUtil.dpToPx(14);
		    	linear_Width += text_width;
		    	tv.setLayoutParams(new LinearLayout.LayoutParams((int)paint.measureText(text_String)
		    						+DisplayUtil.dpToPx(14),LinearLayout.LayoutParams.WRAP_CONTENT));
		    	tv.setText(text_String);
		    	tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DLogUtil.syso(tv.getText());
					}
				});
				// start a new row once the current one would exceed the screen width
				if(linear_Width>=(Swidth-DisplayUtil.dpToPx(14))){
					// The running width restarts from the tag that overflowed, since it opens the
					// next row.
					linear_Width = text_width;
					// A tag too wide even for an empty row gets a row of its own, and the next row
					// starts from zero width.
					if(mLayout.getChildCount()==0){
						mLayout.addView(tv);
						outsideLayout.addView(mLayout);
						mLayout=new LinearLayout(mContext);
						linear_Width = 0;
						continue;
					}
					outsideLayout.addView(mLayout);
					mLayout=new LinearLayout(mContext);
				}
				// The last row is attached before its final tag is added to it; the tag still
				// shows because the row stays attached.
				if(i==tag_str.size()-1&&(linear_Width<(Swidth-DisplayUtil.dpToPx(14)))){
					outsideLayout.addView(mLayout);
				}
				mLayout.addView(tv);
	    	}
		}
		
			
		/**
		 * If the first incoming item's id is already in the list, matching ids are pruned from the
		 * argument and the remaining items are appended. Otherwise the page is appended as given,
		 * with no per-item duplicate check.
		 */
		public void addItems(ArrayList<Dapei> items1) {
			boolean togo = false;
			try {
				// Only the first incoming id is checked; if it matches an existing item the page
				// is treated as overlapping. An empty argument with rows already shown makes
				// get(0) throw, which the catch logs, adding nothing.
				for(int i=0;i<items.size();i++){
				if(items.get(i).getDapei_id().equals(items1.get(0).getDapei_id())){
					togo=true;
					break;
					}
				}
				if(togo){
					// Matching items are removed from the caller's list itself; j-- re-checks the
					// index that the removal shifted into.
					for(int i=0;i<items.size();i++){
						for(int j=0;j<items1.size();j++){
							if(items.get(i).getDapei_id().equals(items1.get(j).getDapei_id())){
								items1.remove(j);
								j--;
							}
						}
					}
					dapeiAdapter.addMoreItems(items1);
					return;
				}
				if(!togo){
					dapeiAdapter.addMoreItems(items1);
				}
			}catch (Exception e) {
			    LogUtils.e(e.getMessage(), e);
			}
		}
		
		
		/**
		 * Cached child views for one row, reused through convertView.getTag.
		 */
		class ViewHolder{
	    	ImageView find_daren;
	    	RoundImageView userAvatar;//头像
	    	TextView user_name;//名字
	    	TextView user_desc;// 描述
	    	ImageView dapei_user_follow;//关注
	    	TextView grade_order;//多少等级
	    	ScaleImageView list_item_dapei_img;//大图
	    	TextView dapei_desc;//描述
	    	LinearLayout show_linear;
	    	View dapei_0930_likeview;//赞
	    	TextView comment_count;//评论多少
	    	TextView like_count;//喜欢多少
	    	View dapei_share;//分享按钮
			private View comment_linear;
			private View like_linear;
		}
		
		
		/**
		 * Opens the detail screen for one row and records its index so onResume can write the
		 * returned counts back.
		 */
		class DapeiListListener implements View.OnClickListener{
			private int position;
			
			public DapeiListListener(int position){
				this.position=position;
			}
			
			@Override
			public void onClick(View v) {
		    	Intent intent =new Intent(getActivity(),DeployDetailFragmentActivity.class);
		    	intent.putExtra("Position", position);
		    	DapeiSelectedPosition=position;
		    	Bundle bundle = new Bundle();
		    	// The item is passed serialized; edits made on the detail screen come back only
		    	// through the static fields read in onResume.
		    	bundle.putSerializable("Dapei", (Serializable) items.get(position));
		    	intent.putExtras(bundle);
		    	startActivityForResult(intent, 1);
		    	
			}
		}
		

		
	} 
	private class ContentTesk extends AsyncTask<String, Integer, ArrayList<Dapei>> {
		private String name;
		public ContentTesk(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			ArrayList<Dapei> result = null;
			try {
				// Any exception leaves result null, which onPostExecute treats like an empty page.
				result = HttpJSONParse.getDapeiList(main_url+"&page="+page);
				
			} catch (Exception e) {		
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(ArrayList<Dapei> result ) {
			try{
				// Only the most recently started request updates the list.
				if(this!=currentTask)
				{
				    return;
				}
				// getActivity is null once the fragment is detached, so nothing is updated then. A
				// stale task returns earlier, leaving the dialog to the current one.
				if(getActivity()==null)
				{
				    return;
				} 
				if(loading!=null){
					loading.dismiss();
				}
				// On refresh, old rows are cleared only when new ones arrived, keeping the list
				// when the fetch failed or was empty.
				if(onrefresh){
					if(result!=null&&result.size() != 0){			
						dapeiAdapter.removeAllItems();
					}
					onrefresh = false;
				}
				
				if(result!=null&&result.size() != 0){
					dapeiAdapter.addItems(result);			
				}
				refreshListView.onRefreshComplete();
				// Paging is re-enabled after each result; a null or empty page shows the footer
				// text and keeps load-more off until a refresh sets footerState again.
				footerState = true;
				if(result==null||result.size()==0){
					footerState=false;
					mFooterView.showText();
				}
			}catch (Exception e) {
		    	e.printStackTrace();
	    	}
			
		}
	}
	
	
}

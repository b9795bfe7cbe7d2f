/*
 * Shows a paged list of the users that one user follows, fetched as JSON and appended to a
 * ListView that has a loading footer. onActivityCreated builds the footer, adapter and scroll
 * listener, then init reads the user id from a hosting FollowFragmentActivity and requests page 1;
 * reaching the list end while scrolling requests the next page. ContentTask adds each page to the
 * adapter and re-enables or stops paging through the shared footerState flag. Each row shows an
 * avatar, a name, counts and a follow, unfollow or self marker. Follow and unfollow taps update
 * the row at once, then AddTask or DeleteTask undo that change when the server reply is not result
 * 0.
 */
package com.daldavo.client.android.userself;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog4;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout1;
import com.daldavo.client.android.widget.RoundImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Follow1PeopleFragment extends BaseFragment implements AbsListView.OnScrollListener {
	private ProfileFriendListViewAdapter adapter;
	private View mView;
	private ListViewFooterLinearLayout1 mFooterView;
	/**
	 * True while another page may be requested; cleared while a page request is pending and once a
	 * page comes back null or empty.
	 */
	private boolean footerState;
    /**
     * One-based page number placed in the followings URL; increased before each scroll-triggered
     * request, so the first of those asks for page 2.
     */
    private int page = 1;
    /**
     * Set by onScroll when the last item is visible and consumed by onScrollStateChanged.
     */
    private boolean isLastRow = false;
    private LoadingProcessDialog4 loading;
    private String uId;
    FollowFragmentActivity ff;
    private int come=0;
    private ListView listView = null;
    private BaseApplication myApplication;
	private String token;
    
     @Override  
     public View onCreateView(LayoutInflater inflater, ViewGroup container,  
             Bundle savedInstanceState) { 
        // Kept in mView because findView looks up the list inside this layout afterwards.
        mView = inflater.inflate(R.layout.common_listview, null);
         return mView;  
     }
    
    /***    * 当前的activity与它所在的Fragment都被创建后会调用这个方法    */  
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);
        myApplication = (BaseApplication) getActivity().getApplication();
		// A failure reading the token is ignored and token stays null.
		try {
			token = myApplication.myDaldaVo.getAccessToken();
		} catch (Exception e) {
		}
        try 
        {  
             // Order matters: findView creates listView and initAdapter creates adapter, both
             // needed by the next two calls, and init starts the first request whose result goes
             // into that adapter.
             findView(); 
             initAdapter();
     		 listView.setAdapter(adapter);
	 		 listView.setOnScrollListener(this);
	 		 init();    
        }  
        catch (Exception e) { 
        	 LogUtils.e(e.getMessage(), e);
          }  
    }

	private void findView() {
		 try {  
			mFooterView = new ListViewFooterLinearLayout1(getActivity());
			listView = (ListView) mView.findViewById(
	                R.id.common_listview);
			// The footer is added before setAdapter, which older platform versions require;
			// passing false makes it unselectable, so taps on it are not item clicks.
			listView.addFooterView(mFooterView, null, false);
			footerState = true;
         }  
         catch (Exception e) { 
        	 LogUtils.e(e.getMessage(), e);
         }  
	}
	private void initAdapter() {
		try { 
			ArrayList<User> items = new ArrayList<User>();
			adapter = new ProfileFriendListViewAdapter(items);
    	 }  
        catch (Exception e) {  
        	LogUtils.e(e.getMessage(), e);
         }  
	}
	private void init(){
		// Shown once for the first page and dismissed in ContentTask.onPostExecute.
		loading = new LoadingProcessDialog4(getActivity());
		loading.show();
		// uId is only set when the host is FollowFragmentActivity; every later page request reuses
		// it.
		if (getActivity() instanceof FollowFragmentActivity) { 	
			ff = (FollowFragmentActivity)getActivity();			
			uId = ff.getUserId_2();					
		}
		String url = "http://www.fashionapp.example:8080/users/" + uId +"/followings.json?page="+ page+"&token="+token;	
	    try {  
    		// The task name is the current time in milliseconds; ContentTask only stores it.
    		AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),new String[]{url});
           } 
           catch(Exception e){
   		    	LogUtils.e(e.getMessage(), e);	
   	   		    }
	}

    @Override  
    public void onScroll(AbsListView view, int firstVisibleItem,  
            int visibleItemCount, int totalItemCount) {  
    	   // totalItemCount includes the footer: with 10 users the total is 11, so first visible 3
    	   // plus 8 visible gives 11 and marks the end. Requiring more than 1 ignores a list
    	   // holding only the footer.
    	   if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount>1) {  
          isLastRow = true;
    	}      
    }  
        
    @Override  
    public void onScrollStateChanged(AbsListView view, int scrollState) {  
         // Loads only when the end was reached and the list is settling or flinging rather than
         // being dragged, and only while footerState allows another request.
         if( isLastRow && scrollState!= AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && footerState)
   	 {
  	    	// The footer goes to state 2 and footerState is cleared, so further scroll events
  	    	// can't request the same page again before ContentTask resets it.
  	    	mFooterView.setState(2);
  	    	footerState = false;
         	page++;
        	String url = "http://www.fashionapp.example:8080/users/" + uId +"/followings.json?page="+ page+"&token="+token;
    		try {  
        		AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),new String[]{url});
               } 
               catch(Exception e){ 
     		    	LogUtils.e(e.getMessage(), e);
     	   		    }	
        	// Reset so that the next load needs onScroll to see the end again.
        	isLastRow = false;
   	 }    
     }   
    private class ContentTask extends AsyncTask<String, Integer, ArrayList<User>> {		
    	private String name;
    	public ContentTask(String name) {
    		this.name = name;
    	}	
    		@Override
    		protected ArrayList<User> doInBackground(String... params) {
    			// Runs off the UI thread; onPostExecute checks for a null result.
    			return HttpJSONParse.getUser(params[0]);
    		}	
    		@Override	
    		protected void onPostExecute(ArrayList<User> result) {
    			if (loading != null) {
    				loading.dismiss();
    			}
    			// A null result leaves the adapter unchanged.
    			if (result != null) {
    				adapter.addItems(result);
        		    adapter.notifyDataSetChanged();    
    			}
    		    footerState = true;
    		    // A null or empty page ends paging: the footer goes to state 0 and footerState
    		    // stays false. For example, if page 3 returns no users, no page 4 is ever
    		    // requested.
    		    if(result == null||result.size() == 0){
    		    	mFooterView.setState(0);
    		    	footerState = false;
    		    }
    		}
    	}
    
	class ProfileFriendListViewAdapter extends BaseAdapter {
			/**
			 * Rows index this list directly by position, and getItemId returns that position.
			 */
			private ArrayList<User> items;
	       private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
			public ProfileFriendListViewAdapter(ArrayList<User> items) {
				this.items = items;
			}

			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View view, ViewGroup parent) {
				ListViewHolder vh;
				// Inflates only when no recycled view is offered; the holder saved in the tag
				// avoids repeated findViewById calls.
				if (view == null) {
					view = getActivity().getLayoutInflater().inflate(
							R.layout.dis_pp_listitem, null);
					vh = new ListViewHolder();
					vh.mTitleName = (TextView) view
							.findViewById(R.id.list_item_profie_name);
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
			    	imageLoader.displayImage(items.get(position).getAvatar_img_medium(), vh.mCircleImageView, options, animateFirstListener);
					vh.mTitleName.setText(items.get(position).getName().trim());
					// Each count is added only if non-empty; counts "5" and "12" give "共发布5个搭配
					// 粉丝:12个".
					StringBuffer desc = new StringBuffer();
					if(StringUtils.isNotEmpty(items.get(position).getDapei_count())){
						desc.append("共发布" + items.get(position).getDapei_count() + "个搭配   ");
					}
					if(StringUtils.isNotEmpty(items.get(position).getFollowers_count())){
						desc.append("粉丝:" + items.get(position).getFollowers_count() + "个");
					}
					vh.mTitleDesc.setText(desc.toString());
					//如果是自己页面 则设置为“我”
					try {							
						// Button visibility and listeners are only set when an access token
						// exists.
						if(myApplication.myDaldaVo.isAccessTokenExist()) {
							// The signed-in user's own row shows only the self marker and gets no
							// follow listeners.
							if (items.get(position).getUser_id().equals(myApplication.myDaldaVo.getId())) {
								vh.user_btn_master.setVisibility(View.VISIBLE);			
								vh.user_btn_unfollow.setVisibility(View.GONE);
								vh.user_btn_follow.setVisibility(View.GONE);			
							} 
							else {
								vh.user_btn_master.setVisibility(View.GONE);
								try {
									// "1" shows the unfollow button and any other value shows
									// follow; an exception here leaves both buttons unchanged.
									if(items.get(position).getIs_following().equals("1")){
										vh.user_btn_unfollow.setVisibility(View.VISIBLE);
										vh.user_btn_follow.setVisibility(View.GONE);
									}
									else{
										vh.user_btn_unfollow.setVisibility(View.GONE);
										vh.user_btn_follow.setVisibility(View.VISIBLE);
									}
						    	} catch (Exception e) {
						    		
								}	
								// Each listener receives the opposite button so it can swap the
								// two; new listeners on every bind keep a recycled view tied to
								// its current position.
								vh.user_btn_follow.setOnClickListener(new PeopleLikeListener(position,vh.user_btn_unfollow));
								vh.user_btn_unfollow.setOnClickListener(new PeopleUnLikeListener(position,vh.user_btn_follow));
							}
						}
					} catch (Exception e) {
				       	LogUtils.e(e.getMessage(), e);
					}	
					// An avatar tap opens that row's user page, passing the id and name.
					vh.mCircleImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									OthersHomepageActivity.class);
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
			public void addItems(ArrayList<User> item) {
	            // Position from onItemClick indexes items directly; this matches because the list
	            // has no header views and the footer is not selectable.
	            items.addAll(item);
	            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
                                OthersHomepageActivity.class);
				        intent.putExtra("UserId", items.get(position).getUser_id());
				        intent.putExtra("UserName", items.get(position).getName());
                        startActivity(intent);	
					}           	
                 });
	          }
			public void addItem(User item) {
				items.add(item);
			}
			private final class ListViewHolder {
				TextView mTitleName;
				TextView mTitleDesc;
				RoundImageView mCircleImageView;
				
				View user_btn_follow;//关注
		        View user_btn_unfollow;//取消关注
		        View user_btn_master;//我
			}
			
			class PeopleLikeListener implements View.OnClickListener {
				private View mBrandUnFollow;
				int position;
				public PeopleLikeListener(int position,View mBrandUnFollow) {
					this.mBrandUnFollow = mBrandUnFollow;
					this.position = position;
				}

				@Override
				public void onClick(View v) {
					try {
						if(myApplication.myDaldaVo.isAccessTokenExist()) {
							// The row is updated before the server answers: buttons are swapped
							// and is_following becomes "1"; AddTask puts back "0" if the request
							// fails.
							v.setVisibility(View.GONE);
							mBrandUnFollow.setVisibility(View.VISIBLE);
							String token = myApplication.myDaldaVo.getAccessToken();
					        String url = "http://www.fashionapp.example:8080/users/" + items.get(position).getUser_id() +"/follows.json?token="+ token;
				            AddTask task = new AddTask();
				            // Lets onPostExecute undo the change on this row.
				            task.position = position;
							task.execute(new String[]{url});
							items.get(position).setIs_following("1");
					    	} else {
							    // Without a token, no request is sent; the user sees a toast and
							    // LoginActivity opens.
							    showShortToast("尚未登录");
						     	startActivity(new Intent(getActivity(),
								LoginActivity.class));
						}
				    } catch (Exception e) {
				    	LogUtils.e(e.getMessage(), e);
					}
				}
			}
			class PeopleUnLikeListener implements View.OnClickListener {
				private View mBrandFollow;
				int position;
				public PeopleUnLikeListener(int position,View mBrandFollow) {
					this.mBrandFollow = mBrandFollow;
					this.position = position;
				}

				@Override
				public void onClick(View v) {		
					try {
						if(myApplication.myDaldaVo.isAccessTokenExist()) {
							v.setVisibility(View.GONE);
							mBrandFollow.setVisibility(View.VISIBLE);
							String token = myApplication.myDaldaVo.getAccessToken();
							// Unfollowing sends a DELETE to a different path than following.
							String url = "http://www.fashionapp.example:8080/users/" + items.get(position).getUser_id() +"/info/follow.json?token="+ token;
				            DeleteTask task = new DeleteTask();
				            task.position = position;
							task.execute(new String[]{url});
							// Mirrors the follow case; DeleteTask puts back "1" if the request
							// fails.
							items.get(position).setIs_following("0");
					    	} else {
							    showShortToast("尚未登录");
						     	startActivity(new Intent(getActivity(),
								LoginActivity.class));
						}
				    } catch (Exception e) {
				    	LogUtils.e(e.getMessage(), e);
					}		
				}
			}
			
			private class AddTask extends AsyncTask<String, Integer, String> {
		/**
		 * -1 means no row, and the range check in onPostExecute then skips the undo.
		 */
		int position = -1;

		public AddTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForPostResult(params[0], "");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
		        // Only result 0 counts as success. A non-zero result, or a reply that can't be
		        // parsed or lacks result, falls through to the undo and a failure toast.
		        JSONObject jsonObject = new JSONObject(result);
                int resultInt = jsonObject.getInt("result");
		        if(resultInt==0){
                   showShortToast("关注成功");
                   return;
			    }
	         } catch (Exception e) {
	        	 LogUtils.e(e.getMessage(), e);
	         }
			// The range check guards against the list having shrunk; notifyDataSetChanged rebinds
			// the row so the follow button shows again.
			if (position >= 0 && position < items.size()) {
				items.get(position).setIs_following("0");
				notifyDataSetChanged();
			}
			showShortToast("关注失败");
			}

		}    
			private class DeleteTask extends AsyncTask<String, Integer, String> {
				int position = -1;

				public DeleteTask() {
				}

				@Override
				protected String doInBackground(String... params) {
					return HttpJSONParse.connectionForDeleteResult(params[0]);
				}

				@Override
				protected void onPostExecute(String result) {
					try {
				        JSONObject jsonObject = new JSONObject(result);		
				        int resultInt = jsonObject.getInt("result");
				        // On success, the "0" set by PeopleUnLikeListener stays.
				        if(resultInt==0){
		                       showShortToast("删除成功");
		                       return;
					    }
			         } catch (Exception e) {
			        	 LogUtils.e(e.getMessage(), e);
			         }
					// On failure, is_following goes back to "1" and the rebind shows the unfollow
					// button again.
					if (position >= 0 && position < items.size()) {
						items.get(position).setIs_following("1");
						notifyDataSetChanged();
					}
					showShortToast("取消关注失败");
					}

				}    
		}     
}

/*
 * Shows a paged, two-column list of outfit items (Dapei) for one tag passed in the intent, and
 * loads each page from a JSON endpoint as the user scrolls. onCreate wires the views and adapter,
 * then init fetches page 1 through FindDapeiTask. onScroll flags that the end is visible,
 * onScrollStateChanged requests the next page, and FindDapeiTask.onPostExecute appends the rows or
 * closes the footer; page, isLastRow and footerState carry this state between them. The adapter
 * binds rows, opens a detail screen whose result code 300 updates like state, and sends like or
 * unlike requests from each row's button.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ScaleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TypeDapeiActivity extends BaseActivity implements PLA_AbsListView.OnScrollListener {
	 
	/**
	 * One-based number of the last page requested; raised before each next-page request and
	 * lowered again when that page comes back null.
	 */
	private int page=1;
	private ArrayList<Dapei> items;
	/**
	 * Set by onScroll once the last row is on screen and cleared after onScrollStateChanged sends
	 * the next-page request, so each arrival at the end gives one request.
	 */
	private boolean isLastRow=false; 
	private MultiColumnListView mAdapterView = null;
	private ListViewFooterLinearLayout mFooterView;
	private DapeiListViewAdapter adapter;
	private LoadingProcessDialog loading;
	/**
	 * True while more pages may exist; cleared when a page returns empty, after which scrolling
	 * sends no further requests.
	 */
	private boolean footerState;
	private BaseApplication myApplication;
	/**
	 * Button that is shown once a row past position 10 is bound and hidden again when it is
	 * clicked.
	 */
	private View scrollToTop;
	private String type_name;
	private String type_id;
	
	 /**
	  * Attached in onCreate to the back button when the layout has one; it just closes this
	  * screen.
	  */
	 final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
	    };
	     
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState); 
			setContentView(R.layout.typemore_dapei);
			
			
	        View mNavBackBtn = findViewById(R.id.sjb_left_corner);
	        if (mNavBackBtn != null) {
	        	mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
	        }  
			
			// The cast gives access to myDaldaVo, which supplies the access token for every
			// request on this screen.
			myApplication = (BaseApplication) getApplication();
			Intent intent = getIntent();
			// A failure here is only logged, so type_name can stay null and is then handled by the
			// empty check below.
			try {
				type_name = intent.getStringExtra("type_name");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			
			// With no tag, nothing below runs: no list wiring and no request, so only the bare
			// layout and title area appear.
			if(!StringUtils.isEmpty(type_name)){
		    	TextView tv = (TextView) findViewById(R.id.header_title_text);
		    	tv.setText(type_name);  
		    	
		    	// Order matters: findView assigns mAdapterView and adds the footer, and
		    	// initAdapter creates the adapter, both before setAdapter uses them.
		    	findView();
		    	initAdapter();
		    	mAdapterView.setAdapter(adapter); 
		    	mAdapterView.setOnScrollListener(this); 
		   
		    	// Runs last so the first page's results land in an adapter that is already
		    	// attached.
		    	init();
			}
	    }
	    
	    /**
	     * Shows the loading dialog and starts the page-1 request; the dialog is dismissed in
	     * FindDapeiTask.onPostExecute, not here.
	     */
	    private void init() {
			try {
				loading = new LoadingProcessDialog(this);
				loading.show();
				// The tag is URL-encoded as UTF-8, so a tag like "a b" is sent as "a+b", with
				// page=1 and the current token appended.
				String findDapeiUrl = "http://www.outfit-hub.example/dapeis/index_all.json?"
						+ "tag=" + URLEncoder.encode(type_name, "UTF-8") + "&page="
						+ String.valueOf(page) + "&token="
						+ myApplication.myDaldaVo.getAccessToken();
				try {
					AsyncTaskExecutor.executeConcurrently(new TypeDapeiActivity.FindDapeiTask(String.valueOf(System
							.currentTimeMillis())), findDapeiUrl);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}  
	    
	    /**
	     * The adapter starts on a fresh empty list that it holds itself; every later page is
	     * appended to that list through addItems.
	     */
	    private void initAdapter(){
	    	try {
				ArrayList<Dapei> items = new ArrayList<Dapei>();
		    	adapter = new  DapeiListViewAdapter(items); 
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
	    	
	    }
    
	    /**
	     * Creates the loading footer and adds it as a non-selectable footer before the adapter is
	     * set in onCreate.
	     */
	    private void findView(){
		 try{
			 mFooterView = new ListViewFooterLinearLayout(this);
			 mAdapterView =(MultiColumnListView)findViewById(R.id.findmore_list);
			 mAdapterView.addFooterView(mFooterView, null, false);
			 footerState = true;
			  
			 scrollToTop = findViewById(R.id.scroll_to_top);
			 
			 // Hides the button, then turns stackFromBottom on and straight back off, which is
			 // used here to return the list to its first row.
			 scrollToTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollToTop.setVisibility(View.GONE);
						try {
							if (!mAdapterView.isStackFromBottom()) {
								mAdapterView.setStackFromBottom(true);
							}
							mAdapterView.setStackFromBottom(false);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
		 }catch(Exception e){
			 LogUtils.e(e.getMessage(), e);
		 }
		 
	 }
		 
		/*
		 * 目前分页获取消息,是通过最后一条信息是否显示,来获得新的内容.
		 * @see com.huewu.pla.lib.internal.PLA_AbsListView.OnScrollListener
		 * #onScroll(com.huewu.pla.lib.internal.PLA_AbsListView, int, int, int)
		 */
		@Override
		public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: with first visible 8, 4 visible and a total of 12 (footer included), 8+4
			// equals 12, so the end is reached. The total>1 test ignores a list that holds only
			// the footer.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& (totalItemCount > 1)) {
				try {
					isLastRow = true;
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}

		@Override
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			try {
				if (isLastRow) {
					// The request fires when the state is idle or fling, not while a finger is
					// dragging, and only while footerState says more pages may exist.
					if (scrollState != SCROLL_STATE_TOUCH_SCROLL&&footerState) {
						// 2: loading footer
						mFooterView.setState(2);
						// The page is raised before the URL is built; if that page comes back
						// null, onPostExecute lowers it again so the next scroll retries the same
						// number.
						page=page+1;
						String findDapeiUrl = "http://outfit-hub.example/dapeis/index_all.json"
								+ "?" + "tag=" + URLEncoder.encode(type_name, "UTF-8") + "&page="
								+ String.valueOf(page) + "&token="
								+ myApplication.myDaldaVo.getAccessToken();
						try {
							AsyncTaskExecutor
									.executeConcurrently(
											new TypeDapeiActivity.FindDapeiTask(String
													.valueOf(System.currentTimeMillis())),
											findDapeiUrl);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						// Cleared only after a request is sent, so a touch-scroll event at the end
						// keeps the flag for the next idle or fling.
						isLastRow = false;
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	
		
		/**
		 * Fetches one page on a background thread through HttpJSONParse.getDapei and applies it on
		 * the UI thread; init and onScrollStateChanged both use it.
		 */
		private class FindDapeiTask extends AsyncTask<String, Integer, ArrayList<Dapei>> {
			
			private String name;
	
			public FindDapeiTask(String name) {
				this.name = name;
			}
			
	
			@Override
			protected ArrayList<Dapei> doInBackground(String... params) {
				return HttpJSONParse.getDapei(params[0],1);
			}
	
			@Override
			protected void onPostExecute(ArrayList<Dapei> result) {
				try {
					if (loading != null) {
						loading.dismiss();
					}
					mAdapterView.setVisibility(View.VISIBLE);
					if (page == 1) {
						if (result == null || result.size() == 0) {
							mAdapterView.setVisibility(View.GONE);
							findViewById(R.id.more_search_no_result).setVisibility(
									View.VISIBLE);
						}
					} 
					if (result != null && result.size() > 0) {
						adapter.addItems(result);
						adapter.notifyDataSetChanged();
					} else if (result == null && page > 1) {
						page = page - 1;
					} else {
						// 0: no more data
						mFooterView.setState(0);
						footerState = false;
					}
	
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				} 
	
			}
		}
		/**
		 * Set by DapeiListListener just before the detail screen opens, so that onActivityResult
		 * knows which row to update.
		 */
		private int DapeiSelectedPosition;
	  
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The switch reads resultCode, not requestCode. Code 300 carries LikeId and LikesCount
			// extras that are written into the selected row before the list redraws.
			switch (resultCode) {
			case 300: { 
				try {
					String like_id = data.getStringExtra("LikeId");
					String like_count = data.getStringExtra("LikesCount");
					adapter.setLikeId(DapeiSelectedPosition,like_id,like_count); 
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
				break;
			}
			// Reached for every result code, including 300.
			super.onActivityResult(requestCode, resultCode, data);
		}

    
	 /**  
	 * 搭配Adapter.
	 */
	class DapeiListViewAdapter  extends BaseAdapter{
		 
			/**
			 * Shared by every row's image loads, both the outfit images and the avatars.
			 */
			private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
			/**
			 * The list this adapter owns; it is created in initAdapter and grows page by page
			 * through addItems.
			 */
			private ArrayList<Dapei> items;
	
			/**
			 * Caches a row's child views in the row's tag, so a recycled row skips the
			 * findViewById lookups.
			 */
			private final class ListViewHolder{
				ScaleImageView listItemDapeiImg; 
				CircleImageView listItemDapeiUserAvatar;
				TextView listItemDapeiUsername;
				TextView listItemDapeiLike;
				ImageButton listItemDapeiLikeImg;
			}
						
			public DapeiListViewAdapter(ArrayList<Dapei> items)
			{
				this.items=items;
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
				// Ids are positions, so they stay stable only while rows are appended and never
				// removed.
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				try {
					 // Driven by the position being bound, not the scroll offset: binding a row
					 // past 10 shows the button, and binding rows 0 to 10 hides it.
					 if(position>10){
						if( scrollToTop.getVisibility()==View.GONE){
							scrollToTop.setVisibility(View.VISIBLE);
						} 
					 }else{
						 if(position<=10){
							 if( scrollToTop.getVisibility()==View.VISIBLE){
									scrollToTop.setVisibility(View.GONE);
								} 
						 } 
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }	
				
				
				ListViewHolder listviewItem=null;
				// A new row is inflated only when there is no view to recycle. If inflation or the
				// lookups fail, convertView is returned as is, which may still be null.
				if(convertView==null){
					try {
						convertView =getLayoutInflater().inflate(R.layout.listview_item_dapei5, null);
						listviewItem=new ListViewHolder();
						listviewItem.listItemDapeiImg=(ScaleImageView)convertView.findViewById(R.id.list_item_dapei_img);
						listviewItem.listItemDapeiUserAvatar=(CircleImageView)convertView.findViewById(R.id.list_item_dapei_userAvatar);
						listviewItem.listItemDapeiUsername=(TextView)convertView.findViewById(R.id.list_item_dapei_username);
						listviewItem.listItemDapeiLike=(TextView)convertView.findViewById(R.id.list_item_dapei_like);
						listviewItem.listItemDapeiLikeImg=(ImageButton)convertView.findViewById(R.id.list_item_dapei_like_img); 
						convertView.setTag(listviewItem);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
						return convertView;
					}
					
				}else{
					try {
						listviewItem=(ListViewHolder)convertView.getTag();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
						return convertView;
					}
					
				}
				try {
					// The first large image supplies the URL and the width and height strings.
					// These are parsed to ints for the ScaleImageView, so an empty image list or a
					// non-numeric size throws here and leaves the row partly bound.
					final Dapei dp=items.get(position);   
					
					 
						imageLoader.displayImage(dp.getImg_urls_large().get(0).getImg_url(), listviewItem.listItemDapeiImg, options, animateFirstListener);
						
						listviewItem.listItemDapeiImg.setImageWidth(Integer.parseInt(dp.getImg_urls_large().get(0).getWidth()));
						listviewItem.listItemDapeiImg.setImageHeight(Integer.parseInt(dp.getImg_urls_large().get(0).getHeight()));
						 
					
					
					// A new listener is made on each bind, so a recycled row always opens the item
					// now at its position.
					listviewItem.listItemDapeiImg.setOnClickListener(new DapeiListListener(position));
 
					listviewItem.listItemDapeiLike.setText(dp.getLikes_count());
					listviewItem.listItemDapeiUsername.setText(dp.getUser().getDisplay_name());
					listviewItem.listItemDapeiUserAvatar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(TypeDapeiActivity.this,
									OthersHomepageActivity.class);
							intent.putExtra("UserId", dp.getUser()
									.getUser_id());
							intent.putExtra("UserName", dp.getUser()
									.getName());
							TypeDapeiActivity.this.startActivity(intent);
						}
					});
					// A like_id of "0" means not liked: LikeListener posts a like in that case and
					// deletes one otherwise, and UnLikeTask writes "0" back.
					if(!items.get(position).getLike_id().equals("0")){
						listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_like_btn);
					}else{
						listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
					}
					
					// The listener receives the count text as bound now, and later changes in that
					// listener are counted up or down from this value.
					listviewItem.listItemDapeiLikeImg.setOnClickListener(new LikeListener(position,listviewItem.listItemDapeiLikeImg,listviewItem.listItemDapeiLike,dp.getLikes_count()));
						
					imageLoader.displayImage(dp.getUser().getAvatar_img_small(), listviewItem.listItemDapeiUserAvatar, options, animateFirstListener);
					 
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				} 
				 
				 
				return convertView;
			}
			
			/**
			 * Called from onActivityResult with the values returned by the detail screen; the
			 * caller must redraw the list afterwards.
			 */
			public void setLikeId(int position, String likeId,String like_count){
				items.get(position).setLike_id(likeId); 
				items.get(position).setLikes_count(like_count); 
			}
			
			public void addItem(Dapei item) {  
				this.items.add(item);
			}

			public void addItems(ArrayList<Dapei> items) { 
				this.items.addAll(items);
			}
			
			public void clean() {
				if(!items.isEmpty()){
					items.clear();
				} 
			}
			
			public String getItemsId(int position){
				return items.get(position).getDapei_id();
			}
			
			/**
			 * Replaces the row and redraws at once; an out-of-range position is only logged.
			 */
			public void UpdatePosition(int position,Dapei dapei){
				try {
					items.set(position, dapei);
					this.notifyDataSetChanged();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				
			}

			/**
			 * 生成操作请求
			 * {"like":{"target_type":"Item","target_id":"物品id"}}
			 */
			private String generateJsonRequest(String itemId){
				// Any JSONException is only logged, and the stringer's text so far is returned.
				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("like");
					js.object();
					js.key("target_type").value("Item");
					js.key("target_id").value(itemId);
					js.endObject();
					js.endObject();
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				} 
				return js.toString();
			}

			/**
			 * Opens the detail screen with the row position and the serialized Dapei, and records
			 * the position for onActivityResult under request code 1.
			 */
			class DapeiListListener  implements View.OnClickListener{
				private int position;
				public DapeiListListener(int position){
					this.position=position;
				}
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TypeDapeiActivity.this,
							DeployDetailFragmentActivity.class);
					intent.putExtra("Position", position);
					DapeiSelectedPosition=position;
					Bundle bundle = new Bundle();
					bundle.putSerializable("Dapei", items.get(position));
					intent.putExtras(bundle); 
					TypeDapeiActivity.this
					.startActivityForResult(intent,1);
				}
				
			}
			
			/**
			 * Handles one row's like button. count is parsed with trim in the constructor, so a
			 * non-numeric likes count throws inside getView's try and that row gets no listener.
			 */
			class LikeListener implements View.OnClickListener{
				int position;
				ImageButton btnLike;
				TextView dapeiLikeCount;
				int count;
				
				public LikeListener(int position,ImageButton btnLike,TextView dapeiLikeCount,String count){
					this.position=position;
					this.btnLike=btnLike;
					this.dapeiLikeCount=dapeiLikeCount;
					this.count= Integer.parseInt(count.trim());
				}
				@Override
				public void onClick(View v) {
					// The button stays disabled until a task finishes or an error path enables it
					// again, which blocks repeat taps while a request is pending.
					btnLike.setEnabled(false);
					try {
						if(myApplication.myDaldaVo.isAccessTokenExist()){
							String token=myApplication.myDaldaVo.getAccessToken();
							String url="";
							String jr="";
							// Not liked yet: the code POSTs the JSON body to the likes endpoint
							// and shows the liked image with the heartbeat animation before the
							// server answers.
							if(items.get(position).getLike_id().equals("0")){
								url= "http://www.outfit-hub.example:8080/social/likes.json?token="+token; 
								jr=generateJsonRequest(items.get(position).getDapei_id());
								 
								btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
								Animation heartbeatLike=AnimationUtils.loadAnimation(TypeDapeiActivity.this, R.anim.heartbeat_like);
								heartbeatLike.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) { 
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) { 
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) { 
										btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
										
									}
								});
								btnLike.startAnimation(heartbeatLike);
								
								try{ 
									AsyncTaskExecutor.executeConcurrently(new LikeTask(String
											.valueOf(System.currentTimeMillis()),position,btnLike), url,jr);
								}catch(Exception e){
									btnLike.setEnabled(true);
									LogUtils.e(e.getMessage(), e);
								}
								
							} else{
								 
								// Already liked: the code DELETEs the like by its id, showing the
								// unliked image at once.
								url= "http://www.outfit-hub.example:8080/social/likes/"+items.get(position).getLike_id()+".json?token="+token;
								btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn); 
								Animation heartbeatLike=AnimationUtils.loadAnimation(TypeDapeiActivity.this, R.anim.heartbeat_like);
								heartbeatLike.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) { 
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) { 
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) { 
										btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
										
									}
								});
								btnLike.startAnimation(heartbeatLike);
								try { 
									AsyncTaskExecutor.executeConcurrently(
											new UnLikeTask(String
													.valueOf(System.currentTimeMillis()),position,btnLike), url);
								} catch (Exception e) {
									btnLike.setEnabled(true);
									LogUtils.e(e.getMessage(), e);
								}
								
								
							}
						}else{
							// With no token, the code shows a short not-logged-in toast, enables
							// the button again and opens the login screen.
							showShortToast("尚未登录");
							btnLike.setEnabled(true);
							startActivity(new Intent(TypeDapeiActivity.this, LoginActivity.class));
						}
					} catch (Exception e) {
						btnLike.setEnabled(true);
						LogUtils.e(e.getMessage(), e);
					}
					 
				}
				
				/**
				 * params[0] is the URL and params[1] the JSON body. A "result" of 0 means success;
				 * its like.id is saved as the item's like_id.
				 */
				private class LikeTask extends AsyncTask<String, Integer, String> {
					private String name ; 
					int position;

					private View view;

					public LikeTask(String name,int position,View view) {
						this.name = name;
						this.position=position;
						this.view=view;
					}

					@Override
					protected String doInBackground(String... params) {
						return HttpJSONParse.connectionForPostResult(params[0], params[1]);
					}

					@Override
					protected void onPostExecute(String result) {
						if(result==null){
							view.setEnabled(true);
							// A null reply undoes the liked image shown in onClick.
							view.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
						}
						if(result!=null){
							try {
								int resultInt = (new JSONObject(result)).getInt("result");
								
								if (resultInt == 0) { 
									String id =(new JSONObject(result)).getJSONObject("like").getString("id");
									items.get(position).setLike_id(id); 
									// count belongs to the listener, so it carries over between
									// taps: a count of 5 becomes 6 after a like and returns to 5
									// after an unlike.
									count=count+1;
									dapeiLikeCount.setText(count+"");
									items.get(position).setLikes_count(count+"");
									view.setEnabled(true);  
								} else {
									view.setEnabled(true);
									// A non-zero result also restores the unliked image.
									view.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
									if (resultInt == 1) {
										new JSONObject(result).getString("error");
									}
	
								}

							} catch (JSONException e) { 
								// Malformed JSON only enables the button again, leaving the liked
								// image in place.
								view.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							}
						} 
					}
				}
				/**
				 * Sends the DELETE for params[0]. On result 0 it resets like_id to "0" and lowers
				 * the count; any other outcome restores the liked image.
				 */
				private class UnLikeTask extends AsyncTask<String, Integer, String> {
					private String name ;  
					private View view;
					int position;

					public UnLikeTask(String name,int position,View view) {
						this.name = name;
						this.position=position;
						this.view=view;
					}

					@Override
					protected String doInBackground(String... params) {
						return HttpJSONParse.connectionForDeleteResult(params[0]);
					}

					@Override
					protected void onPostExecute(String result) { 
						if(result==null){
							view.setEnabled(true);
							view.setBackgroundResource(R.drawable.dapei_list_like_btn);
						}
						if(result!=null){
							try { 
								int resultInt = (new JSONObject(result)).getInt("result");
								if (resultInt == 0) {
									// Writing "0" makes the next tap and the next bind treat the
									// row as not liked.
									items.get(position).setLike_id("0");
									count=count-1;
									dapeiLikeCount.setText(count+"");
									items.get(position).setLikes_count(count+"");
									view.setEnabled(true); 
								} else{
									view.setEnabled(true);
									view.setBackgroundResource(R.drawable.dapei_list_like_btn);
									if (resultInt == 1) {
										new JSONObject(result).getString("error");
									}
	
								}
	
							} catch (JSONException e) {
								view.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							} 
						}
					}
				}
			}
		}

}

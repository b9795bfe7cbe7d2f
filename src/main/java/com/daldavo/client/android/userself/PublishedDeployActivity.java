/*
 * Shows the signed-in user's published outfits (Dapei) in a multi-column list that loads page by
 * page from the server. onCreate attaches the footer, builds an adapter over an empty list that
 * the activity also holds as items, and starts the page-1 ContentTask. Scroll events load the next
 * page when the last row is reached and footerState is still true. ContentTask appends each page
 * and turns paging off once the loaded count reaches the server total or a page comes back empty.
 * The edit and complete buttons toggle isEditor, which getView reads to show each row's delete
 * button. DeleteTask removes a Dapei from the list when the server confirms the delete.
 */
package com.daldavo.client.android.userself;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.Image;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布的搭配
 *
 */
public class PublishedDeployActivity extends BaseActivity implements PLA_AbsListView.OnScrollListener{
    //页码
    private int page = 1;
    //数据总量
    private int count = 0,totalCount;
    //is lastRow
    private boolean isLastRow =false;
    //请求标识
    private int come = 1;
    //ListView底部视图
    private ListViewFooterLinearLayout mFooterView;
	//ListView适配
    private SearchDapeiPinterestViewAdapter adapter;
	//Multi-column ListView
    private MultiColumnListView mAdapterView = null;
	//数据
    private ArrayList<Dapei> items;
	//全局变量
    private BaseApplication myApplication;
	//编辑按钮
	@ViewInject(R.id.sjb_right_corner_edit)
	private ImageButton rightCornerEdit;
	//完成按钮
	@ViewInject(R.id.sjb_right_corner_complete)
	private ImageButton rightCornerComplete;
    //进度对话框
    private LoadingProcessDialog loading;
    //首页加载任务
    private ContentTask firstTask;

    /**
     * Set true when the footer is added and false by ContentTask when paging ends;
     * onScrollStateChanged loads more only while it is true.
     */
    private boolean footerState;
	//是否在编辑状态
	private boolean isEditor = false;
	
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener(){
    	public void onClick(View v) {
    		finish();
    	}
    };
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.published_deploy);
		ViewUtils.inject(this);
        
		View mNavBackBtn = this.findViewById(R.id.sjb_left_corner);
        if (mNavBackBtn != null) {
        	mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
        }
        
		// Gives access to myDaldaVo, which supplies the user id for list URLs and the access token
		// for deletes.
		myApplication = (BaseApplication) getApplication();
		isEditor = false;
		//查找视图
		findView();
		//提取列表数据
		initAdapter();
		//给视图加载适配
		mAdapterView.setAdapter(adapter);
		
		mAdapterView.setOnScrollListener(this);
        //初始化加载
        init();
        //监听事件
        setListener();
        // Puts the title bar into non-edit mode (complete hidden, edit shown, isEditor false). It
        // must come after setListener, because the click handler is registered there.
        rightCornerComplete.performClick();
    }
    
    /**
     * 查找视图
     */
    private void findView(){
    	try{
    		mFooterView = new ListViewFooterLinearLayout(this);
    		mAdapterView = (MultiColumnListView) findViewById(R.id.pinterest_list);
    		// findView runs before setAdapter in onCreate, so the footer is already in place when
    		// the adapter is attached.
    		mAdapterView.addFooterView(mFooterView,null, false);
            footerState=true;
    	}catch(Exception e){
    		LogUtils.e(e.getMessage(),e);
    	}
    }
    
    /**
     * 提取列表数据
     */
    private void initAdapter(){
    	try{
    		// This local list is handed to the adapter constructor, which stores it in the
    		// activity's items field. From then on, the adapter and the activity read and change
    		// one shared list.
    		ArrayList<Dapei> items = new ArrayList<Dapei>();
    		
    		adapter = new SearchDapeiPinterestViewAdapter(items);
    	}catch(Exception e){
    		LogUtils.e(e.getMessage(),e);
    	}
    }
    
	/**
     * 初始化加载
     */
    private void init(){
    	try{
            loading = new LoadingProcessDialog(this);
            loading.show();
            // page is still 1 here; onScrollStateChanged increments it for later pages.
            String url = "http://www.app-server.example/users/"+myApplication.myDaldaVo.getId()+
                    "/created_dapeis.json?page="+page;
            //多线程加载
            try{
                firstTask = new ContentTask(String.valueOf(System.currentTimeMillis()));
                // Only this first task is kept in a field, so it is the only one onDestroy can
                // cancel.
                AsyncTaskExecutor.executeConcurrently(firstTask,url);
            }catch(Exception e){
                LogUtils.e(e.getMessage(),e);
            }
    	}catch(Exception e){
    		LogUtils.e(e.getMessage(),e);
    	}
    }
    
    /**
     * 设置监听事件
     */
    private void setListener(){
    	//编辑点击事件
    	rightCornerEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					rightCornerEdit.setVisibility(View.GONE);
					rightCornerComplete.setVisibility(View.VISIBLE);
					// Set before notifyDataSetChanged so the rebind in getView shows the delete
					// buttons.
					isEditor = true;
					adapter.notifyDataSetChanged();
				}catch(Exception e){
					LogUtils.e(e.getMessage(),e);
				}
			
				
			}
		});
    	//完成点击事件
    	rightCornerComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					rightCornerComplete.setVisibility(View.GONE);
					rightCornerEdit.setVisibility(View.VISIBLE);
					isEditor = false;
					adapter.notifyDataSetChanged();
				}catch(Exception e){
					LogUtils.e(e.getMessage(),e);
				}
			
				
			}
		});
    }

	/**
	 * ListView适配
	 *
	 */
	private class SearchDapeiPinterestViewAdapter extends BaseAdapter{
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		public SearchDapeiPinterestViewAdapter(ArrayList<Dapei> item){
			PublishedDeployActivity.this.items = item;
		}

		@Override
		public int getCount() {
			// Every adapter query goes through the activity's items field, so adds and removes
			// made elsewhere show up after a notify.
			return PublishedDeployActivity.this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return PublishedDeployActivity.this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try{
				ViewHolder holder;
				// A recycled row already carries its ViewHolder as its tag, so its child lookups
				// are skipped.
				if(convertView != null){
					holder = (ViewHolder) convertView.getTag();
				}else{
		        	convertView = getLayoutInflater().inflate(R.layout.published_deploy_edit, null);
					holder = new ViewHolder();
					holder.imageView = (ScaleImageView)convertView.findViewById(R.id.list_item_dapei_img);
                    holder.img  = (Button)convertView.findViewById(R.id.pinterest_delete);
					holder.likeText = (TextView) convertView.findViewById(R.id.list_item_dapei_like);
					holder.dapeiUsernameText = (TextView) convertView.findViewById(R.id.list_item_dapei_username);
					holder.userAvatarCircleImageView = (CircleImageView) convertView.findViewById(R.id.list_item_dapei_userAvatar);
					convertView.setTag(holder);
				}
				
				ArrayList<Image> images = items.get(position).getImg_urls_large();
				//只显示第一张图片
				Iterator<Image> iterator = images.iterator();
				// Only the first large image is shown. If the list is empty, next() throws, the
				// outer catch logs it, and the row is returned without being filled.
				Image image = iterator.next();
				// Width and height arrive as strings and are parsed so the ScaleImageView can size
				// itself before the image loads. A non-numeric value throws into the outer catch.
				holder.imageView.setImageWidth(Integer.parseInt(image.getWidth()));
				holder.imageView.setImageHeight(Integer.parseInt(image.getHeight()));
                imageLoader.displayImage(image.getImg_url(), holder.imageView, options,animateFirstListener);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try{
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// Sends the Dapei at this position and the position itself to the
							// detail screen.
							bundle.putSerializable("Dapei", (Dapei)adapter.getItem(position));
							intent.setClass(PublishedDeployActivity.this, DeployDetailFragmentActivity.class);
							intent.putExtras(bundle);
							intent.putExtra("Position", position);
							startActivity(intent);
						}catch(Exception e){
							LogUtils.e(e.getMessage(),e);
						}
					}
				});
				
				// Deletes only when an access token exists; otherwise the tap does nothing. The
				// task keeps the Dapei object rather than the position, because the list may shift
				// before the reply arrives.
				holder.img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try{
							if(myApplication.myDaldaVo.isAccessTokenExist()){
								String token = myApplication.myDaldaVo.getAccessToken();
								String url = "http://www.app-server.example/brand_admin/dapeis/"+
										items.get(position).getDapei_id()+".json?"+"&token="+token;
								DeleteTask t = new DeleteTask();
								t.target = items.get(position);
								t.execute(url);
							}
						}catch(Exception e){
							LogUtils.e(e.getMessage(),e);
						}
					}
				});
				
				// Visibility is set on every bind because recycled rows keep whatever state they
				// had before.
				if(isEditor){
					holder.img.setVisibility(View.VISIBLE);
				}else{
					holder.img.setVisibility(View.GONE);
				}
				
				holder.likeText.setText(items.get(position).getLikes_count());
                holder.dapeiUsernameText.setText(items.get(position).getUser().getDisplay_name());

                imageLoader.displayImage(items.get(position).getUser().getAvatar_img_small(), holder.userAvatarCircleImageView, options,animateFirstListener);
			}catch(Exception e){
				LogUtils.e(e.getMessage(),e);
			}
			return convertView;
		}

		public void addItems(ArrayList<Dapei> item){
			PublishedDeployActivity.this.items.addAll(item);
			// Notifies the adapter itself, unlike addItem, whose callers must call
			// notifyDataSetChanged.
			adapter.notifyDataSetChanged();
		}
		
		public void addItem(Dapei item){
			PublishedDeployActivity.this.items.add(item);
		}
		
        private final class ViewHolder{
        	ScaleImageView imageView;//图片
        	Button img;//删除
        	TextView likeText;//赞的数目
        	TextView dapeiUsernameText;//昵称
        	CircleImageView userAvatarCircleImageView;//头像
        	
        }
	}
	
	  /**
     * 删除成功后更新界面
     */
    private int deletePosition=-1;
    /**
     * Removes the row at deletePosition unless it is -1. indexOf yields -1 when the target is no
     * longer in the list, so nothing is removed in that case, but the list is still refreshed.
     */
    private void deleteView(){
    	try{
    		if(deletePosition!=-1){
    			try{
    				items.remove(deletePosition);
    			}catch(Exception e){
    				LogUtils.e(e.getMessage(),e);
    			}
    		}
    	}catch(Exception e){
    		LogUtils.e(e.getMessage(),e);
    	}
    	adapter.notifyDataSetChanged();
    }
    
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Flags the last row when the visible range reaches the end. For example, first=4,
		// visible=6, total=10 gives 10==10. The total>1 check keeps a list with only one row from
		// setting the flag.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount&& totalItemCount>1 ){
			try{
				isLastRow = true;
			}catch(Exception e){
				LogUtils.e(e.getMessage(),e);
			}
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		try{
			if(isLastRow){
				// Scroll state 1 is skipped, and footerState false means every page is already
				// loaded. The footer is set to state 2 here and to state 0 in ContentTask when
				// paging stops.
				if(scrollState!= 1&&footerState){
		        	mFooterView.setState(2);
		        	// page is advanced before the request, so a failed request does not retry the
		        	// same page.
		        	page++;
		        	String url = "http://www.app-server.example/users/"+myApplication.myDaldaVo.getId()+
                            "/created_dapeis.json?page="+page;


		        	//多线程加载
		        	try{
                        // This task is not stored, so onDestroy cannot cancel later page loads.
                        AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),url);
		        	}catch(Exception e){
		        		LogUtils.e(e.getMessage(),e);
		        	}
		        	// Reset so that a further scroll must detect the last row again before the
		        	// next page loads.
		        	isLastRow = false;
				}
			}
		}catch(Exception e){
			LogUtils.e(e.getMessage(),e);
		}
	}
	
	  @Override
	public void onDestroy() {
		super.onDestroy();
		if(firstTask!=null){
			firstTask.cancel(true);
		}
		// Dismissing the dialog here keeps it from outliving the activity's window.
		if(loading!=null&&loading.isShowing()){
			loading.dismiss();
		}
		if(!items.isEmpty()){
			try{
				items.clear();
			}catch(Exception e){
				LogUtils.e(e.getMessage(),e);
			}
		}
	}
    

	  /**
	   * Started with execute() from the row's delete button, not through AsyncTaskExecutor.
	   */
	  private class DeleteTask extends AsyncTask<String,Integer,String>{
			private Dapei target;

			@Override
			protected String doInBackground(String... params) {
				// Stays null if the request throws; onPostExecute then returns without changing
				// anything.
				String result = null;
				try{
					result = HttpJSONParse.connectionForDeleteResult(params[0]);
				}catch(Exception e){
					LogUtils.e(e.getMessage(),e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try{
					if(result==null){
						return;
					}
					// The reply must be JSON with an integer "result". Only 0 removes the row; any
					// other value changes nothing on screen.
					int resultInt = new JSONObject(result).getInt("result");

		    		if(resultInt==0){
		    			showShortToast("删除成功");
		                // The row is found by its object rather than its old position, so earlier
		                // removals cannot point it at the wrong row.
		                deletePosition = items.indexOf(target);
		                deleteView();
		    		}
				}catch(JSONException e){
					LogUtils.e(e.getMessage(),e);
				}
			}
	    	 
	     }
    
	  
	 private class ContentTask extends AsyncTask<String, Integer,ArrayList<Dapei>>{
		 
	        private String name;
	        private int total;
	 
	        public ContentTask(String name){
	            this.name=name;
	        }
	 
	        @Override
	        protected  ArrayList<Dapei> doInBackground(String... params) {
	        	ArrayList<Dapei> list = null;
	        	try{
	        	 // come is 1 throughout the code shown and is passed along as the request flag.
	        	 list = HttpJSONParse.getDapei( params[0],come);
	        	  // Read right after getDapei and stored in the task, so onPostExecute can copy it
	        	  // to the UI thread's totalCount.
	        	  total = HttpJSONParse.getTotalCount();
	             
	        	}catch(Exception e){
					LogUtils.e(e.getMessage(),e);
					list = null;
				}
               return list;
	        }
	        @Override
	        protected void onPostExecute(ArrayList<Dapei> result) {
	        	try{
	        		if(loading!=null){
	        			loading.dismiss();
	        		}
	        		// Overwritten on every page with the latest total from the server.
	        		totalCount = total;
	        		if(result!=null){
	        			// For example, with a total of 25 and pages of 10, 10 and 5, count goes
	        			// 10, 20, 25. At 25 the check below sets the footer to state 0 and turns
	        			// paging off.
	        			count+=result.size();
	        		}
	        		if((result!=null)&&(result.size()!=0)){
	        			 adapter.addItems(result);
	        		}
        			 // A null result (failed request) or an empty page also ends paging, so no
        			 // further scroll loads are tried.
        			 if((count==totalCount)||(result==null)||(result.size()==0)){
        	        	   mFooterView.setState(0);
        	        	   footerState=false;
        	           }
	        		  
	        	}catch(Exception e){
	        		LogUtils.e(e.getMessage(),e);
	        	}
	        }
	        
	 }
}

/*
 * Shows a paged list of comments for one target picked by the launching intent's "type" extra, and
 * lets a signed-in user post comments, reply to another user, or open a delete screen for their
 * own comments. onCreate builds the page URL from the type and target id, then init() starts a
 * ContentTask that fetches page `page` with limit 12 and appends the rows to the adapter.
 * Pull-to-refresh resets the page to 1, and scrolling to the last row loads the next page while
 * footerState allows it. Posting runs a CommentTask, which reloads from page 1 on success. The
 * close button and the back key both return the row count and commentTag to the caller with result
 * code 302.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Comment;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.ClearEditText;
import com.daldavo.client.android.widget.ListViewLodingView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 通用评论列表界面
 */
public class CommonCommentActivity extends BaseActivity {
	/**
	 * Pull-to-refresh wrapper; listView below is its inner ListView, which carries the loading
	 * footer.
	 */
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private BaseApplication myApplication;
	private CommentListViewAdapter adapter;
	private Intent intent;
	private LoadingProcessDialog loading;
	/**
	 * Page URL prefix ending in "page=". init() appends the page number and "&limit=12".
	 */
	private String url;
	private String id;
	private String type;
	//loading footer
	private ListViewLodingView mFooterView;
	/**
	 * 1-based number of the page requested next. Set back to 1 by a refresh and after a successful
	 * post.
	 */
	private int page = 1;
	// 是否是最后一条数据
	private boolean isLastRow = false;
	// 缓存Footer是否显示
	private boolean footerState;
	
	/**
	 * User id of the person being replied to; null means a plain comment. It is set by tapping
	 * another user's row and cleared after each send.
	 */
	private String comment_Id;
	/**
	 * Reply prefix built from the replied-to user's name. It is shown as the input hint and
	 * prepended to the typed text when a reply is sent.
	 */
	private String comment_str = "";
	private ImageView commentSend;
	private ClearEditText commentEdit;
	/**
	 * Becomes 1 once a comment has been posted or deleted, and is handed back to the caller so it
	 * can tell the list changed.
	 */
	private int commentTag = 0;
	/**
	 * Set by pull-to-refresh so the next non-empty result replaces the list instead of being
	 * appended.
	 */
	private boolean onrefresh = false;
	
	private boolean comment_ok = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.deploy_commentall);
		// Gives access to myDaldaVo, the session object that supplies the access token and the
		// current user's id.
		myApplication = (BaseApplication) this.getApplication();		
		try{	
			intent = this.getIntent();
			// The type decides which intent extra holds the target id, which endpoint is read, and
			// which target_type is posted.
			type = intent.getStringExtra("type");
		}
		catch(Exception e){
			LogUtils.e(e.getMessage(),e);
			
		}
		
		// Views must be bound before setListener and initAdapter reference them.
		findView();
	
		
		// Each type maps to its own id extra and comments endpoint. Only "community" builds its
		// URL from AppUrl.URL.
		if (type.equals("dapei")) {
			id = getIntent().getStringExtra("dapeiId");
			url = "http://api.fashion-app.example:8080/items/" + id
					+ "/comments.json?page=";
		}else if(type.equals("baby")){
			id = getIntent().getStringExtra("babyId");
			url = "http://api.fashion-app.example:8080/skus/" + id
					+ "/comments.json?page=";
		}else if(type.equals("discount")){
			id = getIntent().getStringExtra("dapeiId");
			url = "http://api.fashion-app.example:8080/discounts/" + id
					+ "/comments.json?page=";
		}else if(type.equals("community")){
			id = getIntent().getStringExtra("req_id");
			url = AppUrl.URL + "dapei_responses/"+ id
					+ "/comments.json?page=";
		}
		// Listeners and the empty adapter are set up before the first fetch, so its result has
		// somewhere to go. The loading dialog shown here is dismissed by
		// ContentTask.onPostExecute.
		setListener();
		initAdapter();
		refreshListView.setAdapter(adapter);
		loading = new LoadingProcessDialog(CommonCommentActivity.this);
		loading.show();
		init();
		// Starts in plain-comment mode with the prompt as hint.
		comment_Id = null;
		comment_str = "请输入评论";
		commentEdit.setHint(comment_str); 
		commentEdit.requestFocus();
		
	}

	/** 初始化ListView */
	private void initAdapter() {
		try {
			ArrayList<Comment> items = new ArrayList<Comment>();
			adapter = new CommentListViewAdapter(items);
		} catch (Exception e) {
			
			LogUtils.e(e.getMessage(),e);
		}
	}

	/** 绑定View */
	private void findView() {
		try {
			commentEdit = (ClearEditText)findViewById(R.id.comment_bar_edit);
			commentSend = (ImageView)findViewById(R.id.comment_bar_sendbutton);
			
			mFooterView = new ListViewLodingView(this);
			refreshListView = (PullToRefreshListView) findViewById(R.id.comment_listview);
			listView = refreshListView.getRefreshableView();
			// Added as non-selectable and before setAdapter in onCreate, which older ListView
			// versions require for footers.
			listView.addFooterView(mFooterView, null, false);
			// True lets the first last-item event trigger a page load.
			footerState = true;
		} catch (Exception e) {
			
			LogUtils.e(e.getMessage(),e);
		}
	}

	/**
	 * 给listview添加监听 包括底部折叠 左上角关闭按钮
	 */
	public void setListener() {
		// listview上拉刷新监听
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The footer is hidden and page 1 is requested. onrefresh makes
						// ContentTask clear the old rows, but only when the reply has rows.
						onrefresh = true;
						mFooterView.showNoView();
						page = 1;
						init();
					}

				});
		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// footerState guards against overlapping loads. It is cleared here, set
						// back by ContentTask.onPostExecute, and cleared again there if the page
						// came back short.
						if (footerState) {
							footerState = false;
							mFooterView.showProgress();
							page++;
							init();
						}
					}
				});
		
		findViewById(R.id.sjb_left_corner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent();
				// The count is sent as a string, and it reflects only the rows loaded so far.
				mIntent.putExtra("commentCount", adapter.getCount()+"");
				mIntent.putExtra("commentTag", commentTag);
				setResult(302, mIntent);
				finish();
			}
		});

		commentSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed, so input that is only whitespace is rejected as empty.
				String commentContent = commentEdit.getText().toString().trim();
				if (commentContent.equals("")) {
					showShortToast("评论不能为空");
				} else {
					// 若输入框有文字
					commentEdit.setHint(R.string.bottom_comment_edit_ht);
					commentEdit.setText("");
					// 关闭软键盘
					InputMethodManager im = (InputMethodManager) getSystemService(CommonCommentActivity.this.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							commentSend.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// 进行评论的上传

					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo
								.getAccessToken();
						// This local url, with the token in the query, shadows the field url that
						// pages are read from.
						String url = AppUrl.URL + "comments.json?token="
								+ token;
						String jr = "";
						// A plain comment is sent when there is no reply target or the target is
						// the user themself. Otherwise the reply prefix is prepended and the
						// target id goes in "tuid". For example, replying to user 42 with "hi"
						// sends the prefix plus "hi" and tuid 42.
						if (comment_Id == null || comment_Id.equals(myApplication.myDaldaVo
								.getId())) {
							if (type.equals("dapei")) {
								jr = generateCommentDapeiJsonRequest(id,
										commentContent);
							} else if(type.equals("baby")){
								jr = generateCommentItemJsonRequest(id,
										commentContent);
							}else if(type.equals("discount")){
								jr = generateCommentDiscoumtJsonRequest(id,
										commentContent);
							}else if(type.equals("community")){
								jr = generateCommentCommunityJsonRequest(id,
										commentContent);
							}
						} else {
							commentContent = comment_str + commentContent;
							if (type.equals("dapei")) {
								jr = generateCommentDapeiJsonRequest(id,
										commentContent, comment_Id);
							} else if(type.equals("baby")){
								jr = generateCommentItemJsonRequest(id,
										commentContent, comment_Id);
							} else if(type.equals("discount")){
								jr = generateCommentDiscoumtJsonRequest(id,
										commentContent, comment_Id);
							} else if(type.equals("community")){
								jr = generateCommentCommunityJsonRequest(id,
										commentContent, comment_Id);
							} 
						}
						// Reply state is reset before sending, so the next send is a plain comment
						// unless another row is tapped.
						comment_Id = null;
						comment_str = "";
						try {
							// The URL and the JSON body become doInBackground's arg0[0] and
							// arg0[1]. The task name is just the start time.
							AsyncTaskExecutor
									.executeConcurrently(new CommentTask(
											String.valueOf(System.currentTimeMillis())),
											new String[] { url, jr });
						} catch (Exception e) {
							
							LogUtils.e(e.getMessage(),e);
						}

					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(CommonCommentActivity.this,LoginActivity.class));
					}
				}
			}
		});
		
		
	}

	/** 抓取评论 */
	private void init() {
		try {
			// The request looks like url + "2&limit=12" for page 2.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(
					String.valueOf(System.currentTimeMillis())), new String[] { url + page+"&limit=12" });
		} catch (Exception e) {
			
			LogUtils.e(e.getMessage(),e);
		}
	}

	/**
	 * Backs the list with a mutable ArrayList that pages are appended to. It also remembers which
	 * row's delete screen was opened.
	 */
	class CommentListViewAdapter extends BaseAdapter {
		private ArrayList<Comment> items;
		/**
		 * Index of the row whose delete screen was opened; onActivityResult removes it through
		 * remove_position().
		 */
		private int remove_position;
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public CommentListViewAdapter(ArrayList<Comment> items) {
			this.items = items;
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Recycled rows are reused, so every listener and field below is rebound on each call
			// for the new position.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.listview_item_comment, null);
			}
			RelativeLayout view_comment = (RelativeLayout)view.findViewById(R.id.list_comment_view);
			// Tapping your own comment opens the delete screen (request 222). Tapping someone
			// else's makes the next send a reply to them. Without a token, the user is sent to
			// login.
			view_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if (myApplication.myDaldaVo.isAccessTokenExist()) {
							if (items
									.get(position)
									.getUser_id()
									.equals(myApplication.myDaldaVo
											.getId())) {
								try {
									Intent intent = new Intent(CommonCommentActivity.this,DeleteCommentActivity.class);
									intent.putExtra("delete_url",
											"http://api.fashion-app.example:8080/comments/"
													+ items.get(position).getId() 
													+ ".json?token="
													+ myApplication.myDaldaVo
															.getAccessToken());
									startActivityForResult(intent, 222);
									// Stored for onActivityResult, which removes this index if
									// deletion is confirmed.
									remove_position = position;
								} catch (Exception e) {
									
									LogUtils.e(e.getMessage(),e);
								}
							} else {
								comment_Id = items.get(position).getUser_id();
								comment_str = "回复\""
										+ items.get(position).getUser_name()
										+ "\":";
								commentEdit.setHint(comment_str);
							}
						} else {
							showShortToast("尚未登录");
							startActivity(new Intent(CommonCommentActivity.this,LoginActivity.class));
						}
					} catch (Exception e) {
						
						LogUtils.e(e.getMessage(),e);
					}
				
				}
			});
			CircleImageView head = (CircleImageView) view
					.findViewById(R.id.list_item_comment_head);

				// imageLoader and options are inherited from the base activity. The listener
				// animates an image the first time it is shown.
				imageLoader.displayImage(
						items.get(position).getUser_img_small(), head,
						options, animateFirstListener);
			// Tapping the avatar opens that user's homepage, passing their name and id.
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(CommonCommentActivity.this, OthersHomepageActivity.class);
					intent.putExtra("UserName", items.get(position).getUser_name());
					intent.putExtra("UserId", items.get(position).getUser_id());
					CommonCommentActivity.this.startActivity(intent);
				}
			});			

			TextView name = (TextView) view
					.findViewById(R.id.list_item_comment_name);
			name.setText(items.get(position).getUser_name());

			TextView time = (TextView) view
					.findViewById(R.id.list_item_comment_time);
			try {
				// Shows a time relative to now. If DateUtils throws, it falls back to the raw
				// created_time text.
				time.setText(DateUtils.compareCurrentTime(items.get(position).getCreated_at()));
			} catch (Exception e) {
				
				LogUtils.e(e.getMessage(),e);
				time.setText(items.get(position).getCreated_time());
			}

			TextView content = (TextView) view
					.findViewById(R.id.list_item_comment_content);
			content.setText(items.get(position).getComment());

			return view;
		}

		public void addItems(ArrayList<Comment> item) {
			items.addAll(item);
		}

		public void addItem(Comment item) {
			items.add(item);
		}
		
		/**
		 * Empties the list in place, so the adapter keeps the same list instance.
		 */
		private void cleanItem(){
			if(!items.isEmpty()){
				items.clear();
			}
		}
		
		/**
		 * Removes the row recorded by the last delete tap and redraws the list.
		 */
		public void remove_position(){
			items.remove(remove_position);
			this.notifyDataSetChanged();
		}
	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Comment>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Comment> doInBackground(String... arg0) {
			
			// Fetches one page and parses it into Comment objects. The result may be null.
			return HttpJSONParse.getComment(arg0[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<Comment> result) {
			try {
				if (loading != null) {
					loading.dismiss();
				}
				
				// A refresh clears the old rows only when the new result has rows; otherwise
				// onrefresh stays set for the next load.
				if (onrefresh) {
					if (result != null) {
						if (result.size() != 0) {
							onrefresh = false;
							adapter.cleanItem();
						}
					}
				}
				try{
					// A null result makes addAll throw. The inner catch absorbs it, so the footer
					// handling below still runs.
					adapter.addItems(result);
					adapter.notifyDataSetChanged();
				}catch (Exception e){
					e.printStackTrace();
				}
				
				// A full page of 12 re-enables loading, so the next last-item event asks for page
				// + 1. A null result or a shorter page, such as 5 rows, shows the footer text and
				// stops further loads.
				footerState = true;
				refreshListView.onRefreshComplete();
				if (result == null||result.size() < 12) {
					mFooterView.showText();
					footerState = false;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}
	
	/**
	 * Hands back the same result as the close button.
	 */
	@Override
	public void onBackPressed() {
		Intent mIntent = new Intent();
		mIntent.putExtra("commentCount", adapter.getCount()+"");
		mIntent.putExtra("commentTag", commentTag);
		setResult(302, mIntent);
		finish();
	}
	
	/** 创建json评论请求体 */
	private String generateCommentDapeiJsonRequest(String dapeiId, String comment,String id) {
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
			
			LogUtils.e(e.getMessage(),e);
		}

		return js.toString();
	}
	/**
	 * Same body as the reply version but without "tuid", which marks a plain comment.
	 */
	private String generateCommentDapeiJsonRequest(String dapeiId, String comment) {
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
			
			LogUtils.e(e.getMessage(),e);
		}

		return js.toString();
	}
	/** 创建json评论请求体 */
	private String generateCommentItemJsonRequest(String item_Id, String comment) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("Sku");
			js.key("target_id").value(item_Id);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			
			LogUtils.e(e.getMessage(),e);
		}
		return js.toString();
	}
	/**
	 * Reply variant for "Sku", adding the replied-to user's id as "tuid".
	 */
	private String generateCommentItemJsonRequest(String item_Id, String comment,String id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("Sku");
			js.key("target_id").value(item_Id);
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
	 * Reply body for the "discount" type, with target_type "Discount".
	 */
	private String generateCommentDiscoumtJsonRequest(String dapeiId, String comment,String id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("Discount");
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
	 * Plain comment body for the "discount" type.
	 */
	private String generateCommentDiscoumtJsonRequest(String dapeiId, String comment) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("Discount");
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			
			LogUtils.e(e.getMessage(),e);
		}

		return js.toString();
	}
	/**
	 * Reply body for the "community" type, with target_type "DapeiResponse".
	 */
	private String generateCommentCommunityJsonRequest(String dapeiId, String comment,String id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("DapeiResponse");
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
	 * Plain comment body for the "community" type.
	 */
	private String generateCommentCommunityJsonRequest(String dapeiId, String comment) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value("DapeiResponse");
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			
			LogUtils.e(e.getMessage(),e);
		}

		return js.toString();
	}

	/**
	 * Posts one comment in the background, then refreshes the list if the server accepts it.
	 */
	private class CommentTask extends AsyncTask<String, Integer, String> {
		private String name;

		public CommentTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null ;
			// arg0[0] is the token URL and arg0[1] is the JSON body.
			result = HttpJSONParse.connectionForPostResult(arg0[0],arg0[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null response skips all handling, so the user gets no toast.
				if (result != null) {
					JSONObject json = new JSONObject(result);
					// A "result" of 0 means success; any other value shows the failure toast. A
					// missing key throws JSONException, which is logged.
					int resultInt = json.getInt("result");
					if (resultInt == 0) {
						showShortToast("评论成功");
						commentTag = 1;
						// Clears the list and reloads page 1 through the field url, so the new
						// comment appears in server order.
						page = 1;
						adapter.cleanItem();
						adapter.notifyDataSetChanged();
						try {
							AsyncTaskExecutor.executeConcurrently(new ContentTask(
									String.valueOf(System.currentTimeMillis())), new String[] { url + page+"&limit=12" });
						} catch (Exception e) {
							
							LogUtils.e(e.getMessage(),e);
						}
						comment_ok = true;
					} else {
						showShortToast("评论失败");
					}
				}
			} catch (JSONException e) {
				
				LogUtils.e(e.getMessage(),e);
			}

		}

	}
	
	/** 删除评论后移除对应条目 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Result code 10 with commentTag 1 means the delete screen removed the comment. A null
			// data throws and is caught.
			if (resultCode == 10) { 
				int remove_comment_int = data.getIntExtra("commentTag", 0);
				if(remove_comment_int == 1){
					adapter.remove_position();
					commentTag = 1;
				}
			}
		}catch(Exception e){
			LogUtils.e(e.getMessage(),e);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

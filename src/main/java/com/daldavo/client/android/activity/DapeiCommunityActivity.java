/*
 * Shows a paged list of community questions fetched from the server five at a time, and lets the
 * user open a question, post a new one once logged in, delete their own questions and jump back to
 * the top. onCreate shows a loading dialog, binds the views and listeners, then init starts a
 * ContentTask for page 1. Each ContentTask copies the shared page field when created and drops its
 * result if page has changed by the time it returns. A page-1 result rebuilds the adapter and
 * installs the pull-up listener that bumps page and loads the next page, gated by isDownRe.
 * DeleteReqTask removes a row once the server reports result "0".
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.CustomThemeDialog.Builder;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.AskDapeiList;
import com.daldavo.client.android.entity.AskDapeiList.QList;
import com.daldavo.client.android.fragmentactivity.ReqAndAnsFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.RefreshListView;
import com.daldavo.client.android.widget.RefreshListView.OnDownRefreshListener;
import com.daldavo.client.android.widget.RefreshListView.OnRefreshListener;
import com.daldavo.client.android.widget.RoundImageView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DapeiCommunityActivity extends BaseActivity {
	private Context mContext;
	private CommunityAdapter adapter;
	private RefreshListView community_list;
	private BaseApplication myApplication;
	private ImageButton sjb_left_corner;
	private TextView sjb_right_corner;
	private Button common_send_req;
	private ImageView scroll_to_top;
	/**
	 * 1-based page number shared by the listeners and by each ContentTask, which snapshots it at
	 * construction.
	 */
	private int page = 1;
	/**
	 * True only after a page came back with at least five rows, which allows a pull-up to load the
	 * next page.
	 */
	boolean isDownRe = false;
	private LoadingProcessDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_main);
		mContext = this;
		myApplication = (BaseApplication) getApplication();
		// The loading dialog is dismissed when the first page's request ends.
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		setView();
		setListener();
		init();
	}

	/**
	 * Called for every page-1 result, so a refresh replaces the whole list with a fresh adapter
	 * rather than appending to the old one.
	 */
	private void setAdapter() {
		adapter = new CommunityAdapter();
		community_list.setAdapter(adapter);
		community_list.setDivider(null);
		community_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The list position is reduced by one before the adapter lookup, so a
						// click at position 1 opens the first question.
						QList data = adapter.getItem(position-1);
						try {
							Intent mIntent = new Intent(mContext,
									DapeiCommunityAnswerActivity.class);
							mIntent.putExtra("req_itemid", data.id);
							mIntent.putExtra("req_title", data.title);
							startActivity(mIntent);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
	}

	private void init() {
		// page is reset before the task is built because ContentTask copies it on construction. A
		// later-page task still in flight will then find page changed and drop its result.
		page = 1;
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(
					String.valueOf(System.currentTimeMillis())), "");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void setView() {
		community_list = (RefreshListView) findViewById(R.id.community_list);
		sjb_left_corner = (ImageButton) findViewById(R.id.sjb_left_corner);
		common_send_req = (Button) findViewById(R.id.common_send_req);
		sjb_right_corner = (TextView) findViewById(R.id.sjb_right_corner);
		scroll_to_top = (ImageView) findViewById(R.id.scroll_to_top);
	}

	private void setListener() {
		scroll_to_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					community_list.requestFocusFromTouch();
					community_list.setSelection(0);
					scroll_to_top.setVisibility(View.GONE);
					try {//使第一行的listview中item能跳到顶部
			        	// Switching stack-from-bottom on and straight back off leaves the list in
			        	// its normal top-down layout.
			        	if(!community_list.isStackFromBottom()){
			            	community_list.setStackFromBottom(true);
			            }
			            community_list.setStackFromBottom(false);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		community_list
				.setonRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-up loading stays blocked until the new first page arrives and sets
						// isDownRe again.
						isDownRe = false;
						init();
					}
				});
		sjb_right_corner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						ReqAndAnsFragmentActivity.class));
			}
		});
		sjb_left_corner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		common_send_req.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asking needs an access token; without one the user is sent to log in instead.
				// Request code 101 is matched in onActivityResult.
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					startActivityForResult(new Intent(mContext,
							DapeiCommunityAskActivity.class), 101);
				} else {
					startActivity(new Intent(mContext,
							LoginActivity.class));
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A question posted successfully reloads the list from page 1 so it appears.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			init();
			showShortToast("问题发布成功");

		}
	}

	private class ContentTask extends AsyncTask<String, Integer, AskDapeiList> {

		private String name;

		/**
		 * Fixed when the task is created. For example, a task for page 3 keeps 3 even if a refresh
		 * later resets page to 1.
		 */
		private final int reqPage = page;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected AskDapeiList doInBackground(String... params) {
			AskDapeiList ol = null;
			try {
				// Asks for five questions of the snapshotted page. Any failure in the request or
				// JSON mapping leaves the result null.
				ol = BaseApplication.getObjectMapper().readValue(
						CNHttpHelper.getHttp(AppUrl.dapei_asq + "?limit=5&page="+reqPage),
						AskDapeiList.class);
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return ol;
		}

		@Override
		protected void onPostExecute(AskDapeiList result) {
			// Drops stale results. If the user pulls down while page 3 is loading, init sets page
			// to 1, and the page-3 result then finds 3 != 1 and is ignored.
			if (reqPage != page) {
				return;
			}
			if (result != null) {
				// Only the first page dismisses the loading dialog, builds a new adapter, installs
				// the pull-up listener and ends the pull-down refresh.
				if (page == 1) {
					if(loading!=null){
						loading.dismiss();
					}
					setAdapter();
					adapter.removeAllItems();
					community_list.setonDownRefreshListener(new OnDownRefreshListener() {
						
						@Override
						public void onRefresh() {
							// isDownRe keeps a pull-up from starting another load while the
							// previous page is pending or after the last page.
							if(isDownRe){
								// The page number is bumped before the task starts, because the
								// task takes the shared page field when it is created.
								page++;
								try {
									AsyncTaskExecutor.executeConcurrently(new ContentTask(
											String.valueOf(System.currentTimeMillis())), "");
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}	
							}	
						}
					});
					community_list.onRefreshComplete();
				}
				// Each accepted page is appended, so pages 1, 2 and 3 show 15 questions in order.
				adapter.addMoreItems(result.qList);
			} else if (page == 1) {
				if(loading!=null){
					loading.dismiss();
				}
				community_list.onRefreshComplete();
			}
			isDownRe = true;
			// A page shorter than the limit of five is taken as the last one. For example, three
			// rows clear isDownRe and end pull-up loading.
			if(result==null||result.qList==null || result.qList.size()<5){
				isDownRe = false;
				community_list.downFreshOver();
			}
		}

	}

	public class CommunityAdapter extends PagingBaseAdapter<QList> {
		private int devices_width = DeviceInfoUtil
				.getDensityWidth(mContext);
		/**
		 * Images take three eighths of the screen width. For example, a width of 1080 px gives 405
		 * px.
		 */
		private int image_width = devices_width * 3 / 8;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public QList getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The top button follows the row being drawn: it appears once row 8 or later is bound
			// and hides when an earlier row is bound.
			if(position>=8 && scroll_to_top.getVisibility()==View.GONE){
				scroll_to_top.setVisibility(View.VISIBLE);
			}else if(position<8 && scroll_to_top.getVisibility()==View.VISIBLE){
				scroll_to_top.setVisibility(View.GONE);
			}
			ViewHolder holder;
			QList data = null ;
			// A recycled row reuses the holder stored in its tag instead of looking its child
			// views up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.community_mainlist,
						null);
				holder.community_head = (RoundImageView) convertView
						.findViewById(R.id.community_head);
				holder.community_userName = (TextView) convertView
						.findViewById(R.id.community_userName);
				holder.community_aq = (TextView) convertView
						.findViewById(R.id.community_aq);
				holder.community_dispose = (TextView) convertView
						.findViewById(R.id.community_dispose);
				holder.community_ans = (TextView) convertView
						.findViewById(R.id.community_ans);
				holder.community_time = (TextView) convertView
						.findViewById(R.id.community_time);
				holder.community_image = (ImageView) convertView
						.findViewById(R.id.community_image);
				holder.community_delete = (ImageView) convertView
						.findViewById(R.id.community_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				data = getItem(position);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}			
			try {
				if (data != null) {
					try{
						// The delete icon appears only on the current user's own questions.
						// Because rows are recycled, the else branch must hide it again for other
						// users' questions.
						if(data.user.user_id.equals(myApplication.myDaldaVo.getId())){
							holder.community_delete.setVisibility(View.VISIBLE);
							// The id is captured now, so the dialog deletes the question that was
							// tapped and the same question is removed from the list.
							final String req_id = data.id;
							holder.community_delete.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Builder builer = new CustomThemeDialog.Builder(mContext);
									builer.setTitle("删除提问");
									builer.setMessage("确定要删除本条提问?");
									
									builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// When offline, no request is sent and only a failure
											// toast is shown.
											if (SjbConstants.IS_ONLINE) {
												try {
													// The delete URL is built from the question id and
													// the user's access token. It is passed as the
													// task's first parameter.
													AsyncTaskExecutor.executeConcurrently(new DeleteReqTask(
															String.valueOf(System.currentTimeMillis()),
															req_id),
															AppUrl.getDeleteReq(req_id, myApplication.myDaldaVo.getAccessToken()));
												} catch (Exception e) {
													LogUtils.e(e.getMessage(), e);
												}
											} else {
												showLongToast("删除失败,请检查网络连接");
											}
										}
									});
									builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									CustomThemeDialog dialog = builer.create();
									dialog.show();
								}
							});
						}else{
							holder.community_delete.setVisibility(View.GONE);
						}
					}catch(Exception e){
						e.printStackTrace();
					}

					int image_height = 0;
					try {
						// Keeps the image's aspect ratio: 800 high and 600 wide at 405 px gives
						// 800 * 405 / 600 = 540. A width of 0, or a missing or non-numeric size,
						// leaves the height at 0.
						image_height = Integer.parseInt(data.height)
								* image_width / Integer.parseInt(data.width);
					} catch (RuntimeException e) {
						LogUtils.e(e.getMessage(), e);
					}

					// A computed height of 0 gives the image view no height.
					LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(image_width, image_height);

					holder.community_image.setLayoutParams(image_Params);
					imageLoader.displayImage(data.user.avatar_img_small,
							holder.community_head, options, animateFirstListener);
					imageLoader.displayImage(data.big_img,
							holder.community_image, options,
							animateFirstListener);
					holder.community_userName
							.setText(data.user.display_name);
					holder.community_aq.setText(data.title);
					holder.community_dispose.setText(data.dispose_count + "人看过");
					holder.community_ans.setText(data.answers_count);
					// Shows the creation time relative to now. If conversion fails, the raw
					// created_at string is shown instead.
					try {
						holder.community_time.setText(DateUtils
								.compareCurrentTime(data.created_at));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
						holder.community_time.setText(data.created_at);
					}
				}				
					// The poster's id and name are copied into finals so a tap on the avatar opens
					// that user's homepage.
					final String user_id = data.user.user_id;
					final String user_name = data.user.name;
					holder.community_head
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											OthersHomepageActivity.class);
									intent.putExtra("UserName", user_name);
									intent.putExtra("UserId", user_id);
									startActivity(intent);
								}
							});
			} catch (NumberFormatException e) {
				LogUtils.e(e.getMessage(), e);
			}
			
			return convertView;
		}

		/**
		 * Holds a row's child views so that recycled rows can be rebound without another
		 * findViewById.
		 */
		private class ViewHolder {
			private RoundImageView community_head;
			private TextView community_userName;
			private TextView community_aq;
			private TextView community_dispose;
			private TextView community_ans;
			private TextView community_time;
			private ImageView community_image;
			private ImageView community_delete;
		}

	}
	/**
	 * Sends the delete request to the URL passed as the first parameter and drops the row of the
	 * given question id once the server answers.
	 */
	private class DeleteReqTask extends AsyncTask<String, Integer, String> {

		private String name;
		private String reqId;

		public DeleteReqTask(String name, String reqId) {
			this.name = name;
			this.reqId = reqId;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Returns null when the request throws, which onPostExecute then treats as a
				// failure.
				result = CNHttpHelper.deleteHttp(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = null ;
				try {
					// A null or non-JSON reply leaves jsonObject null, so no row is removed and no
					// toast is shown.
					jsonObject = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}			
				// A missing result key throws a JSONException, which the outer catch handles.
				if (jsonObject != null && jsonObject.getString("result").equals("0")) {
					// Linear search by question id; break stops after the first match, so only one
					// row is removed even if the id repeats.
					for (int i = 0; i < adapter.getCount(); i++) {
						if (reqId.equals(adapter.getItem(i).id)) {
							adapter.removeItem(i);
							break;
						}
					}
					showShortToast("删除成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

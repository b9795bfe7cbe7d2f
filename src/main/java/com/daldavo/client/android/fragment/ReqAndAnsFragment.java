/*
 * Shows one of two paged lists for the signed-in user, chosen by the "req_tag" argument: with 0,
 * the questions they asked (CommunityAdapter fed by ContentTask1); with any other value, the
 * answers they gave (CommunityMyAnswerAdapter fed by ContentTask2). onActivityCreated builds the
 * list URL from the application's user id and access token and starts the first fetch. The first
 * page's onPostExecute installs the adapter and a pull-down listener; that listener raises the
 * shared page counter and starts the same task again, whose results are appended. Rows offer
 * delete, report, like and comment actions, each run as an AsyncTask through AsyncTaskExecutor,
 * with the adapter data patched in onPostExecute. Returning from the comment screen with request
 * code 102 reloads the single answer stored in selectedPosition.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.DapeiCommunityAnswerActivity;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.AnswerDapeiList;
import com.daldavo.client.android.entity.AskDapeiList;
import com.daldavo.client.android.entity.CafeCommonComments;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.RefreshListView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @描述:提问和回答的fragment
 */

public class ReqAndAnsFragment extends BaseFragment {

	/**
	 * Root view inflated in onCreateView; onActivityCreated looks up the list inside it, so it
	 * must be set before that callback runs.
	 */
	private View mView;
	/**
	 * 问吧列表
	 */
	private RefreshListView community_list;
	/**
	 * One adapter is created per fragment, depending on req_tag, and the other stays null.
	 * DeleteReqTask works on adapter1, while UpdateItemTask, UserReportTask and DeleteAnsTask work
	 * on adapter2.
	 */
	private CommunityAdapter adapter1;
	private CommunityMyAnswerAdapter adapter2;

	/**
	 * One-based page number shared by ContentTask1 and ContentTask2, which append it to order_url
	 * as "&page=N". init1/init2 reset it to 1, and the pull-down listener increments it before
	 * each further fetch. onPostExecute checks page == 1 to decide whether to do first-page setup.
	 */
	private int page = 1;
	
	private Context mContext;
	/**
	 * Screen width from DeviceInfoUtil; it is the base for every image size computed in both
	 * adapters.
	 */
	private int mScreenW;

	/**
	 * 0 selects the asked-questions list; any other value selects the answers list.
	 */
	private int req_tag;
	private BaseApplication myApplication;
	private LoadingProcessDialog loading;
	/**
	 * Base list URL without a page; both content tasks append "&page=" plus the current page to
	 * it.
	 */
	private String order_url = "";
	
	/**
	 * Made visible by getView once a row at position 8 or later is bound, and hidden again when a
	 * row before 8 is bound or the button is tapped.
	 */
	private	ImageView scroll_to_top; //返回顶部
	
	/**
	 * Written by the comment click listeners just before startActivityForResult, then read back in
	 * onActivityResult and in UpdateItemTask.onPostExecute to know which answer to refresh.
	 */
	private int selectedPosition; // 被评论的项的位置
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout parameters are not resolved
		// against the container here.
		mView = inflater.inflate(R.layout.common_refre_listview, null);
		mContext = getActivity();
		myApplication = (BaseApplication) mContext.getApplicationContext();
		mScreenW= DeviceInfoUtil.getDensityWidth(getActivity());
		scroll_to_top=(ImageView)mView.findViewById(R.id.scroll_to_top);
		// 显示加载对话框
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		community_list = (RefreshListView) mView.findViewById(R.id.common_listview);
		// A value from the arguments wins. If the key is missing, the current field value is kept
		// as the default.
		if (getArguments() != null) {
			req_tag = getArguments().getInt("req_tag", req_tag);
		}
		
		// Both URLs need myDaldaVo to be set, because its id and access token are read here before
		// any network call.
		if(req_tag==0){
			order_url=AppUrl.getDapei_my_req(
					myApplication.myDaldaVo.getId(),
					myApplication.myDaldaVo.getAccessToken()
					);
			init1();
		}else{
			order_url=AppUrl.getDapei_my_ans(
					myApplication.myDaldaVo.getId(),
					myApplication.myDaldaVo.getAccessToken()
					);
			init2();
		}
	}
	
	
	/**
	 * 
	 * @描述：初始化Fragment
	 * @param count
	 *            区分Fragment，0表示我的提问，1表示我的回答
	 */
	public ReqAndAnsFragment newInstance(int count) {
		// The tag is stored both in the field and in the arguments Bundle. onActivityCreated
		// re-reads the Bundle, so the choice survives when the system recreates the fragment and
		// the field is reset to 0.
		ReqAndAnsFragment fragment = new ReqAndAnsFragment();
		fragment.req_tag =count;
		Bundle args = new Bundle();
		args.putInt("req_tag", count);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 我的提问view
	 */
	/****************************************************************************************************/
	private void setAdapter1() {
		// Called only from ContentTask1's first-page result. A fresh adapter therefore replaces
		// any items shown before.
		adapter1 = new CommunityAdapter();
		community_list.setAdapter(adapter1);
		community_list.setDivider(null);
		community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The click position is shifted down by one before indexing, so list position 1
				// maps to adapter item 0.
				final AskDapeiList.QList item = adapter1
						.getItem(position-1);
				try {
					Intent mIntent = new Intent(mContext,
							DapeiCommunityAnswerActivity.class);
					mIntent.putExtra("req_itemid", item.id);
					mIntent.putExtra("req_title", item.title);
					startActivity(mIntent);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		// Jumps the list back to its first row and hides the button until getView shows it again.
		scroll_to_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					community_list.requestFocusFromTouch(); 
					community_list.setSelection(0);
					scroll_to_top.setVisibility(View.GONE);
					try{
						// The net effect leaves stackFromBottom false. Changing the flag makes
						// AbsListView request a new layout, so the true-then-false toggle forces a
						// relayout after setSelection(0).
						if(!community_list.isStackFromBottom())
						 {
							 community_list.setStackFromBottom(true);
						 }                   
						 community_list.setStackFromBottom(false);
					}catch(Exception e){
						LogUtils.e(e.getMessage(), e);
					}
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);
				}
			}		
		});

	}

	/**
	 * Resets paging and starts the first question fetch. The "" parameter is ignored, because the
	 * task reads order_url and page directly.
	 */
	private void init1() {
		page = 1;
		// 联网
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask1(String
					.valueOf(System.currentTimeMillis())), "");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Binds the user's own questions. The items list comes from PagingBaseAdapter, which
	 * ContentTask1 fills through addMoreItems and DeleteReqTask shrinks through removeItem.
	 */
	public class CommunityAdapter extends
			PagingBaseAdapter<AskDapeiList.QList> {
		// 语义化权重，屏幕宽度

		private int devices_width = DeviceInfoUtil
				.getDensityWidth(mContext);
		/**
		 * Row image width is 15/32 of the screen; for example, a 1080 px screen gives 1080*15/32 =
		 * 506 px after integer division.
		 */
		private	int image_width =mScreenW*15/32;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AskDapeiList.QList getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			//根据item的个数来改变"回到顶部按钮的状态"
			if(position>=8&&scroll_to_top.getVisibility()==View.GONE){
				scroll_to_top.setVisibility(View.VISIBLE);
			}else if(position<8&&scroll_to_top.getVisibility()==View.VISIBLE){
				scroll_to_top.setVisibility(View.GONE);
			}
			
			// Standard holder pattern: views are looked up once per inflated row and stored in the
			// tag. Recycled rows reuse them, so every visibility set below must be reset
			// explicitly.
			ViewHolder holder = null;
			AskDapeiList.QList qList = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.community_mainlist, null);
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
				// 等级
				holder.grade_order = (TextView) convertView
						.findViewById(R.id.grade_order);
				
				holder.wenwen_view_insert=convertView.findViewById(
						R.id.wenwen_view_insert);
				 //最佳答案大图
				holder.community_image_bastdapei=(ScaleImageView)convertView
						.findViewById(R.id.community_image_bastdapei);
				holder.community_insert_relativelayout=(RelativeLayout)convertView
						.findViewById(R.id.community_insert_relativelayout);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				qList = getItem(position);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// 赋值
			int image_height = 0;	
			try {
				if (qList != null) {
					try{
						  // Shown on every question row, since this list holds only the current
						  // user's own questions.
						  holder.community_delete.setVisibility(View.VISIBLE);	
						// 图片等比例缩放
						final String req_id = qList.id; // 删除q&a需要
						try {
							// Keeps the image's aspect ratio at image_width. For height "800" and
							// width "600": 800*506/600 = 674. The multiplication comes before the
							// division so less precision is lost. A non-numeric value or a zero
							// width throws a RuntimeException, which is caught here, and the
							// height stays 0.
							image_height = Integer
									.parseInt(qList.height)
									* image_width
									/ Integer
											.parseInt(qList.width);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
						
						try{
							holder.grade_order.setText("LV"+qList.user.experience.level);
						}catch(Exception e){
							e.printStackTrace();
						}

						 //判断要不要显示插图
						 try{
						 // Hidden first because a recycled row may still show another question's
						 // best answer.
						 holder.community_insert_relativelayout	.setVisibility(View.GONE);
						 if(StringUtils.isNotEmpty(qList.best_answer)){
							 holder.community_insert_relativelayout	.setVisibility(View.VISIBLE);
						 // temp is four fifths of the scaled height. With 674 it becomes 674-134 =
						 // 540, which is larger than 506, so the spacer is set to 10 px wide and
						 // 67 px (674/10) tall.
						 int temp=image_height-image_height/5;
							 if(temp>image_width){
								 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										 10,	image_height/10);
								 holder.wenwen_view_insert.setLayoutParams(params);		
							 }
							 // The best-answer image is drawn as a square the width of the screen.
							 holder.community_image_bastdapei.setImageHeight(mScreenW);
							 holder.community_image_bastdapei.setImageWidth(mScreenW);
							 //缓存显示大图
								imageLoader.displayImage(qList
										.best_answer,
										holder.community_image_bastdapei
										, options,
										animateFirstListener);	
						 }
						 }catch(Exception e){
							 e.printStackTrace();
						 }
						
							// 删除点击事件
							holder.community_delete
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Deletion happens only after the user confirms. The
											// negative button does nothing beyond closing the
											// dialog.
											CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
													mContext);
											builer.setTitle("删除提问");
											builer.setMessage("确定要删除本条提问?");
											// 确认
											builer.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// 删除该条请求
															if (SjbConstants.IS_ONLINE) {
																try {
																	// The DELETE URL goes in as the task parameter, and
																	// the id goes to the constructor so the result
																	// handler can find the row to remove.
																	AsyncTaskExecutor
																			.executeConcurrently(
																					new DeleteReqTask(
																							String.valueOf(System
																									.currentTimeMillis()),
																							req_id),
																					AppUrl.getDeleteReq(
																							req_id,
																							myApplication.myDaldaVo
																									.getAccessToken()));
																} catch (Exception e) {
																	LogUtils.e(e.getMessage(), e);
																}
															} else {
																showLongToast("删除失败,请检查网络连接");
															}
														}
													});
											// 取消
											builer.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													});
											// 创建Dialog并显示
											CustomThemeDialog dialog = builer
													.create();
											dialog.show();
										}
									});
					
						
						}catch(Exception e){

							e.printStackTrace();
							
						}
						

						 
					// Same scaling as above. If parsing fails here, image_height keeps its earlier
					// value, which is 0 when both attempts fail.
					try {
						image_height = Integer
								.parseInt(qList.height)
								* image_width
								/ Integer
										.parseInt(qList.width);
					} catch (RuntimeException e) {
						LogUtils.e(e.getMessage(), e);
					}
					LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(
							image_width, image_height);
					holder.community_image.setLayoutParams(image_Params);
					// 联网显示头部
					imageLoader.displayImage(qList.user.avatar_img_small,
							holder.community_head, options, animateFirstListener);
					imageLoader.displayImage(qList.big_img,
							holder.community_image, options,
							animateFirstListener);
					holder.community_userName
							.setText(qList.user.display_name);
					holder.community_aq.setText(qList.title);
					holder.community_dispose
							.setText(qList.dispose_count + "人看过");
					holder.community_ans
							.setText(qList.answers_count);
					try {
						// compareCurrentTime turns the timestamp into a display string. If it
						// throws, the raw created_at text is shown instead.
						holder.community_time.setText(DateUtils.compareCurrentTime(qList.created_at));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
						holder.community_time.setText(qList.created_at);
					}

				}
				
				// 点击头像跳转到个人详情界面
				final String user_idString = qList.user.user_id;
				final String UserName = qList.user.name;
				holder.community_head
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent();
								mIntent.setClass(mContext,
										OthersHomepageActivity.class);
								mIntent.putExtra("UserId", user_idString);
								mIntent.putExtra("UserName", UserName);
								startActivity(mIntent);
							}
						});
			} catch (NumberFormatException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		/**
		 * Cached child views of one question row, stored in the row's tag.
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
			private TextView grade_order;
			private View wenwen_view_insert;
			//我的提问增加最佳答案
			private ScaleImageView community_image_bastdapei;
			private RelativeLayout community_insert_relativelayout;
		}
	}

	/**
	 * Fetches one page of asked questions. The name field is stored but never read.
	 */
	private class ContentTask1 extends
			AsyncTask<String, Integer, AskDapeiList> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTask1(String name) {
			this.name = name;
		}

		@Override
		protected AskDapeiList doInBackground(String... params) {
			AskDapeiList ol = null;
			// Downloads order_url at the current page and maps the JSON onto AskDapeiList. Any
			// failure is logged and yields null.
			try {
				// 连接网络返回数据
				ol = BaseApplication
						.getObjectMapper()
						.readValue(
								CNHttpHelper.getHttp(order_url
										+ "&page=" + page),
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
			// The loading dialog is dismissed on every completion, including failures.
			if (loading != null)
				loading.dismiss();
			if (result != null) {
				// First-page setup: install a new adapter and register the pull-down listener
				// once. Later pages skip this and just append.
				if (page == 1) {// 第一页

					if (loading != null)
						loading.dismiss();
					setAdapter1();
					community_list
							.setonDownRefreshListener(new RefreshListView.OnDownRefreshListener() {
								@Override
								public void onRefresh() {
									// The page is increased before the task starts, so the next
									// fetch asks for the following page.
									++page;
									// 联网加载
									try {
										AsyncTaskExecutor
												.executeConcurrently(
														new ContentTask1(
																String.valueOf(System
																		.currentTimeMillis())),
														"");
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
								}
							});
				}

				try {
					// Appends the page to the adapter. A failure, such as a null list, is printed
					// and skipped.
					adapter1.addMoreItems(result.qList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//刷新结束
			if (result == null|| result.qList == null || result.qList.size() < 5) {
				community_list.downFreshOver();
			}
		}

	}

	/***********************************************************************************************/
	/**
	 * 我的回答view
	 */
	private void setAdapter2() {
		// Takes the activity as its context, which is used to inflate rows and to start the
		// profile activity from avatar taps.
		adapter2 = new CommunityMyAnswerAdapter(getActivity());
		community_list.setAdapter(adapter2);
		community_list.setDivider(null);
		//回到顶部
		scroll_to_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					community_list.requestFocusFromTouch(); 
					community_list.setSelection(0);
					scroll_to_top.setVisibility(View.GONE);
					try{
						if(!community_list.isStackFromBottom())
						 {
							 community_list.setStackFromBottom(true);
						 }                   
						 community_list.setStackFromBottom(false);
					}catch(Exception e){
						LogUtils.e(e.getMessage(), e);
					}
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);

				}
			}		
		});
	}

	/**
	 * Same as init1, but for the answers list through ContentTask2.
	 */
	private void init2() {
		page = 1;
		// 联网
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask2(String
					.valueOf(System.currentTimeMillis())), "");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Binds the user's answers. Like toggling and reporting change the AList objects in place, and
	 * notifyDataSetChanged redraws from them.
	 */
	class CommunityMyAnswerAdapter extends
			PagingBaseAdapter<AnswerDapeiList.AList> {
		/**
		 * Used to inflate rows and to start OthersHomepageActivity.
		 */
		private Context context;
		

		public CommunityMyAnswerAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AnswerDapeiList.AList getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			//根据item的个数来改变"回到顶部按钮的状态"
			if(position>=8&&scroll_to_top.getVisibility()==View.GONE){
				scroll_to_top.setVisibility(View.VISIBLE);
			}else if(position<8&&scroll_to_top.getVisibility()==View.VISIBLE){
				scroll_to_top.setVisibility(View.GONE);
			}
			
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.community_answerlist,
						null);
				
				holder.answer_head = (RoundImageView) convertView
						.findViewById(R.id.answer_head);
				holder.answer_userName = (TextView) convertView
						.findViewById(R.id.answer_userName);
				holder.answer_userDesc = (TextView) convertView
						.findViewById(R.id.answer_userDesc);
				holder.grade_order = (TextView) convertView
						.findViewById(R.id.grade_order);
				holder.answer_like_img = (ImageButton) convertView
						.findViewById(R.id.answer_like_img);
				holder.answer_like_count = (TextView) convertView
						.findViewById(R.id.answer_like_count);
				holder.answer_answer_count = (TextView) convertView
						.findViewById(R.id.answer_answer_count);
				holder.answer_aq = (TextView) convertView
						.findViewById(R.id.answer_aq);
				holder.answer_comment = (ImageButton) convertView
						.findViewById(R.id.answer_comment);
				holder.answer_time = (TextView) convertView
						.findViewById(R.id.answer_time);
				holder.community_report = (TextView) convertView
						.findViewById(R.id.community_report);
				holder.answer_answer_communt = (TextView) convertView
						.findViewById(R.id.answer_answer_communt);
				holder.answer_image = (ScaleImageView) convertView
						.findViewById(R.id.answer_image);
				holder.community_delete = (ImageView) convertView
						.findViewById(R.id.community_delete);
				holder.answer_image_linear = (LinearLayout) convertView
						.findViewById(R.id.answer_image_linear);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AnswerDapeiList.AList aList = null; 
			try{
				 aList = getItem(position);
			}catch(Exception e){
				e.printStackTrace();
			}
			// When the item cannot be read, the row keeps whatever it showed before and only the
			// row-click listener below is attached.
			if (aList != null) {
				final String req_id = aList.id;
	
				// 点击头像的ID
				String user_id = null;
				String UserName = null;
				// Read inside try so an answer with no user leaves both values null. In that case
				// the avatar click listener is not attached.
				try{
				user_id = aList.user.user_id;
				UserName = aList.user.name;
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					holder.grade_order.setText("LV"+aList.user.experience.level);
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					// Answers by the current user show the delete button and hide report. Everyone
					// else's show report and hide delete.
					if (aList.user.user_id.equals(myApplication.myDaldaVo.getId())) {
						// 如果回答者是本人.
						holder.community_delete.setVisibility(View.VISIBLE);
						holder.community_report.setVisibility(View.GONE);
						holder.community_delete
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
												mContext);
										builer.setTitle("删除提问");
										builer.setMessage("确定要删除本条提问?");
										// 确认
										builer.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 删除该条请求
														if (SjbConstants.IS_ONLINE) {
															try {
																// The DELETE URL is the task parameter, and the
																// answer id goes to the constructor so DeleteAnsTask
																// can find the row.
																AsyncTaskExecutor.executeConcurrently(
																		new DeleteAnsTask(
																				String.valueOf(System.currentTimeMillis()),
																				req_id),
																		AppUrl.getDeleteAns(
																				req_id,
																				myApplication.myDaldaVo.getAccessToken()));
															} catch (Exception e) {
																LogUtils.e(e.getMessage(), e);
															}
														} else {
															showLongToast("删除失败,请检查网络连接");
														}
													}
												});
										// 取消
										builer.setNegativeButton("取消", null);
										CustomThemeDialog dialog = builer.create();
										dialog.show();
									}
								});
					}else{
			
						holder.community_delete.setVisibility(View.GONE);
						holder.community_report.setVisibility(View.VISIBLE);
			
						// "0" means not reported yet. UserReportTask sets "1" after a successful
						// report, and the redraw then takes the else branch.
						if (aList.is_report.equals("0")) {
							holder.community_report.setText("举报");
					
							holder.community_report
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
													mContext);
											builer.setTitle("举报此回答");
											builer.setMessage("确定要举报此回答?");
											builer.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															if (SjbConstants.IS_ONLINE) {
																// 以post方式向服务器发送举报数据
																try {
																	// The row position goes to the constructor so the
																	// result handler can flag that item. The answer id
																	// is passed as the parameter used to build the
																	// report body.
																	AsyncTaskExecutor
																			.executeConcurrently(
																					new UserReportTask(
																							String.valueOf(System
																									.currentTimeMillis()),
																							position),
																					req_id);
																} catch (Exception e) {
																	LogUtils.e(e.getMessage(), e);
																}
															} else {
																showLongToast("举报失败,请检查网络连接");
															}
														}
													});
											builer.setNegativeButton("取消", null);
											CustomThemeDialog dialog = builer.create();
											dialog.show();
										}
									});
						} else {
							holder.community_report.setText("已举报");
							// Clears the handler so a recycled row does not keep a report action
							// from an earlier item.
							holder.community_report.setOnClickListener(null);
						}
			
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				
				// Builds an HTML preview of at most two comments, joined by "<br>". A reply
				// becomes "name:回复target:text", with the names in #009688 and the text in #333333.
				StringBuffer sb = new StringBuffer();
				try {
					// 赋值显示评论区域
					if (aList.comments == null
							|| aList.comments.size() == 0) {
						holder.answer_answer_communt.setText("");
						holder.answer_answer_communt
								.setVisibility(View.GONE);
					} else {
						holder.answer_answer_communt
								.setVisibility(View.VISIBLE);
						// The loop breaks at index 2, so a list of five comments still shows only
						// the first two.
						for (int i = 0; i < aList.comments.size(); i++) {
							if (i == 2) {
								break;
							}
							CafeCommonComments mComments = aList.comments.get(i);
							if (i == 1) {
								sb.append("<br>");
							}
							if (mComments.to_user == null) {
								sb.append("<font color='#009688'>"
										+ TextUtils.htmlEncode(String.valueOf(mComments.user_name))
										+ ":</font>"
										+ "<font color='#333333'>"
										+ mComments.comment
										+ "</font>");
							} else {
								sb.append("<font color='#009688'>"
										+ TextUtils.htmlEncode(String.valueOf(mComments.user_name))
										+ ":</font>"
										+ "<font color='#333333'>回复</font>"
										+ "<font color='#009688'>"
										+ TextUtils.htmlEncode(String.valueOf(mComments.to_user.display_name))
										+ ":</font>"
										+ "<font color='#333333'>"
										+ mComments.comment
										+ "</font>");
							}
						}
						holder.answer_answer_communt.setText(Html
								.fromHtml(sb.toString()));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 显示大头像
				try {
					// Both image areas start hidden on every bind, because recycled rows may carry
					// images from another answer.
					holder.answer_image.setVisibility(View.GONE);
					holder.answer_image_linear.setVisibility(View.GONE);
					// 联网显示头部
					imageLoader.displayImage(aList.user.avatar_img_small,
							holder.answer_head, options, animateFirstListener);
									
					// 大图显示
					if (aList.dapei != null) {
						holder.answer_image.setVisibility(View.VISIBLE);
						try {
							holder.answer_image.setImageWidth(mScreenW);
							holder.answer_image.setImageHeight(mScreenW);
							imageLoader.displayImage(aList.dapei.img_urls_large.get(0).img_url,
									holder.answer_image, options, animateFirstListener);
							
							// Captured as final for the click listener, which opens
							// DeployDetailFragmentActivity with Position -1 and this Dapei id.
							final String dapei_id = aList.dapei.dapei_id;
							// 给图片设置监听器
							holder.answer_image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent mIntent = new Intent();
									mIntent.setClass(mContext,DeployDetailFragmentActivity.class);
									mIntent.putExtra("Position", -1);
									mIntent.putExtra("DapeiId", dapei_id);
									startActivity(mIntent);
								}
							});
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if(aList.photos != null && aList.photos.size() > 0) {
						//添加照片插图
						holder.answer_image_linear.removeAllViews();
						holder.answer_image_linear.setVisibility(View.VISIBLE);
						for(int i=0;i<aList.photos.size();i++){
							ScaleImageView imageView = new ScaleImageView(mContext);
							imageView.setImageWidth(mScreenW);
							// Each photo keeps its aspect ratio at screen width. With a 1080 px
							// screen and an 800x600 photo, the height is 1080*600/800 = 810.
							imageView.setImageHeight(mScreenW*aList.photos.get(i).height/aList.photos.get(i).width);
							imageLoader.displayImage(aList.photos.get(i).img_url, imageView, options, animateFirstListener);
							holder.answer_image_linear.addView(imageView);
							
							// A full-width spacer 5 dp tall is added after each photo.
							View view = new View(mContext);
							// 设置Item高度
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									DisplayUtil.dpToPx(5));
							view.setLayoutParams(params);
							view.setBackgroundColor(0xffffff);
							holder.answer_image_linear.addView(view);
						}
						holder.answer_image_linear.invalidate();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 赋值,数据显示
				try {
					// Final copies are needed because the anonymous listener can only capture
					// effectively final locals.
					if (user_id != null) {
						final String user_id1 = user_id;
						final String UserName1 = UserName;
						holder.answer_head
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent mIntent = new Intent();
										mIntent.setClass(context,
												OthersHomepageActivity.class);
										mIntent.putExtra("UserId", user_id1);
										mIntent.putExtra("UserName", UserName1);
										context.startActivity(mIntent);
									}
								});
					}
					holder.answer_userName
							.setText(aList.user.display_name);
					holder.answer_userDesc.setText(aList.user.desc);

					holder.answer_like_count.setVisibility(View.VISIBLE);
					// The label is shown first and then hidden for "0", so a recycled row never
					// keeps a stale hidden state.
					if (aList.likes_count.equals("0")) {
						holder.answer_like_count.setVisibility(View.GONE);
					}
					holder.answer_like_count.setText(aList.likes_count
							+ "人顶过");

					holder.answer_answer_count.setVisibility(View.VISIBLE);
					// Same reset-then-hide handling for the comment count link.
					if (aList.comments_count.equals("0")) {
						holder.answer_answer_count.setVisibility(View.GONE);
					}
					holder.answer_answer_count.setText("查看所有("
							+ aList.comments_count + ")条评论");

					holder.answer_aq
							.setText(aList.response_text);

					// 我要评论的点击事件
					holder.answer_comment
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(
											mContext,
											CommonCommentActivity.class);
									intent.putExtra("req_id", req_id);
									intent.putExtra("type", "community");
									// The position is stored before the launch. The request code
									// 102 must match the case in onActivityResult for the refresh
									// to happen.
									selectedPosition = position; // 说明点击的是哪项
									startActivityForResult(intent, 102);
								}
							});

					// 查看所有评论的点击事件
					holder.answer_answer_count
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(
											mContext,
											CommonCommentActivity.class);
									intent.putExtra("req_id", req_id);
									intent.putExtra("type", "community");
									selectedPosition = position; // 说明点击的是哪项
									startActivityForResult(intent, 102);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 时间表示
				try {
					holder.answer_time.setText(DateUtils.compareCurrentTime(aList.created_at));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					holder.answer_time.setText(aList.created_at);
				}
				
				// 点击顶
				try {
					// A like_id other than "0" means the user has already liked this answer, and
					// the filled icon is shown.
					if (!aList.like_id.equals("0")) {
						holder.answer_like_img
								.setBackgroundResource(R.drawable.answer_like_img2);
					} else {
						holder.answer_like_img
								.setBackgroundResource(R.drawable.answer_like_img1);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				
				// A new listener is made on every bind, capturing the current item and this row's
				// like views so the optimistic update lands on them.
				holder.answer_like_img
						.setOnClickListener(new LikeListener(aList,
								holder.answer_like_img,
								holder.answer_like_count));
			}
			
			//跳到回答问题页面
			try{
				// The item is looked up at click time, and its request_id and request_title open
				// the question the answer belongs to.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Intent mIntent = new Intent(
									mContext,
									DapeiCommunityAnswerActivity.class);
							mIntent.putExtra("req_itemid",
									CommunityMyAnswerAdapter.this.getItem(position).request_id);
							mIntent.putExtra("req_title",
									CommunityMyAnswerAdapter.this.getItem(position).request_title);
							startActivity(mIntent);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});			
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return convertView;
		}

		// 点赞监听
		class LikeListener implements View.OnClickListener {
			private AnswerDapeiList.AList aList;
			private ImageButton answer_like_img;
			private TextView answer_like_count;

			public LikeListener(AnswerDapeiList.AList aList,
					ImageButton answer_like_img, TextView answer_like_count) {
				super();
				this.aList = aList;
				this.answer_like_img = answer_like_img;
				this.answer_like_count = answer_like_count;
			}

			@Override
			public void onClick(View v) {
				// 看用户是否已经登录，根据用户的token是否存在
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					// 将点击按钮设置为不可点击
					answer_like_img.setClickable(false);
					// A request is sent only when the item is not yet liked, which covers a null
					// like_id and "0".
					if (aList.like_id == null || aList.like_id.equals("0")) {
						String url = "http://www.app-host.example:8080/social/likes.json?token="
								+ myApplication.myDaldaVo.getAccessToken();
						// The body names the answer as the like target.
						String jr = generateJsonRequest(aList.id);
						try {
							// LikeTask takes the URL as params[0] and the JSON body as params[1].
							AsyncTaskExecutor.executeConcurrently(new LikeTask(
									String.valueOf(System.currentTimeMillis())),
									url, jr);

						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						// 修改数据设置为赞过
						answer_like_img
								.setBackgroundResource(R.drawable.answer_like_img2);
						// Optimistic update: mark the item liked and add one to the count, so "4"
						// becomes "5". LikeTask subtracts it again if the POST returns null.
						aList.like_id = "1";
						//设置为可以点击
						answer_like_img.setClickable(true);
						//赞加1
						aList.likes_count = String.valueOf(Integer
								.parseInt(aList.likes_count) + 1);
						answer_like_count.setText(aList.likes_count	+ "人顶过");
						answer_like_count.setVisibility(View.VISIBLE);
					}
				} else {
					Intent intent = new Intent(mContext,	LoginActivity.class);
					mContext.startActivity(intent);
				}

			}

			// 发送JSON格式的数据
			private String generateJsonRequest(String itemId) {
				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("like");
					js.object();
					js.key("target_type").value("DapeiResponse");
					js.key("target_id").value(itemId);
					js.endObject();
					js.endObject();
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
				return js.toString();
			}

			private class LikeTask extends
					AsyncTask<String, Integer, String> {
				@SuppressWarnings("unused")
				private String name;

				public LikeTask(String name) {
					this.name = name;
				}

				@Override
				protected String doInBackground(String... params) {
					// POSTs the JSON body. A null result is the only failure signal onPostExecute
					// looks at.
					return HttpJSONParse.connectionForPostResult(params[0],
							params[1]);
				}

				@Override
				protected void onPostExecute(String result) {
					// Rolls back the optimistic like, so "5" becomes "4" again, and redraws the
					// list from the data.
					if (result == null) {
						aList.like_id = "0";
						aList.likes_count = String.valueOf(Integer.parseInt(aList.likes_count) - 1);
						CommunityMyAnswerAdapter.this.notifyDataSetChanged();
					}
				}
			}

			/**
			 * Runs a GET on params[0] and discards the response.
			 */
			private class UnLikeTask extends
					AsyncTask<String, Integer, String> {
				@SuppressWarnings("unused")
				private String name;

				public UnLikeTask(String name) {
					this.name = name;
				}

				@Override
				protected String doInBackground(String... params) {
					String result = null;
					try {
						result = HttpJSONParse.connectionForResult(params[0]);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {

				}
			}

		}

		/**
		 * Cached child views of one answer row, stored in the row's tag.
		 */
		private class ViewHolder {
			private RoundImageView answer_head;
			private TextView answer_userName;
			private TextView answer_userDesc;
			private TextView grade_order;
			private ImageButton answer_like_img;
			private TextView answer_like_count;
			private TextView answer_answer_count;
			private TextView answer_aq;
			private ImageButton answer_comment;
			private TextView answer_time;
			private TextView community_report;
			private TextView answer_answer_communt;
			private ScaleImageView answer_image;
			private ImageView community_delete;
			private LinearLayout answer_image_linear;
			
			
		}
	}

	/**
	 * Mirrors ContentTask1 for answers, mapping each page onto AnswerDapeiList.
	 */
	private class ContentTask2 extends
			AsyncTask<String, Integer, AnswerDapeiList> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTask2(String name) {
			this.name = name;
		}

		@Override
		protected AnswerDapeiList doInBackground(String... params) {
			AnswerDapeiList ol = null;
			try {
				// 连接网络返回数据
				ol = BaseApplication
						.getObjectMapper()
						.readValue(
								CNHttpHelper.getHttp(order_url
										+ "&page=" + page),
										AnswerDapeiList.class);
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
		protected void onPostExecute(AnswerDapeiList result) {
			if (loading != null)
				loading.dismiss();
			if (result != null) {
				if (page == 1) {// 第一页
					if (loading != null)
						loading.dismiss();
					setAdapter2();

					community_list
							.setonDownRefreshListener(new RefreshListView.OnDownRefreshListener() {
								@Override
								public void onRefresh() {
									++page;
									// 联网加载
									try {
										AsyncTaskExecutor
												.executeConcurrently(
														new ContentTask2(
																String.valueOf(System
																		.currentTimeMillis())),
														"");
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
								}
							});
				}
				// Appends the page. Unlike ContentTask1, this call is not wrapped in its own try.
				adapter2.addMoreItems(result.aList);
			}
			//刷新结束
			if (result == null||result.aList == null||result.aList.size() < 5) {
				community_list.downFreshOver();
			}
		}

	}

	/************************************************************************************************/

	/**
	 * 请求删除线程
	 */
	private class DeleteReqTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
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
				result = CNHttpHelper.deleteHttp(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = null;
				try {
					// A null or non-JSON response leaves jsonObject null, and nothing changes. A
					// missing "result" key throws a JSONException, which the outer catch handles.
					jsonObject = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jsonObject != null
						&& jsonObject.getString("result").equals("0")) {
					// The row is found by id rather than position because the list may have
					// changed while the request ran. Only the first match is removed.
					for (int i = 0; i < adapter1.getCount(); i++) {
						if (reqId.equals(adapter1.getItem(i).id)) {
							adapter1.removeItem(i);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// CommonCommentActivity
		case 102:
			if (data != null && data.getIntExtra("commentTag", 0) == 1) {
				try {
					AsyncTaskExecutor.executeConcurrently(new UpdateItemTask(
							String.valueOf(System.currentTimeMillis()),
							selectedPosition), "");

				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			break;
		}
	}

	/**
	 * Reloads one answer after commenting. The fetch uses the position given to the constructor,
	 * and the replacement uses selectedPosition as read when the task finishes.
	 */
	private class UpdateItemTask extends
			AsyncTask<String, Integer, AnswerDapeiList.AList> {
		@SuppressWarnings("unused")
		private String name;
		private int position;

		public UpdateItemTask(String name, int position) {
			this.name = name;
			this.position = position;
		}

		@Override
		protected AnswerDapeiList.AList doInBackground(String... params) {
			AnswerDapeiList.AList ol = null;
			try {
				// 连接网络返回数据
				String resultString = CNHttpHelper
						.getHttp(AppUrl.getDapei_wenwen_ansDetail(adapter2.getItem(position).id,
								myApplication.myDaldaVo.getAccessToken()));
				// The detail response wraps the answer under "dapei_response", which is mapped
				// onto AnswerDapeiList.AList.
				JSONObject object = new JSONObject(resultString);
				ol = BaseApplication
						.getObjectMapper()
						.readValue(
								object.getString("dapei_response"),
								AnswerDapeiList.AList.class);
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
		protected void onPostExecute(AnswerDapeiList.AList result) {
			if (result != null) {
				adapter2.replaceItem(selectedPosition, result);
			}
		}
	}

	//举报
	private class UserReportTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;
		private int position;

		public UserReportTask(String name, int position) {
			this.name = name;
			this.position = position;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The body comes from the fragment-level generateJsonRequest, built from the
				// answer id passed as params[0].
				result = HttpJSONParse
						.connectionForPostResult(
								"http://www.app-host.example:8080/user_activities.json?token="
										+ myApplication.myDaldaVo
												.getAccessToken(),
								generateJsonRequest(params[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any non-null response counts as success. Setting is_report to "1" and redrawing
			// makes getView show the reported label with no click handler.
			if (result != null) {
				showShortToast("举报成功");
				adapter2.getItem(position).is_report = "1";
				adapter2.notifyDataSetChanged();
			} else {
				showShortToast("举报失败，请重试");
			}
		}
	}

	// 构建JSON格式
	private String generateJsonRequest(String quest_id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("user_activity");
			js.object();
			js.key("action").value("report");
			js.key("object_type").value("DapeiResponse");
			js.key("by").value("DapeiAnswer");
			js.key("object").value(quest_id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	//删除本人回答的问吧线程
	private class DeleteAnsTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;
		private String ansId;

		public DeleteAnsTask(String name, String ansId) {
			this.name = name;
			this.ansId = ansId;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = CNHttpHelper.deleteHttp(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jsonObject != null
						&& jsonObject.getString("result").equals("0")) {
					for (int i = 0; i < adapter2.getCount(); i++) {
						if (ansId.equals(adapter2.getItem(i).id)) {
							adapter2.removeItem(i);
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

/*
 * Shows one community question with a paged list of its answers, and lets the user answer, like,
 * report, delete and comment on them. onCreate reads the question id and title from the Intent,
 * builds the views and starts ContentUpTask. Its reply fills qList, and only then does init() draw
 * the header, attach CommunityAnswerAdapter and load page 1 through ContentDownTask; later pages
 * load when the list asks for more. qList, page, adapter and selectedPosition are shared between
 * the click listeners and the background tasks, whose onPostExecute callbacks update the adapter
 * or header on the UI thread. Results from the answer and comment screens come back through
 * onActivityResult under request codes 101 and 102.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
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
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.RefreshListView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DapeiCommunityAnswerActivity extends BaseActivity {
	private RefreshListView community_list;// 公用listview
	private ImageButton sjb_left_corner;// 后退按钮
	private ImageButton sjb_right_button;// 分享
	private TextView header_title_text;// 标题
	private String item_id = null;// 提问id
	/**
	 * One-based page number appended to the answer-list request. init() resets it to 1 and the
	 * refresh listener increments it before each further load.
	 */
	private int page = 1;// 页数
	/**
	 * Recreated on every init(), so a reload after posting an answer starts from an empty list.
	 */
	private CommunityAnswerAdapter adapter;// 回答列表adapter
	private View mHeaderView;// 头部
	private RoundImageView community_head;// 用户头像
	private TextView community_userName;// 用户昵称
	private TextView community_aq;// 提问标题
	private TextView community_dispose;// 看过人数
	private TextView community_ans;// 人回答
	private TextView community_time;// 发布时间
	private ScaleImageView community_image;// 原始搭配图
	private TextView community_some_za1;// 简介
	private TextView community_some_za2;// 简介
	private TextView grade_order;
	private Button common_send_req;
	private ImageView scroll_to_top;// 置顶按钮
	private LoadingProcessDialog loading;

	private String item_title;// 标题
	private Intent mIntent;// 本页intent
	private Context mContext;
	private BaseApplication myApplication;

	private String title = null;// 分享title
	private String desc = null;// 分享desc
	private String page_image = null;// 分享图片
	private String page_url = null;// 分享url

	private int mScreenW;// 屏幕宽度
	/**
	 * Null until ContentUpTask or RefreashHeadTask parses the question. The answer and share click
	 * handlers test it for null, so taps made before loading finishes do nothing.
	 */
	private AskDapeiList.QList qList;// 提问实体类
	/**
	 * List position of the answer whose comment screen was opened last. It is set just before
	 * startActivityForResult with code 102 and read back in onActivityResult to refresh only that
	 * row.
	 */
	private int selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_answer);
		// 获取上下文
		mContext = this;
		// 获取APPLiacation
		myApplication = (BaseApplication) this.getApplication();
		// 获取屏幕的宽度
		mScreenW = DeviceInfoUtil.getDensityWidth(mContext);
		// 获取Intent
		mIntent = getIntent();
		// 加载等待dialog
		loading = new LoadingProcessDialog(mContext);
		// The dialog stays up until ContentUpTask finishes. When either extra is missing, no task
		// starts to dismiss it.
		loading.show();
		// 获取传递参数
		try {
			item_id = mIntent.getStringExtra("req_itemid");
			item_title = mIntent.getStringExtra("req_title");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// 加载数据
		if (StringUtils.isNotEmpty(item_id) && StringUtils.isNotEmpty(item_title)) {
			// view初始化
			setView();
			// 监听器初始化
			setListener();
			try {
				// Only the question header is fetched here. The answer list waits for its reply,
				// because init() needs qList to draw the header first.
				AsyncTaskExecutor.executeConcurrently(new ContentUpTask(String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the toolbar and list views and attaches the question header. It runs before
	 * setListener, which needs these fields to be non-null.
	 */
	private void setView() {
		// 实例化公用listview
		community_list = (RefreshListView) findViewById(R.id.community_list);
		// 获取布局文件
		mHeaderView = getLayoutInflater().inflate(R.layout.community_reqdetail_head, null);
		// 初始化头部
		initHeadView();
		// 头部添加入listview
		community_list.addHeaderView(mHeaderView, null, false);
		// 后退
		sjb_left_corner = (ImageButton) findViewById(R.id.sjb_left_corner);
		// 分享
		sjb_right_button = (ImageButton) findViewById(R.id.sjb_right_button);
		// title
		header_title_text = (TextView) findViewById(R.id.header_title_text);
		// 我也要回答
		common_send_req = (Button) findViewById(R.id.common_send_req);
		// 置顶页面
		scroll_to_top = (ImageView) findViewById(R.id.scroll_to_top);
		// 头部
		header_title_text.setText(item_title);
	}

	/**
	 * Only looks up the header's child views. They are filled later by initHeadData, once qList
	 * exists.
	 */
	private void initHeadView() {
		// 先初始化
		community_head = (RoundImageView) mHeaderView.findViewById(R.id.community_head);
		community_userName = (TextView) mHeaderView.findViewById(R.id.community_userName);
		community_aq = (TextView) mHeaderView.findViewById(R.id.community_aq);
		community_dispose = (TextView) mHeaderView.findViewById(R.id.community_dispose);
		community_ans = (TextView) mHeaderView.findViewById(R.id.community_ans);
		community_time = (TextView) mHeaderView.findViewById(R.id.community_time);
		community_image = (ScaleImageView) mHeaderView.findViewById(R.id.community_image);
		community_some_za1 = (TextView) mHeaderView.findViewById(R.id.community_some_za1);
		community_some_za2 = (TextView) mHeaderView.findViewById(R.id.community_some_za2);
		grade_order = (TextView) mHeaderView.findViewById(R.id.grade_order);
	}

	/**
	 * Fills the header from qList and wires its image and avatar taps. It is called by init() on
	 * first load and by RefreashHeadTask after a delete, so it must be safe to call again on the
	 * same views.
	 */
	private void initHeadData() {
		// 原始大图尺寸与头像
		community_image.setImageWidth(mScreenW);
		try {
			// Keeps the image's aspect ratio at full screen width. For example, width 1080 with a
			// 900×1200 picture gives 1080*1200/900 = 1440. Multiplying before dividing keeps
			// integer precision. A non-numeric size or a zero width throws, is caught below, and
			// leaves the height unchanged.
			community_image.setImageHeight(mScreenW * Integer.parseInt(qList.height) / Integer.parseInt(qList.width));
		} catch (RuntimeException e) {
			LogUtils.e(e.getMessage(), e);
		}
		imageLoader.displayImage(qList.user.avatar_img_small, community_head, options, animateFirstListener);
		// 原始大图
		imageLoader.displayImage(qList.big_img, community_image, options, animateFirstListener);
		// user_name
		community_userName.setText(qList.user.display_name);
		// 提问标题
		community_aq.setText(qList.title);
		// The "LV" prefix is followed by the asker's experience level.
		grade_order.setText("LV" + qList.user.experience.level);
		// 人看过
		community_dispose.setText(qList.dispose_count + "人看过");
		// 人回答
		community_ans.setText(qList.answers_count + "人回答");
		// 回答简介
		community_some_za1.setText(qList.answer_desc);
		// 等人回答
		community_some_za2.setVisibility(View.VISIBLE);
		// The summary line is shown again first and then hidden only for zero answers, because
		// this method can run again on the same header after a delete changes the count.
		if (qList.answers_count.equals("0"))
			community_some_za2.setVisibility(View.GONE);
		community_some_za2.setText("等" + qList.answers_count + "人回答过");
		// 发布时间
		try {
			// Shows a time relative to now. If the date cannot be parsed, the raw created_at
			// string is shown instead.
			community_time.setText(DateUtils.compareCurrentTime(qList.created_at));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			community_time.setText(qList.created_at);
		}
		// FullScreenDetailActivity takes a list of URLs plus a start position, so the single big
		// image is wrapped in a one-item list opened at position 0.
		final ArrayList<String> imageUrl = new ArrayList<String>();
		imageUrl.add(qList.big_img);
		// 大图点击事件
		community_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击大图以全屏显示
				Intent intent = new Intent(mContext, FullScreenDetailActivity.class);
				intent.putExtra("position", 0);
				intent.putStringArrayListExtra("TestUrl", imageUrl);
				DapeiCommunityAnswerActivity.this.startActivity(intent);
			}
		});
		// The user id and name are copied into finals so the listener keeps the values from this
		// call even if qList is later replaced.
		final String user_idString = qList.user.user_id;
		final String user_name1 = qList.user.name;
		// 头像点击事件
		community_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, OthersHomepageActivity.class);
				intent.putExtra("UserId", user_idString);
				intent.putExtra("UserName", user_name1);
				startActivity(intent);
			}
		});
	}

	/**
	 * Wires the back, answer, scroll-to-top and share controls. Their handlers read qList when
	 * tapped, not when wired, so they pick up whatever the latest header fetch stored.
	 */
	private void setListener() {

		sjb_left_corner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出页面
				finish();
			}
		});
		common_send_req.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 我要回答
				if (qList != null) {
					// Request code 101 is matched in onActivityResult, which reloads the whole
					// page once the new answer is posted.
					Intent intent = new Intent(mContext, DapeiCommunityReqActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("PICTHING", qList.big_img);
					// PICTHINGID and PICOBJECTID both carry thing_id.
					bundle.putString("PICTHINGID", qList.thing_id);
					bundle.putString("PICOBJECTID", qList.thing_id);
					bundle.putString("req_String", item_title);
					bundle.putString("request_id", qList.id);
					intent.putExtras(bundle);
					startActivityForResult(intent, 101);
				}
			}
		});
		scroll_to_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回头部，并隐藏该按钮
				try {
					// Jumps the list back to its first row, which is the question header, then
					// hides the button. getView shows it again once rows at position 8 or beyond
					// are drawn.
					community_list.requestFocusFromTouch();
					community_list.setSelection(0);
					scroll_to_top.setVisibility(View.GONE);
					try {
						// Whatever its starting state, stackFromBottom always ends as false after
						// this block.
						if (!community_list.isStackFromBottom()) {
							community_list.setStackFromBottom(true);
						}
						community_list.setStackFromBottom(false);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		sjb_right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享
				if (qList != null) {
					try {
						// The share fields are copied from qList on each tap, so they reflect the
						// most recent header fetch.
						title = qList.share_title;
						page_url = qList.share_url;
						desc = qList.share_desc;
						page_image = qList.share_img;
						// Only the URL is required. When it is empty, the user is asked to refresh
						// instead of opening the share screen.
						if (StringUtils.isNotEmpty(page_url)) {
							Intent intent = new Intent(mContext, ShareViewActivity.class);
							intent.putExtra("SHARETITLE", title);
							intent.putExtra("SHAREURL", page_url);
							intent.putExtra("SHAREDESC", desc);
							intent.putExtra("SHAREIMAGEURL", page_image);
							intent.putExtra("EXTRA_THING", "dapei_community_ansdetail");
							startActivity(intent);
						} else {
							showShortToast("分享数据没获取到，请刷新重试");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Builds the answer list for a freshly loaded question. It draws the header, creates a new
	 * adapter, resets page to 1, loads the first page and registers the load-more listener. It is
	 * reached only from ContentUpTask once qList is set, both at start-up and after an answer is
	 * posted.
	 */
	private void init() {
		// 刷新头部
		initHeadData();
		// 加载adapter
		adapter = new CommunityAnswerAdapter(mContext);
		adapter.removeAllItems();
		community_list.setAdapter(adapter);
		// 去掉分割线
		community_list.setDivider(null);
		page = 1;
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentDownTask(String.valueOf(System.currentTimeMillis())), "");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Each pull increments page before starting the task, so the task requests the next page.
		// ContentDownTask appends the result rather than replacing the list.
		community_list.setonDownRefreshListener(new RefreshListView.OnDownRefreshListener() {

			@Override
			public void onRefresh() {
				page++;
				try {
					AsyncTaskExecutor.executeConcurrently(new ContentDownTask(String.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 comes back from the answer screen and 102 from the comment screen. Any other code is
		// ignored.
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				try {
					loading.show();
					// A posted answer changes both the header counts and the list, so the whole
					// page is rebuilt through ContentUpTask and init(), not just the header.
					AsyncTaskExecutor.executeConcurrently(new ContentUpTask(String.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				showShortToast("答案发布成功");
			}
			break;
		case 102:
			// The comment screen reports a change with commentTag 1. Only then is the one affected
			// answer refetched, at selectedPosition.
			if (data != null && data.getIntExtra("commentTag", 0) == 1) {
				try {
					AsyncTaskExecutor.executeConcurrently(new UpdateItemTask(String.valueOf(System.currentTimeMillis()), selectedPosition),
							"");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			break;
		default:
			break;
		}
	};

	/**
	 * Escapes user text before it goes into the HTML used for comment previews, so characters such
	 * as < or & display literally instead of being read as markup. String.valueOf turns a null
	 * into the text "null".
	 */
	private static String htmlText(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	// 生成string requset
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

	// 回答搭配内容adapter
	private class CommunityAnswerAdapter extends PagingBaseAdapter<AnswerDapeiList.AList> {
		private Context context;

		public CommunityAnswerAdapter(Context context) {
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
			// The position doubles as the id. Ids therefore shift when DeleteAnsTask removes an
			// item.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Showing the scroll-to-top button depends on which row is being drawn. Binding
			// position 8 or beyond shows it, and binding an earlier row hides it again, so it
			// follows the rows currently being bound.
			if (position >= 8 && scroll_to_top.getVisibility() == View.GONE) {
				scroll_to_top.setVisibility(View.VISIBLE);
			} else if (position < 8 && scroll_to_top.getVisibility() == View.VISIBLE) {
				scroll_to_top.setVisibility(View.GONE);
			}
			ViewHolder holder;
			// Rows are recycled. Views are looked up only once per inflated row and kept in a
			// ViewHolder tag, so every field below must be reset on each bind or it keeps the
			// previous answer's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.community_answerlist, null);
				// 头像
				holder.answer_head = (RoundImageView) convertView.findViewById(R.id.answer_head);
				// userName
				holder.answer_userName = (TextView) convertView.findViewById(R.id.answer_userName);
				// 描述
				holder.answer_userDesc = (TextView) convertView.findViewById(R.id.answer_userDesc);
				// 用户等级
				holder.grade_order = (TextView) convertView.findViewById(R.id.grade_order);
				// 顶
				holder.answer_like_img = (ImageButton) convertView.findViewById(R.id.answer_like_img);
				// 顶次数
				holder.answer_like_count = (TextView) convertView.findViewById(R.id.answer_like_count);
				// 回复次数
				holder.answer_answer_count = (TextView) convertView.findViewById(R.id.answer_answer_count);
				// 回答内容
				holder.answer_aq = (TextView) convertView.findViewById(R.id.answer_aq);
				// 评论按钮
				holder.answer_comment = (ImageButton) convertView.findViewById(R.id.answer_comment);
				// 时间
				holder.answer_time = (TextView) convertView.findViewById(R.id.answer_time);
				// 举报
				holder.community_report = (TextView) convertView.findViewById(R.id.community_report);
				// 评论预览
				holder.answer_answer_communt = (TextView) convertView.findViewById(R.id.answer_answer_communt);
				// 图片
				holder.answer_image = (ScaleImageView) convertView.findViewById(R.id.answer_image);
				// 删除按钮
				holder.community_delete = (ImageView) convertView.findViewById(R.id.community_delete);
				// 多张图显示
				holder.answer_image_linear = (LinearLayout) convertView.findViewById(R.id.answer_image_linear);
				// tag
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AnswerDapeiList.AList aList = null;
			try {
				aList = this.getItem(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (aList != null) {
				// Captured as final for the delete and comment listeners created below, so each
				// listener acts on the answer bound at this moment.
				final String req_id = aList.id;
				String user_id = null;
				String user_name = null;
				try {
					user_id = aList.user.user_id;
					user_name = aList.user.name;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					holder.grade_order.setText("LV" + aList.user.experience.level);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The delete button is shown only when the answer's author id equals the
					// logged-in user's id; everyone else gets the report control. Both
					// visibilities are set in every branch because the row may be recycled from
					// the other case.
					if (aList.user.user_id.equals(myApplication.myDaldaVo.getId())) {
						holder.community_delete.setVisibility(View.VISIBLE);
						holder.community_report.setVisibility(View.GONE);
						holder.community_delete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(mContext);
								builer.setTitle("删除提问");
								builer.setMessage("确定要删除本条提问?");
								builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (SjbConstants.IS_ONLINE) {
											try {
												// The delete URL, built from the answer id and
												// token, is passed as the task's parameter. req_id
												// is also given to the task so it can find the row
												// by id once the server confirms.
												AsyncTaskExecutor.executeConcurrently(new DeleteAnsTask(
														String.valueOf(System.currentTimeMillis()), req_id),
														AppUrl.getDeleteAns(req_id, myApplication.myDaldaVo.getAccessToken()));
											} catch (Exception e) {
												LogUtils.e(e.getMessage(), e);
											}
										} else {
											showLongToast("删除失败,请检查网络连接");
										}
									}
								});
								builer.setNegativeButton("取消", null);
								CustomThemeDialog dialog = builer.create();
								dialog.show();
							}
						});
					} else {
						holder.community_delete.setVisibility(View.GONE);
						holder.community_report.setVisibility(View.VISIBLE);
						// "0" means this user has not reported the answer. Any other value shows
						// the reported label and removes the listener, so a second report cannot
						// be sent from this row.
						if (aList.is_report.equals("0")) {
							holder.community_report.setText("举报");
							holder.community_report.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(mContext);
									builer.setTitle("举报此回答");
									builer.setMessage("确定要举报此回答?");
									builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (SjbConstants.IS_ONLINE) {
												try {
													// The answer id is the task parameter and goes into
													// the report body. The position tells the task which
													// item to mark as reported once it succeeds.
													AsyncTaskExecutor.executeConcurrently(new UserReportTask(
															String.valueOf(System.currentTimeMillis()), position), req_id);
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
							holder.community_report.setOnClickListener(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Null and empty comment lists both clear and hide the preview, so a recycled
					// row never shows another answer's comments.
					if (aList.comments == null || aList.comments.size() == 0) {
						holder.answer_answer_communt.setText("");
						holder.answer_answer_communt.setVisibility(View.GONE);
					} else {
						holder.answer_answer_communt.setVisibility(View.VISIBLE);
						StringBuffer sb = new StringBuffer();
						// 最多显示两条评论
						for (int i = 0; i < aList.comments.size(); i++) {
							if (i == 2)
								break;
							CafeCommonComments mComments = aList.comments.get(i);
							if (i == 1)
								sb.append("<br>");
							if (mComments.to_user == null) {
								sb.append("<font color='#009688'>" + htmlText(mComments.user_name) + ":</font>"
										+ "<font color='#333333'>" + htmlText(mComments.comment) + "</font>");
							} else {
								sb.append("<font color='#009688'>" + htmlText(mComments.user_name) + ":</font>"
										+ "<font color='#333333'>回复</font>" + "<font color='#009688'>"
										+ htmlText(mComments.to_user.display_name) + ":</font>"
										+ "<font color='#333333'>" + htmlText(mComments.comment) + "</font>");
							}
						}
						holder.answer_answer_communt.setText(Html.fromHtml(sb.toString()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Both image areas are hidden first, then at most one is shown. A linked
					// outfit takes priority over uploaded photos.
					holder.answer_image.setVisibility(View.GONE);
					holder.answer_image_linear.setVisibility(View.GONE);
					imageLoader.displayImage(aList.user.avatar_img_small, holder.answer_head, options, animateFirstListener);
					if (aList.dapei != null) {
						holder.answer_image.setVisibility(View.VISIBLE);
						try {
							// The outfit preview is forced square at screen width and uses only
							// the first large image URL.
							holder.answer_image.setImageWidth(mScreenW);
							holder.answer_image.setImageHeight(mScreenW);
							imageLoader.displayImage(aList.dapei.img_urls_large.get(0).img_url, holder.answer_image, options,
									animateFirstListener);
							final String dapei_id = aList.dapei.dapei_id;
							holder.answer_image.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext, DeployDetailFragmentActivity.class);
									// Position -1 is passed along with the outfit id when opening
									// the detail screen.
									intent.putExtra("Position", -1);
									intent.putExtra("DapeiId", dapei_id);
									startActivity(intent);

								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (aList.photos != null && aList.photos.size() > 0) {
						// Views added for an earlier answer are cleared before rebuilding, because
						// the recycled row may still hold them.
						holder.answer_image_linear.removeAllViews();
						holder.answer_image_linear.setVisibility(View.VISIBLE);
						for (int i = 0; i < aList.photos.size(); i++) {
							ScaleImageView imageView = new ScaleImageView(mContext);
							imageView.setImageWidth(mScreenW);
							// Each photo keeps its own aspect ratio at screen width. For example,
							// screen 1080 with a 600×800 photo gives 1080*800/600 = 1440.
							imageView.setImageHeight(mScreenW * aList.photos.get(i).height / aList.photos.get(i).width);
							imageLoader.displayImage(aList.photos.get(i).img_url, imageView, options, animateFirstListener);
							holder.answer_image_linear.addView(imageView);
							// A 5 dp spacer follows every photo, including the last.
							View view = new View(mContext);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									DisplayUtil.dpToPx(5));
							view.setLayoutParams(params);
							// The alpha byte of this color is zero, so the spacer is transparent
							// and only adds space.
							view.setBackgroundColor(0x0ffffff);
							holder.answer_image_linear.addView(view);
						}
						holder.answer_image_linear.invalidate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The avatar listener is attached only when the author id could be read above.
					// Otherwise the recycled view may still carry a listener from its previous
					// row.
					if (user_id != null) {
						// 头像点击
						final String user_id1 = user_id;
						final String user_name1 = user_name;
						holder.answer_head.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, OthersHomepageActivity.class);
								intent.putExtra("UserId", user_id1);
								intent.putExtra("UserName", user_name1);
								context.startActivity(intent);
							}
						});
					}
					// userName
					holder.answer_userName.setText(aList.user.display_name);
					// userdesc
					holder.answer_userDesc.setText(aList.user.desc);
					holder.answer_like_count.setVisibility(View.VISIBLE);
					// The like count is hidden at "0" but its text is still set, so LikeListener
					// only has to make it visible after a first like.
					if (aList.likes_count.equals("0"))
						holder.answer_like_count.setVisibility(View.GONE);
					// like_count
					holder.answer_like_count.setText(aList.likes_count + "人顶过");
					holder.answer_answer_count.setVisibility(View.VISIBLE);
					if (aList.comments_count.equals("0"))
						holder.answer_answer_count.setVisibility(View.GONE);
					// answer_count
					holder.answer_answer_count.setText("查看所有(" + aList.comments_count + ")回复");
					// content
					holder.answer_aq.setText(aList.response_text);
					holder.answer_comment.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, CommonCommentActivity.class);
							intent.putExtra("req_id", req_id);
							intent.putExtra("type", "community");
							// selectedPosition is recorded before launching the comment screen
							// with code 102, so onActivityResult knows which row to refresh.
							selectedPosition = position;
							startActivityForResult(intent, 102);
						}
					});
					holder.answer_answer_count.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, CommonCommentActivity.class);
							intent.putExtra("req_id", req_id);
							intent.putExtra("type", "community");
							selectedPosition = position;
							startActivityForResult(intent, 102);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// time
				try {
					holder.answer_time.setText(DateUtils.compareCurrentTime(aList.created_at));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					holder.answer_time.setText(aList.created_at);
				}
				try {
					// Any like_id other than "0" means the current user already liked the answer,
					// and the filled icon is shown.
					if (!aList.like_id.equals("0")) {
						holder.answer_like_img.setBackgroundResource(R.drawable.answer_like_img2);
					} else {
						holder.answer_like_img.setBackgroundResource(R.drawable.answer_like_img1);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				// A new listener is created on every bind, holding this row's item and views, so a
				// recycled button never updates a different answer.
				holder.answer_like_img.setOnClickListener(new LikeListener(aList, holder.answer_like_img, holder.answer_like_count));
			}
			return convertView;
		}

		private class ViewHolder {
			private RoundImageView answer_head;// 头像
			private TextView answer_userName;// userName
			private ImageButton answer_like_img;// 顶图标
			private TextView answer_like_count;// 顶次数
			private TextView answer_answer_count;// 回复次数
			private TextView answer_aq;// 回答内容
			private ImageButton answer_comment;// 评论
			private TextView answer_time;// 时间
			private TextView answer_userDesc;// 介绍
			private TextView community_report;// 举报
			private TextView answer_answer_communt;// 评论预览
			private ScaleImageView answer_image;// 图片
			private ImageView community_delete;// 删除按钮
			private LinearLayout answer_image_linear;// 图片布局
			private TextView grade_order;
		}

		/**
		 * Handles the like button for one answer. Not-logged-in users are sent to the login
		 * screen. Otherwise the like is applied on screen right away and sent in the background,
		 * and LikeTask rolls it back if the request returns nothing.
		 */
		class LikeListener implements View.OnClickListener {
			private AnswerDapeiList.AList aList;
			private ImageButton answer_like_img;
			private TextView answer_like_count;

			public LikeListener(AnswerDapeiList.AList aList, ImageButton answer_like_img, TextView answer_like_count) {
				this.aList = aList;
				this.answer_like_img = answer_like_img;
				this.answer_like_count = answer_like_count;
			}

			@Override
			public void onClick(View v) {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					answer_like_img.setClickable(false);
					// A null or "0" like_id means not yet liked. Taps on an already-liked answer
					// send nothing.
					if (aList.like_id == null || aList.like_id.equals("0")) {
						String url = "http://www.fashion-app.example:8080/social/likes.json?token="
								+ myApplication.myDaldaVo.getAccessToken();
						String jr = generateJsonRequest(aList.id);
						try {
							AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System.currentTimeMillis())), url, jr);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						// The like is shown before the server answers. For example, likes_count
						// "3" becomes "4" with the text "4人顶过", and like_id becomes "1" so a
						// second tap is ignored.
						answer_like_img.setBackgroundResource(R.drawable.answer_like_img2);
						aList.like_id = "1";
						answer_like_img.setClickable(true);
						aList.likes_count = String.valueOf(Integer.parseInt(aList.likes_count) + 1);
						answer_like_count.setText(aList.likes_count + "人顶过");
						answer_like_count.setVisibility(View.VISIBLE);
					}
				} else {
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
				}
			}

			// 生成string requset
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

			private class LikeTask extends AsyncTask<String, Integer, String> {
				@SuppressWarnings("unused")
				private String name;

				public LikeTask(String name) {
					this.name = name;
				}

				@Override
				protected String doInBackground(String... params) {
					return HttpJSONParse.connectionForPostResult(params[0], params[1]);
				}

				@Override
				protected void onPostExecute(String result) {
					// Only a null result, meaning the request failed, is treated as failure. The
					// like is then undone, the count is decremented, and all rows are rebound so
					// the icon and count revert.
					if (result == null) {
						aList.like_id = "0";
						aList.likes_count = String.valueOf(Integer.parseInt(aList.likes_count) - 1);
						adapter.notifyDataSetChanged();
					}
				}
			}

			private class UnLikeTask extends AsyncTask<String, Integer, String> {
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
	}

	/**
	 * Created with the activity instance, so it already exists when rows are bound. It is passed
	 * to every image load on this screen.
	 */
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Loads one page of answers and appends it to the adapter.
	 */
	private class ContentDownTask extends AsyncTask<String, Integer, AnswerDapeiList> {
		@SuppressWarnings("unused")
		private String name;

		public ContentDownTask(String name) {
			this.name = name;
		}

		@Override
		protected AnswerDapeiList doInBackground(String... params) {
			AnswerDapeiList ol = null;
			try {
				// The page is read when the background work runs, and the answer JSON is mapped
				// straight onto AnswerDapeiList. Any network or parse failure leaves the result
				// null.
				ol = BaseApplication.getObjectMapper().readValue(
						CNHttpHelper.getHttp(AppUrl.getDapei_asq_detail_down(item_id, myApplication.myDaldaVo.getAccessToken()) + "&page="
								+ page), AnswerDapeiList.class);
				DLogUtil.syso("问问详情--" + item_id + "&page=" + page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ol;
		}

		@Override
		protected void onPostExecute(AnswerDapeiList result) {
			if (result != null) {
				// Pages are appended in order of arrival, because each load is a separate
				// concurrent task.
				adapter.addMoreItems(result.aList);
			}
			// A missing result or a page with fewer than 5 answers is treated as the end of the
			// list, and downFreshOver is called on the list.
			if (result == null || result.aList == null || result.aList.size() < 5) {
				community_list.downFreshOver();
			}
		}
	}

	/**
	 * Fetches the question itself and, on success, rebuilds the whole page through init(). It is
	 * run at start-up and after an answer is posted.
	 */
	private class ContentUpTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;

		public ContentUpTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String string = null;
			try {
				string = HttpJSONParse.connectionForResult(AppUrl.getDapei_asq_detail_up(item_id, myApplication.myDaldaVo.getAccessToken()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The loading dialog is dismissed whatever the outcome, including a failed
				// request.
				if (loading != null)
					loading.dismiss();
				if (null != result) {
					JSONObject object = new JSONObject(result);
					// The question object is nested under "ask_for_dapei" and is mapped into
					// qList. A missing key throws and is logged, leaving the page unchanged.
					String qlistString = object.getString("ask_for_dapei");
					try {
						qList = JacksonJsonUtil.jsonToBean(qlistString, AskDapeiList.QList.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (qList != null)
						init();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Sends a report for one answer and, on success, marks that row as reported.
	 */
	private class UserReportTask extends AsyncTask<String, Integer, String> {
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
				result = HttpJSONParse.connectionForPostResult("http://www.fashion-app.example:8080/user_activities.json?token="
						+ myApplication.myDaldaVo.getAccessToken(), generateJsonRequest(params[0]));
				// Only a reply whose "result" field is "0" counts as success. Any other value
				// becomes null, so onPostExecute shows the failure message.
				if (result != null && !new JSONObject(result).getString("result").equals("0")) {
					result = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				showShortToast("举报成功");
				// Setting is_report to "1" makes the next bind show "已举报" and drop the report
				// listener.
				adapter.getItem(position).is_report = "1";
				adapter.notifyDataSetChanged();
			} else {
				showShortToast("举报失败，请重试");
			}
		}
	}

	/**
	 * Deletes one answer on the server. The delete URL arrives as the task parameter and the
	 * answer id is kept for matching.
	 */
	private class DeleteAnsTask extends AsyncTask<String, Integer, String> {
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
					// A null or non-JSON reply leaves jsonObject null, so nothing is removed and
					// no message appears.
					jsonObject = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jsonObject != null && jsonObject.getString("result").equals("0")) {
					// The answer is found by id rather than by the original position, because rows
					// may have shifted since the dialog opened. Only the first match is removed.
					for (int i = 0; i < adapter.getCount(); i++) {
						if (ansId.equals(adapter.getItem(i).id)) {
							adapter.removeItem(i);
							break;
						}
					}
					try {
						loading.show();
						// The header is refetched without rebuilding the list, so its answer count
						// reflects the deletion while the loaded pages and page number stay as
						// they are.
						AsyncTaskExecutor.executeConcurrently(new RefreashHeadTask(String.valueOf(System.currentTimeMillis())), "");
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					showShortToast("删除成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 刷新头部
	private class RefreashHeadTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;

		public RefreashHeadTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String string = null;
			try {
				string = HttpJSONParse.connectionForResult(AppUrl.getDapei_asq_detail_up(item_id, myApplication.myDaldaVo.getAccessToken()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (loading != null)
					loading.dismiss();
				if (null != result) {
					JSONObject object = new JSONObject(result);
					String qlistString = object.getString("ask_for_dapei");
					try {
						qList = JacksonJsonUtil.jsonToBean(qlistString, AskDapeiList.QList.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (qList != null)
						initHeadData();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Refetches a single answer after its comments change and swaps it into the list in place.
	 */
	private class UpdateItemTask extends AsyncTask<String, Integer, AnswerDapeiList.AList> {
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
				// The answer id is taken from the adapter at the stored position when the
				// background work runs.
				String resultString = CNHttpHelper.getHttp(AppUrl.getDapei_wenwen_ansDetail(adapter.getItem(position).id,
						myApplication.myDaldaVo.getAccessToken()));
				JSONObject object = new JSONObject(resultString);
				// The answer is nested under "dapei_response" in the reply. Any failure returns
				// null and leaves the row as it was.
				ol = BaseApplication.getObjectMapper().readValue(object.getString("dapei_response"), AnswerDapeiList.AList.class);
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
				// The fresh answer replaces the old one at the same position, so its comment
				// preview and counts update without reloading the list.
				adapter.replaceItem(position, result);

			}
		}
	}
}

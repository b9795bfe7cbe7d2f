/*
 * Shows a paged, pull-to-refresh list of community questions under a header holding a featured
 * item, a collapsible grid of tags and promotion links, all read from one endpoint. ContentTask
 * fetches a page of five rows in the background and maps the JSON to AskDapeiList; on the first
 * load it also pulls the head, tags and promotions objects. Its onPostExecute then builds the
 * header through initHeadData and appends rows to CommunityAdapter. init() restarts from page 1
 * and bumps loadSeq so results of earlier tasks are dropped, and reaching the last row requests
 * the next page while footerState allows it. DeleteReqTask removes the user's own question on the
 * server and then from the adapter, while page, loadSeq, onrefresh, footerState, Order and
 * is_frist are shared between the UI listeners and the tasks.
 */
package com.daldavo.client.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonNoShareWebViewActivity;
import com.daldavo.client.android.activity.DapeiCommunityAnswerActivity;
import com.daldavo.client.android.activity.DapeiCommunityAskActivity;
import com.daldavo.client.android.activity.DapeiCommunityTagActivity;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.AskDapeiList;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setup runs in two steps: onCreateView inflates the layout and shows the loading dialog, then
 * onActivityCreated wires views, listeners and the adapter and starts the first load.
 */
public class MainFragmentPageUnuse4 extends BaseFragment {
	private View mView;//主视图
	private View mHeaderView;//头视图
	private Context mContext;
	private PullToRefreshListView community_list;//下拉刷新
	private ListView list_re;//库内部ListView
	private Button common_send_req;
	private ListViewLodingView mFooterView;
	private ImageView scroll_to_top;//置顶
	private CommunityAdapter adapter;
	/**
	 * Screen width from DeviceInfoUtil, the base for scaleToScreen and the adapter's image width;
	 * it is set in onCreateView, before the adapter is built in onActivityCreated.
	 */
	private int mScreenW;
	private BaseApplication myApplication;


	/**
	 * Next page to request; init resets it to 1 and load-more increments it before the task copies
	 * it.
	 */
	private int page = 1;
	/**
	 * Generation counter: each init bumps it, each ContentTask copies it when built, and
	 * onPostExecute ignores results whose copy no longer matches, so only tasks created since the
	 * latest init affect the UI.
	 */
	private int loadSeq = 0;
	/**
	 * Set before a reload so that the next accepted result clears the adapter before adding rows;
	 * onPostExecute resets it.
	 */
	private boolean onrefresh = false;//刷新
	/**
	 * Gates load-more: it is cleared when a page request starts or when a page returns fewer than
	 * five rows, and set again when a page returns rows.
	 */
	private boolean footerState = true;//是否有更多

	/** HeadView头视图中显示内容 */
	private ImageView wenwen_head_img1;
	private ImageView wenwen_head_img2;
	private TextView wenwen_head_title;
	private TextView wenwen_head_text2;
	private TextView wenwen_head_test4;
	private TextView wenwen_head_img2_text;
	private LinearLayout wenwen_head_hindview;
	private RelativeLayout wenwen_head_cancle_hind;
	private View wenwen_head_rotate_view;
	private LinearLayout wenwen_head_buttomview;

	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Shown in onCreateView and dismissed by the first accepted ContentTask result.
	 */
	private LoadingProcessDialog loading;
	/**
	 * Sort choice read by ContentTask when it builds its URL; onTagRefreash changes it.
	 */
	private int Order=0;//排序方式，默认为0

	/**
	 * True until the first accepted result builds the header; after that, tasks skip parsing the
	 * head, tags and promotions objects.
	 */
	private boolean is_frist = true;//是否首次进入

	/**
	 * Switches the sort order and reloads: sets Order, re-enables load-more, marks the next result
	 * as a refresh and puts the pull-to-refresh view into its refreshing state. The offline toast
	 * is only a warning and does not stop the reload; before the fragment is attached nothing
	 * happens.
	 */
	public void onTagRefreash(int tag) {
		if (getActivity() != null) {
			Order=tag;
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			}
			footerState = true;
			onrefresh = true;
			community_list.setRefreshing(true);
		}
	}

	public MainFragmentPageUnuse4() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without a parent container no layout is inflated and no dialog is shown.
		if (container == null) {
			return null;
		}
		mView = inflater.inflate(R.layout.community_main_tab4, null);
		mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
		mContext = getActivity();
		myApplication = (BaseApplication) getActivity().getApplication();
		loading = new LoadingProcessDialog(mContext);
		// The dialog stays up until ContentTask.onPostExecute dismisses it.
		loading.show();
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setView must come first, because setListener and setAdapter use the views it looks up;
		// the adapter must exist before init starts a task whose rows are added to it.
		setView();
		setListener();
		adapter = new CommunityAdapter();
		community_list.setAdapter(adapter);
		init();
	}

	private void setListener() {
		// "置顶"按钮点击监听
		scroll_to_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					community_list.requestFocusFromTouch();
					scroll_to_top.setVisibility(View.GONE);
					try {
						// Turning stack-from-bottom on and back off makes the ListView lay out
						// again from the top, which jumps to the first row; the button stays
						// hidden until getView binds a row at position 8 or later.
						if (!list_re.isStackFromBottom()) {
							list_re.setStackFromBottom(true);
						}
						list_re.setStackFromBottom(false);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		// "我要提问"按钮
		common_send_req.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asking needs a login; request code 101 is matched in onActivityResult, which
				// reloads the list when the ask screen returns RESULT_OK.
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					startActivityForResult(new Intent(mContext,
							DapeiCommunityAskActivity.class),101);
				} else {
					startActivity(new Intent(mContext,
							LoginActivity.class));
				}
			}
		});
		// "单个问题"点击监听事件
		community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				try {
					// The click position counts the list's leading header rows, so subtracting 2
					// gives the adapter index: position 2 is item 0. Clicks above that throw in
					// getItem and are only logged.
					AskDapeiList.QList item = adapter
							.getItem(position - 2);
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
		//PullToRefresh的刷新
		community_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offline toast does not block the reload; the flags are set before init so
				// the incoming result replaces the rows.
				if (!SjbConstants.IS_ONLINE) {
					showShortToast("网络有异常，连接网络重新刷新！");
				}
				footerState = true;
				onrefresh = true;
				init();
			}
		});
		//PullToRefresh 滑到底部时加载更多
		community_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// This callback can fire repeatedly while the bottom is showing; footerState lets
				// one request through until onPostExecute turns it back on for a page that had
				// rows.
				if (footerState) {
					mFooterView.showProgress();
					// page advances before the task is built, because ContentTask copies page into
					// taskPage when constructed; after the first page this requests page 2.
					page = page + 1;
					try {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
								new String[]{""});
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					footerState = false;
				}
			}
		});
	}

	private void setView() {
		community_list = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		// The list stays hidden until the first accepted result makes it visible.
		community_list.setVisibility(View.INVISIBLE);
		list_re = community_list.getRefreshableView();
		mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.wenwen_list_headview, null);
		/**初始化头布局*/
		initHeadView();
		mFooterView = new ListViewLodingView(mContext);

		// Header and footer go on the inner ListView before the adapter is set in
		// onActivityCreated; the false flag makes neither of them selectable.
		list_re.addFooterView(mFooterView, null, false);
		list_re.addHeaderView(mHeaderView, null, false);
		common_send_req = (Button) mView.findViewById(R.id.common_send_req);
		scroll_to_top = (ImageView) mView.findViewById(R.id.scroll_to_top);
	}

	/**
	* @Description: (初始化HeadView头视图对象) 
	 */
	private void initHeadView(){
		// Only looks up the header views; initHeadData fills their content and attaches the
		// tag-toggle listener later.
		wenwen_head_img1 = (ImageView) mHeaderView.findViewById(R.id.wenwen_head_img1);
		wenwen_head_img2 = (ImageView) mHeaderView.findViewById(R.id.wenwen_head_img2);
		wenwen_head_title = (TextView) mHeaderView.findViewById(R.id.wenwen_head_title);
		wenwen_head_text2 = (TextView) mHeaderView.findViewById(R.id.wenwen_head_text2);
		wenwen_head_test4 = (TextView) mHeaderView.findViewById(R.id.wenwen_head_test4);
		wenwen_head_img2_text = (TextView) mHeaderView.findViewById(R.id.wenwen_head_img2_text);
		wenwen_head_hindview =(LinearLayout) mHeaderView.findViewById(R.id.wenwen_head_hindview);
		wenwen_head_cancle_hind =(RelativeLayout) mHeaderView.findViewById(R.id.wenwen_head_cancle_hind);
		wenwen_head_buttomview = (LinearLayout) mHeaderView.findViewById(R.id.wenwen_head_buttomview);
		wenwen_head_rotate_view =  mHeaderView.findViewById(R.id.wenwen_head_rotate_view);
	}



	/**
	 * @Title: initHeadData
	 * @Description: (HeadView头视图中布局内容加载)
	 */
	private void initHeadData(JSONObject head,JSONObject tags,JSONObject promotions) {
		//当header不为空
		if(head!=null){
			// A missing key throws inside this try, leaving the head fields after it unset while
			// the tags and promotions sections still run.
			try {
		//头部图片部分
		imageLoader.displayImage(head.getString("img"), wenwen_head_img1, options,animateFirstListener);
		wenwen_head_title.setText(head.getString("title"));
		wenwen_head_text2.setText(head.getString("pv"));
		wenwen_head_test4.setText(head.getString("av"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//获取热门标签
		if (tags!=null) {
			try {
			imageLoader.displayImage(tags.getString("img"), wenwen_head_img2, options,animateFirstListener);
			wenwen_head_img2_text.setText(tags.getString("title"));
			// Tapping toggles the tag panel: if it is visible, the arrow rotates from 90 to 0
			// degrees and the panel fades out, becoming GONE only when the fade ends; otherwise
			// the arrow rotates from 0 to 90 and the panel fades in, then is marked VISIBLE.
			// setFillAfter keeps the arrow at its end angle.
			wenwen_head_cancle_hind.setOnClickListener(new View.OnClickListener() {
				//点击便签取消的效果
				@Override
				public void onClick(View v) {
					//当热门标签可见时
					if (wenwen_head_hindview.getVisibility()==View.VISIBLE) {
						//"热门便签"按钮旋转动画效果
						RotateAnimation rotateAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation.setDuration(400);
						rotateAnimation.setFillAfter(true);
						wenwen_head_rotate_view.startAnimation(rotateAnimation);
						//"热门便签内部"渐隐的动画效果
						Animation outanim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
						outanim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								//当淡隐动画结束后设置其隐藏
								wenwen_head_hindview.setVisibility(View.GONE);
							}
						});
						wenwen_head_hindview.startAnimation(outanim);
					}else{
						//设置"便签"旋转动画效果
						RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation.setDuration(400);
						rotateAnimation.setFillAfter(true);
						wenwen_head_rotate_view.startAnimation(rotateAnimation);
						//"热门便签"内部淡现动画效果
						Animation outanim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
						outanim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								//设置"热门便签"可见
								wenwen_head_hindview.setVisibility(View.VISIBLE);
							}
						});
						wenwen_head_hindview.startAnimation(outanim);
					}
				}
			});
			//设置热门便签
				wenwen_head_hindview.removeAllViews();
				//获取便签数组
				JSONArray tagsrray = null;
				try {
					tagsrray = tags.getJSONArray("tags");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A missing "tags" array leaves tagsrray null, so this line throws and the outer
				// catch skips the whole grid.
				int tagsLength=tagsrray.length();
				int leangth;
				//定义计算标签行数，先出假定每四个为一行，如果能整除说明能够刚好分成n行，如果不能整除说明不能分成整行
				if (tagsLength%4==0) {
					leangth=tagsLength/4;
				}else {
					leangth=tagsLength/4+1;
				}
				//遍历标签
				for (int i = 0; i < leangth; i++) {
					//定义横向排列的容器
					LinearLayout ll = new LinearLayout(mContext);
					ll.setOrientation(LinearLayout.HORIZONTAL);//定义横向排列的容器
					// Horizontal padding is a fixed 14 dp; vertical padding is 6 dp further scaled
					// by screen width.
					ll.setPadding(DisplayUtil.dpToPx(14), scaleToScreen(DisplayUtil.dpToPx(6)), DisplayUtil.dpToPx(14),scaleToScreen(DisplayUtil.dpToPx(6)));

				// A row is full when at least four tags remain from index i*4; only the last row
				// can be short, and it holds tagsLength % 4 tags.
				if (tagsLength-i*4>=4){
					//整行四个标签
					for (int j = 0; j <4; j++) {
						//定义一个的便签对象
						JSONObject itemObject = null;
						// Row-major index into the flat array: row 1, column 2 is tag 6.
						int i1 = i * 4 + j;
						try {
							itemObject = tagsrray.getJSONObject(i1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String titleString="";
						String idString="";
						// An entry that could not be read keeps empty text and id but still gets a
						// button; an entry lacking "name" or "id" throws and ends the grid in the
						// outer catch.
						if (itemObject != null) {
							//获取标题tab名称
							titleString = itemObject.getString("name");
							//获取对应的id
							idString = itemObject.getString("id");
						}
						//在便签的监听中为了保证值能够带入监听里面所以用final修饰
						final String id=idString;
						final String text=titleString;
						//定义标签的显示文字
						TextView tv = new TextView(mContext);
						tv.setBackgroundResource(R.drawable.corners_button_wenwentop);
						tv.setText(titleString);
						tv.setGravity(Gravity.CENTER);
						// Sizes are in the 640-wide design: four 118-wide tags and three 32-wide
						// gaps take 568 of the 640 before padding.
						LinearLayout.LayoutParams tvlParams = new LinearLayout.LayoutParams(
								scaleToScreen(118), scaleToScreen(46));
						tv.setLayoutParams(tvlParams);
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//点击便签跳转活动搭配标签页的界面
								Intent intent = new Intent(MainFragmentPageUnuse4.this.mContext, DapeiCommunityTagActivity.class);
								intent.putExtra("tag_text", text);
								intent.putExtra("tag_id", id);
								startActivity(intent);
							}
						});
						ll.addView(tv);
						//设置便签横向间隔
						if (j !=3) {
							//定义控制便签间隔的容器
							View view = new View(mContext);
							LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(scaleToScreen(32), scaleToScreen(46));
							view.setLayoutParams(viewParams);
							ll.addView(view);
						}
					}
				}else{
					//最后一行不足四个的标签
					for (int j= 0; j < tagsLength % 4; j++) {
						//定义一个的便签对象
						JSONObject itemObject = null;
						int i1 = i * 4 + j;
						try {
							itemObject = tagsrray.getJSONObject(i1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String titleString="";
						String idString="";
						if (itemObject != null) {
							//获取标题tab名称
							titleString = itemObject.getString("name");
							//获取对应的id
							idString = itemObject.getString("id");
						}
						//在便签的监听中为了保证值能够带入监听里面所以用final修饰
						final String id=idString;
						final String text=titleString;
						//定义标签的显示文字
						TextView tv = new TextView(mContext);
						//给标签的背景
						tv.setBackgroundResource(R.drawable.corners_button_wenwentop);
						tv.setText(titleString);
						tv.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams tvlParams = new LinearLayout.LayoutParams(
								scaleToScreen(118), scaleToScreen(46));
						tv.setLayoutParams(tvlParams);
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//点击便签跳转活动搭配标签页的界面
								Intent intent = new Intent(MainFragmentPageUnuse4.this.mContext, DapeiCommunityTagActivity.class);
								intent.putExtra("tag_text", text);
								intent.putExtra("tag_id", id);
								startActivity(intent);
							}
						});
						ll.addView(tv);
						//设置便签横向间隔
							 //定义控制便签间隔的容器
							View view = new View(mContext);
							LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(scaleToScreen(32), scaleToScreen(46));
							view.setLayoutParams(viewParams);
							ll.addView(view);
					}
				}
				wenwen_head_hindview.addView(ll);
			}
			wenwen_head_hindview.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

		// Promotions are optional; a missing object or "items" array leaves promoArray null and
		// the bottom section untouched.
		JSONArray promoArray=null;
		if (promotions != null) {
			try {
				 promoArray = promotions.getJSONArray("items");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (promoArray!=null) {
		// "推广部分"
		wenwen_head_buttomview.removeAllViews();
		for (int i = 0; i < promoArray.length(); i++) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.wenwen_promo_innterview, null);
			TextView innter_text1=(TextView) view.findViewById(R.id.innter_text1);
			TextView innter_text2=(TextView) view.findViewById(R.id.innter_text2);
			try {
				// Each item needs tag, title and type; if one is missing the code jumps to the
				// catch, but the inflated row is still added, with no click listener.
				final String tag=promoArray.getJSONObject(i).getString("tag");
				final String title=promoArray.getJSONObject(i).getString("title");
				String type = promoArray.getJSONObject(i).getString("type");
				innter_text1.setText("【"+tag+"】");
				innter_text2.setText(title);
				// Only "web" and "question" items are clickable: web opens the url in a web view
				// titled with the bracketed tag plus title, and question opens the answer screen
				// for the item's id. Other types show only their text.
				if (type.equals("web")) {
					final String url=promoArray.getJSONObject(i).getString("url");
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(
										MainFragmentPageUnuse4.this.mContext,
										CommonNoShareWebViewActivity.class);
								intent.putExtra("title", "【"+tag+"】"+title);
								intent.putExtra("url", url);
								startActivity(intent);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					});
				} 
				else if (type.equals("question")) {
					final String extra_string=promoArray.getJSONObject(i).getString("id");
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent mIntent = new Intent(
										MainFragmentPageUnuse4.this.mContext,
										DapeiCommunityAnswerActivity.class);
								mIntent.putExtra("req_itemid", extra_string);
								mIntent.putExtra("req_title", "【"+tag+"】"+title);
								startActivity(mIntent);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			wenwen_head_buttomview.addView(view);
		}
		wenwen_head_buttomview.invalidate();
		}
	}

	/**
	 * @Title: init
	 * @Description: (用于刷新PullToRefresh中内容)
	 */
	private void init() {
		// Restarts from page 1, and the incremented loadSeq makes any task already running drop
		// its result. Rows are not cleared here; callers set onrefresh so the next accepted result
		// clears them.
		page = 1;
		loadSeq++;
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
					new String[]{""});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 is the request code used when opening the ask screen; a published question triggers
		// a full reload from page 1.
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				//刷新界面
				onrefresh = true;
				init();
				showShortToast("问题发布成功");
			}
		}
	}

	/**
	 * 获得适配屏幕的像素值
	 * @param designPx
	 * @return
	 */
	private int scaleToScreen(int designPx) {
		// Scales a size given for a 640-pixel-wide layout to the screen width, using integer
		// division; e.g. on a 1080-wide screen scaleToScreen(118) = 1080*118/640 = 199.
		return mScreenW * designPx / 640;
	}

	/**
	 * 获取界面内容信息
	 * @ClassName: ContentTask
	 */
	private class ContentTask extends AsyncTask<String, Integer, AskDapeiList> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		JSONObject headObject;
		JSONObject tagsObject;
		JSONObject promotionsObject;
		/**
		 * Field initializers run in the constructor on the UI thread, so seq and taskPage record
		 * the state when the task is created, not when it runs.
		 */
		private int seq = loadSeq;
		private int taskPage = page;

		@Override
		protected AskDapeiList doInBackground(String... params) {
			AskDapeiList list = null;
			try {
				String resultString = null;
				try {
					// The page is taken when the task is created and Order when it runs. Order 1
					// and 2 add a sort parameter; 0 and any other value use the default order.
					String url = AppUrl.dapei_asq + "?v=3.9&limit=5&page=" + taskPage;
					switch (Order) {
					case 0:
						break;
					case 1:
						url += "&order=lonely";
						break;
					case 2:
						url += "&order=new";
						break;
					default:
						break;
					}
					// Any failure in the request leaves resultString null, and the task then
					// yields null.
					resultString = CNHttpHelper.getHttp(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (resultString == null) {
					return null;
				}
				// The response is parsed twice: Jackson maps it to AskDapeiList for the rows, and
				// org.json reads the three header objects below. A mapping failure is logged and
				// the task yields null.
				list = BaseApplication.getObjectMapper().readValue(resultString, AskDapeiList.class);

				// After the header is built the three objects are not needed, so they stay null.
				if (!is_frist) {
					return list;
				}

				// Each header object is read separately; a missing one stays null and initHeadData
				// skips that section.
				try {
					headObject=new JSONObject(resultString).getJSONObject("head");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					tagsObject=new JSONObject(resultString).getJSONObject("tags");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					promotionsObject=new JSONObject(resultString).getJSONObject("promotions");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(AskDapeiList result) {
			// A result from a task created before the latest init is discarded without touching
			// the UI, so the newer task is left to dismiss the dialog and update the list.
			if (seq != loadSeq) {
				return;
			}
			try {
				if (getActivity() != null) {
					// The header is built once, by the first accepted result, even when its
					// objects are null because the request failed.
					if (is_frist) {
						is_frist = false;
						initHeadData(headObject,tagsObject,promotionsObject);
					}
					//ListView显示
					community_list.setVisibility(View.VISIBLE);

					// Clearing waits for the refreshed data, so old rows stay visible during the
					// request; a null result still clears the list and leaves it empty.
					if (onrefresh) {
						adapter.removeAllItems();
						onrefresh = false;
					}

					if (loading != null) {
						loading.dismiss();
					}
					// A non-empty page re-enables load-more.
					if (result != null && result.qList != null
							&& result.qList.size() != 0) {
						adapter.addMoreItems(result.qList);
						footerState = true;
					}
					community_list.onRefreshComplete();
					// Pages hold at most five rows (limit=5), so fewer means the last page: 3 rows
					// are appended, then load-more is turned off and the footer shows its text. A
					// null result ends paging the same way.
					if (result == null || result.qList == null
							|| result.qList.size() < 5) {
						footerState = false;
						mFooterView.showText();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @ClassName: CommunityAdapter
	 * @Description: (搭配社区适配器)
	 */
	public class CommunityAdapter extends
			PagingBaseAdapter<AskDapeiList.QList> {
		/**
		 * Row images are 15/32 of the screen width; on a 1080-wide screen that is 506.
		 */
		private int image_width = mScreenW * 15 / 32;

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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 如果条目位置大于等于8时，则把置顶按钮显示出来
			if (position >= 8 
					&& scroll_to_top.getVisibility() == View.GONE) {
				scroll_to_top.setVisibility(View.VISIBLE);
			} else if (position < 8 
					&& scroll_to_top.getVisibility() == View.VISIBLE) {
				scroll_to_top.setVisibility(View.GONE);
			}
			ViewHolder holder = null;
			// New rows cache their views in a ViewHolder stored as the tag; the spacer's inflated
			// layout params are saved so recycled rows can restore them.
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
				holder.grade_order= (TextView) convertView
						.findViewById(R.id.grade_order);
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

				holder.wenwen_view_insert = convertView
						.findViewById(R.id.wenwen_view_insert);
				holder.wenwen_view_insert_params = holder.wenwen_view_insert.getLayoutParams();
				/**底部BestDapei的图片展示位置*/
				holder.community_image_bastdapei = (ScaleImageView) convertView
						.findViewById(R.id.community_image_bastdapei);
				/**此RelativeLayout中包含Bestdapei部分的内容*/
				holder.community_insert_relativelayout = (RelativeLayout) convertView
						.findViewById(R.id.community_insert_relativelayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AskDapeiList.QList qList = null;
			try {
				qList = getItem(position);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			try {
				if (qList != null) {
					int image_height = 0;
					try {
						// Height keeps the image's aspect ratio at image_width; e.g. a 600x800
						// image at width 506 gives 800*506/600 = 674. A width of "0" leaves the
						// height at 0, and so does a missing or non-numeric size.
						image_height = Integer.parseInt(qList.height)
								* image_width / Integer.parseInt(qList.width);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					//显示用户等级
					try{
						holder.grade_order.setText("LV"+qList.user.experience.level);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						/** 底部的最优回答*/
						holder.community_insert_relativelayout.setVisibility(View.GONE);
						if (StringUtils.isNotEmpty(qList.best_answer)) {
							holder.community_insert_relativelayout.setVisibility(View.VISIBLE);
							// Tall images get a short spacer: when image_height minus a fifth
							// exceeds image_width, the spacer becomes 10 wide and image_height/10
							// high. For height 674 and width 506, 674-134 = 540 > 506, so the
							// spacer is 67 high; otherwise the saved params are restored.
							if ((image_height - image_height/5) > image_width) {
								android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(10,image_height/10);
								holder.wenwen_view_insert.setLayoutParams(params);
							} else {
								holder.wenwen_view_insert.setLayoutParams(holder.wenwen_view_insert_params);
							}
							// The best-answer image is sized as a square at full screen width.
							holder.community_image_bastdapei.setImageHeight(mScreenW);
							holder.community_image_bastdapei.setImageWidth(mScreenW);
							imageLoader.displayImage(qList.best_answer, holder.community_image_bastdapei, options, animateFirstListener);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The image box uses the computed height, which is 0 when the size could not
					// be read.
					LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(
							image_width, image_height);
					holder.community_image.setLayoutParams(image_Params);
					imageLoader.displayImage(qList.user.avatar_img_small,
							holder.community_head, options,animateFirstListener);
					imageLoader.displayImage(qList.big_img,
							holder.community_image, options,animateFirstListener);
					holder.community_userName.setText(qList.user.display_name);
					holder.community_aq.setText(qList.title);
					holder.community_dispose
							.setText(qList.dispose_count
									+ "人看过");
					holder.community_ans
							.setText(qList.answers_count
									+ "人回答");

					//时间转换
					try {
						// If conversion fails, the raw created_at string is shown instead.
						holder.community_time.setText(DateUtils
								.compareCurrentTime(qList.created_at));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
						holder.community_time.setText(qList.created_at);
					}

					try {
							// 判断是否是自己的问题，如果是自己的问题就显示删除按钮，否则隐藏删除按钮
							if (qList.user.user_id.equals(myApplication.myDaldaVo.getId())) {
								holder.community_delete.setVisibility(View.VISIBLE);
								final String req_id=qList.id;
								holder.community_delete
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												final CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
														mContext);
												builer.setTitle("删除提问");
												builer.setMessage("确定要删除本条提问?");
												builer.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,
																	int which) {
																// 启动删除问题的设置
																if (SjbConstants.IS_ONLINE) {
																	try {
																		AsyncTaskExecutor.executeConcurrently(
																				new DeleteReqTask(String
																						.valueOf(System.currentTimeMillis()), req_id),
																				new String[]{AppUrl.getDeleteReq(
																						req_id,
																						myApplication.myDaldaVo.getAccessToken())});
																	} catch (Exception e) {
																		LogUtils.e(e.getMessage(), e);
																	}
																} else {
																	showLongToast("删除失败,请检查网络连接");
																}
															}
														});
												builer.setNegativeButton("取消",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,
																	int which) {}
														});
												CustomThemeDialog dialog = builer.create();
												dialog.show();
											}
										});
							} else {
								holder.community_delete.setVisibility(View.GONE);
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Tapping the avatar opens the author's homepage with their id and name. This code
				// runs outside the qList null check, and only NumberFormatException is caught
				// here, so other failures leave the method.
				final String user_idString=qList.user.user_id;
				final String UserName=qList.user.name;
				holder.community_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext,OthersHomepageActivity.class);
						intent.putExtra("UserId", user_idString);
						intent.putExtra("UserName", UserName);
						startActivity(intent);
					}
				});
			} catch (NumberFormatException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		/**
		 * @ClassName: ViewHolder
		 * @Description: (自定义的ViewHolder)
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

			/**底部BestDapei的图片展示位置*/
			private ScaleImageView community_image_bastdapei;
			/**此RelativeLayout中包含Bestdapei部分的内容*/
			private RelativeLayout community_insert_relativelayout;
			/**插入的view*/
			private View wenwen_view_insert;
			/**
			 * Original layout params of wenwen_view_insert, captured when the row is inflated and
			 * restored for items that do not need the short spacer.
			 */
			private ViewGroup.LayoutParams wenwen_view_insert_params;
		}
	}

	/**
	 * @ClassName: DeleteReqTask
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
				// params[0] is the full delete URL; any failure yields null.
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
					// A null or non-JSON response leaves jsonObject null and is reported as a
					// failure.
					jsonObject = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success means "result" equals "0"; the first local row with the same id is then
				// removed without reloading the list.
				if (jsonObject != null
						&& jsonObject.getString("result").equals("0")) {
					for (int i = 0; i < adapter.getCount(); i++) {
						if (reqId.equals(adapter.getItem(i).id)) {
							adapter.removeItem(i);
							break;
						}
					}
					showShortToast("删除成功");
				} else {
					showShortToast("删除失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


}

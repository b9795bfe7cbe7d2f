/*
 * Shows a paged, pull-to-refresh list of community questions under a header of featured content,
 * tag buttons and promotion links, and lets the user change the sort order and ask, open or delete
 * questions. Each load runs a ContentTask that builds the request URL from the page and sort
 * fields, parses the reply in the background and then, on the UI thread, either fills the adapter
 * or shows the no-result view. init starts a fresh load from page 1 and bumps loadSeq so results
 * of older tasks are dropped, while the last-item listener asks for the next page whenever
 * footerState allows it. The flags onrefresh, footerState and is_frist are shared by the listeners
 * and the task; they decide whether a result replaces the list, whether more pages may load and
 * whether the header still has to be built. setView and initPop must run before setListener, which
 * attaches to the views and popup they create.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.daldavo.client.android.entity.AskDapeiList.QList;
import com.daldavo.client.android.fragmentactivity.ReqAndAnsFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.receiver.SjbReceive;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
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
 * Uses imageLoader, options and the toast helpers inherited from BaseFragment for image loading
 * and messages.
 */
public class DapeiWenwenFragment extends BaseFragment {
  private View mView;
  private Context mContext;
  private ListViewLodingView mFooterView;
  private PullToRefreshListView community_list;
  private ListView list_re;
  private View mHeaderView;
  private CommunityAdapter adapter;
  /**
   * Page number of the next request; init resets it to 1 and the last-item listener raises it by
   * one before each next-page load.
   */
  private int page = 1;// 页码
  /**
   * When set, the next result ContentTask accepts clears the adapter before adding items, so a
   * reload replaces the rows instead of appending; it is cleared once used.
   */
  private boolean onrefresh = false;
  /**
   * Gate for next-page loading: the last-item listener only starts a request while this is true.
   * It is cleared when a request starts and again when a page brings fewer than 5 items.
   */
  private boolean footerState = true;
  private LoadingProcessDialog loading;
  private Button common_send_req;
  private PopupWindow mPopupWindow;
  private TextView wenwen_head_title, wenwen_head_text2, wenwen_head_test4, wenwen_head_img2_text;// 头布局
  private ImageView wenwen_head_img1, wenwen_head_img2;// 头布局
  private LinearLayout wenwen_head_hindview, wenwen_head_buttomview;
  private RelativeLayout wenwen_head_cancle_hind;
  private View wenwen_head_rotate_view;// 头布局
  public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
  private ImageView scroll_to_top;
  private TextView sjb_right_corner;
  private Button sjb_left_corner;
  private View wenwen_head_click, dapei_wenwen_tab_scrow;
  private TextView header_title_text;
  /**
   * Sort choice from the popup. 0 adds no order parameter, 1 adds order=new and 2 adds
   * order=lonely; ContentTask reads it when its background work runs.
   */
  private int Order = 0;
  /**
   * Screen width from DeviceInfoUtil, the base for scaleToScreen and for the adapter's column
   * width.
   */
  private int mScreenW;
  /**
   * Natural width of the popup content, measured in initPop and used to center the drop-down under
   * the title; 0 selects the fixed fallback position.
   */
  private int popW = 0;
  /**
   * True until the header has been built. While it is true, each load parses the head, tags and
   * promotions objects, and an empty result shows the no-result view.
   */
  private boolean is_frist = true;
  private View sjb_follow_massage;
  private View view_insert_hind;
  private SjbReceive sjbReceive;
  private BaseApplication myApplication;
  private View more_search_no_result;
  /**
   * Host activity when it is a SjbMainFragmentActivity, otherwise null; null turns off the red-dot
   * and tab handling in the corner buttons.
   */
  private SjbMainFragmentActivity sjb;
  /**
   * Generation counter for fresh loads. Each ContentTask copies it at creation and drops its
   * result if init has run again since then.
   */
  private int loadSeq = 0;

  /**
   * Switches the sort order and marks the list for a full reload: footerState reopens paging and
   * onrefresh makes the next result replace the rows. It does not call init itself; it puts the
   * pull-to-refresh view into its refreshing state. Does nothing once the fragment is detached.
   */
  public void onTagRefreash(int tag) {
    if (getActivity() != null) {
      Order = tag;
      // The offline check only warns; the reload still goes ahead, here and in the other refresh
      // paths.
      if (!SjbConstants.IS_ONLINE) {
        showShortToast("网络有异常，连接网络重新刷新！");
      }
      footerState = true;
      onrefresh = true;
      community_list.setRefreshing(true);
    }
  }

  /**
   * Inflates the layout, reads the screen width and shows the loading dialog that the first
   * accepted ContentTask result dismisses.
   */
  @Override
  @SuppressLint("InflateParams")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = null;
    if (container != null) {
      mView = inflater.inflate(R.layout.community_main_tab4, null);
      mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
      mContext = getActivity();
      myApplication = (BaseApplication) getActivity().getApplication();
      loading = new LoadingProcessDialog(mContext);
      loading.show();
      view = mView;
    }
    return view;
  }

  /**
   * The adapter is created here, after onCreateView has set mScreenW, because its column width is
   * computed from that field when the adapter is built.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setView();
    initPop();
    setListener();
    adapter = new CommunityAdapter();
    community_list.setAdapter(adapter);
    init();
  }

  private void setListener() {
    // The no-result view doubles as a retry button: it shows the loading dialog again and starts a
    // fresh load that replaces the list.
    more_search_no_result.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        loading.show();
        if (!SjbConstants.IS_ONLINE) {
          showShortToast("网络有异常，连接网络重新刷新！");
        }
        footerState = true;
        onrefresh = true;
        init();
      }
    });

    scroll_to_top.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        try {
          community_list.requestFocusFromTouch();
          scroll_to_top.setVisibility(View.GONE);
          // Toggling stack-from-bottom on and then back off makes the list lay out again from its
          // first row, which is how it jumps to the top. The button stays hidden until getView
          // binds a row at index 8 or more.
          try {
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
    common_send_req.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Asking a question needs a login. Request code 101 is matched in onActivityResult, which
        // reloads the list when a question was posted.
        if (myApplication.myDaldaVo.isAccessTokenExist()) {
          startActivityForResult(new Intent(mContext, DapeiCommunityAskActivity.class), 101);
        } else {
          startActivity(new Intent(mContext, LoginActivity.class));
        }
      }
    });

    community_list.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          // The click position counts the two header rows ahead of the first question, so 2 is
          // subtracted and position 2 opens item 0. A tap that maps outside the data gives an
          // out-of-range index, which the catch logs.
          AskDapeiList.QList item = adapter.getItem(position - 2);
          Intent mIntent = new Intent(mContext, DapeiCommunityAnswerActivity.class);
          mIntent.putExtra("req_itemid", item.id);
          mIntent.putExtra("req_title", item.title);
          startActivity(mIntent);
        } catch (Exception e) {
          LogUtils.e(e.getMessage(), e);
        }
      }
    });
    community_list.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>() {

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!SjbConstants.IS_ONLINE) {
          showShortToast("网络有异常，连接网络重新刷新！");
        }
        footerState = true;
        onrefresh = true;
        init();
      }
    });
    community_list.setOnLastItemVisibleListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener() {

      @Override
      public void onLastItemVisible() {
        // footerState is cleared right after the request, so repeated last-item callbacks while it
        // runs start no more tasks; onPostExecute reopens it only when the page brought items.
        if (footerState) {
          mFooterView.showProgress();// 正在进行刷新...
          // The page is raised before the task starts, and the task takes the field when it is
          // created.
          page = page + 1;
          try {
            AsyncTaskExecutor.executeConcurrently(new ContentTask("" + System.currentTimeMillis()), new String[]{""});
          } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
          }
          footerState = false;
        }
      }
    });

    sjb_right_corner.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The red-dot flag is cleared only when the host is the main activity that owns the dot;
        // the question list screen opens either way.
        if (sjb != null) {
          myApplication.myDaldaVo.setDapeiRed(false);
          sjb_follow_massage.setVisibility(View.GONE);
          sjb.hideRedDot2();
        }
        startActivity(new Intent(mContext, ReqAndAnsFragmentActivity.class));
      }
    });
    sjb_left_corner.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // click_tab3 is cleared before showView, so a second tap does nothing until the host sets
        // the flag again.
        if (sjb != null && sjb.click_tab3) {
          sjb.click_tab3 = false;
          sjb.showView();
        }
      }
    });
    mPopupWindow.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss() {
        // Rotates the arrow back from 180 to 0 degrees about its center. setFillAfter keeps the
        // final angle once the 100 ms animation ends.
        Animation scaleAnim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(100);
        scaleAnim.setFillAfter(true);
        dapei_wenwen_tab_scrow.startAnimation(scaleAnim);
      }
    });
    wenwen_head_click.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The same header tap toggles the popup. Dismissing it runs the dismiss listener, which
        // turns the arrow back.
        if (mPopupWindow.isShowing()) {
          mPopupWindow.dismiss();
        } else {
          Animation scaleAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
              RotateAnimation.RELATIVE_TO_SELF, 0.5f);
          scaleAnim.setDuration(100);
          scaleAnim.setFillAfter(true);
          dapei_wenwen_tab_scrow.startAnimation(scaleAnim);
          // The header width is 0 before layout, and popW is 0 if measuring gave nothing; in
          // either case the popup is pinned centered below the status bar plus 35 dp. Otherwise it
          // drops down under the header, shifted by half the width difference: a 400 px header and
          // a 300 px popup give 50.
          if (wenwen_head_click.getWidth() == 0 || popW == 0) {
            mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                DeviceInfoUtil.getStatusBarHeight(mContext) + DisplayUtil.dpToPx(35));
          } else {
            mPopupWindow.showAsDropDown(v, (wenwen_head_click.getWidth() - popW) / 2, 0);
          }
        }
      }
    });

  }

  @SuppressLint("InflateParams")
  private void initPop() {
    // Builds the popup once; later calls keep the existing window and its listeners.
    if (mPopupWindow == null) {
      final View popupWindow = LayoutInflater.from(mContext).inflate(R.layout.wenwen_head_pop, null);
      // Measuring with UNSPECIFIED specs gives the content's natural width before the popup is
      // ever shown, so popW is known for the first show.
      int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      popupWindow.measure(w, h);
      popW = popupWindow.getMeasuredWidth();
      mPopupWindow = new PopupWindow(popupWindow, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
          android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
      mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popover_background));
      mPopupWindow.setOutsideTouchable(true);
      mPopupWindow.setAnimationStyle(R.style.wenwen_scaleAnimation);
      final View wenwen1 = popupWindow.findViewById(R.id.pop1);
      final View wenwen2 = popupWindow.findViewById(R.id.pop2);
      final View wenwen3 = popupWindow.findViewById(R.id.pop_rl);
      // The first item starts selected to match the default Order of 0.
      wenwen1.setSelected(true);
      wenwen1.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Each item sets its Order through onTagRefreash, marks itself as the only selected
          // item, closes the popup and puts its label in the title.
          onTagRefreash(0);
          wenwen1.setSelected(true);
          wenwen2.setSelected(false);
          wenwen3.setSelected(false);
          mPopupWindow.dismiss();
          header_title_text.setText("搭配问问");
        }
      });
      wenwen2.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          onTagRefreash(1);
          wenwen2.setSelected(true);
          wenwen1.setSelected(false);
          wenwen3.setSelected(false);
          mPopupWindow.dismiss();
          header_title_text.setText("最新问题");
        }
      });
      wenwen3.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          onTagRefreash(2);
          wenwen3.setSelected(true);
          wenwen1.setSelected(false);
          wenwen2.setSelected(false);
          mPopupWindow.dismiss();
          header_title_text.setText("未回答问题");
        }
      });
    }
  }

  @SuppressLint("InflateParams")
  private void setView() {
    // The list stays invisible until the first result either makes it visible or replaces it with
    // the no-result view.
    community_list = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
    community_list.setVisibility(View.INVISIBLE);
    list_re = community_list.getRefreshableView();
    mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.wenwen_list_headview, null);
    initHeadView();
    mFooterView = new ListViewLodingView(mContext);
    // Header and footer are added as non-selectable rows. The header shifts the click positions,
    // and onItemClick corrects for that.
    list_re.addFooterView(mFooterView, null, false);
    list_re.addHeaderView(mHeaderView, null, false);
    common_send_req = (Button) mView.findViewById(R.id.common_send_req);

    scroll_to_top = ((ImageView) mView.findViewById(R.id.scroll_to_top));
    sjb_left_corner = (Button) mView.findViewById(R.id.sjb_left_corner);
    sjb_right_corner = (TextView) mView.findViewById(R.id.sjb_right_corner);
    wenwen_head_click = mView.findViewById(R.id.wenwen_head_click);
    dapei_wenwen_tab_scrow = mView.findViewById(R.id.dapei_wenwen_tab_scrow);
    header_title_text = (TextView) mView.findViewById(R.id.header_title_text);
    sjb_follow_massage = mView.findViewById(R.id.sjb_follow_massage);
    more_search_no_result = mView.findViewById(R.id.more_search_no_result);
    try {
      // sjb stays null when another activity hosts the fragment.
      if (getActivity() instanceof SjbMainFragmentActivity) {
        sjb = (SjbMainFragmentActivity) getActivity();
      }

      IntentFilter myIntentFilter = new IntentFilter();
      myIntentFilter.addAction("com.daldavo.receive");
      // A receiver left from an earlier call is unregistered before a new one is made, so only one
      // stays registered at a time.
      if (sjbReceive != null) {
        getActivity().unregisterReceiver(sjbReceive);
      }
      sjbReceive = new SjbReceive() {

        @Override
        public void onReceive(Context context, Intent intent) {
          try {
            // Each broadcast re-reads the app-wide red-dot flag; the intent itself carries no
            // state.
            if (myApplication.myDaldaVo.isDapeiRed()) {
              sjb_follow_massage.setVisibility(View.VISIBLE);
            } else {
              sjb_follow_massage.setVisibility(View.GONE);
            }
          } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
          }
        }
      };
      getActivity().registerReceiver(sjbReceive, myIntentFilter);
    } catch (Exception e) {
      LogUtils.e(e.getMessage(), e);
    }
    // Syncs the dot once now, since the flag may already be set before any broadcast arrives.
    if (myApplication.myDaldaVo.isDapeiRed()) {
      sjb_follow_massage.setVisibility(View.VISIBLE);
    } else {
      sjb_follow_massage.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregisters the receiver registered in setView; mContext is the same activity it was
    // registered with.
    mContext.unregisterReceiver(sjbReceive);
  }

  /**
   * Only looks up the header views. Their content comes from initHeadData after the first load
   * that has all three header objects.
   */
  private void initHeadView() {
    wenwen_head_img1 = (ImageView) mHeaderView.findViewById(R.id.wenwen_head_img1);
    wenwen_head_img2 = (ImageView) mHeaderView.findViewById(R.id.wenwen_head_img2);
    wenwen_head_title = (TextView) mHeaderView.findViewById(R.id.wenwen_head_title);
    wenwen_head_text2 = (TextView) mHeaderView.findViewById(R.id.wenwen_head_text2);
    wenwen_head_test4 = (TextView) mHeaderView.findViewById(R.id.wenwen_head_test4);
    wenwen_head_img2_text = (TextView) mHeaderView.findViewById(R.id.wenwen_head_img2_text);
    wenwen_head_hindview = (LinearLayout) mHeaderView.findViewById(R.id.wenwen_head_hindview);
    wenwen_head_cancle_hind = (RelativeLayout) mHeaderView.findViewById(R.id.wenwen_head_cancle_hind);
    wenwen_head_buttomview = (LinearLayout) mHeaderView.findViewById(R.id.wenwen_head_buttomview);
    wenwen_head_rotate_view = mHeaderView.findViewById(R.id.wenwen_head_rotate_view);
    view_insert_hind = mHeaderView.findViewById(R.id.view_insert_hind);
  }

  /**
   * Fills the header from three JSON objects. Each section is guarded on its own, so a failure in
   * one still lets the next be built. The only caller passes non-null objects for all three.
   */
  private void initHeadData(JSONObject headJsonObject, JSONObject tagsJsonObject, JSONObject promotionsArray) {
    if (headJsonObject != null) {
      try {
        // Featured item: an image plus a title and two counters, all read as strings.
        imageLoader.displayImage(headJsonObject.getString("img"), wenwen_head_img1, options, animateFirstListener);
        wenwen_head_title.setText(headJsonObject.getString("title"));
        wenwen_head_text2.setText(headJsonObject.getString("pv"));
        wenwen_head_test4.setText(headJsonObject.getString("av"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (tagsJsonObject != null) {
      try {
        imageLoader.displayImage(tagsJsonObject.getString("img"), wenwen_head_img2, options, animateFirstListener);
        wenwen_head_img2_text.setText(tagsJsonObject.getString("title"));
        // The collapse button toggles the tag grid. The arrow turns from 90 to 0 degrees when
        // hiding and from 0 to 90 when showing, over 400 ms, and the grid's visibility, together
        // with view_insert_hind, changes only when the fade ends so the fade stays visible.
        wenwen_head_cancle_hind.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            if (wenwen_head_hindview.getVisibility() == View.VISIBLE) {
              Animation scaleAnim = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                  RotateAnimation.RELATIVE_TO_SELF, 0.5f);
              scaleAnim.setDuration(400);
              scaleAnim.setFillAfter(true);
              wenwen_head_rotate_view.startAnimation(scaleAnim);
              Animation outanim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
              outanim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                  wenwen_head_hindview.setVisibility(View.GONE);
                  view_insert_hind.setVisibility(View.GONE);
                }
              });
              wenwen_head_hindview.startAnimation(outanim);

            } else {
              Animation scaleAnim = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                  RotateAnimation.RELATIVE_TO_SELF, 0.5f);
              scaleAnim.setDuration(400);
              scaleAnim.setFillAfter(true);
              wenwen_head_rotate_view.startAnimation(scaleAnim);
              Animation outanim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
              outanim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                  wenwen_head_hindview.setVisibility(View.VISIBLE);
                  view_insert_hind.setVisibility(View.VISIBLE);
                }
              });
              wenwen_head_hindview.startAnimation(outanim);
            }
          }
        });
        // Old rows are removed first so a rebuild does not stack a second grid.
        wenwen_head_hindview.removeAllViews();
        JSONArray tagsrray = null;
        try {
          tagsrray = tagsJsonObject.getJSONArray("tags");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // If the tags array is missing, tagsrray stays null and the outer catch ends this section,
        // leaving the grid empty.
        int tagsLength = tagsrray.length();
        int leangth = 0;
        // The row count is the tag count divided by 4, rounded up: 10 tags give 3 rows, two full
        // and one with 2 tags, while 8 tags give exactly 2.
        if (tagsLength % 4 == 0) {
          leangth = tagsLength / 4;
        } else {
          leangth = tagsLength / 4 + 1;
        }
        for (int i = 0; i < leangth; i++) {
          LinearLayout ll = new LinearLayout(mContext);
          ll.setOrientation(LinearLayout.HORIZONTAL);
          // Vertical padding is scaled from the 640-unit design; horizontal padding is not.
          ll.setPadding(DisplayUtil.dpToPx(14), scaleToScreen(DisplayUtil.dpToPx(6)), DisplayUtil.dpToPx(14),
              scaleToScreen(DisplayUtil.dpToPx(6)));
          // Full rows hold 4 tags with a spacer after the first three only; the final partial row
          // takes the other branch and adds a spacer after every tag.
          if (tagsLength - i * 4 >= 4) {
            for (int j = 0; j < 4; j++) {
              JSONObject itemObject = null;
              int i1 = i * 4 + j;
              try {
                itemObject = tagsrray.getJSONObject(i1);
              } catch (Exception e) {
                e.printStackTrace();
              }
              String titleString = "";
              String idString = "";
              // A tag whose object cannot be read keeps an empty name and id, so its button still
              // fills its slot.
              if (itemObject != null) {
                titleString = itemObject.getString("name");
                idString = itemObject.getString("id");
              }
              final String id = idString;
              final String text = titleString;
              TextView tv = new TextView(mContext);
              tv.setBackgroundResource(R.drawable.corners_button_wenwentop);
              tv.setText(titleString);
              tv.setTextColor(0xff111111);
              tv.setGravity(Gravity.CENTER);
              // Tags are 118 by 46 design units. With the 32-unit spacers, a full row at 1080 px
              // is 4 × 199 + 3 × 54 = 958 px.
              LinearLayout.LayoutParams tvlParams = new LinearLayout.LayoutParams(scaleToScreen(118), scaleToScreen(46));
              tv.setLayoutParams(tvlParams);
              // Each button captures its own name and id and opens the tag screen with them.
              tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(mContext, DapeiCommunityTagActivity.class);
                  intent.putExtra("tag_text", text);
                  intent.putExtra("tag_id", id);
                  startActivity(intent);
                }
              });
              ll.addView(tv);
              if (j != 3) {
                View view = new View(mContext);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(scaleToScreen(32), scaleToScreen(46));
                view.setLayoutParams(viewParams);
                ll.addView(view);
              }
            }
          } else {
            // tagsLength % 4 is never 0 here, since only a final partial row reaches this branch.
            for (int j = 0; j < (tagsLength % 4); j++) {
              JSONObject itemObject = null;
              int i1 = i * 4 + j;
              try {
                itemObject = tagsrray.getJSONObject(i1);
              } catch (Exception e) {
                e.printStackTrace();
              }
              String titleString = "";
              String idString = "";
              if (itemObject != null) {
                titleString = itemObject.getString("name");
                idString = itemObject.getString("id");
              }
              final String id = idString;
              final String text = titleString;
              TextView tv = new TextView(mContext);
              tv.setBackgroundResource(R.drawable.corners_button_wenwentop);
              tv.setText(titleString);
              tv.setTextColor(0xff111111);
              tv.setGravity(Gravity.CENTER);
              LinearLayout.LayoutParams tvlParams = new LinearLayout.LayoutParams(scaleToScreen(118), scaleToScreen(46));
              tv.setLayoutParams(tvlParams);
              tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(mContext, DapeiCommunityTagActivity.class);
                  intent.putExtra("tag_text", text);
                  intent.putExtra("tag_id", id);
                  startActivity(intent);
                }
              });
              ll.addView(tv);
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
    // Promotions come from the object's items array; if that array is missing, the existing
    // promotion rows are left as they are.
    JSONArray promoArray = null;
    try {
      promoArray = promotionsArray.getJSONArray("items");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (promoArray != null) {
      // Each promotion inflates one row that shows its tag in 【】 brackets, followed by its title.
      wenwen_head_buttomview.removeAllViews();
      for (int i = 0; i < promoArray.length(); i++) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.wenwen_promo_innterview, null);
        TextView innter_text1 = (TextView) view.findViewById(R.id.innter_text1);
        TextView innter_text2 = (TextView) view.findViewById(R.id.innter_text2);
        try {
          final String tag = promoArray.getJSONObject(i).getString("tag");
          final String title = promoArray.getJSONObject(i).getString("title");
          String type = promoArray.getJSONObject(i).getString("type");
          innter_text1.setText("【" + tag + "】");
          innter_text2.setText(title);
          // The type picks the click target: web opens the url in a web view and question opens
          // the answer screen with the id. Any other type is shown but does nothing when tapped,
          // and a JSON error stops only that item's setup while its row is still added.
          if (type.equals("web")) {
            final String url = promoArray.getJSONObject(i).getString("url");
            view.setOnClickListener(new OnClickListener() {

              @Override
              public void onClick(View v) {
                try {
                  Intent intent = new Intent(mContext, CommonNoShareWebViewActivity.class);
                  intent.putExtra("title", "【" + tag + "】" + title);
                  intent.putExtra("url", url);
                  startActivity(intent);
                } catch (Exception e) {
                  LogUtils.e(e.getMessage(), e);
                }
              }
            });
          } else if (type.equals("question")) {
            final String extra_string = promoArray.getJSONObject(i).getString("id");
            view.setOnClickListener(new OnClickListener() {

              @Override
              public void onClick(View v) {
                try {
                  Intent mIntent = new Intent(mContext, DapeiCommunityAnswerActivity.class);
                  mIntent.putExtra("req_itemid", extra_string);
                  mIntent.putExtra("req_title", "【" + tag + "】" + title);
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
   * Every fresh load starts at page 1 and bumps loadSeq. Callers decide through onrefresh whether
   * the result replaces the rows.
   */
  private void init() {
    page = 1;// 恢复页码
    loadSeq++;
    try {
      AsyncTaskExecutor.executeConcurrently(new ContentTask("" + System.currentTimeMillis()), new String[]{""});
    } catch (Exception e) {
      LogUtils.e(e.getMessage(), e);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 101 is the request code of the ask screen; a posted question triggers a reload that replaces
    // the rows.
    if (requestCode == 101) {
      getActivity();
      if (Activity.RESULT_OK == resultCode) {
        onrefresh = true;
        init();
        showShortToast("问题发布成功");
      }
    }
  }

  /**
   * Holds the loaded questions, appended a page at a time through the paging base adapter.
   * Positions here are data indexes, without the list's header rows.
   */
  public class CommunityAdapter extends PagingBaseAdapter<QList> {
    /**
     * The column width is 15/32 of the screen, fixed when the adapter is built: a 1080 px screen
     * gives 1080 × 15 / 32 = 506.
     */
    private int image_width = mScreenW * 15 / 32;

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
      // The row id is just the index, so ids shift when a row is deleted.
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Shows the scroll-to-top button once a row at data index 8 or beyond is bound, and hides it
      // when a row below 8 is bound, so it follows the row drawn most recently.
      if (position >= 8 && scroll_to_top.getVisibility() == View.GONE) {
        scroll_to_top.setVisibility(View.VISIBLE);
      } else if (position < 8 && scroll_to_top.getVisibility() == View.VISIBLE) {
        scroll_to_top.setVisibility(View.GONE);
      }
      ViewHolder holder = null;
      // Rows are recycled: their views are looked up once and kept in a ViewHolder stored on the
      // row's tag.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = View.inflate(mContext, R.layout.community_mainlist, null);
        holder.community_head = (RoundImageView) convertView.findViewById(R.id.community_head);
        holder.community_userName = (TextView) convertView.findViewById(R.id.community_userName);
        holder.community_aq = (TextView) convertView.findViewById(R.id.community_aq);
        holder.grade_order = (TextView) convertView.findViewById(R.id.grade_order);
        holder.community_dispose = (TextView) convertView.findViewById(R.id.community_dispose);
        holder.community_ans = (TextView) convertView.findViewById(R.id.community_ans);
        holder.community_time = (TextView) convertView.findViewById(R.id.community_time);
        holder.community_image = (ImageView) convertView.findViewById(R.id.community_image);
        holder.community_delete = (ImageView) convertView.findViewById(R.id.community_delete);
        holder.wenwen_view_insert = convertView.findViewById(R.id.wenwen_view_insert);
        // The spacer's layout params from the inflated layout are saved, so a recycled row can get
        // them back after a tall image changed them.
        holder.wenwen_view_insert_params = holder.wenwen_view_insert.getLayoutParams();
        holder.community_image_bastdapei = (ScaleImageView) convertView.findViewById(R.id.community_image_bastdapei);
        holder.community_insert_relativelayout = (RelativeLayout) convertView
            .findViewById(R.id.community_insert_relativelayout);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      QList qList = null;
      try {
        // A bad position is logged and qList stays null, which skips the block that fills the row.
        qList = getItem(position);
      } catch (Exception e) {
        LogUtils.e(e.getMessage(), e);
      }
      try {
        if (qList != null) {
          int image_height = 0;
          try {
            // Keeps the image's aspect ratio at the fixed column width, multiplying before
            // dividing. With image_width 506, a 600 wide by 800 high image gives 800 * 506 / 600 =
            // 674. A width of "0", or a missing or non-numeric size, is caught and leaves the
            // height at 0.
            image_height = Integer.parseInt(qList.height) * image_width / Integer.parseInt(qList.width);
          } catch (RuntimeException e) {
            e.printStackTrace();
          }
          try {
            // The level sits deep in nested objects; any missing link is caught so the rest of the
            // row still fills.
            holder.grade_order.setText("LV" + qList.user.experience.level);
          } catch (Exception e1) {
            e1.printStackTrace();
          }
          try {
            // Hidden first on every bind, so a recycled row does not keep the best-answer block of
            // another question.
            holder.community_insert_relativelayout.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(qList.best_answer)) {
              holder.community_insert_relativelayout.setVisibility(View.VISIBLE);
              // When the image is taller than about 1.25 times the column width, the spacer
              // becomes 10 wide and a tenth of the image height tall. With width 506 and height
              // 674, 674 − 134 = 540 exceeds 506, so the spacer is 67 high; otherwise the saved
              // params are restored.
              if ((image_height - (image_height / 5)) > image_width) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, (image_height / 10));
                holder.wenwen_view_insert.setLayoutParams(params);
              } else {
                holder.wenwen_view_insert.setLayoutParams(holder.wenwen_view_insert_params);
              }
              // The best-answer image is sized as a square with the screen width on each side.
              holder.community_image_bastdapei.setImageHeight(DapeiWenwenFragment.this.mScreenW);
              holder.community_image_bastdapei.setImageWidth(DapeiWenwenFragment.this.mScreenW);
              imageLoader.displayImage(qList.best_answer, holder.community_image_bastdapei, options,
                  animateFirstListener);
            }
          } catch (Exception e1) {
            e1.printStackTrace();
          }

          // A height of 0 from a failed size parse leaves the image with no height.
          LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(image_width, image_height);
          holder.community_image.setLayoutParams(image_Params);
          imageLoader.displayImage(qList.user.avatar_img_small, holder.community_head, options, animateFirstListener);
          imageLoader.displayImage(qList.big_img, holder.community_image, options, animateFirstListener);
          holder.community_userName.setText(qList.user.display_name);
          holder.community_aq.setText(qList.title);// 问句
          holder.community_dispose.setText(qList.dispose_count + "人看过");
          holder.community_ans.setText(qList.answers_count + "人回答");
          try {
            // Shows a relative time, and falls back to the raw timestamp text when that conversion
            // fails.
            holder.community_time.setText(DateUtils.compareCurrentTime(qList.created_at));
          } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            holder.community_time.setText(qList.created_at);
          }
          try {
            // The delete button appears only on the signed-in user's own questions and is hidden
            // otherwise, which matters because rows are recycled.
            if (qList.user.user_id.equals(myApplication.myDaldaVo.getId())) {
              holder.community_delete.setVisibility(View.VISIBLE);
              final String req_id = qList.id;
              holder.community_delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                  // Asks for confirmation first; the negative button does nothing further.
                  CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(mContext);
                  builer.setTitle("删除提问");
                  builer.setMessage("确定要删除本条提问?");
                  builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Offline, no request is sent and a failure toast is shown at once.
                      if (SjbConstants.IS_ONLINE) {
                        try {
                          // The question id is captured, and its row is removed once the server
                          // confirms.
                          AsyncTaskExecutor.executeConcurrently(new DeleteReqTask("" + System.currentTimeMillis(),
                              req_id), new String[]{AppUrl.getDeleteReq(req_id,
                              myApplication.myDaldaVo.getAccessToken())});
                        } catch (Exception e) {
                          LogUtils.e(e.getMessage(), e);
                        }
                      } else {
                        showLongToast("删除失败,请检查网络连接");
                      }
                    }
                  });

                  builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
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
        final String user_idString = qList.user.user_id;
        final String UserName = qList.user.name;
        // Tapping the avatar opens that user's home page with their id and name.
        holder.community_head.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, OthersHomepageActivity.class);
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

    private class ViewHolder {

      private RoundImageView community_head;
      private TextView community_userName;
      private TextView grade_order;
      private TextView community_aq;
      private TextView community_dispose;
      private TextView community_ans;
      private TextView community_time;
      private ImageView community_image;
      private ImageView community_delete;
      private ScaleImageView community_image_bastdapei;
      private RelativeLayout community_insert_relativelayout;
      private View wenwen_view_insert;
      private ViewGroup.LayoutParams wenwen_view_insert_params;
    }
  }

  /**
   * Fetches one page of questions. It copies loadSeq and page when constructed, so later changes
   * to those fields do not affect a task already made.
   */
  private class ContentTask extends AsyncTask<String, Integer, AskDapeiList> {

    private String name;
    private int seq = loadSeq;
    private int taskPage = page;
    private JSONObject headObject;
    private JSONObject tagsObject;
    private JSONObject promotionsObject;

    public ContentTask(String name) {
      this.name = name;
    }

    @Override
    protected AskDapeiList doInBackground(String... params) {
      AskDapeiList result = null;
      String json = null;
      try {
        try {
          // Five questions per page; the page number is the one captured at creation.
          String path = AppUrl.dapei_asq + "?v=3.9&limit=5&page=" + taskPage;
          // Order is read when the background work runs, not when the task is built; any value
          // other than 1 or 2 adds no order parameter.
          switch (Order) {
            case 0:
              break;
            case 1:
              path += "&order=new";
              break;
            case 2:
              path += "&order=lonely";
              break;
          }
          DLogUtil.syso("搭配问问列表---" + path);
          json = CNHttpHelper.getHttp(path);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // A failed request returns null, which onPostExecute handles like an empty page.
        if (json == null) {
          return null;
        }
        // Jackson maps the list. The same text is then parsed again with org.json for the header
        // objects, each in its own try, so one missing key leaves only that object null.
        result = BaseApplication.getObjectMapper().readValue(json, AskDapeiList.class);
        // 头部数据只在首次加载时解析
        if (is_frist) {
          try {
            headObject = new JSONObject(json).getJSONObject("head");
          } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            tagsObject = new JSONObject(json).getJSONObject("tags");
          } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            promotionsObject = new JSONObject(json).getJSONObject("promotions");
          } catch (Exception e) {
            e.printStackTrace();
          }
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
      return result;
    }

    @Override
    protected void onPostExecute(AskDapeiList result) {
      // A result from before the latest init is dropped whole, including the dialog dismissal; the
      // newer task handles both.
      if (seq != loadSeq) {
        return;
      }
      try {
        // Nothing is touched once the fragment has left its activity.
        if (getActivity() != null) {
          if (loading != null) {
            loading.dismiss();
          }
          // Only an empty load before the header exists swaps the list for the no-result view;
          // once the header is built, an empty page just ends paging.
          if (is_frist && (result == null || result.qList == null || result.qList.size() == 0)) {
            community_list.setVisibility(View.GONE);
            more_search_no_result.setVisibility(View.VISIBLE);
          } else {
            // The header is built once, and only when all three objects came back; otherwise
            // is_frist stays true and the next load tries again.
            if (is_frist && headObject != null && tagsObject != null && promotionsObject != null) {
              is_frist = false;
              initHeadData(headObject, tagsObject, promotionsObject);
            }
            community_list.setVisibility(View.VISIBLE);
            more_search_no_result.setVisibility(View.GONE);
            if (onrefresh) {
              // Old rows are cleared only now that a current result has arrived, so a reload never
              // shows an empty list while it waits.
              adapter.removeAllItems();
              onrefresh = false;
            }
            if (result != null && result.qList != null && result.qList.size() != 0) {
              adapter.addMoreItems(result.qList);
              footerState = true;
            }
            community_list.onRefreshComplete();
            // Fewer than 5 items marks the last page, so paging closes and the footer shows its
            // text. A page of 3 items is still added before footerState goes false.
            if (result == null || result.qList == null || result.qList.size() < 5) {
              footerState = false;
              mFooterView.showText();
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sends the delete request for one question and, on success, removes its row by id.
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
      String json = null;
      try {
        // params[0] is the full delete URL, built from the question id and the access token.
        json = CNHttpHelper.deleteHttp(params[0]);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return json;
    }

    @Override
    protected void onPostExecute(String result) {
      try {
        JSONObject resJsonObject = null;
        try {
          // A null or non-JSON reply leaves resJsonObject null, which leads to the failure toast.
          resJsonObject = new JSONObject(result);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Only a result of "0" removes the row; otherwise the list stays and a failure is shown.
        if (resJsonObject != null && resJsonObject.getString("result").equals("0")) {
          // The row is found by id rather than by position, since the list may have changed after
          // the dialog opened; only the first match is removed.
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
        // Reached when the reply has no result key; no toast is shown then.
        e.printStackTrace();
      }
    }
  }

  /**
   * Scales a length from a 640-unit-wide design to the real screen width. Multiplying before
   * dividing keeps integer precision: on a 1080 px screen, scaleToScreen(118) = 118 * 1080 / 640 = 199.
   */
  private int scaleToScreen(int designPx) {
    return designPx * mScreenW / 640;
  }
}

/*
 * Shows a paged, pull-to-refresh list of questions for the tag passed in the "tag_id" and
 * "tag_text" extras, and lets the user delete their own questions. onCreate builds the views and
 * listeners only when both extras are non-empty, then init resets to page 1 and starts a
 * ContentTask. Reaching the last row bumps page and starts another task, gated by footerState so
 * that only one page request is in flight. ContentTask fetches five questions per page and appends
 * them to CommunityAdapter, which binds each row. The fields page, onrefresh, footerState and
 * refreshCount carry state between the listeners, the tasks and onPostExecute.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.adpter.PagingBaseAdapter;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.AskDapeiList;
import com.daldavo.client.android.entity.AskDapeiList.QList;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搭配家-提问的标签页面
 *
 */

public class DapeiCommunityTagActivity extends BaseActivity {

    /**
     * Pull-to-refresh wrapper. Its inner ListView (list_re) carries the footer, and the adapter is
     * set through the wrapper.
     */
    private PullToRefreshListView community_list;

    private ListView list_re;
    private ImageView scroll_to_top;
    private Context mContext;
    private int mScreenW;

    /**
     * One-based page number sent with each request. init resets it to 1, and the last-item
     * listener increments it before starting the next load.
     */
    private int page = 1;

    /**
     * Set by pull-to-refresh and by the retry view so that the next ContentTask result clears the
     * old rows before adding the new ones. onPostExecute resets it.
     */
    private boolean onrefresh = false;
    /**
     * Incremented by every init. Each ContentTask captures the value when it is constructed, and
     * onPostExecute ignores any result whose captured value no longer matches. A page load started
     * before a refresh therefore cannot append stale rows to the refreshed list.
     */
    private int refreshCount = 0;
    /**
     * True while another page may be requested. The last-item listener clears it when it
     * dispatches a load. onPostExecute sets it again only when a full page of five items came
     * back.
     */
    private boolean footerState = true;
    private CommunityAdapter adapter;
    private LoadingProcessDialog loading;
    private ListViewLodingView mFooterView;
    private BaseApplication myApplication;
    private TextView header_title_text;
    private Intent mIntent;
    private String tag_id;
    private String tag_text;
    private View sjb_left_corner; // 左上角返回
    private View more_search_no_result; // 点击刷新

    /**
     * Reads the tag extras and, if both are present, shows the loading dialog, wires the views and
     * starts the first load. If either extra is missing or empty, nothing is set up and loading,
     * adapter and the view fields stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wenwen_tag);
        mScreenW = DeviceInfoUtil.getDensityWidth(this);
        mContext = this;
        myApplication = (BaseApplication) getApplication();
        mIntent = getIntent();
        try {
            tag_id = mIntent.getStringExtra("tag_id");
            tag_text = mIntent.getStringExtra("tag_text");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both the id (used in the request) and the text (used as the title) must be non-empty, or
        // the screen stays on its bare layout.
        if (StringUtils.isNotEmpty(tag_id) && StringUtils.isNotEmpty(tag_text)) {
            loading = new LoadingProcessDialog(mContext);
            loading.show();
            setView();
            setListener();
            adapter = new CommunityAdapter();
            community_list.setAdapter(adapter);
            init();
        }
    }

    /**
     * Starts a fresh load of page 1. Incrementing refreshCount before the task is built lets the
     * new task capture the new value, which marks every task still running as superseded.
     */
    private void init() {
        page = 1;
        refreshCount++;
        try {
            // The "" argument is ignored, because doInBackground builds its URL from the page and
            // tag_id fields at the moment it runs.
            AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), new String[]{""});
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Looks up the views and adds the loading footer to the inner ListView.
     */
    private void setView() {
        community_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Hidden until the first result arrives. onPostExecute then shows either the list or the
        // retry view.
        community_list.setVisibility(View.INVISIBLE);
        list_re = community_list.getRefreshableView();
        mFooterView = new ListViewLodingView(mContext);
        // The footer is added as not selectable, so taps on it do not reach the item click
        // listener as a question.
        list_re.addFooterView(mFooterView, null, false);
        scroll_to_top = (ImageView) findViewById(R.id.scroll_to_top);
        header_title_text = (TextView) findViewById(R.id.header_title_text);
        header_title_text.setText(tag_text);
        sjb_left_corner = findViewById(R.id.sjb_left_corner);
        more_search_no_result = findViewById(R.id.more_search_no_result);

    }

    /**
     * Wires back, retry, scroll-to-top, item click, pull-to-refresh and load-more. It must run
     * after setView, since it uses the views that setView looks up.
     */
    private void setListener() {

        sjb_left_corner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Retry view shown after an empty first page. When offline it still retries after the
        // toast, and it sets onrefresh so that any rows are replaced rather than appended.
        more_search_no_result.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SjbConstants.IS_ONLINE) {
                    showShortToast("网络有异常，连接网络重新刷新！");
                }
                try {
                    footerState = true;
                    onrefresh = true;
                    loading.show();
                    init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Jumps the list back to the top and hides the button until getView binds a row at
        // position 8 or later again.
        scroll_to_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    community_list.requestFocusFromTouch();
                    scroll_to_top.setVisibility(View.GONE);
                    try {
                        // Turning stack-from-bottom on and then off forces the list to lay out
                        // again from its first row, which returns it to the top.
                        if (!list_re.isStackFromBottom()) {
                            list_re.setStackFromBottom(true);
                        }
                        list_re.setStackFromBottom(false);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                } catch (Exception e1) {
                    LogUtils.e(e1.getMessage(), e1);
                }

            }
        });

        // 条目点击事件，转到问搭配的回答页面
        community_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // One is subtracted to turn the list position into an adapter index, since one
                    // row comes before the first question. A position that maps outside the items
                    // throws and is only logged.
                    QList item = adapter.getItem(position - 1);
                    Intent mIntent = new Intent(mContext, DapeiCommunityAnswerActivity.class);
                    mIntent.putExtra("req_itemid", item.id);
                    mIntent.putExtra("req_title", item.title);
                    startActivity(mIntent);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        });

        // Pull-down refresh works like the retry view but without the loading dialog. The pull
        // indicator is closed by onRefreshComplete in onPostExecute.
        community_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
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
        // 加载更多监听
        community_list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            // The footerState check drops repeated last-item callbacks while a page is loading.
            // The flag is cleared right after dispatch and comes back only after a full page
            // arrives.
            @Override
            public void onLastItemVisible() {
                if (footerState) {
                    mFooterView.showProgress();
                    // page is advanced before the task runs, and the task reads it in the
                    // background. For example, after page 1, the next request asks for page=2.
                    page++;
                    try {
                        AsyncTaskExecutor.executeConcurrently(new ContentTask(
                                String.valueOf(System.currentTimeMillis())), new String[]{""});
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    footerState = false;
                }

            }
        });

    }

    /**
     * 匹配整个屏幕
     */
    private int scaleToScreen(int designPx) {
        // Scales a length given for a 640-wide design to the screen width. With a 1080 screen and
        // designPx 100 this gives 1080*100/640 = 168, since integer division drops the .75.
        return mScreenW * designPx / 640;
    }

    /**
     * Binds question rows from the items list of PagingBaseAdapter. Row layout depends on screen
     * width and on the width and height strings of each question.
     */
    public class CommunityAdapter extends PagingBaseAdapter<QList> {

        /**
         * The question image takes 15/32 of the screen width. With a 1080 screen this is
         * 1080*15/32 = 506, since integer division drops the .25.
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
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QList itemTemp = null;
            ViewHolder Holder = null;
            // The scroll-to-top button follows the row most recently bound: it appears for
            // positions 8 and above and hides for 0 to 7. Scrolling back up therefore hides it as
            // soon as an early row is bound.
            if (position >= 8) {
                if (scroll_to_top.getVisibility() == View.GONE) {
                    scroll_to_top.setVisibility(View.VISIBLE);
                }
            } else if (position < 8) {
                if (scroll_to_top.getVisibility() == View.VISIBLE) {
                    scroll_to_top.setVisibility(View.GONE);
                }
            }
            if (convertView == null) {
                Holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.community_mainlist, null);
                Holder.community_head = (RoundImageView) convertView.findViewById(R.id.community_head);
                Holder.community_userName = (TextView) convertView.findViewById(R.id.community_userName);
                Holder.community_aq = (TextView) convertView.findViewById(R.id.community_aq);
                Holder.grade_order = (TextView) convertView.findViewById(R.id.grade_order);
                Holder.community_dispose = (TextView) convertView.findViewById(R.id.community_dispose);
                Holder.community_ans = (TextView) convertView.findViewById(R.id.community_ans);
                Holder.community_time = (TextView) convertView.findViewById(R.id.community_time);
                Holder.community_image = (ImageView) convertView.findViewById(R.id.community_image);
                Holder.community_delete = (ImageView) convertView.findViewById(R.id.community_delete);
                Holder.wenwen_view_insert = convertView.findViewById(R.id.wenwen_view_insert);
                Holder.community_image_bastdapei = (ScaleImageView) convertView.findViewById(R.id.community_image_bastdapei);
                Holder.community_insert_relativelayout = (RelativeLayout) convertView.findViewById(R.id.community_insert_relativelayout);
                convertView.setTag(Holder);
            } else {
                Holder = (ViewHolder) convertView.getTag();
            }
            try {
                itemTemp = getItem(position);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }

            try {
                if (itemTemp != null) {
                    int image_height = 0;
                    try {
                        // Height is scaled to keep the aspect ratio. A 600x800 image at width 506
                        // gives 506*800/600 = 674. A width of "0", or a missing or non-numeric
                        // value, throws an exception that is caught here and leaves the height
                        // at 0.
                        image_height = image_width * Integer.parseInt(itemTemp.height) / Integer.parseInt(itemTemp.width);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    try {
                        Holder.grade_order.setText("LV" + itemTemp.user.experience.level);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        // The best-answer block is hidden first so that a recycled row never keeps
                        // the block from an earlier question. It is shown again only when
                        // best_answer is non-empty.
                        Holder.community_insert_relativelayout.setVisibility(View.GONE);
                        if (StringUtils.isNotEmpty(itemTemp.best_answer)) {
                            Holder.community_insert_relativelayout.setVisibility(View.VISIBLE);
                            // A spacer is set only for tall images, where the height minus a fifth
                            // of it still exceeds the width. With width 506 and height 674: 674 -
                            // 134 = 540 > 506, so the spacer becomes 10 by 67. A height of 600
                            // gives 480 and leaves the spacer as it was.
                            if (image_height - image_height / 5 > image_width) {
                                LayoutParams image_Params1 = new LayoutParams(10, image_height / 10);
                                Holder.wenwen_view_insert.setLayoutParams(image_Params1);
                            }
                            // The best-answer image is sized as a square of the full screen width.
                            Holder.community_image_bastdapei.setImageHeight(mScreenW);
                            Holder.community_image_bastdapei.setImageWidth(mScreenW);
                            imageLoader.displayImage(itemTemp.best_answer, Holder.community_image_bastdapei, options, animateFirstListener);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // The question image keeps the width computed for the adapter and the scaled
                    // height. The height is 0 when the size strings could not be parsed.
                    LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(
                            image_width, image_height);
                    Holder.community_image.setLayoutParams(image_Params);
                    imageLoader.displayImage(itemTemp.user.avatar_img_small, Holder.community_head,
                            options, animateFirstListener);
                    imageLoader.displayImage(itemTemp.big_img, Holder.community_image, options,
                            animateFirstListener);
                    Holder.community_userName.setText(itemTemp.user.display_name);
                    Holder.community_aq.setText(itemTemp.title);
                    Holder.community_dispose.setText(itemTemp.dispose_count + "人看过");
                    Holder.community_ans.setText(itemTemp.answers_count + "人回答");
                    try {
                        // Shows a time relative to now. If conversion fails, the raw created_at
                        // string is shown instead.
                        Holder.community_time.setText(DateUtils.compareCurrentTime(itemTemp.created_at));
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                        Holder.community_time.setText(itemTemp.created_at);
                    }
                    try {
                        // 判断是否为本人的提问,添加删除按钮
                        if (itemTemp.user.user_id.equals(myApplication.myDaldaVo.getId())) {
                            Holder.community_delete.setVisibility(View.VISIBLE);
                            // req_id is captured per bind, so the dialog deletes the item this
                            // row showed when it was last bound.
                            final String req_id = itemTemp.id;// 提问的id
                            // 处理删除提问
                            Holder.community_delete.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
                                            mContext);
                                    builer.setTitle("删除提问");
                                    builer.setMessage("确定要删除本条提问?");
                                    // The delete runs only when SjbConstants.IS_ONLINE is true.
                                    // The URL built from the question id and access token goes in
                                    // as the task's first parameter, and a failure to start the
                                    // task is only logged.
                                    builer.setPositiveButton("确定",
                                            new android.content.DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    if (SjbConstants.IS_ONLINE) {
                                                        try {
                                                            AsyncTaskExecutor
                                                                    .executeConcurrently(
                                                                            new DeleteReqTask(
                                                                                    String.valueOf(System
                                                                                            .currentTimeMillis()),
                                                                                    req_id),
                                                                            new String[]{AppUrl
                                                                                    .getDeleteReq(
                                                                                            req_id,
                                                                                            myApplication.myDaldaVo
                                                                                                    .getAccessToken())});
                                                        } catch (Exception e) {
                                                            LogUtils.e(e
                                                                    .getMessage(), e);
                                                        }
                                                    } else {
                                                        showLongToast("删除失败,请检查网络连接");
                                                    }
                                                }
                                            });
                                    // Cancel only closes the dialog.
                                    builer.setNegativeButton("取消",
                                            new android.content.DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            });
                                    CustomThemeDialog dialog = builer.create();
                                    dialog.show();
                                }
                            });
                        } else {
                            Holder.community_delete.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Tapping the avatar opens OthersHomepageActivity with the author's id and name as
                // the "UserId" and "UserName" extras.
                final String userId = itemTemp.user.user_id;
                final String userName = itemTemp.user.name;
                Holder.community_head.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, OthersHomepageActivity.class);
                        intent.putExtra("UserId", userId);
                        intent.putExtra("UserName", userName);
                        startActivity(intent);
                    }
                });
            } catch (NumberFormatException e) {
                LogUtils.e(e.getMessage(), e);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            private RoundImageView community_head;
            private TextView community_userName;
            private TextView community_aq;
            private TextView grade_order;
            private TextView community_dispose;
            private TextView community_ans;
            private TextView community_time;
            private ImageView community_delete;
            private ImageView community_image;
            private ScaleImageView community_image_bastdapei;
            private RelativeLayout community_insert_relativelayout;
            private View wenwen_view_insert;
        }
    }

    /**
     * Loads one page of questions for the tag and merges it into the adapter on the UI thread.
     * Results from a task started before the latest init are dropped.
     */
    private class ContentTask extends AsyncTask<String, Integer, AskDapeiList> {
        private String name;
        /**
         * Set by the field initializer when the task is constructed. That value is refreshCount as
         * it stands right after init or at a load-more.
         */
        private int startedAt = refreshCount;

        public ContentTask(String name) {
            this.name = name;
        }

        @Override
        protected AskDapeiList doInBackground(String... params) {
            AskDapeiList dataList = null;
            String result = null;
            try {
                // 加载提问列表数据
                String url = AppUrl.dapei_asq + "?limit=" + 5 + "&page=" + page + "&tag_id=" + tag_id;
                result = CNHttpHelper.getHttp(url);
                // A null response returns null, which onPostExecute treats as an empty page. A
                // parse failure also leaves dataList null.
                if (result == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (result != null) {
                    // The shared ObjectMapper from BaseApplication maps the JSON into
                    // AskDapeiList, whose qList holds the rows.
                    ObjectMapper objectMapper = BaseApplication.getObjectMapper();
                    dataList = objectMapper.readValue(result, AskDapeiList.class);
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return dataList;
        }

        @Override
        protected void onPostExecute(AskDapeiList result) {
            // This task was superseded by a later init, so its result is discarded and none of the
            // shared flags are touched.
            if (startedAt != refreshCount) {
                return;
            }
            try {
                community_list.setVisibility(View.VISIBLE);
                more_search_no_result.setVisibility(View.GONE);
                // On a refresh, the old rows are cleared before the new page is added, so the new
                // first page replaces the list instead of being appended.
                if (onrefresh) {
                    adapter.removeAllItems();
                    onrefresh = false;
                }

                // An empty first page swaps the list for the retry view.
                if (page == 1 && (result == null || result.qList == null || result.qList.size() == 0)
                        && !onrefresh) {
                    community_list.setVisibility(View.GONE);
                    more_search_no_result.setVisibility(View.VISIBLE);
                }
                if (loading != null) {
                    loading.dismiss();
                }
                // The flag is set again only when items arrived. The size check below may clear it
                // at once.
                if (result != null && result.qList != null && result.qList.size() != 0) {
                    adapter.addMoreItems(result.qList);
                    footerState = true;
                }
                // Ends the pull-to-refresh indicator in all cases, including when the page came
                // back empty.
                community_list.onRefreshComplete();
                // A short page means no more pages. For example, 5 items keep loading enabled,
                // while 3 items, null or a parse failure disable it and switch the footer to its
                // text.
                if (result == null || result.qList == null || result.qList.size() < 5) {
                    footerState = false;
                    mFooterView.showText();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the delete request for one question. On success it removes that question from the
     * adapter.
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
                // params[0] is the delete URL built in the confirm dialog. A request failure is
                // printed and yields null.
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
                    // A null or non-JSON reply fails to parse here and leaves jsonObject null, so
                    // nothing is removed and no toast is shown.
                    jsonObject = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    String str = jsonObject.getString("result");
                    // "0" in the result field counts as success. A reply without that field throws
                    // a JSONException, which is caught below.
                    if (str.equals("0")) {
                        // Removes the question by its id, wherever it now sits in the list.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (reqId != null && reqId.equals(adapter.getItem(i).id)) {
                                adapter.removeItem(i);
                                break;
                            }
                        }
                        showShortToast("删除成功");
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


}

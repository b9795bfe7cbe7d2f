/*
 * Shows a paged, scrollable list of Dapei entries for one theme and sub-category, with a header
 * that holds a description, a cover image and a grid of color filters. onCreateView inflates the
 * list and header, findView attaches header, footer and an empty adapter, and init starts
 * GetHeadTask for page 1. Each GetHeadTask response fills the header once, rebuilds the color
 * grid, and appends its parsed items. Reaching the list end fetches the next page, and a color tap
 * clears the list and refetches page 1. The page, color, isLoading, footerState and listGeneration
 * fields are shared by the scroll callbacks, the grid click handler and the tasks, which all run
 * their result handling on the UI thread.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog4;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout1;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as its own scroll listener, so reaching the bottom of the list can start the next page
 * fetch without a separate listener object.
 */
public class DapeiClassVPFragment extends BaseFragment implements
        AbsListView.OnScrollListener, LazyFragmentPagerAdapter.Laziable {

    private BaseApplication myApplication;
    private View mView;
    private View mHeaderView;
    private View scrollToTop;
    private TextView desc;
    private LoadingProcessDialog4 loading;
    /**
     * Sent as the tag_id query parameter of every list request.
     */
    private String theme_id;
    /**
     * Sent as the sub_category_id query parameter of every list request.
     */
    private String sub_id;
    private GridView gridView;
    private ListView listView;
    private View no_View;
    private DapeiListViewAdapter adapter;
    private ListViewFooterLinearLayout1 mFooterView;
    /**
     * True while more pages may exist. It is cleared when a response brings no items and set again
     * when a color tap restarts the list.
     */
    private boolean footerState;
    /**
     * Bumped on every color-grid tap. Each GetHeadTask copies the value when it is built, and a
     * task whose copy no longer matches drops its result. For example, a task built at 0 is still
     * running when the user taps a color (now 1), so its onPostExecute sees 0 != 1 and returns.
     */
    private int listGeneration = 0;
    /**
     * Set just before a fetch starts and cleared when its result arrives. It keeps scroll events
     * from starting a second page fetch while one is in flight.
     */
    private boolean isLoading = false;
    private int totalCount;
    /**
     * Filled from the first response that carries a non-empty colors array and reused by every
     * later grid adapter. The grid therefore never changes after that.
     */
    private JSONArray colorArray;
    /**
     * One flag per color cell, indexed like colorArray. False marks the single selected cell and
     * true means unselected.
     */
    private boolean[] hasView;
    private ImageView imageView;
    private static final String KEY_CONTENT_TITLE = "title";
    private String mContent = "";
    /**
     * Set by onScroll when the last row is on screen and consumed by onScrollStateChanged.
     */
    boolean isLastRow = false;
    /**
     * 1-based page number read by GetHeadTask on its background thread. It is reset to 1 for a new
     * list and increased before each next-page fetch.
     */
    public int page = 1;
    private int count = 0;
    /**
     * Adapter position of the item last opened in the detail screen, so its like data can be
     * updated from the result.
     */
    private int DapeiSelectedPosition = 0;
    /**
     * Index of the chosen color cell, or -1 when no color filter is active.
     */
    private int roundSelectedPosition = -1;
    /**
     * Value string of the chosen color. It is sent with "#" stripped, and an empty string means no
     * color filter and shows the cover image.
     */
    private String color = "";
    private static final String KEY_POSITION = "position";
    private static final String KEY_THEME_ID = "theme_id";
    private static final String KEY_SUB_ID = "sub_id";
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the ids back from the arguments, because fields set directly in newInstance are
        // lost when the system recreates the fragment.
        Bundle args = getArguments();
        if (args != null) {
            theme_id = args.getString(KEY_THEME_ID);
            sub_id = args.getString(KEY_SUB_ID);
        }
        // Restores the saved title string written by onSaveInstanceState.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT_TITLE)) {
            mContent = savedInstanceState.getString(KEY_CONTENT_TITLE);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a parent container no view is built, and nothing is fetched.
        if (container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.dapei_class_listview, null);
        // Inflated on its own so findView can attach it as a non-selectable list header.
        mHeaderView = inflater.inflate(R.layout.dapei_class_pagehead, null);
        ViewUtils.inject(this, mView);
        ViewUtils.inject(mHeaderView);
        listView = (ListView) mView.findViewById(R.id.class_listView);
        no_View = mView.findViewById(R.id.more_search_no_result);
        scrollToTop = mView.findViewById(R.id.scroll_to_top);
        // Hides the button and flips stack-from-bottom on and back off, which makes the ListView
        // lay itself out again from the first row.
        scrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 置顶
                scrollToTop.setVisibility(View.GONE);
                try {
                    if (!listView.isStackFromBottom()) {
                        listView.setStackFromBottom(true);
                    }
                    listView.setStackFromBottom(false);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        });
        listView.setOnScrollListener(this);
        // Must be set before init, because GetHeadTask reads the access token from it.
        myApplication = (BaseApplication) getActivity().getApplication();
        // findView must run first: it creates the adapter and footer that the first GetHeadTask
        // result fills.
        findView();
        init();
        return mView;

    }

    /**
     * Stores the chosen theme id and sub id both in fields and in the argument bundle. For
     * example, categoryStr {"a","b"} with position 1 gives theme_id "b".
     */
    public static Fragment newInstance(String[] categoryStr, int position,
                                       String sub_id) {
        DapeiClassVPFragment f = new DapeiClassVPFragment();
        f.theme_id = categoryStr[position];
        f.sub_id = sub_id;
        Bundle b = new Bundle(1);
        b.putInt(KEY_POSITION, position);
        b.putString(KEY_THEME_ID, categoryStr[position]);
        b.putString(KEY_SUB_ID, sub_id);
        f.setArguments(b);
        return f;
    }

    private void findView() {
        gridView = (GridView) mHeaderView.findViewById(R.id.class_head_gridView);
        desc = (TextView) mHeaderView.findViewById(R.id.dapei_class_pagehead_desc);
        imageView = (ImageView) mHeaderView.findViewById(R.id.class_head_imageView);
        desc.setText("");
        mFooterView = new ListViewFooterLinearLayout1(getActivity());
        // Header and footer are attached before setAdapter, an order older ListView versions
        // require, and both are passed as not selectable.
        listView.addHeaderView(mHeaderView, null, false);
        listView.addFooterView(mFooterView, null, false);
        footerState = true;
        ArrayList<Dapei> dape = new ArrayList<Dapei>();
        // The adapter wraps this empty list and mutates it in place as pages arrive.
        adapter = new DapeiListViewAdapter(dape);
        listView.setAdapter(adapter);
        // While a finger moves inside the color grid, the grid asks the ListView not to intercept
        // the gesture, so the grid keeps its own scrolling. Up or cancel hands control back.
        // Returning false lets the grid still handle the event itself.
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE:
                        listView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        listView.requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return false;
            }

        });


    }

    /**
     * Starts the first page with a blocking progress dialog. GetHeadTask.onPostExecute dismisses
     * it.
     */
    private void init() {// 调用服务器，获得第一页的数据
        page = 1;
        try {
            loading = new LoadingProcessDialog4(getActivity());
            loading.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Marked before execution so no scroll event can start a parallel fetch. It is reset
            // if execution throws, so paging is not stuck.
            isLoading = true;
            AsyncTaskExecutor.executeConcurrently(new GetHeadTask(String.valueOf(System.currentTimeMillis())), "");
        } catch (Exception e) {
            isLoading = false;
            LogUtils.e(e.getMessage(), e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT_TITLE, mContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 300 carries a like id and likes count for the item opened in the detail
        // screen, stored at DapeiSelectedPosition. A missing intent or a bad position throws and
        // is only logged.
        switch (resultCode) {
            case 300:

                    try {

                        String like_id = data.getStringExtra("LikeId");

                        String like_count = data.getStringExtra("LikesCount");
                        adapter.setLikeId(DapeiSelectedPosition, like_id, like_count);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        try {
                            LogUtils.e(e.getMessage(), e);
                        } catch (Exception e1) {
                            LogUtils.e(e1.getMessage(), e1);
                        }
                    }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only after the last row has been seen and the finger is not
        // dragging, so idle or fling settles it. It also needs more pages to exist and no fetch in
        // flight.
        if (isLastRow && (scrollState != SCROLL_STATE_TOUCH_SCROLL)) {
            if (footerState && !isLoading) {
                // Increased before the task starts, because doInBackground reads page when it
                // builds the request.
                page++;
                mFooterView.setState(2);
                // Cleared so another fetch needs the end of the list to be reached again.
                isLastRow = false;
                try {
                    isLoading = true;
                    AsyncTaskExecutor.executeConcurrently(new GetHeadTask(String.valueOf(System.currentTimeMillis())), "");
                } catch (Exception e) {
                    isLoading = false;
                    LogUtils.e(e.getMessage(), e);
                }
            }

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The counts include header and footer rows. For example, with 1 header, 10 items and 1
        // footer, totalItemCount is 12, and firstVisibleItem 5 plus 7 visible rows reaches 12, so
        // the last row is showing.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount > 1) {
            isLastRow = true;
        }

    }

    /**
     * Owns the item list passed to its constructor. addItems and addItem append without
     * refreshing, so callers must call notifyDataSetChanged themselves, as GetHeadTask does.
     */
    class DapeiListViewAdapter extends BaseAdapter {

        private ArrayList<Dapei> items;

        public DapeiListViewAdapter(ArrayList<Dapei> mDapeiItems) {
            this.items = mDapeiItems;
        }

        /**
         * Refreshes only when something was removed. It runs before a filtered reload so stale
         * rows vanish at once.
         */
        public void clean() {
            if (!items.isEmpty()) {
                items.clear();
                DapeiListViewAdapter.this.notifyDataSetChanged();
            }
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
            // The id is the position itself, so ids change when items are replaced or cleared.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Toggles the scroll-to-top button by the adapter position being bound, which does not
            // count the header. Binding a row past index 12 shows it, and binding row 12 or
            // earlier, as when scrolling back up, hides it.
            if (position > 12) {
                if (scrollToTop.getVisibility() == View.GONE) {
                    scrollToTop.setVisibility(View.VISIBLE);
                }
            } else if (position <= 12) {
                if (scrollToTop.getVisibility() == View.VISIBLE) {
                    scrollToTop.setVisibility(View.GONE);
                }
            }
            ListViewHolder listviewItem;
            // Recycled rows reuse the holder stored in their tag instead of looking the child
            // views up again.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.listview_item_dapei, null);
                listviewItem = new ListViewHolder();
                listviewItem.listItemDapeiImg = (ScaleImageView) convertView
                        .findViewById(R.id.list_item_dapei_img);
                listviewItem.listItemDapeiUserAvatar = (CircleImageView) convertView
                        .findViewById(R.id.list_item_dapei_userAvatar);
                listviewItem.listItemDapeiUsername = (TextView) convertView
                        .findViewById(R.id.list_item_dapei_username);
                listviewItem.listItemDapeiLike = (TextView) convertView
                        .findViewById(R.id.list_item_dapei_like);
                listviewItem.listItemDapeiLikeImg = (ImageButton) convertView
                        .findViewById(R.id.list_item_dapei_like_img);
                convertView.setTag(listviewItem);
            } else {
                listviewItem = (ListViewHolder) convertView.getTag();
            }
            Dapei dds = items.get(position);
            // The first entry of the large image list sets the row's scaled image size, parsed
            // from trimmed width and height strings. The list must be non-empty and both strings
            // numeric.
            listviewItem.listItemDapeiImg.setImageWidth(Integer.parseInt(dds.getImg_urls_large().get(0).getWidth().trim()));
            listviewItem.listItemDapeiImg.setImageHeight(Integer.parseInt(dds.getImg_urls_large().get(0).getHeight().trim()));
            // New listeners are attached on every bind so a recycled row always acts on the item
            // it now shows.
            listviewItem.listItemDapeiImg.setOnClickListener(new DapeiListListener(position));
            listviewItem.listItemDapeiUserAvatar
                    .setOnClickListener(new UserAvatarDapeiListListener(dds.getUser().getUser_id(), dds.getUser().getName()));
            imageLoader.displayImage(dds.getImg_urls_large().get(0).getImg_url(), listviewItem.listItemDapeiImg, options, animateFirstListener);
            imageLoader.displayImage(dds.getUser().getAvatar_img_small(), listviewItem.listItemDapeiUserAvatar, options, animateFirstListener);
            listviewItem.listItemDapeiUsername.setText(dds.getUser().getDisplay_name());
            listviewItem.listItemDapeiLike.setText(dds.getLikes_count());
            // The listener gets the likes count as it is at bind time and parses it once.
            listviewItem.listItemDapeiLikeImg.setOnClickListener(new LikeListener(position, listviewItem.listItemDapeiLikeImg, listviewItem.listItemDapeiLike, dds.getLikes_count()));
            try {
                // A like id of "0" means the user has not liked this item. Any other value is the
                // id the unlike request deletes.
                if (!items.get(position).getLike_id().equals("0")) {
                    listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_like_btn);
                } else {
                    listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return convertView;
        }


        /**
         * Handles the like button of one row. It changes the count locally first and then sends
         * the request, and the task undoes the change if the server refuses.
         */
        class LikeListener implements View.OnClickListener {
            int position;
            ImageButton btnLike;
            TextView dapeiLikeCount;
            /**
             * Parsed once from the bound string and changed on each click. A later rebind creates
             * a new listener with the model's current value.
             */
            int count;

            public LikeListener(int position, ImageButton btnLike,
                                TextView dapeiLikeCount, String count) {
                this.position = position;
                this.btnLike = btnLike;
                this.dapeiLikeCount = dapeiLikeCount;
                this.count = Integer.parseInt(count.trim());
            }

            public void onClick(View v) {
                try {
                    // Disabled until the request's onPostExecute or a failure path enables it
                    // again, which blocks double submissions.
                    btnLike.setEnabled(false);
                    if (myApplication.myDaldaVo.isAccessTokenExist()) {// 判断是否为已登录或者已经保存TOKEN
                        // 加载TOKEN
                        String token = myApplication.myDaldaVo.getAccessToken();
                        // Like path: the count goes up on screen and in the model before the POST.
                        // For example, 5 becomes 6 at once, and LikeTask takes the model back to 5
                        // if the server answers result 1 or nothing.
                        if (items.get(position).getLike_id().equals("0")) {
                            String url = "http://api.example:8080/social/likes.json?token="
                                    + token;
                            String jr = generateJsonRequest(items.get(position)
                                    .getDapei_id());
                            count++;
                            dapeiLikeCount.setText(count + "");
                            items.get(position).setLikes_count(count + "");
                            // 心跳执行完毕更新按钮
                            btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
                            // The background is set both before and after the heartbeat animation,
                            // so the liked look stays once it ends.
                            Animation heartbeatLike = AnimationUtils.loadAnimation(getActivity(), R.anim.heartbeat_like);
                            heartbeatLike.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }
                            });
                            btnLike.startAnimation(heartbeatLike);
                            try {
                                // POSTs the JSON body from generateJsonRequest. On success
                                // LikeTask stores the new like id in the model.
                                AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System.currentTimeMillis()), position, btnLike), url, jr);
                            } catch (Exception e) {
                                btnLike.setEnabled(true);
                                LogUtils.e(e.getMessage(), e);
                            }
                        } else {
                            // Unlike path: the stored like id selects the record to delete, and
                            // the count drops by one first.
                            String url = "http://api.example:8080/social/likes/"
                                    + items.get(position).getLike_id()
                                    + ".json?token=" + token;
                            count--;
                            dapeiLikeCount.setText(count + "");
                            items.get(position).setLikes_count(count + "");
                            // 心跳执行完毕更新按钮
                            btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
                            Animation heartbeatLike = AnimationUtils.loadAnimation(getActivity(), R.anim.heartbeat_like);
                            heartbeatLike.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }
                            });
                            btnLike.startAnimation(heartbeatLike);
                            try {
                                // Sends a DELETE to the like's URL. On success UnLikeTask sets the
                                // model's like id back to "0".
                                AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis()), position, btnLike), url);
                            } catch (Exception e) {
                                btnLike.setEnabled(true);
                                LogUtils.e(e.getMessage(), e);
                            }
                        }
                    } else {
                        // Without a saved token, the button is enabled again and the login screen
                        // is opened.
                        btnLike.setEnabled(true);
                        showShortToast("尚未登录");
                        getActivity().startActivity(new Intent(getActivity(),
                                LoginActivity.class));
                    }
                } catch (Exception e) {
                    btnLike.setEnabled(true);
                    LogUtils.e(e.getMessage(), e);
                }
            }

        }

        /**
         * Posts a like in the background. params[0] is the URL and params[1] is the JSON body. The
         * result handler reconciles the model with the server's answer.
         */
        private class LikeTask extends AsyncTask<String, Integer, String> {
            private String name;
            int position;
            private View view;

            public LikeTask(String name, int p, View view) {
                this.name = name;
                this.position = p;
                this.view = view;
            }

            @Override
            protected String doInBackground(String... params) {
                return HttpJSONParse.connectionForPostResult(
                        params[0], params[1]);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {

                        // result 0 saves the server's like.id, so the next click on this row takes
                        // the unlike path. result 1 undoes the local increment and shows the
                        // server's error text. Other result values leave the model as it is.
                        int resultInt = new JSONObject(result).getInt("result");
                        if (resultInt == 0) {
                            // 0的话就是成功
                            String id = new JSONObject(result)
                                    .getJSONObject("like").getString("id");
                            items.get(position).setLike_id(id);
                            showShortToast("已加入收藏");
                        } else if (resultInt == 1) {
                            // 1的话是失败
                            Dapei d = items.get(position);
                            d.setLikes_count((Integer.parseInt(d.getLikes_count().trim()) - 1) + "");
                            DapeiListViewAdapter.this.notifyDataSetChanged();
                            showShortToast(new JSONObject(result).getString("error"));

                        }

                    } else {
                        // No response undoes the local increment. The like id stays "0", so the
                        // next click tries to like again.
                        Dapei d = items.get(position);
                        d.setLikes_count((Integer.parseInt(d.getLikes_count().trim()) - 1) + "");
                        DapeiListViewAdapter.this.notifyDataSetChanged();
                    }
                    // Every path ends with the button enabled again, including a malformed JSON
                    // response.
                    view.setEnabled(true);
                } catch (JSONException e) {
                    view.setEnabled(true);
                    LogUtils.e(e.getMessage(), e);
                }
            }

        }

        /**
         * Deletes a like in the background using params[0] as the URL, and mirrors LikeTask with
         * the opposite count correction.
         */
        private class UnLikeTask extends AsyncTask<String, Integer, String> {
            private String name;
            int position;
            private View view;

            public UnLikeTask(String name, int p, View view) {
                this.name = name;
                this.position = p;
                this.view = view;
            }

            @Override
            protected String doInBackground(String... params) {
                return HttpJSONParse.connectionForDeleteResult(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result != null) {
                        int resultInt = new JSONObject(result).getInt("result");
                        // result 0 resets the like id to "0", so the row counts as not liked.
                        // result 1 or no response adds back the one taken off locally.
                        if (resultInt == 0) {
                            // 0的话就是成功
                            items.get(position).setLike_id("0");
                            showShortToast("收藏已取消");

                        } else if (resultInt == 1) {
                            // 1的话是失败
                            Dapei d = items.get(position);
                            d.setLikes_count((Integer.parseInt(d.getLikes_count().trim()) + 1) + "");
                            DapeiListViewAdapter.this.notifyDataSetChanged();
                            showShortToast(new JSONObject(result).getString("error"));
                        }

                    } else {
                        Dapei d = items.get(position);
                        d.setLikes_count((Integer.parseInt(d.getLikes_count().trim()) + 1) + "");
                        DapeiListViewAdapter.this.notifyDataSetChanged();
                    }
                    view.setEnabled(true);
                } catch (JSONException e) {
                    view.setEnabled(true);
                    LogUtils.e(e.getMessage(), e);
                }
            }

        }

        /**
         * Builds the POST body {"like":{"target_type":"Item","target_id":<itemId>}} from the
         * item's Dapei id.
         */
        private String generateJsonRequest(String itemId) {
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
         * Opens the tapped author's homepage, passing the author's id and name as UserId and
         * UserName extras.
         */
        class UserAvatarDapeiListListener implements View.OnClickListener {

            private String User_id;
            private String UserName;

            public UserAvatarDapeiListListener(String User_id, String UserName) {
                this.User_id = User_id;
                this.UserName = UserName;
            }

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), OthersHomepageActivity.class);
                intent.putExtra("UserId", User_id);
                intent.putExtra("UserName", UserName);
                startActivity(intent);


            }

        }

        class DapeiListListener implements View.OnClickListener {

            private int position;

            public DapeiListListener(int position) {
                this.position = position;
            }


            @Override
            public void onClick(View v) {
                // Records the position in the fragment so onActivityResult, on code 300, can
                // update this same item's like data.
                DapeiSelectedPosition = position;
                Intent intent = new Intent(getActivity(),
                        DeployDetailFragmentActivity.class);
                intent.putExtra("Position", position);
                Bundle bundle = new Bundle();
                // The cast requires Dapei to be Serializable, or the tap throws a
                // ClassCastException.
                bundle.putSerializable("Dapei", (Serializable) items.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }

        }

        public void addItem(Dapei item) {
            items.add(item);
        }

        public void addItems(ArrayList<Dapei> items) {
            this.items.addAll(items);
        }

        // 更新指定位置的收藏ID和收藏数
        public void setLikeId(int position, String LikeId, String LikesCount) {
            // Updates the model only. onActivityResult calls notifyDataSetChanged right after.
            items.get(position).setLike_id(LikeId);
            items.get(position).setLikes_count(LikesCount);
        }

        public String getItemsId(int position) {
            return items.get(position).getDapei_id();
        }

        /**
         * 替换指定位置的搭配并刷新列表
         */
        public void UpdatePosition(int position, Dapei dapei) {
            items.set(position, dapei);
            this.notifyDataSetChanged();
        }

        private final class ListViewHolder {
            CircleImageView listItemDapeiUserAvatar;
            ScaleImageView listItemDapeiImg;
            TextView listItemDapeiUsername, listItemDapeiLike;
            ImageButton listItemDapeiLikeImg;
        }
    }

    /**
     * Fetches one page for the current theme, sub-category, color and page number. It then updates
     * the header, grid and list, or shows the empty view.
     */
    private class GetHeadTask extends AsyncTask<String, Integer, String> {
        private GetHeadGridAdapter headAdapter;
        private String name;
        /**
         * Field initializers run when the task is built on the UI thread, so this holds the
         * generation current at that moment.
         */
        private final int generation = listGeneration;

        public GetHeadTask(String name) {
            this.name = name;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                // The fields are read when the background thread runs, not when the task was
                // built. The color's "#" is stripped, and an empty color sends no filter value.
                // Any failure returns null.
                String color1 = color.replace("#", "");
                result = HttpJSONParse
                        .connectionForResult("http://api.example:8080/dapeis/by_item.json?tag_id="
                                + theme_id
                                + "&page="
                                + page
                                + "&color="
                                + color1
                                + "&sub_category_id="
                                + sub_id
                                + "&token="
                                + myApplication.myDaldaVo
                                .getAccessToken());
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A result from before a color tap is dropped. The newer task owns isLoading and the
            // dialog.
            if (generation != listGeneration) {
                return;
            }
            isLoading = false;
            try {
                if (loading != null)
                    loading.dismiss();
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }

            JSONObject jsonObject = null;
            JSONArray dapeiArray = null;
            ArrayList<Dapei> mDapei = new ArrayList<Dapei>();
            try {
                // A null result makes this throw, so the catch below logs it and jsonObject stays
                // null. The cover and item steps are then skipped, and the footer check ends
                // paging.
                jsonObject = new JSONObject(result);
                try {
                    // The description is set only while it is still empty. It comes from tag.desc,
                    // where tag is itself a JSON string, and the view is hidden if it stays empty.
                    if (desc.getText().equals(""))
                        desc.setText(new JSONObject(jsonObject.getString("tag"))
                                .getString("desc"));
                    if (desc.getText().equals(""))
                        desc.setVisibility(View.GONE);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }

                try {
                    // Colors are read only until a non-empty array has been seen. A response
                    // without colors hides the list, shows the empty view, and returns before any
                    // items are added.
                    if (colorArray == null || colorArray.length() == 0) {
                        colorArray = jsonObject.getJSONArray("colors");
                        if (colorArray == null || colorArray.length() == 0) {
                            listView.setVisibility(View.GONE);
                            no_View.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            no_View.setVisibility(View.GONE);
                            // All cells start unselected.
                            hasView = new boolean[colorArray.length()];
                            for (int i = 0; i < colorArray.length(); i++) {
                                hasView[i] = true;
                            }
                        }
                    }
                    // The grid adapter and click listener are rebuilt on every response but share
                    // colorArray and hasView, so the current selection survives the rebuild.
                    headAdapter = new GetHeadGridAdapter(colorArray);
                    gridView.setAdapter(headAdapter);
                    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Tapping a new cell selects it, shows that color's image and filters
                            // by its value. Tapping the selected cell again clears the filter. For
                            // example, tapping 2 sets roundSelectedPosition to 2, and tapping 2
                            // again sets it back to -1 with color "".
                            if (roundSelectedPosition != position) {
                                headAdapter.setBgColor(position);
                                String img_url = null;
                                try {
                                    img_url = new JSONObject(colorArray
                                            .getString(position))
                                            .getString("img_url");
                                    color = new JSONObject(colorArray
                                            .getString(position))
                                            .getString("value");
                                    page = 1;
                                } catch (Exception e) {
                                    LogUtils.e(e.getMessage(), e);
                                }

                                if (img_url != null) {
                                    try {
                                        imageLoader.displayImage(
                                                img_url,
                                                imageView, options, animateFirstListener);
                                    } catch (Exception e) {
                                        LogUtils.e(e.getMessage(), e);
                                    }

                                }

                                roundSelectedPosition = position;
                            } else {
                                roundSelectedPosition = -1;
                                color = "";
                                page = 1;
                                headAdapter.setBgColorNone();
                            }
                            try {
                                if (loading != null)
                                    loading.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Invalidates any task still in flight, clears the list and
                                // restarts paging from page 1 under the new filter.
                                listGeneration++;
                                footerState = true;
                                isLoading = true;
                                adapter.clean();
                                AsyncTaskExecutor.executeConcurrently(new GetHeadTask(String.valueOf(System.currentTimeMillis())), "");
                            } catch (Exception e) {
                                isLoading = false;
                                LogUtils.e(e.getMessage(), e);
                            }
                        }
                    });

                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            try {
                // The cover image from the covel object is shown only without a color filter. With
                // a filter, the tap has already shown that color's image.
                if (StringUtils.isEmpty(color)){
                    String img_url = new JSONObject(jsonObject.getString("covel")).getString("img_url");
                    if (img_url != null) {
                        try {
                            imageLoader.displayImage(img_url, imageView, options, animateFirstListener)
                            ;
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage(), e);
                        }

                    }

                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            if (jsonObject != null)
                try {
                    // The dapeis array is parsed by Gson into Dapei objects and appended, so pages
                    // build up in request order.
                    dapeiArray = jsonObject.getJSONArray("dapeis");
                    Type listType = new TypeToken<ArrayList<Dapei>>() {
                    }.getType();
                    Gson gson = new Gson();
                    mDapei = gson.fromJson(dapeiArray.toString(), listType);
                    adapter.addItems(mDapei);
                    adapter.notifyDataSetChanged();

                } catch (JsonSyntaxException e) {
                    LogUtils.e(e.getMessage(), e);
                } catch (JSONException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            // An empty or missing page ends paging. For example, if page 3 returns an empty list,
            // the footer switches to state 0 and no further scroll fetch runs until a color tap
            // sets footerState again.
            if (dapeiArray == null || mDapei.size() == 0) {
                mFooterView.setState(0);
                footerState = false;

            }
        }

    }

    /**
     * Shows one cell per colorArray entry. getItem returns the position, and selection is read
     * from the fragment's hasView flags.
     */
    class GetHeadGridAdapter extends BaseAdapter {

        private JSONArray jsonArray;

        GetHeadGridAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"NewApi", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GetHeadGridAdapter.ViewHolder holder = null;
            if (convertView == null) {
                holder = new GetHeadGridAdapter.ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.dapei_class_color_item, null);
                holder.color_icon = (ImageView) convertView
                        .findViewById(R.id.color_icon);
                holder.view = convertView.findViewById(R.id.press);
                convertView.setTag(holder);
            } else {
                holder = (GetHeadGridAdapter.ViewHolder) convertView.getTag();
            }
            JSONObject jsonObject = null;
            try {
                // The cell background comes from the entry's value through Color.parseColor. A
                // missing or unparsable value falls back to white.
                jsonObject = new JSONObject(jsonArray.getString(position));
                if (jsonObject != null)
                    holder.color_icon.setBackgroundColor(Color
                            .parseColor(jsonObject
                                    .getString("value")));
            } catch (Exception e) {
                try {
                    holder.color_icon.setBackgroundColor(Color.WHITE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
            try {
                img_url = jsonObject.getString("img_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Every cell gets the normal background first, because recycled views keep their
                // old one. Then the cell whose hasView flag is false gets the selected background.
                holder.view.setBackgroundResource(R.drawable.dapei_class_bg);
                if (!hasView[position]) {
                    holder.view.setBackgroundResource(R.drawable.dapei_class_bgse);
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView color_icon;
            private View view;
        }

        String img_url;

        /**
         * Keeps a single selection by marking every flag unselected and then clearing only the
         * tapped index.
         */
        private void setBgColor(int position) {
            for (int i = 0; i < hasView.length; i++) {
                hasView[i] = true;
            }
            hasView[position] = false;
            this.notifyDataSetChanged();
        }

        /**
         * Clears the selection and puts the first color entry's image, not the cover, into the
         * header image view.
         */
        public void setBgColorNone() {
            for (int i = 0; i < hasView.length; i++) {
                hasView[i] = true;
            }
            try {
                imageLoader.displayImage(new JSONObject(jsonArray
                                .getString(0)).getString("img_url"),
                        imageView, options, animateFirstListener);

            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            this.notifyDataSetChanged();

        }
    }

}

/*
 * Lists the shops of one brand page by page and loads the next page when the user scrolls to the
 * end of the list. onCreate builds an empty adapter with a footer view, reads the brand id, the
 * city and the token if one exists, then starts the first ContentTask. The scroll callbacks mark
 * when the last row is visible and, once scrolling is no longer a finger drag, request the
 * following page. footerState gates those requests: it is false while a request is running or
 * after an empty or null page, and true after a page that added shops. Tapping a row opens
 * ShopDetailActivity for that shop.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Storing;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.RoundImageView;

import java.util.ArrayList;

/**
 * 这是品牌详情更多店铺的activity
 */
public class MoreShopActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.sjb_left_corner)
    private View mNavBackBtn;
    private ListViewFooterLinearLayout mFooterView;
    private String id;
    private BaseApplication myApplication;
    private String cityId, brandId, token;
    /**
     * Fixed coordinates sent with every request; nothing shown here changes them.
     */
    private double lng = 121.27, lat = 31.13;
    private BrandDetailsListViewAdapter shopListAdapter;
    private boolean footerState, isLastRow = false;
    private LoadingProcessDialog loading;
    /**
     * Page number for the next request, starting at 1 and increased before each further request.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_shop);
        ViewUtils.inject(this);
        loading = new LoadingProcessDialog(this);
        // The dialog stays up until the first response arrives; every later response calls dismiss
        // on it again.
        loading.show();
        myApplication = (BaseApplication) this.getApplication();
        try {
            // The adapter must exist before any request starts, because onPostExecute appends into
            // it.
            initShopList();

            Intent intent = getIntent();
            try {
                brandId = intent.getStringExtra("brandId");
            } catch (Exception ex) {

            }

            cityId = myApplication.getCity();
            // The token is read only when one exists; otherwise token stays null.
            if (myApplication.myDaldaVo.isAccessTokenExist()) {
                token = myApplication.myDaldaVo.getAccessToken();
            }
            String url = "http://www.storeguide.example:8080/brand_admin/brands/" + brandId
                    + "/brand_shops.json?city_id=" + cityId + "&lng=" + lng + "&lat=" + lat + "&page=" + page + "&token=" + token;

            // The URL becomes params[0] of doInBackground; the task is started through the
            // project's executeConcurrently helper.
            AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System
                    .currentTimeMillis())), url);
            // Closes the paging gate so scrolling cannot start a second request before this one
            // answers.
            footerState = false;
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void initShopList() {
        try {
            ArrayList<Storing> items = new ArrayList<Storing>();
            shopListAdapter = new BrandDetailsListViewAdapter(items);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        ListView listView = (ListView) findViewById(R.id.common_listview);
        mFooterView = new ListViewFooterLinearLayout(this);
        listView.setOnScrollListener(this);
        // The footer is added before setAdapter, which older Android versions require, and the
        // false makes it unselectable.
        listView.addFooterView(mFooterView, null, false);
        footerState = true;
        listView.setAdapter(shopListAdapter);
    }

    @OnClick(R.id.cancelButton)
    public void cancelButtonClick(View v) {
        finish();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // totalItemCount includes the footer, e.g. first 5 + visible 5 == total 10 sets the flag;
        // the "> 1" keeps a list that holds only the footer from counting as the end.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
            isLastRow = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到底部且不在拖动时加载下一页
        if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                && footerState) {
            // Puts the footer into state 2 while the next page loads; onPostExecute switches it to
            // state 0 when a page comes back empty.
            mFooterView.setState(2);
            try {
                // The page advances before the request, e.g. from 1 to 2, and is not rolled back
                // if the request fails.
                page += 1;
                String url = "http://www.storeguide.example:8080/brand_admin/brands/" + brandId
                        + "/brand_shops.json?city_id=" + cityId + "&lng=" + lng + "&lat=" + lat + "&page=" + page + "&token=" + token;

                AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System
                        .currentTimeMillis())), url);
                footerState = false;
            } catch (Exception e) {

            }
            // Cleared so a further load needs another scroll that reaches the bottom.
            isLastRow = false;
        }
    }

    class BrandDetailsListViewAdapter extends BaseAdapter {

        private ArrayList<Storing> items;

        private int addCount = 1;

        public BrandDetailsListViewAdapter(ArrayList<Storing> items) {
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

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                // A row layout is inflated only when no recycled view is supplied; a recycled row
                // keeps its old views and only their contents are replaced.
                view = getLayoutInflater().inflate(R.layout.branddetails_new_item, null);
            }
            final RoundImageView logo = (RoundImageView) view.findViewById(R.id.list_item_search_shop_logo);
            final TextView tv1 = (TextView) view.findViewById(R.id.list_item_search_shop_tv0);
            final TextView tv2 = (TextView) view.findViewById(R.id.list_item_search_shop_tv2);
            try {
                imageLoader.displayImage(items.get(position).getImg_sqr_small(), logo, MoreShopActivity.this.options, animateFirstListener);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            tv1.setText(items.get(position).getName());
            tv2.setText(items.get(position).getAddress());

            String distance = items.get(position).getDistance();
            TextView tv3 = (TextView) view.findViewById(R.id.list_item_search_shop_tv3);
            // A distance of "-1" or an empty string hides the field; INVISIBLE still keeps its
            // space in the row layout.
            if (distance.equals("-1") || distance.equals("")) {
                tv3.setVisibility(view.INVISIBLE);
            } else {
                tv3.setVisibility(View.VISIBLE);
                tv3.setText(distance);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The shop is passed whole as a Serializable under "Store", along with
                        // "Come" set to 1 and the row index under "Position".
                        bundle.putSerializable("Store", (Storing) shopListAdapter.getItem(position));
                        intent.putExtra("Come", 1);
                        intent.setClass(MoreShopActivity.this, ShopDetailActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("Position", position);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
            });

            return view;
        }

        /**
         * Only appends to the backing list; callers must call notifyDataSetChanged for the list to
         * redraw.
         */
        public void addItems(ArrayList<Storing> item) {
            items.addAll(item);
        }
    }

    private class ContentTask extends AsyncTask<String, Integer, ArrayList<Storing>> {
        private String name;

        public ContentTask(String name) {
            this.name = name;
        }

        @Override
        protected ArrayList<Storing> doInBackground(String... params) {
            // Runs on a background thread and hands the parsed shops, or null, to onPostExecute.
            return HttpJSONParse.getShop(params[0], 4);
        }

        @Override
        protected void onPostExecute(ArrayList<Storing> result) {
            if (loading != null) {
                loading.dismiss();
            }
            // A page with shops is appended and reopens the gate for the next page.
            if (result != null && (result.size() != 0)) {
                shopListAdapter.addItems(result);
                shopListAdapter.notifyDataSetChanged();
                footerState = true;
            }

            // A null or empty page keeps the gate closed, so no further pages load for the rest of
            // this screen.
            if (result == null || (result.size() == 0)) {
                mFooterView.setState(0);
                footerState = false;
            }
        }
    }
}

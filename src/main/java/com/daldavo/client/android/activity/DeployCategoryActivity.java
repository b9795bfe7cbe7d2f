/*
 * Shows a category screen with a list of tags on the left, a grid of the selected tag's sub-tags
 * on the right, a banner, and a search box. onCreate injects the views, shows a loading dialog and
 * starts ContentTask, which fetches the data into dcg and banner on a worker thread. onPostExecute
 * then closes the dialog and attaches both adapters. The adapters and click listeners read dcg and
 * leftSelectedListItem from the activity, so they can only work once dcg is set. A search returns
 * the query to the caller, while taps on grid items or the banner open other screens.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.DeployCategory;
import com.daldavo.client.android.entity.DeployCategory.DeployTags.SubTags;
import com.daldavo.client.android.entity.DeployThemes;
import com.daldavo.client.android.fragmentactivity.DeployCategoryVPFragmentActivity;
import com.daldavo.client.android.fragmentactivity.DeployThemeVPFragmentActivity;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.InnerListView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * 類描述：分类综合界面
 */
public class DeployCategoryActivity extends BaseActivity {

    /**
     * Left tag list. Clicking an item changes leftSelectedListItem and gives the grid a new
     * adapter.
     */
    @ViewInject(R.id.category_tag_listview)
    private InnerListView categoryTagListview;
    /**
     * Grid of the selected tag's sub-tags. A fresh DeployRightGridViewAdapter replaces the old one
     * on every selection change.
     */
    @ViewInject(R.id.body_fragment_gridview)
    private InnerGridView bodyFragmentGridview;

    /**
     * Shown in onCreate and dismissed in onPostExecute, whether or not the data loaded.
     */
    private LoadingProcessDialog loading;
    /**
     * The intent that launched this screen. It is reused as the result data, so the search text is
     * added to it and sent back to the caller.
     */
    private Intent receive;

    /**
     * Index of the selected left tag. It starts at 0, so the first tag is highlighted and its
     * sub-tags fill the grid on the first bind. Both adapters and the grid click listener read it.
     */
    private int leftSelectedListItem;
    /**
     * One instance, created before the data arrives but attached only in onPostExecute, because
     * getCount dereferences dcg.
     */
    private DeployLeftListViewAdapter mLeftListViewAdapter;

    @ViewInject(R.id.category_tag_left_scrollView)
    private ScrollView categoryTagLeftScrollView;
    @ViewInject(R.id.deploy_search_cancle)
    private TextView cancle;
    @ViewInject(R.id.deploy_clear_text)
    private Button clear_text;
    @ViewInject(R.id.search_deploy)
    private EditText search_edit;

    @ViewInject(R.id.sjb_left_corner)
    private View mNavBackBtn;
    @ViewInject(R.id.ban_iv)
    private ScaleImageView banner_iv;
    /**
     * Set on the worker thread from the "banner" field of the category response. It keeps its
     * initial value if that parse fails.
     */
    private String banner = "";
    /**
     * Set by ContentTask.doInBackground. It stays null if fetching or mapping fails, and then
     * onPostExecute binds nothing.
     */
    private DeployCategory dcg = null;
    /**
     * Theme read from the launching intent and passed on unchanged when the banner is tapped.
     */
    private DeployThemes dts ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deploy_category);
        ViewUtils.inject(this);
        // getParcelableExtra gives null when the caller put no DEPLOYTHEME extra. In that case
        // null is what the banner later forwards.
        dts =  (DeployThemes) getIntent().getParcelableExtra("DEPLOYTHEME");
        loading = new LoadingProcessDialog(this);
        // The dialog is shown before the task starts, so it covers the whole loading period.
        loading.show();
        receive = getIntent();

        bodyFragmentGridview.setSelector(R.drawable.listview_seleted);// 去掉gridview点击背景
        categoryTagListview.setParentScrollView(categoryTagLeftScrollView);
        categoryTagListview.setMaxHeight(16900);
        // Created here so it already exists when onPostExecute attaches it.
        mLeftListViewAdapter = new DeployLeftListViewAdapter();
        // The task name is the current time in milliseconds as text. The single empty-string
        // parameter is not read by doInBackground. A failure to start the task is only logged.
        try {
            // 分类页面
            AsyncTaskExecutor.executeConcurrently(new ContentTask(String
                    .valueOf(System.currentTimeMillis())), new String[] { "" });

        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }

        // Listeners are wired before the data loads. The left list has no adapter yet, so its item
        // clicks cannot fire until onPostExecute attaches one.
        setListener();
    }

    // 界面逻辑;
    public void setListener() {
        // Empties the search box. The TextWatcher would also hide this button once the text is
        // blank, so hiding it here matches that.
        clear_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                search_edit.setText("");
                clear_text.setVisibility(View.GONE);

            }
        });
        // cancle acts as a submit button. A non-blank trimmed query is put into the launching
        // intent as "search_info" and returned with result code 200, then the screen closes. Blank
        // input does nothing.
        cancle.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                String search_info = search_edit.getText().toString().trim();
                if (!StringUtils.isEmpty(search_info)) {
                    receive.putExtra("search_info", search_info);
                    DeployCategoryActivity.this.setResult(200, receive);
                    DeployCategoryActivity.this.finish();
                }

            }
        });
        // Shows cancle and clear only while the trimmed text is non-empty. For example, typing two
        // spaces keeps both hidden because trim leaves length 0.
        search_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                if (s.toString().trim().length() == 0) {
                    cancle.setVisibility(View.GONE);
                    clear_text.setVisibility(View.GONE);
                } else {
                    cancle.setVisibility(View.VISIBLE);
                    clear_text.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same submit rule as cancle, for any editor action. It returns true, so the action is
        // consumed even when the query is blank and nothing else happens.
        search_edit.setOnEditorActionListener(new OnEditorActionListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                String search_info = search_edit.getText().toString().trim();
                if (!StringUtils.isEmpty(search_info)) {
                    receive.putExtra("search_info", search_info);
                    DeployCategoryActivity.this.setResult(200, receive);
                    DeployCategoryActivity.this.finish();
                }
                return true;
            }
        });
        // A click on the already selected tag is ignored. Otherwise the index is updated first so
        // that notifyDataSetChanged redraws the highlight on the new row, and then the grid is
        // rebound to that tag's sub-tags.
        categoryTagListview
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        if (position != leftSelectedListItem) {
                            try {
                                leftSelectedListItem = position;
                                mLeftListViewAdapter.notifyDataSetChanged();
                                // The banner is visible only for the first tag. For position 2 it
                                // is made visible and then immediately set to GONE.
                                banner_iv.setVisibility(View.VISIBLE);
                                if(position!=0){
                                    banner_iv.setVisibility(View.GONE);
                                }
                                bodyFragmentGridview
                                        .setAdapter(new DeployRightGridViewAdapter(
                                                dcg
                                                        .getDeployTags()[leftSelectedListItem]
                                                        .getSubTags()));
                            } catch (Exception e) {
                                // Any exception while switching tags is logged and swallowed, so
                                // the old grid stays in place.
                                LogUtils.e(e.getMessage(), e);
                            }
                        }

                    }
                });
        // Opens the theme pager at position 0 and passes dts through.
        banner_iv.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(DeployCategoryActivity.this, DeployThemeVPFragmentActivity.class);
                    intent.putExtra("DEPLOYTHEMEPOSITION", 0);
                    intent.putExtra("DEPLOYTHEME", dts);
                    startActivity(intent);
                }catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }   
                
                
            }
            
        });
    }

    /**
     * xUtils binds this method to the back view when ViewUtils.inject runs. It closes the screen
     * without setting a result.
     */
    @OnClick(R.id.sjb_left_corner)
    public void cancelButtonClick(View v) {
        finish();
    }

    /**
     * Loads the category data off the UI thread. doInBackground writes dcg and banner on the
     * worker thread, and onPostExecute reads them on the UI thread after it finishes.
     */
    private class ContentTask extends AsyncTask<String, Integer, DeployCategory> {
        private String name;

        public ContentTask(String name) {
            this.name = name;
        }

        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected DeployCategory doInBackground(String... params) {
            try {
                // Requests the category data twice: once mapped by Jackson into DeployCategory,
                // and once parsed as a JSONObject to read "banner". If mapping throws, the catch
                // skips the banner parse, so dcg stays null. If only the banner parse throws, dcg
                // is set and banner keeps its value.
                dcg = BaseApplication.getObjectMapper().readValue(
                        NetworkService.getDeployCategory(),
                        DeployCategory.class);
                JSONObject json = new JSONObject(
                		NetworkService.getDeployCategory());
                banner = json.getString("banner");
            } catch (JsonParseException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (JsonMappingException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return dcg;
        }

        // 在doInBackground(Params...)之后执行，运行在UI线程中，可以对UI空间进行操作
        @Override
        protected void onPostExecute(DeployCategory result) {
            // 关闭加载对话框
            if (loading != null) {
                // Dismissed before the null check, so the dialog closes on failure too.
                loading.dismiss();
            }

            // A null result leaves both lists without adapters and the banner empty.
            if (result != null) {
                banner_iv.setImageWidth(4720);
                banner_iv.setImageHeight(1000);
                // imageLoader is an inherited field. It loads the banner URL read in
                // doInBackground into the scaled image view.
                imageLoader.displayImage(banner, banner_iv);
                // 左边listview
                categoryTagListview.setAdapter(mLeftListViewAdapter);
                // 右边gridview
                bodyFragmentGridview
                        .setAdapter(new DeployRightGridViewAdapter(result
                                .getDeployTags()[leftSelectedListItem]
                                .getSubTags()));
                // Opens the category pager at the tapped sub-tag's position and passes the
                // selected tag and its name. leftSelectedListItem and dcg are read at click time,
                // so the listener follows later tag changes without being registered again.
                bodyFragmentGridview.setOnItemClickListener(new OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                     try{
                         Intent intent = new Intent(DeployCategoryActivity.this,DeployCategoryVPFragmentActivity.class);
                         intent.putExtra("DEPLOYCATEGORYPOSITION", position);
                         intent.putExtra("DEPLOYCATEGORYTITLE", dcg.getDeployTags()[leftSelectedListItem].getName());
                         intent.putExtra("DEPLOYCATEGORY", dcg.getDeployTags()[leftSelectedListItem]);
                    
                         startActivity(intent);
                     } catch (Exception e) {
                         LogUtils.e(e.getMessage(), e);
                     }
                         
                    }
                });
            }
        }
    }

    // 左边的listview 显示标签
    class DeployLeftListViewAdapter extends BaseAdapter implements Serializable {

        private static final long serialVersionUID = 2058178696960798045L;

        @Override
        public int getCount() {
            // The row count is the number of tags in dcg, so this adapter must not be attached
            // while dcg is null.
            return dcg.getDeployTags().length;
        }

        @Override
        public DeployCategory.DeployTags getItem(int position) {
            return dcg.getDeployTags()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a holder stored in the view's tag. A reused row keeps its
            // old styling, so both branches below set the background, the image visibility and the
            // text colour every time.
            ListViewHolder listViewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.category_lv_item, null);
                listViewHolder = new ListViewHolder();
                listViewHolder.mRelativeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.left_listview_rl);
                listViewHolder.mTextView = (TextView) convertView
                        .findViewById(R.id.left_listview_text);
                listViewHolder.mImageView = (ImageView) convertView
                        .findViewById(R.id.left_listview_img);
                convertView.setTag(listViewHolder);
            } else {
                listViewHolder = (ListViewHolder) convertView.getTag();
            }
            // Selected row: white background, image shown, black3 text. Other rows: the head_bg
            // colour, image hidden, black2 text.
            if (position == leftSelectedListItem) {
                listViewHolder.mRelativeLayout.setBackgroundColor(getResources()
                        .getColor(R.color.white));
                listViewHolder.mImageView.setVisibility(View.VISIBLE);
                listViewHolder.mTextView.setTextColor(getResources().getColor(
                        R.color.text_color_black3));
            } else {
                listViewHolder.mRelativeLayout.setBackgroundColor(getResources()
                        .getColor(R.color.brandcategory_listitem_head_bg));
                listViewHolder.mImageView.setVisibility(View.GONE);
                listViewHolder.mTextView.setTextColor(getResources().getColor(
                        R.color.text_color_black2));
            }
            // Reads the name directly from dcg. This is the same tag that getItem returns for this
            // position.
            listViewHolder.mTextView.setText(dcg.getDeployTags()[position]
                    .getName());

            return convertView;
        }

        // listview控件
        public final class ListViewHolder {
            /**
             * Cached so that findViewById runs only once per inflated row.
             */
            RelativeLayout mRelativeLayout;
            TextView mTextView;
            ImageView mImageView;
        }
    }

    /**
     * Adapter over one tag's sub-tags array. The left list click and onPostExecute each build a
     * new instance for the selected tag.
     */
    class DeployRightGridViewAdapter extends BaseAdapter implements Serializable {

        private static final long serialVersionUID = -2194356578047515619L;
        /**
         * One listener instance shared by every cell this adapter binds.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private SubTags[] tags;

        public DeployRightGridViewAdapter(SubTags[] ts) {
            this.tags = ts;
        }

        @Override
        public int getCount() {
            return tags.length;
        }

        @Override
        public SubTags getItem(int position) {
            return tags[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder gridViewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.category_gv_item, null);
                gridViewHolder = new GridViewHolder();
                gridViewHolder.mImageView = (ImageView) convertView
                        .findViewById(R.id.category_icon);
                gridViewHolder.mTextView = (TextView) convertView
                        .findViewById(R.id.category_text_desc);
                convertView.setTag(gridViewHolder);
            } else {
                gridViewHolder = (GridViewHolder) convertView.getTag();
            }
            // The image is requested on every bind, including recycled cells, so a reused cell is
            // pointed at the image for its new position. The options come from an inherited field.
            imageLoader.displayImage(tags[position].getImg_url(),
                    gridViewHolder.mImageView, options, animateFirstListener);
            gridViewHolder.mTextView.setText(tags[position].getName());

            return convertView;
        }

        /**
         * Holds a cell's icon and caption so recycled cells skip the lookups.
         */
        public class GridViewHolder {
            ImageView mImageView;
            TextView mTextView;
        }
    }
}

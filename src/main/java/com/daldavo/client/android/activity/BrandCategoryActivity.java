/*
 * Loads brand tag groups from the network on a background task, shows each group as a list row
 * holding a grid of tag buttons, and returns a search query to the launching activity. onCreate
 * inflates and injects the views, wires the listeners, shows a loading dialog and starts
 * ContentTask. The list adapter is only attached once that task has filled bcg. Tag clicks record
 * at most one selected tag per group in saveData. The search box returns result code 1 with a text
 * query. The top-right button returns result code 2 with the chosen tags' names and ids joined by
 * commas.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.BrandCategory;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CustomScrollView;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.InnerListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BrandCategoryActivity extends BaseActivity {
        
    /**
     * Filled by ViewUtils.inject in onCreate, so it is null before that call.
     */
    @ViewInject(R.id.brand_category_listview)
    private InnerListView mListView;
    @ViewInject(R.id.brand_category_scrollView)
    private CustomScrollView brandCategoryScrollView;
    /**
     * The intent that started this activity, reused as the result intent so extras are added to it
     * before setResult.
     */
    private Intent receive;
    /**
     * Written by ContentTask on its background thread and read by both adapters; stays null until
     * a parse succeeds.
     */
    private BrandCategory bcg=null;
    private LoadingProcessDialog loading;
     /**
      * One selected tag per group, keyed by the group's index as a string, which
      * BrandCategoryAdapter.getView stores through setSort.
      */
     Map<String, BrandCategory.BrandTags.Tags> saveData = new HashMap<String, BrandCategory.BrandTags.Tags>();
     private Button clear_text;
     private TextView search_cancle;
     private EditText search_edit;
     private ImageButton right_corner;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_category);
        // Must run after setContentView, because the annotated fields are looked up in the
        // inflated layout, and before mListView is used on the next line.
        ViewUtils.inject(this);
        mListView.setParentScrollView(brandCategoryScrollView);
        mListView.setMaxHeight(3900);
        receive=getIntent();
        setView();
        setListener();
        loading = new LoadingProcessDialog(BrandCategoryActivity.this);
        // The dialog stays up until ContentTask.onPostExecute dismisses it, whether or not the
        // load succeeded.
        loading.show();
        try {
            AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
                new String[] { "" });
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }
    
    private void setView() {
        // The back button is looked up defensively because the layout may not contain it.
        View mNavBackBtn = findViewById(R.id.sjb_left_corner);
        if (mNavBackBtn != null) {
            mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
        }
        right_corner = (ImageButton) findViewById(R.id.sjb_right_corner);
        search_edit = (EditText) findViewById(R.id.autocomplete_textview_edit);
        clear_text = (Button) findViewById(R.id.btn_clear_text);
        search_cancle = (TextView) findViewById(R.id.search_cancle);
    }
    
    private void setListener() {
        clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting empty text also fires onTextChanged below, which hides both buttons as
                // well.
                BrandCategoryActivity.this.search_edit.setText("");
                BrandCategoryActivity.this.clear_text.setVisibility(View.GONE);
            }
        });
        search_cancle.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                // Result code 1 means a free-text query. The trimmed text goes into the url
                // encoded, and nothing is returned when it is empty.
                String search_info = BrandCategoryActivity.this.search_edit.getText().toString().trim();
                if (!StringUtils.isEmpty(search_info)) {
                    String url = "http://www.brandshop.example:8080/brand_admin/brands.json?q=" + Uri.encode(search_info);
                    receive.putExtra("url", url);
                    receive.putExtra("search_info", search_info);
                    setResult(1, receive);
                    finish();
                }
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace counts as empty, so "  " trims to length 0 and both buttons are
                // hidden.
                if (s.toString().trim().length() != 0) {
                    BrandCategoryActivity.this.search_cancle.setVisibility(View.VISIBLE);
                    BrandCategoryActivity.this.clear_text.setVisibility(View.VISIBLE);
                } else {
                    BrandCategoryActivity.this.search_cancle.setVisibility(View.GONE);
                    BrandCategoryActivity.this.clear_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        right_corner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String url = null;
                String search_info = "";
                // The if branch does not return, so the lines after it also run when nothing is
                // selected, putting an empty search_info and a null url before setResult(2).
                if (saveData.size() == 0) {
                    finish();
                } else {
                    // HashMap order is unspecified, so names and ids come out in any order and not
                    // by group. Example: tags named A and B with ids 5 and 9 give search_info
                    // "A,B," and a url ending "5,9,", each with a trailing comma and possibly
                    // swapped.
                    Set<String> keySet = saveData.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    url = "http://www.brandshop.example:8080/brand_admin/brands.json?brand_tags=";
                    for (; iterator.hasNext();) {
                        String mapentry = iterator.next();
                        search_info += saveData.get(mapentry).getName() + ",";
                        url += saveData.get(mapentry).getId() + ",";
                    }
                }
                receive.putExtra("search_info", search_info);
                receive.putExtra("url", url);
                setResult(2, receive);
                finish();
            }
        });
        // Same query building as the cancel button. Returning true consumes the editor action even
        // when the text is empty and nothing is returned.
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String search_info = BrandCategoryActivity.this.search_edit.getText().toString().trim();
                if (!StringUtils.isEmpty(search_info)) {
                    String url = "http://www.brandshop.example:8080/brand_admin/brands.json?q=" + Uri.encode(search_info);
                    receive.putExtra("url", url);
                    receive.putExtra("search_info", search_info);
                    setResult(1, receive);
                    finish();
                }
                return true;
            }
        });
    }
    
    /**
     * Backs the outer list with one row per group in bcg. It is only attached after bcg is
     * non-null, so getCount can read it directly.
     */
    class BrandCategoryAdapter extends BaseAdapter {
        
        private class ListViewHolder {
            TextView mTitle;
            InnerGridView mGridView;
        }

        @Override
        public int getCount() {
            return bcg.getBrandTags().length;
        }

        @Override
        public BrandCategory.BrandTags getItem(int position) {
            return bcg.getBrandTags()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            try {
                ListViewHolder listviewItem;
                if (convertView == null) {
                    convertView=getLayoutInflater().inflate(R.layout.brandcategory_listitem, null);
                    listviewItem = new ListViewHolder();
                    listviewItem.mTitle = (TextView) convertView.findViewById(R.id.brandcategory_listview_text_head);
                    listviewItem.mGridView = (InnerGridView) convertView.findViewById(R.id.brandcategory_listview_grid);
                    convertView.setTag(listviewItem);
                } else {
                    listviewItem = (ListViewHolder) convertView.getTag();
                }
                // A fresh grid adapter is built on every bind. Selection lives in the Tags
                // objects, not the adapter, so it survives row recycling.
                listviewItem.mTitle.setText(bcg.getBrandTags()[position].getName());
                CategoryGridViewAdapter adapter = new CategoryGridViewAdapter(bcg.getBrandTags()[position].getTags());
                listviewItem.mGridView.setAdapter(adapter);
                // Tag each entry with its group index, used as the selection key
                for(int i=0;i<bcg.getBrandTags()[position].getTags().length;i++){
                    // The grid's click handler reads this value as its saveData key, so for
                    // example every tag in row 3 gets the key "3".
                    bcg.getBrandTags()[position].getTags()[i].setSort(position+"");
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return convertView;
        }

    }
    
    /**
     * Shows one group's tags and keeps at most one of them selected at a time.
     */
    class CategoryGridViewAdapter extends BaseAdapter {
        
        private BrandCategory.BrandTags.Tags[] tags;
        public CategoryGridViewAdapter(BrandCategory.BrandTags.Tags[] tags) {
            this.tags = tags;
        }

        @Override
        public int getCount() {
            return tags.length;
        }

        @Override
        public BrandCategory.BrandTags.Tags getItem(int position) {
            return tags[position];
        }

        @Override
        public long getItemId(int position) {
           return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            try {
                GridViewHolder  gridViewHolder;
                if (convertView == null) {
                    convertView=getLayoutInflater().inflate(R.layout.brandcategory_griditem, null);
                    gridViewHolder = new GridViewHolder();
                    gridViewHolder.mButton = (Button) convertView.findViewById(R.id.radio_category);
                    convertView.setTag(gridViewHolder);
                } else {
                    gridViewHolder = (GridViewHolder) convertView.getTag();
                }
                gridViewHolder.mButton.setText(tags[position].getName());
                // Default colours are reset on every bind because a recycled view may still carry
                // the red selected style of another tag.
                gridViewHolder.mButton.setTextColor(0xFF505050);
                gridViewHolder.mButton.setBackgroundResource(R.drawable.corners_button);
                if (tags[position].getIs_Select()) {
                    gridViewHolder.mButton.setTextColor(0xFFFC5C5D);
                    gridViewHolder.mButton.setBackgroundResource(R.drawable.corners_button_red);
                }
                gridViewHolder.mButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        // The put runs before the toggle, so selecting a tag replaces whatever the
                        // group had under the same key. Example: with X selected in group "1",
                        // clicking Y stores Y under "1", clears X's flag and sets Y's. Clicking Y
                        // again takes the else branch and removes key "1".
                        saveData.put(tags[position].getSort(), tags[position]);
                        if (!tags[position].getIs_Select()) {
                           for(int i=0;i<tags.length;i++){
                               tags[i].setIs_Select(false);
                           }
                           tags[position].setIs_Select(true);                          
                        }else{
                            tags[position].setIs_Select(false);
                            saveData.remove(tags[position].getSort());
                        }
                        // Redraws only this group's grid; other rows keep their state because
                        // their flags were not touched.
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return convertView;
        }
        
        public class GridViewHolder {
            Button mButton;
        }
    }
    
    /**
     * Fetches and parses the brand categories off the UI thread, then hands control back to the UI
     * thread to attach the list.
     */
    private class ContentTask extends AsyncTask<String, Integer, BrandCategory> {

        private String name;

        public ContentTask(String name) {
            this.name = name;
        }

        @Override
        protected BrandCategory doInBackground(String... params) {
            try {
                // Assigns the shared field as well as returning it. On any exception the field
                // keeps its previous value, which is null on first load, so onPostExecute gets
                // null and skips the adapter.
                bcg = BaseApplication.getObjectMapper().readValue(
                        NetworkService.getBrandcategory(),BrandCategory.class);
            } catch (JsonParseException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (JsonMappingException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            return bcg;
        }
    
        @Override
        protected void onPostExecute(BrandCategory result) {
            // The dialog is dismissed before the result is checked, so a failed load also clears
            // it.
            if (null != loading) {
                loading.dismiss();
            }
            try {
                if (result != null) {
                    mListView.setAdapter(new BrandCategoryAdapter());
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    
    }

    /**
     * Closes the screen without calling setResult.
     */
    final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
}

/*
 * Search screen listing product categories, which are fetched in the background when the screen
 * opens. Tapping a category opens MatrixPairItemActivity with that category's id and label. Typing
 * a keyword turns the top-bar button from cancel into search, and pressing it opens the same
 * activity with the trimmed keyword. The text watcher and the clear button both swap the button's
 * label and click listener, so the button's behaviour depends on whether the field has text.
 */
package com.daldavo.client.android.studio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.DapeiPairs;
import com.daldavo.client.android.entity.DapeiPairsList;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;

import java.io.IOException;
import java.util.ArrayList;

/***
 * 标签搜索界面
 *
 */
public class MatrixSearchActivity extends BaseActivity {

    private DapeiPairsAdapterSearch pairsAdapter = null;
    private LoadingProcessDialog loading;
    private ListView mListView;
	private EditText etSearchKeyword;
    /**
     * Serves as both the cancel and the search button; its label and listener are swapped to match
     * the field's contents.
     */
    private TextView mNavBackBtn;
    private View ivDelete;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.matrix_search_dialog);
        try {
        	mNavBackBtn = (TextView) findViewById(R.id.btnCancel);
        	ivDelete = findViewById(R.id.btn_clear_text);
        	// The clear button stays hidden until the field holds text.
        	ivDelete.setVisibility(View.GONE);
    	    ivDelete.setOnClickListener(DeleteOnClickListener);
        	etSearchKeyword = (EditText) findViewById(R.id.et_search_keyword);
        	etSearchKeyword.setOnFocusChangeListener(SearchFocusChangeListener);
        	etSearchKeyword.addTextChangedListener(new TextWatcher() {
    			@Override
    			public void beforeTextChanged(CharSequence s, int start,
    					int count, int after) {
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start,
    					int before, int count) {
    			}

    			@Override
    			public void afterTextChanged(Editable s) {
    				// Empty or whitespace-only text resets the button to cancel and hides the
    				// clear button; any other text shows the clear button and turns the button
    				// into search.
    				if (etSearchKeyword.getText().toString().trim() == null||etSearchKeyword.getText().toString().trim().length()==0) {
    					if (mNavBackBtn!= null) {
    						mNavBackBtn.setText(getString(R.string.cancel));
    						if(etSearchKeyword.getText().toString().trim().length()==0)
    						ivDelete.setVisibility(View.GONE);
    						mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
    					}

    				} else {
    					if (mNavBackBtn!= null) {
    						mNavBackBtn.setText(getString(R.string.matrix_search));
    						ivDelete.setVisibility(View.VISIBLE);
    						mNavBackBtn.setOnClickListener(SEARCH_CLICK_LISTENER);
    					}
    				}
    			}
    		});

            mListView = (ListView) findViewById(R.id.lv_choice_dialog);
            // Starts empty; ContentTask fills it once the category list arrives.
            final ArrayList<DapeiPairs> dlist = new ArrayList<DapeiPairs>();
            pairsAdapter = new DapeiPairsAdapterSearch(dlist);
            mListView.setAdapter(pairsAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Intent intent = new Intent();
                    // SINGLE_TOP reuses MatrixPairItemActivity if it is already at the top of the
                    // task rather than stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("CATEGORY_ID", ((DapeiPairs) pairsAdapter.getItem(position)).getCategory_id());
                    bundle.putString("LABEL", ((DapeiPairs) pairsAdapter.getItem(position)).getLabel());
                    intent.putExtras(bundle);
                    intent.setClass(MatrixSearchActivity.this, MatrixPairItemActivity.class);
                    startActivity(intent);
                }
            });

            try {
                // The parameter is unused, because ContentTask fetches its data through
                // NetworkService directly.
                AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            // Sets cancel mode. The clear button is shown here and then hidden again below when
            // the field is empty, so it stays visible only if text is already present.
            if (mNavBackBtn!= null) {
            	mNavBackBtn.setText(getString(R.string.cancel));
            	    ivDelete.setVisibility(View.VISIBLE);
				mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
			}
            if(etSearchKeyword.getText().toString().trim().length()==0){
    	    	  ivDelete.setVisibility(View.GONE);
    	      }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    @Override
    protected boolean isSlideIn() {
        return false;
    }

    private class ContentTask extends AsyncTask<String, Integer, ArrayList<DapeiPairs>> {
        private String name;
        /**
         * Set on any exception in doInBackground and read on the main thread in onPostExecute to
         * show the error toast.
         */
        private boolean failed = false;

        public ContentTask(String name) {
            super();
            this.name = name;
        }

        @Override
        protected ArrayList<DapeiPairs> doInBackground(String... params) {
            ArrayList<DapeiPairs> dplist = new ArrayList<DapeiPairs>();
             try {
                try {
                    // Parses the fetched JSON with the shared ObjectMapper. Fashion categories are
                    // appended first, then filler categories, and this order is the order shown in
                    // the list.
                    DapeiPairsList pairsList = BaseApplication.getObjectMapper().readValue(NetworkService.getDapeiPairsList(), DapeiPairsList.class);
                    for (int i = 0; i < pairsList.getResult().getCategories().getFashion().length; i++) {
                        DapeiPairs pair = new DapeiPairs();
                        pair.setLabel(pairsList.getResult().getCategories().getFashion()[i].label);
                        pair.setGroup_name(pairsList.getResult().getCategories().getFashion()[i].group_name);
                        pair.setThing_id(pairsList.getResult().getCategories().getFashion()[i].thing_id);
                        // The category id is taken from the first filter's value; if a category
                        // has no filters, the exception ends the loop, failed is set, and only the
                        // pairs added so far are kept.
                        pair.setCategory_id(pairsList.getResult().getCategories().getFashion()[i].getFilters()[0].getValue());
                        dplist.add(pair);
                    }
                    for (int i = 0; i < pairsList.getResult().getCategories().getFiller().length; i++) {
                        DapeiPairs pair = new DapeiPairs();
                        pair.setLabel(pairsList.getResult().getCategories().getFiller()[i].label);
                        pair.setGroup_name(pairsList.getResult().getCategories().getFiller()[i].group_name);
                        pair.setThing_id(pairsList.getResult().getCategories().getFiller()[i].thing_id);
                        pair.setCategory_id(pairsList.getResult().getCategories().getFiller()[i].getFilters()[0].getValue());
                        dplist.add(pair);
                    }
                } catch (IOException e) {
                    LogUtils.e(e.getMessage(), e);
                    failed = true;
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                    failed = true;
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
                failed = true;
            }
            // Always a list, never null, and possibly partial when failed is true.
            return dplist;
        }

        @Override
        protected void onPostExecute(ArrayList<DapeiPairs> result) {
            if (loading != null)
                loading.dismiss();
            // Because the result is never null, any categories parsed before a failure are still
            // shown, followed by the toast.
            if (result != null) {
                mListView.setVisibility(View.VISIBLE);
                pairsAdapter.addItems(result);
                pairsAdapter.notifyDataSetChanged();
            }
            if (failed) {
                showShortToast("网络有异常，连接网络重新刷新！");
            }
        }
    }

    class DapeiPairsAdapterSearch extends BaseAdapter {
        private ArrayList<DapeiPairs> items;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        public DapeiPairsAdapterSearch(ArrayList<DapeiPairs> items) {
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

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.matrix_singleproduct_listitem, null);
            }
            try {
                ImageView logo = (ImageView) view.findViewById(R.id.item_icon);
                // The thumbnail URL is built from the category's thing id.
                imageLoader.displayImage("http://www.stylehub.example/uploads//cgi/img-thing/size/s/tid/" + items.get(position).getThing_id() + ".jpg", logo, options,animateFirstListener);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
            TextView tv1 = (TextView) view.findViewById(R.id.item_textview);
            // The label is set outside the image try block, so it is shown even when image loading
            // throws.
            tv1.setText(items.get(position).getLabel());
            return view;
        }

        public void addItems(ArrayList<DapeiPairs> item) {
            items.addAll(item);
        }

        public void addItem(DapeiPairs item) {
            items.add(item);
        }
    }
    
    final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MatrixSearchActivity.this.finish();
		}
	};
	final View.OnClickListener DeleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Setting the text also fires afterTextChanged, which applies the same cancel state as
			// the lines below.
			etSearchKeyword.setText(null);
			ivDelete.setVisibility(View.GONE);
			mNavBackBtn.setText(getString(R.string.cancel));
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		}
	};

	final View.OnClickListener SEARCH_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 跳转标签界面
			Intent intent = new Intent(MatrixSearchActivity.this, MatrixPairItemActivity.class);
            Bundle bundle = new Bundle();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The same trimmed keyword is passed as both the search request and the label shown by
            // the next screen.
            bundle.putString("REQUEST", etSearchKeyword.getText().toString().trim());
            bundle.putString("LABEL", etSearchKeyword.getText().toString().trim());
            intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
    final android.view.View.OnFocusChangeListener SearchFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
}

/*
 * Shows the signed-in user's saved sets in a multi-column staggered list, loaded 15 per page from
 * the server, and returns the one the user taps to the calling activity. onCreateView inflates the
 * layout. onActivityCreated then finds the list, attaches the footer, adapter, scroll listener and
 * click listener, and onResume requests page 1 when the list is still empty. onScroll and
 * onScrollStateChanged share the page, isLastRow, loadingMore and footerState fields with
 * ContentTask to request further pages one at a time. A tap runs ResultTask, which loads the set's
 * items and template id, puts them into the activity result and finishes the hosting activity.
 */
package com.daldavo.client.android.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LightProgressDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.ItemsGetFromDapei;
import com.daldavo.client.android.entity.PairsItems;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ProcessImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public final class MatrixMineTemplateFragment extends BaseFragment implements PLA_AbsListView.OnScrollListener {
    /**
     * Page number of the most recent request, starting at 1. It is raised before each load-more
     * request and lowered again in ContentTask when that page comes back empty, so the next scroll
     * asks for the same page.
     */
    private int page = 1;
    /**
     * Set by onScroll when the last row is on screen, and cleared only after a load-more request
     * has been issued.
     */
    private boolean isLastRow = false;
    private MultiColumnListView mAdapterView = null;
    private ListViewFooterLinearLayout mFooterView;
    private LoadingProcessDialog loading;

    private String templateId = null;
    private AlertDialog progress;
    
    private SearchDapeiPinterestViewAdapter adapter;
    /**
     * True while further pages may exist; ContentTask sets it false when the server reports no
     * more pages, which stops every later load-more.
     */
    private boolean footerState;
    /**
     * Guards against overlapping page requests: set when a load-more starts, cleared in
     * ContentTask.onPostExecute or if starting the task throws.
     */
    private boolean loadingMore = false;
    private BaseApplication myApplication;
    private String token;
    /**
     * Value read from HttpJSONParse after each page request; zero marks the end of the data.
     */
    private int morePages;
    private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Inflated without a parent; if inflation throws, the method returns a null view.
			mView = inflater.inflate(R.layout.three_multicolumnlistview, null);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);

		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
            // The access token is read once here, and every URL built later uses this cached copy.
            myApplication = (BaseApplication)getActivity().getApplication();
            token = myApplication.myDaldaVo.getAccessToken();
			// The order matters: findView needs the view from onCreateView, and setAdapter needs
			// the adapter created by initAdapter.
			findView();
			initAdapter();
			mAdapterView.setAdapter(adapter);
			mAdapterView.setOnScrollListener(this);
			setListener();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void findView() {
		try {
			mFooterView = new ListViewFooterLinearLayout(getActivity());
			mAdapterView = (MultiColumnListView) mView.findViewById(R.id.pinterest_list);
			// The footer is added with no data and as not selectable, so taps on it give no item.
			mAdapterView.addFooterView(mFooterView, null, false);
			footerState = true;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void initAdapter() {
		try {
            ArrayList<PairsItems> items = new ArrayList<PairsItems>();
            adapter = new SearchDapeiPinterestViewAdapter(items);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first page is fetched here, and only when nothing is loaded yet and a token
		// exists, so returning to the fragment does not reload or duplicate the rows.
		if (adapter.items.isEmpty() && myApplication.myDaldaVo.isAccessTokenExist()){
			if (loading != null)
				loading.dismiss();
			loading = new LoadingProcessDialog(getActivity());
			loading.show();
			// A fresh load always restarts paging at page 1.
			this.page = 1;
            String request = generateJsonRequest(page, 15);
            String url = "http://www.stylehub.example:8080/cgi/mystuff.sets.json?request=" + request + "&token=" + token +"&star_dapei=1";
            try {
                AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
	}

	private void setListener() {
		try {
			mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
					try {
                        // The tapped set's id must parse as an int; if it doesn't, the exception
                        // is logged and no dialog or request starts.
                        String request = generateResultRequest(Integer.parseInt(((PairsItems) adapter.getItem(position)).getId()));
                        String url = "http://www.stylehub.example:8080/cgi/set.load.json?request=" + request + "&token=" + token;
                        progress = LightProgressDialog.create(getActivity(), "正在打开 ...");
                        progress.show();
                        AsyncTaskExecutor.executeConcurrently(new ResultTask(String.valueOf(System.currentTimeMillis())), url);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reached when the last visible position is the last one, for example 10 first plus 6
		// visible equals 16 total; lists of zero or one row are ignored.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
			try {
				isLastRow = true;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		try {
			// Loading starts once the finger lifts (idle or fling), not while the user is still
			// dragging.
			if (isLastRow && scrollState != PLA_AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				if (footerState && !loadingMore) {
					loadingMore = true;
					mFooterView.setState(2);
					// The page is advanced before the request is built, so the request carries the
					// next page number, for example 2 after the first load.
					this.page++;
                    String request = generateJsonRequest(page, 15);
                    String url = "http://www.stylehub.example:8080/cgi/mystuff.sets.json?request=" + request + "&token=" + token + "&star_dapei=1";
                    try {
                        AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url);
                    } catch (Exception e) {
                        // Clearing the guard lets a later scroll try again when the task could not
                        // be started.
                        loadingMore = false;
                        LogUtils.e(e.getMessage(), e);
                    }
                    isLastRow = false;
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);

		}
	}

	private class ContentTask extends AsyncTask<String, Integer, ArrayList<PairsItems>> {
		/**
		 * The argument is ignored.
		 */
		public ContentTask(String string) {
		}

		@Override
		protected ArrayList<PairsItems> doInBackground(String... params) {
            ArrayList<PairsItems> list = null;
			try {
                // params[0] is the full request URL; any failure yields null, which onPostExecute
                // treats like an empty page.
                list = HttpJSONParse.getMinePublishDapei(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<PairsItems> result) {
            // Dismissing here also covers load-more completions; the dialog is only shown for the
            // first page.
            if (loading != null)
                loading.dismiss();
            loadingMore = false;
			try {
                // An empty or failed page rolls the counter back (page 3 becomes 2), but page 1 is
                // never lowered.
                if (result == null || result.size() == 0) {
                    if (page > 1)
                        page--;
                } else {
                    adapter.addItems(result);
                    adapter.notifyDataSetChanged();
                }
                morePages = HttpJSONParse.getMorePages();
                // Once the server reports zero more pages, footerState blocks any further
                // load-more in onScrollStateChanged.
                if (morePages == 0) {
                    mFooterView.setState(0);
                    footerState = false;
                }
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private class ResultTask extends AsyncTask<String, Integer, ArrayList<ItemsGetFromDapei>> {
		public ResultTask(String string) {

		}

		@Override
		protected ArrayList<ItemsGetFromDapei> doInBackground(String... params) {
            // Runs off the main thread; templateId is written here and read in onPostExecute,
            // which runs after this method returns.
            ArrayList<ItemsGetFromDapei> result = HttpJSONParse.getMineDapeiDetail(params[0]);
			templateId = HttpJSONParse.getCId();
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ItemsGetFromDapei> result) {
			if (progress != null)
				progress.dismiss();
			try {
	            Intent intent = new Intent(getActivity(), MatrixActivity.class);
	            Bundle bundle = new Bundle();
	            // The item list travels as a Serializable extra next to the template id. The
	            // hosting activity is finished with RESULT_OK, so whoever started it receives both
	            // values.
	            bundle.putSerializable("GetDapeiItems", result);
	            intent.putExtras(bundle);
	            intent.putExtra("TemplateId", templateId);
	            getActivity().setResult(Activity.RESULT_OK, intent);
	            getActivity().finish();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Builds {"page":n,"length":m} and URL-encodes it as GB2312; if encoding fails, the empty
	 * string is returned and placed into the URL.
	 */
	private String generateJsonRequest(int page, int length) {
        JSONStringer js = new JSONStringer();
        try {
            js.object();
            js.key("page").value(page);
            js.key("length").value(length);
            js.endObject();
        } catch (JSONException e) {
            LogUtils.e(e.getMessage(), e);
        }
        String strUT = "";
        try {
            strUT = URLEncoder.encode(js.toString(), "gb2312");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return strUT;
	}

    /**
     * Same pattern as generateJsonRequest, but the JSON body is {"id":did}.
     */
    private String generateResultRequest(int did) {
        JSONStringer js = new JSONStringer();
        try {
            js.object();
            js.key("id").value(did);
            js.endObject();
        } catch (JSONException e) {
            LogUtils.e(e.getMessage(), e);
        }
        String strUT = "";
        try {
            strUT = URLEncoder.encode(js.toString(), "gb2312");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return strUT;
    }
	
	/**
	 * Holds the loaded sets and a list of edit icons at matching indices. Every add appends a
	 * placeholder ImageView per item, and deleteItem removes the same index from both lists.
	 */
	class SearchDapeiPinterestViewAdapter extends BaseAdapter {
		private ArrayList<PairsItems> items;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Holds one entry per item; getView overwrites an entry with the edit icon of the row it
		 * binds.
		 */
		private ArrayList<ImageView> editViews = new ArrayList<ImageView>();
		
		public SearchDapeiPinterestViewAdapter(ArrayList<PairsItems> items) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    convertView = inflater.inflate(R.layout.item_grid_image_alone, null);
                }
                ProcessImageView imageView = (ProcessImageView) convertView.findViewById(R.id.image);
                editViews.set(position,(ImageView) convertView.findViewById(R.id.item_grid_image_alone_edit));
                // Each row copies the visibility of entry 0, so newly bound rows follow the
                // current edit mode.
                editViews.get(position).setVisibility(editViews.get(0).getVisibility());
                // Fixed image size of 102 by 120 passed to the row's ProcessImageView.
                imageView.setImageWidth(102);
                imageView.setImageHeight(120);
                imageLoader.displayImage(items.get(position).getImg(), imageView, options, animateFirstListener);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
			return convertView;
		}
		
		/**
		 * Changes the visibility of every tracked edit icon; entries that are still placeholders
		 * are not shown on screen.
		 */
		public void setEdit(boolean edit){
			if(edit){
				for(int i = 0; i < items.size(); i++){
					editViews.get(i).setVisibility(View.VISIBLE);
				}
			}
			else{
				for(int i = 0; i < items.size(); i++){
					editViews.get(i).setVisibility(View.GONE);
				}
			}
			
		}
		
		public void addItems(ArrayList<PairsItems> item){
			items.addAll(item);
			// Adds one placeholder per new item, keeping editViews as long as items.
			for(int i = 0; i < item.size(); i++){
				editViews.add(new ImageView(getActivity()));
			}
		}
		
		public void addItem(PairsItems item){
			items.add(item);
			editViews.add(new ImageView(getActivity()));
		}
		
		public void deleteItem(int position){
			// Removing the same index from both lists keeps them aligned.
			items.remove(position);
			editViews.remove(position);
		}
	}
}

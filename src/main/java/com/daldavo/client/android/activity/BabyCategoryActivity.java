/*
 * Shows a two-pane category browser: a background task downloads the category tree as JSON, a left
 * list of top-level categories then drives a right grid of the selected category's subcategories,
 * and tapping a grid cell opens a detail activity. The parsed tree sits in the shared field bcg,
 * which is written on the worker thread and read by both adapters and the click handlers once
 * onPostExecute has attached them. A search box alongside returns the typed text to the caller
 * instead of browsing.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.daldavo.client.android.entity.BabyCategory;
import com.daldavo.client.android.fragmentactivity.BabyCategoryVPFragmentActivity;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerListView;

import java.io.IOException;
import java.io.Serializable;

public class BabyCategoryActivity extends BaseActivity {

	private Intent receive;
	@ViewInject(R.id.baby_clear_text)
	private Button clear_text;
	@ViewInject(R.id.search_baby)
	private EditText search_edit;
	@ViewInject(R.id.baby_search_cancle)
	private TextView cancle;
	@ViewInject(R.id.category_tag_listview)
	private InnerListView categoryTagListview;
	@ViewInject(R.id.category_tag_left_scrollView)
	private ScrollView categoryTagLeftScrollView;
	/**
	 * Index of the highlighted left row; it starts at 0, so the first category's subcategories
	 * fill the grid when data arrives, and both adapters and the grid click handler index
	 * bcg.getCategories() with it.
	 */
	private int leftSelectedListItem;
	private LoadingProcessDialog loading;
	@ViewInject(R.id.body_fragment_gridview)
	private GridView bodyFragmentGridview;

	/**
	 * Assigned on the worker thread by ContentTask; it stays null if the download or parsing
	 * fails, and then no adapter is attached.
	 */
	private BabyCategory bcg = null;
	private BaseApplication myApplication;

	private BabyLeftListViewAdapter mLeftListViewAdapter;

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_category);
		ViewUtils.inject(this);
		receive = getIntent();
		loading = new LoadingProcessDialog(this);
		// The dialog stays up until ContentTask's onPostExecute dismisses it, whether or not the
		// fetch succeeded.
		loading.show();
		myApplication = (BaseApplication) getApplication();
		categoryTagListview.setParentScrollView(categoryTagLeftScrollView);
		categoryTagListview.setMaxHeight(16900);
		mLeftListViewAdapter = new BabyLeftListViewAdapter();
		bodyFragmentGridview.setSelector(R.drawable.listview_seleted);
		setListener();
		try {
			// Runs the download off the UI thread; onCreate carries on at once, and the views are
			// filled in later from onPostExecute.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
		}catch (Exception e){
			LogUtils.e(e.getMessage(), e);
		}

		categoryTagListview
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//点击的是不是上一个
				//执行加载
				if (position != leftSelectedListItem){
					// Tapping the already selected row does nothing; otherwise the list redraws to
					// move the highlight, and the grid gets a new adapter over the newly chosen
					// category's subcategories.
					try {
						leftSelectedListItem = position;
						mLeftListViewAdapter.notifyDataSetChanged();
						bodyFragmentGridview.setAdapter(new BabyRightGridViewAdapter(bcg.getCategories()[leftSelectedListItem].getSubCategories()));
					}catch (Exception e){
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
		});
	}
	
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	private void setListener() {
		clear_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				search_edit.setText("");
				clear_text.setVisibility(View.GONE);
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// A non-blank query goes back to the caller as result 100 in the "search_info"
				// extra of the launching intent; blank input leaves the activity open.
				String listTagsContent = search_edit.getText().toString()
						.trim();
				if (!StringUtils.isEmpty(listTagsContent)) {
					receive.putExtra("search_info", listTagsContent);
					setResult(100, receive);
					finish();
				}
			}
		});

		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The submit and clear buttons show only while the box holds non-whitespace text;
				// for example, "  " hides both.
				if (!(s.toString().trim().length() == 0)) {
					cancle.setVisibility(View.VISIBLE);
					clear_text.setVisibility(View.VISIBLE);
				} else {
					cancle.setVisibility(View.GONE);
					clear_text.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search_edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView arg0, int tag, KeyEvent arg2) {
				// Follows the same submit rule as the cancle button; returning true consumes every
				// editor action, even when the text is blank and nothing happens.
				String listTagsContent = search_edit.getText().toString()
						.trim();
				if (!StringUtils.isEmpty(listTagsContent)) {
					receive.putExtra("search_info", listTagsContent);
					setResult(100, receive);
					finish();
				}
				return true;
			}

		});
	}

	/**
	 * Left-pane adapter with one row per top-level category. It reads bcg directly, so it works
	 * only once bcg is non-null.
	 */
	class BabyLeftListViewAdapter extends BaseAdapter implements Serializable{

		private static final long serialVersionUID = 5645066362947170774L;

		@Override
		public int getCount() {
			return bcg.getCategories().length;
		}

		@Override
		public BabyCategory.Categories getItem(int position) {
			return bcg.getCategories()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListViewHolder listViewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.category_lv_item,null);
				listViewHolder = new ListViewHolder();
				/** 得到各个控件的对象 */
				listViewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.left_listview_rl);
				listViewHolder.mTextView = (TextView) convertView.findViewById(R.id.left_listview_text);
				listViewHolder.mImageView = (ImageView)convertView.findViewById(R.id.left_listview_img);

				convertView.setTag(listViewHolder);
			} else {
				listViewHolder = (ListViewHolder) convertView.getTag();
			}

			/**赋值*/
			if(position == leftSelectedListItem){
				// Rows are recycled, so this branch and the else below must each set the
				// background, the marker and the text colour; if one were left out, a reused row
				// could keep the selected look.
				listViewHolder.mRelativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
				listViewHolder.mImageView.setVisibility(View.VISIBLE);
				listViewHolder.mTextView.setTextColor(getResources().getColor(R.color.text_color_black3));
			}else{
				listViewHolder.mRelativeLayout.setBackgroundColor(getResources().getColor(R.color.brandcategory_listitem_head_bg));
				listViewHolder.mImageView.setVisibility(View.GONE);
				listViewHolder.mTextView.setTextColor(getResources().getColor(R.color.text_color_black2));
			}
			listViewHolder.mTextView.setText(bcg.getCategories()[position].getName());

			return convertView;
		}

		final class ListViewHolder {
			RelativeLayout mRelativeLayout;
			TextView mTextView;
			ImageView mImageView;
		}
	}

	/**
	 * Right-pane adapter over a fixed subcategory array; each left selection builds a new instance
	 * rather than updating this one.
	 */
	class BabyRightGridViewAdapter extends BaseAdapter implements Serializable{

		private static final long serialVersionUID = 5081970487839528990L;
		private BabyCategory.Categories.SubCategories[] tags;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public BabyRightGridViewAdapter(BabyCategory.Categories.SubCategories[] subCategories){
			tags = subCategories;
		}
		@Override
		public int getCount() {
			return tags.length;
		}

		@Override
		public BabyCategory.Categories.SubCategories getItem(int position) {
			return tags[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Uses the same holder pattern as the left adapter. The image is loaded through
			// imageLoader and options, fields inherited from BaseActivity, and one
			// AnimateFirstDisplayListener is shared by all of this adapter's cells.
			GridViewHolder gridViewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.category_gv_item,null);
				gridViewHolder = new GridViewHolder();
				/** 得到各个控件的对象 */
				gridViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.category_icon);
				gridViewHolder.mTextView = (TextView)convertView.findViewById(R.id.category_text_desc);

				convertView.setTag(gridViewHolder);
			} else {
				gridViewHolder = (GridViewHolder) convertView.getTag();
			}

			/**赋值*/
			imageLoader.displayImage(tags[position].getImg_url(), gridViewHolder.mImageView,options,
					animateFirstListener);
			gridViewHolder.mTextView.setText(tags[position].getName());

			return convertView;
		}

		final class GridViewHolder {
			TextView mTextView;
			ImageView mImageView;
		}
	}

	private class ContentTask extends AsyncTask<String, Integer, BabyCategory> {

		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected BabyCategory doInBackground(String... params) {
			// Any network or JSON failure is only logged and leaves bcg null. The shared field
			// itself is returned, so onPostExecute receives the same object the adapters read.
			try {
				bcg = BaseApplication.getObjectMapper().readValue(NetworkService.getBabyCategory(),
						BabyCategory.class);
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return bcg;
		}

		@Override
		protected void onPostExecute(BabyCategory result) {
			//去掉加载菊花
			if (loading != null) {
				loading.dismiss();
			}
			// The dialog is dismissed before this check, so it closes even after a failed fetch;
			// with a null result the list and grid stay empty.
			if(result != null) {
				categoryTagListview.setAdapter(mLeftListViewAdapter);
				// leftSelectedListItem is normally still 0 here, so the first category is shown
				// first; an empty categories array would throw at this index.
				bodyFragmentGridview.setAdapter(new BabyRightGridViewAdapter(result.getCategories()[leftSelectedListItem].getSubCategories()));
				bodyFragmentGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						try {
							// Passes the grid position, the selected category's name and the whole
							// category object. For putExtra to accept that object,
							// BabyCategory.Categories has to be Serializable or Parcelable. Any
							// exception is logged, and the screen stays as it is.
							Intent intent = new Intent(BabyCategoryActivity.this, BabyCategoryVPFragmentActivity.class);
							intent.putExtra("BABYCATEGORYPOSITION",position);
							intent.putExtra("BABYCATEGORYTITLE",bcg.getCategories()[leftSelectedListItem].getName());
							intent.putExtra("BABYCATEGORY",bcg.getCategories()[leftSelectedListItem]);
							startActivity(intent);
						}catch (Exception e){
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
			}

		}
	}
}

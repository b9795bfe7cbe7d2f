/*
 * Lets the user title an outfit set received through the launching intent, choose up to five style
 * tags from groups fetched from the server, and post the result. onCreate reads the PublishPairs
 * extra and starts ContentTask, which stores the parsed groups in pdt before it sets
 * PublishTagsAdapter, so both adapters read pdt only after it is filled. Each group row holds a
 * GridViewAdapter. Tapping a tag toggles it, and selecting a tag forwards an item click to the row
 * listener, which keeps list5Text and list5View in step as a first-in, first-out set of five.
 * PUBLISH_LISTENER copies that selection into the PublishPairs and runs PublishTask, whose result
 * goes back to the caller.
 */
package com.daldavo.client.android.studio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog2;
import com.daldavo.client.android.entity.PublishDapeiTags;
import com.daldavo.client.android.entity.PublishPairs;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.BorderTextView;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.InnerListView;

import java.io.IOException;
import java.util.LinkedList;

public class PublishActivity extends BaseActivity{

	private BaseApplication myApplication;
	private String token;
	private InnerListView listview;
	private LoadingProcessDialog2 loading;
	private ScrollView scrollView;
	private PublishDapeiTags[] pdt = null;
	private PublishPairs pps;

	private View matrixRightSaveButton;
	/**
	 * Chosen tags in selection order, oldest first. The grid item click listener caps this list at
	 * five, and publishing copies it in this order.
	 */
	private LinkedList<PublishDapeiTags.Tags> list5Text=new LinkedList<PublishDapeiTags.Tags>();
	/**
	 * Cell views of the chosen tags, kept parallel to list5Text so the oldest view can be
	 * un-highlighted when its tag is evicted.
	 */
	private LinkedList<View> list5View = new LinkedList<View>();
	private EditText mtitle;

	public static final String EXTRA_MATRIX_SET = "MATRIX";

	public static final String RESULT_PUBLISH_RESULT = "RESULT_PUBLISH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matrix_creation9);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

		View mNavBackBtn = findViewById(R.id.sjb_left_corner);
		if (mNavBackBtn != null) {
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		}

		matrixRightSaveButton = findViewById(R.id.matrix_right_save_button);
		matrixRightSaveButton.setOnClickListener(PUBLISH_LISTENER);

		myApplication = (BaseApplication) getApplication();
		token = myApplication.myDaldaVo.getAccessToken();

		try {
			// A failed cast is only logged and leaves pps null.
			pps = (PublishPairs) getIntent().getParcelableExtra(EXTRA_MATRIX_SET);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		try {
			// Loads the tag groups off the main thread; the list shows nothing until onPostExecute
			// sets its adapter.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
					new String[] {""});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		//让键盘默认隐藏
		mtitle = (EditText) findViewById(R.id.publish_dapei_title);
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(mtitle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		
		scrollView = (ScrollView) findViewById(R.id.tags_scrollView);
		listview = (InnerListView) findViewById(R.id.listview);
		listview.setParentScrollView(scrollView);
		listview.setMaxHeight(6000);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

		});

	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the reverse of the slide-in from onCreate on every close path, including the back
		// button and a successful publish.
		overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
	}

	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private class ContentTask extends AsyncTask<String, Integer, PublishDapeiTags[]> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected PublishDapeiTags[] doInBackground(String... params) {
			try {
				// Writes the parsed groups into the shared field pdt, which both adapters read
				// directly. On a network or parse failure pdt keeps its previous value, which is
				// null on first load, so getCount gives 0 rows.
				pdt = BaseApplication.getObjectMapper().readValue(NetworkService.getPublishStyle(),
						PublishDapeiTags[].class);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			return pdt;
		}

		@Override
		protected void onPostExecute(PublishDapeiTags[] result) {
			try {
				// The new adapter ignores result and reads pdt, which doInBackground has already
				// set.
				listview.setAdapter(new PublishTagsAdapter());
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	class PublishTagsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pdt == null ? 0 : pdt.length;
		}

		@Override
		public PublishDapeiTags getItem(int position) {
			return pdt[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ListViewHolder listviewItem;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.listitem_head, null);
				listviewItem = new ListViewHolder();
				listviewItem.mTitle = (TextView) view.findViewById(R.id.headline);
				listviewItem.mGridView = (InnerGridView) view.findViewById(R.id.publish_grid);
				view.setTag(listviewItem);
			} else {
				listviewItem = (ListViewHolder) view.getTag();
			}

			listviewItem.mTitle.setText(pdt[position].getName());

			// A fresh GridViewAdapter and click listener are set on every bind, so a recycled row
			// shows and selects the tags of the group now at this position.
			final GridViewAdapter adapter = new GridViewAdapter(pdt[position].getTags());
			listviewItem.mGridView.setAdapter(adapter);
			listviewItem.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> part, View view, int posi, long id) {

					// With five tags chosen, picking a sixth drops the first from both lists and
					// clears its highlight and chosen flag. It then appends the new tag, so the
					// set becomes tags two to six.
					if (list5Text.size() < 5) {
						list5Text.addLast(pdt[position].getTags()[posi]);// 添加新选择的
						list5View.addLast(view);
						view.setBackgroundResource(R.drawable.grid_item_border3);
					} else {

						list5Text.remove(list5Text.getFirst());// 移除第一个
						if (!list5View.isEmpty()) {
							View old = list5View.removeFirst();
							old.setBackgroundResource(0);
							BorderTextView oldText = (BorderTextView) old.findViewById(R.id.tags_button);
							oldText.setIsChoose(false);
							oldText.invalidate();
						}
						list5Text.addLast(pdt[position].getTags()[posi]);// 添加新选择的
						list5View.addLast(view);
						view.setBackgroundResource(R.drawable.grid_item_border3);
					}
				}
			});
			return view;
		}

		private class ListViewHolder {
			TextView mTitle;
			InnerGridView mGridView;
		}
	}

	class GridViewAdapter extends BaseAdapter {
		private PublishDapeiTags.Tags[] tags;

		public GridViewAdapter(PublishDapeiTags.Tags[] ts) {
			this.tags = ts;
		}

		@Override
		public int getCount() {
			return tags.length;
		}

		@Override
		public PublishDapeiTags.Tags getItem(int position) {
			return tags[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;

			GridViewHolder gridViewHolder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.listitem_textview, null);
				gridViewHolder = new GridViewHolder();

				gridViewHolder.mTitle = (BorderTextView) view.findViewById(R.id.tags_button);
				view.setTag(gridViewHolder);
				gridViewHolder.mTitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Tapping a chosen tag removes it from both selection lists by identity
						// and clears its cell highlight. Tapping an unchosen tag marks it and
						// forwards an item click to the grid, so the row listener adds it and may
						// evict the oldest.
						if (((BorderTextView) v).getIsChoose()) {
							((BorderTextView) v).setIsChoose(false);
							((BorderTextView) v).invalidate();
							list5Text.remove(tags[position]);
							list5View.remove(v.getParent());
							((View) v.getParent()).setBackgroundResource(0);
						} else {
							((BorderTextView) v).setIsChoose(true);
							((BorderTextView) v).invalidate();
							// the grid's item click keeps the chosen tag for the set
							((AdapterView<?>) parent).performItemClick((View) v.getParent(), position, position);
						}

					}

				});

			} else {
				view = convertView;
				gridViewHolder = (GridViewHolder) view.getTag();
			}
			// Only the label is rebound for a recycled cell; its chosen flag stays as the cell had
			// it.
			gridViewHolder.mTitle.setText(tags[position].getName());
			return view;

		}

		public class GridViewHolder {
			BorderTextView mTitle;
		}
	}

	private class PublishTask extends AsyncTask<PublishPairs, Integer, String> {
		private String name;

		public PublishTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(PublishPairs... pps) {
			String result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a failed
				// publish.
				result = NetworkService.postPublishData(pps[0], token);
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}
			// On success the server response goes back to the caller under the key shareString,
			// together with RESULT_OK.
			if (result != null) {
				DLogUtil.syso(result);
				Intent intent = new Intent();
				intent.putExtra("shareString", result);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showShortToast("发布失败！");
			}

		}
	}

	final View.OnClickListener PUBLISH_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Publishing needs a non-blank title; otherwise only a hint toast is shown.
			if (StringUtils.isNotEmpty(mtitle.getText().toString().trim())) {

				try {
					// Without an access token the click has no visible effect.
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						token = myApplication.myDaldaVo.getAccessToken();
						pps.setTitle(mtitle.getText().toString().trim());
						if (list5Text != null) {

							try {
								// Copies the selection oldest first, so zero to five tags are
								// sent; an empty selection gives an empty array.
								PublishDapeiTags.Tags[] gs = new PublishDapeiTags.Tags[list5Text.size()];
								for (int i = 0; i < list5Text.size(); i++) {
									gs[i]=list5Text.get(i);
								}
								pps.setTags(gs);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
						// The dialog stays up until PublishTask's onPostExecute dismisses it.
						loading = new LoadingProcessDialog2(PublishActivity.this);
						loading.show();

						try {
							AsyncTaskExecutor.executeConcurrently(new PublishTask(String.valueOf(System
									.currentTimeMillis())), new PublishPairs[] {pps});
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}

					}

				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			} else {
				showShortToast(R.string.matrix_publish_title_ht);

			}

		}
	};

}

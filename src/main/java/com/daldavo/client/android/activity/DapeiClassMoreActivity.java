/*
 * Shows the subcategories of one outfit category as a grid of square images, and opens
 * DapeiFragmentActivity for the one tapped. The category comes from a static getter on
 * DapeiClassActivity, not from the Intent; only the header title comes from the Intent. onCreate
 * reads both, measures the screen width and then attaches TypeAdapter. TypeAdapter reads the
 * shared category on every count, bind and click. Each click packs that subcategory's tags into
 * parallel id and name arrays for the next screen.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.DapeiClassBabyCategory;
import com.daldavo.client.android.fragmentactivity.DapeiFragmentActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.ScaleImageView;

public class DapeiClassMoreActivity extends BaseActivity {

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.header_left_search)
	private ImageButton header_left_search;
	private TextView headText;
	private InnerGridView gridView;
	private int windows_width;
	private DapeiClassBabyCategory.Categories bcg;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dapei_class_more);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		try {
			// The category is whatever DapeiClassActivity last stored. If the getter throws, the
			// exception is only logged and bcg stays null, so setView attaches no adapter.
			bcg = DapeiClassActivity.getDapei_bcg();
			title = intent.getStringExtra("title");
		} catch (Exception e) {
			 LogUtils.e(e.getMessage(), e);
		}
		// Read before setView attaches the adapter, because getView sizes every cell from this
		// width.
		windows_width = DeviceInfoUtil.getDensityWidthPixels(this);
		setView();
		setListener();
		// A title that StringUtils reports as empty leaves the header text from the layout
		// unchanged.
		if (!StringUtils.isEmpty(title)) {
			headText.setText(title);
		}
	}

	private void setView() {
		headText = (TextView) findViewById(R.id.header_title_text);// 获取头部标题文本框
		gridView = (InnerGridView) findViewById(R.id.dapei_more_gridview);
		// With no category the grid gets no adapter and stays empty; TypeAdapter dereferences bcg
		// on every call.
		if (bcg != null) {
			gridView.setAdapter(new TypeAdapter());
		}
	}

	private void setListener() {
	}

	@OnClick({ R.id.sjb_left_corner })
	public void cancelButtonClick(View v) {
		finish();
	}

	class TypeAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// One cell per subcategory; getView and the click handler index the same array by
			// position.
			return bcg.getSubCategories().length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the subcategory; callers must index
			// getSubCategories() themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the holder in the view tag only for new views; recycled views
			// reuse their holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.dapei_class_griditem, null);
				holder.mImageView = (ScaleImageView) convertView.findViewById(R.id.list_item_dapei_poster);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cells are square at a third of the screen width, using integer division: a width of
			// 1080 gives 360 by 360, and 1081 also gives 360.
			holder.mImageView.setImageHeight(windows_width / 3);
			holder.mImageView.setImageWidth(windows_width / 3);
			imageLoader.displayImage(bcg.getSubCategories()[position].getImg_url(), holder.mImageView, options, animateFirstListener);
			// The listener is replaced on each bind, so a recycled view captures its current
			// position rather than an old one.
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// pageTitle and pageid are parallel arrays, one slot per tag, so index i in
					// both refers to the same tag.
					String[] pageTitle = new String[bcg.getSubCategories()[position].tags.length];
					String[] pageid = new String[bcg.getSubCategories()[position].tags.length];
					String sub_id = bcg.getSubCategories()[position].getId();
					for (int i = 0; i < bcg.getSubCategories()[position].tags.length; i++) {
						pageTitle[i] = bcg.getSubCategories()[position].tags[i].name;
						pageid[i] = bcg.getSubCategories()[position].tags[i].id;
					}
					Intent intent = new Intent(DapeiClassMoreActivity.this, DapeiFragmentActivity.class);
					intent.putExtra("item_id", pageid);
					intent.putExtra("page_title", pageTitle);
					intent.putExtra("sub_id", sub_id);
					intent.putExtra("title", bcg.getSubCategories()[position].getName());
					startActivity(intent);
				}
			});
			return convertView;
		}

		final class ViewHolder {
			ScaleImageView mImageView;
		}
	}
}

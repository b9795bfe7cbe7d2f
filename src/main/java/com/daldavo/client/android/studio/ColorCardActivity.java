package com.daldavo.client.android.studio;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Singleproduct;
import com.daldavo.client.android.entity.SreachRequestNT;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;

import java.util.ArrayList;

/**
 * 筛选单品：色卡。颜色来自 MatrixFilterActivity 给的 "COLOR"（颜色值，如 #FF0000），没有时向服务器取一次；
 * 点一格把它的颜色值放在 "RESULT_SELECTEDCOLOR" 里返回（调用方用 Color.parseColor 解析）。
 */
public class ColorCardActivity extends BaseActivity {

	public static final String EXTRA_COLOR_SET = "COLOR";
	public static final String RESULT_SELECTED_COLOR = "RESULT_SELECTEDCOLOR";

	@ViewInject(R.id.filter_choice_title)
	private TextView titleView;

	@ViewInject(R.id.filter_choice_grid)
	private GridView gridView;

	@ViewInject(R.id.filter_choice_empty)
	private TextView emptyView;

	private ArrayList<String> colors = new ArrayList<String>();
	private ColorAdapter adapter = new ColorAdapter();
	private LoadingProcessDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matrix_filter_choice);
		ViewUtils.inject(this);
		titleView.setText(R.string.g4a_color);
		gridView.setNumColumns(5);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(RESULT_SELECTED_COLOR, colors.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_COLOR_SET);
		if (given != null && !given.isEmpty()) {
			showColors(given);
		} else {
			loading = new LoadingProcessDialog(this);
			loading.show();
			try {
				AsyncTaskExecutor.executeConcurrently(new ColorTask(), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/** 只列出能解析的颜色值 */
	private void showColors(ArrayList<String> list) {
		colors.clear();
		for (String value : list) {
			try {
				Color.parseColor(value);
				colors.add(value);
			} catch (Exception e) {
				LogUtils.e("unknown color " + value, e);
			}
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(colors.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	/** 取全部单品的颜色筛选项（search.editor_things.json 的 result.filters.color.items[].value） */
	private class ColorTask extends AsyncTask<String, Integer, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> list = new ArrayList<String>();
			try {
				SreachRequestNT request = new SreachRequestNT();
				request.setPage("1");
				request.setLength(1);
				String token = ((BaseApplication) getApplication()).myDaldaVo.getAccessToken();
				Singleproduct sp = BaseApplication.getObjectMapper().readValue(
						NetworkService.getPairsListitem(ColorCardActivity.this, request, token),
						Singleproduct.class);
				Singleproduct.Result.Filters.Color.Items[] items = sp.getResult().getFilters()
						.getColor().getItems();
				for (int i = 0; i < items.length; i++) {
					list.add(items[i].getValue());
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if (loading != null) {
				loading.dismiss();
			}
			showColors(result);
		}
	}

	private class ColorAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return colors.size();
		}

		@Override
		public Object getItem(int position) {
			return colors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.matrix_filter_choice_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.filter_choice_text);
			// 色块本身就是选项，不写字
			text.setText("");
			text.setBackgroundColor(Color.parseColor(colors.get(position)));
			return convertView;
		}
	}
}

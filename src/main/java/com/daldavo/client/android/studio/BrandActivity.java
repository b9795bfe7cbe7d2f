package com.daldavo.client.android.studio;

import android.content.Intent;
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
 * 筛选单品：选一个品牌。品牌来自 MatrixFilterActivity 给的 "BRAND"（当前搜索结果的品牌筛选项），
 * 没有时向服务器取一次全部单品的筛选项。选中的品牌放在 "RESULT_SELECTEDBRAND" 里返回。
 */
public class BrandActivity extends BaseActivity {

	public static final String EXTRA_BRAND_SET = "BRAND";
	public static final String RESULT_SELECTED_BRAND = "RESULT_SELECTEDBRAND";

	@ViewInject(R.id.filter_choice_title)
	private TextView titleView;

	@ViewInject(R.id.filter_choice_grid)
	private GridView gridView;

	@ViewInject(R.id.filter_choice_empty)
	private TextView emptyView;

	private ArrayList<Singleproduct.Result.Filters.Brand.Items> brands = new ArrayList<Singleproduct.Result.Filters.Brand.Items>();
	private BrandAdapter adapter = new BrandAdapter();
	private LoadingProcessDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matrix_filter_choice);
		ViewUtils.inject(this);
		titleView.setText(R.string.g4a_brand);
		gridView.setNumColumns(1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(RESULT_SELECTED_BRAND, brands.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		ArrayList<Singleproduct.Result.Filters.Brand.Items> given = null;
		try {
			given = getIntent().getParcelableArrayListExtra(EXTRA_BRAND_SET);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (given != null && !given.isEmpty()) {
			showBrands(given);
		} else {
			loading = new LoadingProcessDialog(this);
			loading.show();
			try {
				AsyncTaskExecutor.executeConcurrently(new BrandTask(), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private void showBrands(ArrayList<Singleproduct.Result.Filters.Brand.Items> list) {
		brands.clear();
		// 没有筛选条件（拿不到品牌ID）的品牌选了也没用，不列出
		for (Singleproduct.Result.Filters.Brand.Items item : list) {
			if (item != null && item.getFilterss() != null && item.getFilterss().length > 0) {
				brands.add(item);
			}
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(brands.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	/** 取全部单品的品牌筛选项（search.editor_things.json 的 result.filters.brand.items） */
	private class BrandTask extends AsyncTask<String, Integer, ArrayList<Singleproduct.Result.Filters.Brand.Items>> {
		@Override
		protected ArrayList<Singleproduct.Result.Filters.Brand.Items> doInBackground(String... params) {
			ArrayList<Singleproduct.Result.Filters.Brand.Items> list = new ArrayList<Singleproduct.Result.Filters.Brand.Items>();
			try {
				SreachRequestNT request = new SreachRequestNT();
				request.setPage("1");
				request.setLength(1);
				String token = ((BaseApplication) getApplication()).myDaldaVo.getAccessToken();
				Singleproduct sp = BaseApplication.getObjectMapper().readValue(
						NetworkService.getPairsListitem(BrandActivity.this, request, token),
						Singleproduct.class);
				Singleproduct.Result.Filters.Brand.Items[] items = sp.getResult().getFilters()
						.getBrand().getItems();
				for (int i = 0; i < items.length; i++) {
					list.add(items[i]);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Singleproduct.Result.Filters.Brand.Items> result) {
			if (loading != null) {
				loading.dismiss();
			}
			showBrands(result);
		}
	}

	private class BrandAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands.get(position);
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
			text.setText(brands.get(position).getLabel());
			return convertView;
		}
	}
}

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
import com.daldavo.client.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * 筛选单品：选一个分类。分类来自 MatrixFilterActivity 给的 "EXTRA_CATEGORY_SET"（当前搜索结果第一组分类），
 * 标题是 "CategoryName"（组名）；没有时向服务器取一次。选中的分类放在 "RESULT_SELECTED_CATEGORY" 里返回。
 */
public class CategoryActivity extends BaseActivity {

	public static final String EXTRA_CATEGORY_SET = "EXTRA_CATEGORY_SET";
	public static final String RESULT_SELECTED_CATEGORY = "RESULT_SELECTED_CATEGORY";

	@ViewInject(R.id.filter_choice_title)
	private TextView titleView;

	@ViewInject(R.id.filter_choice_grid)
	private GridView gridView;

	@ViewInject(R.id.filter_choice_empty)
	private TextView emptyView;

	private ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> categories = new ArrayList<Singleproduct.Result.Filters.Category.Groups.Items>();
	private CategoryAdapter adapter = new CategoryAdapter();
	private LoadingProcessDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matrix_filter_choice);
		ViewUtils.inject(this);
		setTitleName(getIntent().getStringExtra("CategoryName"));
		gridView.setNumColumns(1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(RESULT_SELECTED_CATEGORY, categories.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> given = null;
		try {
			// MatrixFilterActivity 用 putExtra(String, Serializable) 放的 ArrayList，按列表取
			given = getIntent().getParcelableArrayListExtra(EXTRA_CATEGORY_SET);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (given != null && !given.isEmpty()) {
			showCategories(given);
		} else {
			loading = new LoadingProcessDialog(this);
			loading.show();
			try {
				AsyncTaskExecutor.executeConcurrently(new CategoryTask(), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private void setTitleName(String name) {
		if (StringUtils.isEmpty(name)) {
			titleView.setText(R.string.g4a_category);
		} else {
			titleView.setText(name);
		}
	}

	private void showCategories(ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> list) {
		categories.clear();
		// 没有筛选条件（拿不到分类ID）的分类不列出
		for (Singleproduct.Result.Filters.Category.Groups.Items item : list) {
			if (item != null && item.getFilterss() != null && item.getFilterss().length > 0) {
				categories.add(item);
			}
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	/** 取全部单品的第一组分类筛选项（search.editor_things.json 的 result.filters.category.groups[0]） */
	private class CategoryTask extends AsyncTask<String, Integer, ArrayList<Singleproduct.Result.Filters.Category.Groups.Items>> {
		private String groupName;

		@Override
		protected ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> doInBackground(String... params) {
			ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> list = new ArrayList<Singleproduct.Result.Filters.Category.Groups.Items>();
			try {
				SreachRequestNT request = new SreachRequestNT();
				request.setPage("1");
				request.setLength(1);
				String token = ((BaseApplication) getApplication()).myDaldaVo.getAccessToken();
				Singleproduct sp = BaseApplication.getObjectMapper().readValue(
						NetworkService.getPairsListitem(CategoryActivity.this, request, token),
						Singleproduct.class);
				Singleproduct.Result.Filters.Category.Groups group = sp.getResult().getFilters()
						.getCategory().getGroups()[0];
				groupName = group.getName();
				Singleproduct.Result.Filters.Category.Groups.Items[] items = group.getItems();
				for (int i = 0; i < items.length; i++) {
					list.add(items[i]);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> result) {
			if (loading != null) {
				loading.dismiss();
			}
			if (StringUtils.isEmpty(getIntent().getStringExtra("CategoryName"))) {
				setTitleName(groupName);
			}
			showCategories(result);
		}
	}

	private class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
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
			text.setText(categories.get(position).getLabel());
			return convertView;
		}
	}
}

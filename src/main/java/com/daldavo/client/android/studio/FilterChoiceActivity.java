/*
 * Base for the single-pick grid screens: subclasses supply the choices, decide which are listed,
 * and bind and return the picked one. onCreate first tries the caller's list. If that list is null
 * or empty, or fetching it throws, a loading dialog opens and ChoiceTask fetches one search result
 * page. ChoiceTask lets the subclass extract choices on the background thread, then calls
 * onFetched and showChoices on the UI thread. showChoices fills the shared choices list that both
 * the adapter and the click handler index, so tapped positions match what is drawn.
 */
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
 * 筛选单品的选择页（品牌、分类、色卡）共用的部分：选项来自 MatrixFilterActivity 给的列表，没有时向服务器取一次
 * 全部单品的筛选项（search.editor_things.json 的 result.filters）；点一格把这一项作为结果返回。
 */
abstract class FilterChoiceActivity<T> extends BaseActivity {

	@ViewInject(R.id.filter_choice_title)
	protected TextView titleView;

	@ViewInject(R.id.filter_choice_grid)
	protected GridView gridView;

	@ViewInject(R.id.filter_choice_empty)
	private TextView emptyView;

	/**
	 * Holds the filtered choices, and grid positions index straight into it. Only showChoices
	 * changes it, and it notifies the adapter afterwards.
	 */
	private ArrayList<T> choices = new ArrayList<T>();
	private ChoiceAdapter adapter = new ChoiceAdapter();
	private LoadingProcessDialog loading;

	/** 调用方给的选项，没有时为 null */
	protected abstract ArrayList<T> givenChoices();

	/** 从服务器的筛选项里取出选项（在后台线程） */
	protected abstract ArrayList<T> choicesOf(Singleproduct.Result.Filters filters);

	/** 选了有用的才列出 */
	protected abstract boolean isChoosable(T choice);

	/**
	 * Called on a tap with a fresh Intent, which then becomes the RESULT_OK result before the
	 * screen finishes.
	 */
	protected abstract void putResult(Intent result, T choice);

	protected abstract void bind(TextView text, T choice);

	/** 从服务器取到选项之后、列出之前 */
	protected void onFetched() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matrix_filter_choice);
		ViewUtils.inject(this);
		// One column by default; a subclass may change this after super.onCreate returns.
		gridView.setNumColumns(1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				putResult(intent, choices.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		ArrayList<T> given = null;
		try {
			given = givenChoices();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// A null list and an empty list both lead to the server fetch.
		if (given != null && !given.isEmpty()) {
			showChoices(given);
		} else {
			loading = new LoadingProcessDialog(this);
			loading.show();
			try {
				AsyncTaskExecutor.executeConcurrently(new ChoiceTask(), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private void showChoices(ArrayList<T> list) {
		choices.clear();
		for (T choice : list) {
			if (isChoosable(choice)) {
				choices.add(choice);
			}
		}
		adapter.notifyDataSetChanged();
		// The empty view shows whenever nothing passed isChoosable, including after a failed fetch
		// that returned an empty list.
		emptyView.setVisibility(choices.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	private class ChoiceTask extends AsyncTask<String, Integer, ArrayList<T>> {
		@Override
		protected ArrayList<T> doInBackground(String... params) {
			ArrayList<T> list = new ArrayList<T>();
			try {
				SreachRequestNT request = new SreachRequestNT();
				// Asks for page 1 with length 1, since only the filters block of the response is
				// read.
				request.setPage("1");
				request.setLength(1);
				String token = ((BaseApplication) getApplication()).myDaldaVo.getAccessToken();
				Singleproduct sp = BaseApplication.getObjectMapper().readValue(
						NetworkService.getPairsListitem(FilterChoiceActivity.this, request, token),
						Singleproduct.class);
				// Any failure in the request, the parsing or choicesOf is logged and leaves the
				// list empty, so onPostExecute gets a non-null list.
				list = choicesOf(sp.getResult().getFilters());
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<T> result) {
			if (loading != null) {
				loading.dismiss();
			}
			// onFetched runs before showChoices, so a subclass can update its title before the
			// grid fills.
			onFetched();
			showChoices(result);
		}
	}

	private class ChoiceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return choices.size();
		}

		@Override
		public Object getItem(int position) {
			return choices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so bind must set every property it uses; a reused view
				// otherwise keeps the earlier item's text or background.
				convertView = getLayoutInflater().inflate(R.layout.matrix_filter_choice_item, null);
			}
			bind((TextView) convertView.findViewById(R.id.filter_choice_text), choices.get(position));
			return convertView;
		}
	}
}

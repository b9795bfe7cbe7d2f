/*
 * Shows a list of help questions and answers fetched from the server, where tapping a question
 * shows or hides its answer. onCreate attaches a HelpAdapter to the list and starts a ContentTask
 * with the help URL and the stored access token. The task shows the loading dialog, parses the
 * JSON off the main thread, then gives the items to the adapter and shows the empty view when none
 * arrived. Each answer's expanded state lives in its own HelpItem, which the adapter flips and
 * then redraws.
 */
package com.daldavo.client.android.userself;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 帮助：常见问题列表（/about/help.json），点问题展开 / 收起答案。
 */
public class SjbHelpActivity extends BaseActivity {

	private static final String HOST = "http://www.fashion-app.example:8080";

	@ViewInject(R.id.common_listview)
	private ListView listView;
	@ViewInject(R.id.more_search_no_result)
	private View noResult;

	private LoadingProcessDialog loading;
	private HelpAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjb_help);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		adapter = new HelpAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position comes straight from the list, and toggle ignores positions outside
				// the current items.
				adapter.toggle(position);
			}
		});
		BaseApplication myApplication = (BaseApplication) getApplication();
		String url = HOST + "/about/help.json?token=" + myApplication.myDaldaVo.getAccessToken();
		try {
			// If the executor throws, the error is only logged and the list stays empty.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(), url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	/** 一条帮助：问题和答案 */
	static class HelpItem {
		String title;
		String content;
		/**
		 * Starts false, so every answer is collapsed after a fresh load.
		 */
		boolean open;
	}

	/** {"result":0,"helps":[{"title":"..","content":".."}]} */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<HelpItem>> {
		@Override
		protected void onPreExecute() {
			loading.show();
		}

		@Override
		protected ArrayList<HelpItem> doInBackground(String... params) {
			// This list is returned even on failure, so onPostExecute never gets null. A non-zero
			// result, a network error or bad JSON before the loop all end as an empty list. An
			// error part way through the loop keeps the items parsed before it.
			ArrayList<HelpItem> list = new ArrayList<HelpItem>();
			try {
				String result = HttpJSONParse.connectionForResult(params[0]);
				JSONObject object = new JSONObject(result);
				if (object.getInt("result") == 0) {
					JSONArray helps = object.getJSONArray("helps");
					for (int i = 0; i < helps.length(); i++) {
						JSONObject help = helps.getJSONObject(i);
						HelpItem item = new HelpItem();
						// optString yields an empty string for a missing key instead of throwing,
						// so one incomplete entry does not drop the rest.
						item.title = help.optString("title");
						item.content = help.optString("content");
						list.add(item);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HelpItem> result) {
			if (loading != null) {
				loading.dismiss();
			}
			adapter.setItems(result);
			// The no-result view is toggled on every load, so it hides again once items exist.
			noResult.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	class HelpAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount works before the task finishes.
		 */
		private ArrayList<HelpItem> items = new ArrayList<HelpItem>();

		public void setItems(ArrayList<HelpItem> items) {
			// The adapter holds the task's list itself, and toggle flips flags on those same
			// HelpItem objects.
			this.items = items;
			notifyDataSetChanged();
		}

		public void toggle(int position) {
			if (position >= 0 && position < items.size()) {
				items.get(position).open = !items.get(position).open;
				notifyDataSetChanged();
			}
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
			// The position doubles as the id, because items carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are reused. The title, the answer and its visibility are set on every call, so
			// a reused row never shows another item's state.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.sjb_help_item, null);
			}
			HelpItem item = items.get(position);
			TextView title = (TextView) view.findViewById(R.id.sjb_help_title);
			TextView content = (TextView) view.findViewById(R.id.sjb_help_content);
			// Numbering starts at 1, so position 0 shows "1. " before its title.
			title.setText((position + 1) + ". " + item.title);
			content.setText(item.content);
			content.setVisibility(item.open ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}

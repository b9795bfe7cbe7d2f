/*
 * Lets the user pick a brand for a published image, either from a list fetched from the server or
 * by typing a new name. onCreate shows a loading dialog and starts ContentTesk, which requests the
 * brand list with the application's access token off the main thread. On completion it parses the
 * "brands" and "user_brand_tags" arrays and binds them to the auto-complete view and the list.
 * Typing switches what the list shows and reveals an add row. Picking a row or the add row returns
 * "result_string" with "type" "0" via setResult and finishes.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ClearEditText;
import com.daldavo.client.android.widget.QuAutoCompleteTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PubImageGetBrandActivity extends BaseActivity {

	private QuAutoCompleteTextView get_brand_auto;
	private ClearEditText get_brand_edit;
	private View get_brand_cancle;
	private ListView get_brand_list;
	private View get_brand_hindview;
	private TextView getbrand_item_text;

	/**
	 * autoAdapter wraps the full brand list and is bound to get_brand_auto; user_autoAdapter wraps
	 * the user's own brand tags and is bound to get_brand_list. Both stay null until the fetch
	 * succeeds, so text typed earlier switches the list to a null adapter.
	 */
	private ArrayAdapter<String> autoAdapter;
	private ArrayAdapter<String> user_autoAdapter;
	private List<String> dataList;
	private List<String> user_dataList;
	private Context mContext;
	private BaseApplication myApplication;
	private LoadingProcessDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_getbrand);
		mContext = this;
		// The dialog is shown before the fetch starts and is dismissed in onPostExecute, whether
		// or not a result came back.
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		myApplication = (BaseApplication) getApplication();
		// Views must be looked up before setListener attaches handlers to them.
		initView();
		initData();
		setListener();
	}

	private void initData() {
		try {
			// The timestamp only goes to the constructor; doInBackground is given no params and
			// does not read them.
			AsyncTaskExecutor.executeConcurrently(new ContentTesk(
					String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		get_brand_auto = (QuAutoCompleteTextView) findViewById(R.id.get_brand_auto);
		get_brand_edit = (ClearEditText) findViewById(R.id.get_brand_edit);
		get_brand_cancle = findViewById(R.id.get_brand_cancle);
		get_brand_list = (ListView) findViewById(R.id.get_brand_list);
		get_brand_hindview = findViewById(R.id.get_brand_hindview);
		getbrand_item_text = (TextView) findViewById(R.id.getbrand_item_text);
	}

	private void initAdapter() {
		autoAdapter = new ArrayAdapter<String>(mContext, R.layout.get_brand_item,
				R.id.getbrand_item_text, dataList);
		user_autoAdapter = new ArrayAdapter<String>(mContext, R.layout.get_brand_item,
				R.id.getbrand_item_text, user_dataList);
		get_brand_auto.setAdapter(autoAdapter);
		get_brand_list.setAdapter(user_autoAdapter);
	}

	private void setListener() {
		get_brand_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PubImageGetBrandActivity.this.finish();
			}
		});
		get_brand_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Empty input hides the add row and puts the user's own tags back in the list.
				if (StringUtils.isEmpty(arg0)) {
					get_brand_hindview.setVisibility(View.GONE);
					get_brand_list.setAdapter(user_autoAdapter);
					get_brand_auto.setText(arg0);
				} else {
					// Non-empty input shows the add row with the typed text after a fixed prefix.
					// It also hands the text to get_brand_auto and lists that view's adapter,
					// which is the full brand list from initAdapter.
					get_brand_hindview.setVisibility(View.VISIBLE);
					getbrand_item_text.setText("添加新品牌："+arg0);
					get_brand_auto.setText(arg0);
					get_brand_list.setAdapter(get_brand_auto.getAdapter());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		get_brand_hindview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// A typed brand is returned trimmed, with the same "type" as a picked list item.
				mIntent.putExtra("result_string",
						get_brand_edit.getText().toString().trim());
				mIntent.putExtra("type", "0");
				setResult(RESULT_OK, mIntent);
				PubImageGetBrandActivity.this.finish();
			}
		});
		get_brand_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent mIntent = new Intent();
				// The item is read from whichever adapter the list holds at that moment, so it is
				// either a user tag or a brand.
				mIntent.putExtra("result_string",
						get_brand_list.getAdapter().getItem(arg2).toString());
				mIntent.putExtra("type", "0");
				setResult(RESULT_OK, mIntent);
				PubImageGetBrandActivity.this.finish();
			}
		});
	}

	private class ContentTesk extends AsyncTask<String, Integer, String> {

		private String name;

		public ContentTesk(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// If the request throws, result stays null and onPostExecute skips parsing.
			String result = null;
			try {
			    DLogUtil.syso("品牌标签api---"+AppUrl.getBrandList(myApplication.myDaldaVo
                        .getAccessToken()));
				result = HttpJSONParse.connectionForResult(AppUrl.getBrandList(myApplication.myDaldaVo
						.getAccessToken()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the null check, so it also closes when the request
			// failed.
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				Type listType = new TypeToken<ArrayList<String>>() {
				}.getType();
				Type listType_String = new TypeToken<ArrayList<String>>() {
				}.getType();
				Gson gson = new Gson();
				try {
					// Each array is parsed from a fresh JSONObject of the same text. If
					// "user_brand_tags" is missing, the JSONException arrives after dataList is
					// set but before initAdapter, so no adapter is bound.
					dataList = gson.fromJson(
							new JSONObject(result).getJSONArray("brands")
									.toString(), listType);
					user_dataList = gson.fromJson(
							new JSONObject(result).getJSONArray("user_brand_tags")
									.toString(), listType_String);
					// Adapters are built only when the brand array parsed to a non-null list.
					if (dataList != null) {
						initAdapter();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

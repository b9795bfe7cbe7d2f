/*
 * Shows a fixed list of currency names with their three-letter codes and hands the tapped name
 * back to the activity that started this one. onCreate builds the list data and its adapter before
 * looking up the views, so the ListView can take the adapter as soon as it is found. Listeners are
 * attached last because they use both the views and the list. Choosing a row sets RESULT_OK with
 * the display name under "price_variety" and finishes; the back corner finishes with no result
 * set.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.utils.DouAdapter;
import com.daldavo.client.android.utils.DouViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 简述：获取货币
 */

public class PubImageGetPriceListActivity extends BaseActivity {
	private ListView listview;
	private Context mContext;
	private Intent mIntent;
	private List<Bean> beans;
	private DouAdapter<Bean> mAdapter;
	private View sjb_left_corner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_getpricelist);
		this.mIntent = getIntent();
		this.mContext = this;
		initData();
		initView();
		initListener();
	}

	private void initData() {
		// The order of the adds is the order shown on screen and the index the item click handler
		// reads, so a row position maps straight onto this list.
		this.beans = new ArrayList<Bean>();
		beans.add(new Bean("人民币", "RMB"));
		beans.add(new Bean("港币", "HKD"));
		beans.add(new Bean("新加坡币", "SGD"));
		beans.add(new Bean("美元", "USD"));
		beans.add(new Bean("韩元", "KRW"));
		beans.add(new Bean("日元", "JPY"));
		beans.add(new Bean("欧元", "EUR"));
		beans.add(new Bean("台币", "TWD"));
		beans.add(new Bean("泰铢", "THB"));
		beans.add(new Bean("英镑", "GBP"));
		beans.add(new Bean("澳元", "AUD"));
		beans.add(new Bean("澳门元", "MOP"));
		beans.add(new Bean("加拿大元", "CAD"));
		beans.add(new Bean("迪拉姆", "AED"));
		// The adapter is built over this same list; convert fills each row's two text views from
		// the Bean at that position.
		mAdapter = new DouAdapter<Bean>(this.mContext, beans,
				R.layout.getprice_list_item) {

			@Override
			public void convert(DouViewHolder holder, Bean data, int possion) {
				TextView country = (TextView) holder.getView(R.id.price_country);
				country.setText(data.country);
				TextView eng = (TextView) holder.getView(R.id.price_eng);
				eng.setText(data.eng);
			}
		};
	}

	private void initView() {
		this.sjb_left_corner = findViewById(R.id.sjb_left_corner);
		this.listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(mAdapter);
	}

	private void initListener() {
		this.sjb_left_corner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PubImageGetPriceListActivity.this.finish();
			}
		});
		// position indexes beans directly, which works because the adapter wraps the same list and
		// no header view is added to the ListView here.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Only the display name is returned; the code in eng is shown in the row but not
				// passed back.
				intent.putExtra("price_variety",
						beans.get(position).country);
				PubImageGetPriceListActivity.this.setResult(RESULT_OK, intent);
				PubImageGetPriceListActivity.this.finish();
			}
		});
	}

	/**
	 * Holder for one row: country is the display name shown and returned to the caller, eng is the
	 * code shown beside it.
	 */
	private class Bean {
		public String country;
		public String eng;

		public Bean(String country, String eng) {
			this.country = country;
			this.eng = eng;
		}
	}
}

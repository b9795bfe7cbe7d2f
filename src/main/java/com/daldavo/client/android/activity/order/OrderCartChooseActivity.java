/*
 * Shows one product SKU, passed in as a parcelable intent extra, so the user can pick a value for
 * each of its property groups and a quantity, then add it to the cart. onCreate fills the header
 * and a list with one row per property group. Each row holds a grid of checkboxes, and their
 * listeners add or remove entries in the shared gs.properties list. The add-to-cart click reads
 * that list and the counter, then posts gs as JSON on a background task. A result of "0" returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.order.GoodsAddCartParam;
import com.daldavo.client.android.entity.order.OrderProperties;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.widget.CustomScrollView;
import com.daldavo.client.android.widget.InnerGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 订单自定义 点击购物车弹出的选择规格尺寸的dialog
 */
public class OrderCartChooseActivity extends BaseActivity {
	// 传入商品数据的intent extra键
	public static final String EXTRA_ORDER_SAVECART = "EXTRAORDERSAVECART";
	// finish掉页面时返回结果的extra键
	public static final String RESULT_ORDER_SAVECART = "RESULTORDERSAVECART";
	/**
	 * Passed to imageLoader.displayImage when the SKU image is shown in onCreate.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * These fields are filled by ViewUtils.inject in onCreate, which only works after
	 * setContentView has run.
	 */
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.goods_size_img)
	private ImageView goodsSizeImg;
	@ViewInject(R.id.goods_size_name)
	private TextView goodsSizeName;
	@ViewInject(R.id.goods_size_price)
	private TextView goodsSizePrice;
	@ViewInject(R.id.goods_size_stock)
	private TextView goodsSizeStock;
	@ViewInject(R.id.goods_innerlistview)
	private ListView goodsInnerListView;
	@ViewInject(R.id.goods_scrollview)
	private CustomScrollView goodsScrollView;
	@ViewInject(R.id.counter_text)
	private TextView counterText;
	@ViewInject(R.id.goods_size_addCart)
	private View goodsAddCartBtn;

	private BaseApplication myApplication;
	/**
	 * Read once in onCreate from the application's account object and appended to the add-to-cart
	 * request by ContentTask.
	 */
	private String token;

	/**
	 * Looked up with findViewById instead of injection; checkStateOfButtons enables and disables
	 * them to match countValue.
	 */
	private Button decrementButton;
	private Button incrementButton;

	// 接收cart的聚合商品
	public OrderProperties ogp = null;

	// 点击增加减少按钮的计数
	private int countValue = 1;
	// 可选属性的聚合
	public ArrayList<OrderProperties.Item.Sku.Properties> oisp = null;
	/**
	 * Inflated in onCreate and attached to the list before its adapter is set.
	 */
	public View mFooterView = null;
	// 商品sku
	public OrderProperties.Item.Sku ois = null;
	// 聚合后台参数
	public GoodsAddCartParam gs = null;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before inject so the @ViewInject ids resolve to views.
		super.setContentView(R.layout.order_buy_dialog);

		// 注入view和事件
		ViewUtils.inject(OrderCartChooseActivity.this);
		// 底部view
		mFooterView = getLayoutInflater().inflate(R.layout.list_footer, null);

		// Any exception during setup, such as a missing extra leaving ogp null, is only logged,
		// and the screen stays partly filled.
		try {
			decrementButton = (Button) findViewById(R.id.count_reduce_left_btn);
			incrementButton = (Button) findViewById(R.id.count_add_right_btn);
			// intent获取参数
			ogp = getIntent().getParcelableExtra(EXTRA_ORDER_SAVECART);

			myApplication = (BaseApplication) this.getApplication();
			token = myApplication.myDaldaVo.getAccessToken();

			// Starts empty: properties stays null until a value is chosen, and sku_id and quantity
			// are set only when add-to-cart is pressed.
			gs = new GoodsAddCartParam();
			// 设置数据
			ois = ogp.item.sku;
			// The number of property groups sets how many list rows appear and how many selections
			// add-to-cart requires.
			oisp = ois.properties;
			imageLoader.displayImage(ois.image_url, goodsSizeImg, options, animateFirstListener);
			goodsSizeName.setText(ois.title);
			goodsSizePrice.setText("￥" + ois.price);
			// The footer is added before setAdapter so it appears under the rows.
			goodsInnerListView.addFooterView(mFooterView);
			goodsInnerListView.setAdapter(new OrderCartChooseAdapter());
			// 设置加减按钮的数值
			countValue = 1;
			counterText.setText(Integer.toString(countValue));
			// 绑定点击事件
			decrementButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Keeps the count at 1 or more; for example, a count of 2 becomes 1, and
					// checkStateOfButtons then disables this button.
					if (countValue > 1) {
						setValue((--countValue));
					}
				}
			});
			incrementButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The upper limit of 9999 matches the check in checkStateOfButtons.
					if (countValue < 9999) {
						setValue((++countValue));
					}
				}
			});
			// 检查按钮
			checkStateOfButtons();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * @description 取消购买
	 */
	@OnClick(R.id.cancel_btn) public void cancelButtonClick(View v) {
		// Closes without setting a result; the overridden finish plays the slide-out animation.
		finish();
	}

	/**
	 * @description 检查数量的增加减少按钮是否为灰
	 */
	private void checkStateOfButtons() {
		if (countValue >= 9999) {
			incrementButton.setEnabled(false);
		} else {
			incrementButton.setEnabled(true);
		}
		if (countValue <= 1) {
			decrementButton.setEnabled(false);
		} else {
			decrementButton.setEnabled(true);
		}
	}

	/**
	 * @description 设置数量的文本框内容
	 */
	public void setValue(int newValue) {
		// Every change to the count goes through here, so the text and the button states always
		// match countValue.
		countValue = newValue;
		counterText.setText(Integer.toString(countValue));
		checkStateOfButtons();
	}

	/**
	 * @description 加入购物车
	 */
	@OnClick(R.id.goods_size_addCart) public void goodsAddCartBtnClick(View v) {
		try {
			if (gs != null) {
				// sku_id and quantity are refreshed on each press from the current SKU and
				// counter.
				gs.sku_id = String.valueOf(ois.id);
				gs.quantity = String.valueOf((countValue));
				// gs.properties stays null until the first checkbox in any group is checked.
				if (gs.properties == null) {
					// 商品属性不能为空
					showShortToast("商品属性不能为空");
				} else {
					// 颜色和尺码都要选中
					if (gs.properties.size() != oisp.size()) {
						showShortToast("颜色和尺码都要选中");
					} else {
						// 后台接口调取
						ContentTask task = new ContentTask(String.valueOf(System.currentTimeMillis()));
						// gs is serialized by Jackson, parsed by JSONObject and turned back into a
						// string, which becomes params[0] of the task.
						AsyncTaskExecutor.executeConcurrently(task, new String[] { new JSONObject(JacksonJsonUtil.beanToJson(gs)).toString() });
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * @description 异步调取加入购物车接口
	 */
	private class ContentTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused") private String name;

		public ContentTask(String name) {
			super();
			this.name = name;
		}

		@Override protected String doInBackground(String... params) {
			// Stays null if the post throws, and onPostExecute reports null as a network error.
			String result = null;
			try {
				// Sends the JSON body with the access token as a query parameter.
				result = CNHttpHelper.postHttp("http://www.shop.example:8080/carts/add_to_cart.json?token=" + token, params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		/**
		 * Runs on the UI thread, so it can set the result and finish the activity.
		 */
		@Override protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject json_obj = new JSONObject(result);
					// Only "0" closes the screen; any other value leaves it open with no message,
					// and a missing key throws JSONException, which shows the toast.
					if (json_obj.getString("result").equals("0")) {
						// intent通信关闭页面处理
						setResult(RESULT_OK, new Intent().putExtra(RESULT_ORDER_SAVECART, "OK"));
						finish();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					showLongToast("网络异常");
				}
			} else {
				// 请求失败
				showLongToast("网络异常");
			}
		}
	}

	/**
	 * Supplies one list row per property group, each with a title and a grid of values.
	 */
	class OrderCartChooseAdapter extends BaseAdapter {
		@Override public int getCount() {
			return oisp.size();
		}

		@Override public OrderProperties.Item.Sku.Properties getItem(int position) {
			return oisp.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		private class ListViewHolder {
			@ViewInject(R.id.listview_text_head)
			TextView mTitle;
			@ViewInject(R.id.listview_grid)
			InnerGridView mGridView;
		}

		@SuppressLint("InflateParams")
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder listViewHolder = null;
			try {
				// Recycled rows reuse the holder stored in the tag; new rows are inflated and
				// injected once.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.goods_property_listitem, null);
					listViewHolder = new ListViewHolder();
					ViewUtils.inject(listViewHolder, convertView);
					convertView.setTag(listViewHolder);
				} else {
					listViewHolder = (ListViewHolder) convertView.getTag();
				}
				OrderProperties.Item.Sku.Properties opps = oisp.get(position);
				// 获取可选规格参数
				ArrayList<OrderProperties.Item.Sku.Properties.Datas> datas = opps.datas;
				listViewHolder.mTitle.setText(opps.show_name + ": ");
				// The group id is the 1-based row position as text; for example, row 0 gives "1",
				// which becomes property_id in gs.properties.
				OrderCartGridAdapter orderCartGridAdapter = new OrderCartGridAdapter(String.valueOf((position + 1)), datas);
				listViewHolder.mGridView.setAdapter(orderCartGridAdapter);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}
	}

	/**
	 * Shows the values of one property group as checkboxes and keeps at most one of them selected
	 * in gs.properties.
	 */
	class OrderCartGridAdapter extends BaseAdapter {
		private String propertyId;
		private ArrayList<OrderProperties.Item.Sku.Properties.Datas> spdList = null;
		/**
		 * Gathers each checkbox handed out by getView so that noneCheck can clear them.
		 */
		private ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();

		private class GridViewHolder {
			@ViewInject(R.id.order_choose_checkbox)
			CheckBox orderChooseCheckbox;
		}

		public OrderCartGridAdapter(String propertyId, ArrayList<OrderProperties.Item.Sku.Properties.Datas> spdList) {
			this.propertyId = propertyId;
			this.spdList = spdList;
		}

		@Override public int getCount() {
			return spdList.size();
		}

		@Override public Object getItem(int position) {
			return spdList.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Clears every checkbox in this group and removes this group's entry from the shared
		 * selection list, before a new value is recorded.
		 */
		public void noneCheck() {
			for (int i = 0; i < checkBoxList.size(); i++) {
				checkBoxList.get(i).setChecked(false);
			}
			if (gs.properties == null) {
				gs.properties = new ArrayList<GoodsAddCartParam.Properties>();
			}
			for (int i = 0; i < gs.properties.size(); i++) {
				// Entries are matched by group id, so entries of other groups are left alone.
				if (gs.properties.get(i).property_id.equals(propertyId)) {
					gs.properties.remove(gs.properties.get(i));
				}
			}
		}

		@SuppressWarnings("deprecation") @SuppressLint("InflateParams")
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder gridViewHolder = null;
			try {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.ordercartchoose_griditem, null);
					gridViewHolder = new GridViewHolder();
					// 注入view和事件
					ViewUtils.inject(gridViewHolder, convertView);
					convertView.setTag(gridViewHolder);
				} else {
					gridViewHolder = (GridViewHolder) convertView.getTag();
				}
				// 根据position获取分类的信息
				final OrderProperties.Item.Sku.Properties.Datas pss = spdList.get(position);
				gridViewHolder.orderChooseCheckbox.setText(pss.value);
				// A new listener is set on every bind, replacing the one left on a recycled
				// checkbox.
				gridViewHolder.orderChooseCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							try {
								// noneCheck unchecks every box in the group, this one too, and
								// drops the group's entry, so the box is checked again right
								// after.
								noneCheck();
								buttonView.setChecked(true);
								if (gs.properties == null) {
									gs.properties = new ArrayList<GoodsAddCartParam.Properties>();
								}

								GoodsAddCartParam.Properties gsp = new GoodsAddCartParam.Properties();
								gsp.property_id = propertyId;
								// The value id comes from the chosen value's property_id field;
								// the group id comes from the row position.
								gsp.property_value_id = pss.property_id;

								gs.properties.add(gsp);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							// Unchecking removes this group's entry, so add-to-cart shows the size
							// toast until a value is chosen again.
							for (int i = 0; i < gs.properties.size(); i++) {
								if (gs.properties.get(i).property_id.equals(propertyId)) {
									gs.properties.remove(gs.properties.get(i));
								}
							}
						}
					}
				});

			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
			}
			checkBoxList.add(gridViewHolder.orderChooseCheckbox);
			return convertView;
		}
	}

	@Override protected boolean isSlideIn() {
		return false;
	}

	@Override public void finish() {
		super.finish();
		// Each close, whether cancel or success, uses no enter animation and slides out toward the
		// bottom.
		this.overridePendingTransition(0, R.anim.abc_slide_out_bottom);
	}
}

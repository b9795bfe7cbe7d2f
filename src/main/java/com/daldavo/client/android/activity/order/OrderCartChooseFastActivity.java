/*
 * Shows a buy-now sheet for the single SKU passed in the intent: its image, title and price, one
 * list row per property holding a grid of checkable values, and a quantity counter kept between 1
 * and 9999. Checking a value records a property_id/property_value_id pair in the shared
 * GoodsAddCartParam gs, replacing that row's earlier pick. The add button sends gs only when the
 * number of picked pairs equals the number of property rows. ContentTask then posts it as JSON in
 * the background and parses an OrderCartJson. On success it opens OrderConfirmFastActivity with
 * the result's res list and closes this screen.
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
import com.daldavo.client.android.entity.order.OrderCartJson;
import com.daldavo.client.android.entity.order.OrderCartListDatas;
import com.daldavo.client.android.entity.order.OrderProperties;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.widget.CustomScrollView;
import com.daldavo.client.android.widget.InnerGridView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 立即购买 尺码-数量-立即购买按钮
 */
public class OrderCartChooseFastActivity extends BaseActivity {
	/**
	 * Intent extra key under which the caller must put the Parcelable OrderProperties that
	 * onCreate reads into ogp.
	 */
	public static final String EXTRA_ORDER_BUYNOW = "EXTRAORDERBUYNOW";
	private BaseApplication myApplication;
	private String token;
	// 图片异步加载Listener
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;

	// listview商品 尺码 浮层
	@ViewInject(R.id.goods_size_img)
	private ImageView goodsSizeImg;
	@ViewInject(R.id.goods_size_name)
	private TextView goodsSizeName;
	@ViewInject(R.id.goods_size_price)
	private TextView goodsSizePrice;
	@ViewInject(R.id.goods_size_stock)
	private TextView goodsSizeStock;
	@ViewInject(R.id.goods_scrollview)
	private CustomScrollView goodsScrollView;// 自定义scrollview
	@ViewInject(R.id.goods_size_addCart)
	private View goodsAddCartBtn;

	// 半自定义adapter
	@ViewInject(R.id.goods_innerlistview)
	private ListView goodsInnerListView;
	/**
	 * Written by ContentTask on its background thread and read back in onPostExecute on the main
	 * thread.
	 */
	private OrderCartJson ocjs = null;
	public OrderCartListDatas ocListDatas;
	public ArrayList<OrderCartJson.Res> orderres;

	// 数量-/+
	private Button decrementButton;
	private Button incrementButton;
	@ViewInject(R.id.counter_text)
	private TextView counterText;

	// 直接购买全局对象
	public OrderProperties ogp = null;

	/**
	 * Current quantity, held between 1 and 9999 by the click guards and mirrored into counterText
	 * through setValue.
	 */
	private int countValue = 1;

	/**
	 * Property rows of the SKU; their count is both the list length and the number of picks
	 * required before sending.
	 */
	public ArrayList<OrderProperties.Item.Sku.Properties> oisp = null;

	// listview尾部view
	public View mFooterView = null;
	// sku对象
	public OrderProperties.Item.Sku ois = null;
	// 购物车添加商品 请求参数
	public GoodsAddCartParam gs = null;

	/**
	 * Any exception during setup is only logged, so the screen stays open with whatever was filled
	 * in before the failure.
	 */
	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.order_buy_dialog);
		// 一次性初始化
		ViewUtils.inject(this);
		// ListView(其实是ScrollView)的FooterView
		mFooterView = getLayoutInflater().inflate(R.layout.list_footer, null);
		try {
			decrementButton = (Button) findViewById(R.id.count_reduce_left_btn);
			incrementButton = (Button) findViewById(R.id.count_add_right_btn);

			// 得到立即购买对象
			ogp = (OrderProperties) this.getIntent().getParcelableExtra(EXTRA_ORDER_BUYNOW);
			myApplication = (BaseApplication) getApplication();
			// Appended as a query parameter to the buy-now URL in ContentTask.
			token = myApplication.myDaldaVo.getAccessToken();
			// Built empty here; grid check listeners fill its properties, and goodsAddCartBtnClick
			// later fills sku_id and quantity.
			gs = new GoodsAddCartParam();

			// 赋值
			// ===========goods_size_layout赋值======================
			ois = ogp.item.sku;
			oisp = ois.properties;

			imageLoader.displayImage(ois.image_url, goodsSizeImg, options,
					animateFirstListener);
			goodsSizeName.setText(ois.title);
			goodsSizePrice.setText("￥" + ois.price);

			// ===========innder_listview赋值和填充适配器======================
			goodsInnerListView.setAdapter(new OrderCartChooseAdapter());
			goodsInnerListView.addFooterView(mFooterView);

			// ===========数量减-数量加==============
			countValue = 1;
			// Starting at 1 means checkStateOfButtons below disables decrement and leaves
			// increment enabled.
			counterText.setText(Integer.toString(countValue));
			decrementButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keeps the quantity at least 1; at 1 a click does nothing.
					if (countValue > 1) {
						setValue(--countValue);
					}
				}
			});

			incrementButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Upper bound of 9999; at that value the click is ignored and
					// checkStateOfButtons has already disabled this button.
					if (countValue < 9999) {
						setValue(++countValue);
					}
				}
			});
			checkStateOfButtons();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@OnClick(R.id.order_canel_btn)
	public void cancelButtonClick(View v) {
		finish();
	}

	/**
	 * Every close, whether from cancel or after a successful request, slides the sheet out to the
	 * bottom with no enter animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.abc_slide_out_bottom);
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	/**
	 * Enables each button only when one step in its direction stays inside 1..9999; for example, 2
	 * enables both, and 9999 disables increment.
	 */
	private void checkStateOfButtons() {
		if (countValue >= 9999) {
			incrementButton.setEnabled(false);
		} else
			incrementButton.setEnabled(true);
		if (countValue <= 1) {
			decrementButton.setEnabled(false);
		} else
			decrementButton.setEnabled(true);
	}

	// Listview的适配器
	class OrderCartChooseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return oisp.size();
		}

		@Override
		public OrderProperties.Item.Sku.Properties getItem(int position) {
			return oisp.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ListViewHolder {
			@ViewInject(R.id.listview_text_head)
			TextView mTitle;
			@ViewInject(R.id.listview_grid)
			InnerGridView mGridView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ListViewHolder holder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.goods_property_listitem, null);
					holder = new ListViewHolder();
					ViewUtils.inject(holder, convertView);
					convertView.setTag(holder);
				} else {
					holder = (ListViewHolder) convertView.getTag();
				}

				OrderProperties.Item.Sku.Properties opps = oisp.get(position);
				ArrayList<OrderProperties.Item.Sku.Properties.Datas> datas = opps.datas;
				holder.mTitle.setText(opps.show_name + ": ");
				// 设置每个gridView的适配器
				OrderCartGridAdapter orderCartGridAdapter = new OrderCartGridAdapter(
						String.valueOf(position + 1), datas);
				// A new grid adapter is built on every getView call; its propertyId is the 1-based
				// row position as a string (row 0 gives "1"), and that string, not an id from the
				// data, becomes property_id in gs.
				holder.mGridView.setAdapter(orderCartGridAdapter);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}
	}

	// GridView的适配器
	class OrderCartGridAdapter extends BaseAdapter {
		private String propertyId;
		private ArrayList<OrderProperties.Item.Sku.Properties.Datas> spdList = null;
		/**
		 * Every checkbox handed out by getView is appended here, including reused ones, so
		 * noneCheck can uncheck all of them.
		 */
		private ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();

		public OrderCartGridAdapter(String propertyId,
				ArrayList<OrderProperties.Item.Sku.Properties.Datas> spdList) {
			this.propertyId = propertyId;
			this.spdList = spdList;
		}

		@Override
		public int getCount() {
			return spdList.size();
		}

		@Override
		public Object getItem(int position) {
			return spdList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Clears the row: it unchecks each tracked box and removes this row's pair from
		 * gs.properties, creating the list first if absent so the add button later sees an empty
		 * list rather than null.
		 */
		public void noneCheck() {
			for (int i = 0; i < checkBoxList.size(); i++) {
				checkBoxList.get(i).setChecked(false);
			}
			if (gs.properties == null) {
				gs.properties = new ArrayList<GoodsAddCartParam.Properties>();
			}
			for (int i = 0; i < gs.properties.size(); i++) {
				if (gs.properties.get(i).property_id.equals(propertyId)) {
					gs.properties.remove(gs.properties.get(i));
				}
			}
		}

		private class GridViewHolder {
			@ViewInject(R.id.order_choose_checkbox)
			CheckBox orderChooseCheckbox;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder gridViewHolder = null;
			try {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.ordercartchoose_griditem, null);
					gridViewHolder = new GridViewHolder();
					ViewUtils.inject(gridViewHolder, convertView);
					convertView.setTag(gridViewHolder);
				} else {
					gridViewHolder = (GridViewHolder) convertView.getTag();
				}
				final OrderProperties.Item.Sku.Properties.Datas pss = spdList
						.get(position);
				gridViewHolder.orderChooseCheckbox.setText(pss.value);
				// Set on every getView call, so a reused checkbox gets a listener bound to its
				// current value.
				gridViewHolder.orderChooseCheckbox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// A check clears the row and then re-checks the tapped box,
								// because noneCheck unchecked it too. CompoundButton does not
								// re-notify a box whose own listener is still running, so only the
								// other boxes run their removal branch. The result is one pair for
								// this row.
								if (isChecked) {
									try {
										// 属性赋值，手动触发
										noneCheck();
										buttonView.setChecked(true);
										if (gs.properties == null) {
											gs.properties = new ArrayList<GoodsAddCartParam.Properties>();
										}
										GoodsAddCartParam.Properties gsp = new GoodsAddCartParam.Properties();
										gsp.property_id = propertyId;
										// The value's property_id is stored as property_value_id,
										// paired with the row position string as property_id.
										gsp.property_value_id = pss.property_id;
										gs.properties.add(gsp);
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
								} else {
									// Unchecking drops this row's pair; the list already exists,
									// because a box can only be unchecked after a check created
									// it.
									for (int i = 0; i < gs.properties.size(); i++) {
										if (gs.properties.get(i).property_id
												.equals(propertyId)) {
											gs.properties.remove(gs.properties
													.get(i));
										}
									}
								}
							}
						});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			checkBoxList.add(gridViewHolder.orderChooseCheckbox);
			return convertView;
		}
	}

	/**
	 * Both counter handlers go through here, so the text and button states always follow the
	 * stored value.
	 */
	public void setValue(int value) {
		countValue = value;
		counterText.setText(Integer.toString(value));
		checkStateOfButtons();
	}

	/**
	 * Requires one picked pair per property row. For example, with two rows and only one pick,
	 * size 1 ≠ 2 shows the toast and nothing is sent.
	 */
	@OnClick(R.id.order_innerlistview_addcart)
	public void goodsAddCartBtnClick(View v) {
		try {
			if (gs != null) {
				// 商品Id
				gs.sku_id = String.valueOf(ois.id);
				// 数量
				gs.quantity = String.valueOf(countValue);
				// 商品属性信息
				if (gs.properties == null)
					showShortToast("商品属性不能为空");
				else if (gs.properties.size() != oisp.size())
					showShortToast("颜色和尺码都要选中");
				else {
					// The task name is the current time in milliseconds; the payload is gs
					// serialized by Jackson and re-rendered through JSONObject.
					AsyncTaskExecutor.executeConcurrently(new ContentTask(
							String.valueOf(System.currentTimeMillis())),
							new String[] { new JSONObject(JacksonJsonUtil
									.beanToJson(gs)).toString() });
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private class ContentTask extends
			AsyncTask<String, Integer, OrderCartJson> {
		private String name;

		/**
		 * 
		 * @param name
		 *            :任务名字
		 */
		public ContentTask(String name) {
			this.name = name;
		}

		/**
		 * Posts the payload, parses the response into ocjs and orderres, and returns the ocjs
		 * field. It is null unless some parse on this activity has succeeded, since a failure is
		 * only logged.
		 */
		@Override
		protected OrderCartJson doInBackground(String... params) {
			try {
				String buyNowUrl = "http://shop.example:8080/carts/buy_now_show.json?token="
						+ token;
				String result = CNHttpHelper.postHttp(buyNowUrl,
						params[0]);
				ocjs = BaseApplication.getObjectMapper().readValue(result,
						OrderCartJson.class);
				orderres = ocjs.res;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return ocjs;
		}

		/**
		 * A non-null result passes ocjs.res under "SJBORDERCONFIRM" and closes this sheet; null
		 * shows a network-error toast and leaves the sheet open for another try.
		 */
		@Override
		protected void onPostExecute(OrderCartJson result) {
			if (result != null) {
				startActivity(new Intent(OrderCartChooseFastActivity.this,
						OrderConfirmFastActivity.class)
						.putParcelableArrayListExtra("SJBORDERCONFIRM",
								ocjs.res));
				finish();
			} else
				showLongToast("网络异常");
		}
	}
}

/*
 * Shows an unpaid order fetched from the server, lets the user pick a payment method and submit
 * it, then moves on to the payment screen. onCreate reads the order id, the preset payment method
 * and the order number from the intent, then runs OrderSuccessTask. That task downloads the order
 * and totals ship fees and item prices into orderCartSum. On the main thread it then fills in the
 * address, the total, the grouped list and the two pay buttons. The pay buttons and
 * checkStateAlipayButtons keep sjbOrderPay.orderPayment and jsonParams in step with the selection.
 * Tapping the pay text runs ContentTask, which sends jsonParams for the order and, on any non-null
 * reply, opens OrderCartPayActivity with sjbOrderPay.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog1;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.entity.order.OrderCartJson;
import com.daldavo.client.android.entity.order.OrderSuccessJson;
import com.daldavo.client.android.entity.order.ShipAddresses;
import com.daldavo.client.android.entity.order.SjbOrderPay;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.ConversionHelper;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerListView;
import com.daldavo.client.android.widget.NestedListView;
import com.daldavo.client.android.widget.StretchScrollView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayUnActivity extends BaseActivity {

	/**
	 * Intent extra keys read in onCreate: the order id, the preset payment method id, and the
	 * order number shown as the serial number.
	 */
	public static final String EXTRA_ORDERSUCCESS_ID = "ORDERSUCCESSID";
	public static final String EXTRA_ORDERSUCCESS_PID = "PAYMENTMETHODID";
	public static final String EXTRA_ORDERSUCCESS_ORDERSNUMS = "ORDERSUCCESSORDERSNUMS";

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.sjb_bouncescrollview)
	private StretchScrollView orderScrollView;

	@ViewInject(R.id.order_ad_name_txt)
	private TextView orderAdNameTxt;
	@ViewInject(R.id.order_ad_phone_txt)
	private TextView orderAdPhoneTxt;
	@ViewInject(R.id.order_address_txt)
	private TextView orderAddressTxt;
	@ViewInject(R.id.order_serialnum_text)
	private TextView orderSerialnumTxt;
	@ViewInject(R.id.orderpay_sum_txt)
	private TextView orderpaySumTxt;
	@ViewInject(R.id.order_createdtime_text)
	private TextView orderCreatedtimeText;
	@ViewInject(R.id.order_innerlistview)
	private InnerListView orderInnerListView;
	@ViewInject(R.id.orderpay_txt)
	private View payAccountsTxt;

	@ViewInject(R.id.pay_alipay_btn)
	private ImageButton payAlipayBtn;
	@ViewInject(R.id.pay_alipay_check_box)
	private CheckBox payAlipayCheckBox;
	@ViewInject(R.id.pay_alipay_leftcorner_img)
	private ImageView payAlipayLeftcornerImg;

	@ViewInject(R.id.pay_weixin_btn)
	private ImageButton payWeixinBtn;
	@ViewInject(R.id.pay_weixin_check_box)
	private CheckBox payWeixinCheckBox;
	@ViewInject(R.id.pay_weixin_leftcorner_img)
	private ImageView payWeixinLeftcornerImg;

	private LoadingProcessDialog1 loading = null;
	private BaseApplication myApplication;
	private String token;
	public String orderid;
	/**
	 * Running total of each group's ship fee plus price times quantity of each of its items. It is
	 * summed on the background thread and read only after onPostExecute starts.
	 */
	public double orderCartSum = 0.00;
	public OrderSuccessListAdapter adapter = null;
	/**
	 * Parsed order kept so onPostExecute can read ship_address and created_at_bj, and so
	 * ContentTask can require that the order loaded.
	 */
	public OrderSuccessJson ocjs = null;

	/**
	 * Request body for the submit call; it only ever holds payment_method_id, e.g.
	 * {"payment_method_id":2} after choosing weixin.
	 */
	public final JSONObject jsonParams = new JSONObject();

	public String ordernums;
	/**
	 * 1 selects alipay and 2 selects weixin.
	 */
	public int payment_method_id = 1;

	/**
	 * Payment details handed to OrderCartPayActivity; orderPayment is null when no method is
	 * checked, which blocks submission.
	 */
	private SjbOrderPay sjbOrderPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.order_payun);
		// Binds the @ViewInject fields and @OnClick methods; every view field is null until this
		// runs, so it must precede the lines below.
		ViewUtils.inject(this);

		orderInnerListView.setParentScrollView(orderScrollView);
		orderInnerListView.setMaxHeight(166900);
		sjbOrderPay = new SjbOrderPay();
		loading = new LoadingProcessDialog1(this);
		// The dialog stays up until OrderSuccessTask.onPostExecute dismisses it, whether or not
		// the load worked.
		loading.show();

		myApplication = (BaseApplication) this.getApplication();
		token = myApplication.myDaldaVo.getAccessToken();

		orderid = getIntent().getStringExtra(EXTRA_ORDERSUCCESS_ID);
		// Falls back to 1 (alipay) when the extra is missing.
		payment_method_id = getIntent().getIntExtra(EXTRA_ORDERSUCCESS_PID,1);
		ordernums = getIntent().getStringExtra(EXTRA_ORDERSUCCESS_ORDERSNUMS);
		String orderUrl = "http://api.shop.example:8080/orders/"+ orderid
				+ ".json?token=" + token;
		OrderSuccessTask ost = new OrderSuccessTask(String.valueOf(System.currentTimeMillis()));
		// The order URL carries the access token as a query parameter and reaches doInBackground
		// as params[0].
		AsyncTaskExecutor.executeConcurrently(ost, orderUrl);
	}

	/**
	 * Loads one order off the main thread and returns its per-brand groups, or null on any
	 * failure.
	 */
	class OrderSuccessTask extends
			AsyncTask<String, Integer, ArrayList<OrderCartJson.Res>> {

		private String name;

		public OrderSuccessTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<OrderCartJson.Res> doInBackground(String... params) {

			ArrayList<OrderCartJson.Res> orList = null;

			try {
				// Parses the whole reply into OrderSuccessJson and stores it in ocjs, which
				// onPostExecute later reads for the address and creation time.
				ocjs = BaseApplication.getObjectMapper().readValue(
						CNHttpHelper.getHttp(params[0]), OrderSuccessJson.class);

				if (ocjs == null) {
					return orList;
				}
				orList = ocjs.res;
				if (orList == null) {
					return orList;
				}

				// Example: groups with ship fees "10" and "0" and items "25.5" x "2" and "8" x "1"
				// give 10 + 51 + 0 + 8 = 69. Prices and fees are strings, so a non-numeric value
				// throws NumberFormatException, which the catch below handles.
				for (int i = 0; i < orList.size(); i++) {
					OrderCartJson.Res or = orList.get(i);
					orderCartSum += Double.parseDouble(or.ship_fee);
					for (int j = 0; j < or.datas.size(); j++) {
						OrderCartJson.Res.Datas ord = orList.get(i).datas.get(j);
						orderCartSum += Double.parseDouble(ord.price)* Integer.parseInt(ord.quantity);
					}
				}
			} catch (Exception e) {
				// Any network, parse or number failure is only logged; the null result makes
				// onPostExecute show the failure toast.
				LogUtils.e(e.getMessage(), e);
				orList = null;
			}
			return orList;
		}

		@Override
		protected void onPostExecute(ArrayList<OrderCartJson.Res> result) {
			// Dismissed first so the dialog closes on both the failure and the success path.
			if (loading != null) {
				loading.dismiss();
			}
			if (result == null) {
				showShortToast("订单信息加载失败");
			}
			if (result != null) {
				adapter = new OrderSuccessListAdapter(result);
				orderInnerListView.setAdapter(adapter);

				// 填充收货地址
				ShipAddresses.Ship_address ship_address = ocjs.ship_address;
				orderAdNameTxt.setText(ship_address.name);
				orderAdPhoneTxt.setText(ship_address.phone);
				orderAddressTxt.setText(ship_address.area + " "+ ship_address.address);

				// 填充订单总价
				orderpaySumTxt.setText(ConversionHelper.saveTwoDecimals(orderCartSum) + "元");

				// 填充订单号和下单时间
				orderSerialnumTxt.setText(ordernums);
				orderCreatedtimeText.setText(ocjs.created_at_bj);

				// The preset id picks the checked button: 2 checks weixin, while 1 and any other
				// value check alipay. checkStateAlipayButtons clears both first, so only one check
				// and corner image remain visible.
				if(payment_method_id==1){
					checkStateAlipayButtons();
					payAlipayCheckBox.setChecked(true);
					payAlipayLeftcornerImg.setVisibility(View.VISIBLE);
					sjbOrderPay.orderPayment = "alipay";
				}else if(payment_method_id==2){
					checkStateAlipayButtons();
					payWeixinCheckBox.setChecked(true);
					payWeixinLeftcornerImg.setVisibility(View.VISIBLE);
					sjbOrderPay.orderPayment = "weixin";
				}else{
					checkStateAlipayButtons();
					payAlipayCheckBox.setChecked(true);
					payAlipayLeftcornerImg.setVisibility(View.VISIBLE);
					sjbOrderPay.orderPayment = "alipay";
				}

				try {
					// Seeds the request body with the preset id, so a submit made without touching
					// the buttons still sends a method.
					jsonParams.put("payment_method_id",payment_method_id);
					sjbOrderPay.orderId = orderid;
					sjbOrderPay.orderNumber = ordernums;
					// The first group's brand serves as the order name. On an empty list get(0)
					// throws, the catch below logs it, and the pay click listener is never
					// attached.
					sjbOrderPay.orderName = result.get(0).brand;
					sjbOrderPay.orderDesc = "优选商城购物";
					sjbOrderPay.orderSum = ConversionHelper.saveTwoDecimals(orderCartSum);
					// The submit listener is installed only after a successful load, so tapping
					// the pay text earlier does nothing.
					payAccountsTxt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Checks run in this order and report the first empty field.
							// orderPayment is the one that can become null at runtime, when the
							// user unchecks the selected method.
							if (StringUtils.isEmpty(sjbOrderPay.orderName)) {
								showShortToast("订单名称不能为空");
							} else if (StringUtils.isEmpty(sjbOrderPay.orderDesc)) {
								showShortToast("订单描述不能为空");
							} else if (StringUtils.isEmpty(sjbOrderPay.orderSum)) {
								showShortToast("订单金额不能为空");
							} else if (StringUtils.isEmpty(sjbOrderPay.orderPayment)) {
								showShortToast("支付方式不能为空");
							} else {
								try {
									ContentTask ct = new ContentTask(String.valueOf(System.currentTimeMillis()));
									// Passes the order id and the serialized body to ContentTask
									// as params[0] and params[1].
									AsyncTaskExecutor.executeConcurrently(ct,orderid, jsonParams.toString());
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}
							}
						}
					});
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Sends the payment choice for the order and opens the payment screen when the server replies.
	 */
	private class ContentTask extends AsyncTask<String, Integer, String> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		
		@Override
		protected String doInBackground(String... params) {

			String result = null;
			try {
				// Rebuilds the order URL with the same token and sends the JSON body; any
				// exception leaves result null.
				final String path = "http://api.shop.example:8080/orders/"+ params[0] + ".json?token=" + token;
				result = CNHttpHelper.put(path, params[1]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Any non-null reply counts as success, and its content is not inspected. ocjs is
				// set here because this task starts only from the listener installed after a load.
				if (ocjs != null && result != null) {
					startActivity(new Intent(OrderPayUnActivity.this,OrderCartPayActivity.class)
								  .putExtra("SJBORDERPAY", sjbOrderPay));
				} else {
					showShortToast("网络异常，请稍后重试");
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Outer list with one row per brand group; each row has its own nested item list, ship fee and
	 * subtotal.
	 */
	class OrderSuccessListAdapter extends BaseAdapter {
		private ArrayList<OrderCartJson.Res> orderSuccessList;

		public OrderSuccessListAdapter(ArrayList<OrderCartJson.Res> orderSuccessList) {
			this.orderSuccessList = orderSuccessList;
		}

		@Override
		public int getCount() {
			return orderSuccessList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderSuccessList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// Row views are recycled: the holder is injected once and kept in the view's tag, so
			// every field below is set again on each bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.goodssuccess_listitem, null);
				holder = new ItemViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			final OrderCartJson.Res or = orderSuccessList.get(position);
			// A new nested adapter is built on every bind, so a recycled row always shows the
			// current group's items.
			OrderSuccessNestedListAdapter mNestedListAdapter = new OrderSuccessNestedListAdapter(
					or.brand, or.datas);
			holder.goodsconfirmNestedlist.setAdapter(mNestedListAdapter);
			holder.goodsconfirmListHeadBrandtxt.setText(or.brand);

			// 帮助中心
			holder.goodsconfirmListHelplay
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens help for the group using its first item's sku_id.
							startActivity(new Intent(OrderPayUnActivity.this,OrderHelpUPSActivity.class)
											.putExtra("SKU_ID",or.datas.get(0).sku_id));
						}
					});

			// Subtotal of this group alone: items "25.5" x "2" give 51, and with ship fee "10" the
			// total line shows saveTwoDecimals(61), while the fee line shows the raw string.
			double stPrice = 0.0;
			for (int si = 0; si < or.datas.size(); si++) {
				OrderCartJson.Res.Datas ord = or.datas.get(si);
				stPrice += Double.parseDouble(ord.price)
						* Integer.parseInt(ord.quantity);
			}
			holder.order_upspay_txt.setText("￥ " +or.ship_fee);
			holder.order_spay_txt.setText("￥ "
					+ ConversionHelper.saveTwoDecimals(Double.parseDouble(or.ship_fee)
							+ stPrice));

			// Both branches set visibility because a recycled row may come from a group that had a
			// remark.
			if (StringUtils.isEmpty(or.mark) || or.mark == null) {
				holder.goodsconfirm_mark_bottomlay.setVisibility(View.GONE);
			} else {
				holder.goodsconfirm_mark_bottomlay.setVisibility(View.VISIBLE);
				holder.sjb_mark_txt.setText(or.mark);
			}

			return convertView;
		}

		private final class ItemViewHolder {

			@ViewInject(R.id.goodsconfirm_list_headBrandtxt)
			TextView goodsconfirmListHeadBrandtxt;
			@ViewInject(R.id.goodsconfirm_list_help_lay)
			LinearLayout goodsconfirmListHelplay;
			@ViewInject(R.id.goodsconfirm_nestedlist)
			NestedListView goodsconfirmNestedlist;
			@ViewInject(R.id.order_upspay_txt)
			TextView order_upspay_txt;
			@ViewInject(R.id.order_spay_txt)
			TextView order_spay_txt;
			@ViewInject(R.id.sjb_mark_txt)
			TextView sjb_mark_txt;
			@ViewInject(R.id.goodsconfirm_mark_bottomlay)
			RelativeLayout goodsconfirm_mark_bottomlay;

		}
	}

	/**
	 * Inner list of one group's items; every row shows the group brand passed in.
	 */
	class OrderSuccessNestedListAdapter extends BaseAdapter {
		private String brandText;
		private ArrayList<OrderCartJson.Res.Datas> orderNestedList;

		/**
		 * One listener shared by all rows of this adapter and passed to each image load.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public OrderSuccessNestedListAdapter(String brandText,ArrayList<OrderCartJson.Res.Datas> orderNestedList) {
			this.brandText = brandText;
			this.orderNestedList = orderNestedList;
		}

		@Override
		public int getCount() {
			return orderNestedList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderNestedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			NestedViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.goodssuccess_nestedlistitem, null);
				holder = new NestedViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (NestedViewHolder) convertView.getTag();
			}
			final OrderCartJson.Res.Datas ord = orderNestedList.get(position);
			imageLoader.displayImage(ord.image, holder.goodsPicItmImg,options, animateFirstListener);

			holder.goodsBrandItmTxt.setText(brandText);
			holder.goodsColorItmTxt.setText("颜色:" + ord.color);
			holder.goodsSizeItmTxt.setText("尺码: " + ord.size);
			holder.goodsPriceItmTxt.setText("￥ " + ord.price);
			holder.goodsNumsItmTxt.setText("x " + ord.quantity);

			holder.goodsPicItmImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Tapping the picture fetches the item behind this sku and opens its
						// detail page, carrying the row position as a string.
						getSkusInfoTask skuTask = new getSkusInfoTask(String.valueOf(System.currentTimeMillis()),String.valueOf(position));
						AsyncTaskExecutor.executeConcurrently(skuTask,ord.sku_id);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});

			return convertView;
		}

		private final class NestedViewHolder {
			@ViewInject(R.id.goods_pic_itm_img)
			ImageView goodsPicItmImg;
			@ViewInject(R.id.goods_brand_itm_txt)
			TextView goodsBrandItmTxt;
			@ViewInject(R.id.goods_color_itm_txt)
			TextView goodsColorItmTxt;
			@ViewInject(R.id.goods_size_itm_txt)
			TextView goodsSizeItmTxt;
			@ViewInject(R.id.goods_price_itm_txt)
			TextView goodsPriceItmTxt;
			@ViewInject(R.id.goods_nums_itm_txt)
			TextView goodsNumsItmTxt;
		}
	}

	/**
	 * Turns a sku id into a full Item with Gson and opens its detail screen.
	 */
	private class getSkusInfoTask extends AsyncTask<String, Integer, Item> {
		private String name;
		private String position;

		public getSkusInfoTask(String name, String position) {
			this.name = name;
			this.position = position;
		}

		@Override
		protected Item doInBackground(String... params) {
			Item tm = null;
			try {
				Gson g = new Gson();
				final String path = "http://api.shop.example:8080/skus/"+ params[0] + ".json?token=" + token;
				// The reply is a JSON object whose "item" field holds the item; getString returns
				// it as text for Gson to parse. A missing field or a bad reply is logged and
				// yields null.
				JSONObject jsonobj = new JSONObject(CNHttpHelper.getHttp(path));
				tm = g.fromJson(jsonobj.getString("item"),Item.class);// 返回的单品实例
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return tm;
		}

		@Override
		protected void onPostExecute(Item tm) {
			// A null item, from any failure, opens nothing and shows no message. Otherwise the
			// detail screen is started for a result with request code 1001.
			if (tm != null) {
				Intent intent = new Intent(OrderPayUnActivity.this,BabyDetailFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Item", tm);
				intent.putExtras(bundle);
				intent.putExtra("Position", position);
				startActivityForResult(intent, 1001);
			}
		}
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View view) {
		finish();
	}

	@OnClick(R.id.pay_alipay_btn)
	public void orderAlipayBtnClick(View view) {
		// Acts as a toggle. Tapping an unchecked alipay selects it and writes id 1 to both the
		// field and jsonParams. Tapping it while checked clears both buttons and orderPayment, but
		// leaves jsonParams and payment_method_id unchanged, and the submit check then rejects the
		// empty method.
		if (!payAlipayCheckBox.isChecked()) {
			try {
				payment_method_id = 1;
				checkStateAlipayButtons();
				payAlipayCheckBox.setChecked(true);
				payAlipayLeftcornerImg.setVisibility(View.VISIBLE);
				sjbOrderPay.orderPayment = "alipay";
				jsonParams.put("payment_method_id",payment_method_id);
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			checkStateAlipayButtons();
			sjbOrderPay.orderPayment = null;
		}
	}

	@OnClick(R.id.pay_weixin_btn)
	public void orderWeixinBtnClick(View view) {
		// The same toggle for weixin with id 2; selecting it first clears alipay through
		// checkStateAlipayButtons.
		if (!payWeixinCheckBox.isChecked()) {
			try {
				payment_method_id = 2;
				checkStateAlipayButtons();
				payWeixinCheckBox.setChecked(true);
				payWeixinLeftcornerImg.setVisibility(View.VISIBLE);
				sjbOrderPay.orderPayment = "weixin";
				jsonParams.put("payment_method_id",payment_method_id);
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			checkStateAlipayButtons();
			sjbOrderPay.orderPayment = null;
		}
	}


	/**
	 * Resets both methods to unchecked with hidden corner images. Callers then check the one they
	 * want, which keeps at most one method selected.
	 */
	private void checkStateAlipayButtons() {
		payAlipayCheckBox.setChecked(false);
		payAlipayLeftcornerImg.setVisibility(View.GONE);
		payWeixinCheckBox.setChecked(false);
		payWeixinLeftcornerImg.setVisibility(View.GONE);
	}

}

/*
 * Pays one order received as a parcelable extra, using WeChat or Alipay depending on the order's
 * payment field, and shows the outcome on screen. onCreate checks the order, fills the summary
 * views, then submits two concurrent background tasks: OrderInfoTask fetches the server's status,
 * creation time and address, and PayOrderTask runs the payment. The paying flag and the disabled
 * pay button prevent a second payment until PayOrderTask's onPostExecute clears them. A confirmed
 * payment opens the success screen and closes this one; any other result keeps the user here with
 * a retry button and reloads the order status.
 */
package com.daldavo.client.android.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog1;
import com.daldavo.client.android.entity.order.OrderSuccessJson;
import com.daldavo.client.android.entity.order.SjbOrderPay;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 订单支付：按下单时选的方式（支付宝 / 微信）付一张订单（SJBORDERPAY 传入的 SjbOrderPay），
 * 显示支付结果；没付成的订单留在待付款里，可重新支付或去看订单
 */
public class OrderCartPayActivity extends BaseActivity {

	/**
	 * Intent extra key for the SjbOrderPay parcelable; onCreate finishes the activity when it is
	 * absent or carries an empty orderId.
	 */
	public static final String EXTRA_SJB_ORDERPAY = "SJBORDERPAY";
	/**
	 * Used both to register with WeChat and as the appId of every PayReq built below.
	 */
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/** 支付宝结果码：成功、处理中、用户取消 */
	private static final String ALIPAY_SUCCESS = "9000";
	private static final String ALIPAY_WAITING = "8000";
	private static final String ALIPAY_CANCEL = "6001";

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.orderpay_number_txt)
	private TextView orderpayNumberTxt;
	@ViewInject(R.id.orderpay_name_txt)
	private TextView orderpayNameTxt;
	@ViewInject(R.id.orderpay_desc_txt)
	private TextView orderpayDescTxt;
	@ViewInject(R.id.orderpay_sum_txt)
	private TextView orderpaySumTxt;
	@ViewInject(R.id.orderpay_method_txt)
	private TextView orderpayMethodTxt;
	@ViewInject(R.id.orderpay_status_txt)
	private TextView orderpayStatusTxt;
	@ViewInject(R.id.orderpay_created_txt)
	private TextView orderpayCreatedTxt;
	@ViewInject(R.id.orderpay_address_txt)
	private TextView orderpayAddressTxt;
	@ViewInject(R.id.orderpay_result_txt)
	private TextView orderpayResultTxt;
	@ViewInject(R.id.orderpay_pay_btn)
	private Button orderpayPayBtn;

	private BaseApplication myApplication;
	private String token;
	private SjbOrderPay sjbOrderPay;
	private LoadingProcessDialog1 loading = null;
	/**
	 * True from startPay until PayOrderTask.onPostExecute, so a second payment task cannot start
	 * while one is running.
	 */
	private boolean paying = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.order_cart_pay);
		ViewUtils.inject(this);

		myApplication = (BaseApplication) getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		loading = new LoadingProcessDialog1(this);

		sjbOrderPay = getIntent().getParcelableExtra(EXTRA_SJB_ORDERPAY);
		// Every later step reads sjbOrderPay fields, so a missing extra or empty order id ends the
		// screen before any view or task uses it.
		if (sjbOrderPay == null || StringUtils.isEmpty(sjbOrderPay.orderId)) {
			showShortToast("订单信息有误");
			finish();
			return;
		}
		orderpayNumberTxt.setText(sjbOrderPay.orderNumber);
		orderpayNameTxt.setText(sjbOrderPay.orderName);
		orderpayDescTxt.setText(sjbOrderPay.orderDesc);
		orderpaySumTxt.setText(sjbOrderPay.orderSum + "元");
		orderpayMethodTxt.setText(isWeixin() ? "微信支付" : "支付宝");

		// 订单状态从服务器读，然后发起支付
		loadOrder();
		// Both calls only submit concurrent tasks, so the status display and the payment may
		// finish in either order; after an unpaid result the status is loaded again.
		startPay();
	}

	private boolean isWeixin() {
		// Only the exact string weixin selects WeChat; null or any other value falls back to
		// Alipay.
		return "weixin".equals(sjbOrderPay.orderPayment);
	}

	private void loadOrder() {
		try {
			// The request URL carries the order id and the access token read in onCreate; the
			// timestamp only names the task.
			AsyncTaskExecutor.executeConcurrently(new OrderInfoTask(String.valueOf(System.currentTimeMillis())),
					"http://www.fashion-app.example:8080/orders/" + sjbOrderPay.orderId + ".json?token=" + token);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void startPay() {
		// Re-entry guard: tapping retry while a payment task is running does nothing.
		if (paying) {
			return;
		}
		paying = true;
		// The button stays disabled and the loading dialog stays up until onPostExecute enables
		// and dismisses them.
		orderpayPayBtn.setEnabled(false);
		orderpayResultTxt.setVisibility(View.VISIBLE);
		orderpayResultTxt.setText(isWeixin() ? "正在发起微信支付…" : "正在发起支付宝支付…");
		loading.show();
		try {
			AsyncTaskExecutor.executeConcurrently(new PayOrderTask(String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	// 重新支付
	@OnClick(R.id.orderpay_pay_btn)
	public void payBtnClick(View v) {
		startPay();
	}

	// 查看订单：待付款订单详情
	@OnClick(R.id.orderpay_vieworder_btn)
	public void viewOrderClick(View v) {
		// Passes the same order to the unpaid-order detail screen; the method id is 2 for WeChat
		// and 1 for Alipay, the same values the success screen receives.
		startActivity(new Intent(this, OrderPayUnActivity.class)
				.putExtra("ORDERSUCCESSID", sjbOrderPay.orderId)
				.putExtra("ORDERSUCCESSORDERSNUMS", sjbOrderPay.orderNumber)
				.putExtra("PAYMENTMETHODID", isWeixin() ? 2 : 1));
		finish();
	}

	/** 支付宝订单信息串 */
	private String alipayOrderInfo() {
		// Joins quoted key="value" pairs with &. For example, order number 123 and sum 9.9 give
		// out_trade_no="123" at the start and total_fee="9.9" at the end.
		return "out_trade_no=\"" + sjbOrderPay.orderNumber + "\""
				+ "&subject=\"" + sjbOrderPay.orderName + "\""
				+ "&body=\"" + sjbOrderPay.orderDesc + "\""
				+ "&total_fee=\"" + sjbOrderPay.orderSum + "\"";
	}

	/** 从支付宝结果串 resultStatus={..};memo={..};result={..} 里取一项 */
	private static String alipayValue(String result, String key) {
		// A null result from the payment call gives an empty string, which matches none of the
		// status codes.
		if (result == null) {
			return "";
		}
		// For resultStatus={9000};memo={};result={...} and the key resultStatus, the first part
		// matches, cutting off the key and = leaves {9000}, and stripping the braces gives 9000.
		for (String part : result.split(";")) {
			if (part.startsWith(key + "=")) {
				String value = part.substring(key.length() + 1);
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		// A missing key gives an empty string rather than null, so callers can compare or test for
		// emptiness directly.
		return "";
	}

	/**
	 * 发起支付。结果：[0] 是否已付款 "1"/"0"，[1] 显示给用户的话
	 */
	private class PayOrderTask extends AsyncTask<Void, Integer, String[]> {
		private String name;

		public PayOrderTask(String name) {
			this.name = name;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The WeChat branch only hands the request to the WeChat app and never learns
				// whether payment completed, so it always reports unpaid (0) and leaves
				// confirmation to the order status.
				if (isWeixin()) {
					IWXAPI wxapi = WXAPIFactory.createWXAPI(OrderCartPayActivity.this, WEIXIN_APP_ID);
					wxapi.registerApp(WEIXIN_APP_ID);
					PayReq req = new PayReq();
					req.appId = WEIXIN_APP_ID;
					req.prepayId = sjbOrderPay.orderNumber;
					req.nonceStr = String.valueOf(System.nanoTime());
					req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
					req.packageValue = "Sign=WXPay";
					// sendReq is attempted only when WeChat is installed; either failure gives the
					// "not started" message.
					if (!wxapi.isWXAppInstalled() || !wxapi.sendReq(req)) {
						return new String[] { "0", "微信支付未能发起（微信不可用），订单未支付" };
					}
					return new String[] { "0", "已提交微信支付，请在微信中完成付款；订单付款前仍为待付款" };
				}
				// PayTask.pay blocks until the Alipay flow ends, which is why it runs in
				// doInBackground and not on the UI thread.
				String result = new PayTask(OrderCartPayActivity.this).pay(alipayOrderInfo());
				String status = alipayValue(result, "resultStatus");
				String memo = alipayValue(result, "memo");
				if (ALIPAY_SUCCESS.equals(status)) {
					return new String[] { "1", "支付成功" };
				} else if (ALIPAY_WAITING.equals(status)) {
					return new String[] { "0", "支付结果确认中，请稍后在订单中查看" };
				} else if (ALIPAY_CANCEL.equals(status)) {
					return new String[] { "0", "您取消了支付，订单未支付" };
				}
				// Any other status, including an empty one from a missing result, counts as
				// failure; the memo is added in parentheses when present.
				return new String[] { "0", "支付失败，订单未支付" + (StringUtils.isEmpty(memo) ? "" : "（" + memo + "）") };
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Reached only after an exception above, because every normal path returns earlier.
			return new String[] { "0", "支付失败，订单未支付" };
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread; clearing paying and enabling the button here lets payBtnClick
			// start another attempt.
			paying = false;
			if (loading != null) {
				loading.dismiss();
			}
			orderpayPayBtn.setEnabled(true);
			orderpayResultTxt.setVisibility(View.VISIBLE);
			orderpayResultTxt.setText(result[1]);
			showLongToast(result[1]);
			// Only "1" means paid. The success screen receives the order id, number and method id,
			// and this screen finishes so that back does not return to the payment page of a paid
			// order.
			if ("1".equals(result[0])) {
				startActivity(new Intent(OrderCartPayActivity.this, OrderSuccessActivity.class)
						.putExtra("ORDERSUCCESSID", sjbOrderPay.orderId)
						.putExtra("ORDERSUCCESSORDERSNUMS", sjbOrderPay.orderNumber)
						.putExtra("PAYMENTMETHODID", isWeixin() ? 2 : 1));
				finish();
			} else {
				// 再读一次订单，显示服务器上的状态
				loadOrder();
			}
		}
	}

	/**
	 * 读订单：状态、下单时间、收货地址
	 */
	private class OrderInfoTask extends AsyncTask<String, Integer, OrderSuccessJson> {
		private String name;

		public OrderInfoTask(String name) {
			this.name = name;
		}

		@Override
		protected OrderSuccessJson doInBackground(String... params) {
			OrderSuccessJson osj = null;
			try {
				// Reads the JSON body from the URL passed to execute and maps it onto
				// OrderSuccessJson; any network or parse error leaves osj null.
				osj = BaseApplication.getObjectMapper().readValue(CNHttpHelper.getHttp(params[0]), OrderSuccessJson.class);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return osj;
		}

		@Override
		protected void onPostExecute(OrderSuccessJson osj) {
			// Null means the fetch or parse failed; the creation time and address keep whatever
			// they showed before.
			if (osj == null) {
				orderpayStatusTxt.setText("订单状态读取失败，请检查网络");
				return;
			}
			orderpayStatusTxt.setText(osj.cn_status);
			orderpayCreatedTxt.setText(osj.created_at_bj);
			// The address is written only when the response includes one: name and phone on the
			// first line, area and street on the second.
			if (osj.ship_address != null) {
				orderpayAddressTxt.setText(osj.ship_address.name + "  " + osj.ship_address.phone + "\n"
						+ osj.ship_address.area + "  " + osj.ship_address.address);
			}
		}
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}
}

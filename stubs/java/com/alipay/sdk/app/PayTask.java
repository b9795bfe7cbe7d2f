/*
 * Stand-in for Alipay's mobile payment SDK (com.alipay.sdk.app.PayTask; the SDK and the Alipay
 * service are not to be had). pay() answers at once, for every order, that the payment failed:
 * resultStatus 4000, nothing is paid and the order stays unpaid. Call it off the main thread, as
 * with the real SDK.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static final String TAG = "PayTask";
	/** 支付宝结果码：订单支付失败 */
	public static final String RESULT_STATUS_FAILED = "4000";

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 发起支付。
	 * @param orderInfo 订单信息串（key="value"，以 & 相连）
	 * @return 支付结果串：resultStatus={...};memo={...};result={...}
	 */
	public String pay(String orderInfo) {
		String tradeNo = valueOf(orderInfo, "out_trade_no");
		Log.w(TAG, "支付宝不可用，订单 " + tradeNo + " 未支付（" + (activity == null ? "" : activity.getClass().getSimpleName()) + "）");
		return "resultStatus={" + RESULT_STATUS_FAILED + "};memo={支付宝不可用，订单支付失败};result={}";
	}

	private static String valueOf(String orderInfo, String key) {
		if (orderInfo == null) {
			return "";
		}
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				return pair.substring(eq + 1).replace("\"", "");
			}
		}
		return "";
	}
}

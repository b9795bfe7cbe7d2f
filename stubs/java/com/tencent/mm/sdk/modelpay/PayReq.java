/*
 * Stand-in for WeChat pay's request (com.tencent.mm.sdk.modelpay.PayReq; the WeChat SDK and
 * WeChat pay are not to be had). It is handed to IWXAPI.sendReq, whose stand-in sends nothing
 * and answers false: the payment is never made and the order stays unpaid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
}

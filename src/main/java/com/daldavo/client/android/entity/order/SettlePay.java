/*
 * Plain holder for the settlement total and whether coins are applied; it has no JSON or Parcel
 * mapping.
 */
package com.daldavo.client.android.entity.order;

/**
 * 结算
 * 
 */
public class SettlePay {

	public double settleMoney;// 总计

	/**
	 * A Boolean wrapper, so it starts as null, not false.
	 */
	public Boolean strConsFlag; // 是否选中全集尚品币
	
	
}

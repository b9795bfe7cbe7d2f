/*
 * Holds the reply to an order-creation request: a result string and the created order, typed as
 * the order-list Orders class.
 */
package com.daldavo.client.android.entity.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 创建订单
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderCreate {
	
	@JsonProperty("result")
	public String result;
	@JsonProperty("order")
	public OrderCenterList.Orders order;

}

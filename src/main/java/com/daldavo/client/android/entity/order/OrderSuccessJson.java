/*
 * Jackson target for an order-success response. It reuses OrderCartJson.Res for its entries and
 * ShipAddresses.Ship_address for the address, and adds a nested Shipment. Unlike most classes in
 * this package it does not implement Parcelable, so it cannot go into a Parcel as it is.
 */
package com.daldavo.client.android.entity.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 订单成功
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderSuccessJson {

	@JsonProperty("res")
	public ArrayList<OrderCartJson.Res> res;
	@JsonProperty("ship_address")
	public ShipAddresses.Ship_address ship_address;
	@JsonProperty("expected")
	public String expected;
	@JsonProperty("cn_status")
	public String cn_status;
	@JsonProperty("result")
	public String result;
	@JsonProperty("shipment")
	public Shipment shipment;
	@JsonProperty("created_at_bj")
	public String created_at_bj;

	/**
	 * Shipment details; every field is a String, ids and timestamps included, and unknown keys are
	 * ignored here as well.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Shipment {
		@JsonProperty("id")
		public String id;
		@JsonProperty("shipname")
		public String shipname;
		@JsonProperty("number")
		public String number;
		@JsonProperty("order_id")
		public String order_id;
		@JsonProperty("shipped_at")
		public String shipped_at;
		@JsonProperty("created_at")
		public String created_at;
		@JsonProperty("tracking_url")
		public String tracking_url;
		@JsonProperty("updated_at")
		public String updated_at;
		@JsonProperty("name")
		public String name;
		@JsonProperty("address_id")
		public String address_id;
		@JsonProperty("state")
		public String state;
	}

}

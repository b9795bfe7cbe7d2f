/*
 * Bundles an order's name, description, total, payment id, order id and order number as six
 * strings so they travel together through a Parcel; it has no JSON mapping.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下单传递过来的数据
 * 
 * 
 */
@SuppressLint("ParcelCreator")
public class SjbOrderPay implements Parcelable {

	// 商品名称
	public String orderName;
	// 商品描述
	public String orderDesc;
	// 商品总价
	public String orderSum;
	// 商品PAY_ID
	public String orderPayment;
	// 订单号
	public String orderId;
	// 订单编号
	public String orderNumber;

	public SjbOrderPay() {
		super();
	}

	/**
	 * Reads the six strings in the order writeToParcel writes them. Since all six are strings,
	 * reordering either side swaps values such as orderId and orderNumber without any error.
	 */
	private SjbOrderPay(Parcel in) {
		super();
		orderName = in.readString();
		orderDesc = in.readString();
		orderSum = in.readString();
		orderPayment = in.readString();
		orderId = in.readString();
		orderNumber = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderName);
		dest.writeString(orderDesc);
		dest.writeString(orderSum);
		dest.writeString(orderPayment);
		dest.writeString(orderId);
		dest.writeString(orderNumber);
	}

	/**
	 * Its methods return SjbOrderPay directly; covariant return types satisfy the raw Creator
	 * interface.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public SjbOrderPay createFromParcel(Parcel source) {
			return new SjbOrderPay(source);
		}

		@Override
		public SjbOrderPay[] newArray(int size) {
			return new SjbOrderPay[size];
		}
	};
}

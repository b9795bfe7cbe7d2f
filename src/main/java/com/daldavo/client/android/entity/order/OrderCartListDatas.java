/*
 * Wraps a list of OrderCartDatas rows so the whole list can be passed as one Parcelable, leaving
 * each row's encoding to OrderCartDatas and its CREATOR.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressLint("ParcelCreator") 
public class OrderCartListDatas implements Parcelable{
    public ArrayList<OrderCartDatas> orderCartListDatas;
    
    
    
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(orderCartListDatas);
	}
	    
	private OrderCartListDatas(Parcel in) {
		// The list is created before reading, so it is never null after unparceling, unlike a
		// default-constructed instance, whose list stays null.
		orderCartListDatas = new ArrayList<OrderCartDatas>();
		in.readTypedList(orderCartListDatas, OrderCartDatas.CREATOR);
	}
	
	public OrderCartListDatas() {
	
	}
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public OrderCartListDatas createFromParcel(Parcel in) {
			return new OrderCartListDatas(in);
		}
		@Override
		public OrderCartListDatas[] newArray(int size) {
			return new OrderCartListDatas[size];
		}
	};
	
	
	
}

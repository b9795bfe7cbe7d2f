/*
 * Combines item fields and their brand group fields, plus four boolean layout flags, into one
 * Parcelable row, so a list of rows can travel between Android components. writeToParcel and the
 * private Parcel constructor must keep the same field order: one int, a four-element boolean
 * array, then sixteen strings. CREATOR rebuilds instances from a parcel.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator") 
public class OrderCartDatas implements Parcelable{
    public int groupId;
    /**
     * Boxed Booleans that start as null. All four must be set before writeToParcel, because each
     * one is unboxed into the boolean array there.
     */
    public Boolean flagHeader;
    public Boolean flagBottom;
    public Boolean flagGroupAll;
    public Boolean flagGoodsState;
    public String brand_id;
    public String brand;
    public String is_foreign;
    public String ship_fee;
    
    public String id;
    public String sku_id;
    public String name;
    public String cart_id;
    public String quantity;
    public String state;
    public String created_at;
    public String updated_at;

    public String price;
    public String image;
    public String color;
    public String size;
    
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.groupId);
		// Packs the four flags into one array in header, bottom, group-all, goods-state order; the
		// constructor reads them back by the same indices.
		dest.writeBooleanArray(new boolean[]{
			this.flagHeader,
			this.flagBottom,
			this.flagGroupAll,
			this.flagGoodsState
		});
	       dest.writeString(this.brand_id);
	       dest.writeString(this.brand);
	       dest.writeString(this.is_foreign);
	       dest.writeString(this.ship_fee);
	       
	       dest.writeString(id);
	       dest.writeString(sku_id);
	       dest.writeString(name);
	       dest.writeString(cart_id);
	       dest.writeString(quantity);
	       dest.writeString(state);
	       dest.writeString(created_at);
	       dest.writeString(updated_at);
	       dest.writeString(price);
	       dest.writeString(image);
	       dest.writeString(color);
	       dest.writeString(size);
	}
	
	/**
	 * After unparceling, every flag is non-null because its value comes from a primitive array.
	 */
	private OrderCartDatas(Parcel in) {
		this.groupId = in.readInt();
		// The length must equal the length of the written array, four here; readBooleanArray
		// throws when the two lengths differ.
		boolean c []= new boolean[4]; 
		in.readBooleanArray(c);
        this.flagHeader = c[0];
        this.flagBottom = c[1];
        this.flagGroupAll = c[2];
        this.flagGoodsState = c[3];
        this.brand_id = in.readString();
        this.brand = in.readString();
        this.is_foreign = in.readString();
        this.ship_fee = in.readString();
        this.id = in.readString();
        this.sku_id = in.readString();
        this.name = in.readString();
        this.cart_id = in.readString();
        this.quantity = in.readString();
        this.state = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.price = in.readString();
        this.image = in.readString();
        this.color = in.readString();
        this.size = in.readString();
	}
	
	public OrderCartDatas() {

	}
	
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public OrderCartDatas createFromParcel(Parcel in) {
			return new OrderCartDatas(in);
		}
		@Override
		public OrderCartDatas[] newArray(int size) {
			return new OrderCartDatas[size];
		}
	};
}

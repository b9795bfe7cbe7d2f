/*
 * Models a cart response as a list of brand groups (Res), read from JSON by Jackson with unknown
 * properties ignored. Each group has brand and shipping data, a mark and its item list (Datas).
 * All three levels implement Parcelable, so the whole tree can be passed between Android
 * components. The top level writes its Res list with writeTypedList, each Res writes its strings
 * and then its Datas list, and each Datas writes fourteen strings. The out_se and in_se booleans
 * are marked JsonIgnore and never parceled, so they live only in memory and read back as false
 * after any round trip.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator") 
public class OrderCartJson implements Parcelable{
    /**
     * Stays null until set or deserialized, whereas the Parcel constructor always creates a list,
     * empty or filled.
     */
    @JsonProperty("res")
    public ArrayList<Res> res;
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressLint("ParcelCreator") 
    public static class Res implements Parcelable{
	    @JsonProperty("brand_id")
	    public String brand_id;
	    
	    @JsonProperty("brand")
	    public String brand;
	    
	    @JsonProperty("is_foreign")
	    public String is_foreign;
	    
	    @JsonProperty("ship_fee")
	    public String ship_fee;
	    
	    @JsonProperty("mark")
	    public String mark;
	    
	    @JsonProperty("data")
	    public  ArrayList<Datas> datas;
	    
	    @JsonIgnore
	    public boolean out_se = false;
	    
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.brand_id);
		       dest.writeString(this.brand);
		       dest.writeString(this.is_foreign);
		       dest.writeString(this.ship_fee);
		       dest.writeString(this.mark);
		       // The item list goes last, after the five strings. Res(Parcel) reads it last with
		       // Datas.CREATOR, so the two must stay aligned.
		       dest.writeTypedList(datas);
		}
		    
	    private Res(Parcel in) {
	        this.brand_id = in.readString();
	        this.brand = in.readString();
	        this.is_foreign = in.readString();
	        this.ship_fee = in.readString();
	        this.mark = in.readString();
	        // A fresh list is created before reading, so datas is non-null after unparceling even
	        // when the group had no items.
	        this.datas = new ArrayList<Datas>();
	        in.readTypedList(this.datas, Datas.CREATOR);
	    }
	    
	    public Res() {
	
	    }
			public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			@Override
			public Res createFromParcel(Parcel in) {
				return new Res(in);
			}
			@Override
			public Res[] newArray(int size) {
				return new Res[size];
			}
		};
		
	    @JsonIgnoreProperties(ignoreUnknown = true)
	    @SuppressLint("ParcelCreator") 
	    public static class Datas implements Parcelable{
		    @JsonProperty("id")
		    public String id;
		    
		    @JsonProperty("sku_id")
		    public String sku_id;
		    
		    @JsonProperty("name")
		    public String name;
		    
		    @JsonProperty("cart_id")
		    public String cart_id;
		    
		    @JsonProperty("order_id")
		    public String order_id;
		    
		    @JsonProperty("quantity")
		    public String quantity;
		    
		    @JsonProperty("state")
		    public String state;
		    
		    @JsonProperty("created_at")
		    public String created_at;
		    
		    @JsonProperty("updated_at")
		    public String updated_at;
		    
		    /**
		     * Each item carries its own brand_id, separate from its group's brand_id; nothing here
		     * checks that the two match.
		     */
		    @JsonProperty("brand_id")
		    public String brand_id;

		    @JsonProperty("price")
		    public String price;
		    
		    @JsonProperty("image")
		    public String image;
		    
		    @JsonProperty("color")
		    public String color;
		    
		    @JsonProperty("size")
		    public String size;
		    
		    @JsonIgnore
		    public boolean in_se = false;
		    
			@Override
			public int describeContents() {
				return 0;
			}
			@Override
			public void writeToParcel(Parcel dest, int flags) {
		         // Fourteen strings in a fixed order, which the Datas(Parcel) constructor must
		         // read in the same sequence. For example, swapping price and image here would
		         // swap those two values on the receiving side.
		         dest.writeString(this.id);
			       dest.writeString(this.sku_id);
			       dest.writeString(this.name);
			       dest.writeString(this.cart_id);
			       dest.writeString(this.order_id);
			       dest.writeString(this.quantity);
			       dest.writeString(this.state);
			       dest.writeString(this.created_at);
			       dest.writeString(this.updated_at);
			       dest.writeString(this.brand_id);
			       dest.writeString(this.price);
			       dest.writeString(this.image);
			       dest.writeString(this.color);
			       dest.writeString(this.size);
			}
			    
		    private Datas(Parcel in) {
		    	id= in.readString();
		    	sku_id= in.readString();
		    	name= in.readString();
		    	cart_id= in.readString();
		    	order_id= in.readString();
		    	quantity= in.readString();
		    	state= in.readString();
		    	created_at= in.readString();
		    	updated_at= in.readString();
		    	brand_id= in.readString();
		    	price= in.readString();
		    	image= in.readString();
		    	color= in.readString();
		    	size= in.readString();
		    }
		    
		    public Datas() {
		
		    }
				/**
				 * Used by Res(Parcel) through readTypedList to rebuild each item.
				 */
				public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
				@Override
				public Datas createFromParcel(Parcel in) {
					return new Datas(in);
				}
				@Override
				public Datas[] newArray(int size) {
					return new Datas[size];
				}
			};
	    }
    }
	
	
	@Override
	public int describeContents() {  return 0; }
	
	@Override
	public void writeToParcel(Parcel dest, int flags) { 
		// Flattens the whole tree recursively: each Res in turn writes its own Datas list.
		dest.writeTypedList(res);
	}
	
	private OrderCartJson(Parcel in) {
		res = new ArrayList<Res>();
		in.readTypedList(res, Res.CREATOR);
	}
	
	public OrderCartJson() {
	
	}
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public OrderCartJson createFromParcel(Parcel in) {
			return new OrderCartJson(in);
		}
		@Override
		public OrderCartJson[] newArray(int size) {
			return new OrderCartJson[size];
		}
	};
    
}

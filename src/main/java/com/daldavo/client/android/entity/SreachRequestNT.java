/*
 * Carries goods search parameters (category, brand, price, page, color, free-text query and a
 * length) for Jackson, setters and Android parcels. Unknown JSON properties are ignored on read. A
 * parcel holds no field names, so writeToParcel and the private Parcel constructor must list the
 * seven fields in the same order. CREATOR is what Android calls to rebuild an instance.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator") 
public class SreachRequestNT implements android.os.Parcelable {
    /**
     * The only int field, parceled first with writeInt; all other fields follow as strings.
     */
    private int length;

    public String getPrice_int() {
		return price_int;
	}

	public void setPrice_int(String price_int) {
		this.price_int = price_int;
	}

	// Fields
    /** set if search with category field */
    private String category_id;

    /**  set if search with brand field */
    private String brand_id;
    private String price_int;

    /**
     * Held as a string rather than a number, so any paging arithmetic happens elsewhere.
     */
    private String page;

    /** color setting  in case that search goods with color. */
    private String color;
    
    /** set if query to search */
    private String query;


    public int getLength() {
        return length;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getPage() {
        return page;
    }

    public String getColor() {
        return color;
    }

    public String getQuery() {
        return query;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    
    /**
     * Reads in exactly the order writeToParcel writes. Adding a field in only one of the two
     * shifts every later value; for example, color would receive the query.
     */
    private SreachRequestNT(Parcel in) {
        this.length = in.readInt();
        this.category_id = in.readString();
        this.brand_id = in.readString();
        this.page = in.readString();
        this.color = in.readString();
        this.query = in.readString();
        this.price_int = in.readString();
    }

    public SreachRequestNT() {
    }

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.length);
	       dest.writeString(this.category_id);
	       dest.writeString(this.brand_id);
	       dest.writeString(this.page);
	       dest.writeString(this.color);
	       dest.writeString(this.query);
	       dest.writeString(this.price_int);
		
	}
	
		public static final Parcelable.Creator<SreachRequestNT> CREATOR = new Parcelable.Creator<SreachRequestNT>() {
	   		@Override
	   		public SreachRequestNT createFromParcel(Parcel in) {
	   			return new SreachRequestNT(in);
	   		}
	
	   		@Override
	   		public SreachRequestNT[] newArray(int size) {
	   			return new SreachRequestNT[size];
	   		}
    };
}

/*
 * Parses the reply to an add-address request: an int result and the saved address. Only
 * ship_address is written to and read from the Parcel, so a copy rebuilt from a Parcel has result
 * 0.
 */
package com.daldavo.client.android.entity.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 添加地址
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShipAddressesAdd implements Parcelable {

	@JsonProperty("result")
	public int result;
	@JsonProperty("ship_address")
	public ShipAddresses.Ship_address ship_address;

	public ShipAddressesAdd() {
		super();
	}

	private ShipAddressesAdd(Parcel in) {
		super();
		ship_address = in.readParcelable(ShipAddresses.Ship_address.class
				.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(ship_address, flags);

	}

	/**
	 * Rebuilds through the private constructor, which reads the one nested address.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new ShipAddressesAdd(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new ShipAddressesAdd[size];
		}
	};
}

/*
 * Parses the "ship_addresses" array into ShipAddresses.Ship_address entries and carries the whole
 * list through a Parcel as a typed list.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 地址List
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class ShipAddressesList implements Parcelable {

	@JsonProperty("ship_addresses")
	public ArrayList<ShipAddresses.Ship_address> ship_addresses;

	public ShipAddressesList() {
		super();
	}

	private ShipAddressesList(Parcel in) {
		super();
		// readTypedList fills a list the caller supplies, so one is created first. Each entry is
		// rebuilt by Ship_address.CREATOR in the order writeTypedList wrote them, flagSelect
		// included.
		ship_addresses = new ArrayList<ShipAddresses.Ship_address>();
		in.readTypedList(ship_addresses,
				ShipAddresses.Ship_address.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(ship_addresses);

	}

	/**
	 * Rebuilds the list through the private constructor.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new ShipAddressesList(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new ShipAddressesList[size];
		}
	};
}

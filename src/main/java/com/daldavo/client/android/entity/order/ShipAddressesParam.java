/*
 * Carries an address edit as a nested Ship_address holding only five strings: name, address,
 * phone, area and postcode. This is a separate class from ShipAddresses.Ship_address and has no
 * id, user_id, is_default or selection flag. Values therefore have to be copied field by field
 * between the two. Both levels parcel in a fixed order through private Parcel constructors.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 修改收货地址用
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class ShipAddressesParam implements Parcelable {

	@JsonProperty("ship_address")
	public Ship_address ship_address;

	public ShipAddressesParam() {
		super();
	}

	private ShipAddressesParam(Parcel in) {
		super();
		// Uses this file's own nested Ship_address class loader, not the one in ShipAddresses, so
		// the matching CREATOR is found.
		ship_address = in.readParcelable(Ship_address.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(ship_address, flags);
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	@SuppressLint("ParcelCreator")
	public static class Ship_address implements Parcelable {
		/**
		 * 收货人姓名
		 */
		@JsonProperty("name")
		public String name;
		/**
		 * 详细地址
		 */
		@JsonProperty("address")
		public String address;
		/**
		 * 手机
		 */
		@JsonProperty("phone")
		public String phone;
		/**
		 * 地区信息
		 */
		@JsonProperty("area")
		public String area;
		/**
		 * 邮政编码
		 */
		@JsonProperty("postcode")
		public String postcode;

		public Ship_address() {
			super();
		}

		private Ship_address(Parcel in) {
			super();
			name = in.readString();
			address = in.readString();
			phone = in.readString();
			area = in.readString();
			postcode = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(address);
			dest.writeString(phone);
			dest.writeString(area);
			dest.writeString(postcode);
		}

		public static final Creator CREATOR = new Creator() {

			@Override
			public Object createFromParcel(Parcel source) {
				return new Ship_address(source);
			}

			@Override
			public Object[] newArray(int size) {
				return new Ship_address[size];
			}
		};
	}

	/**
	 * Rebuilds the wrapper through the private constructor.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new ShipAddressesParam(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new ShipAddressesParam[size];
		}
	};
}

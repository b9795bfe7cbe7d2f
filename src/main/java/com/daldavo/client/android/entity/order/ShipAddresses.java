/*
 * Wraps one shipping address for JSON parsing and Parcel transfer. The outer class parcels only
 * its Ship_address. Ship_address writes its nine server fields plus the local flagSelect in a
 * fixed order, and its Parcel constructor reads them back in that order. ShipAddressesAdd,
 * ShipAddressesList and OrderSuccessJson reuse Ship_address.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 地址
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class ShipAddresses implements Parcelable {

	@JsonProperty("ship_address")
	public Ship_address ship_address;

	public ShipAddresses() {
		super();
	}

	private ShipAddresses(Parcel in) {
		super();
		// The class loader lets readParcelable find Ship_address's CREATOR; a null address written
		// by writeParcelable comes back as null.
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
		 * 地址id
		 */
		@JsonProperty("id")
		public String id;
		@JsonProperty("user_id")
		public String user_id;
		/**
		 * 邮政编码
		 */
		@JsonProperty("postcode")
		public String postcode;
		/**
		 * 是否为默认地址
		 */
		@JsonProperty("is_default")
		public int is_default;
		@JsonProperty("created_at")
		public String created_at;
		@JsonIgnore
		public boolean flagSelect;

		public Ship_address() {
			super();
		}

		private Ship_address(Parcel in) {
			super();
			name = in.readString();
			address = in.readString();
			phone = in.readString();
			area = in.readString();
			id = in.readString();
			user_id = in.readString();
			postcode = in.readString();
			// is_default is an int, so it is read with readInt at the same position where
			// writeToParcel used writeInt.
			is_default = in.readInt();
			created_at = in.readString();
			// The flag goes through a one-element boolean array, as in writeToParcel;
			// readBooleanArray needs the supplied array length to equal the stored length, so both
			// sides use length 1.
			boolean[] booleanarray = new boolean[1];
			in.readBooleanArray(booleanarray);
			flagSelect = booleanarray[0];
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
			dest.writeString(id);
			dest.writeString(user_id);
			dest.writeString(postcode);
			dest.writeInt(is_default);
			dest.writeString(created_at);
			boolean[] bs = { flagSelect };
			dest.writeBooleanArray(bs);
		}

		/**
		 * Creator typed to Object; ShipAddressesList passes it to readTypedList to rebuild each
		 * list entry through the private constructor.
		 */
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
	 * Rebuilds the wrapper through the private Parcel constructor, which reads only the nested
	 * address.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new ShipAddresses(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new ShipAddresses[size];
		}
	};

}

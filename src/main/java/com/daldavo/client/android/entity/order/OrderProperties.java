/*
 * Holds the purchasable options of one product as a four-level tree: wrapper, item, sku, then a
 * list of properties each with a list of values. Jackson fills the public fields directly from
 * JSON, and every level is Parcelable, each parent writing its child with writeParcelable or
 * writeTypedList so the whole tree crosses screens in one piece. Each private Parcel constructor
 * reads exactly what its writeToParcel writes, in the same order; changing one side alone corrupts
 * every field read after it.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 商品的可选规格（items/{id}/get_item_detail.json）:
 * {"item":{"sku":{"id":"..","title":"..","price":"..","image_url":"..","properties":[
 * {"show_name":"颜色","datas":[{"property_id":"..","value":"红色"}]}]}}}.
 * The cart and buy-now screens get it whole through an Intent, so every level is Parcelable. A
 * picked value is sent to the cart as property_id = the property's 1-based position and
 * property_value_id = the value's property_id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class OrderProperties implements Parcelable {

	/**
	 * Null when the response has no item key; the Parcel round trip keeps it null.
	 */
	@JsonProperty("item")
	public Item item;

	public OrderProperties() {
		super();
	}

	private OrderProperties(Parcel in) {
		// Item's class loader lets the Parcel find the nested class when the data is read back in
		// another screen.
		item = in.readParcelable(Item.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(item, flags);
	}

	/**
	 * Android looks this field up by name to rebuild the object from an Intent.
	 */
	public static final Parcelable.Creator<OrderProperties> CREATOR = new Parcelable.Creator<OrderProperties>() {
		@Override
		public OrderProperties createFromParcel(Parcel in) {
			return new OrderProperties(in);
		}

		@Override
		public OrderProperties[] newArray(int size) {
			return new OrderProperties[size];
		}
	};

	/**
	 * 商品
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@SuppressLint("ParcelCreator")
	public static class Item implements Parcelable {

		/**
		 * Null when the item has no sku key, and stays null after the Parcel round trip.
		 */
		@JsonProperty("sku")
		public Sku sku;

		public Item() {
			super();
		}

		/**
		 * Reads only the sku, mirroring writeToParcel.
		 */
		private Item(Parcel in) {
			sku = in.readParcelable(Sku.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(sku, flags);
		}

		public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
			@Override
			public Item createFromParcel(Parcel in) {
				return new Item(in);
			}

			@Override
			public Item[] newArray(int size) {
				return new Item[size];
			}
		};

		/**
		 * 商品sku：加入购物车时的 sku_id 和所有可选规格。
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		@SuppressLint("ParcelCreator")
		public static class Sku implements Parcelable {
			/** sku ID */
			@JsonProperty("id")
			public String id;
			/** 名称 */
			@JsonProperty("title")
			public String title;
			/** 价格（元） */
			@JsonProperty("price")
			public String price;
			/** 图片 */
			@JsonProperty("image_url")
			public String image_url;
			/** 可选规格（颜色、尺码…），每项都要选 */
			@JsonProperty("properties")
			public ArrayList<Properties> properties;

			public Sku() {
				super();
			}

			/**
			 * Reads in the order writeToParcel writes.
			 */
			private Sku(Parcel in) {
				id = in.readString();
				title = in.readString();
				price = in.readString();
				image_url = in.readString();
				// The list is rebuilt in the order it was written, so each property keeps the same
				// 1-based position on the receiving screen as in the JSON.
				properties = in.createTypedArrayList(Properties.CREATOR);
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(id);
				dest.writeString(title);
				dest.writeString(price);
				dest.writeString(image_url);
				// A null list is written as a marker and read back as null, not as an empty list.
				dest.writeTypedList(properties);
			}

			public static final Parcelable.Creator<Sku> CREATOR = new Parcelable.Creator<Sku>() {
				@Override
				public Sku createFromParcel(Parcel in) {
					return new Sku(in);
				}

				@Override
				public Sku[] newArray(int size) {
					return new Sku[size];
				}
			};

			/**
			 * 一种规格：显示名和可选值。
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			@SuppressLint("ParcelCreator")
			public static class Properties implements Parcelable {
				/** 规格名 */
				@JsonProperty("show_name")
				public String show_name;
				/** 可选值 */
				@JsonProperty("datas")
				public ArrayList<Datas> datas;

				public Properties() {
					super();
				}

				/**
				 * Reads show_name, then the value list, matching writeToParcel.
				 */
				private Properties(Parcel in) {
					show_name = in.readString();
					datas = in.createTypedArrayList(Datas.CREATOR);
				}

				@Override
				public int describeContents() {
					return 0;
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {
					dest.writeString(show_name);
					// Reading uses the values' own CREATOR, so Datas must keep its field order in
					// step too.
					dest.writeTypedList(datas);
				}

				public static final Parcelable.Creator<Properties> CREATOR = new Parcelable.Creator<Properties>() {
					@Override
					public Properties createFromParcel(Parcel in) {
						return new Properties(in);
					}

					@Override
					public Properties[] newArray(int size) {
						return new Properties[size];
					}
				};

				/**
				 * 一个可选值：property_id 是这个值的ID（加入购物车时的 property_value_id）。
				 */
				@JsonIgnoreProperties(ignoreUnknown = true)
				@SuppressLint("ParcelCreator")
				public static class Datas implements Parcelable {
					/**
					 * Example: with two properties, picking {"property_id":"9","value":"L"} from
					 * the second gives property_id 2 and property_value_id "9" in the cart
					 * request.
					 */
					@JsonProperty("property_id")
					public String property_id;
					/** 显示的值 */
					@JsonProperty("value")
					public String value;

					public Datas() {
						super();
					}

					/**
					 * Reads property_id, then value, in writeToParcel's order.
					 */
					private Datas(Parcel in) {
						property_id = in.readString();
						value = in.readString();
					}

					@Override
					public int describeContents() {
						return 0;
					}

					@Override
					public void writeToParcel(Parcel dest, int flags) {
						dest.writeString(property_id);
						dest.writeString(value);
					}

					public static final Parcelable.Creator<Datas> CREATOR = new Parcelable.Creator<Datas>() {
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
		}
	}
}

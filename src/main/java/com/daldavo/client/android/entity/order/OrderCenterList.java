/*
 * Maps an order-list JSON response into public-field objects through Jackson and lets them move
 * between Android components as Parcelables. The outer list holds Orders. Each Orders holds one
 * Payment and a list of Line_items. Each class writes its fields to a Parcel in a fixed sequence,
 * and its private Parcel constructor reads them back in that same sequence. Unknown JSON keys are
 * skipped at every level. Nearly every value, amounts and counts included, is kept as a String;
 * Payment.payment_method_id is the one int.
 */
package com.daldavo.client.android.entity.order;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 订单中心LIST
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class OrderCenterList implements Parcelable {

	/**
	 * Jackson fills this from the "orders" array after the no-arg constructor runs, so it stays
	 * null when the key is absent.
	 */
	@JsonProperty("orders")
	public ArrayList<Orders> orders;

	public OrderCenterList() {
		super();
	}

	private OrderCenterList(Parcel in) {
		super();
		// readTypedList fills a list it is given rather than creating one, so an empty list is
		// made first; the element count it reads is the one writeTypedList stored in
		// writeToParcel.
		orders = new ArrayList<Orders>();
		in.readTypedList(orders, Orders.CREATOR);
	}

	@Override
	public int describeContents() {
		// Zero means the flattened data holds no file descriptors; every Parcelable in this
		// package returns the same.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the element count and then each Orders through its own writeToParcel; the private
		// constructor rebuilds them with Orders.CREATOR.
		dest.writeTypedList(orders);
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	@SuppressLint("ParcelCreator")
	public static class Orders implements Parcelable {
		@JsonProperty("id")
		public String id;
		@JsonProperty("number")
		public String number;
		@JsonProperty("user_id")
		public String user_id;
		@JsonProperty("state")
		public String state;
		@JsonProperty("item_total")
		public String item_total;
		@JsonProperty("total")
		public String total;
		@JsonProperty("created_at")
		public String created_at;
		@JsonProperty("mark")
		public String mark;
		@JsonProperty("shipment_total")
		public String shipment_total;
		@JsonProperty("created_at_bj")
		public String created_at_bj;
		@JsonProperty("payment")
		public Payment payment;
		@JsonProperty("line_items")
		public ArrayList<Line_items> line_items;
		@JsonProperty("cn_status")
		public String cn_status;
		/**
		 * 快递名称
		 */
		@JsonProperty("express_name")
		public String express_name;
		/**
		 * 快递单号
		 */
		@JsonProperty("express_num")
		public String express_num;
		
		public Orders() {
			super();
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them, because a Parcel has no
		 * field names. Changing the order on only one side shifts every later value into the wrong
		 * field. This order is not the declaration order: cn_status, express_name and express_num
		 * come right after created_at_bj, and payment comes before line_items.
		 */
		private Orders(Parcel in) {
			super();
			id = in.readString();
			number = in.readString();
			user_id = in.readString();
			state = in.readString();
			item_total = in.readString();
			total = in.readString();
			created_at = in.readString();
			mark = in.readString();
			shipment_total = in.readString();
			created_at_bj = in.readString();
			cn_status = in.readString();
			express_name = in.readString();
			express_num = in.readString();
			// The class loader lets readParcelable find Payment's CREATOR; a null payment written
			// by writeParcelable is read back as null.
			payment = in.readParcelable(Payment.class.getClassLoader());
			line_items = new ArrayList<Line_items>();
			in.readTypedList(line_items, Line_items.CREATOR);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(number);
			dest.writeString(user_id);
			dest.writeString(state);
			dest.writeString(item_total);
			dest.writeString(total);
			dest.writeString(created_at);
			dest.writeString(mark);
			dest.writeString(shipment_total);
			dest.writeString(created_at_bj);
			dest.writeString(cn_status);
			dest.writeString(express_name);
			dest.writeString(express_num);
			// The same flags are passed on, so the nested Payment is written under the same write
			// context as this order.
			dest.writeParcelable(payment, flags);
			dest.writeTypedList(line_items);
		}

		/**
		 * The framework uses this to rebuild an Orders, and OrderCenterList's readTypedList uses
		 * it for each element; it calls the private constructor so the read order is kept in one
		 * place.
		 */
		public static final Creator<Orders> CREATOR = new Creator<Orders>() {

			@Override
			public Orders createFromParcel(Parcel source) {
				return new Orders(source);
			}

			@Override
			public Orders[] newArray(int size) {
				return new Orders[size];
			}
		};

		/**
		 * One product line of an order; all eleven fields are strings and are parcelled in
		 * declaration order.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		@SuppressLint("ParcelCreator")
		public static class Line_items implements Parcelable {
			@JsonProperty("id")
			public String id;
			@JsonProperty("image")
			public String image;
			@JsonProperty("sku_id")
			public String sku_id;
			@JsonProperty("quantity")
			public String quantity;
			@JsonProperty("name")
			public String name;
			@JsonProperty("created_at")
			public String created_at;
			@JsonProperty("brand_id")
			public String brand_id;
			@JsonProperty("price")
			public String price;
			@JsonProperty("brand_name")
			public String brand_name;
			@JsonProperty("size")
			public String size;
			@JsonProperty("color")
			public String color;

			public Line_items() {
				super();
			}

			/**
			 * Mirror of writeToParcel below; a field added to one method must be added at the same
			 * position in the other.
			 */
			private Line_items(Parcel in) {
				super();
				id = in.readString();
				image = in.readString();
				sku_id = in.readString();
				quantity = in.readString();
				name = in.readString();
				created_at = in.readString();
				brand_id = in.readString();
				price = in.readString();
				brand_name = in.readString();
				size = in.readString();
				color = in.readString();
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(id);
				dest.writeString(image);
				dest.writeString(sku_id);
				dest.writeString(quantity);
				dest.writeString(name);
				dest.writeString(created_at);
				dest.writeString(brand_id);
				dest.writeString(price);
				dest.writeString(brand_name);
				dest.writeString(size);
				dest.writeString(color);
			}

			public static final Creator<Line_items> CREATOR = new Creator<Line_items>() {

				@Override
				public Line_items createFromParcel(Parcel source) {
					return new Line_items(source);
				}

				@Override
				public Line_items[] newArray(int size) {
					return new Line_items[size];
				}
			};
		}

		/**
		 * Payment record attached to an order: ten strings plus payment_method_id as an int. The
		 * int is the seventh value written, with writeInt, so it must be read with readInt at that
		 * same position, or every later field would be misaligned.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		@SuppressLint("ParcelCreator")
		public static class Payment implements Parcelable {
			@JsonProperty("amount")
			public String amount;
			@JsonProperty("coin_rate")
			public String coin_rate;
			@JsonProperty("created_at")
			public String created_at;
			@JsonProperty("id")
			public String id;
			@JsonProperty("order_id")
			public String order_id;
			@JsonProperty("out_trade_no")
			public String out_trade_no;
			/**
			 * Becomes 0 when the JSON omits it, since an int cannot hold null.
			 */
			@JsonProperty("payment_method_id")
			public int payment_method_id;
			@JsonProperty("state")
			public String state;
			@JsonProperty("trade_no")
			public String trade_no;
			@JsonProperty("updated_at")
			public String updated_at;
			@JsonProperty("user_id")
			public String user_id;

			public Payment() {
				super();
			}

			private Payment(Parcel in) {
				super();
				amount = in.readString();
				coin_rate = in.readString();
				created_at = in.readString();
				id = in.readString();
				order_id = in.readString();
				out_trade_no = in.readString();
				payment_method_id = in.readInt();
				state = in.readString();
				trade_no = in.readString();
				updated_at = in.readString();
				user_id = in.readString();
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(amount);
				dest.writeString(coin_rate);
				dest.writeString(created_at);
				dest.writeString(id);
				dest.writeString(order_id);
				dest.writeString(out_trade_no);
				dest.writeInt(payment_method_id);
				dest.writeString(state);
				dest.writeString(trade_no);
				dest.writeString(updated_at);
				dest.writeString(user_id);

			}

			public static final Creator<Payment> CREATOR = new Creator<Payment>() {

				@Override
				public Payment createFromParcel(Parcel source) {
					return new Payment(source);
				}

				@Override
				public Payment[] newArray(int size) {
					return new Payment[size];
				}
			};
		}
	}

	/**
	 * The framework uses this to rebuild the outer list; it calls the private constructor, which
	 * reads every nested order in turn.
	 */
	public static final Creator<OrderCenterList> CREATOR = new Creator<OrderCenterList>() {

		@Override
		public OrderCenterList createFromParcel(Parcel source) {
			return new OrderCenterList(source);
		}

		@Override
		public OrderCenterList[] newArray(int size) {
			return new OrderCenterList[size];
		}
	};
}

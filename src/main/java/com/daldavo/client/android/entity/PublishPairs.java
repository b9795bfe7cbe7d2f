/*
 * Models an outfit to publish or save: a title, chosen tags and an array of placed products, each
 * with position, optional crop polygon and optional template settings. Setters fill it, Jackson
 * writes it out through the getters, and Parcel carries it whole. Every class here reads its
 * Parcel fields in exactly the order it writes them, so each pair of Parcel constructor and
 * writeToParcel must change together. Nulls survive the Parcel round trip: a null string, array,
 * list or nested object is read back as null.
 */
package com.daldavo.client.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * 要发布（或存为草稿）的一个搭配：标题、所选风格标签和画布上的单品。
 * 由 Jackson 按取值方法写成 JSON（title、tags、items ...），在画布和发布页之间作为 Parcelable 传递。
 * 读回已保存搭配时，collection.items 用相同的名称（见 ItemsGetFromDapei）。
 * Parcelable 自带的 getStability() 会被 Jackson 当成属性写出，所以各 Parcelable 类都忽略 "stability"。
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class PublishPairs implements Parcelable {
	private String title;
	private PublishDapeiTags.Tags[] tags;
	private Items[] items;

	// Required for Jackson and for building a new outfit before calling the setters.
	public PublishPairs() {
	}

	// Used only by CREATOR; reads title, the tag array and the item array in the order
	// writeToParcel writes them.
	private PublishPairs(Parcel in) {
		this.title = in.readString();
		// Each element is rebuilt by the tag class's own CREATOR, so that class's write and read
		// order matter here too.
		this.tags = in.createTypedArray(PublishDapeiTags.Tags.CREATOR);
		this.items = in.createTypedArray(Items.CREATOR);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public PublishDapeiTags.Tags[] getTags() {
		return tags;
	}

	public void setTags(PublishDapeiTags.Tags[] tags) {
		this.tags = tags;
	}

	public Items[] getItems() {
		return items;
	}

	public void setItems(Items[] items) {
		this.items = items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 顺序必须与 PublishPairs(Parcel) 读取的顺序一致：title、tags、items。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		// writeTypedArray writes the length and then each element through its own writeToParcel;
		// the element type must match the CREATOR used when reading.
		dest.writeTypedArray(this.tags, flags);
		dest.writeTypedArray(this.items, flags);
	}

	// Android looks up this public static field by name when unparceling; renaming or removing it
	// breaks the transfer.
	public static final Parcelable.Creator<PublishPairs> CREATOR = new Parcelable.Creator<PublishPairs>() {
		@Override
		public PublishPairs createFromParcel(Parcel in) {
			return new PublishPairs(in);
		}

		@Override
		public PublishPairs[] newArray(int size) {
			return new PublishPairs[size];
		}
	};

	/**
	 * 画布上的一个单品：单品ID、图片和位置。x、y 是在画布宽高上的比例（0..1），scale 缩放，
	 * angle 旋转角度（度）。裁剪过的单品带 mask_spec（多边形顶点），套模板的带 template_spec。
	 */
	@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
	public static class Items implements Parcelable {
		private String thing_id;
		private String object_id;
		private String img;
		// Pixel size of img as text; keep it in step with img when replacing the image.
		private String w;
		private String h;
		// Ratios, not pixels: on a 600×800 canvas, x = 0.25 and y = 0.5 place the item 150 px from
		// the left and 400 px from the top.
		private float x;
		private float y;
		private float scale;
		private float angle;
		// Left null for items that are not cropped; vertex order is kept through both JSON and
		// Parcel.
		private ArrayList<Mask_spec> mask_spec;
		private Template_spec template_spec;

		public Items() {
		}

		// Reads five strings, four floats, the vertex list and the template, in exactly the order
		// writeToParcel writes them; an item with three vertices thus reads three float pairs
		// after the angle.
		private Items(Parcel in) {
			this.thing_id = in.readString();
			this.object_id = in.readString();
			this.img = in.readString();
			this.w = in.readString();
			this.h = in.readString();
			this.x = in.readFloat();
			this.y = in.readFloat();
			this.scale = in.readFloat();
			this.angle = in.readFloat();
			this.mask_spec = in.createTypedArrayList(Mask_spec.CREATOR);
			// Passing the nested class's loader lets the Parcel find Template_spec when reading; a
			// template written as null reads back as null.
			this.template_spec = in.readParcelable(Template_spec.class.getClassLoader());
		}

		public String getThing_id() {
			return thing_id;
		}

		public void setThing_id(String thing_id) {
			this.thing_id = thing_id;
		}

		public String getObject_id() {
			return object_id;
		}

		public void setObject_id(String object_id) {
			this.object_id = object_id;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getW() {
			return w;
		}

		public void setW(String w) {
			this.w = w;
		}

		public String getH() {
			return h;
		}

		public void setH(String h) {
			this.h = h;
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}

		public float getScale() {
			return scale;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}

		public float getAngle() {
			return angle;
		}

		public void setAngle(float angle) {
			this.angle = angle;
		}

		public ArrayList<Mask_spec> getMask_spec() {
			return mask_spec;
		}

		public void setMask_spec(ArrayList<Mask_spec> mask_spec) {
			this.mask_spec = mask_spec;
		}

		public Template_spec getTemplate_spec() {
			return template_spec;
		}

		public void setTemplate_spec(Template_spec template_spec) {
			this.template_spec = template_spec;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.thing_id);
			dest.writeString(this.object_id);
			dest.writeString(this.img);
			dest.writeString(this.w);
			dest.writeString(this.h);
			dest.writeFloat(this.x);
			dest.writeFloat(this.y);
			dest.writeFloat(this.scale);
			dest.writeFloat(this.angle);
			// A null vertex list is written as a marker that createTypedArrayList turns back into
			// null, not an empty list.
			dest.writeTypedList(this.mask_spec);
			dest.writeParcelable(this.template_spec, flags);
		}

		public static final Parcelable.Creator<Items> CREATOR = new Parcelable.Creator<Items>() {
			@Override
			public Items createFromParcel(Parcel in) {
				return new Items(in);
			}

			@Override
			public Items[] newArray(int size) {
				return new Items[size];
			}
		};

		/**
		 * 裁剪多边形的一个顶点，x、y 是在原图宽高上的比例（0..1）。
		 */
		@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
		public static class Mask_spec implements Parcelable {
			// Ratio of the source image, not the canvas: on a 400 px wide image, x = 0.5 is 200 px
			// from its left edge.
			private float x;
			private float y;

			public Mask_spec() {
			}

			// Reads x then y, matching writeToParcel.
			private Mask_spec(Parcel in) {
				this.x = in.readFloat();
				this.y = in.readFloat();
			}

			public float getX() {
				return x;
			}

			public void setX(float x) {
				this.x = x;
			}

			public float getY() {
				return y;
			}

			public void setY(float y) {
				this.y = y;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeFloat(this.x);
				dest.writeFloat(this.y);
			}

			public static final Parcelable.Creator<Mask_spec> CREATOR = new Parcelable.Creator<Mask_spec>() {
				@Override
				public Mask_spec createFromParcel(Parcel in) {
					return new Mask_spec(in);
				}

				@Override
				public Mask_spec[] newArray(int size) {
					return new Mask_spec[size];
				}
			};
		}

		/**
		 * 所选模板及图片在模板里的缩放和平移（位图像素）。
		 */
		@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
		public static class Template_spec implements Parcelable {
			private String template_id;
			// Unlike the enclosing item's ratio-based x and y, these are bitmap pixels; mixing the
			// two misplaces the image.
			private float scale;
			private float x;
			private float y;

			public Template_spec() {
			}

			// Reads id, scale, x and y in the same order writeToParcel writes them.
			private Template_spec(Parcel in) {
				this.template_id = in.readString();
				this.scale = in.readFloat();
				this.x = in.readFloat();
				this.y = in.readFloat();
			}

			public String getTemplate_id() {
				return template_id;
			}

			public void setTemplate_id(String template_id) {
				this.template_id = template_id;
			}

			public float getScale() {
				return scale;
			}

			public void setScale(float scale) {
				this.scale = scale;
			}

			public float getX() {
				return x;
			}

			public void setX(float x) {
				this.x = x;
			}

			public float getY() {
				return y;
			}

			public void setY(float y) {
				this.y = y;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(this.template_id);
				dest.writeFloat(this.scale);
				dest.writeFloat(this.x);
				dest.writeFloat(this.y);
			}

			public static final Parcelable.Creator<Template_spec> CREATOR = new Parcelable.Creator<Template_spec>() {
				@Override
				public Template_spec createFromParcel(Parcel in) {
					return new Template_spec(in);
				}

				@Override
				public Template_spec[] newArray(int size) {
					return new Template_spec[size];
				}
			};
		}
	}
}

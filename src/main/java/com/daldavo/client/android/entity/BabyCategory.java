/*
 * Holds the item category tree that Jackson reads, with unknown keys skipped, and lets one
 * top-level category travel between screens as a Parcel. Categories writes its name and then its
 * SubCategories array with writeTypedArray. Its private Parcel constructor reads them back in the
 * same order through SubCategories.CREATOR. SubCategories writes and reads its three strings in a
 * fixed order. The public no-argument constructors are the ones Jackson builds with.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 单品分类（info/item_categories.json）:
 * {"categories":[{"name":"..","sub_categories":[{"id":"..","name":"..","img_url":".."}]}]}.
 * A Categories entry goes whole into an Intent ("BABYCATEGORY"), so it and its sub categories
 * are Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BabyCategory {

	/** 大类列表 */
	@JsonProperty("categories")
	private Categories[] categories;

	public Categories[] getCategories() {
		return categories;
	}

	public void setCategories(Categories[] categories) {
		this.categories = categories;
	}

	/**
	 * 大类：名称和子类。
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@SuppressLint("ParcelCreator")
	public static class Categories implements Parcelable {
		@JsonProperty("name")
		private String name;
		@JsonProperty("sub_categories")
		private SubCategories[] subCategories;

		public Categories() {
		}

		/**
		 * Reads in the order writeToParcel writes: name, then the sub categories.
		 */
		private Categories(Parcel in) {
			name = in.readString();
			// createTypedArray reads the count that writeTypedArray wrote, then each element; a
			// null array comes back null and a null element comes back as a null entry, so readers
			// must allow both.
			subCategories = in.createTypedArray(SubCategories.CREATOR);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public SubCategories[] getSubCategories() {
			return subCategories;
		}

		public void setSubCategories(SubCategories[] subCategories) {
			this.subCategories = subCategories;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			// Adding a field means writing it here and reading it in the Parcel constructor at the
			// same position; otherwise every later value is read into the wrong field.
			dest.writeTypedArray(subCategories, flags);
		}

		public static final Parcelable.Creator<Categories> CREATOR = new Parcelable.Creator<Categories>() {
			public Categories createFromParcel(Parcel in) {
				return new Categories(in);
			}

			public Categories[] newArray(int size) {
				return new Categories[size];
			}
		};

		/**
		 * 子类：id 是单品搜索的 category_id。
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class SubCategories implements Parcelable {
			@JsonProperty("id")
			private String id;
			@JsonProperty("name")
			private String name;
			/** 子类图 */
			@JsonProperty("img_url")
			private String img_url;

			public SubCategories() {
			}

			/**
			 * Reads id, name and img_url in the order writeToParcel writes them; for example, a
			 * sub category with id "12", name "T恤" and img_url null reads back as those same three
			 * values, null included.
			 */
			private SubCategories(Parcel in) {
				id = in.readString();
				name = in.readString();
				img_url = in.readString();
			}

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getImg_url() {
				return img_url;
			}

			public void setImg_url(String img_url) {
				this.img_url = img_url;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(id);
				dest.writeString(name);
				dest.writeString(img_url);
			}

			public static final Parcelable.Creator<SubCategories> CREATOR = new Parcelable.Creator<SubCategories>() {
				public SubCategories createFromParcel(Parcel in) {
					return new SubCategories(in);
				}

				public SubCategories[] newArray(int size) {
					return new SubCategories[size];
				}
			};
		}
	}
}

/*
 * Holds the outfit-home tag tree that Jackson reads, with unknown keys skipped, and lets a whole
 * DeployTags group travel between screens as a Parcel. DeployTags writes its name and then its
 * SubTags with writeTypedArray. Its private Parcel constructor reads them back in that order
 * through SubTags.CREATOR. SubTags writes and reads id, name and img_url in a fixed order. The
 * public no-argument constructors are the ones Jackson builds with.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 搭配首页分类项（info/hot_dapei_tags.json）。
 * Shaped like info/dapei_tags.json: {"banner":"<img url>","tags":[{"name":"..","tags":[{"id":"..",
 * "name":"..","img_url":".."}]}]}. The screen reads "banner" itself from the raw JSON, so it is not
 * held here. A DeployTags group goes whole into an Intent ("DEPLOYCATEGORY"), so it and its
 * sub tags are Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeployCategory {

	/** 左侧的分类组 */
	@JsonProperty("tags")
	private DeployTags[] deployTags;

	public DeployTags[] getDeployTags() {
		return deployTags;
	}

	public void setDeployTags(DeployTags[] deployTags) {
		this.deployTags = deployTags;
	}

	/**
	 * 分类组：组名和组内标签（右侧格子）。
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@SuppressLint("ParcelCreator")
	public static class DeployTags implements Parcelable {
		/** 组名 */
		@JsonProperty("name")
		private String name;
		/** 组内标签 */
		@JsonProperty("tags")
		private SubTags[] subTags;

		public DeployTags() {
		}

		/**
		 * Reads in the order writeToParcel writes: name, then the sub tags.
		 */
		private DeployTags(Parcel in) {
			name = in.readString();
			// createTypedArray reads back the count that writeTypedArray wrote, then each element
			// through SubTags.CREATOR; a null array returns null, and a null element returns a
			// null entry.
			subTags = in.createTypedArray(SubTags.CREATOR);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public SubTags[] getSubTags() {
			return subTags;
		}

		public void setSubTags(SubTags[] subTags) {
			this.subTags = subTags;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			// Must stay in step with the Parcel constructor: a field added here but not read
			// there, or read at another position, shifts every value after it.
			dest.writeTypedArray(subTags, flags);
		}

		public static final Parcelable.Creator<DeployTags> CREATOR = new Parcelable.Creator<DeployTags>() {
			public DeployTags createFromParcel(Parcel in) {
				return new DeployTags(in);
			}

			public DeployTags[] newArray(int size) {
				return new DeployTags[size];
			}
		};

		/**
		 * 标签：id 是搭配搜索的 tag_id。
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class SubTags implements Parcelable {
			@JsonProperty("id")
			private String id;
			@JsonProperty("name")
			private String name;
			/** 标签图 */
			@JsonProperty("img_url")
			private String img_url;

			public SubTags() {
			}

			/**
			 * Reads in the order writeToParcel writes: id, name, img_url. For example, a tag with
			 * id "7", name null and img_url "a.jpg" reads back with name still null, because
			 * readString returns null for a written null.
			 */
			private SubTags(Parcel in) {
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

			public static final Parcelable.Creator<SubTags> CREATOR = new Parcelable.Creator<SubTags>() {
				public SubTags createFromParcel(Parcel in) {
					return new SubTags(in);
				}

				public SubTags[] newArray(int size) {
					return new SubTags[size];
				}
			};
		}
	}
}

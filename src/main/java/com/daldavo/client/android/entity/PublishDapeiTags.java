/*
 * Models one group of style tags parsed from a JSON array: the group name and its tags. Only the
 * inner tag class is Parcelable; the group itself is used just as parsed data and has plain
 * getters and setters.
 */
package com.daldavo.client.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 发布页的一组风格标签（Jackson 解析 publish_dapei_tags.json 的数组）：组名和组内标签。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublishDapeiTags {
	private String name;
	private Tags[] tags;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Tags[] getTags() {
		return tags;
	}

	public void setTags(Tags[] tags) {
		this.tags = tags;
	}

	/**
	 * 一个标签。选中的标签随 PublishPairs 一起发布（Jackson 写出 "name"），
	 * 也随它打包进 Parcel，所以是 Parcelable。
	 */
	@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
	public static class Tags implements Parcelable {
		private String name;

		public Tags() {
		}

		// Reads the one string writeToParcel writes; any new field must be added to both methods
		// in the same position.
		private Tags(Parcel in) {
			this.name = in.readString();
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
		}

		// Android finds this field by name when rebuilding tags, including inside a PublishPairs
		// tag array.
		public static final Parcelable.Creator<Tags> CREATOR = new Parcelable.Creator<Tags>() {
			@Override
			public Tags createFromParcel(Parcel in) {
				return new Tags(in);
			}

			@Override
			public Tags[] newArray(int size) {
				return new Tags[size];
			}
		};
	}
}

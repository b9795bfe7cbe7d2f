package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 搭配主题列表（info/dapei_themes.json）。
 * The answer holds the themes under "dapei_tags", the same key that the theme list screen reads
 * from that path: {"result":0,"dapei_tags":[{"id":"..","name":".."}]}. Passed whole in an Intent
 * ("DEPLOYTHEME"), so it is Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class DeployThemes implements Parcelable {

	/** 主题列表，顺序即主题页的标签顺序 */
	@JsonProperty("dapei_tags")
	private Dapeithemes[] dapeithemes;

	public DeployThemes() {
	}

	private DeployThemes(Parcel in) {
		// A null array is written as -1 and read back as null.
		dapeithemes = in.createTypedArray(Dapeithemes.CREATOR);
	}

	public Dapeithemes[] getDapeithemes() {
		return dapeithemes;
	}

	public void setDapeithemes(Dapeithemes[] dapeithemes) {
		this.dapeithemes = dapeithemes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(dapeithemes, flags);
	}

	public static final Parcelable.Creator<DeployThemes> CREATOR = new Parcelable.Creator<DeployThemes>() {
		public DeployThemes createFromParcel(Parcel in) {
			return new DeployThemes(in);
		}

		public DeployThemes[] newArray(int size) {
			return new DeployThemes[size];
		}
	};

	/**
	 * One theme: its id (the theme_id of banners and theme pages) and its title.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Dapeithemes implements Parcelable {
		/** 主题ID */
		@JsonProperty("id")
		private String id;
		/** 主题名 */
		@JsonProperty("name")
		private String name;

		public Dapeithemes() {
		}

		private Dapeithemes(Parcel in) {
			id = in.readString();
			name = in.readString();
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

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
		}

		public static final Parcelable.Creator<Dapeithemes> CREATOR = new Parcelable.Creator<Dapeithemes>() {
			public Dapeithemes createFromParcel(Parcel in) {
				return new Dapeithemes(in);
			}

			public Dapeithemes[] newArray(int size) {
				return new Dapeithemes[size];
			}
		};
	}
}

/*
 * Describes an available app update (feature text, download URL, integer code and version string).
 * Jackson fills it from JSON, and it can be carried between Android components as a Parcelable.
 */
package com.daldavo.client.android.updateapk;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are ignored, so extra server fields don't fail parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateJson implements Parcelable {
	public UpdateJson() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other mixes up the values.
	 */
	private UpdateJson(Parcel in) {
		feature = in.readString();
		download_url = in.readString();
		code = in.readInt();
		version = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg) {
		parcel.writeString(feature);
		parcel.writeString(download_url);
		parcel.writeInt(code);
		parcel.writeString(version);
	}

	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public UpdateJson[] newArray(int size) {
			return new UpdateJson[size];
		}

		@Override
		public UpdateJson createFromParcel(Parcel source) {
			return new UpdateJson(source);
		}
	};
	@JsonProperty("feature")
	public String feature;

	@JsonProperty("download_url")
	public String download_url;

	@JsonProperty("code")
	public int code;
	@JsonProperty("version")
	public String version;

}

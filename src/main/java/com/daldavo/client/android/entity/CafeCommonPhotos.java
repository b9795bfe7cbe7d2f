/*
 * Describes one photo by URL and pixel size, read from JSON by Jackson and passed between Android
 * components as a Parcelable. The Parcel constructor reads the URL, width and height in the same
 * order writeToParcel writes them, so any added field must go at the same position in both.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class CafeCommonPhotos implements Parcelable {

    /** 图片地址 */
    public String img_url;
    /** 图片宽 */
    public int width;
    /** 图片高 */
    public int height;

    /**
     * Jackson uses this no-argument constructor; width and height stay 0 when their keys are
     * absent from the JSON.
     */
    public CafeCommonPhotos() {
    }


    public CafeCommonPhotos(Parcel in) {
        this.img_url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.img_url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Creator<CafeCommonPhotos> CREATOR = new Creator<CafeCommonPhotos>() {
        public CafeCommonPhotos createFromParcel(Parcel in) {
            return new CafeCommonPhotos(in);
        }

        public CafeCommonPhotos[] newArray(int size) {
            return new CafeCommonPhotos[size];
        }
    };
}

/*
 * Holds a dapei entry, an ID plus a list of large image URLs, filled by Jackson from JSON and
 * passed between Android components as a Parcelable. Both classes parcel their fields in a fixed
 * order. Each constructor taking a Parcel must read in exactly the order writeToParcel writes. The
 * nested image type supplies its own CREATOR, which the outer Parcel constructor passes to
 * createTypedArrayList to rebuild the list.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class CafeCommonDapei implements Parcelable {

    /** 大片ID */
    public String  dapei_id;

    /**
     * Null when the JSON lacks the key; writeTypedList writes a null list as a marker that
     * createTypedArrayList reads back as null.
     */
    public List<Img_urls_large> img_urls_large;

    public CafeCommonDapei() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the ID first, then the list, mirroring writeToParcel; swapping either pair would
     * misread the bytes.
     */
    private CafeCommonDapei(Parcel in) {
        this.dapei_id = in.readString();
        this.img_urls_large = in.createTypedArrayList(Img_urls_large.CREATOR);
    }

    public static final Parcelable.Creator<CafeCommonDapei> CREATOR = new Parcelable.Creator<CafeCommonDapei>() {
        public CafeCommonDapei createFromParcel(Parcel in) {
            return new CafeCommonDapei(in);
        }

        public CafeCommonDapei[] newArray(int size) {
            return new CafeCommonDapei[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dapei_id);
        dest.writeTypedList(this.img_urls_large);
    }

    /**
     * One image entry; Jackson fills img_url, and unknown keys in each entry are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Img_urls_large implements Parcelable {
        public String img_url;

        public Img_urls_large(){
        }

        public Img_urls_large(Parcel in) {
            this.img_url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.img_url);
        }

        public static final Parcelable.Creator<Img_urls_large> CREATOR = new Parcelable.Creator<Img_urls_large>() {
            public Img_urls_large createFromParcel(Parcel in) {
                return new Img_urls_large(in);
            }

            public Img_urls_large[] newArray(int size) {
                return new Img_urls_large[size];
            }
        };
    }
}

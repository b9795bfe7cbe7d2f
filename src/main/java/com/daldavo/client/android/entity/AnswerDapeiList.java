/*
 * Carries a list of responses decoded from JSON under the dapei_responses key and lets it travel
 * between Android components as a Parcel. The outer object flattens only its list and hands each
 * element to AList, which writes eleven strings, then its user and dapei objects, then its comment
 * and photo lists. Unflattening goes through each CREATOR into a Parcel constructor that reads the
 * same values in the same order, so the write and read sides must always change together.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Keys in the JSON with no matching field are skipped instead of aborting the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class AnswerDapeiList implements Parcelable {

    public AnswerDapeiList() {

    }

    private AnswerDapeiList(Parcel in) {
        // A list written as null by writeTypedList comes back as null, not empty, so callers must
        // null-check aList.
        aList = in.createTypedArrayList(AnswerDapeiList.AList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(aList);
    }

    /**
     * Android finds this field by name when rebuilding the object, so it has to stay public,
     * static, final and called CREATOR.
     */
    public static final Parcelable.Creator<AnswerDapeiList> CREATOR = new Parcelable.Creator<AnswerDapeiList>() {
        @Override
        public AnswerDapeiList createFromParcel(Parcel in) {
            return new AnswerDapeiList(in);
        }

        @Override
        public AnswerDapeiList[] newArray(int size) {
            return new AnswerDapeiList[size];
        }
    };

    @JsonProperty("dapei_responses")
    public List<AList> aList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressLint("ParcelCreator")
    public static class AList implements Parcelable{

        public AList(){

        }

        /**
         * Parcel data carries no keys, only position: this read sequence mirrors writeToParcel one
         * for one, and a field added to one side but not the other shifts every later value.
         */
        public AList(Parcel in){
            id = in.readString();
            request_id = in.readString();
            response_text = in.readString();
            comments_count = in.readString();
            likes_count = in.readString();
            dispose_count = in.readString();
            created_at = in.readString();
            updated_at = in.readString();
            is_report = in.readString();
            request_title = in.readString();
            like_id = in.readString();
            // The class loader lets readParcelable resolve the concrete class whose name
            // writeParcelable stored ahead of the object; a null user or dapei comes back as null.
            user = in.readParcelable(CafeCommonUser.class.getClassLoader());
            dapei = in.readParcelable(CafeCommonDapei.class.getClassLoader());
            comments = in.createTypedArrayList(CafeCommonComments.CREATOR);
            photos = in.createTypedArrayList(CafeCommonPhotos.CREATOR);



        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(request_id);
            dest.writeString(response_text);
            dest.writeString(comments_count);
            dest.writeString(likes_count);
            dest.writeString(dispose_count);
            dest.writeString(created_at);
            dest.writeString(updated_at);
            dest.writeString(is_report);


            dest.writeString(request_title);
            dest.writeString(like_id);

            dest.writeParcelable(user,flags);
            dest.writeParcelable(dapei,flags);
            dest.writeTypedList(comments);
            dest.writeTypedList(photos);


        }

        public static final Parcelable.Creator<AnswerDapeiList.AList> CREATOR = new Parcelable.Creator<AnswerDapeiList.AList>() {
            @Override
            public AnswerDapeiList.AList createFromParcel(Parcel in) {
                return new AnswerDapeiList.AList(in);
            }

            @Override
            public AnswerDapeiList.AList[] newArray(int size) {
                return new AnswerDapeiList.AList[size];
            }
        };


        public String id;

        public String request_id;

        public String response_text;

        public String comments_count;

        public String likes_count;

        public String dispose_count;

        public String created_at;

        public String updated_at;

        public String is_report;

        public String request_title;

        public String like_id;

        @JsonProperty("user")
        public CafeCommonUser user;

        @JsonProperty("dapei")
        public CafeCommonDapei dapei;

        @JsonProperty("comments")
        public List<CafeCommonComments>comments;

        @JsonProperty("photos")
        public List<CafeCommonPhotos> photos;



    }

}

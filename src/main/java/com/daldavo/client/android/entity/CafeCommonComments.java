/*
 * Holds one comment decoded from JSON, with ten strings plus the writing user and the addressed
 * user, and lets it travel as a Parcel. writeToParcel and the Parcel constructor walk the same
 * fixed sequence, id first and to_user last, so inserting a field means inserting it at the same
 * position on both sides.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class CafeCommonComments implements Parcelable {

    public CafeCommonComments() {

    }

    public CafeCommonComments(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        user_name = in.readString();
        user_img_small = in.readString();
        comment = in.readString();
        commentable_type = in.readString();
        commentable_id = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        created_time = in.readString();
        // Both users are read with the same class loader; each may be null, and null round-trips
        // as null.
        user = in.readParcelable(CafeCommonUser.class.getClassLoader());
        to_user = in.readParcelable(CafeCommonUser.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(user_id);
        dest.writeString(user_name);

        dest.writeString(user_img_small);
        dest.writeString(comment);
        dest.writeString(commentable_type);
        dest.writeString(commentable_id);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(created_time);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(to_user, flags);
    }

    /**
     * Android locates this by its exact name when rebuilding the comment, and AnswerDapeiList also
     * passes CafeCommonComments.CREATOR directly to rebuild lists of comments.
     */
    public static final Parcelable.Creator<CafeCommonComments> CREATOR = new Parcelable.Creator<CafeCommonComments>() {
        @Override
        public CafeCommonComments createFromParcel(Parcel in) {
            return new CafeCommonComments(in);
        }

        @Override
        public CafeCommonComments[] newArray(int size) {
            return new CafeCommonComments[size];
        }
    };

    public String id;

    public String user_id;

    public String user_name;

    public String user_img_small;

    public String comment;

    public String commentable_type;

    public String commentable_id;

    public String created_at;

    public String updated_at;

    public String created_time;

    /**
     * user and to_user have no JsonProperty, so Jackson binds them by field name.
     */
    public CafeCommonUser user;

    public CafeCommonUser to_user;


}

/*
 * Carries a list of entries decoded from JSON under the ask_for_dapeis key and lets it cross
 * Android component boundaries as a Parcel. The outer object flattens only its list; each QList
 * writes twenty-two strings and then its user object, and the Parcel constructor reached through
 * CREATOR reads them back in the same order. Because Parcel data is positional, the read and write
 * sequences must always be edited as a pair.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class AskDapeiList implements Parcelable {

    public AskDapeiList() {

    }

    private AskDapeiList(Parcel in) {
        // If qList was null when written, createTypedArrayList returns null here rather than an
        // empty list.
        qList = in.createTypedArrayList(AskDapeiList.QList.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(qList);
    }

    /**
     * Parcel calls newArray to size arrays of this type and createFromParcel for each object it
     * rebuilds.
     */
    public static final Parcelable.Creator<AskDapeiList> CREATOR = new Parcelable.Creator<AskDapeiList>() {
        @Override
        public AskDapeiList createFromParcel(Parcel in) {
            return new AskDapeiList(in);
        }

        @Override
        public AskDapeiList[] newArray(int size) {
            return new AskDapeiList[size];
        }
    };

    /**
     * The JSON key differs from the field name, so this annotation is what binds them; without it
     * the key would be treated as unknown and qList would stay null.
     */
    @JsonProperty("ask_for_dapeis")
    public List<QList> qList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressLint("ParcelCreator")
    public static class QList implements Parcelable {

        public QList() {

        }

        /**
         * Reads in the exact order writeToParcel writes, from title through id and finally user;
         * answer_desc and best_answer come here in the opposite order to their field declarations,
         * so follow writeToParcel, not the field list, when adding a value.
         */
        public QList(Parcel in) {
            title = in.readString();
            matter_id = in.readString();

            width = in.readString();
            height = in.readString();

            small_img = in.readString();
            big_img = in.readString();

            comments_count = in.readString();
            likes_count = in.readString();
            dispose_count = in.readString();
            dapeis_count = in.readString();

            created_at = in.readString();
            updated_at = in.readString();
            object_id = in.readString();
            thing_id = in.readString();

            answers_count = in.readString();
            share_img = in.readString();
            share_url = in.readString();
            share_title = in.readString();

            share_desc = in.readString();
            answer_desc= in.readString();
            best_answer= in.readString();

            id = in.readString();
            // A null user round-trips as null; the class loader lets readParcelable find the class
            // named in the stream.
            user = in.readParcelable(CafeCommonUser.class.getClassLoader());

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(matter_id);

            dest.writeString(width);
            dest.writeString(height);

            dest.writeString(small_img);
            dest.writeString(big_img);

            dest.writeString(comments_count);
            dest.writeString(likes_count);
            dest.writeString(dispose_count);
            dest.writeString(dapeis_count);


            dest.writeString(created_at);
            dest.writeString(updated_at);
            dest.writeString(object_id);
            dest.writeString(thing_id);

            dest.writeString(answers_count);
            dest.writeString(share_img);
            dest.writeString(share_url);
            dest.writeString(share_title);

            dest.writeString(share_desc);
            dest.writeString(answer_desc);
            dest.writeString(best_answer);

            dest.writeString(id);
            dest.writeParcelable(user, flags);

        }

        public static final Parcelable.Creator<AskDapeiList.QList> CREATOR = new Parcelable.Creator<AskDapeiList.QList>() {
            @Override
            public AskDapeiList.QList createFromParcel(Parcel in) {
                return new AskDapeiList.QList(in);
            }

            @Override
            public AskDapeiList.QList[] newArray(int size) {
                return new AskDapeiList.QList[size];
            }
        };


        /**
         * Sizes, counts and ids are all kept as text as received, so callers must parse width or
         * likes_count before arithmetic, and any key absent from the JSON leaves its field null.
         */
        public String title;

        public String id;

        public String matter_id;

        public String width;

        public String height;

        public String small_img;

        public String big_img;

        public String comments_count;

        public String likes_count;

        public String dispose_count;

        public String dapeis_count;

        public String created_at;

        public String object_id;

        public String thing_id;

        public String answers_count;

        public String updated_at;

        public String share_img;

        public String share_url;

        public String share_title;

        public String share_desc;

        public String best_answer;

        public String answer_desc;

        @JsonProperty("user")
        public CafeCommonUser user;

    }

}

/*
 * Shared user model: Jackson maps JSON profile keys onto the public string fields, and the object
 * can be passed through a Parcel. Every count, level and flag is kept as a String exactly as
 * received, so callers must parse numbers themselves and cope with null. writeToParcel and the
 * private Parcel constructor both walk the 22 fields from user_id to dapei_score in one fixed
 * order. desc and experience are not in that sequence, so a copy rebuilt from a Parcel has them
 * null.
 */
package com.daldavo.client.android.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 用户，共用模型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class CafeCommonUser implements Parcelable {

    /** 用户ID */
    public String user_id;
    /** 显示的名字 */
    public String display_name;
    /** QQ昵称 */
    public String name;
    /** 邮箱 */
    public String email;
    /** 生日 */
    public String birthday;
    /** 是否女生 */
    public String is_gril;
    /** qq号 */
    public String qq;
    /** 年龄 */
    public String age;
    /** 城市 */
    public String city;
    /** 小图头像 */
    public String avatar_img_small;
    /** 中图头像 */
    public String avatar_img_medium;
    /** 背景图 */
    public String bg_img;
    /** 公开的当前用户关注的用户数量 */
    public String following_count;
    /** 公开的当前用户的粉丝数量，观众 */
    public String followers_count;
    /** 公开的当前用户的大片数量 */
    public String posts_count;
    /** 用户的搭配数量 */
    public String dapei_count;
    /** 用户的 V大片数量 */
    public String v_dapei_count;
    /** 用户的大片喜欢数量 */
    public String dapei_likes_count;
    /** 等级 */
    public String level;
    /** 用户的大片等级 */
    public String dapei_level;
    /** 用户的大片称号 */
    public String dapei_title;
    /**用户的大片积分 */
    public String dapei_score;
    /** 用户对自己的描述 */
    public String desc;

    /**
     * Nested progress block from the JSON; only Jackson fills it, since it is not Parcelable and
     * is not written to the Parcel.
     */
    public Experience experience;

    /**
     * Jackson needs this no-argument constructor to create the object before setting fields.
     */
    public CafeCommonUser(){

    }

    /**
     * Private so that only CREATOR rebuilds users from a Parcel. Each readString must stay at the
     * same position as its writeString, since Parcel values carry no names and one shifted read
     * gives every later field the wrong value.
     */
    private CafeCommonUser(Parcel in) {
        this.user_id = in.readString();
        this.display_name = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.birthday = in.readString();
        this.is_gril = in.readString();
        this.qq = in.readString();
        this.age = in.readString();
        this.city = in.readString();
        this.avatar_img_small = in.readString();
        this.avatar_img_medium = in.readString();
        this.bg_img = in.readString();
        this.following_count = in.readString();
        this.followers_count = in.readString();
        this.posts_count = in.readString();
        this.dapei_count = in.readString();
        this.v_dapei_count = in.readString();
        this.dapei_likes_count = in.readString();
        this.level = in.readString();
        this.dapei_level = in.readString();
        this.dapei_title = in.readString();
        this.dapei_score = in.readString();
    }

    public static final Parcelable.Creator<CafeCommonUser> CREATOR = new Parcelable.Creator<CafeCommonUser>() {
        @Override
        public CafeCommonUser createFromParcel(Parcel source) {
            return new CafeCommonUser(source);
        }

        @Override
        public CafeCommonUser[] newArray(int size) {
            return new CafeCommonUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; a new field must be added
     * at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.user_id);
        dest.writeString(this.display_name);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.birthday);
        dest.writeString(this.is_gril);
        dest.writeString(this.qq);
        dest.writeString(this.age);
        dest.writeString(this.city);
        dest.writeString(this.avatar_img_small);
        dest.writeString(this.avatar_img_medium);
        dest.writeString(this.bg_img);
        dest.writeString(this.following_count);
        dest.writeString(this.followers_count);
        dest.writeString(this.posts_count);
        dest.writeString(this.dapei_count);
        dest.writeString(this.v_dapei_count);
        dest.writeString(this.dapei_likes_count);
        dest.writeString(this.level);
        dest.writeString(this.dapei_level);
        dest.writeString(this.dapei_title);
        dest.writeString(this.dapei_score);
    }

    /**
     * Level progress as sent by the server, all strings; unknown keys inside it are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Experience {
        public String level;
        public String name;
        public String score;
        public String current_level_score;
        public String next_level_score;
    }
}

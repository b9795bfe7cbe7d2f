/*
 * Plain bean describing a brand: names, an introduction, a price range, several avatar and
 * campaign image addresses, counters and two lists of images, each reached through a getter and
 * setter pair. It has no JSON annotations and no Parcelable support, so whatever fills it relies
 * only on these accessors. Every scalar, including prices, counters and is_v, is held as a String.
 */
package com.daldavo.client.android.entity;

import java.util.ArrayList;

public class Brand {

    /**
     * Bean property names come from the accessors, so getE_name yields the property e_name; keep
     * the underscores when renaming if the property names must stay the same.
     */
    private String e_name;
    private String brand_id;
    private String new_skus_count;
    private String comments_count;
    private String brand_intro;
    private String wide_avatar_url;
    private String avatar_url;
    /**
     * is_v is a String, not a boolean, so callers compare its text; a missing value is null, not
     * false.
     */
    private String is_v;
    private String shop_photo_url;
    private String dispose_count;
    private String skus_count;
    private String name;
    private String black_avatar_url;
    /**
     * low_price and high_price are separate strings with no check that one is below the other;
     * parse both before comparing, since string order puts "100" before "20".
     */
    private String low_price;
    private String high_price;
    private String discount_title;
    private String white_avatar_url;
    private String brief;
    private String likes_count;
    /**
     * Campaign images come as two single addresses plus the list wide_campaign_imgs; each may be
     * set independently.
     */
    private String wide_half_campaign_img;
    private String wide_medium_campaign_img;
    private String like_id;
    private String url;
    /**
     * Both lists are ArrayList fields that start null and are filled only through their setters.
     */
    private ArrayList<String> wide_campaign_imgs;
    private ArrayList<Image> brand_imgs;
    private String banner_url;


    /**
     * Returns null until setIs_v runs, since the field has no initial value.
     */
    public String getIs_v() {
        return is_v;
    }

    public void setIs_v(String is_v) {
        this.is_v = is_v;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getE_name() {
        return e_name;
    }

    public void setE_name(String e_name) {
        this.e_name = e_name;
    }

    public String getLow_price() {
        return low_price;
    }

    public void setLow_price(String low_price) {
        this.low_price = low_price;
    }

    public String getHigh_price() {
        return high_price;
    }

    public void setHigh_price(String high_price) {
        this.high_price = high_price;
    }

    public String getBrand_intro() {
        return brand_intro;
    }

    public void setBrand_intro(String brand_intro) {
        this.brand_intro = brand_intro;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getWide_avatar_url() {
        return wide_avatar_url;
    }

    public void setWide_avatar_url(String wide_avatar_url) {
        this.wide_avatar_url = wide_avatar_url;
    }

    public String getShop_photo_url() {
        return shop_photo_url;
    }

    public void setShop_photo_url(String shop_photo_url) {
        this.shop_photo_url = shop_photo_url;
    }

    /**
     * Hands out the stored list itself, so adding or removing entries through the result changes
     * this Brand.
     */
    public ArrayList<Image> getBrand_imgs() {
        return brand_imgs;
    }

    /**
     * Stores the caller's list without copying; later changes the caller makes to it appear here
     * too, and passing null clears it.
     */
    public void setBrand_imgs(ArrayList<Image> brand_imgs) {
        this.brand_imgs = brand_imgs;
    }

    public String getComments_count() {
        return comments_count;
    }

    public void setComments_count(String comments_count) {
        this.comments_count = comments_count;
    }

    public String getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(String likes_count) {
        this.likes_count = likes_count;
    }

    public String getDispose_count() {
        return dispose_count;
    }

    public void setDispose_count(String dispose_count) {
        this.dispose_count = dispose_count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * skus_count and new_skus_count are independent strings; nothing keeps the second at or below
     * the first.
     */
    public String getSkus_count() {
        return skus_count;
    }

    public void setSkus_count(String skus_count) {
        this.skus_count = skus_count;
    }

    public String getNew_skus_count() {
        return new_skus_count;
    }

    public void setNew_skus_count(String new_skus_count) {
        this.new_skus_count = new_skus_count;
    }

    public String getDiscount_title() {
        return discount_title;
    }

    public void setDiscount_title(String discount_title) {
        this.discount_title = discount_title;
    }

    public String getWhite_avatar_url() {
        return white_avatar_url;
    }

    public void setWhite_avatar_url(String white_avatar_url) {
        this.white_avatar_url = white_avatar_url;
    }

    public String getBlack_avatar_url() {
        return black_avatar_url;
    }

    public void setBlack_avatar_url(String black_avatar_url) {
        this.black_avatar_url = black_avatar_url;
    }

    public String getLike_id() {
        return like_id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    /**
     * Same sharing as brand_imgs: the returned list is the live field.
     */
    public ArrayList<String> getWide_campaign_imgs() {
        return wide_campaign_imgs;
    }

    public void setWide_campaign_imgs(ArrayList<String> wide_campaign_imgs) {
        this.wide_campaign_imgs = wide_campaign_imgs;
    }

    public String getWide_half_campaign_img() {
        return wide_half_campaign_img;
    }

    public void setWide_half_campaign_img(String wide_half_campaign_img) {
        this.wide_half_campaign_img = wide_half_campaign_img;
    }

    public String getWide_medium_campaign_img() {
        return wide_medium_campaign_img;
    }

    public void setWide_medium_campaign_img(String wide_medium_campaign_img) {
        this.wide_medium_campaign_img = wide_medium_campaign_img;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}

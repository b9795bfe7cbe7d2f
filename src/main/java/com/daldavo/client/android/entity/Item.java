/*
 * Carries one product parsed from server JSON, with prices, counts, image sizes and IDs all kept
 * as text. Fields are read through getters after parsing; only the like count, like ID and comment
 * count have setters, so those three can be rewritten on the same object after a local like or
 * comment. Nested images reuse Image, which keeps the object Serializable.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个单品（宝贝），Gson 按字段名解析 "item" / "items"。价格、尺寸、计数都是字符串，
 * like_id 为 "0" 表示未喜欢。会放进 Bundle（"Item" / "Items"），所以是 Serializable。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Serializable {
	private String item_id;
	private String title;
	private String desc;
	/**
	 * Price text as sent; parse it before comparing or adding, since as text "9.9" sorts after
	 * "10".
	 */
	private String price;
	/** 原价 */
	private String origin_price;
	private String brand_id;
	private String brand_name;
	/** 店铺显示名 */
	private String shop_display_name;
	/** 购买状态："0" 缺货 ... "5"，空表示未知 */
	private String buy_status;
	private String buy_url;
	private String buy_domain;
	private String img_normal_medium;
	private String img_scaled_large;
	/** img_scaled_large 的像素尺寸 */
	private String scaled_img_width;
	private String scaled_img_height;
	/**
	 * May be null when the key is missing; each Image in it carries its own width and height text.
	 */
	private ArrayList<Image> img_urls_large;
	private String likes_count;
	/**
	 * Update together with likes_count when toggling, so the count and the state agree.
	 */
	private String like_id;
	private String comments_count;

	public String getItem_id() {
		return item_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}

	public String getOrigin_price() {
		return origin_price;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getShop_display_name() {
		return shop_display_name;
	}

	public String getBuy_status() {
		return buy_status;
	}

	public String getBuy_url() {
		return buy_url;
	}

	public String getBuy_domain() {
		return buy_domain;
	}

	public String getImg_normal_medium() {
		return img_normal_medium;
	}

	public String getImg_scaled_large() {
		return img_scaled_large;
	}

	public String getScaled_img_width() {
		return scaled_img_width;
	}

	public String getScaled_img_height() {
		return scaled_img_height;
	}

	public ArrayList<Image> getImg_urls_large() {
		return img_urls_large;
	}

	public String getLikes_count() {
		return likes_count;
	}

	public void setLikes_count(String likes_count) {
		this.likes_count = likes_count;
	}

	public String getLike_id() {
		return like_id;
	}

	public void setLike_id(String like_id) {
		this.like_id = like_id;
	}

	public String getComments_count() {
		return comments_count;
	}

	public void setComments_count(String comments_count) {
		this.comments_count = comments_count;
	}
}

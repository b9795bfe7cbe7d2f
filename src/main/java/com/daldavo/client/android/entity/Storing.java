/*
 * Holds one physical shop parsed from server JSON: contact details, opening hours, images,
 * coordinates and counts, all as text apart from the image list. Most fields are read-only after
 * parsing; only distance, like count and like ID have setters, so those three can be rewritten on
 * the same object.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一家实体店（Gson 按字段名解析 "shop" / "shops"）。经纬度 weidu/jindu 是十进制度数的字符串，
 * distance 是服务器算好的显示文本（"-1" 表示未知）。会放进 Bundle（"Store"），所以是 Serializable。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Storing implements Serializable {
	private String shop_id;
	private String name;
	private String brand_id;
	private String brand_name;
	private String address;
	private String street;
	private String phone_number;
	private String open_hours;
	/** 店铺介绍 */
	private String intro;
	private String share_url;
	private String img_sqr_small;
	private String wide_avatar_url;
	/**
	 * May be null when the key is missing; each Image carries its own width and height text.
	 */
	private ArrayList<Image> showing_img_urls;
	/** 纬度 */
	private String weidu;
	/** 经度 */
	private String jindu;
	/**
	 * Display text rather than a number, so the setter expects the same kind of text.
	 */
	private String distance;
	/**
	 * Change together with like_id when following or unfollowing, so the count matches the state.
	 */
	private String likes_count;
	/** 关注ID，空串表示未关注 */
	private String like_id;

	public String getShop_id() {
		return shop_id;
	}

	public String getName() {
		return name;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getAddress() {
		return address;
	}

	public String getStreet() {
		return street;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public String getOpen_hours() {
		return open_hours;
	}

	public String getIntro() {
		return intro;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getImg_sqr_small() {
		return img_sqr_small;
	}

	public String getWide_avatar_url() {
		return wide_avatar_url;
	}

	public ArrayList<Image> getShowing_img_urls() {
		return showing_img_urls;
	}

	public String getWeidu() {
		return weidu;
	}

	public String getJindu() {
		return jindu;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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
}

/*
 * Holds one discount entry parsed from server JSON: title, description, shop, creation time and
 * distance as text, plus its images. All fields are read-only after parsing, and the image list
 * stays null when its key is missing.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条优惠活动（Gson 按字段名解析 "discounts"）。distance 为显示文本，"-1" 表示未知。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Movable implements Serializable {
	private String title;
	private String description;
	private String shop_name;
	private String created_at;
	private String distance;
	private ArrayList<Image> discount_img_urls;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getDistance() {
		return distance;
	}

	public ArrayList<Image> getDiscount_img_urls() {
		return discount_img_urls;
	}
}

/*
 * Holds one product record: string properties, a category, a list of large images, and several
 * image, avatar and purchase URLs, each with a matching getter and setter. No method validates,
 * converts or derives anything. Every setter stores its argument as given, nulls included, and
 * every getter returns the stored value unchanged. Because the class implements Serializable, a
 * whole instance can be written with Java serialization. That only succeeds when category and
 * every element of img_urls_large are serializable themselves; otherwise writing throws
 * NotSerializableException.
 */
package com.daldavo.client.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Sku defines no equals or hashCode, so two instances with the same sku_id still compare as
 * different objects.
 */
public class Sku  implements Serializable {
     private String sku_id;
     private String title;
     /**
      * Kept as text, so any arithmetic or formatting on the price has to happen outside this
      * class.
      */
     private String price;
     private Category category;
     private String brand_name;
     private String img_sqr_small;
     private String img_sqr_medium;
     private String img_scaled_large;
     private ArrayList<Image> img_urls_large;
     /**
      * Both timestamps stay unparsed strings; nothing here orders or compares them.
      */
     private String created_at;
     private String updated_at;
     private String brand_id;
     private String desc;
     private String img_normal_small;
     private String img_normal_medium;
     
     /**
      * buy_domain and buy_url are stored independently; nothing ties the URL to the domain.
      */
     private String buy_domain;
     private String buy_url;
     private String wide_avatar_url;
     private String white_avatar_url;
     private String black_avatar_url;

	public String getSku_id() {
		return sku_id;
	}
	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public Category getCategory() {
		return category;
	}
	public void setCategory(Category category) {
		this.category = category;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public String getImg_sqr_small() {
		return img_sqr_small;
	}
	public void setImg_sqr_small(String img_sqr_small) {
		this.img_sqr_small = img_sqr_small;
	}
	public String getImg_sqr_medium() {
		return img_sqr_medium;
	}
	public void setImg_sqr_medium(String img_sqr_medium) {
		this.img_sqr_medium = img_sqr_medium;
	}
	public String getImg_scaled_large() {
		return img_scaled_large;
	}
	public void setImg_scaled_large(String img_scaled_large) {
		this.img_scaled_large = img_scaled_large;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it also change this
	 * Sku.
	 */
	public ArrayList<Image> getImg_urls_large() {
		return img_urls_large;
	}
	/**
	 * Keeps the caller's list by reference, so later edits to that list show through this object.
	 */
	public void setImg_urls_large(ArrayList<Image> img_urls_large) {
		this.img_urls_large = img_urls_large;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	public String getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getImg_normal_small() {
		return img_normal_small;
	}
	public void setImg_normal_small(String img_normal_small) {
		this.img_normal_small = img_normal_small;
	}
	public String getImg_normal_medium() {
		return img_normal_medium;
	}
	public void setImg_normal_medium(String img_normal_medium) {
		this.img_normal_medium = img_normal_medium;
	}
	public String getBuy_domain() {
		return buy_domain;
	}
	public void setBuy_domain(String buy_domain) {
		this.buy_domain = buy_domain;
	}
	public String getBuy_url() {
		return buy_url;
	}
	public void setBuy_url(String buy_url) {
		this.buy_url = buy_url;
	}
	public String getWide_avatar_url() {
		return wide_avatar_url;
	}
	public void setWide_avatar_url(String wide_avatar_url) {
		this.wide_avatar_url = wide_avatar_url;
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
}

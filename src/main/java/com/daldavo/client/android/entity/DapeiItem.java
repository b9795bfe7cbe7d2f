/*
 * Holds one dapei item's properties as private strings behind getters and setters. It is
 * Serializable, so the whole object can be stored or passed with Java serialization. Every value,
 * price included, is a String kept as given, so numeric use needs parsing and a null check. The
 * class has no Jackson annotation, so whether unknown JSON keys are rejected depends on how the
 * mapper is configured.
 */
package com.daldavo.client.android.entity;

import java.io.Serializable;

public class DapeiItem implements Serializable {
	private String w;
	private String thing_id;
	private String masking_policy;
	private String oh;
	private String h;
	private String url;
	private String object_id;
	private String host_id;
	private String object_class;
	private String seo_title;
	private String title;
	/**
	 * Both price and display_price are strings; nothing here converts or formats one into the
	 * other.
	 */
	private String price;
	private String display_price;
	private String ow;
	private String detail_url;
	private String small_jpg;
	private String big_png;
	private String displayurl;

	/**
	 * id, like_id and owned are declared apart from the fields above but follow the same get/set
	 * pattern.
	 */
	private String id;
	private String like_id;
	private String owned;

	/**
	 * Accessors return the stored reference directly; a field never set stays null, with no
	 * default.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getW() {
		return w;
	}

	public void setW(String w) {
		this.w = w;
	}

	public String getThing_id() {
		return thing_id;
	}

	public void setThing_id(String thing_id) {
		this.thing_id = thing_id;
	}

	public String getMasking_policy() {
		return masking_policy;
	}

	public void setMasking_policy(String masking_policy) {
		this.masking_policy = masking_policy;
	}

	public String getOh() {
		return oh;
	}

	public void setOh(String oh) {
		this.oh = oh;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	/**
	 * Jackson derives the property name displayurl, all lower case, from this pair, so a JSON key
	 * must match that spelling.
	 */
	public String getDisplayurl() {
		return displayurl;
	}

	public void setDisplayurl(String displayurl) {
		this.displayurl = displayurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public String getHost_id() {
		return host_id;
	}

	public void setHost_id(String host_id) {
		this.host_id = host_id;
	}

	public String getObject_class() {
		return object_class;
	}

	public void setObject_class(String object_class) {
		this.object_class = object_class;
	}

	public String getSeo_title() {
		return seo_title;
	}

	public void setSeo_title(String seo_title) {
		this.seo_title = seo_title;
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

	public String getDisplay_price() {
		return display_price;
	}

	public void setDisplay_price(String display_price) {
		this.display_price = display_price;
	}

	public String getOw() {
		return ow;
	}

	public void setOw(String ow) {
		this.ow = ow;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public String getSmall_jpg() {
		return small_jpg;
	}

	public void setSmall_jpg(String small_jpg) {
		this.small_jpg = small_jpg;
	}

	public String getBig_png() {
		return big_png;
	}

	public void setBig_png(String big_png) {
		this.big_png = big_png;
	}

	/**
	 * Getters with underscores, such as getLike_id, give Jackson property names like like_id that
	 * match snake_case keys.
	 */
	public String getLike_id() {
		return like_id;
	}

	public void setLike_id(String like_id) {
		this.like_id = like_id;
	}

	/**
	 * owned is a String rather than a boolean, so callers compare its text.
	 */
	public String getOwned() {
		return owned;
	}

	public void setOwned(String owned) {
		this.owned = owned;
	}

}

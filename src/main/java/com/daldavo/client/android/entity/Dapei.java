/*
 * Read-mostly bean for one outfit: Gson fills the fields directly by name, and Jackson skips
 * unknown keys. Only type, comments_count, likes_count and like_id have setters. These are
 * therefore the only values that code can change after parsing, such as updating a count or the
 * like state in place.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个搭配（Gson 按字段名解析 "dapei" / "dapeis"）。计数和 like_id 都是字符串，
 * like_id 为 "0" 表示当前用户还没喜欢。会放进 Bundle（"Dapei"），所以 Image、User 也必须 Serializable。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dapei implements Serializable {
	private String dapei_id;
	private String title;
	private String desc;
	/** 类型，如 "selfie"（自拍，图上有标签） */
	private String type;
	private String created_at;
	/**
	 * Counts are strings, so changing one means parsing it, adjusting it and writing back a
	 * string, for example "12" to "13".
	 */
	private String comments_count;
	private String likes_count;
	private String like_id;
	/** 所属主题（元标签） */
	private String meta_tag_id;
	private String meta_tag_name;
	private String share_url;
	private String share_img;
	/** 风格标签名 */
	private ArrayList<String> tags;
	private ArrayList<Image> img_urls_large;
	/** 发布者 */
	private User user;

	public String getDapei_id() {
		return dapei_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreated_at() {
		return created_at;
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

	public String getLike_id() {
		return like_id;
	}

	public void setLike_id(String like_id) {
		this.like_id = like_id;
	}

	public String getMeta_tag_id() {
		return meta_tag_id;
	}

	public String getMeta_tag_name() {
		return meta_tag_name;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getShare_img() {
		return share_img;
	}

	/**
	 * 返回持有的列表本身，可能为 null。
	 */
	public ArrayList<String> getTags() {
		return tags;
	}

	/**
	 * Like getTags, this returns the held list itself, which may be null.
	 */
	public ArrayList<Image> getImg_urls_large() {
		return img_urls_large;
	}

	public User getUser() {
		return user;
	}
}

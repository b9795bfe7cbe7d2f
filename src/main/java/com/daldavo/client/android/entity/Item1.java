/*
 * Carries one curated collection parsed from server JSON: text, share data, counts kept as
 * strings, cover images, author, the products inside it and the users who liked it. Only the like
 * count and like ID can be changed after parsing, through their setters.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个精选（专辑）：标题、封面图、作者，以及其中的单品和喜欢它的用户。
 * Gson 按字段名解析 "dapeis" 列表或单个 "collection"。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item1 implements Serializable {
	private String dapei_id;
	private String title;
	private String desc;
	private String share_url;
	private String share_img;
	private String likes_count;
	/**
	 * Change together with likes_count so the shown count matches the like state.
	 */
	private String like_id;
	private String comments_count;
	/** 浏览次数 */
	private String dispose_count;
	/**
	 * Any of the lists below stays null when its key is missing, so check before iterating.
	 */
	private ArrayList<Image> img_urls_large;
	/**
	 * Author of the collection, reusing the user profile type.
	 */
	private User user;
	/** 精选里的单品 */
	private ArrayList<Item> dapei_items;
	/** 喜欢它的用户（最近的在前） */
	private ArrayList<User0721> like_users;

	public String getDapei_id() {
		return dapei_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getShare_img() {
		return share_img;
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

	public String getDispose_count() {
		return dispose_count;
	}

	public ArrayList<Image> getImg_urls_large() {
		return img_urls_large;
	}

	public User getUser() {
		return user;
	}

	public ArrayList<Item> getDapei_items() {
		return dapei_items;
	}

	public ArrayList<User0721> getLike_users() {
		return like_users;
	}
}

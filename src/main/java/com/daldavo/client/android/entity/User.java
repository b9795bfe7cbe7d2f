/*
 * Holds one user's profile parsed from server JSON, with counts, levels and flags all kept as
 * text. The nested experience and honour values are public fields read directly, while the rest go
 * through getters; only a few fields have setters, for values that may be edited on an already
 * parsed object.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 用户资料（Gson 按字段名解析 "user" / "users"）。计数、等级和标志都是服务器给的字符串，
 * is_following、is_girl 为 "1"/"0" 或 "true"/"false" 文本，使用前自行转换。
 * 会放进 Intent（"user"），所以它和嵌套类都是 Serializable。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
	/** 用户ID */
	private String user_id;
	/** 昵称 */
	private String name;
	/** 显示的名字 */
	private String display_name;
	/**
	 * Two avatar sizes; only the small one has a setter.
	 */
	private String avatar_img_small;
	private String avatar_img_medium;
	/** 背景图 */
	private String bg_img;
	private String city;
	private String qq;
	/** "1" 女生，"0" 男生 */
	private String is_girl;
	/** 用户对自己的描述 */
	private String desc;
	/** 达人等级，大于 1 显示达人标志 */
	private String level;
	/** 时尚等级称号 */
	private String fashion_level;
	/**
	 * Counts are text; parse before doing arithmetic such as adding one on a new follow.
	 */
	private String followers_count;
	private String following_count;
	private String dapei_count;
	private String dapei_likes_count;
	/** 当前用户是否关注了此用户 */
	private String is_following;

	/** 经验信息，调用方直接读字段 */
	public Experience experience;
	/** 荣誉（勋章）列表，调用方直接读字段 */
	public List<Honour> honour;

	/**
	 * Its level is separate from the top-level level field, and both are text.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Experience implements Serializable {
		/** 当前级别 */
		public String level;
	}

	/**
	 * Only the small image of each honour is kept; other keys are skipped.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Honour implements Serializable {
		/** 勋章小图 */
		public String small_img;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getAvatar_img_small() {
		return avatar_img_small;
	}

	public void setAvatar_img_small(String avatar_img_small) {
		this.avatar_img_small = avatar_img_small;
	}

	public String getAvatar_img_medium() {
		return avatar_img_medium;
	}

	public String getBg_img() {
		return bg_img;
	}

	public String getCity() {
		return city;
	}

	public String getQq() {
		return qq;
	}

	public String getIs_girl() {
		return is_girl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Returns text; parse it before comparing with 1, since as strings "10" sorts before "2".
	 */
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getFashion_level() {
		return fashion_level;
	}

	public String getFollowers_count() {
		return followers_count;
	}

	public String getFollowing_count() {
		return following_count;
	}

	public String getDapei_count() {
		return dapei_count;
	}

	public String getDapei_likes_count() {
		return dapei_likes_count;
	}

	public String getIs_following() {
		return is_following;
	}

	/**
	 * Stored as given; write the same text form the server uses so any text comparison still
	 * matches.
	 */
	public void setIs_following(String is_following) {
		this.is_following = is_following;
	}
}

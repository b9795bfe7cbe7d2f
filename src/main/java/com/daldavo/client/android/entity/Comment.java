/*
 * Plain bean for one comment, filled field by field from JSON, with unknown keys skipped under
 * Jackson. It is Serializable so it can travel inside a serialized parent. Only created_time lacks
 * a setter, so code that builds a Comment by hand cannot set it.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 一条评论（Gson 按字段名解析 "comments"，也作为 Jackson 实体的嵌套数组）。
 * created_at 是原始时间串；created_time 是服务器已格式化好的显示时间，解析 created_at 失败时才用它。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Serializable {
	/** 评论ID，删除评论时用 */
	private String id;
	/** 评论者ID */
	private String user_id;
	private String user_name;
	private String user_img_small;
	/** 评论内容 */
	private String comment;
	/**
	 * Kept as the raw string; nothing here parses it, so a malformed value only shows up in the
	 * code that formats it.
	 */
	private String created_at;
	private String created_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_img_small() {
		return user_img_small;
	}

	public void setUser_img_small(String user_img_small) {
		this.user_img_small = user_img_small;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getCreated_time() {
		return created_time;
	}
}

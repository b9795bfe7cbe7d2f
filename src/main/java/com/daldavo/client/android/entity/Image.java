/*
 * Holds one picture as parsed from server JSON: its address, its width and height as text, and an
 * optional list of tags placed on it. Unknown keys are skipped, and both classes are Serializable
 * so a picture can travel inside the objects that contain it.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 一张图片：地址和宽高。宽高按服务器的字符串保存，调用方自己 parseInt。
 * Sku、Dapei、Item 等会被序列化，所以它和 Tags 都是 Serializable。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Image implements Serializable {
	private String img_url;
	private String width;
	private String height;
	/** 自拍图上的标签，可能为 null */
	private List<Tags> tags;

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public List<Tags> getTags() {
		return tags;
	}

	public void setTags(List<Tags> tags) {
		this.tags = tags;
	}

	/**
	 * 图上的一个标签。point_x、point_y 是原图像素坐标（字符串），direction 为 "1" 时标签朝左。
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Tags implements Serializable {
		/** 标签类型，如 "brand" */
		public String type;
		public String name;
		public String direction;
		/**
		 * Both coordinates are text, so any position math needs a parse first; each is null when
		 * its key is absent.
		 */
		public String point_x;
		public String point_y;
	}
}

/*
 * Read-only record of one product placed on a saved outfit canvas; values come only from parsing,
 * as there are no setters. If the JSON carries crop or template keys, they are dropped, since no
 * fields hold them.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 从已保存的搭配（collection.items）里读回的一个单品及其在画布上的位置，
 * 名称与发布时的 PublishPairs.Items 相同。整列放进 Bundle（"GetDapeiItems"）交给搭配画布，所以是 Serializable。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsGetFromDapei implements Serializable {
	/** 单品ID */
	private String thing_id;
	/** 图片对象ID */
	private String object_id;
	/** 单品大图（已裁剪/套模板的结果） */
	private String img;
	/** 图片像素宽高（字符串） */
	private String w;
	private String h;
	/** 在画布上的位置（画布宽高的比例 0..1）、缩放和旋转角度（度） */
	private float x;
	private float y;
	/**
	 * Floats default to 0 when their key is missing, so an absent scale reads as 0, not 1.
	 */
	private float scale;
	private float angle;

	public String getThing_id() {
		return thing_id;
	}

	public String getObject_id() {
		return object_id;
	}

	public String getImg() {
		return img;
	}

	public String getW() {
		return w;
	}

	public String getH() {
		return h;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getScale() {
		return scale;
	}

	public float getAngle() {
		return angle;
	}
}

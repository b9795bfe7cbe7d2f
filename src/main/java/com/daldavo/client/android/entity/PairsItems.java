package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 我的搭配（草稿、已发布、模板）列表里的一项：集合ID和预览图。
 * Gson 按字段名解析 result.items。id 是数字文本，调用方会 parseInt。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PairsItems {
	/** 搭配集合ID，删除它或用 set.load.json 加载它的单品时用 */
	private String id;
	/** 预览图地址 */
	private String img;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}
}

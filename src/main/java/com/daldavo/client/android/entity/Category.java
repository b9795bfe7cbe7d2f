package com.daldavo.client.android.entity;

import java.io.Serializable;

/**
 * The category of a Sku, {"id":"..","name":".."}. Sku is Serializable and holds one, so this must
 * be Serializable too.
 */
public class Category implements Serializable {
	/** 分类ID */
	private String id;
	/** 分类名 */
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Holds a recommended entry's type and name as strings, with plain getters and setters and no
 * serialization annotations.
 */
package com.daldavo.client.android.entity;

public class Recommend {
	 private String recommended_type;
	 private String name;
	public String getRecommended_type() {
		return recommended_type;
	}
	public void setRecommended_type(String recommended_type) {
		this.recommended_type = recommended_type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	 
	 
}

/*
 * Maps a JSON areas array onto Areas objects whose ten fields are all private strings with getters
 * and setters. Unknown keys are ignored at both levels, and a missing array leaves areas null.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SAreaCities{
	private Areas[] areas;

	public Areas[] getAreas() {
		return areas;
	}

	public void setAreas(Areas[] areas) {
		this.areas = areas;
	}

	/**
	 * Every field, jindu, weidu and the ID fields included, is kept as text, so numeric use needs
	 * parsing and a null check.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Areas {
		private String id;
		private String dp_id;
		private String name;
		private String pinyin;
		private String parent_name;
		private String type;
		private String city_id;
		private String jindu;
		private String weidu;
		/**
		 * Jackson maps this field from the JSON key on through getOn and setOn.
		 */
		private String on;
		
		public String getId() {
			return id;
		}
		public String getDp_id() {
			return dp_id;
		}
		public String getName() {
			return name;
		}
		public String getPinyin() {
			return pinyin;
		}
		public String getParent_name() {
			return parent_name;
		}
		public String getType() {
			return type;
		}
		public String getCity_id() {
			return city_id;
		}
		public String getJindu() {
			return jindu;
		}
		public String getWeidu() {
			return weidu;
		}
		public String getOn() {
			return on;
		}
		/**
		 * The setters follow the getters in one block; Jackson pairs each with its getter by the
		 * name after get or set.
		 */
		public void setId(String id) {
			this.id = id;
		}
		public void setDp_id(String dp_id) {
			this.dp_id = dp_id;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}
		public void setParent_name(String parent_name) {
			this.parent_name = parent_name;
		}
		public void setType(String type) {
			this.type = type;
		}
		public void setCity_id(String city_id) {
			this.city_id = city_id;
		}
		public void setJindu(String jindu) {
			this.jindu = jindu;
		}
		public void setWeidu(String weidu) {
			this.weidu = weidu;
		}
		public void setOn(String on) {
			this.on = on;
		}
		
		
	}
}

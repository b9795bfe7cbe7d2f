package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 定位所在城市（info/area_city.json?lng=&lat=）:
 * {"area":{"city_id":12,"name":"上海"}}. The screens store name as the current city and city_id
 * (an int) as its id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AreaCity {

	/** 所在城市 */
	@JsonProperty("area")
	private Area area;

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Area {
		/** 城市ID */
		@JsonProperty("city_id")
		private int city_id;
		/** 城市名 */
		@JsonProperty("name")
		private String name;

		public int getCity_id() {
			return city_id;
		}

		public void setCity_id(int city_id) {
			this.city_id = city_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}

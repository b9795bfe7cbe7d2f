/*
 * Holds brand tag groups that Jackson reads, with unknown keys skipped. Each Tags carries its
 * server id and name plus two values the screen sets itself, sort and is_Select. These two are
 * marked @JsonIgnore on the field, getter and setter, so parsing never fills them and every newly
 * parsed tag starts with null and false. Serialising with Jackson would leave them out as well.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 品牌分类标签（info/brand_tags.json）:
 * {"brand_tags":[{"name":"风格","tags":[{"id":"3","name":".."}]}]}.
 * Picked tag ids go comma-joined into brand_admin/brands.json?brand_tags=.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BrandCategory {

	/** 标签组 */
	@JsonProperty("brand_tags")
	private BrandTags[] brandTags;

	public BrandTags[] getBrandTags() {
		return brandTags;
	}

	public void setBrandTags(BrandTags[] brandTags) {
		this.brandTags = brandTags;
	}

	/**
	 * 标签组：组名和组内标签。
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class BrandTags {
		@JsonProperty("name")
		private String name;
		@JsonProperty("tags")
		private Tags[] tags;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Tags[] getTags() {
			return tags;
		}

		public void setTags(Tags[] tags) {
			this.tags = tags;
		}

		/**
		 * 品牌标签。sort (the index of its group) and is_Select (picked or not) are kept by the
		 * screen only and never read from JSON.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Tags {
			/** 标签ID */
			@JsonProperty("id")
			private String id;
			/** 标签名 */
			@JsonProperty("name")
			private String name;
			/**
			 * Null until the screen calls setSort; a freshly parsed tag has no group index.
			 */
			@JsonIgnore
			private String sort;
			/**
			 * False after parsing, so every tag starts unpicked whenever the list is parsed again.
			 */
			@JsonIgnore
			private boolean is_Select;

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

			@JsonIgnore
			public String getSort() {
				return sort;
			}

			@JsonIgnore
			public void setSort(String sort) {
				this.sort = sort;
			}

			@JsonIgnore
			public boolean getIs_Select() {
				return is_Select;
			}

			@JsonIgnore
			public void setIs_Select(boolean is_Select) {
				this.is_Select = is_Select;
			}
		}
	}
}

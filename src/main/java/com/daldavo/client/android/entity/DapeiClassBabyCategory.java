/*
 * Holds the outfit-class category tree that Jackson reads, with unknown keys skipped at every
 * level. Categories holds named groups of SubCategories, and each sub category carries its own
 * Tags array, one entry per pager page. Unlike the other nested types, tags and the fields of Tags
 * are public with no accessors, so callers read and write them directly.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 搭配课堂的搭配种类（cat/search_dapei.json）:
 * {"categories":[{"name":"..","sub_categories":[{"id":"..","name":"..","img_url":"..",
 * "tags":[{"id":"..","name":".."}]}]}]}.
 * A sub category opens a pager with one page per tag; the screens read tags as public fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapeiClassBabyCategory {

	/** 大类列表 */
	@JsonProperty("categories")
	private Categories[] categories;

	public Categories[] getCategories() {
		return categories;
	}

	public void setCategories(Categories[] categories) {
		this.categories = categories;
	}

	/**
	 * 大类：名称和子类。
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Categories {
		@JsonProperty("name")
		private String name;
		@JsonProperty("sub_categories")
		private SubCategories[] subCategories;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public SubCategories[] getSubCategories() {
			return subCategories;
		}

		public void setSubCategories(SubCategories[] subCategories) {
			this.subCategories = subCategories;
		}

		/**
		 * 子类：id 是搭配列表的 sub_category_id，tags 是它的分页标签。
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class SubCategories {
			@JsonProperty("id")
			private String id;
			@JsonProperty("name")
			private String name;
			/** 子类图 */
			@JsonProperty("img_url")
			private String img_url;
			/** 分页标签 */
			@JsonProperty("tags")
			public Tags[] tags;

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

			public String getImg_url() {
				return img_url;
			}

			public void setImg_url(String img_url) {
				this.img_url = img_url;
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Tags {
				/** 标签ID */
				@JsonProperty("id")
				public String id;
				/** 标签名 */
				@JsonProperty("name")
				public String name;
			}
		}
	}
}

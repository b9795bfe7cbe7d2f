/*
 * Mirrors the JSON nesting result → categories → fashion/filler arrays of Data, with each Data
 * holding its Filters. Reading a category id means walking
 * getResult().getCategories().getFashion()[i].getFilters()[0].getValue(), and any step may be null
 * or empty. No @JsonProperty is used, so Jackson matches keys by name to getters, setters and
 * public fields.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 搭配单品分类（Jackson 解析 autocomplete.categories.json）：result.categories 下分
 * fashion（服饰）和 filler（配饰/装饰）两组，每项带一个筛选条件，filters[0].value 是分类ID。
 * 缺少的层级保持 null。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapeiPairsList {
	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Result {
		private Categories categories;

		public Categories getCategories() {
			return categories;
		}

		public void setCategories(Categories categories) {
			this.categories = categories;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Categories {
		private Data[] fashion;
		private Data[] filler;

		public Data[] getFashion() {
			return fashion;
		}

		public void setFashion(Data[] fashion) {
			this.fashion = fashion;
		}

		public Data[] getFiller() {
			return filler;
		}

		public void setFiller(Data[] filler) {
			this.filler = filler;
		}
	}

	/** 一个分类：调用方直接读 label、group_name、thing_id 字段 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data {
		/**
		 * Public fields that Jackson binds directly by name; they have no accessors.
		 */
		public String label;
		public String group_name;
		public String thing_id;
		private Filters[] filters;

		public Filters[] getFilters() {
			return filters;
		}

		public void setFilters(Filters[] filters) {
			this.filters = filters;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Filters {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}

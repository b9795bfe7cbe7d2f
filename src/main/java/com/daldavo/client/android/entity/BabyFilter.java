package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 单品筛选项（info/search.json?index=sku）:
 * {"groups":[{"label":"颜色","sdata":[{"name":"color","value":"#336699","label":"蓝色"}]}]}.
 * A chosen option becomes "&name=value" in the item search query, and its label is shown as the
 * search text. A value of a "color" option is a colour "#RRGGBB".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BabyFilter {

	/** 筛选组 */
	@JsonProperty("groups")
	private Groups[] groups;

	public Groups[] getGroups() {
		return groups;
	}

	public void setGroups(Groups[] groups) {
		this.groups = groups;
	}

	/**
	 * 筛选组：标题和选项。
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Groups {
		/** 组标题 */
		@JsonProperty("label")
		private String label;
		/** 组内选项 */
		@JsonProperty("sdata")
		private SData[] sdata;

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public SData[] getSdata() {
			return sdata;
		}

		public void setSdata(SData[] sdata) {
			this.sdata = sdata;
		}

		/**
		 * 筛选选项。sort and is_Select are kept by the screen only (the index of the option's
		 * group and whether it is picked) and never read from JSON.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class SData {
			/** 查询参数名 */
			@JsonProperty("name")
			private String name;
			/** 查询参数值 */
			@JsonProperty("value")
			private String value;
			/** 显示文字 */
			@JsonProperty("label")
			private String label;
			@JsonIgnore
			private String sort;
			@JsonIgnore
			private boolean is_Select;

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

			public String getLabel() {
				return label;
			}

			public void setLabel(String label) {
				this.label = label;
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

/*
 * Mirrors a nested JSON response: result holds categories, each category holds data entries, and
 * each entry holds name/value filters. Every level ignores unknown keys. Any list or object absent
 * from the JSON stays null, so readers must null-check at each step.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapeiPairsListNew {
	public Result result;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Result{
		public List<Categories> categories;

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Categories{
			public String type;
			public String name;
			public List<Data> data;

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Data{
				public String label;
				public String type;
				public String thing_id;
				public String group_name;
				public List<Filters> filters;

				@JsonIgnoreProperties(ignoreUnknown = true)
				public static class Filters{
					public String name;
					public String value;
				}
			}
		}
	}
}

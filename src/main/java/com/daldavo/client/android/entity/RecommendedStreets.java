/*
 * Deserialized from JSON that holds a recommends array; each element keeps only its name, and
 * other keys at either level are skipped. The array is null when the key is missing.
 */
package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendedStreets {
	private Recommends[] recommends;

	public Recommends[] getRecommends() {
		return recommends;
	}

	public void setRecommends(Recommends[] recommends) {
		this.recommends = recommends;
	}

	/**
	 * 推荐街区的 JavaBean
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Recommends {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

}

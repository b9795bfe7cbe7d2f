/*
 * Maps the search response for canvas products onto nested classes: Result holds the page of
 * products, the total count and the filter choices, and Filters splits the choices into colors,
 * brands and category groups. Several nested classes share the name Items; each use of the simple
 * name resolves to the nearest enclosing declaration, so the color, brand and category entries are
 * distinct types from the product entry. Brand and category entries carry a Filter array that the
 * JSON names "filters". Every class skips unknown JSON keys.
 */
package com.daldavo.client.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 搭配画布的单品搜索结果（Jackson 解析 search.editor_things.json）：result 里有本页单品、
 * 结果总数和可用的筛选项（颜色、品牌、分类）。缺少的层级保持 null。
 * 品牌和分类的筛选项在筛选页之间用 Intent 传递，所以是 Parcelable。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Singleproduct {
	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Result {
		/** 符合条件的单品总数，调用方直接读 */
		public int total_results;
		/**
		 * Holds only this page, so its length can be below total_results; a missing total stays 0,
		 * the same as an empty search.
		 */
		private Items[] items;
		private Filters filters;

		public Items[] getItems() {
			return items;
		}

		public void setItems(Items[] items) {
			this.items = items;
		}

		public Filters getFilters() {
			return filters;
		}

		public void setFilters(Filters filters) {
			this.filters = filters;
		}

		/**
		 * 一个可放上画布的单品。bigPng 是透明底大图，smallJpg 是列表缩略图，w、h 是大图像素宽高。
		 * like_id 为 "0" 表示未收藏。
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Items {
			/** 收藏时的目标ID */
			private String id;
			private String thing_id;
			private String object_id;
			private String bigPng;
			private String smallJpg;
			/**
			 * Pixel size of bigPng as text; parse before scaling the image on the canvas.
			 */
			private String w;
			private String h;
			/**
			 * Has a setter so a local like or unlike can update the parsed object without
			 * repeating the search.
			 */
			private String like_id;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getThing_id() {
				return thing_id;
			}

			public void setThing_id(String thing_id) {
				this.thing_id = thing_id;
			}

			public String getObject_id() {
				return object_id;
			}

			public void setObject_id(String object_id) {
				this.object_id = object_id;
			}

			public String getBigPng() {
				return bigPng;
			}

			public void setBigPng(String bigPng) {
				this.bigPng = bigPng;
			}

			public String getSmallJpg() {
				return smallJpg;
			}

			public void setSmallJpg(String smallJpg) {
				this.smallJpg = smallJpg;
			}

			public String getW() {
				return w;
			}

			public void setW(String w) {
				this.w = w;
			}

			public String getH() {
				return h;
			}

			public void setH(String h) {
				this.h = h;
			}

			public String getLike_id() {
				return like_id;
			}

			public void setLike_id(String like_id) {
				this.like_id = like_id;
			}
		}

		/** 可用的筛选项 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Filters {
			/**
			 * Each filter kind is an object wrapping its list rather than a bare list, matching
			 * the nesting of the JSON; any of the three may be null.
			 */
			private Color color;
			private Brand brand;
			private Category category;

			public Color getColor() {
				return color;
			}

			public void setColor(Color color) {
				this.color = color;
			}

			public Brand getBrand() {
				return brand;
			}

			public void setBrand(Brand brand) {
				this.brand = brand;
			}

			public Category getCategory() {
				return category;
			}

			public void setCategory(Category category) {
				this.category = category;
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Color {
				/**
				 * Means Color.Items below, not Result.Items, because the nearer nested declaration
				 * shadows the outer one.
				 */
				private Items[] items;

				public Items[] getItems() {
					return items;
				}

				public void setItems(Items[] items) {
					this.items = items;
				}

				/** 一种颜色，value 是颜色值 */
				@JsonIgnoreProperties(ignoreUnknown = true)
				public static class Items {
					/**
					 * Kept as raw text; no format is checked when parsing.
					 */
					private String value;

					public String getValue() {
						return value;
					}

					public void setValue(String value) {
						this.value = value;
					}
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Brand {
				/**
				 * Means Brand.Items below, which is Parcelable unlike the color entries.
				 */
				private Items[] items;

				public Items[] getItems() {
					return items;
				}

				public void setItems(Items[] items) {
					this.items = items;
				}

				/** 一个品牌：显示名和筛选条件，filters[0].value 是品牌ID */
				@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
				public static class Items implements Parcelable {
					private String label;
					// @JsonProperty on the field, getter and setter binds the JSON key "filters"
					// to filterss, both when reading and when writing JSON.
					@JsonProperty("filters")
					private Filter[] filterss;

					public Items() {
					}

					// Reads label, then the Filter array, in writeToParcel's order; a null array
					// comes back as null.
					private Items(Parcel in) {
						this.label = in.readString();
						// Example: an entry whose filters list holds one Filter named "brand_id"
						// with value "7" gives filterss[0].getValue() == "7", before and after the
						// Parcel round trip.
						this.filterss = in.createTypedArray(Filter.CREATOR);
					}

					public String getLabel() {
						return label;
					}

					public void setLabel(String label) {
						this.label = label;
					}

					@JsonProperty("filters")
					public Filter[] getFilterss() {
						return filterss;
					}

					@JsonProperty("filters")
					public void setFilterss(Filter[] filterss) {
						this.filterss = filterss;
					}

					@Override
					public int describeContents() {
						return 0;
					}

					@Override
					public void writeToParcel(Parcel dest, int flags) {
						dest.writeString(this.label);
						dest.writeTypedArray(this.filterss, flags);
					}

					// Android looks this field up by name when a brand entry is read back from an
					// Intent.
					public static final Parcelable.Creator<Items> CREATOR = new Parcelable.Creator<Items>() {
						@Override
						public Items createFromParcel(Parcel in) {
							return new Items(in);
						}

						@Override
						public Items[] newArray(int size) {
							return new Items[size];
						}
					};
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Category {
				/**
				 * Categories come in named groups, one level deeper than colors and brands, so
				 * reaching an entry takes groups[i].getItems()[j].
				 */
				private Groups[] groups;

				public Groups[] getGroups() {
					return groups;
				}

				public void setGroups(Groups[] groups) {
					this.groups = groups;
				}

				/** 一组分类：组名和组内分类 */
				@JsonIgnoreProperties(ignoreUnknown = true)
				public static class Groups {
					private String name;
					/**
					 * Means Groups.Items below, the Parcelable category entry.
					 */
					private Items[] items;

					public String getName() {
						return name;
					}

					public void setName(String name) {
						this.name = name;
					}

					public Items[] getItems() {
						return items;
					}

					public void setItems(Items[] items) {
						this.items = items;
					}

					/** 一个分类：显示名和筛选条件，filters[0].value 是分类ID */
					@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
					public static class Items implements Parcelable {
						private String label;
						@JsonProperty("filters")
						private Filter[] filterss;

						public Items() {
						}

						// Same layout as the brand entry: label, then the Filter array, in the
						// order writeToParcel writes them.
						private Items(Parcel in) {
							this.label = in.readString();
							this.filterss = in.createTypedArray(Filter.CREATOR);
						}

						public String getLabel() {
							return label;
						}

						public void setLabel(String label) {
							this.label = label;
						}

						@JsonProperty("filters")
						public Filter[] getFilterss() {
							return filterss;
						}

						@JsonProperty("filters")
						public void setFilterss(Filter[] filterss) {
							this.filterss = filterss;
						}

						@Override
						public int describeContents() {
							return 0;
						}

						@Override
						public void writeToParcel(Parcel dest, int flags) {
							dest.writeString(this.label);
							dest.writeTypedArray(this.filterss, flags);
						}

						public static final Parcelable.Creator<Items> CREATOR = new Parcelable.Creator<Items>() {
							@Override
							public Items createFromParcel(Parcel in) {
								return new Items(in);
							}

							@Override
							public Items[] newArray(int size) {
								return new Items[size];
							}
						};
					}
				}
			}
		}
	}

	/**
	 * 一个筛选条件：条件名（如 "brand_id"、"category_id"）和取值。
	 */
	@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
	public static class Filter implements Parcelable {
		// Shared by brand and category entries; it sits at the outer level so both can name it
		// simply as Filter.
		private String name;
		private String value;

		public Filter() {
		}

		// Reads name then value, matching writeToParcel.
		private Filter(Parcel in) {
			this.name = in.readString();
			this.value = in.readString();
		}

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

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeString(this.value);
		}

		// Used through createTypedArray by both entry types, so it must stay a public static field
		// named CREATOR.
		public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
			@Override
			public Filter createFromParcel(Parcel in) {
				return new Filter(in);
			}

			@Override
			public Filter[] newArray(int size) {
				return new Filter[size];
			}
		};
	}
}

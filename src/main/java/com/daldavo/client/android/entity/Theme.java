/*
 * Describes a named, typed theme with a tag count and a list of tags, each having an id, name and
 * image URL.
 */
package com.daldavo.client.android.entity;

import java.io.Serializable;
import java.util.List;

public class Theme implements Serializable {
	public String name;
	public String type;
	public String tag_num;
	public List<Tags> tags;
	
	public class Tags implements Serializable {
		public String id;
		public String name;
		public String img_url;
	}
}

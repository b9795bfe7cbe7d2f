/*
 * Jackson binding for an app list response: a top-level "apps" array whose entries carry click,
 * icon, developer name and description strings. Unknown JSON fields are skipped at both levels.
 */
package com.daldavo.client.android.market;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppBean {
	@JsonProperty("apps")
	public ArrayList<Apps> apps;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Apps{
		@JsonProperty("click_url")
		public String click_url;
		
		@JsonProperty("icon_url")
		public String icon_url;
		
		@JsonProperty("dev_name")
		public String dev_name;
		
		@JsonProperty("desc")
		public String desc;
	}
}

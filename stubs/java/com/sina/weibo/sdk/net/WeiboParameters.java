/*
 * Stand-in for Weibo's request parameters (the Weibo SDK is not to be had): names and values in
 * the order they were put.
 */
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		return values.keySet().toString();
	}
}

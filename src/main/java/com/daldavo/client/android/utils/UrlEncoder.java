/*
 * URL-encodes a single query value as UTF-8.
 */
package com.daldavo.client.android.utils;

import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 查询参数的 URL 编码（UTF-8）
 */
public class UrlEncoder {

	private UrlEncoder() {
	}

	/** 把一个参数值编码成 UTF-8 的 %XX 形式；空格编为 %20，null 编为空串 */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// URLEncoder produces form encoding; the replacements turn it into percent style. For
			// example, "a b*~" becomes a+b*%7E, then a%20b%2A~. A literal + in the input is
			// already %2B, so the first replace leaves it alone.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(e.getMessage(), e);
			// On this path the raw value is returned without encoding.
			return value;
		}
	}
}

/*
 * Stand-in for xUtils' RequestParams (the library is not served): the query-string parameters
 * that HttpUtils appends, URL-encoded, to the request's URL.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> queryParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	/** url 加上查询参数 **/
	public String appendQueryTo(String url) {
		if (queryParams.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') >= 0 ? '&' : '?';
		if (url.endsWith("?") || url.endsWith("&")) {
			sep = 0;
		}
		for (String[] p : queryParams) {
			if (sep != 0) {
				sb.append(sep);
			}
			sb.append(encode(p[0])).append('=').append(encode(p[1]));
			sep = '&';
		}
		return sb.toString();
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}

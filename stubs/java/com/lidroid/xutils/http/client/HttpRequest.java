/*
 * Stand-in for xUtils' HttpRequest (the library is not served): only its HttpMethod, which names
 * the method HttpUtils.sendSync uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET
	}
}

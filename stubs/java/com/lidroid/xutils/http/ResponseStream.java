/*
 * Stand-in for xUtils' ResponseStream (the library is not served): the answer of
 * HttpUtils.sendSync. readString reads the body (charset from Content-Type, UTF-8 otherwise) and
 * hands it to the HttpUtils cache when the caller configured one.
 */
package com.lidroid.xutils.http;

import com.squareup.okhttp.Response;

import java.io.IOException;

public class ResponseStream {

	/** 读到正文后调用（写缓存） **/
	public interface OnRead {
		void onRead(String body);
	}

	private final Response response;
	private final OnRead onRead;
	private String body;

	public ResponseStream(Response response, OnRead onRead) {
		this.response = response;
		this.onRead = onRead;
	}

	/** 缓存命中 **/
	public ResponseStream(String cachedBody) {
		this.response = null;
		this.onRead = null;
		this.body = cachedBody;
	}

	public String readString() throws IOException {
		if (body == null) {
			body = response.body().string();
			if (onRead != null) {
				onRead.onRead(body);
			}
		}
		return body;
	}
}

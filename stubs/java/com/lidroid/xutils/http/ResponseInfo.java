/*
 * Stand-in for xUtils' ResponseInfo (the library is not served): what RequestCallBack.onSuccess
 * receives; result is the downloaded file for HttpUtils.download.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

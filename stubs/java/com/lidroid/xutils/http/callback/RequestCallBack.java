/*
 * Stand-in for xUtils' RequestCallBack (the library is not served): HttpUtils calls it on the
 * main thread; onStart before the request, onLoading with the bytes so far, then onSuccess or
 * onFailure. onStart and onLoading are optional hooks.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
		// 可选：请求开始
	}

	public void onLoading(long total, long current, boolean isUploading) {
		// 可选：进度
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

/*
 * Stand-in for xUtils' HttpException (the library is not served): the failure handed to
 * RequestCallBack.onFailure and thrown by HttpUtils.sendSync (a status of 300 or more, or an
 * I/O error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable.getMessage(), throwable);
	}
}

/*
 * Stand-in for Tencent QQ's error answer (the QQ SDK is not to be had): a code, a message and a
 * detail.
 */
package com.tencent.tauth;

public class UiError {
	private final int errorCode;
	private final String errorMessage;
	private final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "UiError(" + errorCode + ", " + errorMessage + ", " + errorDetail + ")";
	}
}

/*
 * Stand-in for Weibo's SDK exception (the Weibo SDK is not to be had).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}

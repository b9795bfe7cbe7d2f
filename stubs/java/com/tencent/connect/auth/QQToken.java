/*
 * Stand-in for Tencent QQ's token (the QQ SDK is not to be had): the app id it belongs to; it
 * never holds a signed-in user, as sign-in never completes.
 */
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}

	@Override
	public String toString() {
		return "QQToken(" + appId + ")";
	}
}

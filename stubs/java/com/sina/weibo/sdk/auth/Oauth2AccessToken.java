/*
 * Stand-in for Weibo's access token (the Weibo SDK is not to be had): read from the JSON answer
 * of the token request ("uid", "access_token", "expires_in" in seconds); the expiry time is when
 * it was read plus expires_in, in milliseconds.
 */
package com.sina.weibo.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken {
	private final String uid;
	private final String token;
	private final long expiresTime;

	private Oauth2AccessToken(String uid, String token, long expiresTime) {
		this.uid = uid;
		this.token = token;
		this.expiresTime = expiresTime;
	}

	/** 解析令牌应答，读不出时返回 null */
	public static Oauth2AccessToken parseAccessToken(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			long expiresIn = o.optLong("expires_in", 0);
			return new Oauth2AccessToken(o.optString("uid", ""), o.getString("access_token"),
					expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}

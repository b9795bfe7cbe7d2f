/*
 * Extends the login-state manager with in-memory red-dot flags for the app's pages and tabs, and
 * adds alternative names for a few inherited accessors. The flags and the publisher image are
 * plain fields that this class does not save to disk.
 */
package com.daldavo.client.android.config;

import android.content.Context;

/**
 * 当前用户的全局状态：登录信息（见 AccessTokenManager）和推送留下的红点标记。
 * redDot1 时尚圈，redDot2 发现页和搭配问问，redDot3 我的页，redDot4 消息中心，dapeiRed 搭配问问列表。
 */
public class DaldaVo extends AccessTokenManager {

	/**
	 * Defaults to false, so no dot is shown until something sets it.
	 */
	private boolean redDot1;
	/** 时尚圈红点旁显示的发布者头像 **/
	private String redDot1Img;
	private boolean redDot2;
	private boolean redDot3;
	private boolean redDot4;
	private boolean dapeiRed;

	public DaldaVo(Context context) {
		super(context);
	}

	/**
	 * Forwards to the inherited getter; the QQ, background and city methods below forward the same
	 * way.
	 */
	public String getQQ() {
		return getMqq();
	}

	public void setQQ(String qq) {
		setMqq(qq);
	}

	public void setBg_img(String bg_img) {
		setMbg_img(bg_img);
	}

	public String getUserCity() {
		return getMcity();
	}

	public void setUserCity(String city) {
		setMcity(city);
	}

	public boolean isRedDot1() {
		return redDot1;
	}

	public void setRedDot1(boolean redDot1) {
		this.redDot1 = redDot1;
	}

	public String getRedDot1Img() {
		return redDot1Img;
	}

	public void setRedDot1Img(String redDot1Img) {
		this.redDot1Img = redDot1Img;
	}

	public boolean isRedDot2() {
		return redDot2;
	}

	public void setRedDot2(boolean redDot2) {
		this.redDot2 = redDot2;
	}

	public boolean isRedDot3() {
		return redDot3;
	}

	public void setRedDot3(boolean redDot3) {
		this.redDot3 = redDot3;
	}

	public boolean isRedDot4() {
		return redDot4;
	}

	public void setRedDot4(boolean redDot4) {
		this.redDot4 = redDot4;
	}

	public boolean isDapeiRed() {
		return dapeiRed;
	}

	public void setDapeiRed(boolean dapeiRed) {
		this.dapeiRed = dapeiRed;
	}
}

/*
 * Plain bean of four push-binding strings, each null until set.
 */
package com.daldavo.client.android.push;

/**
 * 上传给服务器的推送绑定：百度推送的用户、通道和设备，device_type 3 是 Android
 */
public class BaiduPushBean {

	/**
	 * The getters and setters are plain pass-throughs with no checks, so null or empty values are
	 * stored and returned as given.
	 */
	private String baidu_uid;
	private String channel_id;
	private String device_id;
	private String device_type;

	public String getBaidu_uid() {
		return baidu_uid;
	}

	public void setBaidu_uid(String baidu_uid) {
		this.baidu_uid = baidu_uid;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
}

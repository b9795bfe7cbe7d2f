package com.daldavo.client.android.receiver;

import android.content.BroadcastReceiver;

/**
 * 应用内广播 com.daldavo.receive 的接收者：推送改了红点标记后发出，各标签页注册并刷新红点
 */
public abstract class SjbReceive extends BroadcastReceiver {

	/** 推送更新红点后发出的广播 **/
	public static final String ACTION = "com.daldavo.receive";
}

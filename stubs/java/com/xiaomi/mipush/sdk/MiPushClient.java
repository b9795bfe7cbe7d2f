/*
 * Stand-in for the Xiaomi push client (the push service is not to be had): registration, topics
 * and alias are accepted and go nowhere, so no message arrives from it; a test hands messages to
 * the app's receiver as the service would.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	private MiPushClient() {
	}

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void subscribe(Context context, String topic, String category) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}
}

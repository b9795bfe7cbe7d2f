/*
 * Stand-in for a Xiaomi push message (the push service is not to be had): its content (the
 * app's JSON text) and whether it is a pass-through message (1) or a notification (0).
 * Serializable, so a test can put one in an intent for PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String content;
	private final int passThrough;

	public MiPushMessage(String content, int passThrough) {
		this.content = content;
		this.passThrough = passThrough;
	}

	public String getContent() {
		return content;
	}

	public int getPassThrough() {
		return passThrough;
	}
}

/*
 * Stand-in for the result of a Xiaomi push command (the push service is not to be had): only
 * the type that PushMessageReceiver.onCommandResult is given; the app reads nothing from it.
 * Serializable, so a test can put one in an intent for PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
	private static final long serialVersionUID = 1L;
}

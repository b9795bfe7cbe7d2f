/*
 * Stand-in for the Xiaomi push receiver base (the push service is not to be had, so nothing
 * sends to it by itself). onReceive hands an intent's payload to the callbacks, so a test can
 * deliver to the app's receiver as the service would:
 *   extra "type" = "message" (or absent) and extra "message" = a MiPushMessage (Serializable)
 *       -> onReceiveMessage(context, message)
 *   extra "type" = "command" and extra "command" = a MiPushCommandMessage (Serializable)
 *       -> onCommandResult(context, command)
 * An intent without the payload its type names is ignored.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_MESSAGE = "message";
	private static final String EXTRA_COMMAND = "command";
	private static final String TYPE_COMMAND = "command";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (TYPE_COMMAND.equals(intent.getStringExtra(EXTRA_TYPE))) {
			Object command = intent.getSerializableExtra(EXTRA_COMMAND);
			if (command instanceof MiPushCommandMessage) {
				onCommandResult(context, (MiPushCommandMessage) command);
			}
			return;
		}
		Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		}
	}

	/** 收到推送消息（透传或通知） */
	public abstract void onReceiveMessage(Context context, MiPushMessage message);

	/** 命令（注册、订阅、别名）的结果 */
	public abstract void onCommandResult(Context context, MiPushCommandMessage message);
}

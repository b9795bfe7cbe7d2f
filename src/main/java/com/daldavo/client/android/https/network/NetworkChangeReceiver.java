package com.daldavo.client.android.https.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldavo.client.android.config.SjbConstants;

/**
 * Re-reads the network state whenever it changes, so screens see it in SjbConstants.IS_ONLINE.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SjbConstants.IS_ONLINE = NetworkHttpUtils.isOpenNetwork(context);
	}
}

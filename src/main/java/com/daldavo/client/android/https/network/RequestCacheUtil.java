/*
 * Declares only a private log tag constant and has no behaviour of its own.
 */
package com.daldavo.client.android.https.network;

public class RequestCacheUtil {
	private static final String TAG = "RequestCacheUtil";
}

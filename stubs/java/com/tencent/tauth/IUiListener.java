/*
 * Stand-in for Tencent QQ's answer listener (the QQ SDK is not to be had); the stand-ins answer
 * on the main thread.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

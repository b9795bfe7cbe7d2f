/*
 * Stand-in for Weibo's share request (the Weibo SDK is not to be had): a message and the id of
 * its transaction.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}

/*
 * Stand-in for Weibo's text share object (the Weibo SDK is not to be had): holds the text.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}

/*
 * Checks whether text is a mainland mobile number, after removing spaces and dashes.
 */
package com.daldavo.client.android.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {

	/** 大陆手机号：1 开头、第二位 3-9、共 11 位，可带 +86 / 86 前缀 */
	private static final Pattern PHONE = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");

	private ValidateUtil() {
	}

	/** 是否为手机号码（去掉空格、横线后判断） */
	public static boolean isPhoneNumber(String phone) {
		if (phone == null) {
			return false;
		}
		// After trimming, spaces and dashes anywhere are removed, so a grouped form such as +86
		// 1xx-xxxx-xxxx can match. Tabs and other separators are kept and make the match fail.
		String p = phone.trim().replace(" ", "").replace("-", "");
		return PHONE.matcher(p).matches();
	}
}

/*
 * Tests strings for emptiness, counting whitespace-only text as empty, plus an int overload where
 * only 0 is empty.
 */
package com.daldavo.client.android.utils;

/**
 * 字符串判断
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * null、空串和只有空白的串都算空
	 */
	public static boolean isEmpty(CharSequence str) {
		// trim removes every character up to and including space, so " " and "\t\n" both count as
		// empty.
		return str == null || str.toString().trim().length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	/**
	 * 本地保存的计数，0 表示还没有保存过
	 */
	public static boolean isEmpty(int value) {
		// Only 0 counts as empty; negative values do not.
		return value == 0;
	}
}

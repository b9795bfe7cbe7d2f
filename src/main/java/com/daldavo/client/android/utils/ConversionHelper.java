/*
 * Formats money as plain two-decimal text with half-up rounding, from either a double or server
 * text. Input that cannot be read, of either kind, becomes "0.00" instead of an exception.
 */
package com.daldavo.client.android.utils;

import com.lidroid.xutils.util.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额换算：保留两位小数（四舍五入），用于订单、购物车的价格显示和提交
 */
public class ConversionHelper {

	private ConversionHelper() {
	}

	/** 如 12.5 → "12.50"，0.125 → "0.13" */
	public static String saveTwoDecimals(double value) {
		// NaN and the infinities have no BigDecimal form and would throw, so they map straight to
		// 0.00.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "0.00";
		}
		// 先按十进制文本取值，避免 0.125 这类二进制误差导致舍入偏差
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 服务器给的金额文本，如 "10" → "10.00"；空或读不出时为 "0.00" */
	public static String saveTwoDecimals(String value) {
		if (value == null || value.trim().length() == 0) {
			return "0.00";
		}
		try {
			// Scientific text is accepted, so "1E+3" gives 1000.00, and "12.345" gives 12.35. Text
			// such as "abc" is logged and gives 0.00.
			return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			LogUtils.e(e.getMessage(), e);
			return "0.00";
		}
	}
}

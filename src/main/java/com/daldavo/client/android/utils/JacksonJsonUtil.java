/*
 * Converts objects to and from JSON through the ObjectMapper shared by BaseApplication. Jackson's
 * checked exceptions become IllegalArgumentException, with the class name in the message and the
 * original as cause.
 */
package com.daldavo.client.android.utils;

import com.daldavo.client.android.BaseApplication;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.List;

/**
 * 对象与 JSON 文本互转，用应用共用的 ObjectMapper（BaseApplication.getObjectMapper()）。
 * 转换失败时抛出 IllegalArgumentException（调用处 catch Exception）。
 */
public class JacksonJsonUtil {

	private JacksonJsonUtil() {
	}

	/** 对象 → JSON 文本 */
	public static String beanToJson(Object bean) {
		try {
			return BaseApplication.getObjectMapper().writeValueAsString(bean);
		} catch (JsonProcessingException e) {
			// A null bean is named as "null" in the message. Jackson itself writes a null bean as
			// the text null.
			throw new IllegalArgumentException("cannot write " + (bean == null ? "null" : bean.getClass().getName())
					+ " as JSON: " + e.getMessage(), e);
		}
	}

	/** 列表 → JSON 数组文本 */
	public static String listToJson(List<?> list) {
		// Generic element types are erased, so each element is written by its runtime class.
		return beanToJson(list);
	}

	/** JSON 文本 → 指定类的对象 */
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		try {
			return BaseApplication.getObjectMapper().readValue(json, clazz);
		} catch (IOException e) {
			// JsonProcessingException extends IOException, so both syntax and mapping errors end
			// up here.
			throw new IllegalArgumentException("cannot read " + clazz.getName() + " from JSON: " + e.getMessage(), e);
		}
	}
}

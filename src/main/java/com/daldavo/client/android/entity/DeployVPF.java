package com.daldavo.client.android.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 搭配分类页的搭配列表（DapeisAll 里的 dapeis）
 */
public class DeployVPF {

	/**
	 * 一个搭配；没有代码读它的字段，JSON 里的字段都忽略
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Dapeis {
	}
}

/*
 * Wraps a district name, and toString returns it so adapters can display the object directly.
 */
package com.daldavo.client.android.dataStructure;

/**
 * 区县
 */
public class Area {

	private final String name;

	public Area(String name) {
		this.name = name;
	}

	/** 地址选择滚轮上显示的名称 **/
	@Override
	public String toString() {
		return name;
	}
}

/*
 * A named city that owns a mutable list of districts. Callers fill the list through getAreaList,
 * and toString supplies the display name.
 */
package com.daldavo.client.android.dataStructure;

import java.util.ArrayList;

/**
 * 城市和它下面的区县
 */
public class City {

	private final String name;
	private final ArrayList<Area> areaList = new ArrayList<Area>();

	public City(String name) {
		this.name = name;
	}

	public ArrayList<Area> getAreaList() {
		return areaList;
	}

	@Override
	public String toString() {
		return name;
	}
}

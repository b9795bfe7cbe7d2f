/*
 * A named province that owns a mutable list of cities in a field called areaList. Callers add to
 * it through getAreaList, and toString supplies the display name.
 */
package com.daldavo.client.android.dataStructure;

import java.util.ArrayList;

/**
 * 省（直辖市）和它下面的城市
 */
public class State {

	private final String name;
	private final ArrayList<City> areaList = new ArrayList<City>();

	public State(String name) {
		this.name = name;
	}

	public ArrayList<City> getAreaList() {
		return areaList;
	}

	@Override
	public String toString() {
		return name;
	}
}

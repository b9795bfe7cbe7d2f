/*
 * Stores an integer filter value; getFilter switches on it and returns nothing.
 */
package com.daldavo.client.android.utils;

public class FilterUtils {
	
	private int filter;
	
	public FilterUtils(int filter){
		this.filter=filter;
		
	}
	
	public void getFilter()
	{
		switch (filter) {
		default:
			break;
		}
		
	}
}

/*
 * Stand-in for Baidu's bus line result (the SDK is not to be had): only the type that
 * MKSearchListener's callbacks name; MKSearch never makes one, as no such search is offered.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
	private MKBusLineResult() {
	}
}

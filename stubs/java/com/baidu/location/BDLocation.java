/*
 * Stand-in for Baidu's location reading (the SDK is not to be had): one fix as LocationClient
 * hands it to its listeners.
 */
package com.baidu.location;

public class BDLocation {
	/** Baidu's code for a fix from the network; below 162, 62, 63 and 67 are failures and the rest fixes. */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String addrStr;
	private final String time;
	private final int locType;

	public BDLocation(double latitude, double longitude, String province, String city,
			String addrStr, String time, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.addrStr = addrStr;
		this.time = time;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}
}

/*
 * Mutable holder for one location fix: coordinates, place names, a formatted time, a type code and
 * a success flag.
 */
package com.daldavo.client.android.gps;

/**
 * 一次定位的结果
 */
public class LocationInfo {

	/**
	 * Coordinates stay 0.0 until set, so check isLocationSuccess before trusting them.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Province, city, address and time have setters but no getters in this class.
	 */
	private String province;
	private String city;
	private String addr;
	private String formatDate;
	/**
	 * The type code is stored as given and is not interpreted here.
	 */
	private int lLocType;
	/** 定位成功前为 false **/
	private boolean locationSuccess;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}

	public void setlLocType(int lLocType) {
		this.lLocType = lLocType;
	}

	public boolean isLocationSuccess() {
		return locationSuccess;
	}

	public void setLocationSuccess(boolean locationSuccess) {
		this.locationSuccess = locationSuccess;
	}
}

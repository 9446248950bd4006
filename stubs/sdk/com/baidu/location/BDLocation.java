/*
 * Stand-in for the Baidu location SDK's BDLocation: one position fix (bd09ll coordinates, accuracy radius
 * and, when the client asked for it, the address).
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private String city;
	private String district;
	private String addrStr;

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

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** Sets the address parts; null when the client did not ask for an address. */
	public void setAddress(String city, String district, String addrStr) {
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}
}

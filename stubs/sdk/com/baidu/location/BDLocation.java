// Stand-in for the Baidu location SDK's BDLocation: one fix, in the coordinates Android gave it.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Null unless the client's option asked for addresses. */
	public String getCity() {
		return city;
	}
}

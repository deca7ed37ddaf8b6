// Stand-in for the location SDK's BDLocation: one position fix with its city and address (made by unnamed.LocationClient).
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String address;

	public BDLocation(double latitude, double longitude, String city, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.address = address;
	}

	/** The address (null when none is known). */
	public String getAddrStr() {
		return address;
	}

	/** The city (null when none is known). */
	public String getCity() {
		return city;
	}

	/** The latitude. */
	public double getLatitude() {
		return latitude;
	}

	/** The longitude. */
	public double getLongitude() {
		return longitude;
	}
}

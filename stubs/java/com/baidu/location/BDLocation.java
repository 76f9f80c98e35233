// Stand-in for the Baidu location SDK's BDLocation: one fix reported by LocationClient. A
// successful fix has type TypeNetWorkLocation (161); a failed one TypeServerError (167), no city
// or address, and latitude and longitude 4.9E-324 as the SDK gives them.
package com.baidu.location;

public class BDLocation {

	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String city, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Radius of accuracy in metres; 0 for a failed fix. */
	public float getRadius() {
		return locType == TypeNetWorkLocation ? 30f : 0f;
	}

	/** Heading in degrees; the stand-in device does not move. */
	public float getDerect() {
		return 0f;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}

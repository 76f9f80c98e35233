// Stand-in for the Baidu location SDK's BDLocation: one fix reported by LocationClient. A failed
// fix has radius 0 and latitude and longitude 4.9E-324 as the SDK gives them.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Radius of accuracy in metres; 0 for a failed fix. */
	public float getRadius() {
		return radius;
	}

	/** Heading in degrees; the stand-in device does not move. */
	public float getDerect() {
		return 0f;
	}
}

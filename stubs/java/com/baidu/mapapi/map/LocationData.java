// Stand-in for the Baidu map SDK's LocationData: the position that a MyLocationOverlay shows.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	/** Radius of accuracy, in metres. */
	public float accuracy;
	public float direction;
}

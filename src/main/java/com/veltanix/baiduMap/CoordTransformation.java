/*
 * Single static helper that turns a BD-09 coordinate pair into a GCJ-02 string; it keeps no state.
 */
package com.veltanix.baiduMap;

/**
 * 坐标转换
 */
public class CoordTransformation {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 百度坐标（BD-09）转国测局坐标（GCJ-02），返回 "纬度,经度"
	 */
	public static String bd_decrypt(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		// Radius and angle of the shifted point are computed here, and each is nudged by a small
		// term that depends on the other coordinate before converting back.
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return gg_lat + "," + gg_lon;
	}
}

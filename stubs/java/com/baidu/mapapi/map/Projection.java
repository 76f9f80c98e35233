// Stand-in for the Baidu map SDK's Projection: converts between the placeholder MapView's pixels
// and positions. A plain linear mapping around the map centre: at zoom z the view shows
// 360 degrees across 256 * 2^z pixels, in latitude as in longitude.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Microdegrees per pixel at the current zoom. */
	private double scale() {
		return 360e6 / (256 * Math.pow(2, mapView.getZoomLevel()));
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double s = scale();
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * s),
				(int) Math.round(c.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * s));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.getMapCenter();
		double s = scale();
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) / s);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) / s);
		return out;
	}
}

// Stand-in for the Baidu map SDK's MyLocationOverlay: the layer showing the device's position.
// It keeps the LocationData it is given; marker and compass are not drawn.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {

	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	public void setMarker(Drawable marker) {
	}

	public boolean enableCompass() {
		return true;
	}

	/** A tap on the own position; true if handled. */
	protected boolean dispatchTap() {
		return false;
	}
}

// Stand-in for the Baidu map SDK's MapController: moves the placeholder MapView. Centre and zoom
// are kept as the view's state (animateTo moves at once); there is nothing to animate.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapState(point, mapView.getZoomLevel());
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public float setZoom(float zoomLevel) {
		float zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.setMapState(mapView.getMapCenter(), zoom);
		return zoom;
	}

	/** Base-map POI clicks; the placeholder has no POIs. */
	public void enableClick(boolean enable) {
	}
}

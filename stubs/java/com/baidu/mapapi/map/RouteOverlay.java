// Stand-in for the Baidu map SDK's RouteOverlay: shows a driving or walking MKRoute. It keeps, as
// items, the route's start and end points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {

	public RouteOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKRoute route) {
		removeAll();
		addItem(new OverlayItem(route.getStart(), "起点", ""));
		addItem(new OverlayItem(route.getEnd(), "终点", ""));
	}
}

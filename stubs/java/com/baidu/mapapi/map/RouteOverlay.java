// Stand-in for the Baidu map SDK's RouteOverlay: shows a driving or walking MKRoute. It keeps the
// route and, as items, its start and end points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {

	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKRoute route) {
		this.route = route;
		removeAll();
		addItem(new OverlayItem(route.getStart(), "起点", ""));
		addItem(new OverlayItem(route.getEnd(), "终点", ""));
	}

	public MKRoute getRoute() {
		return route;
	}
}

// Stand-in for the Baidu map SDK's TransitOverlay: shows a transit MKTransitRoutePlan. It keeps,
// as items, the plan's start and end points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends ItemizedOverlay<OverlayItem> {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		removeAll();
		addItem(new OverlayItem(plan.getStart(), "起点", ""));
		addItem(new OverlayItem(plan.getEnd(), "终点", ""));
	}
}

// Stand-in for the Baidu map SDK's TransitOverlay: shows a transit MKTransitRoutePlan. It keeps
// the plan and, as items, its start and end points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends ItemizedOverlay<OverlayItem> {

	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
		removeAll();
		addItem(new OverlayItem(plan.getStart(), "起点", ""));
		addItem(new OverlayItem(plan.getEnd(), "终点", ""));
	}

	public MKTransitRoutePlan getPlan() {
		return plan;
	}
}

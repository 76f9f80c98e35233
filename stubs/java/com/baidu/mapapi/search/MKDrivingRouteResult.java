// Stand-in for the Baidu map SDK's MKDrivingRouteResult: the plans a driving search found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKDrivingRouteResult {

	private final ArrayList<MKRoutePlan> plans;

	MKDrivingRouteResult(ArrayList<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}

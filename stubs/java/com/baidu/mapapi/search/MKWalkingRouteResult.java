// Stand-in for the Baidu map SDK's MKWalkingRouteResult: the plans a walking search found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKWalkingRouteResult {

	private final ArrayList<MKRoutePlan> plans;

	MKWalkingRouteResult(ArrayList<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}

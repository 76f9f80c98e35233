// Stand-in for the Baidu map SDK's MKTransitRouteResult: the plans a transit search found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRouteResult {

	private final ArrayList<MKTransitRoutePlan> plans;
	private final MKRouteAddrResult addrResult = new MKRouteAddrResult();

	MKTransitRouteResult(ArrayList<MKTransitRoutePlan> plans) {
		this.plans = plans;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}

	public MKRouteAddrResult getAddrResult() {
		return addrResult;
	}
}

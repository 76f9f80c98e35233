// Stand-in for the Baidu map SDK's MKRoutePlan: one driving or walking plan, made of routes.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKRoutePlan {

	private final ArrayList<MKRoute> routes;

	MKRoutePlan(ArrayList<MKRoute> routes) {
		this.routes = routes;
	}

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}

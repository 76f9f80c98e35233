// Stand-in for the Baidu map SDK's MKRoute: a route from start to end made of MKSteps, with its
// length in metres, time in seconds and a one-line tip.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKRoute {

	private final GeoPoint start;
	private final GeoPoint end;
	private final int distance;
	private final int time;
	private final String tip;
	private final ArrayList<MKStep> steps;

	MKRoute(GeoPoint start, GeoPoint end, int distance, int time, String tip, ArrayList<MKStep> steps) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		this.time = time;
		this.tip = tip;
		this.steps = steps;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public int getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}

	public String getTip() {
		return tip;
	}

	/** Position of this route within its transit plan. */
	public int getIndex() {
		return 0;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}
}

// Stand-in for the Baidu map SDK's MKStep: one step of a route, with where it starts, what to do,
// its length in metres and its time in seconds.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKStep {

	private final GeoPoint point;
	private final String content;
	private final int distance;
	private final int time;

	MKStep(GeoPoint point, String content, int distance, int time) {
		this.point = point;
		this.content = content;
		this.distance = distance;
		this.time = time;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getContent() {
		return content;
	}

	public int getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}
}

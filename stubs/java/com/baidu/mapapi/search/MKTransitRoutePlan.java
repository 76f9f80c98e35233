// Stand-in for the Baidu map SDK's MKTransitRoutePlan: one transit plan, made of routes (walks)
// and lines (rides), with its summary, length in metres and time in seconds.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKTransitRoutePlan {

	private final String content;
	private final int distance;
	private final int time;
	private final GeoPoint start;
	private final GeoPoint end;
	private final ArrayList<MKRoute> routes;
	private final ArrayList<MKLine> lines;

	MKTransitRoutePlan(String content, int distance, int time, GeoPoint start, GeoPoint end,
			ArrayList<MKRoute> routes, ArrayList<MKLine> lines) {
		this.content = content;
		this.distance = distance;
		this.time = time;
		this.start = start;
		this.end = end;
		this.routes = routes;
		this.lines = lines;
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

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public int getNumRoute() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}
}

// Stand-in for the Baidu map SDK's MKStep: one step of a route, with what to do, its length in
// metres and its time in seconds.
package com.baidu.mapapi.search;

public class MKStep {

	private final String content;
	private final int distance;
	private final int time;

	MKStep(String content, int distance, int time) {
		this.content = content;
		this.distance = distance;
		this.time = time;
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

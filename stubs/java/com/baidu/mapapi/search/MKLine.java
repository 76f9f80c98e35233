// Stand-in for the Baidu map SDK's MKLine: a bus or subway ride of a transit plan. The stand-in
// search plans no rides (its transit plan is one straight route), so none is ever made.
package com.baidu.mapapi.search;

public class MKLine {

	private String title;
	private int numViaStops;
	private int totalPrice;
	private MKPoiInfo getOnStop;
	private MKPoiInfo getOffStop;

	public String getTitle() {
		return title;
	}

	public int getNumViaStops() {
		return numViaStops;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}
}

// Stand-in for the Baidu map SDK's MKPoiResult: the places a POI search found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {

	private final ArrayList<MKPoiInfo> pois;
	private final ArrayList<MKCityListInfo> cityList = new ArrayList<MKCityListInfo>();

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	public int getCityListNum() {
		return cityList.size();
	}

	public MKCityListInfo getCityListInfo(int index) {
		return cityList.get(index);
	}
}

// Stand-in for the Baidu map SDK's MKPoiInfo: one place found by a search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public GeoPoint pt;
	/** 0 an ordinary place, 1 a bus stop, 2 a bus line, 3 a subway stop, 4 a subway line. */
	public int ePoiType;
}

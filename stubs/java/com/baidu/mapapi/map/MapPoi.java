// Stand-in for the Baidu map SDK's MapPoi: a point of interest of the base map. The placeholder
// map has none, so MKMapViewListener.onClickMapPoi is never called.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapPoi {
	public String strText;
	public GeoPoint geoPt;
}

// Stand-in for the Baidu map SDK's MKMapTouchListener: a tap on the map that no overlay took is
// reported with the tapped position (see MapView.onTouchEvent). Double and long taps are not
// reported by the stand-in.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {

	void onMapClick(GeoPoint point);

	void onMapDoubleClick(GeoPoint point);

	void onMapLongClick(GeoPoint point);
}

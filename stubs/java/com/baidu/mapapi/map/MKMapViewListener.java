// Stand-in for the Baidu map SDK's MKMapViewListener: map events. The placeholder MapView calls
// onMapLoadFinish once after registration; it has no base-map POIs, animations or screenshots.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	void onMapMoveFinish();

	void onClickMapPoi(MapPoi mapPoiInfo);

	void onGetCurrentMap(Bitmap b);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}

// Stand-in for the Baidu location SDK's BDLocationListener: receives the fixes of a
// LocationClient. The stand-in reports no POIs, so onReceivePoi is never called.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}

// Stand-in for the Baidu map SDK's MKGeneralListener: the engine's network and key-check
// callbacks. The stand-in engine never fails, so it never calls them.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}

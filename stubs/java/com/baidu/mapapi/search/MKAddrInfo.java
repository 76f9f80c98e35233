// Stand-in for the Baidu map SDK's MKAddrInfo: the answer of MKSearch.reverseGeocode.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents;
}

// Stand-in for the Baidu location SDK's LocationClientOption: the client's settings. The
// stand-in device answers the same whatever they say (positions are taken as bd09ll, a fix
// always carries the city and address, the scan span is not repeated), so they are not kept.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}

// Stand-in for the Baidu map SDK's MKRouteAddrResult: candidate places when a route end was
// ambiguous (error 4). The stand-in search places every end, so the lists stay empty.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKRouteAddrResult {
	public ArrayList<MKPoiInfo> mStartPoiList = new ArrayList<MKPoiInfo>();
	public ArrayList<MKPoiInfo> mEndPoiList = new ArrayList<MKPoiInfo>();
}

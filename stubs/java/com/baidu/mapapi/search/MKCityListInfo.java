// Stand-in for the Baidu map SDK's MKCityListInfo: a city where a POI search found results. The
// stand-in always answers in the city asked, so it lists none.
package com.baidu.mapapi.search;

public class MKCityListInfo {
	public String city;
}

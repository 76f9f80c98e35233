// Stand-in for the Baidu map SDK's MKBusLineResult: only a type of MKSearchListener; the app
// runs no bus line search.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}

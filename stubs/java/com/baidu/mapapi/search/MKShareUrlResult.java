// Stand-in for the Baidu map SDK's MKShareUrlResult: only a type of MKSearchListener; the app
// asks for no share URL.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}

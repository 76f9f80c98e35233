// Stand-in for the Baidu map SDK's MKEvent: the error codes that the engine and MKSearch report.
package com.baidu.mapapi.map;

public class MKEvent {
	public static final int ERROR_NETWORK_CONNECT = 2;
	public static final int ERROR_NETWORK_DATA = 3;
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	public static final int ERROR_PERMISSION_DENIED = 300;
}

// Stand-in for the Baidu map SDK's MKEvent: the error code that MKSearch reports.
package com.baidu.mapapi.map;

public class MKEvent {
	public static final int ERROR_RESULT_NOT_FOUND = 100;
}

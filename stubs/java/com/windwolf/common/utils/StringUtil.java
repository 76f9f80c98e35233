/*
 * Stand-in for the windwolf common library's StringUtil (com.windwolf.common.utils).
 */
package com.windwolf.common.utils;

public class StringUtil {

	/** True for null or an empty or blank string. */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}

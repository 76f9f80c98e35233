/*
 * Writes info-level log lines under one fixed tag, only while the public static isDebug flag is
 * true.
 */
package com.veltanix.utils;

import android.util.Log;

/**
 * 输出日志的工具类
 *
 */
public class LogUtils {

    /**
     * Log输出用的TAG
     */
    private static final String TAG = "GreenTomato";
    
    /**
     * 是否输出日志
     */
    public static boolean isDebug = true ;
    
    /**
     * 输出INFO级别日志
     * @param msg
     */
    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

}

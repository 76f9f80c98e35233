/*
 * Keeps a process-wide, time-limited cache of soft-referenced objects in one static map. Each
 * entry is stored under three keys: the key itself, key + "_time" holding the lifetime in seconds,
 * and key + "_create_time" holding the creation time in epoch seconds. getObjectByKey returns null
 * unless all three are present and unexpired, and setCache replaces all three together.
 */
package com.veltanix.utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class CacheUtils {
	/**
	 * Stays null until the first setCache, and again after removeAll. Only initMap is
	 * synchronized.
	 */
	private static HashMap<String, SoftReference<Object>> mMap = null; 

	public synchronized static void initMap(){
		mMap = new HashMap<String, SoftReference<Object>>();
	}

	public static Object getObjectByKey(String sKey){
		if(mMap == null)
			return null;

		String sKeyTime = sKey + "_time";
		SoftReference<Object> oKeepTime = mMap.get(sKeyTime);

		String sKeyCreateTime = sKey + "_create_time";
		SoftReference<Object> oCreateTime = mMap.get(sKeyCreateTime);

		if(oKeepTime == null || oCreateTime == null || oCreateTime.get() == null || oKeepTime.get() == null){
			return null;
		}

		int iKeepTime = (Integer) oKeepTime.get();

		long lNow = System.currentTimeMillis() / 1000;
		long lCreateTime = (Long) oCreateTime.get();
		// Example: stored at second 1000 with 60 seconds gives a hit at 1060 (difference 60) and
		// null at 1061. Expired entries stay in the map.
		if(lNow - lCreateTime > iKeepTime)
			return null;

		Object o = null;
		SoftReference<Object>  oObj = mMap.get(sKey);
		if(oObj!=null){
			if(oObj.get()!=null){
				o = oObj.get();
			}
		}
		return  o;
	}

	public static void setCache(String sKey,Object obj, int iSec){

		if(mMap == null)
			initMap();

		// Clears any old triple first so no old metadata is left behind.
		remove(sKey);

		SoftReference<Object> oObj = new SoftReference<Object>(obj);
		mMap.put(sKey, oObj);

		String sKeyTime = sKey + "_time";
		// iSec and lNow are autoboxed to Integer and Long, which match the casts in
		// getObjectByKey.
		SoftReference<Object> oKeepTime = new SoftReference<Object>(iSec);
		mMap.put(sKeyTime, oKeepTime);

		long lNow = System.currentTimeMillis() / 1000;
		String sKeyCreateTime = sKey + "_create_time";
		SoftReference<Object> oCreateTime = new SoftReference<Object>(lNow);
		mMap.put(sKeyCreateTime, oCreateTime);

	}


	public static void remove(String sKey){
		if(mMap!=null){
			String sKeyTime = sKey + "_time";
			String sKeyCreateTime = sKey + "_create_time";
			mMap.remove(sKeyTime);
			mMap.remove(sKeyCreateTime);
			mMap.remove(sKey);
		}

	}

	/**
	 * Setting the map to null makes later reads return null until setCache builds a new map.
	 */
	public static void removeAll(){
		if(mMap!= null){
			mMap.clear();
			mMap = null;
			System.gc();
		}
	}

}

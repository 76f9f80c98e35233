/*
 * Caches text responses by key in the tbHttpCache table, each entry carrying its creation time and
 * a keep time, both in seconds. All methods are static and share one database handle that initData
 * opens on first use, keeping only the first Context passed in. getResultByKey deletes an entry it
 * finds expired and reports it as missing.
 */
package com.veltanix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HttpCacheDBManager {

	private static Context mContext;

	private static SQLiteDatabase mDbManager;

	private static QfqDBHelper mQfqDBHelper;

	private HttpCacheDBManager() {

	}
	
	/**
	 * 初始化变量
	 */
	private static synchronized void initData(Context c) {
		// Being synchronized together with this null check means the helper and database are
		// opened once, even when several threads call in at the same time.
		if(null == mQfqDBHelper) {
			mContext = c;
			mQfqDBHelper = new QfqDBHelper(mContext);
			mDbManager = mQfqDBHelper.getWritableDatabase();
		}
	}
	
	/**
	 * 插入缓存
	 */
	public static void insert(Context c, String sKey, String sValue, long lTime) {
		// 初始化变量
		initData(c);
		
		// 当前时间（秒）
		long lNow = System.currentTimeMillis()/1000;
		
		// REPLACE overwrites only on a unique-constraint conflict, and tbHttpCache declares none,
		// so each call adds a row.
		String insertTemplete =
				"REPLACE INTO tbHttpCache " +
				"(`sHttp`, `sContent`, `iCreateTime`, `iKeepTime`) values " +
				"(?, ?, ?, ?)";
		mDbManager.execSQL(insertTemplete, new Object[] {sKey, sValue, lNow, lTime});
	}
	
	/**
	 * 根据key读取缓存内容
	 */
	
	public static String getResultByKey(Context c, String sKey) {
		// 初始化变量
		initData(c);
		
		// 根据key查询
		String sql = "SELECT * FROM tbHttpCache WHERE `sHttp` = ? " + "LIMIT 1";
		
		String oRet = null;
		
		// String.valueOf turns a null key into the text "null".
		Cursor iCursor = mDbManager.rawQuery(sql, new String[] {String.valueOf(sKey)});
		
		int iSize = iCursor.getCount();
		
		if(iSize > 0) {
			while (iCursor.moveToNext()) {
				
				// 获得返回结果
				oRet = iCursor.getString(iCursor.getColumnIndex("sContent"));
				
				// 获得存储时间
				long lKeepTime = iCursor.getLong(iCursor.getColumnIndex("iKeepTime"));
				
				// 获得创建时间
				long lCreateTime = iCursor.getLong(iCursor.getColumnIndex("iCreateTime"));
				
				// 得到当前时间
				long lNow = System.currentTimeMillis()/1000;
				
				// 判断是否过期
				long lDis = lNow - lCreateTime;
				// Example: an entry created at 1000 with keep time 60 is still returned by a read
				// at 1060, while a read at 1061 removes it and returns null.
				if(lDis > lKeepTime) {
					// 已经过期(清除缓存)
					removeCacheByKey(c, sKey);
					oRet = null;
				}
			}
		}
		iCursor.close();
		
		return oRet;
	}  
	
	/**
	 * 移除缓存
	 */
	public static void removeCache(Context c) {
		
		String tempSQL = "DELETE FROM tbHttpCache";
		
		// 初始化变量
		initData(c);
		
		// 执行清除操作
		mDbManager.execSQL(tempSQL);
	}
	
	/**
	 * 移除缓存
	 */
	public static void removeCacheByKey(Context c, String sKey) {
		// Removes every row carrying the key, not only the one a read returned.
		String tempSQL = "DELETE FROM tbHttpCache WHERE `sHttp` = ?";
		
		// 初始化变量
		initData(c);
		
		// 执行清除操作
		mDbManager.execSQL(tempSQL, new Object[] {String.valueOf(sKey)});
	}
}

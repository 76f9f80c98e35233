/*
 * Opens qfqapp.db at version 2 and, when the file is first created, builds the borrow_cart and
 * tbHttpCache tables. onUpgrade does nothing, so a database created at an earlier version keeps
 * whatever schema it already had.
 */
package com.veltanix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class QfqDBHelper extends SQLiteOpenHelper{

	private final String TAG = "qfqApp datebase";
	
	private static final int DB_VERSION = 2;
	
	public static final String DB_NAME = "qfqapp.db";
	
	/**
	 * These names build the borrow_cart columns; BorrowCartDBManager binds inserts by position, so
	 * the column order here must match its value order.
	 */
	public static String book_id = "book_id";
	public static String book_name = "book_name";
	public static String cover_url = "cover_url";
	public static String book_cover = "book_cover";
	public static String book_purview = "book_purview";
	public static String book_code = "book_code";
	public static String inlibrary_id = "inlibrary_id";
	public static String inlibrary_name = "inlibrary_name";
	public static String borrow_day = "borrow_day";
	
	/**
	 * iCreateTime and iKeepTime hold seconds, and HttpCacheDBManager compares them to decide
	 * expiry.
	 */
	public static final String CREATE_TABLE_CACHE = 
			"CREATE TABLE IF NOT EXISTS tbHttpCache" +
				"(sHttp VARCHAR(128), " +
				"sContent TEXT, " +
				"iCreateTime BIGINT, " +
				"iKeepTime BIGINT)";
	
	public QfqDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "first create db.");
		// _id is the AUTOINCREMENT key that inserts leave null.
		db.execSQL("CREATE TABLE IF NOT EXISTS borrow_cart" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				book_id + " INTEGER," +
				book_name + " TEXT, " +
				cover_url + " TEXT, " +
				book_cover + " BLOB ," +
				book_purview + " Text," +
				book_code + " TEXT, " +
				inlibrary_id + " INTEGER, " +
				inlibrary_name + " TEXT," +
				borrow_day + " INTEGER)");
		
		db.execSQL(CREATE_TABLE_CACHE);
	}

	@Override
	public void onUpgrade(
			SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}

/*
 * Holds app-wide constants: server endpoint bases that callers extend with paths, numeric response
 * codes, fragment ids, storage directories and camera image settings. Every field is static final
 * and is fixed when the class loads, including the two directories computed from the external
 * storage root at that moment.
 */
package com.veltanix.constants;

import android.os.Environment;

import java.io.File;

public class Constants {
	
	//邮箱
	public final static String DOMAIN = "http://www.bookapp.example";
	public final static String MAILBOX = "https://api.bookapp.example/InLibraryConsole/ConsoleMessage/";
	
	/**
	 * Like MAILBOX, these bases end in a slash so callers can append a resource path directly.
	 */
	public final static String VOCALISM = "https://api.bookapp.example/InLibraryConsole/Voice/";
	public final static String COLLECT_BOOK = "https://api.bookapp.example/InLibraryConsole/Book/";
	public final static String EXCHANGE_BOOK = "https://api.bookapp.example/InLibraryConsole/BookExchange/";
	public final static String GET_LIBRATY_INFO = "https://api.bookapp.example/InLibraryConsole/InLibraryInfo/";
	public final static String SHOW_WINDOW = "https://api.bookapp.example/InLibraryConsole/Showcase/";
	public final static String ACTIVITY = "https://api.bookapp.example/InLibraryConsole/Activity/";
	public final static String ORDER = "https://api.bookapp.example/InLibraryConsole/Order/";
	
	public final static String server_url = "https://msp.alipay.com/x.htm";
	
	/**
	 * 相应返回码：请求成功
	 */
	public final static int RESULT_CODE_SUCCESS = 200;
	
	/**
	 * 相应返回码：成功新建数据
	 */
	public final static int RESULT_CODE_OK = 201;
	
	public final static int RESULT_CODE_PASS = 202;
	
	/**
	 * 相应返回码：请求fail
	 */
	public final static int RESULT_CODE_FAIL = 404;
	/**
	 * 工作台登陆
	 */
	public final static String WORKSPACE_LOGIN = "https://api.bookapp.example/InLibraryConsole/Manager/ManagerLogInCheck";
	/**
	 * 得到列标题id
	 */
	public static final int ID_VOCALISM_LIST_FRAGMENT = 0;
	/**
	 * The fragment ids are distinct consecutive integers from 0 to 11, so each value identifies a
	 * single fragment kind.
	 */
	public static final int ID_MAILBOX_FRAGMENT = 1;
	public static final int ID_COLLECT_BOOK_FRAGMENT = 2;
	public static final int ID_EXCHANGE_RECORD_FRAGMENT = 3;
	public static final int ID_SEARCH_BOOK_LIB = 4;
	public static final int ID_LibraryCollect = 5;// 图书馆收藏
	public static final int ID_LibrariesHaveThisBook = 6;// 藏书的图书馆
	public static final int ID_EmailBox = 7;// 邮箱
	public static final int ID_FavoriteBook = 8; //我的收藏
	public static final int ID_BorrowingRecord = 9; //借阅记录
	public static final int ID_PopBookFragment = 10;//人气榜
	public static final int ID_LibActicity = 11;//图书馆 活动
		
	/**
	 * 项目存储相关
	 */
	
	public static final String DICM_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + "GreenTomato" + File.separator + "DICM" + File.separator;
	/**
	 * Like DICM_DIR, built once from the external storage root and ending in a separator so a file
	 * name can be appended, for example TEMP_DIR + name + IMAGE_SUFFIX.
	 */
	public static final String TEMP_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + "GreenTomato" + File.separator + "temp" + File.separator;
	
	/**
	 * 相机图册类型图片设置
	 */
	
	public static final int CAMERA_ALBUM_IMAGE_OUTX = 300;
	/**
	 * Camera and album images use an output size of 300 by 300.
	 */
	public static final int CAMERA_ALBUM_IMAGE_OUTY = 300;
	public static final String IMAGE_SUFFIX = ".jpg";
}

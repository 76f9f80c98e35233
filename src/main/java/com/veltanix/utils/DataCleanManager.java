/*
 * Deletes the app's own stored data one area at a time, with each public method handing one
 * directory to deleteFilesByDirectory. cleanApplicationData runs all of them in a fixed order and
 * then any extra directories. Only plain files directly inside each directory are removed, so
 * nested folders and their contents remain.
 */
package com.veltanix.utils;

import android.content.Context;
import android.os.Environment;

import com.veltanix.database.HttpCacheDBManager;

import java.io.File;

/**
 * 清除本应用的数据：缓存、数据库、SharedPreferences、files 目录和外部缓存。
 * 只删目录里的文件，不删子目录。
 */
public class DataCleanManager {

	/** 清除 /data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** 清除 /data/data/包名/databases；接口缓存表由 HttpCacheDBManager 一直打开着，先清空它 */
	public static void cleanDatabases(Context context) {
		HttpCacheDBManager.removeCache(context.getApplicationContext());
		// A database path for any name has the databases directory as its parent, so the name
		// passed here only serves to locate that directory.
		deleteFilesByDirectory(context.getDatabasePath("x").getParentFile());
	}

	/** 清除 /data/data/包名/shared_prefs */
	public static void cleanSharedPreference(Context context) {
		deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
	}

	/** 清除 /data/data/包名/files */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/** 清除外部存储上的 /Android/data/包名/cache */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/** 清除本应用的全部数据，以及 filePaths 给出的目录 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		cleanInternalCache(context);
		cleanExternalCache(context);
		cleanDatabases(context);
		cleanSharedPreference(context);
		cleanFiles(context);
		// Each extra path is treated as a directory; a path that is missing or is a plain file is
		// skipped by the check in deleteFilesByDirectory.
		if (filePaths != null) {
			for (String filePath : filePaths) {
				deleteFilesByDirectory(new File(filePath));
			}
		}
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		// listFiles returns null on an I/O error, which is handled like an empty directory.
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isFile()) {
				item.delete();
			}
		}
	}
}

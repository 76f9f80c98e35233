package com.veltanix.workbench.album;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 待上传图片的存放：应用的外部缓存目录下的 FORMATPATH 目录，文件名为图片名加 ".jpg"
 */
public class FileUtils {

	/** Appended to getExternalCacheDir(), as the callers do */
	public static final String FORMATPATH = "/formats/";

	/**
	 * Writes bm as JPEG to getExternalCacheDir() + FORMATPATH + picName + ".jpg".
	 */
	public static void saveBitmap(Context context, Bitmap bm, String picName) {
		File dir = new File(context.getExternalCacheDir() + FORMATPATH);
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, picName + ".jpg"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Deletes the saved pictures and their directory.
	 */
	public static void deleteDir(Context context) {
		File dir = new File(context.getExternalCacheDir() + FORMATPATH);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}

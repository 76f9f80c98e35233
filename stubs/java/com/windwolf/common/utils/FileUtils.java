/*
 * Stand-in for the windwolf common library's FileUtils (com.windwolf.common.utils): the external
 * storage path and reading a whole text file.
 */
package com.windwolf.common.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/** The external storage directory, ending with a separator. */
	public static String getSDPATH() {
		return Environment.getExternalStorageDirectory() + File.separator;
	}

	/** The UTF-8 text of the file at path. */
	public static String readFileToString(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

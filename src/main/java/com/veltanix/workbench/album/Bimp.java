package com.veltanix.workbench.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表图片时选中图片的共享状态：drr 为图片路径（最多9张），bmp 为已载入的缩小图，
 * max 为 drr 里已载入 bmp 的张数。
 */
public class Bimp {

	public static int max = 0;

	public static List<String> drr = new ArrayList<String>();

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/**
	 * Decodes the picture at path, halved until neither side is over 1000 pixels. Null when the
	 * file is missing or is no picture.
	 */
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / sample > 1000 || options.outHeight / sample > 1000) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

/*
 * Decodes a resource, file or content URI in two passes. The first pass reads only the image
 * bounds, sampleSize turns those bounds and the target into a shrink factor, and the second pass
 * decodes at that factor before thumbnail crops the result to the exact size.
 */
package com.veltanix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按指定宽高读取图片缩略图（先按比例采样再裁成 width x height）
 */
public class ImageUtils {

	public static Bitmap getImageThumbnail(Resources res, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		// Example: a 1000x800 image for a 300x300 target gives min(1000/300, 800/300) = min(3, 2)
		// = 2, so it is decoded at about 500x400 and then cropped to 300x300.
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return thumbnail(BitmapFactory.decodeResource(res, resId, options), width, height);
	}

	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return thumbnail(BitmapFactory.decodeFile(imagePath, options), width, height);
	}

	public static Bitmap getImageThumbnail(Uri uri, int width, int height, Context context)
			throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The URI is opened again for the second pass because the first decode consumes its
		// stream.
		decodeUri(context, uri, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return thumbnail(decodeUri(context, uri, options), width, height);
	}

	private static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options options)
			throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** 宽高都不小于目标的最大采样率 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		// A non-positive target disables shrinking, and thumbnail then returns the full-size
		// bitmap unchanged.
		if (width <= 0 || height <= 0) {
			return 1;
		}
		int be = Math.min(options.outWidth / width, options.outHeight / height);
		return be < 1 ? 1 : be;
	}

	private static Bitmap thumbnail(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the decoded bitmap, so only the
		// returned thumbnail should be used.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}

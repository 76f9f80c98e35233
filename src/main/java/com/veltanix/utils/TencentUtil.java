/*
 * Small helpers for the sign-in flow: download an avatar into a Bitmap, post a toast onto the UI
 * thread from any thread, and close the static progress dialog.
 */
package com.veltanix.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.veltanix.http.HttpConnect;

/**
 * QQ 登录用到的工具：取头像、提示、关闭等待框
 */
public class TencentUtil {

	/** QQ 登录时的等待框；现在没有调用处显示它，dismissDialog 在没有等待框时什么也不做 */
	private static ProgressDialog mProgressDialog;

	/**
	 * 下载 QQ 头像（在子线程调用），失败时返回 null
	 */
	public static Bitmap getbitmap(String imageUri) {
		byte[] data = HttpConnect.getBytes(imageUri);
		if (data == null) {
			return null;
		}
		// Bytes that are not an image also give null, from decodeByteArray.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 在界面线程显示提示
	 */
	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 关闭等待框
	 */
	public static void dismissDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Cleared after dismissing, so a repeated call does nothing.
			mProgressDialog = null;
		}
	}
}

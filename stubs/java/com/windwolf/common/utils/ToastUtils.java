/*
 * Stand-in for the windwolf common library's ToastUtils (com.windwolf.common.utils): shows a short
 * text toast.
 */
package com.windwolf.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showTextToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

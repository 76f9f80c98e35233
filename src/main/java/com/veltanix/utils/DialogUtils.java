/*
 * Wraps one loading dialog at a time: show dismisses any previous one before building a new dialog
 * with the current message, and dismiss drops the reference so a later show starts fresh.
 */
package com.veltanix.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 网络请求时的加载框（LoadingProgressDialog）：setResId 设置提示文字，show 显示，
 * cancleDialog 使加载框不能被取消（进行网络操作不允许取消），dismiss 关闭。
 */
public class DialogUtils {

	private Context context;
	private LoadingProgressDialog dialog;
	private String message = "正在加载中...";

	public DialogUtils(Context context) {
		this.context = context;
	}

	/**
	 * 设置提示文字
	 */
	public void setResId(int resId) {
		message = context.getString(resId);
	}

	public void show() {
		// A finishing activity gets no new dialog.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dismiss();
		// createDialog 换掉 LoadingProgressDialog 的共用实例，setMessage 作用在它上面，所以两者紧接着调用
		dialog = LoadingProgressDialog.createDialog(context);
		dialog.setMessage(message);
		dialog.show();
	}

	/**
	 * 加载框不能用返回键取消
	 */
	public void cancleDialog() {
		// Acts only on the dialog that is already shown; call it after show, since each show
		// builds a new dialog that is cancelable again.
		if (dialog != null) {
			dialog.setCancelable(false);
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 界面已经关闭
			}
		}
		dialog = null;
	}
}

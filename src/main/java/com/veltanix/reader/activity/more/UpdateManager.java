/*
 * Asks the user whether to update, then downloads the installer on a background thread while a
 * non-cancellable dialog shows progress, and finally hands the file to the system installer. The
 * download thread reports through mHandler, which runs on the main looper, so the progress bar and
 * dialogs are touched only there. UpdateService also uses the static download and installApk on
 * their own, with no dialog or progress. downloadDialog must run before any handler message
 * arrives, since it creates mProgress and mDownloadDialog.
 */
package com.veltanix.reader.activity.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.green.tomato.R;
import com.veltanix.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问是否更新，下载新版安装包（带进度），下载完后交给系统安装
 */
public class UpdateManager {

	public static final String TAG = "UpdateManager";
	private static final int DOWNLOAD = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载完成
	private static final int DOWNLOAD_FAIL = 3;// 下载失败

	private Context mContext;
	private String downloadurl;// 安装包地址
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Set by the cancel button. It only suppresses the finish or fail message; the download thread
	 * keeps reading until it is done.
	 */
	private boolean cancelUpdate = false;
	private File apkFile;

	/**
	 * Bound to the main looper, so messages sent from the download thread update views on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk(mContext, apkFile);
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				ToastUtils.show(mContext, "下载失败，请稍后再试");
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	/**
	 * 当前安装的版本号
	 */
	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package info cannot be found.
			return 0;
		}
	}

	/**
	 * 有新版本：询问是否更新
	 */
	public void checkUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadDialog();
			}
		});
		// A null listener just dismisses the dialog.
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	/**
	 * 下载进度对话框，并开始下载
	 */
	public void downloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		// The dialog cannot be dismissed by back or an outside touch, so only the cancel button
		// sets cancelUpdate.
		builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Reset here so that a download started after a cancelled one reports its result again.
		cancelUpdate = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// apkFile is written on this thread and read by the handler once DOWNLOAD_FINISH
				// has been posted.
				apkFile = download(mContext, downloadurl, mHandler);
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(apkFile == null ? DOWNLOAD_FAIL : DOWNLOAD_FINISH);
				}
			}
		}).start();
	}

	/**
	 * Downloads url into the app's external cache folder, reporting the percentage to progress
	 * (message DOWNLOAD, arg1) when it is not null. Returns the file, or null on failure.
	 */
	public static File download(Context context, String url, Handler progress) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 returns null without creating a file.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			// May be -1 when the server sends no length; in that case no progress is reported.
			int length = conn.getContentLength();
			File dir = context.getExternalCacheDir();
			dir.mkdirs();
			// The file is named after the last path segment of the url, so a url ending in
			// /app.apk writes app.apk and replaces an earlier file of that name.
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			try (InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file)) {
				byte[] buf = new byte[4096];
				int count = 0;
				int n;
				while ((n = is.read(buf)) > 0) {
					fos.write(buf, 0, n);
					count += n;
					if (progress != null && length > 0) {
						// The long multiply keeps count * 100 from overflowing int on files above
						// about 21 MB; for example, 2,500,000 of 5,000,000 bytes gives 50.
						progress.obtainMessage(DOWNLOAD, (int) (count * 100L / length), 0).sendToTarget();
					}
				}
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "download " + url + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 交给系统安装
	 */
	public static void installApk(Context context, File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because callers such as UpdateService pass an application context, which cannot
		// start an activity without a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}

/*
 * Downloads the installer from WelcomeActivity.downLoadPath on a worker thread. It then posts to
 * the main thread to open the system installer and stop itself.
 */
package com.veltanix.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.veltanix.WelcomeActivity;
import com.veltanix.reader.activity.more.UpdateManager;

import java.io.File;

/**
 * 后台下载新版安装包（启动页的“WiFi下更新”），下载完成后交给系统安装
 */
public class UpdateService extends Service {

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Thread mThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = WelcomeActivity.downLoadPath;
		// With no path, the service stops at once.
		if (TextUtils.isEmpty(url)) {
			stopSelf();
		} else if (mThread == null) {
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// No progress handler is passed, so nothing is reported during the download.
					final File apk = UpdateManager.download(getApplicationContext(), url, null);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (apk != null) {
								UpdateManager.installApk(getApplicationContext(), apk);
							}
							// Stops whether or not the download succeeded.
							stopSelf();
						}
					});
				}
			});
			mThread.start();
		}
		// The system does not restart the service if it is killed, so a lost download is not
		// retried.
		return START_NOT_STICKY;
	}
}

/*
 * Installs itself as the default uncaught exception handler and writes each crash as a text report
 * under the app's files/crash directory. It then passes the crash to the previous handler, or
 * kills the process if there is none. Each later call to sendPreviousReportsToServer reads every
 * .log report, uploads it on its own thread through CrashLogic, and deletes it only when the
 * server accepts it. init must run before either path because both use the context it stores.
 */
package com.veltanix.handler;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.veltanix.logic.CrashLogic;
import com.veltanix.thread.CrashUploadThread;
import com.veltanix.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理：把异常报告存成文件（files/crash/），下次启动时发给服务器，发送成功的报告删掉。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** 正在上传的图片路径，写进异常报告（上传大图时容易出错） */
	public static String UploadImagePath;

	private static final String REPORT_DIR = "crash";
	private static final String REPORT_SUFFIX = ".log";

	/**
	 * Lazily created singleton. getInstance is synchronized, so concurrent first calls get the
	 * same instance.
	 */
	private static CrashHandler INSTANCE;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * 设为本进程的未捕获异常处理器
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// If this handler is already the default, a second init does not save it as the previous
		// handler. Saving it would make uncaughtException call itself endlessly.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written first, before the previous handler may end the process.
		saveReport(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no previous handler, the process is killed so the crashed app does not keep
			// running.
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * 把保存着的异常报告逐个在子线程里发给服务器，发送成功的删除
	 */
	public void sendPreviousReportsToServer() {
		File[] reports = reportDir().listFiles();
		if (reports == null) {
			return;
		}
		final String version = getVersionName();
		for (final File report : reports) {
			if (!report.getName().endsWith(REPORT_SUFFIX)) {
				continue;
			}
			final String content;
			try {
				content = read(report);
			} catch (IOException e) {
				continue;
			}
			// Each report gets its own thread. A report whose upload fails stays on disk and is
			// retried on the next call.
			new CrashUploadThread(content, version) {
				@Override
				public void run() {
					if (CrashLogic.upload(content, version)) {
						report.delete();
					}
				}
			}.start();
		}
	}

	private void saveReport(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		pw.println("version: " + getVersionName());
		pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		if (UploadImagePath != null) {
			pw.println("UploadImagePath: " + UploadImagePath);
		}
		ex.printStackTrace(pw);
		pw.close();
		File dir = reportDir();
		// The directory may not exist yet at the first crash, so mkdirs runs each time. A failed
		// write is only logged, so the crash is still handled.
		dir.mkdirs();
		File file = new File(dir, "crash-" + System.currentTimeMillis() + REPORT_SUFFIX);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(sw.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			LogUtils.i("crash report not saved: " + e);
		}
	}

	private File reportDir() {
		return new File(mContext.getFilesDir(), REPORT_DIR);
	}

	private String getVersionName() {
		try {
			// Any lookup failure gives an empty version instead of throwing inside the crash path.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private static String read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length. The loop repeats because one read may
			// return fewer bytes than asked, and off limits the text to the bytes actually read.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return new String(data, 0, off, "UTF-8");
		} finally {
			in.close();
		}
	}
}

/*
 * Shared helpers for workbench and reader screens. checkReturnCode is the main gate for server
 * replies: it parses the JSON, lets success codes through and otherwise shows a message. For an
 * expired key it hands over to relogin, which clears the stored session and opens the matching
 * login screen. The static RELOGIN and NEEDTOREFRESH flags are process-wide state shared with
 * other screens. The rest are independent helpers for the keyboard, hints, colours, bitmaps,
 * downloads and log-only page timing.
 */
package com.veltanix.workbench;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.LogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作台及各界面共用的工具方法
 */
public class WorkbenchUtiles {

	/** 管理员密钥失效或改了密码：工作台首页打开时转到登录 */
	public static boolean RELOGIN = false;
	/** 工作台首页、橱窗列表回到前台时需要刷新 */
	public static boolean NEEDTOREFRESH = false;

	/** 密钥过期的返回码 */
	private static final int CODE_KEY_EXPIRED = 3011;

	/**
	 * Start time for each page name, used by youMentUploadIdBegin and youMentUploadIdEnd; it is
	 * guarded by its own lock so begin and end may run on different threads.
	 */
	private static final Map<String, Long> pageStartTimes = new HashMap<String, Long>();

	/**
	 * 检查接口返回：成功（200、201、202）返回 false，调用处接着解析；
	 * 其他情况返回 true 并提示：没有返回为请求失败，3011 为密钥过期（清除会话并转到登录），其余显示服务器的提示。
	 */
	public static boolean checkReturnCode(Activity activity, String result) {
		JSONObject json = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				// A malformed reply throws a RuntimeException and is handled like an empty one.
				json = JSON.parseObject(result);
			} catch (RuntimeException e) {
				json = null;
			}
		}
		if (json == null) {
			if (activity != null) {
				ToastUtils.show(activity, R.string.request_failed);
			}
			return true;
		}
		// getIntValue yields 0 when the field is missing; 0 is not a success code, so such a reply
		// goes on to the message branch.
		int code = json.getIntValue("iResultCode");
		if (code == 200 || code == 201 || code == 202) {
			return false;
		}
		// Without an activity no toast or navigation is possible, but the caller is still told to
		// stop.
		if (activity == null) {
			return true;
		}
		// Example: {"iResultCode":3011} shows key_overdue, clears the session through relogin and
		// returns true, while {"iResultCode":500,"sResultMsgCN":""} shows request_failed.
		if (code == CODE_KEY_EXPIRED) {
			ToastUtils.show(activity, R.string.key_overdue);
			relogin(activity);
		} else {
			String msg = json.getString("sResultMsgCN");
			if (TextUtils.isEmpty(msg)) {
				ToastUtils.show(activity, R.string.request_failed);
			} else {
				ToastUtils.show(activity, msg);
			}
		}
		return true;
	}

	/**
	 * 密钥过期：工作台界面清除管理员登录并经工作台首页转到登录；读者、员工界面清除会话并打开登录
	 */
	private static void relogin(Activity activity) {
		// The activity's package decides the kind of user: workbench and company-manager screens
		// take the administrator branch, and any other screen takes the reader or employee branch.
		String screen = activity.getClass().getName();
		Intent intent = new Intent();
		if (screen.startsWith("com.veltanix.workbench.") || screen.startsWith("com.veltanix.company.manager.")) {
			// commit writes synchronously, so the screen started below already sees the zeroed ids
			// and the "0" key.
			activity.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
					.putInt("inLibraryId", 0).putInt("managerId", 0).putString("managerKey", "0").commit();
			RELOGIN = true;
			// When LOGINFLAG equals 2 the company manager home opens, otherwise the workbench
			// home; FLAG_ACTIVITY_CLEAR_TOP closes the screens above it if it is already in the
			// task.
			intent.setClassName(activity, BaseApp.LOGINFLAG == 2
					? "com.veltanix.company.manager.activity.CompanyMainActivity"
					: "com.veltanix.workbench.main.HomeActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			BaseApp app = (BaseApp) activity.getApplication();
			// Read before the session is cleared; a non-empty id other than "0" leads to the
			// employee login instead of the reader login.
			String employeeLibId = app.getEmployeeLibId();
			app.setCardId(null);
			app.setUserKey(null);
			activity.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
					.putString("cardId", null).putString("userKey", null).commit();
			if (!TextUtils.isEmpty(employeeLibId) && !employeeLibId.equals("0")) {
				intent.setClassName(activity, "com.veltanix.company.employee.activity.EmployeeLogin");
			} else {
				intent.setClassName(activity, "com.veltanix.reader.activity.my.LoginActivity");
				intent.putExtra("type", "1");
			}
		}
		activity.startActivity(intent);
	}

	/**
	 * 关闭软键盘；view 为空时用当前焦点所在的窗口
	 */
	public static void closeSoftKeyboard(Activity activity, View view) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View target = view;
		// Fallback order: the given view, then the focused view, then the window's decor view, so
		// there is always a view whose window token can be passed.
		if (target == null) {
			target = activity.getCurrentFocus();
		}
		if (target == null) {
			target = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
	}

	/**
	 * 输入框获得焦点时隐藏提示文字，失去焦点时恢复
	 */
	public static void autoCloseEditTextHint(EditText editText, int hintResId) {
		Utils.handleEditTextFocusHint(editText, hintResId);
	}

	/**
	 * Same behaviour as the resource version, but restores a literal hint string; it also replaces
	 * any existing focus listener.
	 */
	public static void autoCloseEditTextHint(final EditText editText, final String hint) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				editText.setHint(hasFocus ? "" : hint);
			}
		});
	}

	/**
	 * 企业管理员的标题栏（title_text 所在的栏）换成企业蓝色
	 */
	public static void changeToCompanyTitle(Activity activity, View view) {
		View title = null;
		// Looks in the given view first, then in the whole activity; the colour is applied to the
		// title's parent, which is the bar around it.
		if (view != null) {
			title = view.findViewById(R.id.title_text);
		}
		if (title == null && activity != null) {
			title = activity.findViewById(R.id.title_text);
		}
		if (title != null && title.getParent() instanceof View) {
			((View) title.getParent()).setBackgroundResource(R.color.qiye_title_bg);
		}
	}

	/**
	 * 按钮换成企业蓝色
	 */
	public static void changeToCompanyBlueButton(View button) {
		if (button != null) {
			button.setBackgroundResource(R.drawable.bg_workbench_blue_select);
		}
	}

	/**
	 * 是否有 SD 卡
	 */
	public static boolean checkSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 密码不含特殊字符
	 */
	public static boolean checkPassword(String password) {
		return Common.checkPwd(password);
	}

	public static boolean checkEmail(String email) {
		return Common.checkMail(email);
	}

	/**
	 * 相机打不开：提示后关闭扫描界面
	 */
	public static void openCameraFail(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("相机打开失败，请检查相机权限后重试")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						activity.finish();
					}
				})
				.show();
	}

	/**
	 * 图文上传：files 为图片路径（可为空），params 为文字字段
	 */
	public static String submitImageText(String url, List<String> files, Map<String, String> params) {
		return HttpUtils.submitImageText(url, files, params, null);
	}

	/**
	 * 图文上传，fileField 为图片的字段名（为空时用默认名）
	 */
	public static String submitImageText(String url, List<String> files, Map<String, String> params,
			String fileField) {
		return HttpUtils.submitImageText(url, files, params, fileField);
	}

	/**
	 * 按最大像素数缩小读取图片（采样率取 2 的幂）
	 */
	public static Bitmap revitionImageSize(String path, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size until the sampled pixel count fits; the long cast keeps the
		// product of large dimensions from overflowing int. Example: 4000x3000 with a limit of
		// 1,000,000 gives 12,000,000 at 1, 3,000,000 at 2 and 1000x750 = 750,000 at 4, so the
		// sample size is 4.
		while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片存为 JPEG 文件
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		// Missing parent directories are created first; write errors are only logged and the
		// method returns normally.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Always JPEG at quality 90, whatever the bitmap's source; any transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			LogUtils.i("saveBitmap " + path + " failed: " + e);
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
	 * 照片的旋转角度（EXIF）
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to degrees; other orientations, including mirrored
			// ones, and unreadable files give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Degree 0 returns the same instance; otherwise a new filtered bitmap is built and the
		// input is left to the caller.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 下载图片到文件
	 */
	public static void downloadPicture(String url, String path) {
		// Nothing is written when the download fails, so an existing file at path stays unchanged.
		byte[] data = HttpConnect.getBytes(url);
		if (data == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			LogUtils.i("downloadPicture " + path + " failed: " + e);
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
	 * 下载图片，失败时返回 null
	 */
	public static Bitmap downloadBitmap(String url) {
		byte[] data = HttpConnect.getBytes(url);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 页面统计：页面开始（只记日志）
	 */
	public static void youMentUploadIdBegin(String pageName) {
		synchronized (pageStartTimes) {
			// Starting the same page twice keeps only the later start time.
			pageStartTimes.put(pageName, System.currentTimeMillis());
		}
		LogUtils.i("page start: " + pageName);
	}

	/**
	 * 页面统计：页面结束，记下停留时间
	 */
	public static void youMentUploadIdEnd(String pageName) {
		Long start;
		synchronized (pageStartTimes) {
			start = pageStartTimes.remove(pageName);
		}
		// An end without a matching begin logs no duration.
		LogUtils.i("page end: " + pageName
				+ (start == null ? "" : ", " + (System.currentTimeMillis() - start) + " ms"));
	}

	/**
	 * 使用时长统计：界面回到前台
	 */
	public static void youMentTimeBegin(Context context) {
		LogUtils.i("resume: " + context.getClass().getSimpleName() + " at " + System.currentTimeMillis());
	}

	/**
	 * 使用时长统计：界面离开前台
	 */
	public static void youMentTimeEnd(Context context) {
		LogUtils.i("pause: " + context.getClass().getSimpleName() + " at " + System.currentTimeMillis());
	}
}

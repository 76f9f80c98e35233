/*
 * Holds process-wide state that screens share through public static fields, such as the chosen
 * area, the location and navigation flags, plus stateless helpers for network and login checks,
 * hiding the keyboard, sizing lists, QR bitmaps, distances and input checks. One screen writes the
 * static fields and a later screen reads them, so the values last only as long as the process and
 * are not synchronized. DistanceOfTwoPoints reads the stored lat and lon, so those must be set
 * before it is called. isLogin casts the application context to BaseApp and reads the card id and
 * user key from it.
 */
package com.veltanix.constants;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltanix.BaseApp;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 各界面共用的状态和工具方法
 */
public class Common {

	/** QQ 登录的应用 id */
	public static final String APP_ID = "100000001";

	/** 当前城市（或区域）的 AreaId，"0" 表示还没有选城市 */
	public static String areaId = "0";
	public static String cityName;
	/** 定位位置 "纬度,经度"（百度坐标） */
	public static String userPosition = "";
	/**
	 * Current latitude and longitude in degrees. DistanceOfTwoPoints uses them as its first point,
	 * and both stay 0.0 until something sets them.
	 */
	public static double lat;
	public static double lon;
	public static String adressName;
	/** 定位位置转成国测局坐标的 "纬度,经度" */
	public static String googleCoode;

	/** 周边“更多”和地图显示的内容：1 图书，2 图书馆，3 活动 */
	public static int bookOrLibOrActivity;
	/** 启动时登录已失效 */
	public static boolean checkLoginStatus;
	public static boolean isRefreshSide;
	public static boolean isThemeActivity;
	public static String themeActivityId;
	public static String themeActivityTitle;
	/** 企业员工登录入口 */
	public static boolean qiyeLoginFlag;
	/** 推荐城市选城市返回 */
	public static boolean recFlag;
	/** 回到“我的”标签 */
	public static boolean loginBackMy;
	/** 注册（未激活）后进入 */
	public static boolean isRegister;
	/** 企业员工邮箱未激活 */
	public static boolean isEmail;
	/** 扫描用于问题图书反馈 */
	public static boolean problemFlag;
	public static boolean shootStart;
	public static int unReadCount;
	/** 借阅天数 */
	public static int borrowDay;
	/** 从工作台返回 */
	public static boolean backWorkBench;

	/**
	 * Equatorial radius in meters, used as the sphere radius in the haversine distance.
	 */
	private static final double EARTH_RADIUS = 6378137.0; // 米

	/**
	 * 网络是否连接
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, and that is reported as no connection instead of
		// throwing.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 登录状态：0 未登录，1 已登录但未激活（没有密钥），2 已登录
	 */
	public static int isLogin(Context context) {
		BaseApp app = (BaseApp) context.getApplicationContext();
		// The card id is checked first, so an empty card id gives 0 even when a user key is
		// stored.
		if (TextUtils.isEmpty(app.getCardId())) {
			return 0;
		}
		if (TextUtils.isEmpty(app.getUserKey())) {
			return 1;
		}
		return 2;
	}

	/**
	 * 服务是否在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for Integer.MAX_VALUE entries returns every service the system reports. A service
		// is matched only when its class name is exactly equal.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view's window token is used so the keyboard can
			// still be hidden.
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 按子项高度重新计算 ListView 的高度（放在 ScrollView 里时用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its own natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so n rows add n-1 divider heights. For example, 3 rows
		// of 100 px with 2 px dividers give 304. Math.max keeps an empty adapter at 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 生成内容的二维码图片
	 */
	public static Bitmap CreateTwoDCode(String content) throws WriterException {
		// The matrix is requested at 300x300, and QRCodeWriter returns at least that size. The
		// bitmap uses the matrix's actual width and height.
		int size = 300;
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII content be encoded, and MARGIN 1 asks for a one-module quiet zone
		// around the code.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Set modules become opaque black and all other modules opaque white. Pixels are
				// stored row by row, which is the layout setPixels expects with a stride of width.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 当前定位位置（lat、lon）到某点的距离，单位米
	 */
	public static double DistanceOfTwoPoints(double lat2, double lon2) {
		double radLat1 = Math.toRadians(lat);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon) - Math.toRadians(lon2);
		// Haversine formula: s is the central angle in radians, and multiplying it by the radius
		// gives meters. For example, points 0.01 degrees of latitude apart give s of about
		// 0.000174533, which is about 1113 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * 距离（米）显示为 "850米" 或 "1.2公里"；不是数字时原样返回
	 */
	public static String distanceTransform(String distance) {
		double meters;
		try {
			// Null input throws NullPointerException at trim and non-numeric text throws
			// NumberFormatException. Both are RuntimeExceptions, so in either case the input is
			// returned as it came.
			meters = Double.parseDouble(distance.trim());
		} catch (RuntimeException e) {
			return distance;
		}
		if (meters < 1000) {
			// Below 1000 m the value is rounded to whole meters, so "849.6" gives "850米" and 999.6
			// gives "1000米".
			return Math.round(meters) + "米";
		}
		// Locale.US forces a dot as the decimal separator. For example, 1234 gives "1.2公里".
		return String.format(Locale.US, "%.1f公里", meters / 1000);
	}

	/**
	 * 密码不含特殊字符：只有字母、数字（空格由调用处单独提示）
	 */
	public static boolean checkPwd(String pwd) {
		// matches must cover the whole string, so empty input fails. Spaces pass this check.
		return pwd != null && pwd.matches("[A-Za-z0-9 ]+");
	}

	/**
	 * 用户名：2-20 位汉字、字母、数字或下划线
	 */
	public static boolean checkUserName(String userName) {
		return userName != null && userName.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,20}");
	}

	/**
	 * 邮箱格式
	 */
	public static boolean checkMail(String mail) {
		return mail != null && mail.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}
}

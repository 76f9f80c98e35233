/*
 * Application subclass that holds process-wide state. onCreate publishes the instance through
 * getInstance, opens the private preferences file into sp, and reads the location switch, which
 * defaults to true when unset. It also records the screen size and sets up the shared ImageLoader
 * with memory and disk caching as the default display options. The reader, employee and workbench
 * session values are plain instance fields with accessors; this class keeps them in memory only
 * and never writes them to sp. The static state is filled only once onCreate has run, so code that
 * reads sp, the screen size or getInstance before then sees null or zero.
 */
package com.veltanix;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veltanix.utils.LogUtils;

/**
 * 应用基类：保存全局状态（当前会话的卡号、密钥、图书馆等）、应用配置 sp，并初始化图片加载器。
 */
public class BaseApp extends Application {

	/** 应用配置（首次进入、定位开关 isLoca、身份 gotoForum、城市、位置等） */
	public static final String PREFS_NAME = "tomato";
	/**
	 * Null until onCreate runs; other classes read and write preferences through this shared
	 * handle.
	 */
	public static SharedPreferences sp;

	/** 是否开启定位，启动时从 sp 的 isLoca 读取 */
	public static boolean isLocation;
	/** BaseActivity 存活时为 false */
	public static boolean isMain = true;
	/** 工作台登录身份：1 图书馆管理员，2 企业管理员 */
	public static int LOGINFLAG;

	/**
	 * Pixel size taken once at startup; nothing here updates it after a rotation or configuration
	 * change.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	private static BaseApp mInstance;

	/** 百度地图引擎，由地图界面按需创建 */
	public BMapManager mBMapManager;

	// 读者/员工会话
	private String cardId;
	private String userKey;
	private String employeeLibId;
	// 工作台（管理员）会话
	private int managerId;
	private String managerKey;
	private String managerName;
	private int inLibraryId;
	private String inLibraryName;
	/** 企业借书时输入的借书卡号 */
	private String workbenchcardId;

	/**
	 * Returns null before onCreate; the map listener below relies on it as its toast context.
	 */
	public static BaseApp getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key counts as true, so location is on for a fresh install.
		isLocation = sp.getBoolean("isLoca", true);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		// Must run before any ImageLoader.displayImage call, which is why it happens in
		// Application.onCreate, ahead of every screen.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 百度地图引擎的网络与授权回调
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			LogUtils.i("BMapManager network error " + iError);
			Toast.makeText(getInstance(), "网络出错啦！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			LogUtils.i("BMapManager permission error " + iError);
			Toast.makeText(getInstance(), "地图授权失败", Toast.LENGTH_SHORT).show();
		}
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getEmployeeLibId() {
		return employeeLibId;
	}

	public void setEmployeeLibId(String employeeLibId) {
		this.employeeLibId = employeeLibId;
	}

	public int getManagerId() {
		return managerId;
	}

	public void setManagerId(int managerId) {
		this.managerId = managerId;
	}

	public String getManagerKey() {
		return managerKey;
	}

	public void setManagerKey(String managerKey) {
		this.managerKey = managerKey;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public int getInLibraryId() {
		return inLibraryId;
	}

	public void setInLibraryId(int inLibraryId) {
		this.inLibraryId = inLibraryId;
	}

	public String getInLibraryName() {
		return inLibraryName;
	}

	public void setInLibraryName(String inLibraryName) {
		this.inLibraryName = inLibraryName;
	}

	public String getWorkbenchcardId() {
		return workbenchcardId;
	}

	public void setWorkbenchcardId(String workbenchcardId) {
		this.workbenchcardId = workbenchcardId;
	}
}

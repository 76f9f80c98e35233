/*
 * Finds the device's location through the Baidu location SDK, reverse-geocodes it to a city name
 * and reports the outcome as a broadcast. The broadcast uses the action passed to startLocation,
 * with the extra "result" set to "succeed" or "fail" and, on success, "cityName". The constructor
 * ensures BaseApp has a BMapManager, creates the location client and search, and registers the
 * listeners; startLocation then starts fixes every 5 seconds plus a 10-second timeout. Each fix
 * updates the static gp, x and y and triggers reverseGeocode, whose callback sends the broadcast.
 * The timeout stops a client still running and reports failure when no city has been recorded
 * elsewhere.
 */
package com.veltanix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择城市页面的定位 获取定位的信息
 */
public class SelectCityLocationUtils {

	private Context context;
	// 定位相关
	private LocationClient mLocClient;
	private LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MKSearch mSearch;
	/**
	 * Latest fix in microdegrees; for example, latitude 39.915 is stored as 39915000.
	 */
	public static GeoPoint gp;
	/**
	 * x holds the latest latitude and y the latest longitude, both in degrees.
	 */
	public static Double x = 0.0;
	public static Double y = 0.0;
	static double DEF_PI = 3.14159265359; // PI
	static double DEF_2PI = 6.28318530712; // 2*PI
	static double DEF_PI180 = 0.01745329252; // PI/180.0
	static double DEF_R = 6370693.5; // radius of earth
	/**
	 * Stays null until startLocation; all broadcasts are skipped while it is empty.
	 */
	private String action = null;

	/**
	 * 指定返回的经纬度坐标系，如果要适配Google Map，可以传入gcj02，如果要适配百度地图，可以传入bd09ll。
	 * 
	 */
	private String mCoorType = "bd09ll";
	private Timer timer = null;// 定时器
	private TimerTask task;// 定时调用的方法

	public SelectCityLocationUtils(Context context) {
		this.context = context;
		BaseApp app = BaseApp.getInstance();
		// The manager lives on the application object, so it is created once and reused by later
		// instances.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(context.getApplicationContext());
			app.mBMapManager.init(new BaseApp.MyGeneralListener());
		}
		mLocClient = new LocationClient(context.getApplicationContext());
		locData = new LocationData();
		mSearch = new MKSearch();
		mLocClient.registerLocationListener(myListener);
		mSearch.init(app.mBMapManager, new MySearchListener());
	}

	public void setmCoorType(String mCoorType) {
		this.mCoorType = mCoorType;
	}

	public void startLocation(String nowAction) {

		action = nowAction;

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 设置是否使用gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType(mCoorType);// 设置坐标类型
		option.setScanSpan(5000);// 设置定位请求的间隔时间（毫秒）
		mLocClient.setLocOption(option);
		mLocClient.start();// 调用此方法开始定位

		// A daemon timer, so its thread does not keep the process alive.
		this.timer = new Timer(true);// 创建定时器

		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				// The TimerTask runs on the timer thread, so it hands off to the handler to do the
				// work on the handler's thread.
				handler.sendMessage(message);
			}
		};
		// The handler cancels the timer on the first message, so in effect this is a single
		// 10-second timeout.
		this.timer.schedule(task, 10000, 10000);// 定时执行 10 秒 之后执行也是每10秒 执行

	}

	// 定时结束
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				timer.cancel();
				task.cancel();
				// If a success or failure path already stopped the client, the timeout sends
				// nothing and avoids a second broadcast.
				if (mLocClient.isStarted()) {
					mLocClient.stop();
					// Failure is reported only when neither BaseApp.isLocation nor Common.cityName
					// shows that a location was obtained.
					if (!BaseApp.isLocation && TextUtils.isEmpty(Common.cityName)) {
						if (!TextUtils.isEmpty(action)) {
							Intent intent = new Intent();
							intent.putExtra("result", "fail");
							intent.setAction(action);
							context.sendBroadcast(intent);
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 监听函数，有更新位置的时候，保存定位数据并发起反向地址检索
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix reports failure and stops the client, but only when an action is set.
			if (location == null) {
				if (!TextUtils.isEmpty(action)) {
					Intent intent = new Intent();
					intent.putExtra("result", "fail");
					intent.setAction(action);
					context.sendBroadcast(intent);
					mLocClient.stop();
				}
			} else {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius(); // 设置定位数据的精度

				// 定位自身箭头方向
				locData.direction = location.getDerect();
				// Multiplying by 1e6 and casting truncates to whole microdegrees, the form
				// GeoPoint takes.
				gp = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
				Log.e("=========", "X:" + location.getLatitude() + "Y:" + location.getLongitude());
				x = location.getLatitude();
				y = location.getLongitude();
				// Asynchronous: the city arrives later in MySearchListener.onGetAddrResult.
				mSearch.reverseGeocode(gp);
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// A null POI reports failure when an action is set and stops the client in either
			// case.
			if (poiLocation == null) {
				if (!TextUtils.isEmpty(action)) {
					Intent intent = new Intent();
					intent.putExtra("result", "fail");
					intent.setAction(action);
					context.sendBroadcast(intent);
				}
				mLocClient.stop();
				return;
			}

		}

	}

	/**
	 * 检索结果监听，这里只处理反向地址检索的结果。
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo mkAddrInfo, int error) {
			// A nonzero error code is treated as failure and stops the client when an action is
			// set.
			if (error != 0) {
				String str = String.format("错误号：%d", error);
				Log.e("", str);
				if (!TextUtils.isEmpty(action)) {
					Intent intent = new Intent();
					intent.putExtra("result", "fail");
					intent.setAction(action);
					context.sendBroadcast(intent);
					mLocClient.stop();
				}
			} else {
				/**
				 * 获取反向GPS地址
				 */
				MKGeocoderAddressComponent kk = mkAddrInfo.addressComponents;
				// Removes every 市 character from the city, so 北京市 becomes 北京.
				String cityName = kk.city.replaceAll("市", "");
				Log.e("=====定位========", "定位结束");
				// An empty name leaves the client running so a later fix can retry, although a
				// succeed broadcast is still sent with the empty name.
				if (!TextUtils.isEmpty(cityName)) {
					mLocClient.stop();
				}
				if (!TextUtils.isEmpty(action)) {
					Intent intent = new Intent();
					intent.putExtra("result", "succeed");
					intent.putExtra("cityName", cityName);

					intent.setAction(action);
					context.sendBroadcast(intent);
				}

			}
		}

		/**
		 * The remaining callbacks are left empty because this class only issues reverse-geocode
		 * requests.
		 */
		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult mkBusLineResult, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult mkDrivingRouteResult, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult mkPoiResult, int arg1, int arg2) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult mkShareUrlResult, int arg1, int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult mkSuggestionResult, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult mkTransitRouteResult, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult mkWalkingRouteResult, int arg1) {
		}
	}

}

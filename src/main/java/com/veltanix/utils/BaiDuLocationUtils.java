/*
 * Finds the device position through the Baidu location client, then turns it into an address with
 * a reverse-geocode search. The constructor makes sure the shared BMapManager exists, then wires
 * MyLocationListenner to the LocationClient and MySearchListener to MKSearch. startLocation starts
 * periodic fixes and a 10-second timeout. Each fix stores its coordinates in the static fields, in
 * Common and in BaseApp.sp, then calls reverseGeocode. The address callback stores the city and
 * address and broadcasts "succeed" on the caller's action, while failures and the timeout
 * broadcast "fail". The broadcast is keyed by the "result" extra and is sent only when an action
 * was given.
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
import com.veltanix.baiduMap.CoordTransformation;
import com.veltanix.constants.Common;

import java.util.Timer;
import java.util.TimerTask;

public class BaiDuLocationUtils {

	private TimerTask task;
	private String action = null;
	private MKSearch mSearch;
	private LocationClient mLocClient;
	private String mCoorType = "bd09ll";
	private Context context;
	private LocationData locData = null;
	public static Double x = 0.0;
	public static Double y = 0.0;
	public MyLocationListenner myListener = new MyLocationListenner();
	private Timer timer = null;
	public static GeoPoint gp;
	static double DEF_PI = 3.14159265359;// PI
	static double DEF_2PI = 6.28318530712;// 2*PI
	static double DEF_PI180 = 0.01745329252;// PI/180.0
	static double DEF_R = 6370693.500;// radius of earth
	/**
	 * Sets up the shared BMapManager only once per app, because later instances find it already
	 * set on BaseApp. The handler field is created during construction, so the constructing thread
	 * needs a Looper, and timeout messages run on that thread.
	 */
	public BaiDuLocationUtils(Context context){
		this.context = context;
		BaseApp app = BaseApp.getInstance();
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
	
	/**
	 * Takes effect only for a later startLocation call, since the value is read when the options
	 * are built.
	 */
	public void setmCoorType(String mCoorType) {
		this.mCoorType = mCoorType;
	}
	
	/**
	 * Receives fixes from mLocClient and passes each one on to reverse geocoding.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// With no action set, a null fix is ignored and the client keeps scanning.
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
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				// GeoPoint stores microdegrees: a latitude of 39.915 becomes 39915000 after
				// truncation to int.
				gp = new GeoPoint((int) (location.getLatitude()* 1e6),(int) (location.getLongitude() * 1e6));
				Log.e("=========", "X:"+location.getLatitude()+ "Y:" +location.getLongitude());
				x = location.getLatitude();
				y = location.getLongitude();
				Common.userPosition = x + "," + y;
				Common.lat = location.getLatitude();
				Common.lon = location.getLongitude();
				Common.googleCoode = CoordTransformation.bd_decrypt(Common.lat, Common.lon);
				// commit writes the preferences synchronously, so the values are stored before the
				// geocode request goes out.
				BaseApp.sp.edit().putString("userPosition", Common.userPosition).putString("lat", Common.lat+"").putString("lon", Common.lon+"").putString("googleCoode", Common.googleCoode).commit();
				// The address for this point arrives later in MySearchListener.onGetAddrResult.
				mSearch.reverseGeocode(gp);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// Unlike onReceiveLocation, this stops the client even when no action is set.
			if (poiLocation == null) {
				if (!TextUtils.isEmpty(action)) {
					Intent intent = new Intent();
					intent.putExtra("result", "fail");
					intent.setAction(action);
					context.sendBroadcast(intent);
				}
				mLocClient.stop();
			}
		}
	}

	/**
	 * Starts a new locate cycle whose outcome is broadcast on the given action; calling it again
	 * replaces the action and restarts the timeout.
	 */
	public void startLocation(String action) {
		Log.e("=====定位========", "定位开始");
		this.action = action;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");
		option.setCoorType(mCoorType);
		// A 5000 ms span makes the client deliver a fix every 5 seconds until it is stopped, so
		// several reverse geocodes can run in one cycle.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// Cancelling the old timer keeps a repeated call from leaving two timeouts pending.
		if (timer != null) {
			timer.cancel();
		}
		// The daemon Timer thread only posts message 1, so stopping the client and broadcasting
		// happen on the handler's thread.
		timer = new Timer(true);
		task = new TimerTask(){
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The task repeats every 10000 ms, but the handler cancels the timer on the first message,
		// so it acts as a single 10-second timeout.
		timer.schedule(task, 10000, 10000);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				timer.cancel();
				task.cancel();
				// If a geocode with a city has already stopped the client, nothing is sent here. A
				// city name left in Common from an earlier fix also holds back the "fail"
				// broadcast.
				if (mLocClient.isStarted()) {
					mLocClient.stop();
					if (TextUtils.isEmpty(Common.cityName)) {
						if (!TextUtils.isEmpty(action)) {
							Intent intent = new Intent();
							intent.putExtra("result", "fail");
							intent.setAction(action);
							context.sendBroadcast(intent);
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Only onGetAddrResult does any work; the other search callbacks are left empty because this
	 * class only reverse-geocodes.
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			if (iError != 0) {
				String str = String.format("错误号：%d", iError);
				Log.e("", str);
				if (!TextUtils.isEmpty(action)) {
					Intent intent = new Intent();
					intent.putExtra("result", "fail");
					intent.setAction(action);
					context.sendBroadcast(intent);
					mLocClient.stop();
				}
			} else {
				MKGeocoderAddressComponent comp = result.addressComponents;
				// Removes every "市" character from the city before it is stored and put into the
				// address.
				Common.cityName = comp.city.replaceAll("市", "");
				Common.adressName = comp.province + Common.cityName
						+ comp.district + comp.street + comp.streetNumber;
				Log.e("=====定位========", "定位结束");
				Log.e("=====定位========",
						comp.province + Common.cityName + comp.district
								+ comp.street + comp.streetNumber);
				BaseApp.sp.edit().putString("cityName", Common.cityName).putString("adressName", Common.adressName).commit();
				// With an empty city the client keeps running, so later fixes geocode again until
				// the timeout stops it.
				if (!TextUtils.isEmpty(Common.cityName)) {
					BaseApp.isLocation = true;
					mLocClient.stop();					
				}
				// "succeed" is broadcast even when the city came back empty, once per geocode
				// result.
				if (!TextUtils.isEmpty(action)) {
					Intent intent = new Intent();
					intent.putExtra("result", "succeed");
					intent.setAction(action);
					context.sendBroadcast(intent);
				}
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

	}
}

/*
 * Chooses where the app goes at launch. On the first launch (FIRST_INTO not "1") it opens
 * NavigationActivity. On later launches, saved staff login data sends the user to HomeActivity.
 * Otherwise it restores the city and area, checks member login in the background and fetches the
 * side home data, which is passed to MainActivity as "sideData". That value is an empty string
 * when there is no network, a request fails or the code is not 200. With no known city, an
 * "InitData" location broadcast starts GetAreaIdTask, which stores the area id and then runs
 * GetAllDataTask.
 */
package com.veltanix.reader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.reader.service.MessageService;
import com.veltanix.utils.BaiDuLocationUtils;
import com.veltanix.utils.CacheUtils;
import com.veltanix.workbench.main.HomeActivity;

import java.util.HashMap;

/**
 * 欢迎页
 */

public class WelcomeActivity extends Activity {

	private ImageView welcomeimg;
	private BaiDuLocationUtils location;
	public static String lationAdrress = "";
	public static String city = "";
	private InitDataBroadcastReceiver broadcase;
	HashMap<String, String> params;
	/**
	 * Set true at the end of onCreate; NavigationActivity resets it to false, letting onResume
	 * tell a return from the navigation screen apart from the first resume.
	 */
	public static boolean isOncreate;
	/**
	 * The "login" preferences, assigned only on the non-first-launch path.
	 */
	public static SharedPreferences loginSp;
	BaseApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (BaseApp) getApplication();
		location = new BaiDuLocationUtils(this);
		// Asks for coordinates in Baidu's bd09ll latitude/longitude system.
		location.setmCoorType("bd09ll");

		String firstInto = BaseApp.sp.getString("FIRST_INTO", null);
		if (firstInto != null && firstInto.equals("1")) {// 非第一次进入

			loginSp = getSharedPreferences("login", 0);

			// Defaults to true, so until the dialog stores a choice the city is read from
			// BaseApp.sp.
			BaseApp.isLocation = BaseApp.sp.getBoolean("isLoca", true);
			Log.i("", "isLocation = " + BaseApp.isLocation);
			// With location enabled the city comes from the app preferences, otherwise from the
			// "login" preferences; both keys must exist, or Common keeps its current values.
			if (BaseApp.isLocation) {
				if (BaseApp.sp.getString("cityName", null) != null
						&& BaseApp.sp.getString("areaId", null) != null) {
					Common.cityName = BaseApp.sp.getString("cityName", null);
					Common.areaId = BaseApp.sp.getString("areaId", null);
					System.out.println("-----------------fsfs"
							+ Common.cityName + Common.areaId);
				}
			} else {

				if (loginSp.getString("cityName", null) != null
						&& loginSp.getString("areaId", null) != null) {
					Common.cityName = loginSp.getString("cityName", null);
					Common.areaId = loginSp.getString("areaId", null);
					System.out.println("-----------------fsfs"
							+ Common.cityName + Common.areaId);
				}
			}
			// 判断馆员是否登录
			if (loginSp.getInt("inLibraryId", 0) != 0
					&& loginSp.getInt("managerId", 0) != 0
					&& loginSp.getString("managerKey", null) != null) {
				mApp.setInLibraryId(loginSp.getInt("inLibraryId", 0));
				mApp.setManagerId(loginSp.getInt("managerId", 0));
				mApp.setManagerKey(loginSp.getString("managerKey", null));
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				// finish() does not leave onCreate, so the layout below is still set before the
				// activity closes.
				finish();
				
			} else {
				// 判断会员是否登录
				if (loginSp.getString("cardId", null) != null
						&& loginSp.getString("userKey", null) != null) {
					mApp.setCardId(loginSp.getString("cardId", null));
					mApp.setUserKey(loginSp.getString("userKey", null));
					// The service is looked up by class name so a second copy is not started.
					if (!Common.isServiceRunning(
							this,
							"com.veltanix.reader.service.MessageService")) {// 如果Service没启动，启动Service
						Intent intent = new Intent(this, MessageService.class);
						startService(intent);
					}
					// Runs in parallel and only sets Common.checkLoginStatus; the flow below does
					// not wait for it.
					new CheckLoginStatus().execute();// 检查会员参数
				}
				// Offline launches go straight to MainActivity with empty side data; the return
				// skips setContentView and leaves isOncreate unchanged.
				if (!Common.isConnect(this)) {// 如果没有网络
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("sideData", "");
					startActivity(intent);
					finish();
					return;
				}
				// 如果城市名和地区Id为空，重新进行百度定位
				if (TextUtils.isEmpty(Common.cityName)
						&& Common.areaId.equals("0")) {
					broadcase = new InitDataBroadcastReceiver();
					IntentFilter filter = new IntentFilter();// 注册百度地图广播
					filter.addAction("InitData");
					this.registerReceiver(broadcase, filter);

					location.startLocation("InitData");
					Log.i("", "SideList result =false");
				} else {
					Log.i("", "--isLocation = " + BaseApp.isLocation);
					Log.i("", "SideList result =true");
					String url = "https://api.reader.example/SideHomePage/SideIndex/";
					params = new HashMap<String, String>();
					params.put("AreaId", Common.areaId);
					// The user position is sent only when location is enabled.
					if (BaseApp.isLocation) {
						params.put("UserPosition", Common.userPosition);

					}
					new GetAllDataTask(url).execute(params);
				}
			}

		} else {
			// First launch: the welcome layout is still set underneath, and onResume shows the
			// dialog after the navigation screen closes.
			startActivity(new Intent(this, NavigationActivity.class));
		}
		setContentView(R.layout.welcome_layout);
		welcomeimg = (ImageView) findViewById(R.id.welcome_img);
		isOncreate = true;
	}

	/**
	 * 
	 * @Description:显示本地dialog,提示是否打开定位功能
	 */
	public void showDialog() {
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setTitle("温馨提示:");
		buider.setMessage("请开启定位服务，该软件会自动帮你定位到你所在的城市，方便你使用！");
		buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseApp.isLocation = true;
				BaseApp.sp.edit().putBoolean("isLoca", true).commit();
				startActivity(new Intent(WelcomeActivity.this,
						MainActivity.class));
				location.startLocation("SideActvity");
				finish();
			}
		});
		buider.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseApp.isLocation = false;
				BaseApp.sp.edit().putBoolean("isLoca", false).commit();
				Intent intent = new Intent(WelcomeActivity.this,
						SelectCityLocationActivity.class);
				startActivity(intent);
				finish();
			}
		});
		buider.setCancelable(false);
		buider.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String firstInto = BaseApp.sp.getString("FIRST_INTO", null);
		System.out.println("------------------onreas");
		// The dialog appears only when FIRST_INTO exists and isOncreate is false. This happens
		// when returning from NavigationActivity, which wrote FIRST_INTO and cleared the flag. On
		// the first resume of a first launch, FIRST_INTO is still null.
		if (firstInto != null) {
			if (!isOncreate) {
				showDialog();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 
	 * 
	 * @描述: 会员登录过期检测
	 */
	class CheckLoginStatus extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Card id and user key are appended as path segments.
			return HttpConnect.doGet("https://api.reader.example/Login/CheckTermOfValidity/"
					+ mApp.getCardId() + "/" + mApp.getUserKey());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("", "CheckLoginStatus = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				// Code 200 clears Common.checkLoginStatus and any other code sets it; an empty
				// response leaves it unchanged.
				if (iResultCode == 200) {

					Common.checkLoginStatus = false;
				} else {
					Common.checkLoginStatus = true;
				}
			}
		}

	}

	/**
	 * 
	 * 
	 * @描述: 异步加载所有数据
	 */
	class GetAllDataTask extends AsyncTask<HashMap<String, String>, Void, String> {

		private String url = "";

		public GetAllDataTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Only the first map passed to execute() is sent.
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("", "SideList result =" + result);
			if (TextUtils.isEmpty(result)) {
				Intent intent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				intent.putExtra("sideData", "");
				startActivity(intent);
				finish();
			} else {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					// Caches the raw response under "sideDatas" with a lifetime argument of 600
					// (10 * 60) before handing it on.
					CacheUtils.setCache("sideDatas", result,
							10 * 60);
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					intent.putExtra("sideData", result);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					intent.putExtra("sideData", "");
					startActivity(intent);
					finish();
				}
			}
		}

	}

	/**
	 * 
	 * 
	 * @描述: 异步获取地区ID
	 */
	class GetAreaIdTask extends AsyncTask<Void, Void, String> {

		private String cityName;

		public GetAreaIdTask(String cityName) {
			this.cityName = cityName;
		}

		@Override
		protected String doInBackground(Void... params) {

			// The city name is appended to the path as given.
			return HttpConnect.doGet("https://api.reader.example/Area/GetAreaIdByCityName/" + cityName);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				System.out.print("--获取地区ID失败--");
				Intent intent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				intent.putExtra("sideData", "");
				startActivity(intent);
				finish();
			} else {
				JSONObject json = JSON.parseObject(result);
				JSONObject oResultContent = json
						.getJSONObject("oResultContent");
				// A response without oResultContent falls back to MainActivity with empty side
				// data.
				if (oResultContent == null) {
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					intent.putExtra("sideData", "");
					startActivity(intent);
					finish();
					return;
				}
				// fastjson's getIntValue yields 0 for a missing AreaId. For example,
				// {"oResultContent":{"AreaId":12}} stores "12" in BaseApp.sp and Common.
				Common.areaId = String.valueOf(oResultContent
						.getIntValue("AreaId"));
				BaseApp.sp.edit().putString("areaId", Common.areaId).commit();
				String url = "https://api.reader.example/SideHomePage/SideIndex/";
				// Reuses the activity's params field, as onCreate does.
				params = new HashMap<String, String>();
				params.put("AreaId", Common.areaId);
				if (BaseApp.isLocation) {
					params.put("UserPosition", Common.userPosition);

				}
				new GetAllDataTask(url).execute(params);
			}
		}

	}

	/**
	 * 
	 * 
	 * @描述: 百度定位广播服务
	 */
	class InitDataBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("-----注册成功");

			// Only the "InitData" action registered in onCreate is handled.
			if (intent.getAction().equals("InitData")) {
				// 定位当前城市信息
				if (intent.getStringExtra("result").equals("succeed")) {
					// Uses Common.cityName as it stands when the broadcast arrives.
					new GetAreaIdTask(Common.cityName).execute();
				} else {
					// Any result other than "succeed" opens MainActivity with empty side data.
					Intent itent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					itent.putExtra("sideData", "");
					startActivity(itent);
					finish();
				}
			}
		}
	}

}

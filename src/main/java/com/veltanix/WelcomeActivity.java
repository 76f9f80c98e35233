/*
 * Launch screen that decides where the app starts and which data it loads first. onCreate finishes
 * at once if the close-all flag is set; otherwise first-time users go to NavigationActivity, and
 * returning users either get a version check or go straight to intentActivity. intentActivity
 * copies cached location values into Common, reads the stored routing mode and starts a chain of
 * AsyncTasks. CheckLoginStatus checks saved credentials. loadSideDatas either starts location and
 * waits for an "InitData" broadcast (then GetAreaIdTask, then GetAllDataTask), or calls
 * GetAllDataTask directly; GetAllDataTask ends by opening MainActivity with the fetched JSON. The
 * static fields carry state to and from other screens, and routing reads loginSp, which onCreate
 * assigns before any routing call.
 */
package com.veltanix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.company.employee.activity.QiyeMainActivity;
import com.veltanix.company.manager.activity.CompanyMainActivity;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.more.UpdateManager;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.reader.service.MessageService;
import com.veltanix.reader.service.UpdateService;
import com.veltanix.utils.BaiDuLocationUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.main.HomeActivity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class WelcomeActivity extends Activity implements View.OnClickListener{
	/**
	 * Routing mode from the "gotoForum" preference: intentActivity has cases 1 to 4 plus a
	 * default, and onClick stores only 1 or 3.
	 */
	private int gotoForum=0;
	/**
	 * Static so other components can post a message with what == 1 to run intentActivity; it is
	 * rebuilt on each onCreate that does not finish.
	 */
	public static Handler mHandler;
	BaseApp mApp;
	public static String lationAdrress="";
	public static String city="";
	private Button goto_mass,goto_company;
	/**
	 * The "login" preferences, assigned in onCreate only for returning users; chenkLogin and the
	 * location-off branch of intentActivity read it.
	 */
	public static SharedPreferences loginSp;
	/**
	 * Written by chenkLogin; "0" marks a non-employee login, and CheckLoginStatus branches on this
	 * value to pick the next screen.
	 */
	private String employeeLibId;
	/**
	 * Set true when the user declines location in showDialog, just before the city selection
	 * screen opens.
	 */
	public  static boolean loginShowBack=false;
	/**
	 * When true, the next onCreate clears it and finishes without showing anything.
	 */
	public  static boolean clostAllActivity=false;
	private UpdateManager updateManager;
	private ImageView welcomeimg;
	/**
	 * Download path from the latest version response, also handed to updateManager.
	 */
	public static String downLoadPath="";
	private BaiDuLocationUtils location;
	private InitDataBroadcastReceiver broadcase;
	/**
	 * Set true in onCreate; onResume shows the two mode buttons only while this is false.
	 */
	public static boolean isOncreate;
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (clostAllActivity) {
			clostAllActivity=false;
			finish();
		}else {
			mApp = (BaseApp) getApplication();
			updateManager = new UpdateManager(this);
			location=new BaiDuLocationUtils(this);
			location.setmCoorType("bd09ll");
			// FIRST_INTO equal to "1" marks a returning user; any other value or none sends the
			// user to the navigation screen.
			String firstInto=BaseApp.sp.getString("FIRST_INTO", null);
			if (firstInto!=null&&firstInto.equals("1")) {
				loginSp = this.getSharedPreferences("login", 0);
				if (BaseApp.sp.getString("laterUpdateTime", null)!=null) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String laterUpdateTime = BaseApp.sp.getString("laterUpdateTime", null);
					Timestamp ts = Timestamp.valueOf(laterUpdateTime);
					Timestamp now=new Timestamp(System.currentTimeMillis());
					// Both times are reduced to whole seconds and compared with seven days (604800
					// s). For example, a deferral 8 days old gives 691200 and triggers a new
					// check; one 3 days old gives 259200 and goes straight to routing.
					if ((now.getTime()/1000-ts.getTime()/1000)>7*24*60*60) {
						new UpdateVersionTask().execute();
					}else {
						intentActivity();
					}
				}else {
					// With no stored deferral, every launch checks for a newer version.
					new UpdateVersionTask().execute();
				}
			}else {
				startActivity(new Intent(this, NavigationActivity.class));
			}
			// The layout is set in both branches, so the buttons exist even when the navigation
			// screen was started above.
			setContentView(R.layout.welcome_layout);
			
			welcomeimg=(ImageView) findViewById(R.id.welcome_img);

			goto_mass=(Button) findViewById(R.id.goto_mass);
			goto_company=(Button) findViewById(R.id.goto_company);
			goto_mass.setOnClickListener(this);
			goto_company.setOnClickListener(this);
			isOncreate=true;
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						intentActivity();
						break;

					default:
						break;
					}
				}
			};
		}
	}
	
	/**
	 * Asks the server about the installed version code. A 200 result code means an update is
	 * offered and the dialog is shown. An empty response or any other code goes straight to
	 * routing, so a network failure never blocks startup.
	 */
	class UpdateVersionTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.reader-service.example/APKVersionCode/APKVersionCode/"+updateManager.getVersionCode(WelcomeActivity.this);
			return HttpConnect.doGet(url);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("","update result = "+result);
			if(TextUtils.isEmpty(result)){
				intentActivity();
			}else{
				JSONObject json = JSON.parseObject(result);
				// getIntValue gives 0 when the key is missing, which counts as no update.
				if (json.getIntValue("iResultCode") == 200) {
					JSONObject j=json.getJSONObject("oResultContent");
					// The path is set on updateManager before the dialog opens, so the "update
					// now" button has a target.
					downLoadPath=j.getString("DownLoadPath");
					updateManager.setDownloadurl(downLoadPath);
					showUpdateDialog();
				}else {
					intentActivity();
				}
		}
		}
	}
	
	/**
	 * Offers three choices. "Update now" starts the download through updateManager and does not
	 * route. "No thanks" stores the current time as laterUpdateTime, which skips the check for
	 * seven days, then routes. The neutral button routes and starts UpdateService.
	 */
	public void showUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				updateManager.downloadDialog();
			}
		});
		builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Timestamp now=new Timestamp(System.currentTimeMillis());
				// Same pattern that Timestamp.valueOf parses in onCreate; a different format would
				// make that parse throw.
				String laterUpdate = df.format(now);
				BaseApp.sp.edit().putString("laterUpdateTime", laterUpdate).commit();
				intentActivity();
			}
		});
		builder.setNeutralButton(R.string.update_by_wifi, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				intentActivity();
				startService(new Intent(WelcomeActivity.this,UpdateService.class));
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * Central router: it loads the cached location into Common, then picks a login check or screen
	 * based on the stored mode.
	 */
	public void intentActivity(){
		//判断定位是否开启
		BaseApp.isLocation = BaseApp.sp.getBoolean("isLoca", true);
		Log.i("", "isLocation = "+BaseApp.isLocation);
		if(BaseApp.isLocation){
			// The cache is restored only when cityName, areaId and userPosition are all saved; lat
			// and lon are stored as strings and parsed here.
			if (BaseApp.sp.getString("cityName", null)!=null && BaseApp.sp.getString("areaId", null)!=null && BaseApp.sp.getString("userPosition", null)!=null) {
				Common.cityName = BaseApp.sp.getString("cityName", null);
				Common.areaId = BaseApp.sp.getString("areaId", null);
				Common.userPosition =BaseApp.sp.getString("userPosition", null);
				Common.lat = Double.valueOf(BaseApp.sp.getString("lat", null));
				Common.lon = Double.valueOf(BaseApp.sp.getString("lon", null));
				Common.googleCoode=BaseApp.sp.getString("googleCoode", null);
				Common.adressName=BaseApp.sp.getString("adressName", null);
				System.out.println("-----------------fsfs"+Common.cityName+Common.areaId);
			}
		}else{
			// With location off, only city and area come from the login preferences.
			if (loginSp.getString("cityName", null)!=null && loginSp.getString("areaId", null)!=null) {
				Common.cityName= loginSp.getString("cityName", null);
				Common.areaId = loginSp.getString("areaId", null);
				System.out.println("-----------------fsfs"+Common.cityName+Common.areaId);
			}
		}
		
		gotoForum=BaseApp.sp.getInt("gotoForum", 0);
		Log.i("gotoForum", "gotoForum = "+gotoForum);
		switch (gotoForum) {
		case 1:
			// Public mode: valid local credentials are checked with the server; otherwise side
			// data loads as a guest.
			boolean isLogin =chenkLogin(gotoForum);
			if (isLogin) {
				new CheckLoginStatus().execute();
			}else {
				loadSideDatas();
			}
			break;
		//管理者
		case 2:
			// Manager credentials count only when inLibraryId > 0, managerId > 0 and managerKey is
			// not "0" (its default). Otherwise this falls back to the public login path, type 1.
			SharedPreferences loginSp=this.getSharedPreferences("login", 0);
			if (loginSp.getInt("inLibraryId", 0)>0 && loginSp.getInt("managerId", 0)>0 
					&& !loginSp.getString("managerKey", "0").equals("0")) {
				startActivity(new Intent(this, HomeActivity.class));
			}else {
				boolean isLogin2 =chenkLogin(1);
				if (isLogin2) {
					new CheckLoginStatus().execute();
				}else {
					loadSideDatas();
				}
			}
			break;
			
		//企业
		case 3:
			// Enterprise mode: without an employee id the employee login screen opens, with
			// qiyeLoginFlag set first.
			boolean isLogin3 =chenkLogin(gotoForum);
			if (isLogin3) {
				new CheckLoginStatus().execute();
			}else {
				Common.qiyeLoginFlag=true;
				startActivity(new Intent(this,EmployeeLogin.class));
			}
			break;
			
		case 4:
			// Same manager check as case 2, but success opens CompanyMainActivity and failure
			// falls back to the enterprise path, type 3.
			SharedPreferences loginSp2=this.getSharedPreferences("login", 0);
			if (loginSp2.getInt("inLibraryId", 0)>0 && loginSp2.getInt("managerId", 0)>0 
					&& !loginSp2.getString("managerKey", "0").equals("0")) {
				startActivity(new Intent(this, CompanyMainActivity.class));
			}else {
				boolean isLogin4 =chenkLogin(3);
				if (isLogin4) {
					new CheckLoginStatus().execute();
				}else {
					Common.qiyeLoginFlag=true;
					startActivity(new Intent(this,EmployeeLogin.class));
				}
			}
			break;

		default:
			// Covers an unset mode (0). chenkLogin treats every type except 3 the same way, so
			// this acts like case 1.
			boolean isLogin5 =chenkLogin(gotoForum);
			if (isLogin5) {
				new CheckLoginStatus().execute();
			}else {
				loadSideDatas();
			}
			break;
		}
	}
	
	/**
	 * Returns true only when cardId and userKey are saved and the employee id fits the type. Type
	 * 3 needs an id other than "0"; any other type needs none or "0". For example, an id of "12"
	 * passes for type 3 and fails for type 1. On success the credentials are copied into mApp,
	 * where CheckLoginStatus reads them.
	 */
	private boolean chenkLogin(int type){
		if (loginSp.getString("cardId", null)!=null && loginSp.getString("userKey", null)!=null) {
			if (type==3) {
				employeeLibId = loginSp.getString("employeeLibId", null);
				if (employeeLibId==null  || employeeLibId.equals("0")) {
					return false;
				}
			}else {
				if (loginSp.getString("employeeLibId", null)==null ) {
					// Stores "0" so later reads and CheckLoginStatus see a public login.
					loginSp.edit().putString("employeeLibId", "0").commit();
					employeeLibId="0";
				}else {
					employeeLibId = loginSp.getString("employeeLibId", null);
					if (!employeeLibId.equals("0")) {
						return false;
					}
				}
			}
			mApp.setCardId(loginSp.getString("cardId", null));
			mApp.setUserKey(loginSp.getString("userKey", null));
			mApp.setEmployeeLibId(employeeLibId);
				return true;
		}else {
			return false;
		}
	}
	
	/**
	 * With no connection, MainActivity opens with empty side data. With no city and area "0", it
	 * resolves a location first, either by the location service or by the city picker. Otherwise
	 * it fetches the side home data directly.
	 */
	private void loadSideDatas(){
		if (!Common.isConnect(this)) {
			Intent intent=new Intent(this, MainActivity.class);
			intent.putExtra("sideData", "");
			startActivity(intent);
		}else {
			if (TextUtils.isEmpty(Common.cityName)&&Common.areaId.equals("0")) {
				if(BaseApp.isLocation){
					// The receiver is registered before location starts, so the "InitData"
					// broadcast it waits for is not missed.
					broadcase=new InitDataBroadcastReceiver();
					IntentFilter filter=new IntentFilter();
					filter.addAction("InitData");
					registerReceiver(broadcase, filter);
					location.startLocation("InitData");
					Log.i("","SideList result =false");
				}else {
					Intent intent=new Intent(this, SelectCityLocationActivity.class);
					intent.putExtra("gotoForum", 1);
					startActivity(intent);
				}
			}else {
					Log.i("", "--isLocation = "+BaseApp.isLocation);
					Log.i("", "SideList result =true");
					String url="https://api.reader-service.example/SideHomePage/SideIndex/";
					// UserPosition is sent only when location is enabled; AreaId is always sent.
					params = new HashMap<String, String>();
					params.put("AreaId", Common.areaId);
					if (BaseApp.isLocation) {
						params.put("UserPosition", Common.userPosition);
					}
					new GetAllDataTask(url).execute(params );
			}
		}
	}
	
	/**
	 * Shared by loadSideDatas and GetAreaIdTask; each replaces it before starting GetAllDataTask.
	 */
	HashMap<String, String> params;
	/**
	 * Turns the located city name into an area id and saves it as "areaId", then chains
	 * GetAllDataTask. An empty response or a non-200 code opens MainActivity with empty side data.
	 */
	class GetAreaIdTask extends AsyncTask<Void, Void, String>{
		private String cityName;
		public GetAreaIdTask(String cityName) {
			super();
			this.cityName = cityName;
		}
		@Override
		protected String doInBackground(Void... params) {
			String url="https://api.reader-service.example/Area/GetAreaIdByCityName/"+cityName;
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				System.out.print("--获取地区ID失败--");
				Intent intent=new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("sideData", "");
				startActivity(intent);
			}else {
				JSONObject json=JSON.parseObject(result);
				if (json.getIntValue("iResultCode")==200) {
					JSONObject j=json.getJSONObject("oResultContent");
					// The numeric AreaId is kept as a string, matching how Common.areaId is
					// compared with "0" in loadSideDatas.
					Common.areaId=String.valueOf(j.getIntValue("AreaId"));
					BaseApp.sp.edit().putString("areaId", Common.areaId).commit();
					String url="https://Api.reader-service.example/SideHomePage/SideIndex/";
					params = new HashMap<String, String>();
					params.put("AreaId", Common.areaId);
					if (BaseApp.isLocation) {
						params.put("UserPosition", Common.userPosition);
					}
					new GetAllDataTask(url).execute(params );
				}else {
					Intent intent=new Intent(WelcomeActivity.this, MainActivity.class);
					intent.putExtra("sideData", "");
					startActivity(intent);
				}
			}
			
		}
	}
	
	
	/**
	 * Final step of the chain: it always opens MainActivity, passing the raw JSON only when the
	 * result code is 200.
	 */
	class GetAllDataTask extends AsyncTask<HashMap<String, String>, Void, String>{

		private String url;
		
		public GetAllDataTask(String url) {
			super();
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Only the first map passed to execute is used.
			return HttpUtils.request(url, params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i("","SideList result ="+result);
			if(TextUtils.isEmpty(result)){
				Intent intent=new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("sideData", "");
				startActivity(intent);
			}else{
				JSONObject json =JSON.parseObject(result);
				
				int iResultCode = json.getIntValue("iResultCode");
				
				Intent intent=new Intent(WelcomeActivity.this, MainActivity.class);
				if(iResultCode != 200){
					intent.putExtra("sideData", "");
				}else{
					intent.putExtra("sideData", result);
					// A successful response is also cached under "sideDatas".
					BaseApp.sp.edit().putString("sideDatas", result).commit();
				}
				
				startActivity(intent);
			}
			
		}
		
	}
	
	/**
	 * Checks the cardId and userKey that chenkLogin copied into mApp. For a public login (employee
	 * id "0"), a valid result sets checkLoginStatus false, loads side data and starts
	 * MessageService; an invalid or empty result sets it true and still loads side data. For an
	 * employee login, a valid result opens QiyeMainActivity; anything else opens the employee
	 * login screen.
	 */
	class CheckLoginStatus extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String url="https://api.reader-service.example/Login/CheckTermOfValidity/"+mApp.getCardId()+"/"+mApp.getUserKey();
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("","CheckLoginStatus = "+result);
			if (TextUtils.isEmpty(result)) {
				if (employeeLibId.equals("0")) {
					Common.checkLoginStatus=true;
					loadSideDatas();
				}else {
					Common.qiyeLoginFlag=true;
					startActivity(new Intent(WelcomeActivity.this,EmployeeLogin.class));
				}
			}else {
				JSONObject json =JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode==200) {
					if (employeeLibId.equals("0")) {
						Common.checkLoginStatus=false;
						loadSideDatas();
						startService(new Intent(WelcomeActivity.this, MessageService.class));
					}else{
						startActivity(new Intent(WelcomeActivity.this,QiyeMainActivity.class));
					}
				}else {
					if (employeeLibId.equals("0")) {
						Common.checkLoginStatus=true;
						loadSideDatas();
					}else {
						Common.qiyeLoginFlag=true;
						startActivity(new Intent(WelcomeActivity.this,EmployeeLogin.class));
					}
				}
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// These begin calls are paired with the end calls in onPause, using the same string
		// resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng108));
		WorkbenchUtiles.youMentTimeBegin(this);
		String firstInto=BaseApp.sp.getString("FIRST_INTO", null);
		System.out.println("------------------onreas");
		if (firstInto!=null&&!isOncreate) {
			goto_mass.setVisibility(View.VISIBLE);
			goto_company.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng108));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_mass:
			BaseApp.sp.edit().putInt("gotoForum", 1).commit();
			gotoForum=1;
			showDialog();
			break;
		case R.id.goto_company:
			BaseApp.sp.edit().putInt("gotoForum", 3).commit();
			gotoForum=3;
			showDialog();
			break;
		}
	}
	/**
	 * Asks whether to use location. Confirming saves isLoca true and opens MainActivity for mode
	 * 1, or the employee login for any other mode. Declining saves isLoca false and opens city
	 * selection, passing the mode.
	 */
	public void showDialog(){
		AlertDialog.Builder buider = new AlertDialog.Builder(this) ;
		buider.setTitle("温馨提示:"); 
		buider.setMessage("请开启定位服务，该软件会自动帮你定位到你所在的城市，方便你使用！");
		buider.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseApp.isLocation = true;
				BaseApp.sp.edit().putBoolean("isLoca", true).commit();
					if(gotoForum==1){
						Intent intent=new Intent(WelcomeActivity.this, MainActivity.class);
						intent.putExtra("sideData", "");
						startActivity(intent);
					}else{
						Common.qiyeLoginFlag=true;
						startActivity(new Intent(WelcomeActivity.this,EmployeeLogin.class));
					}
			}
		});
		buider.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseApp.isLocation = false;
				BaseApp.sp.edit().putBoolean("isLoca", false).commit();
				loginShowBack=true;
				Intent intent=new Intent(WelcomeActivity.this, SelectCityLocationActivity.class);
				intent.putExtra("gotoForum", gotoForum);
				startActivity(intent);
			} 
		}); 
		// The dialog cannot be dismissed without a choice, so isLoca is always written.
		buider.setCancelable(false);
		buider.create().show(); 
	}
	
	/**
	 * Receives the "InitData" result of the location start in loadSideDatas. "succeed" resolves
	 * the area id from Common.cityName; any other result opens MainActivity with empty side data.
	 */
	class InitDataBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("-----注册成功");
			if(intent.getAction().equals("InitData")){
				if(intent.getStringExtra("result").equals("succeed")){
					new GetAreaIdTask(Common.cityName).execute();
				}else{
					Intent intent1=new Intent(WelcomeActivity.this, MainActivity.class);
					intent1.putExtra("sideData", "");
					startActivity(intent1);
				}
			}
		}
		
	}
	
}

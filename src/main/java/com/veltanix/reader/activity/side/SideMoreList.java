/*
 * Lists popular libraries, books or activities, showing one of three fragments chosen by
 * Common.bookOrLibOrActivity (1 library, 2 book, 3 activity). onCreate registers a receiver for
 * the location result, snapshots the static area and distance values, wires the views and starts
 * loading the district list that feeds the distance popup. Closing the type or distance popup
 * sends message 0 to the matching fragment's static handler so it reloads. onResume rebuilds the
 * tab when the type, area or distance changed since the last snapshot, and onDestroy unregisters
 * the receiver registered in onCreate.
 */
package com.veltanix.reader.activity.side;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.AreaBean;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.popwindow.PopSelectWindow;
import com.veltanix.reader.popwindow.SelectCityDistanceWindow;
import com.veltanix.utils.BaiDuLocationUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.List;

public class SideMoreList extends FragmentActivity implements View.OnClickListener{
	
	public static final String TAG = "SideMoreList";
	
	/**
	 * Static, so values set elsewhere outlive any one instance of this screen; onCreate and
	 * onResume compare them with the record* snapshots below.
	 */
	public static String userPosition = Common.areaId;
	public static String distance = "0";
	/**
	 * Label written into the distance row when the distance popup closes; findViews resets it to
	 * the whole-city text.
	 */
	public static String distance_text;
	/**
	 * Tab type last applied to the screen; comparing it with Common.bookOrLibOrActivity detects a
	 * change made while a popup or another screen was open.
	 */
	private int bookOrLibOrActivity = 0;
	
	/**
	 * Snapshots of userPosition and distance taken when the tab was last rebuilt.
	 */
	private String recordUserPosition = "0";
	private String recordDistance = "0";
	
	private BaiDuLocationUtils location;
	
	/**
	 * Stays null until GetDistrictTask gets a 200 response; while it is null, tapping the distance
	 * row refetches instead of opening the popup.
	 */
	private List<AreaBean> areaList;
	/**
	 * Built only in GetDistrictTask.onPostExecute, together with areaList, so it is non-null
	 * whenever areaList is.
	 */
	SelectCityDistanceWindow selectCityDistanceWindow;
	PopSelectWindow popSelectWindow;
	
	private PopActivityFragment activityFm;
	private PopInlibraryFragment libFm;
	private PopBookFragment bookFm;

	
	private RelativeLayout type_title_rl;
	private RelativeLayout distance_select;
	
	private FragmentManager fragmentManager;
	
	private Button side_more_back_btn;
	private Button more_list_map_button;
	private RelativeLayout side_more_type_rl;
	private RelativeLayout side_more_distance_rl;
	private TextView side_more_type;
	private TextView side_more_distance;
	private TextView area_text;
	private TextView area_text_1;
	private RelativeLayout side_more_positon;
	private TextView side_more_position_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.side_more_list);
		// Registered before anything can start locating, so a result broadcast cannot be missed;
		// onDestroy unregisters this same instance.
		broadcase=new  SideMoreBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SideMoreActvity");
		registerReceiver(broadcase, intentFilter);
		location=new BaiDuLocationUtils(this);
		location.setmCoorType("bd09ll");
		fragmentManager=getSupportFragmentManager();
		// Taking the snapshots here means the first onResume finds nothing changed and does not
		// rebuild the tab that findViews already selected.
		bookOrLibOrActivity = Common.bookOrLibOrActivity;
		recordUserPosition = userPosition;
		recordDistance = distance;
		findViews();
		// Loads the district list in the background; the distance popup cannot open until it
		// succeeds.
		new GetDistrictTask().execute();
	}
	
	private void findViews() {
		side_more_back_btn = (Button) findViewById(R.id.side_more_back_btn);
		more_list_map_button = (Button) findViewById(R.id.more_list_map_button);
		side_more_type = (TextView) findViewById(R.id.side_more_type);
		side_more_distance = (TextView) findViewById(R.id.side_more_distance);
		area_text = (TextView) findViewById(R.id.area_text);
		area_text_1 = (TextView) findViewById(R.id.area_text_1);
		distance_select = (RelativeLayout) findViewById(R.id.distance_select);
		type_title_rl = (RelativeLayout) findViewById(R.id.type_title_rl);
		side_more_positon = (RelativeLayout) findViewById(R.id.side_more_positon);
		side_more_position_text = (TextView) findViewById(R.id.side_more_position_text);
		side_more_distance_rl = (RelativeLayout) findViewById(R.id.side_more_distance_rl);
		side_more_type_rl = (RelativeLayout) findViewById(R.id.side_more_type_rl);
		
		side_more_back_btn.setOnClickListener(this);
		more_list_map_button.setOnClickListener(this);
		side_more_positon.setOnClickListener(this);
		side_more_distance_rl.setOnClickListener(this);
		side_more_type_rl.setOnClickListener(this);
		// With location off, the position row is hidden and the static distance falls back to "0".
		if(BaseApp.isLocation){
			side_more_positon.setVisibility(View.VISIBLE);
			side_more_position_text.setText(Common.adressName);
		}else{
			SideMoreList.distance = "0";
			side_more_positon.setVisibility(View.GONE);
		}
		// The label starts at the whole-city text every time the screen is built, even when
		// location is on and the static distance keeps an older value.
		SideMoreList.distance_text = "全城";
		side_more_distance.setText("全城");
		setTitle();
		// Adds and shows the first fragment for the current type.
		setTabSelection(Common.bookOrLibOrActivity);
	}
	
	/**
	 * Values other than 1, 2 and 3 leave the title text as it was.
	 */
	private void setTitle(){
		if(Common.bookOrLibOrActivity == 1){
			side_more_type.setText("最受欢迎图书馆");
		}else if(Common.bookOrLibOrActivity == 2){
			side_more_type.setText("最受欢迎图书");
		}else if(Common.bookOrLibOrActivity == 3){
			side_more_type.setText("正在发生的活动");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.side_more_back_btn:
			finish();
			break;
		case R.id.side_more_type_rl:
			// A new popup is built on every tap. Its item clicks only dismiss it, so the type
			// change is read from Common in onDismiss.
			popSelectWindow = new PopSelectWindow(SideMoreList.this, itemsOnClick);
			area_text_1.setBackgroundResource(R.drawable.btn_arrow_up);
			popSelectWindow.showAsDropDown(type_title_rl);
			popSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Example: the applied type is 1 and Common now holds 3. The title switches to
					// the activity text, the activity fragment is shown, and
					// PopActivityFragment.myHandler receives message 0.
					if(bookOrLibOrActivity != Common.bookOrLibOrActivity){
						setTitle();
						setTabSelection(Common.bookOrLibOrActivity);
						bookOrLibOrActivity = Common.bookOrLibOrActivity;
						// A tab shown again reloads if the area or distance changed while it was hidden.
						Handler shown = Common.bookOrLibOrActivity == 1 ? PopInlibraryFragment.myHandler
								: Common.bookOrLibOrActivity == 2 ? PopBookFragment.myHandler : PopActivityFragment.myHandler;
						if(shown != null){
							shown.sendEmptyMessage(0);
						}
					}
					// The arrow is reset whether or not the type changed.
					area_text_1.setBackgroundResource(R.drawable.btn_arrow_down);
				}
			});
			break;
		case R.id.side_more_distance_rl:
				// The same popup object is reused on later taps, and its dismiss listener is
				// replaced each time.
				if(areaList != null){
					area_text.setBackgroundResource(R.drawable.btn_arrow_up);
					selectCityDistanceWindow.showAsDropDown(distance_select);
					selectCityDistanceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							side_more_distance.setText(distance_text);
							area_text.setBackgroundResource(R.drawable.btn_arrow_down);
							// Message 0 goes to the handler of the current tab; a type outside 1
							// to 3 sends nothing.
							Message msg = new Message();
							msg.what = 0;
							if(Common.bookOrLibOrActivity == 1){
								PopInlibraryFragment.myHandler.sendMessage(msg);
							}else if(Common.bookOrLibOrActivity == 2){
								PopBookFragment.myHandler.sendMessage(msg);
							}else if(Common.bookOrLibOrActivity == 3){
								PopActivityFragment.myHandler.sendMessage(msg);
							}
						}
					});
				}else{
					new GetDistrictTask().execute();
				}
			break;
		case R.id.more_list_map_button:
			Intent intent = new Intent(SideMoreList.this, SideMap.class);
			startActivity(intent);
			break;
		case R.id.side_more_positon:
			  
			  // The action string passed here matches the receiver's filter, so the location
			  // result arrives in SideMoreBroadcastReceiver.onReceive.
			  location.startLocation("SideMoreActvity");
			  side_more_position_text.setText("定位中...");
			  break;
		default:
			break;
		}
	}
	
	//实现自己的事件 
  	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
  	  @Override
  	  public void onClick(View view) {
  		  popSelectWindow.dismiss();
  	  }
  	};
  	
  	//实现自己的事件 
  	private View.OnClickListener popOnClick = new View.OnClickListener(){
  	  @Override
  	  public void onClick(View view) {
  		selectCityDistanceWindow.dismiss();
  	  }
  	};
  	
	/**
	 * Only fragments that were created get hidden; a null field means that tab was never added.
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction){
		if(bookFm != null){
			transaction.hide(bookFm);
		}
		if(libFm != null){
			transaction.hide(libFm);
		}
		if(activityFm != null){
			transaction.hide(activityFm);
		}
	}
	
	/**
	 * Queues a hide of every existing fragment and then, for the chosen index, either adds a new
	 * fragment or shows the existing one. The isVisible check runs before the queued hide takes
	 * effect. So reselecting the tab already on screen (for example after a location result) adds
	 * a fresh instance, while the old one stays in the container hidden. Any other index just
	 * hides everything.
	 */
	public void setTabSelection(int index){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch(index){
			case 1:
				if(libFm == null){
					libFm = new PopInlibraryFragment();
					transaction.add(R.id.side_more_content, libFm);
				}else{
					if(libFm.isVisible()){
						libFm = new PopInlibraryFragment();
						transaction.add(R.id.side_more_content, libFm);
					}
					transaction.show(libFm);
				}
				break;
			case 2:
				if(bookFm == null){
					bookFm = new PopBookFragment();
					transaction.add(R.id.side_more_content, bookFm);
				}else{
					if(bookFm.isVisible()){
						bookFm = new PopBookFragment();
						transaction.add(R.id.side_more_content, bookFm);
					}
					transaction.show(bookFm);
				}
				break;
			case 3:
				if(activityFm == null){
					activityFm = new PopActivityFragment();
					transaction.add(R.id.side_more_content, activityFm);
				}else{
					if(activityFm.isVisible()){
						activityFm = new PopActivityFragment();
						transaction.add(R.id.side_more_content, activityFm);
					}
					transaction.show(activityFm);
				}
				break;
		}
		// commit schedules the transaction on the main thread rather than applying it immediately.
		transaction.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Timing starts here and is paired with the end call in onPause.
		WorkbenchUtiles.youMentTimeBegin(this);
		// Area and distance are compared by value with the snapshots.
		if(bookOrLibOrActivity != Common.bookOrLibOrActivity || 
			!TextUtils.equals(recordUserPosition, userPosition) || !TextUtils.equals(recordDistance, distance)){
			// Rebuilding the tab and then retaking all three snapshots keeps later resumes from
			// reloading again without a new change.
			setTitle();
			setTabSelection(Common.bookOrLibOrActivity);
			bookOrLibOrActivity = Common.bookOrLibOrActivity;
			recordUserPosition = userPosition;
			recordDistance = distance;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps the registration from onCreate balanced.
		unregisterReceiver(broadcase);
		super.onDestroy();
	}
	
	/**
	 *  获取地区列表
	 */
	class GetDistrictTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			// The request is built from Common.areaId at run time, not from userPosition.
			String path = "https://api.reader.example/Area/District/GetDistrictList/" + Common.areaId;
			return HttpUtils.getHttp(SideMoreList.this, path, 600L);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result or a code other than 200 leaves areaList null, so the next tap on
			// the distance row retries.
			if(!TextUtils.isEmpty(result)){
				JSONObject json = JSON.parseObject(result);
				if(json.getIntValue("iResultCode") == 200){
					areaList = JSON.parseArray(json.getString("oResultContent"), AreaBean.class);
					// popOnClick only dismisses this popup, so its dismiss listener, set in
					// onClick, does the label update and reload.
					selectCityDistanceWindow = new SelectCityDistanceWindow(SideMoreList.this, popOnClick, areaList, 1);
				}
			}
		}
	}
	
	/**
	 * Receiver instance created in onCreate and unregistered in onDestroy.
	 */
	SideMoreBroadcastReceiver broadcase;
	/***
	 * 广播接受类
	 * 
	 */
	class SideMoreBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//判断Action
			if(intent.getAction().equals("SideMoreActvity"))
			{
				Log.e(TAG, "-----in SideMoreBroadcastReceiver");
				// On success the address label is refreshed and the current tab is reselected so
				// its list reloads. On failure the toast and retry text appear only when
				// Common.cityName is empty; otherwise the label keeps its in-progress text.
				if(intent.getStringExtra("result").equals("succeed"))
				{
					Log.e(TAG, "-----------------定位返回成功");
					side_more_position_text.setText(Common.adressName);
					setTabSelection(Common.bookOrLibOrActivity);
				}
				else{
					if (TextUtils.isEmpty(Common.cityName)) {
						ToastUtils.show(SideMoreList.this, "定位失败");
						side_more_position_text.setText("定位失败,请重试");
					}
				}
				
			}
		}
		
	}
}

/*
 * Shows a city picker: hot cities first, then all cities sorted by pinyin initial, with a letter
 * index bar, a search box and an optional located-city row. Start-up runs a two-step load. Hot
 * cities come from the "TopCities" preference or a request, then the full list comes from
 * "AreaList" or a request, and each response is cached in the "login" preferences on success;
 * getAreaCity then builds the adapter. When the isLoca switch is on, a location result arrives by
 * broadcast and the city name is turned into an area id by a second request. Picking a city sets
 * Common.areaId and Common.cityName, saves them and returns a result chosen by the "type" extra
 * and Common.recFlag.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.company.employee.activity.QiyeMainActivity;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.JsonParserSide;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.my.PersonInformation;
import com.veltanix.reader.adapter.ChooseCityAdapter;
import com.veltanix.utils.MyLetterListView;
import com.veltanix.utils.MyLetterListView.OnTouchingLetterChangedListener;
import com.veltanix.utils.SelectCityLocationUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.more.RecommendCityActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SelectCityLocationActivity extends Activity implements
		OnScrollListener {
	private final String TAG = "SelectCityLocationActivity";
	private ChooseCityAdapter chooseCityAdapter;
	private EditText search_city_edittext;
	private ListView city_list_view;
	private TextView loaction_now_textview;
	private MyLetterListView myletter_listview;
	private RelativeLayout search_city_rl, loaction_rl;

	private Button back_btn;

	private TextView txtOverlay;
	private WindowManager windowManager;

	/**
	 * Used only to post DisapearThread after a delay and to cancel it.
	 */
	private Handler handler;
	private DisapearThread disapearThread;

	/**
	 * Last state reported by onScrollStateChanged; DisapearThread reads it so the overlay hides
	 * only while the list is at rest.
	 */
	private int scrollState;

	/**
	 * Created and registered only when the isLoca switch is on.
	 */
	private SelectCityBroadcastReceiver broadcase;
	/**
	 * Name and area id of the located city, filled by the receiver and by GetAreaIdTask; the
	 * location row refuses taps while the id is still null.
	 */
	private String selectCityCityName;
	private String selectCityAreaId;
	private SelectCityLocationUtils location;

	private String[] stringArr3 = new String[] {};

	/**
	 * Filled in getAreaCity: the full pinyin of each city name, the distinct first letters in
	 * order of first appearance, a pinyin-to-name map and the index labels copied into stringArr3.
	 */
	private ArrayList arrayList = new ArrayList();
	private ArrayList arrayList2 = new ArrayList();
	private ArrayList arrayList3 = new ArrayList();
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * "-1" matches no type branch, so both click handlers fall through to their default branch.
	 */
	private String type = "-1";
	/**
	 * Regular cities only, sorted by initial; search filtering and the letter jump index into this
	 * list.
	 */
	private ArrayList<City> newCityList = new ArrayList<City>();
	/**
	 * Everything in display order: hot entries first, then the sorted regular cities. onScroll
	 * reads overlay labels from it by list position, so that order must match what the adapter
	 * shows.
	 */
	private ArrayList<City> allCityList = new ArrayList<City>();
	private SharedPreferences loginSp;
	private Toast mToast;
	/**
	 * Parsed area list; getAreaCity shows an error toast when it is null.
	 */
	private ArrayList<HashMap<String, String>> cityList;
	/**
	 * Hot cities. Its size is the position where regular cities start, and the letter jump, the
	 * overlay and the adapter all use it as an offset.
	 */
	private ArrayList<HashMap<String, String>> allcityLastList = new ArrayList<HashMap<String, String>>();
	/**
	 * True while the search box holds text; the scroll callbacks then skip overlay work, because
	 * the filtered list's positions no longer line up with allCityList.
	 */
	private boolean isChange = false;
	private TextView sel_title;
	BaseApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_location_layout);
		mApp = (BaseApp) getApplication();
		back_btn = (Button) findViewById(R.id.back_btn);
		search_city_edittext = (EditText) findViewById(R.id.search_city_edittext);
		loaction_now_textview = (TextView) findViewById(R.id.loaction_now_textview);
		city_list_view = (ListView) findViewById(R.id.city_list_view);
		myletter_listview = (MyLetterListView) findViewById(R.id.myletter_listview);
		search_city_rl = (RelativeLayout) findViewById(R.id.search_city_rl);
		loaction_rl = (RelativeLayout) findViewById(R.id.loaction_rl);
		sel_title = (TextView) findViewById(R.id.sel_title);

		myletter_listview
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		handler = new Handler();
		// Inflated without a parent because it is attached straight to the window below, floating
		// above the layout.
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.popup_char, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		// Not touchable and not focusable, so the overlay never takes touches from the list or
		// focus from the search box.
		LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The view added here must be removed in onDestroy, or the window leaks when the activity
		// goes away.
		windowManager.addView(txtOverlay, lp);
		disapearThread = new DisapearThread();
		back_btn.setOnClickListener(new mOnClickListener());
		loaction_rl.setOnClickListener(new mOnClickListener());
		loginSp = getSharedPreferences("login", 0);
		SharedPreferences sp = BaseApp.sp;
		boolean isLoca = sp.getBoolean("isLoca", false);// 定位广播是否监控的开关
		// With the switch off, the location row is hidden and no receiver or location request is
		// set up.
		if (!isLoca) {
			loaction_rl.setVisibility(View.GONE);
		} else {
			broadcase = new SelectCityBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			// This action string must match the one given to startLocation below and the one
			// checked in SelectCityBroadcastReceiver.
			filter.addAction("SelectCityActvity");
			registerReceiver(broadcase, filter);
			location = new SelectCityLocationUtils(SelectCityLocationActivity.this);
			location.setmCoorType("bd09ll");
			location.startLocation("SelectCityActvity");
		}

		// The type extra picks which branch the click handlers take and so which result code the
		// caller gets.
		if (getIntent().getStringExtra("type") != null)
			type = getIntent().getStringExtra("type");
		city_list_view.setOnItemClickListener(new mOnItemClickListener());
		city_list_view.setOnScrollListener(this);

		search_city_edittext.addTextChangedListener(new mTextWatcher());

		search_city_edittext.setOnFocusChangeListener(new fOnClickListener());

		city_list_view.setSelector(R.drawable.bg_white_select);
		// A cached hot list is parsed at once; otherwise GetTopCities fetches it and then calls
		// getTopCities itself, so both paths continue the same load chain.
		if (loginSp.getString("TopCities", null) != null) {
			allcityLastList = JsonParserSide.getCityList(loginSp.getString(
					"TopCities", null));
			getTopCities();
		} else {
			new GetTopCities().execute();
		}

	}

	/**
	 * Handles a tap on a city row. The branches are checked in order, Common.recFlag first and
	 * then type, and each reads the City at that position from the adapter. Result codes are 4 for
	 * type 4, 5 for type 3, 6 for type 6 and 1 otherwise. Only types 3 and 6 put cityName and
	 * areaId extras in the result.
	 */
	private class mOnItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Common.closeKeyboard(SelectCityLocationActivity.this);
			Log.i(TAG, "selCity type = " + type);
			// recFlag is cleared before finishing, so the next opening of this screen falls
			// through to the type branches.
			if (Common.recFlag) {
				Intent aintent = new Intent(SelectCityLocationActivity.this,
						RecommendCityActivity.class);
				aintent.putExtra("city", ((City) chooseCityAdapter.getItem(position)).name);
				aintent.putExtra("id", ((City) chooseCityAdapter.getItem(position)).Id);
				setResult(1, aintent);

				Common.recFlag = false;
				finish();
			} else if (type.equals("5")) {
				Intent intent = new Intent();
				intent.putExtra("city", ((City) chooseCityAdapter.getItem(position)).name);
				setResult(1, intent);
				finish();
			} else if (type.equals("4")) {
				Common.areaId = ((City) chooseCityAdapter.getItem(position)).Id;
				Common.cityName = ((City) chooseCityAdapter.getItem(position)).name;
				Log.i(TAG, "areaId = " + Common.areaId);
				Common.isRefreshSide = true;
                loginSp.edit().putString("cityName", Common.cityName)
				.putString("areaId", Common.areaId).commit();
				
				// The component named in a result intent is not started; the caller only receives
				// the code and any extras.
				Intent intent = new Intent(SelectCityLocationActivity.this,
						MainActivity.class);
				setResult(4, intent);
				finish();
			} else if (type.equals("3")) {// 缓存选择的地区
				Common.areaId = ((City) chooseCityAdapter.getItem(position)).Id;
				Common.cityName = ((City) chooseCityAdapter.getItem(position)).name;
				Log.i(TAG, "areaId = " + Common.areaId);
				Common.isRefreshSide = true;
                
                loginSp.edit().putString("cityName", Common.cityName)
				.putString("areaId", Common.areaId).commit();
				
				Intent intent = new Intent(SelectCityLocationActivity.this,
						MainActivity.class);
				intent.putExtra("cityName",
						((City) chooseCityAdapter.getItem(position)).name);
				intent.putExtra("areaId", ((City) chooseCityAdapter.getItem(position)).Id);
				setResult(5, intent);
				finish();
			} else if (type.equals("6")) {
				Common.areaId = ((City) chooseCityAdapter.getItem(position)).Id;
				Common.cityName = ((City) chooseCityAdapter.getItem(position)).name;
                
				loginSp.edit().putString("cityName", Common.cityName)
				.putString("areaId", Common.areaId).commit();
				Common.isRefreshSide = true;
				Intent intent = new Intent(SelectCityLocationActivity.this,
						PersonInformation.class);
				intent.putExtra("cityName",
						((City) chooseCityAdapter.getItem(position)).name);
				intent.putExtra("areaId", ((City) chooseCityAdapter.getItem(position)).Id);
				setResult(6, intent);
				finish();
			} else if (type.equals("1")) {
				Common.areaId = ((City) chooseCityAdapter.getItem(position)).Id;
				Common.cityName = ((City) chooseCityAdapter.getItem(position)).name;
				Log.i(TAG, "areaId = " + Common.areaId);
				loginSp.edit().putString("cityName", Common.cityName)
						.putString("areaId", Common.areaId).commit();
				Intent intent = new Intent(SelectCityLocationActivity.this,
						MainActivity.class);
				intent.putExtra("cityName",
						((City) chooseCityAdapter.getItem(position)).name);
				intent.putExtra("areaId", ((City) chooseCityAdapter.getItem(position)).Id);
				setResult(1, intent);
				// When both card id and user key exist, finishing waits for SaveLongResidenceTask.
				// The result was already set, so the caller gets it however that request ends.
				if(mApp.getCardId() != null && mApp.getUserKey() != null){
					String url = "https://api.city-service.example/Area/SaveLongResidence/"
							+ mApp.getCardId() + "/"
							+ mApp.getUserKey() + "/" + Common.areaId
							+ "/" + Common.cityName;
					new SaveLongResidenceTask(url).execute();
				} else {
					finish();
				}
			} else if (type.equals("8")) {
				Common.areaId = ((City) chooseCityAdapter.getItem(position)).Id;
				Common.cityName = ((City) chooseCityAdapter.getItem(position)).name;
				Log.i(TAG, "areaId = " + Common.areaId);
				loginSp.edit().putString("cityName", Common.cityName)
						.putString("areaId", Common.areaId).commit();
				Intent intent = new Intent(SelectCityLocationActivity.this,
						QiyeMainActivity.class);
				Common.isRefreshSide = true;
				setResult(1, intent);
				finish();
			} else {
				Common.areaId = ((City) chooseCityAdapter.getItem(position)).Id;
				Common.cityName = ((City) chooseCityAdapter.getItem(position)).name;
				Log.i(TAG, "areaId = " + Common.areaId);
				// gotoForum 1 opens MainActivity and 3 opens EmployeeLogin; any other value only
				// returns result 1 with no data.
				int gotoForum = getIntent().getIntExtra("gotoForum", 0);
				loginSp.edit().putString("cityName", Common.cityName)
						.putString("areaId", Common.areaId).commit();

				if (gotoForum == 1) {
					Intent intent = new Intent(SelectCityLocationActivity.this,
							MainActivity.class);
					startActivity(intent);
				} else if (gotoForum == 3) {// 企业版
					Intent intent = new Intent(SelectCityLocationActivity.this,
							EmployeeLogin.class);
					startActivity(intent);
				}
				WelcomeActivity.loginShowBack = false;
				setResult(1);
				finish();
			}
		}
	}

	/**
	 * Clears the hint while the search box has focus and restores it when focus leaves, for
	 * example after lostFocusable moves focus to the title.
	 */
	private class fOnClickListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				search_city_edittext.setHint("");
			} else {
				search_city_edittext.setHint("输入城市名或者首字母");
			}
		}

	}

	private class mTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			myletter_listview.setVisibility(View.VISIBLE);
			txtOverlay.setVisibility(View.INVISIBLE);
			isChange = true;
			// onTextChanged runs before this method, so when the text becomes empty, the filtered
			// list it just built is replaced by the full list and overlay updates resume.
			if (TextUtils.isEmpty(s.toString()) && chooseCityAdapter != null) {
				chooseCityAdapter.setcList(allCityList);
				city_list_view.setAdapter(chooseCityAdapter);
				txtOverlay.setVisibility(View.VISIBLE);
				isChange = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			// The index bar is hidden while typing, because letter jumps use positions in the full
			// list.
			myletter_listview.setVisibility(View.GONE);
			if (chooseCityAdapter != null) {
				ArrayList<City> clist = new ArrayList<City>();
				// Two passes: name substring first, then initial. A city matching both is added
				// twice. Because py here is a single letter, the second pass matches only when the
				// input is that letter, e.g. typing "b" adds every city with initial b.
				for (int i = 0; i < newCityList.size(); i++) {
					if (newCityList.get(i).name.contains(str)) {
						clist.add(newCityList.get(i));
					}
				}
				for (int i = 0; i < newCityList.size(); i++) {
					if (newCityList.get(i).py.contains(str)) {
						clist.add(newCityList.get(i));
					}
				}
				// Bubble sort on the first letter of py. The strict comparison never swaps equal
				// letters, so cities sharing an initial keep their match order.
				for (int i = 0; i < clist.size(); i++) { // 泡沫法排序
					for (int j = 0; j < clist.size() - i - 1; j++) {
						City c = clist.get(j);
						City cc = clist.get(j + 1);
						if (c.py.charAt(0) > cc.py.charAt(0)) {
							City ccc = clist.get(j);
							clist.set(j, clist.get(j + 1));
							clist.set(j + 1, ccc);
						}
					}
				}
				chooseCityAdapter.setcList(clist);
				// Setting the adapter again redraws the list from its top.
				city_list_view.setAdapter(chooseCityAdapter);
			}
		}

	}

	/**
	 * Handles the back button and a tap on the located-city row.
	 */
	private class mOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// When loginShowBack is set, onBackPressed sends the user to WelcomeActivity
				// instead of just closing this screen.
				if (WelcomeActivity.loginShowBack) {
					onBackPressed();
				} else {
					finish();
				}
				break;
			case R.id.loaction_rl:
				// selectCityAreaId stays null until GetAreaIdTask succeeds, so a shown city name
				// whose id never resolved still gets the toast.
				if (loaction_now_textview.getText().toString().equals("定位失败") || selectCityAreaId == null) {
					ToastUtils.show(SelectCityLocationActivity.this, "定位城市失败，请选择列表中的城市");
				} else {
					// Same branch order and result codes as the row handler, using the located
					// name and id instead of a list row.
					if (Common.recFlag) {
						Intent aintent = new Intent(
								SelectCityLocationActivity.this,
								RecommendCityActivity.class);
						aintent.putExtra("city", selectCityCityName);
						aintent.putExtra("id", selectCityAreaId);
						setResult(1, aintent);

						Common.recFlag = false;
						finish();
					} else if (type.equals("5")) {
						Intent intent = new Intent();
						intent.putExtra("city", selectCityCityName);
						setResult(1, intent);
						finish();
					} else if (type.equals("4")) {
						Common.areaId = selectCityAreaId;
						Common.cityName = selectCityCityName;
						Log.i(TAG, "areaId = " + Common.areaId);
						Common.isRefreshSide = true;
						
						loginSp.edit().putString("cityName", Common.cityName)
						.putString("areaId", Common.areaId).commit();
						
						Intent intent = new Intent(
								SelectCityLocationActivity.this,
								MainActivity.class);
						setResult(4, intent);
						finish();
					} else if (type.equals("3")) { // 缓存选择的地区
						Common.areaId = selectCityAreaId;
						Common.cityName = selectCityCityName;
						Log.i(TAG, "areaId = " + Common.areaId);
						Common.isRefreshSide = true;
						
						loginSp.edit().putString("cityName", Common.cityName)
						.putString("areaId", Common.areaId).commit();
						
						Intent intent = new Intent(
								SelectCityLocationActivity.this,
								MainActivity.class);
						intent.putExtra("cityName", selectCityCityName);
						intent.putExtra("areaId", selectCityAreaId);
						setResult(5, intent);
						finish();
					} else if (type.equals("6")) {
						Common.areaId = selectCityAreaId;
						Common.cityName = selectCityCityName;
						Log.i(TAG, "areaId = " + Common.areaId);
						Common.isRefreshSide = true;
						
						loginSp.edit().putString("cityName", Common.cityName)
						.putString("areaId", Common.areaId).commit();
						
						Intent intent = new Intent(
								SelectCityLocationActivity.this,
								PersonInformation.class);
						intent.putExtra("cityName", selectCityCityName);
						intent.putExtra("areaId", selectCityAreaId);
						setResult(6, intent);
						finish();
					} else if (type.equals("1")) {
						Common.areaId = selectCityAreaId;
						Common.cityName = selectCityCityName;
						Log.i(TAG, "areaId = " + Common.areaId);

						loginSp.edit().putString("cityName", Common.cityName)
								.putString("areaId", Common.areaId).commit();

						Intent intent = new Intent(
								SelectCityLocationActivity.this,
								MainActivity.class);
						setResult(1, intent);
						
						if(mApp.getCardId() != null && mApp.getUserKey() != null){
							String url = "https://api.city-service.example/Area/SaveLongResidence/"
									+ mApp.getCardId() + "/"
									+ mApp.getUserKey() + "/" + Common.areaId
									+ "/" + Common.cityName;
							new SaveLongResidenceTask(url).execute();
						} else {
							finish();
						}
					} else if (type.equals("8")) {
						Common.areaId = selectCityAreaId;
						Common.cityName = selectCityCityName;
						Log.i(TAG, "areaId = " + Common.areaId);
						loginSp.edit().putString("cityName", Common.cityName)
								.putString("areaId", Common.areaId).commit();

						Intent intent = new Intent(
								SelectCityLocationActivity.this,
								QiyeMainActivity.class);
						Common.isRefreshSide = true;
						setResult(1, intent);
						finish();
					} else {
						Common.areaId = selectCityAreaId;
						Common.cityName = selectCityCityName;
						Log.i(TAG, "areaId = " + Common.areaId);
						loginSp.edit().putString("cityName", Common.cityName)
								.putString("areaId", Common.areaId).commit();

						Intent intent = new Intent(
								SelectCityLocationActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
				break;
			}
		}
	}

	/**
	 * One list entry. py holds the one-letter pinyin initial for regular cities and the hot-city
	 * label for hot entries. Id is the area id text from the parsed list.
	 */
	public class City implements Serializable {
		public String name;
		public String py;
		public String Id;
	}

	/**
	 * Posted 1500 ms after scrolling settles. It hides the overlay only if the list is still idle,
	 * so a scroll started during the delay keeps the letter visible.
	 */
	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Jumps the list to the first regular city at or after the touched index letter.
	 */
	public class LetterListViewListener implements
			OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			Log.e("=====s=====", "===========" + s);
			// Counts regular cities whose initial code is below the code of s plus 32; the 32 maps
			// an uppercase letter to its lowercase code. For "C": 67 + 32 = 99, so initials a (97)
			// and b (98) are counted. This relies on newCityList being sorted by lowercase
			// one-letter initials.
			int num = 0;
			for (int i = 0; i < newCityList.size(); i++) {
				// "a" always gives 0, the first regular city.
				if ((("a").equals(s))) {
					num = 0;
				} else {
					if (character2ASCII(newCityList.get(i).py) < character2ASCII(s) + 32) {
						num++;
					}
				}
			}
			isChange = false;
			// Skips past the hot entries: with 10 hot cities and 25 cities before "C", the list
			// jumps to position 35. Clearing isChange lets overlay updates run again.
			city_list_view.setSelectionFromTop(allcityLastList.size() + num, 0);
		}
	}

	/**
	 * Keeps characters up to code 128 and replaces each higher one with the first letter of its
	 * first reading from pinyin4j's default format, e.g. "北京" gives "bj". Returns null if pinyin4j
	 * reports a bad format combination.
	 */
	public String converterToPinYin(String chinese) {
		String pinyinString = "";
		char[] charArray = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		try {
			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] > 128) {
					pinyinString += PinyinHelper.toHanyuPinyinStringArray(
							charArray[i], defaultFormat)[0].charAt(0);
				} else {
					pinyinString += charArray[i];
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			return null;
		}
		return pinyinString;
	}

	/**
	 * Appends each character's decimal code and parses the digits as one int: "b" gives 98 and
	 * "bj" gives "98106", i.e. 98106. An empty string, or digits beyond int range such as five
	 * lowercase letters, makes parseInt throw NumberFormatException. Callers here pass a city's
	 * one-letter initial and the touched index label.
	 */
	public static int character2ASCII(String character) {
		char[] temp = character.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char current : temp) {
			sb.append((int) current);
		}
		String ASCIIcode = sb.toString();
		return Integer.parseInt(ASCIIcode);
	}

	class SelectCityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("-----注册成功");
			if (intent.getAction().equals("SelectCityActvity")) {
				Log.e(TAG, "-----in SideBroadcastReceiver");
				// The broadcast must carry a "result" extra; the code calls equals on it directly.
				if (intent.getStringExtra("result").equals("succeed")) {
					Log.e(TAG, "-----------------定位返回成功");
					selectCityCityName = intent.getStringExtra("cityName");
					loaction_now_textview.setText(selectCityCityName); // 反地理编码 返回市名
					// The name is shown at once, while the area id is filled later by
					// GetAreaIdTask; until then row taps only toast.
					new GetAreaIdTask(selectCityCityName).execute();
				} else {
					// A failure overwrites the row text only when no city has been chosen before.
					if (TextUtils.isEmpty(Common.cityName)) {
						Log.e(TAG, "-----------------定位返回失败");
						loaction_now_textview.setText("定位失败");
					}
				}
			}
		}

	}

	/**
	 * Looks up the area id for the located city name and stores it in selectCityAreaId on success.
	 */
	class GetAreaIdTask extends AsyncTask<Void, Void, String> {
		private String cityName;

		public GetAreaIdTask(String cityName) {
			this.cityName = cityName;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.city-service.example/Area/GetAreaIdByCityName/" + cityName);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty response leaves the id null and the row still shows the name, so taps keep
			// showing the failure toast.
			if (TextUtils.isEmpty(result)) {
				System.out.print("--获取地区ID失败--");
			} else {
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					JSONObject obj = json.getJSONObject("oResultContent");
					// fastjson's getIntValue returns 0 when AreaId is absent, which would store
					// "0".
					selectCityAreaId = String.valueOf(obj.getIntValue("AreaId"));
				} else if (json.getIntValue("iResultCode") == 1021) {
					loaction_now_textview.setText("定位失败");
				} else {
					loaction_now_textview.setText("定位失败");
				}
			}
		}
	}

	/**
	 * Overwrites the file with the message bytes in the platform default charset; exceptions are
	 * printed and swallowed.
	 */
	public void writeFileSdcard(String fileName, String message) {
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String readFileData(String fileName) {
		String result = "";
		try {
			// Sizes the buffer from available() and reads once; returns "" when opening or reading
			// throws.
			FileInputStream fin = new FileInputStream(new File(fileName));
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			fin.close();
			String content = new String(buffer);
			System.out.println(content);
			result = content;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fetches the hot cities. On code 200 it caches the raw response under "TopCities" so later
	 * openings skip the request, then continues the chain. On an empty or failed response it only
	 * toasts, so the full city list is not loaded either.
	 */
	class GetTopCities extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtils.getHttp(SelectCityLocationActivity.this,
					"https://api.city-service.example/Area/GetTopCities/0", 600L);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "topcities = " + result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(SelectCityLocationActivity.this, "获取热门城市失败");
			} else {
				JSONObject jsonObject = JSON.parseObject(result);
				if (jsonObject.getIntValue("iResultCode") == 200) {
					loginSp.edit().putString("TopCities", result).commit();
					allcityLastList = JsonParserSide.getCityList(result);
					getTopCities();
				} else {
					ToastUtils.show(SelectCityLocationActivity.this,
							jsonObject.getString("sResultMsgCN"));
				}
			}
		}
	};

	/**
	 * Appends hot entries, labelled with the hot-city text, to allCityList, then loads the area
	 * list from cache or by request. A null hot list adds nothing but still moves on to the areas.
	 */
	private void getTopCities() {
		if (allcityLastList != null) {
			for (int i = 0; i < allcityLastList.size(); i++) {
				City c = new City();
				c.name = allcityLastList.get(i).get("city");
				c.Id = allcityLastList.get(i).get("areaId");
				c.py = "热门城市";
				Log.e("=======name==", "=======" + c.name);
				allCityList.add(c);
			}
		}
		if (loginSp.getString("AreaList", null) != null) {
			cityList = JsonParserSide.getCityList(loginSp.getString("AreaList",
					null));
			getAreaCity();
		} else {
			new GetAreaList().execute();
		}
	}

	/**
	 * Fetches all areas; on code 200 it caches the raw response under "AreaList" before building
	 * the list.
	 */
	class GetAreaList extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.city-service.example/Area/GetAreaList/0");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "cities list = " + result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(SelectCityLocationActivity.this, "获取城市列表失败");
			} else {
				JSONObject jsonObject = JSON.parseObject(result);
				if (jsonObject.getIntValue("iResultCode") == 200) {
					loginSp.edit().putString("AreaList", result).commit();
					cityList = JsonParserSide.getCityList(result);
					getAreaCity();
				} else {
					ToastUtils.show(SelectCityLocationActivity.this,
							jsonObject.getString("sResultMsgCN"));
				}
			}
		}
	}

	/**
	 * Turns cityList into the sorted regular entries and the adapter. newCityList is cleared
	 * first; allCityList is not, so it keeps the hot entries added before.
	 */
	private void getAreaCity() {
		newCityList.clear();
		if (cityList != null) {
			for (int i = 0; i < cityList.size(); i++) {
				City c = new City();
				c.name = cityList.get(i).get("city");
				c.Id = cityList.get(i).get("areaId");
				// Only the first character is converted, so py is a single letter, or the
				// character itself when it is ASCII.
				c.py = converterToPinYin(cityList.get(i).get("city").substring(0, 1));
				newCityList.add(c);
			}
			// An empty list creates no adapter, so the search watcher skips filtering.
			if (cityList.size() > 0) {
				chooseCityAdapter = new ChooseCityAdapter(
						SelectCityLocationActivity.this, allCityList, cityList,
						allcityLastList.size());
				city_list_view.setAdapter(chooseCityAdapter);
				chooseCityAdapter.notifyDataSetChanged();

				// For each city, arrayList3 gets "#" followed by every letter seen so far. With
				// cities "bj" then "sh" it holds #, B, #, B, S.
				for (int i = 0; i < cityList.size(); i++) {
					String pinyin = converterToPinYin(cityList.get(i).get("city"));
					arrayList.add(pinyin);
					if (!arrayList2.contains(pinyin.substring(0, 1)))
						arrayList2.add(pinyin.substring(0, 1));
					map.put(pinyin, cityList.get(i).get("city"));

					arrayList3.add("#");
					for (int j = 0; j < arrayList2.size(); j++) {
						String key = (String) arrayList2.get(j);
						arrayList3.add(key.toUpperCase());
					}
					stringArr3 = (String[]) arrayList3
							.toArray(stringArr3);
				}
				// Same stable bubble sort as the search filter, by first letter of py.
				for (int i = 0; i < newCityList.size(); i++) { // 泡沫法排序
					for (int j = 0; j < newCityList.size() - i - 1; j++) {
						City c = newCityList.get(j);
						City cc = newCityList.get(j + 1);
						if (c.py.charAt(0) > cc.py.charAt(0)) {
							City ccc = newCityList.get(j);
							newCityList.set(j, newCityList.get(j + 1));
							newCityList.set(j + 1, ccc);
						}
					}
				}

				// Sorted cities go after the hot entries, so a regular city's position in
				// allCityList is the hot count plus its index in newCityList. The letter jump and
				// onScroll rely on this.
				for (int i = 0; i < newCityList.size(); i++) {
					allCityList.add(newCityList.get(i));
				}
			}
		} else {
			ToastUtils.show(SelectCityLocationActivity.this, "请求错误！");
		}
	}

	@Override
	public void onBackPressed() {
		// From the login flow, returns to WelcomeActivity with CLEAR_TOP and sets
		// clostAllActivity; otherwise just closes.
		if (WelcomeActivity.loginShowBack) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			WelcomeActivity.clostAllActivity = true;
			startActivity(intent);
		} else {
			finish();
		}
	}

	/**
	 * An Activity only gets touches that no view consumed, i.e. taps on blank areas.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 当点击空白位置要对操作处理
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_city_edittext.getWindowToken(), 0);
		lostFocusable();
		return super.onTouchEvent(event);
	}

	/**
	 * Moving focus to the title takes it from the search box, which makes fOnClickListener restore
	 * the hint.
	 */
	private void lostFocusable() {
		sel_title.setFocusable(true);
		sel_title.setFocusableInTouchMode(true);
		sel_title.requestFocusFromTouch();
		search_city_edittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Reuses one Toast so rapid calls replace its text instead of queueing new toasts.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the end calls in onPause using the same string resource; keep the two in
		// step.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng52));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng52));
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!isChange) {
			// Positions up to the hot count show no letter. Otherwise the label is the py of the
			// entry at that position, e.g. with 10 hot cities and first visible 12, it is
			// allCityList entry 12.
			if (newCityList.size() == 0 || firstVisibleItem <= allcityLastList.size()) {
				txtOverlay.setVisibility(View.INVISIBLE);
			} else {
				txtOverlay.setVisibility(View.VISIBLE);
				txtOverlay.setText("" + allCityList.get(firstVisibleItem).py);
			}
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// Removing before posting keeps only one hide pending.
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1500);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored before the isChange check, so DisapearThread sees the current state even during a
		// search.
		this.scrollState = scrollState;
		if (!isChange) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1500);
			} else {
				txtOverlay.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		txtOverlay.setVisibility(View.INVISIBLE);
		// Pairs with the addView in onCreate, so the floating view leaves with this activity.
		windowManager.removeView(txtOverlay);
	}
	
	/**
	 * Message code that m_Handler treats as hide toast and overlay.
	 */
	private static final int AIRPLAY_MESSAGE_HIDE_TOAST = 1;
	public LocationClient mLocationClient = null;
	
	/**
	 * Saves the chosen city for the logged-in user and finishes the activity in every outcome,
	 * toasting when the response is empty or its code is not 200.
	 */
	class SaveLongResidenceTask extends AsyncTask<Void, Void, String> {
		private String url;

		public SaveLongResidenceTask(String url) {
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(SelectCityLocationActivity.this, "保存所在地失败");
				finish();
				return;
			} 
			JSONObject json = JSON.parseObject(result);
			if (json.getIntValue("iResultCode") == 200) {
				finish();
			} else {
				ToastUtils.show(SelectCityLocationActivity.this, "保存所在地失败");
				finish();
			}
		}
	}
	
	/**
	 * what 1 cancels the toast and hides the overlay; what 0 shows msg.obj, which must be a String
	 * because it is cast.
	 */
	private Handler m_Handler = new Handler() {
		// 此处的handler用来更新UI等到主线程
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AIRPLAY_MESSAGE_HIDE_TOAST: {
				cancelToast();
				txtOverlay.setVisibility(View.INVISIBLE);
			}
				break;
			case 0: {
				String s = (String) msg.obj;
				ToastUtils.show(SelectCityLocationActivity.this, s);
			}
				break;
			default:
				break;
			}
		}
	};
}

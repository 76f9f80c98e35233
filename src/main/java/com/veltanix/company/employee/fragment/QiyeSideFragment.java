/*
 * Shows a location-based screen with three grids: nearby books, libraries and activities for the
 * area in Common.areaId. onActivityCreated does one of three things: loads data at once, starts a
 * location request whose outcome arrives through SideBroadcastReceiver, or opens the city picker.
 * A successful location is turned into an area id by GetAreaIdTask, which then starts
 * GetAllDataTask; a picker result starts GetAllDataTask directly through onActivityResult.
 * GetAllDataTask fetches the area's JSON and hands it to setDatas, which keeps each full list,
 * fills a current-page list and binds the adapters. The "换一组" labels then page through each list
 * in onClick, using index, count and page-count fields that setDatas resets on every load.
 */
package com.veltanix.company.employee.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.company.employee.adapter.QiyeSideActivityAdapter;
import com.veltanix.company.employee.adapter.QiyeSideBookAdapter;
import com.veltanix.company.employee.adapter.QiyeSideLibAdapter;
import com.veltanix.constants.Common;
import com.veltanix.entity.BookInfo;
import com.veltanix.entity.InLibInfo;
import com.veltanix.entity.SideActivityInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.side.BookDetail;
import com.veltanix.reader.activity.side.InLibDetail;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.reader.activity.side.SingleActivity;
import com.veltanix.reader.activity.side.ThemeActivity;
import com.veltanix.utils.BaiDuLocationUtils;
import com.veltanix.utils.CacheUtils;
import com.veltanix.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener for the city label, the location refresh row and the
 * three paging labels, and onClick dispatches on the view id.
 */
public class QiyeSideFragment extends Fragment implements View.OnClickListener {
	private View view;
	public static final String TAG = "SideActivity";
	private BaseApp mApp;
	
	private GridView bookList,libList,activityList;
	/**
	 * The all lists hold everything parsed for the area, while the current lists hold only the
	 * visible page; item-click positions index into the current lists.
	 */
	List<BookInfo> allBookDatas,currentBookDatas;
	List<InLibInfo> allLibDatas,currentLibDatas;
	List<SideActivityInfo> currentActivityDatas, allActivityDatas;
	List<BookInfo> sideBookInfo = new ArrayList<BookInfo>();
	List<InLibInfo> sideLibInfo = new ArrayList<InLibInfo>();
	List<SideActivityInfo> sideActivityInfo = new ArrayList<SideActivityInfo>();
	Intent intent;

	private QiyeSideBookAdapter bookAdapter;
	private QiyeSideLibAdapter libAdapter;
	private QiyeSideActivityAdapter activityAdapter;

	/**
	 * Used as the request code when this fragment opens the city picker, and as the only result
	 * code that onActivityResult reacts to.
	 */
	public static final int RESULT = 0x1;

	private BaiDuLocationUtils location;
	public LocationClient mLocationClient = null;

	private SideBroadcastReceiver broadcase;

	private Button search_btn;
	private RelativeLayout a_navigation_layout, re_top,positon_flush_rl;
	private TextView title, pop_book_bar_text, pop_lib_bar_text, ongoing_activity_bar_text, position_text, side_location_text, not_connected, side_pop_book_more, side_pop_lib_more,
			side_ongoing_activity_more;

	/**
	 * Sizes of the full lists, set in setDatas and used by onClick to bound the last page.
	 */
	private int bookCount,libCount,activityCount;
	private int bookIndex = 1, libIndex = 1, activityIndex = 1;// 首次进入默认为1，换一组后变为2，之后变为3...依次
	/**
	 * Zero means paging is off for that list: books and libraries get a page count only with more
	 * than 5 entries, activities with more than 2.
	 */
	private int bookPageCount = 0, libPageCount = 0, activityPageCount = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.side_layout, container, false);
		mApp = (BaseApp) getActivity().getApplicationContext();
		findViews(view);
		return view;
	}

	private void findViews(View contentView) {

		bookList = (GridView) contentView.findViewById(R.id.book_list);
		libList = (GridView) contentView.findViewById(R.id.lib_list);
		activityList = (GridView) contentView.findViewById(R.id.activity_list);

		contentView.findViewById(R.id.pop_book_bar_logo).setVisibility(View.GONE);
		contentView.findViewById(R.id.pop_lib_bar_logo).setVisibility(View.GONE);
		contentView.findViewById(R.id.ongoing_activity_bar_logo).setVisibility(View.GONE);
		a_navigation_layout = (RelativeLayout) contentView.findViewById(R.id.a_navigation_layout);
		search_btn = (Button) contentView.findViewById(R.id.search_btn);
		a_navigation_layout.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);
		
		re_top = (RelativeLayout) contentView.findViewById(R.id.re_top);
		title = (TextView) contentView.findViewById(R.id.title);
		side_location_text = (TextView) contentView.findViewById(R.id.side_location_text);
		pop_book_bar_text = (TextView) contentView.findViewById(R.id.pop_book_bar_text);
		pop_lib_bar_text = (TextView) contentView.findViewById(R.id.pop_lib_bar_text);
		ongoing_activity_bar_text = (TextView) contentView.findViewById(R.id.ongoing_activity_bar_text);

		pop_book_bar_text.setText("身边的那些好书");
		pop_lib_bar_text.setText("身边的那些有趣图书馆");
		ongoing_activity_bar_text.setText("身边的那些有趣活动");
		
		re_top.setBackgroundResource(R.color.qiye_title_bg);
		title.setTextColor(getResources().getColor(R.color.white));
		side_location_text.setTextColor(getResources().getColor(R.color.white));
		// setCompoundDrawables uses the drawable's own bounds, so they are set to the minimum size
		// first or the arrow would not be drawn at a usable size.
		Drawable nav_up = getResources().getDrawable(R.drawable.arrow_down_white);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		side_location_text.setCompoundDrawables(null, null, nav_up, null);

		position_text = (TextView) contentView.findViewById(R.id.position_text);
		positon_flush_rl = (RelativeLayout) contentView.findViewById(R.id.positon_flush_rl);

		side_pop_book_more = (TextView) contentView.findViewById(R.id.side_pop_book_more);
		side_pop_lib_more = (TextView) contentView.findViewById(R.id.side_pop_lib_more);
		side_ongoing_activity_more = (TextView) contentView.findViewById(R.id.side_ongoing_activity_more);
		not_connected = (TextView) contentView.findViewById(R.id.not_connected);

		side_pop_book_more.setText("换一组");
		side_pop_lib_more.setText("换一组");
		side_ongoing_activity_more.setText("换一组");
		
		// Placeholder texts from Common; they are replaced once location or the city picker
		// reports a city.
		side_location_text.setText(Common.cityName);
		position_text.setText(Common.adressName);

		side_location_text.setOnClickListener(QiyeSideFragment.this);
		positon_flush_rl.setOnClickListener(QiyeSideFragment.this);

		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The clicked position indexes the current page list, not the full list, so the
				// same position gives different books on different pages.
				BookInfo book = currentBookDatas.get(arg2);
				intent = new Intent(getActivity(), BookDetail.class);
				intent.putExtra("bookId", book.getBookId());
				startActivity(intent);
			}
		});

		libList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				InLibInfo lib = currentLibDatas.get(arg2);
				intent = new Intent(getActivity(), InLibDetail.class);
				intent.putExtra("libId", lib.getLibraryId());
				startActivity(intent);
			}
		});

		activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				intent = new Intent();
				SideActivityInfo activity = currentActivityDatas.get(arg2);
				intent.putExtra("activityId", activity.getActivityID());
				intent.putExtra("type", 1);
				// The flag is compared as a string, so any value other than "true" opens
				// ThemeActivity.
				if (activity.getIsSingleActivity().equals("true")) {
					intent.setClass(getActivity(), SingleActivity.class);
				} else {
					intent.setClass(getActivity(), ThemeActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	private void setDatas(String result) {
		// The refresh row is shown only while BaseApp.isLocation is set, which GetAreaIdTask
		// clears on result code 1021.
		if (BaseApp.isLocation) {
			positon_flush_rl.setVisibility(View.VISIBLE);
		} else {
			positon_flush_rl.setVisibility(View.GONE);
		}

		// Every load starts each grid at its first page, so a reload after a city change does not
		// keep the old page position.
		bookIndex = 1;
		libIndex = 1;
		activityIndex = 1;
		bookPageCount = libPageCount = activityPageCount = 0;
		// Both labels start disabled and are re-enabled below only when the list is long enough to
		// page.
		side_pop_book_more.setClickable(false);
		side_pop_lib_more.setClickable(false);

		JSONObject obj = JSON.parseObject(result).getJSONObject("oResultContent");
		allBookDatas = JSON.parseArray(obj.getString("Book"), BookInfo.class);
		bookCount = allBookDatas.size();
		currentBookDatas = new ArrayList<BookInfo>();
		// Example: 2 books show both; 4 or 5 books show the first three, and because bookPageCount
		// stays 0 the label stays disabled.
		if (bookCount <= 3) {
			for (int i = bookIndex - 1; i < bookCount; i++) {
				currentBookDatas.add(allBookDatas.get(i));
			}
			side_pop_book_more.setClickable(false);
		} else {
			// Page count is the ceiling of count / 3: 7 books give 7 / 3 + 1 = 3 pages, and 6
			// books give 6 / 3 = 2.
			if (bookCount > 5) {
				side_pop_book_more.setClickable(true);
				side_pop_book_more.setOnClickListener(QiyeSideFragment.this);
				if (bookCount % 3 == 0) {
					bookPageCount = bookCount / 3;
				} else {
					bookPageCount = bookCount / 3 + 1;
				}
			}
			// bookIndex is 1 here, so the loop runs over positions 0 to 2 and shows the first
			// three books.
			for (int i = bookIndex - 1; i < 3; i++) {
				currentBookDatas.add(allBookDatas.get(i));
			}
		}

		bookAdapter = new QiyeSideBookAdapter(getActivity(), currentBookDatas);
		bookList.setAdapter(bookAdapter);

		// Libraries follow the same rules as books: pages of three, with paging enabled only above
		// five entries.
		allLibDatas = JSON.parseArray(obj.getString("Library"), InLibInfo.class);
		libCount = allLibDatas.size();
		currentLibDatas = new ArrayList<InLibInfo>();
		if (libCount <= 3) {
			for (int i = libIndex - 1; i < libCount; i++) {
				currentLibDatas.add(allLibDatas.get(i));
			}
			side_pop_lib_more.setClickable(false);
		} else {
			if (libCount > 5) {
				side_pop_lib_more.setClickable(true);
				side_pop_lib_more.setOnClickListener(QiyeSideFragment.this);
				if (libCount % 3 == 0) {
					libPageCount = libCount / 3;
				} else {
					libPageCount = libCount / 3 + 1;
				}
			}

			for (int i = libIndex - 1; i < 3; i++) {
				currentLibDatas.add(allLibDatas.get(i));
			}
		}

		libAdapter = new QiyeSideLibAdapter(getActivity(), currentLibDatas);
		libList.setAdapter(libAdapter);

		allActivityDatas = JSON.parseArray(obj.getString("Activity"), SideActivityInfo.class);
		activityCount = allActivityDatas.size();
		currentActivityDatas = new ArrayList<SideActivityInfo>();
		// Activities page in twos, and paging is enabled from three entries: 5 activities give 5 /
		// 2 + 1 = 3 pages, and 4 give 2.
		if (activityCount <= 2) {
			for (int i = activityIndex - 1; i < activityCount; i++) {
				currentActivityDatas.add(allActivityDatas.get(i));
			}
			side_ongoing_activity_more.setClickable(false);
		} else {
			if (activityCount % 2 == 0) {
				activityPageCount = activityCount / 2;
			} else {
				activityPageCount = activityCount / 2 + 1;
			}

			side_ongoing_activity_more.setClickable(true);
			side_ongoing_activity_more.setOnClickListener(QiyeSideFragment.this);
			for (int i = activityIndex - 1; i < 2; i++) {
				currentActivityDatas.add(allActivityDatas.get(i));
			}
		}

		activityAdapter = new QiyeSideActivityAdapter(getActivity(), currentActivityDatas);
		activityList.setAdapter(activityAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the city picker with type "8"; the chosen city is picked up in onActivityResult.
		case R.id.side_location_text:
			intent = new Intent();
			intent.setClass(getActivity(), SelectCityLocationActivity.class);
			intent.putExtra("type", "8");
			startActivityForResult(intent, RESULT);
			break;
		case R.id.positon_flush_rl:
			// Restarts location; the outcome comes back through SideBroadcastReceiver under the
			// action "SideActvity", and the label shows a pending text until then.
			location.startLocation("SideActvity");
			position_text.setText("定位中...");
			break;

		case R.id.side_pop_book_more:
			// The page list is cleared and refilled in place, then the adapter built from it in
			// setDatas is told to refresh, so no new adapter is created.
			currentBookDatas.clear();

			// With exactly two pages the index just alternates between 1 and 2. The generic path
			// would give the same sequence.
			if (bookPageCount == 2) {
				if (bookIndex == 1) {
					bookIndex = 2;
				} else {
					bookIndex = 1;
				}
			} else {
				// Example with 7 books and 3 pages: clicks move the index 1 to 2, then 2 to 3,
				// then from the reset value 0 to 1, cycling through all pages.
				bookIndex += 1;
			}

			// The last page takes whatever remains: with 7 books, index 3 covers positions 6 to 6,
			// a single book.
			if (bookIndex == bookPageCount) {
				for (int i = (bookIndex - 1) * 3; i < bookCount; i++) {
					currentBookDatas.add(allBookDatas.get(i));
				}
				// After the last page the index goes back to 0, and the next click increments it
				// to 1.
				if (bookPageCount != 2) {
					bookIndex = 0;
				}
			} else {
				// A middle page takes three entries: index 2 covers positions 3 to 5.
				for (int i = (bookIndex - 1) * 3; i < bookIndex * 3; i++) {
					currentBookDatas.add(allBookDatas.get(i));
				}
			}
			bookAdapter.notifyDataSetChanged();
			break;

		case R.id.side_pop_lib_more:
			currentLibDatas.clear();

			// Same paging as books, in pages of three entries.
			if (libPageCount == 2) {
				if (libIndex == 1) {
					libIndex = 2;
				} else {
					libIndex = 1;
				}
			} else {
				libIndex += 1;
			}

			if (libIndex == libPageCount) {
				for (int i = (libIndex - 1) * 3; i < libCount; i++) {
					currentLibDatas.add(allLibDatas.get(i));
				}
				if (libPageCount != 2) {
					libIndex = 0;
				}
			} else {
				for (int i = (libIndex - 1) * 3; i < libIndex * 3; i++) {
					currentLibDatas.add(allLibDatas.get(i));
				}
			}
			libAdapter.notifyDataSetChanged();
			break;

		case R.id.side_ongoing_activity_more:
			currentActivityDatas.clear();
			Log.i(TAG, "activityPageCount = " + activityPageCount);
			// Activities page in twos: with 5 activities, index 2 shows positions 2 and 3, and
			// index 3 shows position 4 and then resets to 0.
			if (activityPageCount == 2) {
				if (activityIndex == 1) {
					activityIndex = 2;
				} else {
					activityIndex = 1;
				}
			} else {
				activityIndex += 1;
			}

			if (activityIndex == activityPageCount) {
				for (int i = (activityIndex - 1) * 2; i < activityCount; i++) {
					currentActivityDatas.add(allActivityDatas.get(i));
				}
				if (activityPageCount != 2) {
					activityIndex = 0;
				}
			} else {
				for (int i = (activityIndex - 1) * 2; i < activityIndex * 2; i++) {
					currentActivityDatas.add(allActivityDatas.get(i));
				}
			}
			activityAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "sideActivity onActivityCreated");
		// The receiver is registered here, before any location request below, and unregistered in
		// onDestroy.
		broadcase = new SideBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SideActvity");
		getActivity().registerReceiver(broadcase, filter);

		location = new BaiDuLocationUtils(getActivity());
		// The coordinate type string is passed to the location helper before location is started.
		location.setmCoorType("bd09ll");

		// Data loads directly only when a city name is known and the area id is not "0"; otherwise
		// the area must be found first.
		if (TextUtils.isEmpty(Common.cityName) || Common.areaId.equals("0")) {
			// The stored "isLoca" preference chooses between automatic location and asking the
			// user to pick a city.
			boolean isLoca = BaseApp.sp.getBoolean("isLoca", false);
			Log.i(TAG, "side isLoca = " + isLoca);
			if (isLoca) {
				location.startLocation("SideActvity");
			} else {
				intent = new Intent();
				intent.setClass(getActivity(), SelectCityLocationActivity.class);
				intent.putExtra("type", "8");
				startActivityForResult(intent, RESULT);
			}
		} else {
			side_location_text.setText(Common.cityName);
			new GetAllDataTask().execute();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Connectivity is checked on every resume and only toggles the warning banner; no data is
		// reloaded here.
		if (!Common.isConnect(getActivity())) {
			ToastUtils.show(getActivity(), "当前网络不可用");
			not_connected.setVisibility(View.VISIBLE);
		} else {
			not_connected.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so both picker launches (request codes
		// RESULT and 0) reload when the picker returns 1; other result codes are ignored.
		switch (resultCode) {
		case RESULT:
			side_location_text.setText(Common.cityName);
			new GetAllDataTask().execute();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(broadcase);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Looks up the area id for a city name and, on success, starts the full data load for that
	 * area.
	 */
	class GetAreaIdTask extends AsyncTask<Void, Void, String> {
		private String cityName;

		public GetAreaIdTask(String cityName) {
			this.cityName = cityName;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.readerhub.example/Area/GetAreaIdByCityName/" + cityName);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				System.out.print("--获取地区ID失败--");
			} else {
				Log.i(TAG, "地区ID = " + result);
				JSONObject json = JSON.parseObject(result);
				// On 200 the area id goes into Common and the "areaId" preference, so later loads
				// use it; 1021 turns location off and hides the refresh row; any other code shows
				// the server message.
				if (json.getIntValue("iResultCode") == 200) {
					Common.areaId = String.valueOf(json.getJSONObject("oResultContent").getIntValue("AreaId"));
					BaseApp.sp.edit().putString("areaId", Common.areaId).commit();
					new GetAllDataTask().execute();
				} else if (json.getIntValue("iResultCode") == 1021) {
					BaseApp.isLocation = false;
					positon_flush_rl.setVisibility(View.GONE);
					ToastUtils.show(getActivity(), "非中国大陆地区，暂时无法使用定位服务");
				} else {
					ToastUtils.show(getActivity(), json.getString("sResultMsgCN"));
				}

			}
		}
	}

	class GetAllDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Try the static data file first, fall back to the live API
			String jsRes = HttpConnect.doGet("https://api.readerhub.example/Js/Data/QiYe/QiYe_" + Common.areaId);
			// The live API is used when the static file returns nothing or a code other than 200;
			// its response is returned as is and checked in onPostExecute.
			if (TextUtils.isEmpty(jsRes)) {
				jsRes = HttpConnect.doGet("https://api.readerhub.example/QiYe/QiYeHomePageArea/QiYeHomePageDataByAareId/" + Common.areaId);
			} else {
				if (JSON.parseObject(jsRes).getIntValue("iResultCode") != 200) {
					jsRes = HttpConnect.doGet("https://api.readerhub.example/QiYe/QiYeHomePageArea/QiYeHomePageDataByAareId/" + Common.areaId);
				}
			}
			return jsRes;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "SideList result =" + result);
			// Stops once the fragment is detached, because both the toasts and setDatas need the
			// activity.
			if (getActivity() == null) {
				return;
			}
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.check_intent);
			} else {
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") != 200) {
					ToastUtils.show(getActivity(), json.getString("sResultMsgCN"));
				} else {
					// The response is stored under "qiyeSideDatas" with 600 as its lifetime
					// argument, then read back from the cache and passed to setDatas.
					CacheUtils.setCache("qiyeSideDatas", result, 600);
					setDatas((String) CacheUtils.getObjectByKey("qiyeSideDatas"));
				}
			}
		}
	}

	/**
	 * Receives the outcome of location requests started under the "SideActvity" action, the only
	 * action its filter registers.
	 */
	class SideBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("-----注册成功");
			if (intent.getAction().equals("SideActvity")) {
				Log.e(TAG, "-----in SideBroadcastReceiver");
				// A "result" extra of "succeed" means location worked; the city and address are
				// then read from Common, and the city is resolved to an area id.
				if (intent.getStringExtra("result").equals("succeed")) {
					Log.e(TAG, "-----------------定位返回成功");
					side_location_text.setText(Common.cityName);
					position_text.setVisibility(View.VISIBLE);
					position_text.setText(Common.adressName);
					new GetAreaIdTask(Common.cityName).execute();
				} else {
					// On failure the picker opens only when no city is known at all, using request
					// code 0 and type "0"; otherwise the current city stays in place.
					if (TextUtils.isEmpty(Common.cityName)) {
						Log.e(TAG, "-----------------定位返回失败");
						Intent mIntent = new Intent(getActivity(), SelectCityLocationActivity.class);
						mIntent.putExtra("type", "0");
						startActivityForResult(mIntent, 0);
						position_text.setVisibility(View.GONE);
						position_text.setText("定位失败");
						ToastUtils.show(getActivity(), "定位失败,请选择城市");
					}
				}
			}
		}
	}
}

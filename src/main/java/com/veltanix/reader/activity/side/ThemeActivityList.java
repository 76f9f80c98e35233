/*
 * Lists the libraries holding one themed activity, ten per page, in a pull-to-refresh
 * CustomListView, filtered by area and distance. The filters are public static fields that
 * ThemeActivity resets before launching this screen. onRefresh and onLoadMore build the request
 * parameters and choose the URL from BaseApp.isLocation, then start ThemeListTask. The shared
 * mPageIndex and mRefreshFlag tell the task's onPostExecute whether to replace or append rows.
 * GetDistrictTask loads the district list that the filter pop-up needs. The location button starts
 * a lookup whose result arrives as a broadcast with the same action this screen registers for, and
 * a success reloads the list.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.AreaBean;
import com.veltanix.entity.InLibInfo;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.SearchLibResAdapter;
import com.veltanix.reader.popwindow.SelectCityDistanceWindow;
import com.veltanix.utils.BaiDuLocationUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeActivityList extends Activity implements
		CustomListView.ICustomListViewListener, View.OnClickListener {
	public static final String TAG = "ThemeActivityList";
	String activityId;
	/**
	 * One-based page number: onRefresh sets it to 1, onLoadMore increments it and a failed
	 * load-more decrements it again.
	 */
	private int mPageIndex = 1;
	private Button back;
	private Button goMap;
	private CustomListView mListView;
	private TextView title;
	private SearchLibResAdapter mAdapter;
	/**
	 * True for a refresh and false for load-more; ThemeListTask reads it when the reply arrives to
	 * decide between replacing and appending rows.
	 */
	private boolean mRefreshFlag;
	List<InLibInfo> mData;
	String url;
	HashMap<String, String> params;
	/**
	 * Also handed to the list view. A reply with fewer rows than this marks the last page.
	 */
	private final int PAGE_SIZE=10;
	private TextView theme_list_text;
	private TextView distance_text;
	private RelativeLayout theme_activity_positon; // 定位按钮
	private TextView theme_activity_position_text;
	private RelativeLayout theme_list_distance_rl;
	/**
	 * These filters are static so ThemeActivity can set them before launching this screen.
	 * ThemeActivity resets all three.
	 */
	public static String theme_distance = "0";
	/**
	 * Takes Common.areaId when the class is first loaded; ThemeActivity reassigns it before each
	 * launch.
	 */
	public static String areaId = Common.areaId;
	public static String theme_distance_text = "全城";
	private BaiDuLocationUtils location;
	private List<AreaBean> areaList;
	SelectCityDistanceWindow selectCityDistanceWindow;
	/**
	 * 2 表示机构
	 */
	private int libType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_activity_list);
		// The action registered here is the same string handed to location.startLocation, so the
		// receiver gets that lookup's outcome.
		broadcase = new ThemeActivityBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ThemeActvity");
		registerReceiver(broadcase, filter);
		location = new BaiDuLocationUtils(this);
		location.setmCoorType("bd09ll");
		// Needs "activityId" and "type" extras from the launcher; ThemeActivity supplies both.
		Bundle bundle = getIntent().getExtras();
		activityId = bundle.getString("activityId");
		libType = bundle.getInt("type");
		Log.i(TAG, "ThemeListTask activityId = " + activityId);
		findViews();
	}

	/**
	 * 注册广播
	 */
	private ThemeActivityBroadcastReceiver broadcase;

	private void findViews() {
		mListView = (CustomListView) findViewById(R.id.theme_activity_listvisw);
		back = (Button) findViewById(R.id.theme_list_back_btn);
		goMap = (Button) findViewById(R.id.theme_list_map_button);
		title = (TextView) findViewById(R.id.theme_list_title);
		theme_list_text = (TextView) findViewById(R.id.theme_list_text);
		distance_text = (TextView) findViewById(R.id.theme_list_distance);
		theme_activity_positon = (RelativeLayout) findViewById(R.id.theme_activity_positon);
		theme_activity_position_text = (TextView) findViewById(R.id.theme_activity_position_text);
		theme_list_distance_rl = (RelativeLayout) findViewById(R.id.theme_list_distance_rl);
		
		// The header text comes from Common.themeActivityTitle, which ThemeActivity sets just
		// before starting this screen.
		title.setText(Common.themeActivityTitle);
		
		if(libType == 2){
			back.setBackgroundResource(R.drawable.employee_left_btn);
			findViewById(R.id.theme_list_title_rl).setBackgroundResource(R.color.qiye_title_bg);
			title.setTextColor(Color.WHITE);
		}

		// The location bar and current address are shown only when BaseApp.isLocation is set; the
		// same flag picks the request URL in onRefresh.
		if (BaseApp.isLocation) {
			theme_activity_positon.setVisibility(View.VISIBLE);
			theme_activity_position_text.setText(Common.adressName);
		} else {
			theme_activity_positon.setVisibility(View.GONE);
		}
		mData = new ArrayList<InLibInfo>();
		mAdapter = new SearchLibResAdapter(this, mData);
		mListView.setAdapter(mAdapter);   
		mListView.setCustomListViewListener(this, PAGE_SIZE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ThemeActivityList.this,
						InLibDetail.class);
				// position runs one ahead of mData, so tapping position 1 opens mData.get(0).
				intent.putExtra("libId", mData.get(position-1).getLibraryId());
				startActivity(intent);

			}
		});
		// Until this fetch succeeds areaList stays null and the filter bar only retries the fetch.
		new GetDistrictTask().execute();
		goMap.setOnClickListener(this);
		back.setOnClickListener(this);
		theme_activity_positon.setOnClickListener(this);
		theme_list_distance_rl.setOnClickListener(this);
		distance_text.setText(theme_distance_text);
		// Loads the first page as soon as the views are ready.
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_list_back_btn:
			finish();
			break;
		case R.id.theme_list_distance_rl:
			// The pop-up exists only after GetDistrictTask succeeded; otherwise this tap just
			// starts another district fetch.
			if (areaList != null) {
				theme_list_text.setBackgroundResource(R.drawable.btn_arrow_up);
				selectCityDistanceWindow.showAsDropDown(distance_text);
				// On every dismissal the label is reread from the static field, the rows are
				// cleared and page 1 is fetched with the current filters.
				selectCityDistanceWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {// 隐藏恢复界面颜色
								
								distance_text.setText(theme_distance_text);
								theme_list_text
										.setBackgroundResource(R.drawable.btn_arrow_down);
								mData.clear();
								mAdapter.notifyDataSetChanged();
								onRefresh();
							}
						});
			} else {
				new GetDistrictTask().execute();
			}

			break;
		case R.id.theme_list_map_button:
			Common.isThemeActivity = true;
			Intent intent = new Intent(this, ActivityMap.class);
			intent.putExtra("activityId", activityId);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.theme_activity_positon:
			// 定位按钮
			location.startLocation("ThemeActvity");
			theme_activity_position_text.setText("定位中...");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Starts again from page 1 and re-enables load-more, which onPostExecute may have turned
		// off at the end of the previous list.
		mPageIndex = 1;
		mRefreshFlag = true;
		mListView.setPullLoadEnable(true);
		params = new HashMap<String, String>();
		if (BaseApp.isLocation) {
			// A distance of "0" means no distance filter, so the Distance key is left out of the
			// request.
			if (!theme_distance.equals("0")) {
				params.put("Distance", theme_distance);
			}
			params.put("AreaId", areaId);
			params.put("AcitivityId", activityId);
			params.put("UserPosition", Common.userPosition);
			params.put("PageIndex", String.valueOf(mPageIndex));
			params.put("PageSize", String.valueOf(PAGE_SIZE));
			// With location on, the URL ends in 1 and the request carries UserPosition and the
			// distance; with it off, it ends in 0 and sends neither.
			url = "https://api.reader.example/MostLove/GetInLibraryByHoldActivityInfo/1/";
		} else {
			params.put("AreaId", areaId);
			params.put("AcitivityId", activityId);
			params.put("PageIndex", String.valueOf(mPageIndex));
			params.put("PageSize", String.valueOf(PAGE_SIZE));
			url = "https://api.reader.example/MostLove/GetInLibraryByHoldActivityInfo/0/";
		}
		new ThemeListTask(url).execute(params);

	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// The parameters match onRefresh except for the page number; after a refresh, the first
		// load-more asks for page 2.
		mPageIndex++;
		params = new HashMap<String, String>();
		if (BaseApp.isLocation) {
			if (!theme_distance.equals("0")) {
				params.put("Distance", theme_distance);
			}
			params.put("AreaId", areaId);
			params.put("AcitivityId", activityId);
			params.put("UserPosition", Common.userPosition);
			params.put("PageIndex", String.valueOf(mPageIndex));
			params.put("PageSize", String.valueOf(PAGE_SIZE));
			url = "https://api.reader.example/MostLove/GetInLibraryByHoldActivityInfo/1/";
		} else {
			params.put("AreaId", areaId);
			params.put("AcitivityId", activityId);
			params.put("PageIndex", String.valueOf(mPageIndex));
			params.put("PageSize", String.valueOf(PAGE_SIZE));
			url = "https://api.reader.example/MostLove/GetInLibraryByHoldActivityInfo/0/";
		}
		new ThemeListTask(url).execute(params);
	}

	/** 请求网络 */
	class ThemeListTask extends AsyncTask<HashMap<String, String>, Void, String> {
		private String url;

		public ThemeListTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() { // 执行前
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Only the first map passed to execute is sent.
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) { // 执行后
			Log.i(TAG, "ThemeListTask result =" + result);
			if (mRefreshFlag) {
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			 
			mListView.stopRefresh();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ThemeActivityList.this, R.string.check_intent);
				// A failed load-more rolls the index back: if page 3 fails, mPageIndex returns to
				// 2 and the next load-more asks for page 3 again.
				if (!mRefreshFlag) {
					mPageIndex--;
				}
			} else {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					List<InLibInfo> datas = JSON.parseArray(json.getString("oResultContent"), InLibInfo.class);

					// A refresh replaces the rows only when the reply has data, so an empty
					// refresh leaves the old rows in place.
					if (mRefreshFlag && datas.size() > 0) {
						mData.clear();
					}
					// For example, 7 rows on a page is less than 10, so load-more is turned off
					// after they are appended.
					if (datas.size() < PAGE_SIZE) {
						mListView.setPullLoadEnable(false);
					}
					mData.addAll(datas);
					mAdapter.notifyDataSetChanged();
				} else if(iResultCode == 404){
					mListView.setPullLoadEnable(false);
				} else {
					ToastUtils.show(ThemeActivityList.this,json.getString("sResultMsgCN"));
					mListView.setPullLoadEnable(false);
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources()
				.getString(R.string.youmeng84));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources()
				.getString(R.string.youmeng84));
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	class GetDistrictTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtils.getHttp(
					ThemeActivityList.this,
					"https://api.reader.example/Area/District/GetDistrictList/" + Common.areaId, 600L);
		}

		/**
		 * Only a 200 reply builds the filter pop-up; any other outcome leaves areaList null, so
		 * the next filter tap fetches again.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					areaList = JSON.parseArray(
							json.getString("oResultContent"), AreaBean.class);
					selectCityDistanceWindow = new SelectCityDistanceWindow(
							ThemeActivityList.this, popOnClick, areaList, 2);// 选择距离、城市弹框
				}
			}
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener popOnClick = new View.OnClickListener() {
		// Dismissing here also fires the dismiss listener set when the pop-up was shown, which
		// reloads the list.
		public void onClick(View v) {
			selectCityDistanceWindow.dismiss();
		}
	};

	class ThemeActivityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ThemeActvity")) {
				Log.e(TAG, "-----in HaveBookBroadcastReceiver");
				// On success the address label is refreshed and the list reloads from page 1. Any
				// other result shows the failure text only when Common.cityName is empty.
				if (intent.getStringExtra("result").equals("succeed")) {// 定位成功
					Log.e(TAG, "-----------------定位返回成功");
					theme_activity_position_text.setText(Common.adressName);
					mData.clear();
					mAdapter.notifyDataSetChanged();
					onRefresh();
				} else if (TextUtils.isEmpty(Common.cityName)) {
					ToastUtils.show(ThemeActivityList.this, "定位失败");
					theme_activity_position_text.setText("定位失败,请重试");
				}
			}

		}

	}
}

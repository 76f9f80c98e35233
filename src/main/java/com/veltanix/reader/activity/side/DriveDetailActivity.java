/*
 * Shows the steps of a route picked on an earlier screen and draws the same route on a Baidu map,
 * with a checkbox that switches between map and list. The route itself is read from the static
 * fields selectMkRout and selectMKTransitRoutePlan of DriveSchemeActivity, so those must be set
 * before this screen opens. onCreate makes sure the application-wide BMapManager exists, sets up
 * the map and a location overlay, then branches on the intent's "type" extra and restyles the
 * screen when "libType" is 2. The lifecycle callbacks pass pause, resume, destroy and state saving
 * on to the MapView and wrap the visit in WorkbenchUtiles begin and end calls.
 */
package com.veltanix.reader.activity.side;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.green.tomato.R;
import com.veltanix.BaseActivity;
import com.veltanix.BaseApp;
import com.veltanix.entity.BusBean;
import com.veltanix.reader.adapter.BusDetailsAdapter;
import com.veltanix.reader.adapter.RouteDetailsAdapter;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;

public class DriveDetailActivity extends BaseActivity {
	/**
	 * The default of 1 is always replaced in onCreate by the "type" extra. Bundle.getInt gives 0
	 * for a missing key, and then none of the three branches runs.
	 */
	private int type = 1;
	private Button back_btn;
	private CheckBox map_btn;
	private ListView road_detail_listview;
	private TextView common_title_text;
	private String x;
	private String y;

	private MapView map_layout;
	public static String city = "";
	private MapController mapController;
	private SideMap.MyOverlay mOverlay = null;
	private MyLocationOverlay myLocationOverlay = null;
	BMapManager bMapManager = null;
	private LocationData locData = null;
	private ArrayList<OverlayItem> mItems = null;
	private OverlayItem mCurItem = null;
	private LocationClient mLocClient;
	private MKSearch mSearch;

	private ArrayList<MKStep> driveList;
	private RouteDetailsAdapter routeDetailsAdapter;
	private ArrayList<BusBean> busList;
	private BusDetailsAdapter busDetailsAdapter;
	private int libType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp app = (BaseApp) this.getApplication();
		// One manager is kept on the application and shared. It is created and initialised before
		// setContentView, so it already exists when the MapView in the layout is inflated.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new BaseApp.MyGeneralListener());
		}
		setContentView(R.layout.road_detail_layout);

		common_title_text = (TextView) findViewById(R.id.common_title_text);
		back_btn = (Button) findViewById(R.id.back_btn);
		map_btn = (CheckBox) findViewById(R.id.map_btn);
		road_detail_listview = (ListView) findViewById(R.id.road_detail_listview);
		map_layout = (MapView) findViewById(R.id.map_layout);

		map_btn.setOnCheckedChangeListener(new mOnCheckedChangeListener());
		back_btn.setOnClickListener(new mOnClickListener());
		map_layout = (MapView) findViewById(R.id.map_layout);
		// Baidu map
		mapController = map_layout.getController();
		mapController.enableClick(true);
		mapController.setZoom(14);
		map_layout.setBuiltInZoomControls(false);
		// mMapListener, registered here, only acts on POI taps. Its other callbacks are empty.
		map_layout.regMapViewListener(app.mBMapManager, mMapListener);
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mSearch = new MKSearch();

		// Asks for a fix every 5000 ms once the client runs, with address details and bd09ll
		// coordinates, so positions match the map's own coordinate system.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);

		myLocationOverlay = new MyLocationOverlay(map_layout);
		myLocationOverlay.setMarker(null);
		myLocationOverlay.setData(locData);
		// Each type branch below clears the overlay list, which removes this location overlay
		// again. For types 1 to 3 only the route or transit overlay stays on the map.
		map_layout.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		map_layout.refresh();
		driveList = new ArrayList<MKStep>();
		// The adapter is created over driveList while the list is still empty. The branches fill
		// the list and then call notifyDataSetChanged before attaching the adapter.
		routeDetailsAdapter = new RouteDetailsAdapter(DriveDetailActivity.this, driveList);
		//获得传递过来的值
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		type = bundle.getInt("type");
		if (type == 1) {
			common_title_text.setText("驾车路线详情");
			// Copies the steps of the chosen route in order, so a route with 4 steps gives 4 list
			// rows.
			for (int i = 0; i < DriveSchemeActivity.selectMkRout
					.getNumSteps(); i++) {
				driveList.add(DriveSchemeActivity.selectMkRout
						.getStep(i));
			}
			routeDetailsAdapter.notifyDataSetChanged();
			road_detail_listview.setAdapter(routeDetailsAdapter);

			RouteOverlay routeOverlay = new RouteOverlay(
					DriveDetailActivity.this, map_layout);
			routeOverlay.setData(DriveSchemeActivity.selectMkRout);
			// Clearing before adding leaves just this route drawn. animateTo then centres the map
			// on the route's start point.
			map_layout.getOverlays().clear();
			map_layout.getOverlays().add(routeOverlay);
			map_layout.invalidate();
			map_layout.getController()
					.animateTo(DriveSchemeActivity.selectMkRout.getStart());
			map_layout.refresh();
		} else if (type == 2) {
			common_title_text.setText("公交路线详情");
			// Transit plans do not go through driveList. They are turned into BusBean rows for
			// their own adapter.
			busList = initBusBean(DriveSchemeActivity.selectMKTransitRoutePlan);
			busDetailsAdapter = new BusDetailsAdapter(DriveDetailActivity.this,
					busList);
			busDetailsAdapter.notifyDataSetChanged();
			road_detail_listview.setAdapter(busDetailsAdapter);
			TransitOverlay transitOverlay = new TransitOverlay(
					DriveDetailActivity.this, map_layout);

			transitOverlay.setData(DriveSchemeActivity.selectMKTransitRoutePlan);
			map_layout.getOverlays().clear();
			map_layout.getOverlays().add(transitOverlay);
			map_layout.invalidate();
			map_layout.getController().animateTo(
					DriveSchemeActivity.selectMKTransitRoutePlan.getStart());
			map_layout.refresh();
		} else if (type == 3) {
			common_title_text.setText("步行路线详情");
			for (int i = 0; i < DriveSchemeActivity.selectMkRout
					.getNumSteps(); i++) {
				driveList.add(DriveSchemeActivity.selectMkRout
						.getStep(i));
			}
			routeDetailsAdapter.notifyDataSetChanged();
			road_detail_listview.setAdapter(routeDetailsAdapter);
			RouteOverlay routeOverlay = new RouteOverlay(
					DriveDetailActivity.this, map_layout);
			routeOverlay.setData(DriveSchemeActivity.selectMkRout);
			map_layout.getOverlays().clear();
			map_layout.getOverlays().add(routeOverlay);
			map_layout.invalidate();
			map_layout.getController()
					.animateTo(DriveSchemeActivity.selectMkRout.getStart());
			map_layout.refresh();
		}
		// Read after the route is set up. A value of 2 swaps the back button, title bar and map
		// toggle to company-style resources and makes the title text white. Any other value keeps
		// the layout's defaults.
		libType = bundle.getInt("libType");

		if (libType == 2) {
			findViewById(R.id.back_btn).setBackgroundResource(R.drawable.employee_left_btn);
			findViewById(R.id.title_rl).setBackgroundResource(
					R.color.qiye_title_bg);
			((TextView) findViewById(R.id.common_title_text)).setTextColor(Color.WHITE);

			map_btn.setBackgroundResource(R.drawable.checkbox_map_to_list_company);
		}
	}

	@Override
	protected void onPause() {
		// The map is paused before super.onPause. The end calls use the same youmeng66 string
		// resource as the begin calls in onResume.
		map_layout.onPause();
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng66));
		WorkbenchUtiles.youMentTimeEnd(DriveDetailActivity.this);
	}

	@Override
	protected void onResume() {
		// 百度地图
		myLocationOverlay.getMyLocation();
		myLocationOverlay.enableCompass();
		// Compass and map are resumed before super.onResume, mirroring the order used in onPause.
		map_layout.onResume();
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng66));
		WorkbenchUtiles.youMentTimeBegin(DriveDetailActivity.this);
	}

	//解析公交路线搜索结果数据
	private ArrayList<BusBean> initBusBean(MKTransitRoutePlan rp) {
		// Builds a flat list of rows that alternate. Each transfer route gives a type 1 row
		// holding its tip, which may be followed by a type 2 row describing the line to ride. A
		// plan with no routes returns an empty list.
		ArrayList<BusBean> slist = new ArrayList<BusBean>();
		ArrayList<MKRoute> rlist = new ArrayList<MKRoute>();
		ArrayList<MKLine> llist = new ArrayList<MKLine>();
		//提取公交路线内换乘信息列表
		for (int i = 0; i < rp.getNumRoute(); i++) {
			rlist.add(rp.getRoute(i));
		}
		//提取公交路线信息列表
		for (int i = 0; i < rp.getNumLines(); i++) {
			llist.add(rp.getLine(i));
		}
		if (rlist.size() > 0) {

			for (int i = 0; i < rlist.size(); i++) {
				MKRoute r = rlist.get(i);
				BusBean bean = new BusBean();
				bean.setComment(r.getTip());
				bean.setType(1);
				slist.add(bean);
				int index = r.getIndex() + 1;

				if (index < llist.size()) {
					MKLine l = llist.get(index);
					BusBean bean1 = new BusBean();

					// The comment is built from the line title, the boarding stop name and the
					// alighting stop name.
					bean1.setComment("乘坐" + l.getTitle() + ",从"
							+ l.getGetOnStop().name + "上车,在"
							+ l.getGetOffStop().name + "下车");
					bean1.setType(2);
					slist.add(bean1);
				}
			}
		}

		return slist;
	}

	@Override
	protected void onDestroy() {
		/**
		 * 退出时，销毁定位
		 */
		if (mLocClient != null)
			mLocClient.stop();

		// The map is destroyed and the reference cleared. No later callback in this class uses
		// map_layout after this point.
		map_layout.destroy();
		map_layout = null;
		super.onDestroy();
	}

	// Baidu Map
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map writes its state into the same bundle, after the activity's own state.
		// onRestoreInstanceState reads it back from that bundle in the same order.
		map_layout.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		map_layout.onRestoreInstanceState(savedInstanceState);
	}

	private MKMapViewListener mMapListener = new MKMapViewListener() {

		@Override
		public void onMapMoveFinish() {
			/**
			 * 在此处理地图移动完成回调 缩放，平移等操作完成后，此回调被触发
			 */
		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			/**
			 * 在此处理底图poi点击事件 移动至该点 设置过： mMapController.enableClick(true); 时，
			 * 此回调才能被触发
			 * 
			 */
			String title = "";
			if (mapPoiInfo != null) {
				title = mapPoiInfo.strText;
				// Centres the map on the tapped POI. A null POI leaves the map where it is.
				mapController.animateTo(mapPoiInfo.geoPt);
			}
		}

		@Override
		public void onGetCurrentMap(Bitmap b) {
			/**
			 * 当调用过 mMapView.getCurrentMap()后，此回调会被触发 可在此保存截图至存储设备
			 */
		}

		@Override
		public void onMapAnimationFinish() {
			/**
			 * 地图完成带动画的操作（如: animationTo()）后，此回调被触发
			 */
		}

		/**
		 * 在地图载入完成时调用
		 */
		@Override
		public void onMapLoadFinish() {

		}

	};

	/**
	 * 地图和列表切换的监听
	 * 
	 */
	private class mOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checked state shows the map and hides the list, and the unchecked state does the
			// reverse. Only one of the two views is ever visible after a toggle.
			if (isChecked) {
				// 如果选中
				map_layout.setVisibility(View.VISIBLE);
				road_detail_listview.setVisibility(View.GONE);

			} else {
				//列表
				map_layout.setVisibility(View.GONE);
				road_detail_listview.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 按返回键触发
	 * 
	 */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the back button's id is handled, and any other id is ignored. Calling finish
			// leads to onPause and onDestroy, which release the map.
			switch (v.getId()) {
			case R.id.back_btn:
				DriveDetailActivity.this.finish();
				break;
			}
		}

	}

}

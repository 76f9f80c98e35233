/*
 * Shows libraries as markers on a Baidu map in one of three modes, chosen by the "type" intent
 * extra. Mode "1" pages through the libraries holding a theme activity, with a district and
 * distance popup. Mode "2" pages through the libraries that hold a book. Mode "3" draws a JSON
 * result handed in through the intent. Each mode fills libList, turns it into overlay items whose
 * snippet is the item's index in libList, and a marker tap fills the bottom panel and the static
 * libraryId, which the panel click passes to InLibDetail. The pager and isEnd fields drive the up
 * and down arrows, and a LocationClient listener feeds the my-location layer.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.AreaBean;
import com.veltanix.entity.InLibInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.popwindow.SelectCityDistanceWindow;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在地图上显示图书馆位置
 */
public class ActivityMap extends Activity implements View.OnClickListener{
	private final String TAG = ActivityMap.class.getSimpleName();
	
	/**
	 * Written by MyOverlay.onTap and read when the library panel is clicked, so it always holds
	 * the last tapped marker's id. Being static, it is shared by every instance of this activity.
	 */
	public static String libraryId;
	public static String libraryName;
	public static String libraryPosition;
	private RelativeLayout bootom_rl;
	private MyMapView mapsView;
	private TextView book_num_text;
	/**
	 * Static, so onDestroy clears it only when the view belongs to the instance being destroyed; a
	 * newer instance keeps its own view.
	 */
	public static RelativeLayout tl_library_rl;
	public static String bookId;
	public static String bookClass;
	private TextView up_arrow_text;
	private TextView down_arrow_text;
	/**
	 * Holds the current page only; overlay item snippets are indexes into this list, so markers
	 * must be rebuilt whenever it is replaced.
	 */
	private List<InLibInfo> libList = new ArrayList<InLibInfo>();
	//点击对话框显示
	private ImageView library_img;
	private TextView library_book_num_text;
	private TextView library_position_text;
	/**
	 * One-based page number. Sent as PageIndex, and used by showBookNum and by the arrow
	 * visibility checks.
	 */
	private int pager = 1;
	private int pagerSize = 10;
	private MyOverlay mOverlay = null;
	private locationOverlay myLocationOverlay = null;
	private GeoPoint pt;
	private MapController mapController;
	private TextView library_name_text;
	private TextView common_title_text;
	private Button map_btn;
	public static String bookCover;
	private Button map_flush_btn;
	public static String activityId;
	private TextView tip_text;
	private TextView relocation_text;
	String acitivityId;
	BMapManager bMapManager = null;
	private String type;
	private Intent intent;
	private LocationData locData = null;
	public static RelativeLayout tl_area_rl;
	private TextView area_text;
	public static String city = "";
	private TextView map_distance_text;
	String areaId;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private MKSearch mSearch;
	private ArrayList<OverlayItem> mItems = null;
	private OverlayItem mCurItem = null;
	/**
	 * isRequest marks a manual relocation and isFirstLoc marks the first fix; the listener clears
	 * both on the next location.
	 */
	boolean isRequest = false;
	boolean isFirstLoc = true;
	/**
	 * Filled only by getISBNData for mode "3", which appends to it without clearing.
	 */
	private List<Position> position = new ArrayList<Position>();
	/**
	 * Set when a page returns fewer than 10 libraries, which hides the down arrow; the arrow
	 * handlers reset it before loading the next page.
	 */
	private boolean isEnd = false;
	private List<AreaBean> areaList;
	/**
	 * 查询网址
	 */
	String url;
	private SelectCityDistanceWindow selectCityDistanceWindow;
	private String resultJson;
	/**
	 * 图书名称
	 */
	String bookName;
	private ArrayList<String> positionList;
	/**
	 * 用户点击距离点
	 */
	String distance;
	/**
	 * Rebuilt by putParams on every mode "1" request, so it reflects the current pager and
	 * ThemeActivityList filters.
	 */
	HashMap<String, String> params;
	private MKMapViewListener mMapListener = new MKMapViewListener() {
		@Override
		public void onMapMoveFinish() {
		}
		
		// Only POI taps act: the map animates to the tapped point of interest.
		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			String title = "";
			if (mapPoiInfo != null) {
				title = mapPoiInfo.strText;
				mapController.animateTo(mapPoiInfo.geoPt);
			}
		}
		
		@Override
		public void onGetCurrentMap(Bitmap b) {
		}
		
		@Override
		public void onMapAnimationFinish() {
		}
		
		@Override
		public void onMapLoadFinish() {
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Creates the shared BMapManager once per application, before setContentView inflates the
		// layout that contains the map view.
		BaseApp app = (BaseApp)this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new BaseApp.MyGeneralListener());
		}
		// Filters are copied from SideMoreList's static state at creation and are not refreshed
		// later.
		distance = SideMoreList.distance;
		areaId = SideMoreList.userPosition;
		setContentView(R.layout.theme_ac_list_map);
		type = getIntent().getStringExtra("type");
		map_btn = (Button)findViewById(R.id.tl_map_btn);
		common_title_text = (TextView)findViewById(R.id.title_text);
		book_num_text = (TextView)findViewById(R.id.tl_book_num_text);
		up_arrow_text = (TextView)findViewById(R.id.tl_up_arrow_text);
		down_arrow_text = (TextView)findViewById(R.id.tl_down_arrow_text);
		library_img = (ImageView)findViewById(R.id.tl_library_img);
		library_book_num_text = (TextView)findViewById(R.id.tl_library_book_num_text);
		library_position_text = (TextView)findViewById(R.id.tl_library_position_text);
		library_name_text = (TextView)findViewById(R.id.tl_library_name_text);
		bootom_rl = (RelativeLayout)findViewById(R.id.tl_bootom_rl);
		relocation_text = (TextView)findViewById(R.id.tl_relocation_text);
		map_flush_btn = (Button)findViewById(R.id.tl_map_flush_btn);
		tip_text = (TextView)findViewById(R.id.tip_text);
		tl_library_rl = (RelativeLayout)findViewById(R.id.tl_library_rl);
		tl_area_rl = (RelativeLayout)findViewById(R.id.tl_area_rl);
		area_text = (TextView)findViewById(R.id.tl_area_text);
		map_distance_text = (TextView)findViewById(R.id.tl_map_distance_text);
		mapsView = (MyMapView)findViewById(R.id.tl_mapsView);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		map_btn.setOnClickListener(this);
		relocation_text.setOnClickListener(this);
		map_flush_btn.setOnClickListener(this);
		up_arrow_text.setOnClickListener(this);
		down_arrow_text.setOnClickListener(this);
		tl_area_rl.setOnClickListener(this);
		tl_library_rl.setOnClickListener(this);
		up_arrow_text.setVisibility(View.GONE);
		map_distance_text.setText(SideMoreList.distance_text);
		// Modes "1" and "2" start asynchronous tasks here, and their results arrive on the UI
		// thread after onCreate has set mapController. Mode "3" draws synchronously, so it waits
		// until the end of onCreate.
		initDatas();
		
		mapController = mapsView.getController();
		//设置地图是否响应点击事件
		mapController.enableClick(true);
		//设置地图缩放级别
		mapController.setZoom(11);
		//不显示内置缩放控件
		mapsView.setBuiltInZoomControls(false);
		//注册地图事件监听
		mapsView.regMapViewListener(app.mBMapManager, mMapListener);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mSearch = new MKSearch();
		mLocClient.registerLocationListener(myListener);
		// Requests GPS, full address data, bd09ll coordinates and a location update every 5000 ms.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		// Location starts only when the "isLoca" preference is true; otherwise the relocation link
		// is hidden, because requestLocClick needs a started client.
		if(BaseApp.sp.getBoolean("isLoca", false)){
			mLocClient.start();
		}else{
			relocation_text.setVisibility(View.GONE);
		}
		
		// 初始化地图Overly
		myLocationOverlay = new locationOverlay (mapsView);
		myLocationOverlay.setMarker(null);
		// 添加定位图层
		myLocationOverlay.setData(locData);
		mapsView.getOverlays().add(myLocationOverlay);
		
		myLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		mapsView.refresh();
		// Runs after mapController exists, because overlay() centres the map through it.
		if(type.equals("3")){
			getISBNData();
		}
	}
	/**
	 * Sets up the mode-specific views and starts the first load; mode "3" only stores the JSON
	 * here.
	 */
	private void initDatas(){
		//主题活动地图
		if(type.equals("1")){
			activityId = getIntent().getStringExtra("activityId");
			
			putParams();
			common_title_text.setText(Common.themeActivityTitle);
			map_distance_text.setText(ThemeActivityList.theme_distance_text);
			areaList = new ArrayList<AreaBean>();
			//获取区域列表
			new GetDistrictTask().execute();
			//获取每页书籍数据默认10条
			new GetLibTask(url).execute(params);
			
		}else if(type.equals("2")){
			tl_area_rl.setVisibility(View.GONE);
			tip_text.setVisibility(View.VISIBLE);
			bookId = getIntent().getStringExtra("bookId");
			bookName = getIntent().getStringExtra("bookName");
			common_title_text.setText(bookName);
			new HaveBookTask().execute();
		}else if(type.equals("3")){
			tl_area_rl.setVisibility(View.GONE);
			tip_text.setVisibility(View.VISIBLE);
			resultJson = getIntent().getStringExtra("resultJson");
			bookName = getIntent().getStringExtra("bookName");
			common_title_text.setText(bookName);
			
		}
	}
	/**
	 * Parses the intent JSON's "oResultContent" array into libList, converts each entry's latitude
	 * and longitude to a Position, and draws them. Fewer than 10 entries marks the last page.
	 */
	private void getISBNData(){
		libList = JSON.parseArray(JSONObject.parseObject(resultJson).getString(
				"oResultContent"),InLibInfo.class);
		if (libList != null) {
			if (libList.size() < 10) {
				isEnd = true;
			}
			for (int i = 0; i < libList.size(); i++) {
				InLibInfo inLibInfo = libList.get(i);
				Position position1 = new Position();
				position1.setLatitude(inLibInfo.getLatitude());
				position1.setLongitude(inLibInfo.getLongitude());
				position.add(position1);
			}
			overlay(position);
		}
		showBookNum();
	}
	private void showBookNum(){
		// Shows the range for the current page, not the real count: pager 2 gives "11-20个" even
		// when only 3 libraries came back.
		book_num_text.setText((pager - 1)*10+1 + "-"+ pager*10 + "个");
	}
	@Override
	protected void onPause() {
		// The map view is paused before the activity, and the analytics page and timer are closed
		// after super.onPause.
		mapsView.onPause();
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng63));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	@Override
	protected void onResume() {
		myLocationOverlay.getMyLocation();
		myLocationOverlay.enableCompass();
		mapsView.onResume();
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng63));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the location client first keeps location callbacks from reaching a destroyed
		// map; the listener also returns early once mapsView is null.
		if (mLocClient != null)
			mLocClient.stop();
		mapsView.destroy();
		mapsView = null;
		if (tl_library_rl != null && tl_library_rl.getContext() == this) {
			tl_library_rl = null;
			tl_area_rl = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapsView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapsView.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Builds the mode "1" request. With location, it adds UserPosition and Distance, leaving
	 * Distance out when it is "0", and uses the URL ending "/1/". Without location, it sends only
	 * area, activity and paging, and uses the URL ending "/0/". Page 2 sends PageIndex "2" and
	 * PageSize "10".
	 */
	private void putParams(){
		params = new HashMap<String, String>();
		if (BaseApp.isLocation) {
			if(!ThemeActivityList.theme_distance.equals("0")){
				params.put("Distance", ThemeActivityList.theme_distance);
			}
			params.put("AreaId", ThemeActivityList.areaId);//区域id
			params.put("AcitivityId", activityId);//活动id
			params.put("UserPosition", Common.userPosition);//用户位置
			params.put("PageIndex", String.valueOf(pager));//页码
			params.put("PageSize", String.valueOf(pagerSize));//每页数据
			url = "https://api.bookmap.example/MostLove/GetInLibraryByHoldActivityInfo/1/";
		} else {
			params.put("AreaId", ThemeActivityList.areaId);//区域id
			params.put("AcitivityId", activityId);//活动id
			params.put("PageIndex", String.valueOf(pager));//页码
			params.put("PageSize", String.valueOf(pagerSize));//每页数据
			url = "https://api.bookmap.example/MostLove/GetInLibraryByHoldActivityInfo/0/";
		}
	}
	/**
	 * 手动触发定位请求
	 */
	public void requestLocClick() {
		// Setting the flag before the request lets the listener tell a manual fix from a periodic
		// one.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(getApplicationContext(), "正在定位……", Toast.LENGTH_SHORT)
				.show();
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Callbacks can arrive after onDestroy has nulled mapsView, so they are dropped then.
			if (mapsView == null || location == null)
				return;
			// Degrees become integer microdegrees for GeoPoint: 39.915 gives 39915000.
			pt = new GeoPoint((int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
			
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
			locData.direction = location.getDerect();
			// 更新定位数据
			mapsView.refresh();
			// The overlay gets the updated locData after the refresh call above.
			myLocationOverlay.setData(locData);
			if (isRequest || isFirstLoc) {
				isRequest = false;
			}
			isFirstLoc = false;
		}
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * A plain latitude and longitude holder, used only by overlay() in mode "3".
	 */
	class Position{
		private double Longitude;
		private double Latitude;
		public double getLongitude() {
			return Longitude;
		}
		public void setLongitude(double longitude) {
			Longitude = longitude;
		}
		public double getLatitude() {
			return Latitude;
		}
		public void setLatitude(double latitude) {
			Latitude = latitude;
		}
	}
	/**
	 * My-location layer that reports a tap on the user's position as handled and does nothing
	 * else.
	 */
	public class locationOverlay extends MyLocationOverlay{
		public locationOverlay(MapView mapView) {
			super(mapView);
		}
		
		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}
	/**
	 * 创建覆盖物
	 * @param list
	 */
	public void initOverlay(ArrayList<String> list) {
		if (mapsView == null) {
			return;
		}
		// The up arrow shows only after page 1, and the down arrow hides once isEnd is set.
		if (pager==1) {
			up_arrow_text.setVisibility(View.GONE);
		} else {
			up_arrow_text.setVisibility(View.VISIBLE);
		}
		if(isEnd){
			down_arrow_text.setVisibility(View.GONE);
		}else{
			down_arrow_text.setVisibility(View.VISIBLE);
		}
		// Empties the previous overlay's items before a new overlay replaces it.
		if(mOverlay != null){
			mOverlay.removeAll();
		}
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_green_mark),mapsView);
		//循环覆盖物，加入图层
		for (int i = 0; i < list.size(); i++) {
			if(!TextUtils.isEmpty(list.get(i))){
				String [] position = list.get(i).split(",");
				if(position.length == 2){
					GeoPoint point = new GeoPoint((int)(Double.parseDouble(position[0]) * 1E6),(int)(Double.parseDouble(position[1])*1E6));
					// 创建OverlayItem
					OverlayItem item = new OverlayItem(point, "覆盖物1", "");
					item.setSnippet(i + "");
					// 第一个点设置为中心点
					if (i == 0) {mapController.setCenter(point);}
					// 设置Marker图标，不设置则使用 创建MyOverlay 时的默认图标
					item.setMarker(getResources().getDrawable(R.drawable.icon_green_mark));
					mOverlay.addItem(item);
				}
			}
		}
		
		// mItems is a snapshot of the items just added.
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		mapsView.getOverlays().add(mOverlay);
		mapsView.refresh();
	}
	/**
	 * 创建覆盖物
	 * @param list
	 */
	public void overlay(List<Position> list) {
		if (pager==1) {
			up_arrow_text.setVisibility(View.GONE);
		} else {
			up_arrow_text.setVisibility(View.VISIBLE);
		}
		if(isEnd){
			down_arrow_text.setVisibility(View.GONE);
		}else{
			down_arrow_text.setVisibility(View.VISIBLE);
		}
		if(mOverlay != null){
			mOverlay.removeAll();
		}
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_green_mark),mapsView);
		//循环覆盖物，加入图层
		for (int i = 0; i < list.size(); i++) {
			GeoPoint point = new GeoPoint((int)(list.get(i).getLatitude() * 1E6),(int)(list.get(i).getLongitude()*1E6));
			// 创建OverlayItem
			OverlayItem item = new OverlayItem(point, "覆盖物1", "");
			item.setSnippet(i + "");
			// 第一个点设置为中心点
			if (i == 0) {mapController.setCenter(point);}
			// 设置Marker图标，不设置则使用 创建MyOverlay 时的默认图标
			item.setMarker(getResources().getDrawable(R.drawable.icon_green_mark));
			mOverlay.addItem(item);
		}
		
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		mapsView.getOverlays().add(mOverlay);
		mapsView.refresh();
	}
	/**
	 * Item overlay whose tap handler maps a marker back to its library through the index kept in
	 * the snippet.
	 */
	public class MyOverlay extends ItemizedOverlay{
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// Returning false leaves taps on empty map areas unconsumed.
			return false;
		}
		
		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			mCurItem = item;
			// The snippet is the libList index set when the item was built.
			int position = Integer.parseInt(item.getSnippet());
			libraryId = libList.get(position).getLibraryId();
			// Mode "3" results carry the id under getInLibraryId, so that value replaces the
			// library id.
			if(type.equals("3")){
				libraryId = libList.get(position).getInLibraryId();
			}
			tl_library_rl.setVisibility(View.VISIBLE);
			library_name_text.setText(libList.get(position).getLibraryName());
			library_book_num_text.setText(libList.get(position).getTotalNumberOfBooks());
			library_position_text.setText(libList.get(position).getType());
			// The logo path is relative and gets the site host prepended; the same full URL is
			// stored as the view's tag and then loaded by ImageLoader.
			library_img.setTag("http://www.bookmap.example" + libList.get(position).getLibraryLogo());
			ImageLoader.getInstance().displayImage("http://www.bookmap.example" + libList.get(position).getLibraryLogo(), library_img);
			libraryName = libList.get(position).getLibraryName();
			libraryPosition = libList.get(position).getPosition();
			return true;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.map_btn:
			finish();
			break;
		// Refresh restarts at page 1. Only modes "1" and "2" reload; mode "3" has no request to
		// repeat.
		case R.id.tl_map_flush_btn:
			pager = 1;
			if(type.equals("1")){
				putParams();
				new GetLibTask(url).execute(params);
			}else if(type.equals("2")){
				new HaveBookTask().execute();
			}
			break;
		case R.id.tl_up_arrow_text:
			// isEnd is cleared because the new page's size decides it again.
			pager--;
			isEnd = false;
			if(type.equals("1")){
				putParams();
				new GetLibTask(url).execute(params);
			}else if(type.equals("2")){
				new HaveBookTask().execute();
			}
			break;
		case R.id.tl_down_arrow_text:
			pager++;
			isEnd = false;
			if(type.equals("1")){
				putParams();
				new GetLibTask(url).execute(params);
			}else if(type.equals("2")){
				new HaveBookTask().execute();
			}
			break;
	case R.id.tl_relocation_text:
		//手动触发定位
		requestLocClick();
		break;
	// The first tap only fetches districts and builds the popup, so the user has to tap again to
	// open it. Closing the popup clears the markers and reloads page 1 with the updated
	// ThemeActivityList filters.
	case R.id.tl_area_rl:
		//选择区域距离，窗口未创建时重新获取区域列表
		if (areaList != null && selectCityDistanceWindow != null) {
			area_text.setBackgroundResource(R.drawable.btn_arrow_up);
			//标题栏
			selectCityDistanceWindow.showAsDropDown(map_distance_text);
			selectCityDistanceWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							map_distance_text
									.setText(ThemeActivityList.theme_distance_text);
							area_text
									.setBackgroundResource(R.drawable.btn_arrow_down);
							libList.clear();
							if (mOverlay != null) {
								mOverlay.removeAll();
							}
							pager = 1;
							putParams();
							new GetLibTask(url).execute(params);
						}
					});
		} else {
			new GetDistrictTask().execute();
		}
		break;
	case R.id.tl_map_btn:
		finish();
		break;
	case R.id.tl_library_rl:
		// Passes the last tapped library's id as "libId" and closes the map.
		intent = new Intent(ActivityMap.this, InLibDetail.class);
		intent.putExtra("libId", libraryId);
		startActivity(intent);
		finish();
		break;
	default:
		break;
	}
	}

	/**
	 * 获取区域距离
	 */
	class GetDistrictTask extends AsyncTask<Void,Void,String>{
		@Override
		protected String doInBackground(Void... params) {
			return HttpUtils.getHttp(ActivityMap.this, 
					"https://api.bookmap.example/Area/District/GetDistrictList/"+Common.areaId, 600L);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = JSON.parseObject(result);
				if (jsonObject.getIntValue("iResultCode") == 200) {
					areaList = JSON.parseArray(jsonObject.getString("oResultContent"),
							AreaBean.class);
					selectCityDistanceWindow = new SelectCityDistanceWindow(
							ActivityMap.this, popOnClick, areaList, 2);
				}
			}
		}
	}
	/**
	 * Dismissing the popup fires the dismiss listener set in onClick, which starts the reload.
	 */
	private View.OnClickListener popOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectCityDistanceWindow.dismiss();
		}
	};
	/**
	 * 获取馆数据
	 * */
	class GetLibTask extends AsyncTask<HashMap<String, String>, Void, String>{
		/**
		 * The URL is captured at construction, so a later putParams call does not change a running
		 * request.
		 */
		private String url;
		
		public GetLibTask(String url) {
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(HashMap<String,String>... params) {
			return HttpUtils.request(url, params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "ActivityMap result =" + result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ActivityMap.this, R.string.check_intent);
				return;
			} else {
				JSONObject jsonObject = JSONObject.parseObject(result);
				int iResultCode = jsonObject.getIntValue("iResultCode");
				if (iResultCode == 200) {
					libList = JSON.parseArray(jsonObject.getString(
							"oResultContent"),InLibInfo.class);
					if (libList != null) {
						// Fewer than pagerSize results means this is the last page: 7 results hide
						// the down arrow.
						if(libList.size() < 10){
							isEnd = true;
						}
						positionList = new ArrayList<String>();
						for (int i = 0; i < libList.size();i++) {
							InLibInfo inLibInfo = libList.get(i);
							// Empty positions are kept as "" so list indexes stay aligned with
							// libList.
							if(TextUtils.isEmpty(inLibInfo.getPosition())){
								positionList.add("");
							}else{
								positionList.add(inLibInfo.getPosition());
							}
						}
						initOverlay(positionList);
					}
					showBookNum();
				} else if (iResultCode == 404) {
					ToastUtils.show(ActivityMap.this, "该活动没有举办的图书馆");
					return;
				} else {
					ToastUtils.show(ActivityMap.this, jsonObject.getString("sResultMsgCN"));
					return;
				}
			}
		}
	}
	/**
	 * 查询哪些图书馆有该书
	 */
	class HaveBookTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			if(BaseApp.isLocation){
				url  = "https://api.bookmap.example/Library/WhatLibrariesHaveThisBook/"+bookId+"/"+ 
						Common.areaId+"/"+pager+"/"+pagerSize+"/" + Common.userPosition;
			}else{
				url  = "https://api.bookmap.example/Library/WhatLibrariesHaveThisBook/"+bookId+"/"+ 
						Common.areaId+"/"+pager+"/"+pagerSize+"/0";
			}
			return HttpConnect.doGet(url);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "ActivityMap result =" + result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ActivityMap.this, R.string.check_intent);
				return;
			} else {
				JSONObject jsonObject = JSONObject.parseObject(result);
				int iResultCode = jsonObject.getIntValue("iResultCode");
				if (iResultCode == 200) {
					libList = JSON.parseArray(jsonObject.getString(
							"oResultContent"),InLibInfo.class);
					if (libList != null) {
						if(libList.size() < 10){
							isEnd = true;
						}
						positionList = new ArrayList<String>();
						for (int i = 0; i < libList.size();i++) {
							InLibInfo inLibInfo = libList.get(i);
							if(TextUtils.isEmpty(inLibInfo.getPosition())){
								positionList.add("");
							}else{
								positionList.add(inLibInfo.getPosition());
							}
						}
						initOverlay(positionList);
					}
					showBookNum();
				} else if (iResultCode == 404) {
					return;
				} else {
					ToastUtils.show(ActivityMap.this, jsonObject.getString("sResultMsgCN"));
					return;
				}
			}
		}
	}
}

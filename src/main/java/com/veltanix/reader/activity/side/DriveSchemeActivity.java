/*
 * Shows driving, transit or walking routes from a start point to a library, using the Baidu
 * location and map-search SDK; the library's coordinates arrive as a "lat,lon" intent string. The
 * start point gp comes from a cached location, from a location fix, or from an address picked in
 * AddressChangeActivity. Each of these paths, the radio buttons and the swap button call getDrive,
 * getTransit or getWalking for whichever mode is checked. Those searches answer asynchronously in
 * MySearchListener, which appends results to that mode's list and puts its adapter on the shared
 * ListView. Common.cityName, written by reverse geocoding, is the city every search uses.
 */
package com.veltanix.reader.activity.side;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.green.tomato.R;
import com.veltanix.BaseActivity;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.reader.adapter.BusLineAdapter;
import com.veltanix.reader.adapter.DriveSchemedapter;
import com.veltanix.reader.adapter.WalkingAdapter;
import com.veltanix.utils.BaiDuLocationUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.windwolf.common.utils.StringUtil;
import com.windwolf.common.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 驾车出行方案界面
 */
public class DriveSchemeActivity extends BaseActivity {
	
	/**我的位置输入框**/
	private TextView my_position_text;
	
	/**返回按钮**/
	private Button back_btn;
	
	/**输入的位置**/
	private TextView position_text;
	
	/**驾车单选按钮**/
	private RadioButton driver_radio;
	
	/**公交单选按钮**/
	private RadioButton bus_radio;
	
	/**步行单选按钮**/
	private RadioButton walk_radio;
	
	/**方向交换按钮**/
	private Button change_btn;
	
	/**定位失败提示文字**/
	private TextView location_fail_text;
	
	/**当前地址经纬度**/
	private GeoPoint gp;
	
	/**图书馆名称**/
	private String libraryName;
	
	/**图书馆位置**/
	private String libraryPosition;
	
	/**目的地经纬度**/
	private GeoPoint destinationGp;
	
	/**路线列表**/
	private ListView road_listview;
	
	/**驾车出行方案**/
	private ArrayList<MKRoute> driverList;
	
	/**驾车适配器**/
	private DriveSchemedapter driverAdapter;
	
	/**地址字符串**/
    private String address;
    
    /**车次数据列表**/
    private ArrayList<MKTransitRoutePlan> busList;
    
	/**车次数据适配器**/
    private BusLineAdapter busAdapter;
    
    /**步行方案列表**/
    private ArrayList<MKRoute> walkingList;
    
    /**步行方案适配器**/
    private WalkingAdapter walkingAdapter;
    
    /**选中路线**/
    public static MKRoute selectMkRout;
    
    /**选中路线**/
    public static MKTransitRoutePlan selectMKTransitRoutePlan;
	
	/**
	 * Screen variant read from the "type" intent extra; 2 switches the title, back button and
	 * radio backgrounds to the company-styled resources, and the value is forwarded to
	 * AddressChangeActivity and DriveDetailActivity.
	 */
	private int type;
	
    /**地图相关:**/
    private MKSearch mSearch;
    /**
     * Started only when no start point is known and the "isLoca" preference is true; stopped from
     * onGetAddrResult once a city name is resolved, and again in onDestroy.
     */
    private LocationClient mLocClient;
    /**
     * Receives fixes from mLocClient once registered in onCreate; each fix replaces gp and starts
     * a search for the checked mode.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationData locData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//先初始化BMapManager
    	BaseApp app = (BaseApp)this.getApplication();
        // The BMapManager must exist and be initialised before mSearch.init below, which takes it
        // as an argument; the application-wide instance is reused when already present.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(new BaseApp.MyGeneralListener());
        }
        
		setContentView(R.layout.road_layout);
		my_position_text = (TextView)findViewById(R.id.my_position_text);
		back_btn = (Button)findViewById(R.id.back_btn);
		road_listview = (ListView)findViewById(R.id.road_listview);
		driver_radio = (RadioButton)findViewById(R.id.driver_radio);
		bus_radio = (RadioButton)findViewById(R.id.bus_radio);
		walk_radio = (RadioButton)findViewById(R.id.walk_radio);
		position_text = (TextView)findViewById(R.id.position_text);
		change_btn = (Button)findViewById(R.id.change_btn);
		location_fail_text = (TextView)findViewById(R.id.location_fail_text);
		
		//初始化地图
		libraryName = getIntent().getStringExtra("libraryName");
		// Expected as two comma-separated decimal degrees; an empty value or a split that does not
		// yield exactly two parts leaves destinationGp null, so every later search only shows the
		// coordinate error toast.
		libraryPosition = getIntent().getStringExtra("libraryPosition");
		position_text.setText(libraryName);
		// The option below asks for GPS, address details and bd09ll coordinates; address data is
		// what lets onGetAddrResult fill Common.cityName.
		mLocClient = new LocationClient(this.getApplicationContext());
		// 定位初始化
		 locData = new LocationData();
		 mSearch = new MKSearch();
		 mLocClient.registerLocationListener(myListener); 
		 LocationClientOption option = new LocationClientOption();
		 option.setOpenGps(true);// 打开gps
		 option.setAddrType("all");// 返回的定位结果包含地址信息
		 option.setCoorType("bd09ll");// 坐标类型
		 mLocClient.setLocOption(option);
		 
		mSearch.setDrivingPolicy(1);
		mSearch.init(app.mBMapManager, new MySearchListener());
		mSearch.setDrivingPolicy(1);
		
		//判断图书馆图书位置
		if(TextUtils.isEmpty(libraryPosition)){
			ToastUtils.showTextToast(this, "坐标错误");
		}else{
			String[] position = libraryPosition.split(",");
			if(position.length == 2){
				// GeoPoint takes integer micro-degrees: "39.915,116.404" becomes (39915000,
				// 116404000), with the cast dropping any fraction beyond six decimals. A part that
				// is not a number makes parseDouble throw.
				destinationGp = 
						new GeoPoint((int)(Double.parseDouble(position[0]) * 1E6), (int)(Double.parseDouble(position[1]) * 1E6));
			}else{
				ToastUtils.showTextToast(this, "坐标错误");
			}
		}
		
		// A location already cached by BaiDuLocationUtils is used at once and starts a walking
		// search; the lists and adapters are created only further down, before that search can
		// answer through the listener.
		if(BaiDuLocationUtils.gp != null){
			gp = BaiDuLocationUtils.gp;
			getWalking(gp);
		}else if(BaseApp.sp.getBoolean("isLoca", false)){
			// No cached point: a fix is requested and its arrival in MyLocationListenner triggers
			// the search for the checked mode.
			mLocClient.start();
		}else{
			// Location is switched off in preferences, so the failure text replaces the route list
			// until the user picks a start address.
			location_fail_text.setVisibility(View.VISIBLE);
			road_listview.setVisibility(View.GONE);
		}
		
		// Each mode owns its own list and adapter; the ListView is switched to an adapter only
		// when that mode's results arrive.
		driverList = new ArrayList<MKRoute>();
        driverAdapter = new DriveSchemedapter(this);
        driverAdapter.setList(driverList);
        
        busList = new ArrayList<MKTransitRoutePlan>();
        busAdapter = new BusLineAdapter(this);
        busAdapter.setList(busList);
		
		walkingList = new ArrayList<MKRoute>();
    	walkingAdapter = new WalkingAdapter(this);
    	walkingAdapter.setList(walkingList);
		
		driver_radio.setOnCheckedChangeListener(new mOnCheckedChangeListener());
		bus_radio.setOnCheckedChangeListener(new mOnCheckedChangeListener());
		walk_radio.setOnCheckedChangeListener(new mOnCheckedChangeListener());
		my_position_text.setOnClickListener(new mOnClickListener());
		back_btn.setOnClickListener(new mOnClickListener());
		change_btn.setOnClickListener(new mOnClickListener());
		road_listview.setOnItemClickListener(new mOnItemClickListener());
		// getInt returns 0 when the "type" key is absent.
		type = this.getIntent().getExtras().getInt("type");
		if(type == 2){
			findViewById(R.id.back_btn).setBackgroundResource(R.drawable.employee_left_btn);
			findViewById(R.id.title_rl).setBackgroundResource(R.color.qiye_title_bg);
			driver_radio.setBackgroundResource(R.drawable.checkbox_drive_select_company);
			bus_radio.setBackgroundResource(R.drawable.checkbox_bus_select_company);
			walk_radio.setBackgroundResource(R.drawable.checkbox_walk_select_company);
		}
	}
	
	/**
	   * 驾车线路搜索
	   * @param pt
	   */
	  private void getDrive(GeoPoint pt){
		  // Builds start and end nodes from points only; both ends use Common.cityName, so the
		  // search depends on a city having been resolved earlier.
		  if(destinationGp != null){
			  MKPlanNode stNode = new MKPlanNode();
			        stNode.pt = pt;
			        MKPlanNode enNode = new MKPlanNode();
			        enNode.pt = destinationGp;
			        mSearch.drivingSearch(Common.cityName, stNode, Common.cityName, enNode);
		  }else{
			  ToastUtils.showTextToast(this, "坐标错误");
		  }
	    }
	  
	  /**
		   * 公交线路搜索
		   * @param pt
		   */
		  private void getTransit(GeoPoint pt){
			  if(destinationGp != null){
				  MKPlanNode stNode = new MKPlanNode();
			        stNode.pt = pt;
				        MKPlanNode enNode = new MKPlanNode();
				        enNode.pt = destinationGp;
				        // The transit search takes a single city for both ends, unlike the driving
				        // and walking searches.
				        mSearch.transitSearch(Common.cityName, stNode, enNode);
			  }else{
				  ToastUtils.showTextToast(this, "坐标错误");
			  }
		    }
		  
		  /**
		   * 步行路线搜索
		   * @param pt
		   */
		  private void getWalking(GeoPoint pt){
			  // Same node construction as getDrive, but the result arrives in
			  // onGetWalkingRouteResult.
			  if(destinationGp != null){
				  MKPlanNode stNode = new MKPlanNode();
			        stNode.pt = pt;
				        MKPlanNode enNode = new MKPlanNode();
				        enNode.pt = destinationGp;
				        
				        mSearch.walkingSearch(Common.cityName, stNode, Common.cityName, enNode);
			  }else{
				  ToastUtils.showTextToast(this, "坐标错误");
			  }
		    }
	  
	/**
	 * 定位监听
	 */
	public class MyLocationListenner implements BDLocationListener {  
		/**
		 * Converts the fix to micro-degrees, e.g. latitude 31.2304 becomes 31230400, and stores it
		 * as the new start point.
		 */
		@Override  
		public void onReceiveLocation(BDLocation location) {  
			// A null fix only shows a toast; gp keeps its previous value and the client keeps
			// running.
			if(location == null){
				ToastUtils.showTextToast(DriveSchemeActivity.this, "定位失败");
			}else{
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			
			gp = new GeoPoint((int)(location.getLatitude() * 1E6), 
					(int)(location.getLongitude() * 1E6));
			
			Log.e("=========", "X:"+location.getLatitude() + "Y:" + location.getLongitude());
		        // The reverse geocode runs asynchronously, so the route search issued just below
		        // still uses the Common.cityName held before this geocode answers.
		        mSearch.reverseGeocode(gp);
	        // Only the checked mode is searched; with no radio checked, the fix is stored but no
	        // route search starts.
	        if(driver_radio.isChecked()){
	      		getDrive(gp);
	      	}else if(bus_radio.isChecked()){
	      		getTransit(gp);
	      	}else if(walk_radio.isChecked()){
	      		getWalking(gp);
	      	}
			}
		}  
		@Override
		public void onReceivePoi(BDLocation arg0) {  
			
		}  
	}
	
	/**
	 * Ends the tracking interval opened in onResume under the youmeng67 string resource; the two
	 * must stay paired.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟事件 top
		WorkbenchUtiles.youMentUploadIdEnd(this.getResources().getString(R.string.youmeng67));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	/**
	 * Opens the tracking interval under the same resource id that onPause closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟事件 top	
   	    WorkbenchUtiles.youMentUploadIdBegin(this.getResources().getString(R.string.youmeng67));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	/**
	 * Single callback object for every mSearch request; the results of all three modes land here,
	 * on separate methods.
	 */
	public class MySearchListener implements MKSearchListener{

		/**
		 * A non-zero status ignores the result, leaving Common.cityName and the location client
		 * untouched.
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			if (arg1 != 0) return;
			MKGeocoderAddressComponent addressComponent = arg0.addressComponents;
		    // Strips the "市" character from the city, so a city named "上海市" is stored as "上海" and
		    // passed to later searches.
		    Common.cityName = addressComponent.city.replaceAll("市", "");
		    Common.adressName = addressComponent.province + Common.cityName + addressComponent.district + 
		    					addressComponent.street + addressComponent.streetNumber;
		    Log.e("=====定位========", "定位结束");
		    Log.e("=====定位========", addressComponent.province + Common.cityName + addressComponent.district + 
        				addressComponent.street + addressComponent.streetNumber);
		    // Keeps a shorter address made of district, street and number, without province or
		    // city.
		    address = addressComponent.district + addressComponent.street + addressComponent.streetNumber;
		    // Location updates stop only once a non-empty city was resolved; otherwise the client
		    // keeps delivering fixes and repeating this geocode.
		    if (!StringUtil.isNull(Common.cityName)) {
		    	mLocClient.stop();
			}
		    if(driver_radio.isChecked()){
		    	
		    }else if(bus_radio.isChecked()){
		    }else if(walk_radio.isChecked()){
		    	
		    }
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		/**
		 * Collects every route of plan 0 only; other plans in the result are not read.
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			// Any non-zero error or null result shows the toast and leaves driverList as it was.
			if (error != 0 || res == null) {
		        Toast.makeText(getApplicationContext(), "抱歉，未找到结果",
		                Toast.LENGTH_SHORT).show();
		    }else{
		    	for(int i = 0; i < res.getPlan(0).getNumRoutes();i++){
		    		driverList.add(res.getPlan(0).getRoute(i));
		    	}
		    	// The adapter is notified and then attached, so the shared ListView switches to
		    	// the driving list even if another mode's adapter was showing.
		    	driverAdapter.notifyDataSetChanged();
				road_listview.setAdapter(driverAdapter);
		    	MKRoute route = res.getPlan(0).getRoute(0);
		    	Log.e("=======", "--" + route.getTip());
		    	int distance = route.getDistance();
		    	String dis = distance/1000 + "." + distance % 1000;
		    	System.out.println("距离:"+dis +"公里---节点数量:" + route.getNumSteps() + "----时间："
		    			+route.getTime());
		    	for(int i=0;i<route.getNumSteps();i++){
		    		MKStep step = route.getStep(i);
		    		System.out.println("节点信息："+step.getContent() + "---" + 
		    				step.getDistance() + "---" + step.getTime());
		    	}
		    }
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		/**
		 * Handles three cases: error 4 retries, error 0 with a result fills busList, and anything
		 * else shows a toast.
		 */
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			// 起终点地址有歧义时，按候选地址名称重新搜索
			if(error == 4){
		    	Toast.makeText(DriveSchemeActivity.this, "抱歉，未找到结果",
		                Toast.LENGTH_SHORT).show();
		    	// Reads index 0 of the start and end candidate lists, so this branch needs at
		    	// least one candidate on each side.
		    	Log.e("=======", res.getAddrResult().mStartPoiList.get(0).name + ","
		    			+ res.getAddrResult().mStartPoiList.get(0).address);
		    	address = res.getAddrResult().mStartPoiList.get(0).name;
		    	// The retry nodes carry names instead of points, and their answer returns to this
		    	// same method.
		    	MKPlanNode stNode = new MKPlanNode();
		    	stNode.name = res.getAddrResult().mStartPoiList.get(0).name;
		    	MKPlanNode enNode = new MKPlanNode();
		    	enNode.name = res.getAddrResult().mEndPoiList.get(0).name;
		    	mSearch.transitSearch(Common.cityName, stNode, enNode);
		    }else if (error == 0 && res != null) {
		    	// Unlike driving and walking, every transit plan is kept, one list row per plan.
		    	for(int i = 0; i < res.getNumPlan();i++){
		    		MKTransitRoutePlan p = res.getPlan(i);
		    		busList.add(p);
		    	}
		    	busAdapter.notifyDataSetChanged();
				road_listview.setAdapter(busAdapter);
		    	Log.e("=======", res.getNumPlan()+"");
		    	// From here on the code only logs and prints each plan's lines, stops and routes;
		    	// it changes no state.
		    	for(int i = 0; i < res.getNumPlan();i++){
		    		MKTransitRoutePlan p = res.getPlan(i);
		    		Log.e("------", p.getNumLines() + "," + p.getNumRoute());
		    		System.out.println("节点："+p.getContent());
		    		for(int j = 0;j < p.getNumLines();j++){
		    			MKLine l = p.getLine(j);
		    			System.out.println("节点信息："+l.getTitle()+","+l.getNumViaStops()
		    					+","+l.getTotalPrice());
		    			MKPoiInfo mk1 = l.getGetOnStop();
		    			System.out.println("起点信息："+mk1.address + "," + mk1.name +","+mk1.ePoiType);
		    			MKPoiInfo mk = l.getGetOffStop();
		    			System.out.println("终点信息："+mk.address + "," + mk.name +","+mk.ePoiType);
		    		}
		    		System.out.println("节点-------------------------：");
		    		for(int j = 0;j < p.getNumRoute();j++){
		    			System.out.println("节点："+p.getContent());
		    			MKRoute r = p.getRoute(j);
		    			System.out.println("Route节点："+r.getDistance()+","+r.getTip()+","+r.getIndex());
		    		}
		    	}
		    }else{
		    	Toast.makeText(DriveSchemeActivity.this, "抱歉，未找到结果",
		                Toast.LENGTH_SHORT).show();
		    }
		}

		/**
		 * Mirrors the driving handler: routes of plan 0 are appended to walkingList and the
		 * ListView is switched to walkingAdapter.
		 */
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			if (error != 0 || res == null) {
		        Toast.makeText(getApplicationContext(), "抱歉，未找到结果",
		                Toast.LENGTH_SHORT).show();
		    }else{
		    	for(int i = 0; i < res.getPlan(0).getNumRoutes();i++){
		    		walkingList.add(res.getPlan(0).getRoute(i));
		    	}
		    	walkingAdapter.notifyDataSetChanged();
				road_listview.setAdapter(walkingAdapter);
		    	MKRoute route = res.getPlan(0).getRoute(0);
		    	Log.e("=======", "--" + route.getTip());
		    	int distance = route.getDistance();
		    	String dis = distance/1000 + "." + distance % 1000;
		    	System.out.println("距离:"+dis +"公里---节点数量:" + route.getNumSteps() + "----时间："
		    			+route.getTime());
		    	for(int i=0;i<route.getNumSteps();i++){
		    		MKStep step = route.getStep(i);
		    		System.out.println("节点信息："+step.getContent() + "---" + 
		    				step.getDistance() + "---" + step.getTime());
		    	}
		    }
		}
	}

	/**
	 * The location client is stopped before the superclass teardown, so no fix reaches the
	 * listener while the activity is being torn down.
	 */
	@Override
	protected void onDestroy() {
		if (mLocClient != null) 
			mLocClient.stop();
		super.onDestroy();
    }
	
	/**
	 * Only resultCode 5 is handled; the start screen is launched with request code 0, which is not
	 * checked here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects extras "name", "lat" and "lon"; the failure view is shown only when both
		// coordinates are empty.
		if(resultCode == 5){
			Bundle b = data.getExtras();
			my_position_text.setText(b.getString("name"));
			if(TextUtils.isEmpty(b.getString("lat")) && TextUtils.isEmpty(b.getString("lon"))){
				location_fail_text.setVisibility(View.VISIBLE);
				road_listview.setVisibility(View.GONE);
			}else{
				// The returned coordinates are parsed as integers, so they must already be in
				// micro-degrees, unlike the decimal degrees in libraryPosition.
				gp = new GeoPoint(Integer.parseInt(b.getString("lat")), 
						Integer.parseInt(b.getString("lon")));
				if(driver_radio.isChecked()){
					driverList.clear();
					driverAdapter.notifyDataSetChanged();
					getDrive(gp);
				}else if(bus_radio.isChecked()){
					busList.clear();
					busAdapter.notifyDataSetChanged();
					getTransit(gp);
				}else if(walk_radio.isChecked()){
					walkingList.clear();
					walkingAdapter.notifyDataSetChanged();
					getWalking(gp);
				}
				location_fail_text.setVisibility(View.GONE);
				road_listview.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 单选按钮监听
	 */
	private class mOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		/**
		 * Fires for the button losing its check as well as the one gaining it: the gaining mode
		 * searches or starts location, and the losing mode clears its list.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
			// The three cases share one pattern: with gp known the mode searches at once,
			// otherwise location is started or the failure view shown depending on "isLoca".
			case R.id.driver_radio:
				if(isChecked){
					if(gp != null){
						getDrive(gp);
					}else{
						if(BaseApp.sp.getBoolean("isLoca", false)){
							mLocClient.start();
						}else{
							location_fail_text.setVisibility(View.VISIBLE);
							road_listview.setVisibility(View.GONE);
						}
					}
				}else{
					// Clearing on uncheck stops results from an earlier search adding to the next
					// search for this mode.
					driverList.clear();
					driverAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.bus_radio:
				if(isChecked){
					if(gp != null){
						getTransit(gp);
					}else{
						if(BaseApp.sp.getBoolean("isLoca", false)){
							mLocClient.start();
						}else{
							location_fail_text.setVisibility(View.VISIBLE);
							road_listview.setVisibility(View.GONE);
						}
					}
				}else{
					busList.clear();
					busAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.walk_radio:
				if(isChecked){
					if(gp != null){
						getWalking(gp);
					}else{
						if(BaseApp.sp.getBoolean("isLoca", false)){
							mLocClient.start();
						}else{
							location_fail_text.setVisibility(View.VISIBLE);
							road_listview.setVisibility(View.GONE);
						}
					}
				}else{
					walkingList.clear();
					walkingAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
		
	}
	
	/**
	 * 点击监听
	 */
	private class mOnClickListener implements View.OnClickListener{
        /**
         * Reused across clicks; only the start-address case assigns it.
         */
        Intent intent;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.my_position_text:
				// The picked address comes back through onActivityResult with result code 5.
				intent = new Intent(DriveSchemeActivity.this, AddressChangeActivity.class);
				intent.putExtra("type", type);
				startActivityForResult(intent, 0);
				break;
			case R.id.change_btn:
				// Swaps both the labels and the points, so the old destination becomes the new
				// start; if gp was null, destinationGp becomes null and the new search only shows
				// the coordinate error toast.
				String tempPosition = my_position_text.getText().toString().trim();
				my_position_text.setText(position_text.getText().toString().trim());
				position_text.setText(tempPosition);
				GeoPoint tempGp = gp;
				gp = destinationGp;
				destinationGp = tempGp;
				// The checked mode's list is cleared before searching again, so routes for the
				// reversed direction are not appended to the old ones.
				if(driver_radio.isChecked()){
					driverList.clear();
					driverAdapter.notifyDataSetChanged();
					getDrive(gp);
				}else if(bus_radio.isChecked()){
					busList.clear();
					busAdapter.notifyDataSetChanged();
					getTransit(gp);
				}else if(walk_radio.isChecked()){
					walkingList.clear();
					walkingAdapter.notifyDataSetChanged();
					getWalking(gp);
				}
				break;
			}
		}
		
	}
	
	/**
	 * 列表点击事件
	 */
	private class mOnItemClickListener implements AdapterView.OnItemClickListener{

		/**
		 * The row position indexes the adapter of the checked mode, which matches the adapter on
		 * the ListView when that mode's results were the last to arrive.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(DriveSchemeActivity.this, DriveDetailActivity.class);
			Bundle bundle = new Bundle();
			// The chosen item goes into a public static field, selectMkRout for driving and
			// walking or selectMKTransitRoutePlan for transit, and the "type" extra 1, 2 or 3
			// records which field and mode apply.
			if(driver_radio.isChecked()){
				selectMkRout = (MKRoute)driverAdapter.getItem(arg2);
				bundle.putInt("type", 1);
			}else if(bus_radio.isChecked()){
				selectMKTransitRoutePlan = (MKTransitRoutePlan)busAdapter.getItem(arg2);
				bundle.putInt("type", 2);
			}else if(walk_radio.isChecked()){
				selectMkRout = (MKRoute)walkingAdapter.getItem(arg2);
				bundle.putInt("type", 3);
			}
			// "libType" carries this screen's styling variant, separate from the mode code under
			// "type".
			intent.putExtra("libType", type);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

}

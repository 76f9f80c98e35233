/*
 * Shows one page of libraries, books or activities as markers on a map next to the user's
 * position, and opens a detail screen from the tapped item's panel. Common.bookOrLibOrActivity
 * picks the set. getDataByType has putParams build the request and starts the matching task, whose
 * reply is parsed into a list whose position strings go to initOverlay. Each marker's snippet is
 * its list index, so MyOverlay.onTap reads the same list to fill a panel and set the static ids
 * that onClick puts into intents. Paging, the title popup and the area popup each step or reset
 * pager and reload.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.veltanix.entity.BookInfo;
import com.veltanix.entity.InLibInfo;
import com.veltanix.entity.SideMoreActivityInfo;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.popwindow.PopSelectWindow;
import com.veltanix.reader.popwindow.SelectCityDistanceWindow;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SideMap extends Activity implements View.OnClickListener {

	private final String TAG = "SideMap";
	/**
	 * Set in MyOverlay.onTap from the tapped item and read by onClick to build detail intents.
	 * These fields are static, so their values outlive this instance and are shared by every
	 * instance.
	 */
	public static String activityId;
	public static String bookId;
	public static String bookClass;
	public static String bookCover;
	public static String libraryId;
	public static String libraryName;
	public static String libraryPosition;
	/**
	 * Current 1-based page. initOverlay hides the up arrow on page 1, so the UI never requests a
	 * page below 1.
	 */
	private int pager = 1;
	/**
	 * Sent as PageSize in every list request.
	 */
	private int pagerSize = 10;
	private Button map_flush_btn, map_btn;
	private TextView activity_button, activity_address_text, arrow_down_btn, relocation_text, area_text;
	private TextView book_tital_text, library_theme_text, library_text, book_author, activity_name_text, activity_type_text, book_type;
	private TextView library_name_text, library_book_num_text, library_position_text, library_type_text;
	private TextView book_num_text, common_title_text;
	private MyLocationMapView mapsView;
	private MapController mapController;
	private GeoPoint pt;
	/**
	 * Static panel views, cleared in onDestroy only while they still belong to this instance.
	 */
	public static RelativeLayout library_rl, book_rl, up_arrow_text, down_arrow_text, rl_title, area_rl;
	public static RelativeLayout theme_activity_rl;
	private LinearLayout to_layout;
	private MyOverlay mOverlay = null;
	private locationOverlay myLocationOverlay = null;

	private com.veltanix.reader.popwindow.PopSelectWindow popSelectWindow;
	private com.veltanix.reader.popwindow.SelectCityDistanceWindow selectCityDistanceWindow;
	private ArrayList<String> positionList;
	private List<BookInfo> bookList;
	private List<InLibInfo> libList;
	private List<SideMoreActivityInfo> activityList;
	private List<AreaBean> areaList;
	/**
	 * params and url are written together by putParams and read right after by getDataByType.
	 */
	HashMap<String, String> params;
	String url;
	private Intent intent;
	private ImageView theme_activity_img;
	private RelativeLayout bootom_rl;
	private TextView map_distance_text;
	private DialogUtils mDialogUtils;

	private LocationClient mLocClient;
	BMapManager bMapManager = null;// 引擎管理类
	public MyLocationListenner myListener = new MyLocationListenner();
	public static String city = "";
	private ArrayList<OverlayItem> mItems = null;
	private OverlayItem mCurItem = null;
	private MKSearch mSearch;
	private String x;
	private String y;
	/**
	 * isRequest marks a manual location request and isFirstLoc the first fix; either one makes the
	 * next fix pan the map to the user.
	 */
	boolean isRequest = false;
	boolean isFirstLoc = true;
	private ImageView book_image, library_img;
	private double latitude, longitude;
	private LocationData locData = null;
	/**
	 * Set when a page returns fewer than ten items or a 404. initOverlay hides the down arrow
	 * while it is true.
	 */
	private boolean isEnd = false;
	/**
	 * Filter values copied from SideMoreList at start and again on each area or distance change.
	 */
	String distance, areaId;
	private boolean isSingleActivity;
	/**
	 * Snapshot of Common.bookOrLibOrActivity. The title popup compares against it on dismiss to
	 * detect a type change.
	 */
	private int bookOrLibOrActivity = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp app = (BaseApp) this.getApplication();

		// The map engine is created and initialised once per application, before setContentView
		// inflates the map view. Later instances reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new BaseApp.MyGeneralListener());
		}

		bookOrLibOrActivity = Common.bookOrLibOrActivity;
		setContentView(R.layout.popular_map_layout);

		arrow_down_btn = (TextView) this.findViewById(R.id.arrow_down_btn);
		map_btn = (Button) this.findViewById(R.id.map_btn);
		common_title_text = (TextView) this.findViewById(R.id.common_title_text);

		book_num_text = (TextView) this.findViewById(R.id.book_num_text);
		up_arrow_text = (RelativeLayout) this.findViewById(R.id.up_arrow_text);
		down_arrow_text = (RelativeLayout) this.findViewById(R.id.down_arrow_text);

		library_img = (ImageView) this.findViewById(R.id.library_img);
		book_image = (ImageView) this.findViewById(R.id.book_image);
		library_book_num_text = (TextView) this.findViewById(R.id.library_book_num_text);
		library_position_text = (TextView) this.findViewById(R.id.library_position_text);
		library_type_text = (TextView) this.findViewById(R.id.library_type_text);
		library_name_text = (TextView) this.findViewById(R.id.library_name_text);
		to_layout = (LinearLayout) this.findViewById(R.id.to_layout);

		bootom_rl = (RelativeLayout) this.findViewById(R.id.bootom_rl);
		library_rl = (RelativeLayout) this.findViewById(R.id.library_rl);
		book_rl = (RelativeLayout) this.findViewById(R.id.book_rl);
		book_tital_text = (TextView) this.findViewById(R.id.book_tital_text);
		book_author = (TextView) this.findViewById(R.id.book_author);
		book_type = (TextView) this.findViewById(R.id.book_type);
		library_text = (TextView) this.findViewById(R.id.library_text);
		relocation_text = (TextView) this.findViewById(R.id.relocation_text);
		map_flush_btn = (Button) this.findViewById(R.id.map_flush_btn);
		area_text = (TextView) this.findViewById(R.id.area_text);

		library_theme_text = (TextView) this.findViewById(R.id.library_theme_text);
		theme_activity_rl = (RelativeLayout) this.findViewById(R.id.theme_activity_rl);
		theme_activity_img = (ImageView) this.findViewById(R.id.theme_activity_img);
		activity_name_text = (TextView) this.findViewById(R.id.activity_name_text);
		activity_type_text = (TextView) this.findViewById(R.id.activity_type_text);
		activity_address_text = (TextView) this.findViewById(R.id.activity_address_text);
		activity_button = (TextView) this.findViewById(R.id.activity_button);

		rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);
		area_rl = (RelativeLayout) this.findViewById(R.id.area_rl);
		map_distance_text = (TextView) this.findViewById(R.id.map_distance_text);

		mapsView = (MyLocationMapView) this.findViewById(R.id.mapsView);

		// Starts with the same distance and area filter that SideMoreList holds.
		distance = SideMoreList.distance;
		areaId = SideMoreList.userPosition;
		this.findViewById(R.id.back_btn).setOnClickListener(this);
		library_rl.setOnClickListener(this);
		map_btn.setOnClickListener(this);
		to_layout.setOnClickListener(this);
		book_image.setOnClickListener(this);
		book_author.setOnClickListener(this);
		relocation_text.setOnClickListener(this);
		book_tital_text.setOnClickListener(this);
		map_flush_btn.setOnClickListener(this);
		theme_activity_rl.setOnClickListener(this);
		rl_title.setOnClickListener(this);
		up_arrow_text.setOnClickListener(this);
		down_arrow_text.setOnClickListener(this);
		area_rl.setOnClickListener(this);

		// At start the screen shows page 1, so there is no previous page to go to.
		up_arrow_text.setVisibility(View.GONE);

		map_distance_text.setText(SideMoreList.distance_text);
		areaList = new ArrayList<AreaBean>();
		setTitle();

		// The first list request is sent before the map controller is set up. Its reply is handled
		// on the main thread, so it runs only after onCreate has returned.
		getDataByType();

		popSelectWindow = new com.veltanix.reader.popwindow.PopSelectWindow(SideMap.this, itemsOnClick);

		// Loads the district list; the area popup exists only after this load succeeds.
		new GetDistrictTask().execute();

		mapController = mapsView.getController();
		mapController.enableClick(true);
		mapController.setZoom(11);
		mapsView.setBuiltInZoomControls(false);

		// 注册地图点击事件监听
		mapsView.regMapViewListener(app.mBMapManager, mMapListener);

		// 定位

		mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mSearch = new MKSearch();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 5000 ms, so onReceiveLocation keeps firing while the client runs.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);

		// Location is started only when the saved isLoca preference is true. Otherwise the
		// relocate button is hidden, because no fixes would arrive.
		if (BaseApp.sp.getBoolean("isLoca", false)) {
			mLocClient.start();
		} else {
			relocation_text.setVisibility(View.GONE);
		}

		// Own-position overlay with no marker drawable. It is fed by locData, which
		// onReceiveLocation updates in place.
		myLocationOverlay = new locationOverlay(mapsView);
		myLocationOverlay.setMarker(null);
		myLocationOverlay.setData(locData);
		mapsView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		// 更新地图
		mapsView.refresh();

	}

	/**
	 * Message 1 is posted when the area popup closes. It clears the lists and markers, rereads the
	 * filter from SideMoreList and reloads page 1.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (bookList != null) {
					bookList.clear();
				}
				if (libList != null) {
					libList.clear();
				}
				if (activityList != null) {
					activityList.clear();
				}
				if (mOverlay != null) {
					mOverlay.removeAll();
				}
				isEnd = false;
				map_distance_text.setText(SideMoreList.distance_text);
				distance = SideMoreList.distance;
				areaId = SideMoreList.userPosition;
				pager = 1;
				getDataByType();

				break;

			default:
				break;
			}
		}
	};

	// 获取书籍、图书馆、活动数据
	private void getDataByType() {
		// putParams must run first because it sets the url and params fields the task reads. A
		// type value other than 1, 2 or 3 sends no request.
		putParams();
		if (Common.bookOrLibOrActivity == 1) {
			new GetLibTask(url).execute(params);
		} else if (Common.bookOrLibOrActivity == 2) {
			new GetBookTask(url).execute(params);
		} else if (Common.bookOrLibOrActivity == 3) {
			new GetActivityTask(url).execute(params);
		}
	}

	@Override
	protected void onPause() {
		mapsView.onPause();
		super.onPause();
		// 友盟
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng81));
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	@Override
	protected void onResume() {
		// Restores the compass and own-location display before the map view resumes.
		myLocationOverlay.getMyLocation();
		myLocationOverlay.enableCompass();
		mapsView.onResume();
		super.onResume();
		// 友盟
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng81));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the periodic location updates so the listener no longer reaches the destroyed map
		// view.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mapsView.destroy();
		mapsView = null;
		// The panel views are static. They are nulled only if library_rl was created by this
		// activity, so the views of a newer instance are left alone.
		if (library_rl != null && library_rl.getContext() == this) {
			library_rl = null;
			book_rl = null;
			up_arrow_text = null;
			down_arrow_text = null;
			rl_title = null;
			area_rl = null;
			theme_activity_rl = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view keep its own state across recreation.
		mapsView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapsView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Own-position overlay whose dispatchTap returns true and does nothing else.
	 */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	/**
	 * When BaseApp.isLocation is true, the request adds UserPosition and, unless distance is 0,
	 * Distance, and it uses the URL ending in 1. Otherwise only the area and paging go out, and
	 * the URL ends in 0. Example: page 2 with location on and distance 0 sends AreaId,
	 * UserPosition, PageIndex 2 and PageSize 10.
	 */
	private void putParams() {
		params = new HashMap<String, String>();
		if (BaseApp.isLocation) {
			// A distance string of 0 leaves the Distance key out of the request.
			if (!distance.equals("0")) {
				params.put("Distance", distance);
			}
			params.put("AreaId", areaId);
			params.put("UserPosition", Common.userPosition);
			params.put("PageIndex", String.valueOf(pager));
			params.put("PageSize", String.valueOf(pagerSize));

			if (Common.bookOrLibOrActivity == 1) {
				url = "https://api.reader-app.example/MostLove/MostLibraryInfo/1/";
			} else if (Common.bookOrLibOrActivity == 2) {
				url = "https://api.reader-app.example/MostLove/MostBookInfo/1/";
			} else if (Common.bookOrLibOrActivity == 3) {
				url = "https://api.reader-app.example/MostLove/HeppingActivityInfo/1/";
			}
		} else {
			params.put("AreaId", areaId);
			params.put("PageIndex", String.valueOf(pager));
			params.put("PageSize", String.valueOf(pagerSize));

			if (Common.bookOrLibOrActivity == 1) {
				url = "https://api.reader-app.example/MostLove/MostLibraryInfo/0/";
			} else if (Common.bookOrLibOrActivity == 2) {
				url = "https://api.reader-app.example/MostLove/MostBookInfo/0/";
			} else if (Common.bookOrLibOrActivity == 3) {
				url = "https://api.reader-app.example/MostLove/HeppingActivityInfo/0/";
			}
		}
	}

	private void setTitle() {
		// The title follows the current type; an unknown type keeps the previous title.
		if (Common.bookOrLibOrActivity == 1) {
			common_title_text.setText("最受欢迎图书馆");
		} else if (Common.bookOrLibOrActivity == 2) {
			common_title_text.setText("最受欢迎图书");
		} else if (Common.bookOrLibOrActivity == 3) {
			common_title_text.setText("正在发生的活动");
		}
	}

	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocClick() {
		// isRequest makes the next fix pan the map even after the first fix has passed.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(getApplicationContext(), "正在定位……", Toast.LENGTH_SHORT).show();
	}

	// 地图点击事件接口
	private MKMapViewListener mMapListener = new MKMapViewListener() {
		@Override
		public void onMapMoveFinish() {

		}

		/**
		 * 底图poi点击时移动至该点
		 */
		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			// A tapped base-map POI only pans the map to that point; null input is ignored.
			String title = "";
			if (mapPoiInfo != null) {
				title = mapPoiInfo.strText;
				mapController.animateTo(mapPoiInfo.geoPt);
			}
		}

		@Override
		public void onMapLoadFinish() {
		}

		@Override
		public void onMapAnimationFinish() {
		}

		@Override
		public void onGetCurrentMap(Bitmap b) {
		}

	};

	/**
	 * Replaces the markers with one per list entry, each entry being a lat,lng string in degrees,
	 * and sets the paging arrows from pager and isEnd. Returns at once if onDestroy has already
	 * cleared the map view.
	 */
	public void initOverlay(ArrayList<String> list) {
		if (mapsView == null) {
			return;
		}
		if (pager == 1) {
			up_arrow_text.setVisibility(View.GONE);
		} else {
			up_arrow_text.setVisibility(View.VISIBLE);
		}
		if (isEnd) {
			down_arrow_text.setVisibility(View.GONE);
		} else {
			down_arrow_text.setVisibility(View.VISIBLE);
		}
		// removeAll empties the old overlay. A fresh overlay is then built and added to the map
		// view's overlay list.
		if (mOverlay != null) {
			mOverlay.removeAll();
		}

		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_green_mark), mapsView);
		// Entries that are empty or do not split into two comma-separated parts get no marker. i
		// still counts them, so each snippet stays equal to the item's index in the data list.
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i))) {
				String[] position = list.get(i).split(",");
				if (position.length == 2) {
					// Degrees are scaled to integer microdegrees. For example, 30.5,120.25 becomes
					// GeoPoint(30500000, 120250000).
					GeoPoint p = new GeoPoint((int) (Double.parseDouble(position[0]) * 1e6), (int) (Double.parseDouble(position[1]) * 1e6));
					OverlayItem item = new OverlayItem(p, "覆盖物1", "");
					item.setSnippet(i + "");

					// The map centres on the first item only when that first entry has a valid
					// position.
					if (i == 0) {
						mapController.setCenter(p);
					}
					item.setMarker(getResources().getDrawable(R.drawable.icon_green_mark));

					mOverlay.addItem(item);
				}
			}
		}
		// mItems keeps a snapshot of the markers just added.
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		mapsView.getOverlays().add(mOverlay);
		mapsView.refresh();
	}

	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int i) {

			// The snippet holds an index into the list of the current type, so that list must be
			// the one the markers were built from. onTap fills that type's info panel and copies
			// ids into the static fields that onClick uses.
			OverlayItem item = getItem(i);
			mCurItem = item;
			int postion = Integer.parseInt(item.getSnippet());

			if (Common.bookOrLibOrActivity == 1) {
				libraryId = libList.get(postion).getLibraryId();
				library_rl.setVisibility(View.VISIBLE);
				library_name_text.setText(libList.get(postion).getLibraryName());
				library_book_num_text.setText(libList.get(postion).getTotalNumberOfBooks());
				library_position_text.setText(libList.get(postion).getAreaTag());
				library_type_text.setText(libList.get(postion).getType());
				library_img.setTag("http://www.reader-app.example" + libList.get(postion).getLibraryLogo());
				ImageLoader.getInstance().displayImage("http://www.reader-app.example" + libList.get(postion).getLibraryLogo(), library_img);

				libraryName = libList.get(postion).getLibraryName();
				libraryPosition = libList.get(postion).getPosition();
			} else if (Common.bookOrLibOrActivity == 2) {
				book_rl.setVisibility(View.VISIBLE);
				book_tital_text.setText(bookList.get(postion).getBookName());
				book_author.setText(bookList.get(postion).getBookAuthor());
				book_type.setText(bookList.get(postion).getBookClass());
				library_text.setText(bookList.get(postion).getLibraryName());
				ImageLoader.getInstance().displayImage("http://www.reader-app.example" + bookList.get(postion).getBookCover(), book_image);

				libraryId = bookList.get(postion).getLibraryId();
				bookId = bookList.get(postion).getBookId();
				bookClass = bookList.get(postion).getBookClass();
				bookCover = bookList.get(postion).getBookCover();
				libraryName = bookList.get(postion).getLibraryName();
				libraryPosition = bookList.get(postion).getPosition();
			} else if (Common.bookOrLibOrActivity == 3) {
				activityId = String.valueOf(activityList.get(postion).getActivityID());
				theme_activity_rl.setVisibility(View.VISIBLE);
				theme_activity_img.setTag("http://www.reader-app.example" + activityList.get(postion).getActivityPoster());
				ImageLoader.getInstance().displayImage("http://www.reader-app.example" + activityList.get(postion).getActivityPoster(), theme_activity_img);
				activity_name_text.setText(activityList.get(postion).getActivityTitle());
				activity_type_text.setText("类型:" + activityList.get(postion).getActivityType());
				// A single activity takes its library from the activity and shows the address and
				// button. Other activities hide both and leave libraryId as it was.
				if (activityList.get(postion).getIsSingleActivity().equals("true")) {
					isSingleActivity = true;
					library_theme_text.setVisibility(View.GONE);
					libraryId = activityList.get(postion).getInLibraryId();
					activity_address_text.setVisibility(View.VISIBLE);
					activity_address_text.setText(activityList.get(postion).getInLibraryName());
					activity_button.setVisibility(View.VISIBLE);
				} else {
					isSingleActivity = false;
					library_theme_text.setVisibility(View.VISIBLE);
					activity_address_text.setVisibility(View.GONE);
					activity_button.setVisibility(View.GONE);
				}
			}

			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			return false;
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (mapsView == null || location == null) {
				return;
			}
			// The location in degrees is scaled to microdegrees for the GeoPoint, as in
			// initOverlay.
			pt = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			mapsView.refresh();
			myLocationOverlay.setData(locData);

			// The map pans on the first fix or after a manual request. Later periodic fixes only
			// move the location marker.
			if (isRequest || isFirstLoc) {
				mapController.animateTo(pt);
				isRequest = false;
			}
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void showBookNum() {
		// Shows the current page's range at ten per page; for example, pager 3 gives 21-30.
		book_num_text.setText(((pager - 1) * 10 + 1) + "-" + pager * 10 + "个");
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click on any item only closes the popup. The type change is handled in the popup's
			// dismiss listener.
			popSelectWindow.dismiss();
		}
	};

	private View.OnClickListener popOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectCityDistanceWindow.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.map_btn:
			finish();
			break;
		// The page arrows step pager and reload. initOverlay hides them on page 1 and at the end
		// of the list.
		case R.id.up_arrow_text:
			pager--;
			isEnd = false;
			getDataByType();
			break;

		case R.id.down_arrow_text:
			pager++;
			isEnd = false;
			getDataByType();
			break;

		case R.id.rl_title:
			// A new popup is built on each open. Its dismiss listener reloads page 1 and hides all
			// info panels only when the popup changed Common.bookOrLibOrActivity.
			popSelectWindow = new com.veltanix.reader.popwindow.PopSelectWindow(SideMap.this, itemsOnClick);
			arrow_down_btn.setBackgroundResource(R.drawable.btn_arrow_up);
			popSelectWindow.showAsDropDown(rl_title);
			popSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (bookOrLibOrActivity != Common.bookOrLibOrActivity) {
						setTitle();
						pager = 1;
						getDataByType();
						library_rl.setVisibility(View.GONE);
						book_rl.setVisibility(View.GONE);
						theme_activity_rl.setVisibility(View.GONE);

						bookOrLibOrActivity = Common.bookOrLibOrActivity;
					}
					arrow_down_btn.setBackgroundResource(R.drawable.btn_arrow_down);
				}
			});
			break;

		case R.id.area_rl:
			// Opens the area popup once the district list has loaded. Otherwise it retries the
			// load, so the user must tap again after it arrives.
			if (areaList != null && selectCityDistanceWindow != null) {
				area_text.setBackgroundResource(R.drawable.btn_arrow_up);
				selectCityDistanceWindow.showAsDropDown(area_rl);
				selectCityDistanceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						map_distance_text.setText(SideMoreList.distance_text);
						area_text.setBackgroundResource(R.drawable.btn_arrow_down);

						// The reload goes through mHandler message 1, which resets the lists,
						// markers, paging and filter.
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				});
			} else {
				new GetDistrictTask().execute();
			}

			break;

		// Taps on the book panel open the detail of the last tapped book and close this screen.
		case R.id.book_image:
			intent = new Intent(SideMap.this, BookDetail.class);
			intent.putExtra("bookId", bookId);
			startActivity(intent);
			finish();
			break;
		case R.id.library_rl:
			intent = new Intent(SideMap.this, InLibDetail.class);
			intent.putExtra("libId", libraryId);
			startActivity(intent);
			finish();
			break;
		case R.id.book_author:
			intent = new Intent(SideMap.this, BookDetail.class);
			intent.putExtra("bookId", bookId);
			startActivity(intent);
			finish();
			break;
		case R.id.relocation_text:
			requestLocClick();
			break;
		case R.id.book_tital_text:
			intent = new Intent(SideMap.this, BookDetail.class);
			intent.putExtra("bookId", bookId);
			startActivity(intent);
			finish();
			break;
		// Refresh reloads page 1 with the current filter.
		case R.id.map_flush_btn:
			pager = 1;
			getDataByType();
			break;
		case R.id.to_layout:
			intent = new Intent(SideMap.this, InLibDetail.class);
			intent.putExtra("libId", libraryId);
			startActivity(intent);
			finish();
			break;
		case R.id.theme_activity_rl:
			// isSingleActivity, set from the last tapped activity, chooses between the two detail
			// screens.
			if (isSingleActivity) {
				intent = new Intent(SideMap.this, SingleActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("activityId", activityId);
			} else {
				intent = new Intent(SideMap.this, ThemeActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("activityId", activityId);
			}
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches one page of books on a background thread, using the params passed to execute, and
	 * shows a progress dialog while it runs.
	 */
	class GetBookTask extends AsyncTask<HashMap<String, String>, Void, String> {
		private String url;

		public GetBookTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils = new DialogUtils(SideMap.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// On the main thread, an empty reply shows a network toast. Code 200 stores the list,
			// marks the end when fewer than ten items came back and draws the markers. A 404 marks
			// the end and clears the markers with an empty list. Any other code shows the server's
			// message.
			Log.i(TAG, TAG + " result =" + result);
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(SideMap.this, R.string.check_intent);
			} else {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					bookList = JSON.parseArray(json.getString("oResultContent"), BookInfo.class);
					if (bookList != null) {
						// A full page of ten means another page may exist.
						if (bookList.size() < 10) {
							isEnd = true;
						} else {
							isEnd = false;
						}
						positionList = new ArrayList<String>();
						for (int i = 0; i < bookList.size(); i++) {
							BookInfo bookInfo = bookList.get(i);
							// Items without a position still get an empty entry, so marker indices
							// match list indices.
							if (TextUtils.isEmpty(bookInfo.getPosition())) {
								positionList.add("");
							} else {
								positionList.add(bookInfo.getPosition());
							}
						}
						initOverlay(positionList);
					}
					// The page range is updated even when the list failed to parse.
					showBookNum();
				} else if (iResultCode == 404) {
					isEnd = true;
					positionList = new ArrayList<String>();
					initOverlay(positionList);
				} else {
					ToastUtils.show(SideMap.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}

	/**
	 * Same flow as GetBookTask for libraries, storing the reply in libList for MyOverlay.onTap.
	 */
	class GetLibTask extends AsyncTask<HashMap<String, String>, Void, String> {
		private String url;

		public GetLibTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils = new DialogUtils(SideMap.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, TAG + " result =" + result);
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(SideMap.this, R.string.check_intent);
			} else {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					libList = JSON.parseArray(json.getString("oResultContent"), InLibInfo.class);
					if (libList != null) {
						if (libList.size() < 10) {
							isEnd = true;
						} else {
							isEnd = false;
						}
						positionList = new ArrayList<String>();
						for (int i = 0; i < libList.size(); i++) {
							InLibInfo lib = libList.get(i);
							if (TextUtils.isEmpty(lib.getPosition())) {
								positionList.add("");
							} else {
								positionList.add(lib.getPosition());
							}
						}

						initOverlay(positionList);
					}
					showBookNum();
				} else if (iResultCode == 404) {
					isEnd = true;
					positionList = new ArrayList<String>();
					initOverlay(positionList);
				} else {
					ToastUtils.show(SideMap.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}

	/**
	 * Same flow as GetBookTask for activities, storing the reply in activityList for
	 * MyOverlay.onTap.
	 */
	class GetActivityTask extends AsyncTask<HashMap<String, String>, Void, String> {
		private String url;

		public GetActivityTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils = new DialogUtils(SideMap.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, TAG + " result =" + result);
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(SideMap.this, R.string.check_intent);
			} else {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					activityList = JSON.parseArray(json.getString("oResultContent"), SideMoreActivityInfo.class);
					if (activityList != null) {
						if (activityList.size() < 10) {
							isEnd = true;
						} else {
							isEnd = false;
						}
						positionList = new ArrayList<String>();
						for (int i = 0; i < activityList.size(); i++) {
							SideMoreActivityInfo activity = activityList.get(i);
							if (TextUtils.isEmpty(activity.getPosition())) {
								positionList.add("");
							} else {
								positionList.add(activity.getPosition());
							}
						}
						initOverlay(positionList);
					}
					showBookNum();
				} else if (iResultCode == 404) {
					isEnd = true;
					positionList = new ArrayList<String>();
					initOverlay(positionList);
				} else {
					ToastUtils.show(SideMap.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}

	/**
	 * Loads the districts of Common.areaId with HttpUtils.getHttp. On code 200 it builds the area
	 * and distance popup from them; on failure the popup stays unset and a tap on the area row
	 * retries.
	 */
	class GetDistrictTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = HttpUtils.getHttp(SideMap.this, "https://api.reader-app.example/Area/District/GetDistrictList/" + Common.areaId, 600L);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {

					areaList = JSON.parseArray(json.getString("oResultContent"), AreaBean.class);
					selectCityDistanceWindow = new com.veltanix.reader.popwindow.SelectCityDistanceWindow(SideMap.this, popOnClick, areaList, 1);
				}
			}
		}
	}
}

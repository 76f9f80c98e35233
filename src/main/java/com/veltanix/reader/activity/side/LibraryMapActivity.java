/*
 * Shows one library's position as a marker on a Baidu map and lets the user open a route screen or
 * report the position as wrong. onCreate reads the name, a comma-separated coordinate string and
 * an id from the launching intent. It then either places the marker and centers the map, or
 * disables both action labels when the string is empty or does not split into two parts. The
 * lifecycle overrides forward to the MapView, and the click listener starts either
 * DriveSchemeActivity or a background report task that uses the activity's dialog field.
 */
package com.veltanix.reader.activity.side;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

public class LibraryMapActivity extends FragmentActivity {
	private BaseApp app;
	private TextView go_there_text;//去这里
	private TextView error_text;//错误反馈
	private MapView map_layout;
	private String libraryName;
	private String libraryPosition;
	private String libraryId;//图书馆id
	private LocationData locData = null;
	private MyLocationOverlay myLocationOverlay = null;
	private boolean islocation;
	private DialogUtils mDialogUtils;
	private MapController mapController;
	private int type;
	// 点击地图上的兴趣点时移动到该点
	private MKMapViewListener mMapListener = new MKMapViewListener() {
		@Override
		public void onMapMoveFinish() {
		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			if (mapPoiInfo != null) {
				String strText = mapPoiInfo.strText;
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
		app = (BaseApp) this.getApplication();
		// The map manager is kept on the application object, so it is created and initialized at
		// most once and is ready before the layout holding the MapView is inflated.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new BaseApp.MyGeneralListener());
		}
		setContentView(R.layout.library_map_layout);
		go_there_text=(TextView) findViewById(R.id.go_there_text);
		error_text=(TextView) findViewById(R.id.error_text);
		map_layout=(MapView) findViewById(R.id.map_layout);
		Intent intent = getIntent();
		libraryName = intent.getStringExtra("libraryName");
		libraryPosition = intent.getStringExtra("libraryPosition");
		libraryId = intent.getStringExtra("libraryId");
		
		((TextView) findViewById(R.id.title_text)).setText(libraryName);
		
		findViewById(R.id.title_left_button).setOnClickListener(new mOnClickListener());
		go_there_text.setOnClickListener(new mOnClickListener());
		error_text.setOnClickListener(new mOnClickListener());
		
		mapController=map_layout.getController();
		mapController.enableClick(true);//开启覆盖的点击
		mapController.setZoom(14);
		map_layout.setBuiltInZoomControls(false);
		{//如果坐标有误禁止点击(去这里/错误反馈)
			if(TextUtils.isEmpty(libraryPosition)){
				go_there_text.setClickable(false);
				error_text.setClickable(false);
				ToastUtils.show(this, "坐标有误");
			}else {
				// The string must hold exactly two comma-separated parts; any other count goes to
				// the error branch below, and a part that is not a number makes parseDouble throw.
				String[] position = libraryPosition.split(",");
				if(position.length == 2){
					// Each degree value is scaled to integer micro-degrees, with the cast dropping
					// any remaining fraction; for example, "31.5,121.25" gives GeoPoint(31500000,
					// 121250000).
					GeoPoint gp=new GeoPoint((int) (Double.parseDouble(position[0])*1e6), (int) (Double.parseDouble(position[1])*1e6));

					Drawable mark= getResources().getDrawable(R.drawable.icon_red_mark);
					
					OverlayItem item2 = new OverlayItem(gp, "item1", "item1");
					CustomItemizedOverlay itemOverlay2 = new CustomItemizedOverlay(mark, map_layout);
					// Clearing the overlay list first leaves the marker overlay as the only
					// overlay, and refresh redraws the map with it before the map centers on the
					// same point.
					map_layout.getOverlays().clear();
					map_layout.getOverlays().add(itemOverlay2);
					itemOverlay2.addItem(item2);
					map_layout.refresh();
					mapController.setCenter(gp);//设置中心坐标点
					
					
					// Only POI clicks are passed on, to mMapListener; the other map events are
					// ignored.
					map_layout.regMapViewListener(app.mBMapManager, new MKMapViewListener() {
						
						@Override
						public void onMapMoveFinish() {		
						}
						
						@Override
						public void onMapLoadFinish() {
						}
						
						@Override
						public void onMapAnimationFinish() {							
						}
						
						@Override
						public void onGetCurrentMap(Bitmap arg0) {
						}
						
						@Override
						public void onClickMapPoi(MapPoi arg0) {
							mMapListener.onClickMapPoi(arg0);
						}
					});
				}else {
					go_there_text.setClickable(false);
					error_text.setClickable(false);
					ToastUtils.show(this, "坐标有误");
				}
			}
		}
		// getInt returns 0 when the key is missing, so only an explicit 2 switches the title and
		// the two action-label icons to the alternate resources.
		type = getIntent().getExtras().getInt("type");
		
		if(type == 2){
			WorkbenchUtiles.changeToCompanyTitle(LibraryMapActivity.this, null);
			
			Drawable drawable1 = getResources().getDrawable(R.drawable.btn_error_company);
			error_text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
			
			Drawable drawable2 = getResources().getDrawable(R.drawable.go_company);
			go_there_text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null);
		}
	}
	
	@Override
	protected void onPause() {
		// The MapView's pause and resume follow the activity's own; the begin and end calls below
		// are paired through the same string resource.
		map_layout.onPause();
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng72));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	@Override
	protected void onResume() {
		map_layout.onResume();
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng72));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	protected void onDestroy() {
		// The MapView releases its resources here, and the field is cleared, so map_layout must
		// not be used after this point.
		map_layout.destroy();
		map_layout=null;
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's view state is saved into and restored from the same bundle as the activity's
		// state.
		map_layout.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		map_layout.onRestoreInstanceState(savedInstanceState);
	}
	private class mOnClickListener implements View.OnClickListener{
		Intent intent;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_button:
				finish();
				break;
			case R.id.go_there_text:
				// The route screen gets the raw position string and the type, so it shows the same
				// coordinates and resource style as this screen.
				intent = new Intent(LibraryMapActivity.this, DriveSchemeActivity.class);
				intent.putExtra("libraryName", libraryName);
				intent.putExtra("libraryPosition", libraryPosition);
				intent.putExtra("type", type);
				startActivity(intent);			
				break;
			case R.id.error_text:
				// A report needs a position; when there is none, a toast is shown and no request
				// starts.
				if(!TextUtils.isEmpty(libraryPosition))
					new SubmitWrongPositionTask().execute();
				else
					ToastUtils.show(LibraryMapActivity.this, "无此坐标点");
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Sends the library id and current position to the wrong-position endpoint off the UI thread
	 * and shows a submit dialog until the reply arrives.
	 */
	class SubmitWrongPositionTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(LibraryMapActivity.this);
			mDialogUtils.setResId(R.string.submit_tips);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();			
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// The path carries the library id, the map source name, a fixed 0 and the raw
			// position, e.g. id 12 with "31.5,121.25" gives
			// ".../SubmitWrongPosition/12/百度地图/0/31.5,121.25".
			String result = HttpConnect.doGet("https://api.reader-service.example/LibraryPosition/SubmitWrongPosition/"+libraryId+"/百度地图/0/"+libraryPosition);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			// An empty reply counts as failure; otherwise iResultCode 200 means success, and any
			// other code shows the server's sResultMsgCN text.
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(LibraryMapActivity.this, "提交失败");
			}else {
				JSONObject json = JSONObject.parseObject(result);
				if(json.getIntValue("iResultCode")!=200){
					ToastUtils.show(LibraryMapActivity.this, json.getString("sResultMsgCN"));
				}else {
					ToastUtils.show(LibraryMapActivity.this, "提交成功");
				}
			}
		}
	}
	

	class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem>{

		public CustomItemizedOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}
		
		@Override
		protected boolean onTap(int index) {
		    System.out.println("item onTap: " + index);
			return true;
		}
		   
	    @Override
	    public boolean onTap(GeoPoint pt, MapView mapView) {
	        super.onTap(pt, mapView);
	       return false;
	    }
		   
	}
}

package com.veltanix.workbench.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * 在地图上点选位置，取得该处地址。返回地址 addr：调用时带 id 100 的结果码为 100，否则为 0；
 * 地址的各部分（区、街道、门牌号）留在 adressInfo。
 */
public class CitySpaceMap extends Activity implements View.OnClickListener {

	/** 最近选中位置的地址各部分 */
	public static MKGeocoderAddressComponent adressInfo;

	private MapView mMapView;
	private TextView mAddrText;
	private MKSearch mSearch;
	private ItemizedOverlay<OverlayItem> mOverlay;
	private String mAddr;// 选中位置的地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp app = (BaseApp) getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new BaseApp.MyGeneralListener());
		}
		setContentView(R.layout.city_space_map);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("选择位置");
		if (BaseApp.LOGINFLAG == 2) {
			WorkbenchUtiles.changeToCompanyTitle(this, null);
		}
		mAddrText = (TextView) findViewById(R.id.city_space_addr);
		findViewById(R.id.city_space_ok).setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.city_space_mapview);
		mMapView.getController().setZoom(15);
		mOverlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.icon_green_mark), mMapView);
		mMapView.getOverlays().add(mOverlay);
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new SearchListener());
		mMapView.regMapTouchListner(new MKMapTouchListener() {
			@Override
			public void onMapClick(GeoPoint point) {
				choose(point);
			}

			@Override
			public void onMapDoubleClick(GeoPoint point) {
			}

			@Override
			public void onMapLongClick(GeoPoint point) {
			}
		});
		// 已定位时从当前位置开始
		if (Common.lat != 0 && Common.lon != 0) {
			GeoPoint point = new GeoPoint((int) (Common.lat * 1E6), (int) (Common.lon * 1E6));
			mMapView.getController().setCenter(point);
			choose(point);
		}
	}

	/**
	 * 标出该位置并查询其地址
	 */
	private void choose(GeoPoint point) {
		mOverlay.removeAll();
		mOverlay.addItem(new OverlayItem(point, "", ""));
		mMapView.refresh();
		mAddrText.setText("正在获取地址…");
		mAddr = null;
		mSearch.reverseGeocode(point);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.city_space_ok:
			if (TextUtils.isEmpty(mAddr)) {
				ToastUtils.show(this, "请在地图上点选位置");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("addr", mAddr);
			setResult(getIntent().getIntExtra("id", 0) == 100 ? 100 : 0, intent);
			finish();
			break;
		default:
			break;
		}
	}

	class SearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			if (iError != 0 || result == null) {
				mAddr = null;
				mAddrText.setText("");
				ToastUtils.show(CitySpaceMap.this, "未能获取该位置的地址");
				return;
			}
			adressInfo = result.addressComponents;
			mAddr = result.strAddr;
			mAddrText.setText(mAddr);
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
}

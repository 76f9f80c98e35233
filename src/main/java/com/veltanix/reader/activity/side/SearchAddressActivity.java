/*
 * Lets the user type a place name, runs a point-of-interest search in Common.cityName through the
 * Baidu map SDK, lists the hits, and returns the tapped place to the caller after adding it to a
 * stored JSON history. Typing or an editor action calls Search, which starts poiSearchInCity;
 * results arrive later in MySearchListener.onGetPoiResult, which fills the adapter. A tap on a row
 * calls getJsonData and writeData, then finishes with result code 5 and the place in the extras.
 * pList is shared between the search listener and the text watcher, which empties it when the
 * field is cleared.
 */
package com.veltanix.reader.activity.side;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.green.tomato.R;
import com.veltanix.BaseActivity;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.reader.adapter.SearchAddressAdapter;
import com.windwolf.common.utils.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SearchAddressActivity extends BaseActivity {

	private RelativeLayout title_layout;
	private TextView title;
	private ImageView cancel;

	private EditText search_eidt;
	private ListView search_position_listvisw;
	private TextView cancel_search_btn;

	// search
	private SearchAddressAdapter searchAddressAdapter;
	private MKSearch mSearch;
	private ArrayList<MKPoiInfo> pList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp app = BaseApp.getInstance();
        // The shared map manager is created and initialised only when the application has none
        // yet, because mSearch.init below is handed app.mBMapManager.
        if(app.mBMapManager == null)
        {
        	app.mBMapManager = new BMapManager(getApplicationContext());
        	app.mBMapManager.init(new BaseApp.MyGeneralListener());
        }
		setContentView(R.layout.address_change_layout);

		title_layout = (RelativeLayout) findViewById(R.id.address_title);
		search_eidt = (EditText) findViewById(R.id.search_eidt);
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setVisibility(View.GONE);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		search_position_listvisw = (ListView) findViewById(R.id.search_position_listvisw);
		cancel_search_btn = (TextView) findViewById(R.id.cancel_search_btn);
		title_layout.setVisibility(View.GONE);
		// 初始化适配器
		searchAddressAdapter = new SearchAddressAdapter(this);
		search_position_listvisw.setAdapter(searchAddressAdapter);
		search_position_listvisw.setOnItemClickListener(new mOnItemClickListener());

		search_eidt.setOnEditorActionListener(new mOnEditorActionListener());
		search_eidt.addTextChangedListener(new mTextWatcher());

		cancel_search_btn.setOnClickListener(new mOnClickListener());

		// The search object is set up after the manager check so init gets a manager; results
		// never come back from the call itself, only through MySearchListener.
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MySearchListener());

	}

	private void Search() {
		// Input is trimmed first, so whitespace-only text such as "   " starts no request, and the
		// same trimmed text is sent as the keyword.
		if (!TextUtils.isEmpty(search_eidt.getText().toString().trim())) {
			mSearch.poiSearchInCity(Common.cityName, search_eidt.getText().toString().trim());
		}
	}
	

	/**
	 * 生成加入选中地点后的历史记录JSON，已存在同名地点时返回null
	 */
	public static String getJsonData(MKPoiInfo poi) {

		// jsonData stays null when any step throws, so a read or parse failure also makes the
		// method return null.
		String jsonData = null;

		try {
			String jsonStr = FileUtils.readFileToString(AddressChangeActivity.saveFile.toString());
			JSONArray jsonArray = null;
			// Empty stored text starts a fresh array; otherwise the text must be an object whose
			// "resource" key holds the array, or the parse throws and null is returned.
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject json = new JSONObject(jsonStr);
				jsonArray = json.getJSONArray("resource");
				//判断一下是否有相同的值，有相同的值不保存
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// Only the name is compared, by exact match, so two places with the same name
					// but different addresses count as one; optString yields "" for an entry with
					// no name.
					if(obj.optString("name").equals(poi.name)){
						//说明有相同的名字，直接返回
						return null;
					}
				}
				
			}else{
				jsonArray = new JSONArray();
			}
			
			JSONObject obj = new JSONObject();
			obj.put("name", poi.name);
			obj.put("address", poi.address);
			// Coordinates are stored as the integer E6 form, degrees times one million, e.g.
			// 39.915 becomes 39915000.
			obj.put("lat", poi.pt.getLatitudeE6());
			obj.put("lon", poi.pt.getLongitudeE6());
			jsonArray.put(obj);
			
			// The string holds every earlier entry plus the new one last, as {"resource":[...]},
			// so it is the whole history, not only the added place.
			jsonData = new JSONStringer().object().key("resource").value(jsonArray).endObject().toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonData;
	}

	public static void writeData(String jsonData) {
		AddressChangeActivity.writeData(jsonData);
	}

	/**
	 * Only onGetPoiResult does any work; every other callback is left empty.
	 */
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// A non-zero error code or a missing result shows a toast and leaves the current list
			// unchanged.
			if (error != 0 || res == null) {
				Toast.makeText(SearchAddressActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			if (res.getCurrentNumPois() > 0) {
				// pList keeps the list handed to the adapter so the text watcher can clear it
				// later.
				pList = res.getAllPoi();
				searchAddressAdapter.setList(pList);
				searchAddressAdapter.notifyDataSetChanged();

				for(int j=0;j<res.getCurrentNumPois();j++){
					MKPoiInfo p = res.getPoi(j);
					System.out.println("结果："+p.address+","+p.name);
				}
			} else if (res.getCityListNum() > 0) {
				// 当在设定的城市中未找到结果，但在其他城市找到结果时，回调建议检索城市列表
				String strInfo = "在";
				// With no hits in the chosen city but hits elsewhere, each city name is followed
				// by a comma, e.g. cities A and B give "在A,B,找到结果"; when both counts are zero
				// nothing is shown.
				for (int i = 0; i < res.getCityListNum(); i++) {
					strInfo += res.getCityListInfo(i).city;
					strInfo += ",";
				}
				strInfo += "找到结果";
				Toast.makeText(SearchAddressActivity.this, strInfo, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_search_btn: {
				finish();
				break;
			}
			default:
				break;
			}
		}
	}

	private class mOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MKPoiInfo p = (MKPoiInfo) searchAddressAdapter.getItem(position);
			// writeData gets whatever getJsonData returns, which is null for a repeated name or a
			// failure; the place is still sent back to the caller in both cases.
			writeData(getJsonData(p));
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("name", p.name);
			// The address travels under "add" here, not "address" as in the stored JSON, and
			// lat/lon are sent as decimal strings of the E6 integers.
			b.putString("add", p.address);
			b.putString("lat", p.pt.getLatitudeE6() + "");
			b.putString("lon", p.pt.getLongitudeE6() + "");
			intent.putExtras(b);
			setResult(5, intent);
			finish();

		}
	}

	private class mOnEditorActionListener implements EditText.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Every editor action, whatever its actionId, runs a search and is reported as
			// handled.
			Search();
			return true;
		}
	}

	private class mTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text clears pList and redraws the list; any other text searches on each
			// change, and whitespace-only text passes this check but Search then ignores it.
			if (TextUtils.isEmpty(s.toString())) {
				if (pList != null) {
					pList.clear();
				}
				searchAddressAdapter.notifyDataSetChanged();
			} else {
				Search();
			}
		}
	}
}

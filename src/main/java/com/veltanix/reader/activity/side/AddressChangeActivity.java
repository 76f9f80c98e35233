/*
 * Lets the user pick an address, either by searching points of interest in the current city
 * through the Baidu map SDK or by choosing the "my location" row. onCreate makes sure the app-wide
 * BMapManager exists, wires the listeners and creates a JSON history file for the current card id.
 * Each non-empty text change starts a search, and MySearchListener fills the adapter with the
 * results. Picking a result appends it to the history file unless its name is already there, then
 * returns name, address, lat and lon with result code 5. The static helpers getJsonData and
 * writeData rely on saveFile, which only onCreate sets.
 */
package com.veltanix.reader.activity.side;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.veltanix.utils.BaiDuLocationUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.windwolf.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AddressChangeActivity extends BaseActivity{
	private ImageView cancel;
	private TextView title,cancel_search_btn;
	private EditText search_eidt;
	private ListView search_position_listvisw;
	private SearchAddressAdapter searchAddressAdapter;
	private ArrayList<MKPoiInfo> pList;
	private MKSearch mSearch;
	private RelativeLayout close_my_distance_rl;
	private TextView my_loction;
	private String sPath;
	/**
	 * Static so the static helpers can reach it; every onCreate assigns it again.
	 */
	public static File saveFile;
	/**
	 * Taken from the intent; the value 2 switches the title bar to the company style.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_change_layout);
		BaseApp app = BaseApp.getInstance();
        // Created only once for the whole app; later screens reuse the same manager.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(new BaseApp.MyGeneralListener());
        }
        // Each card id gets its own history file, so saved addresses are kept per card.
        sPath = FileUtils.getSDPATH()+"GreenTomato/resource/"+app.getCardId()+"/resource.txt";
        cancel = (ImageView)findViewById(R.id.title_left_button);
        title = (TextView)findViewById(R.id.title_text);
        findViewById(R.id.title_right_image).setVisibility(View.GONE);
        cancel_search_btn = (TextView)findViewById(R.id.cancel_search_btn);
        
        search_position_listvisw = (ListView)findViewById(R.id.search_position_listvisw);
        search_eidt = (EditText)findViewById(R.id.search_eidt);
        close_my_distance_rl = (RelativeLayout)findViewById(R.id.close_my_distance_rl);
        my_loction = (TextView)findViewById(R.id.my_loction);
        cancel_search_btn.setVisibility(View.GONE);
        title.setText("地址切换");
        searchAddressAdapter = new SearchAddressAdapter(this);
        search_position_listvisw.setAdapter(searchAddressAdapter);
        
        search_position_listvisw.setOnItemClickListener(new mOnItemClickListener());
        search_eidt.setOnEditorActionListener(new mOnEditorActionListener());
        search_eidt.addTextChangedListener(new mTextWatcher());
        cancel.setOnClickListener(new mOnClickListener());
        // The "my location" row only gets a click listener when the isLoca flag is true; otherwise
        // it just shows a fallback label.
        if (BaseApp.sp.getBoolean("isLoca", false)) {
			close_my_distance_rl.setOnClickListener(new mOnClickListener());
			my_loction.setText(Common.adressName);
		}else{
			my_loction.setText("无法定位");
		}
        
        
        mSearch = new MKSearch();
        // Search results arrive asynchronously in MySearchListener, not as a return value of
        // poiSearchInCity.
        mSearch.init(app.mBMapManager, new MySearchListener());
        
        saveFile = new File(sPath);
        // The parent folders are made before the file; an IOException is only printed, so the
        // screen still opens even if the file is missing.
        try {
			if (!saveFile.exists()) {
					saveFile.getParentFile().mkdirs();
					saveFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // getInt returns 0 when "type" is absent, but the extras bundle itself must be present.
        type = getIntent().getExtras().getInt("type");
        if (type == 2) {
        	WorkbenchUtiles.changeToCompanyTitle(this, null);//企业换头
		}
	}
	
	private class mOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Common.closeKeyboard(AddressChangeActivity.this);
			MKPoiInfo p = (MKPoiInfo) searchAddressAdapter.getItem(position);
			// getJsonData returns null for a name already saved or on any error, and writeData
			// skips null, so the file is left untouched in those cases.
			String jsonString = getJsonData(p);
			writeData(jsonString);
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("name", p.name);
			b.putString("add", p.address);
			// E6 values are degrees times 1,000,000 as integers, e.g. 39.915 becomes "39915000".
			b.putString("lat", p.pt.getLatitudeE6()+"");
			b.putString("lon", p.pt.getLongitudeE6()+"");
			intent.putExtras(b);
			// Result code 5 is also used by the my-location path, so the caller tells the two
			// apart by the bundle contents.
			setResult(5, intent);
			finish();
		}
		
	}
	
	private class mTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field empties the list instead of running a search.
			if(TextUtils.isEmpty(s.toString())){
				// no search result may have arrived yet
				if (pList != null) {
					pList.clear();
				}
				searchAddressAdapter.notifyDataSetChanged();
			}else{
				// Every edit that leaves text behind starts a new search.
				Search();
			}
		}
		
	}
	
	private class mOnEditorActionListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Search();
			// Returning true marks the editor action as handled.
			return true;
		}
	}
	
	private void Search(){
		// Text that is only whitespace is ignored; the search is limited to Common.cityName.
		if (!TextUtils.isEmpty(search_eidt.getText().toString().trim())) {
			mSearch.poiSearchInCity(Common.cityName, search_eidt.getText().toString().trim());
		}
	}
	
	/**
	 * Reads the whole file, expects {"resource":[...]}, and returns the full document with the new
	 * POI added. For example, a file holding A plus a pick of B gives a two-entry array. It
	 * returns null if the name is already present or if reading or parsing throws.
	 */
	public static String getJsonData(MKPoiInfo mk) {
		String jsonString = null;
		try {
			String str = FileUtils.readFileToString(saveFile.toString());
			JSONArray jsonArray;
			// A freshly created, empty file starts a new array.
			if (!TextUtils.isEmpty(str)) {
				JSONObject mjo = new JSONObject(str);
				jsonArray = mjo.getJSONArray("resource");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					// Duplicates are matched by name only; a different address with the same name
					// is still skipped.
					if (jo.optString("name").equals(mk.name)) {
						return null;
					}
				}
			}else{
				jsonArray = new JSONArray();
			}
			JSONObject jo = new JSONObject();
			jo.put("name", mk.name);
			jo.put("address", mk.address);
			jo.put("lat", mk.pt.getLatitudeE6());
			jo.put("lon", mk.pt.getLongitudeE6());
			jsonArray.put(jo);
			// The whole object is rebuilt so that writeData can replace the file's contents in one
			// write.
			JSONStringer jsonStr = new JSONStringer().object().key("resource").value(jsonArray).endObject();
			jsonString = jsonStr.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	public static void writeData(String saveData) {
		if (!TextUtils.isEmpty(saveData)) {
			BufferedReader reader;
			// FileWriter without append truncates the file, so the file ends up holding exactly
			// saveData, copied in 1024-char chunks.
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(saveFile))) {
				reader = new BufferedReader(new StringReader(saveData));
				char buff[] = new char[1024];
				int len;
				while ((len = reader.read(buff)) != -1) {
					writer.write(buff, 0, len);
				}
				writer.flush();
				writer.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_button:
				Common.closeKeyboard(AddressChangeActivity.this);
				finish();
				break;
			case R.id.close_my_distance_rl:
				Common.closeKeyboard(AddressChangeActivity.this);
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("name", "我的位置");
				// When no fix is stored, lat and lon are empty strings; unlike the list path, no
				// "add" key is sent.
				b.putString("lat", BaiDuLocationUtils.gp == null ? "" : BaiDuLocationUtils.gp.getLatitudeE6()+"");
				b.putString("lon", BaiDuLocationUtils.gp == null ? "" : BaiDuLocationUtils.gp.getLongitudeE6()+"");
				intent.putExtras(b);
				setResult(5, intent);
				finish();
				break;
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Moving focus onto the title takes it away from the search box and sets the keyboard action
	 * to search.
	 */
	private void lostFocusable(){
		 title.setFocusable(true);
		 title.setFocusableInTouchMode(true);
		 title.requestFocusFromTouch();
		 search_eidt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the keyboard and clears focus from the search
		// box.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_eidt.getWindowToken() ,0);
        lostFocusable();
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onResume() {
		lostFocusable();
		super.onResume();
		// Each begin call here is paired with the matching end call in onPause.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng64));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng64));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	/**
	 * 搜索监听器
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
			
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// On an error or a null result, only a toast is shown and the list keeps its old
			// contents.
			if (error != 0 || res == null) {
				Toast.makeText(AddressChangeActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				return;
			}else if (res.getCurrentNumPois() > 0) {
				// Kept in pList so that afterTextChanged can clear the same list the adapter
				// shows.
				pList = res.getAllPoi();
				searchAddressAdapter.setList(pList);
				searchAddressAdapter.notifyDataSetChanged();
				for (int i = 0; i < res.getCurrentNumPois(); i++) {
					MKPoiInfo p = res.getPoi(i);
					System.out.println("结果：" + p.address + "," + p.name);
				}
			} else if (res.getCityListNum() > 0) {
				String strInfo = "在";
				for (int i = 0; i < res.getCityListNum(); i++) {
					strInfo += res.getCityListInfo(i).city;
					strInfo += ",";
				}
				strInfo += "找到结果";
				Toast.makeText(AddressChangeActivity.this, strInfo, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
			
		}

	}
}

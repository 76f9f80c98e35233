/*
 * Lets a company user pick a province, city and district on three linked wheels, type a street
 * address, and submit both as its delivery address. Province names come from a fixed array. City
 * and district names are the keys of nested JSON objects read from the area.json asset, so each
 * province maps to an object of cities, and each city maps to an object of districts whose values
 * are sent with the request. Scrolling a higher wheel rebuilds the lists below it and rewrites the
 * location label. The old address arrives as an intent extra, and the change is posted on a
 * background task.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.fragment.LibraryInfoActivity;
import com.veltanix.workbench.more.CitySpaceMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * @description :用于企业修改配送地址
 */

public class CompanyChangeAdressActivity extends Activity implements
		View.OnClickListener {

	/**
	 * The wheels are chained: the province wheel's current item picks the city list, and the city
	 * wheel's current item picks the area list.
	 */
	private WheelView wheel_province;
	private WheelView wheel_city;
	private WheelView wheel_area;

	private TextView location;
	private EditText detailedAddress;
	private ImageView loaction;
	/**
	 * Each entry is used verbatim as a key into the parsed area.json object, so names must match
	 * the asset text exactly, including the inner spaces.
	 */
	private String[] province = { "新  疆", "广东省", "宁  夏", "陕西省", "河南省",
			"江西省", "海南省", "内蒙古", "上海市", "吉林省", "安徽省", "河北省", "天津市", "香  港",
			"重庆市", "甘肃省", "山西省", "江苏省", "四川省", "福建省", "湖南省", "浙江省", "贵州省",
			"台湾省", "辽宁省", "山东省", "西  藏", "北京市", "湖北省", "云南省", "黑龙江", "青海省",
			"广  西", "澳  门" };

	/**
	 * Filled by updateCity and updateArea from the key sets of the current JSON objects; the
	 * adapters read these same lists, so they are cleared and refilled in place rather than
	 * replaced.
	 */
	private List<String> city = new ArrayList<String>();
	private List<String> area = new ArrayList<String>();
	/**
	 * provinceDatas holds the whole parsed asset; cityDatas and areaDatas hold the sub-objects for
	 * the selected province and city, and change() reads areaDatas again to fetch the value sent
	 * for the chosen district.
	 */
	private JSONObject provinceDatas;
	private JSONObject cityDatas;
	private JSONObject areaDatas;
	private String deliversAddress;
	/**
	 * Set only when an old address was passed in; change() compares against it to catch an
	 * unchanged submission, and null skips that comparison.
	 */
	private String[] addressParts;
	private DialogUtils mDialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_changeadress);
		findViewById(R.id.mainscreen).setOnClickListener(this);
		
		deliversAddress = getIntent().getStringExtra("deliversAddress");
		findView();
       //接收老地址，分割显示
		if (!TextUtils.isEmpty(deliversAddress)) {
			// Splits on the same underscore change() uses to join location and detail, e.g. "X_Y"
			// gives location "X" and detail "Y".
			addressParts = deliversAddress.split("[_]");
			location.setText(addressParts[0]);
			detailedAddress.setText(addressParts[1]);
			reset();
		} else {
			wheel_province.scroll(0, 0);
		}

	}

	/**
	 * Wires the views and loads area.json; it must run before reset() or any wheel listener, since
	 * both read provinceDatas.
	 */
	private void findView() {
        mDialogUtils=new DialogUtils(this);
		location = (TextView) findViewById(R.id.area);
		detailedAddress = (EditText) findViewById(R.id.detailedaddress);
        loaction=(ImageView) findViewById(R.id.workbench_maplocation);
        loaction.setOnClickListener(this);
		wheel_province = (WheelView) findViewById(R.id.wheel_province);
		wheel_city = (WheelView) findViewById(R.id.wheel_city);
		wheel_area = (WheelView) findViewById(R.id.wheel_area);

		((TextView) findViewById(R.id.title_text)).setText("企业配书地址");
		((ImageView) findViewById(R.id.title_right_image)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.title_left_button))
				.setOnClickListener(this);
		((Button) findViewById(R.id.button_workbench_changephone))
				.setVisibility(View.GONE);
		Button changeAddress = (Button) findViewById(R.id.title_right_button);
		changeAddress.setVisibility(View.VISIBLE);
		changeAddress.setOnClickListener(this);
		// When BaseApp.LOGINFLAG is 2, the title, button and location icon switch to the company
		// styling.
		if(BaseApp.LOGINFLAG==2)
		{
			WorkbenchUtiles.changeToCompanyBlueButton(findViewById(R.id.button_workbench_changephone));
			WorkbenchUtiles.changeToCompanyTitle(this, null);
			loaction.setImageResource(R.drawable.workbench_icon_positon);
			changeAddress.setBackgroundResource(R.color.transparent);
		}
		wheel_province.setVisibleItems(5);
		wheel_city.setVisibleItems(5);
		wheel_area.setVisibleItems(5);
		wheel_province.setViewAdapter(new ProvinceAdapter(this));
		// Reads the asset in 4 KB chunks into memory and parses it once; on an IOException
		// provinceDatas stays null.
		try {
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			InputStream is = getAssets().open("area.json");
			byte[] temp = new byte[1024 * 4];
			int len = 0;
			while (-1 != (len = is.read(temp))) {
				sb.write(temp, 0, len);
			}
			is.close();
			String str = sb.toString();
			provinceDatas = JSON.parseObject(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		wheel_province.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				WorkbenchUtiles.closeSoftKeyboard(CompanyChangeAdressActivity.this, findViewById(R.id.mainscreen));
			}

			// Order matters: cities are rebuilt first (city wheel reset to 0), then areas for that
			// first city, and only then is the label written.
			public void onScrollingFinished(WheelView wheel) {
				updateCity(wheel);
				updateArea(wheel_city);
				// The label is province, city and area concatenated with no separator.
				location.setText(new StringBuilder(String
						.valueOf(province[wheel_province.getCurrentItem()]))
						.append(city.get(wheel_city.getCurrentItem()))
						.append(area.get(wheel_area.getCurrentItem())).toString());

			}
		});

		wheel_city.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				WorkbenchUtiles.closeSoftKeyboard(CompanyChangeAdressActivity.this, findViewById(R.id.mainscreen));
			}

			public void onScrollingFinished(WheelView wheel) {
				updateArea(wheel);
				location.setText(new StringBuilder(String
						.valueOf(province[wheel_province.getCurrentItem()]))
						.append(city.get(wheel_city.getCurrentItem()))
						.append(area.get(wheel_area.getCurrentItem())).toString());
			}
		});

		// The area wheel uses a changing listener rather than a scrolling one, so the label
		// follows each item change on it.
		wheel_area.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				location.setText(new StringBuilder(String
						.valueOf(province[wheel_province.getCurrentItem()]))
						.append(city.get(wheel_city.getCurrentItem()))
						.append(area.get(wheel_area.getCurrentItem())).toString());
			}
		});
	}

	/**
	 * Restores the wheels from the old location: splits it on hyphens and matches part 0 to a
	 * province, part 1 to a city and part 3 to an area by exact equality. A part with no match
	 * leaves that wheel where it was, but the next list is still rebuilt from it. Needs at least
	 * four hyphen-separated parts.
	 */
	public void reset() {
		String[] temp = addressParts[0].split("-");
		for (int i = 0; i < province.length; i++) {
			if (province[i].equals(temp[0])) {
				wheel_province.setCurrentItem(i);
				break;
			}
		}
		// Must run between the loops: the city list holds the chosen province's cities only after
		// this call.
		updateCity(wheel_province);
		for (int i = 0; i < city.size(); i++) {
			if (city.get(i).equals(temp[1])) {
				wheel_city.setCurrentItem(i);
				break;
			}
		}
		updateArea(wheel_city);
		for (int i = 0; i < area.size(); i++) {
			if (area.get(i).equals(temp[3])) {
				wheel_area.setCurrentItem(i);
				break;
			}
		}
	}

	/**
	 * 更新City
	 */
	public void updateCity(WheelView wheel) {
		// Re-parses the selected province's object from its string form and takes its keys as city
		// names, in the order the key set yields them.
		cityDatas = JSON.parseObject(provinceDatas.getString(province[wheel
				.getCurrentItem()]));
		Set<String> set = cityDatas.keySet();
		city.clear();
		for (Object obj : set) {
			city.add(String.valueOf(obj));
		}
		// A new adapter makes the wheel redraw with the new list size, and the selection returns
		// to the first city.
		wheel_city.setViewAdapter(new CityAdapter(this));
		wheel_city.setCurrentItem(0);
	}

	/**
	 * 更新Area
	 */
	public void updateArea(WheelView wheel) {
		// Same pattern one level down; areaDatas keeps the current city's object so change() can
		// read the chosen district's value.
		areaDatas = JSON.parseObject(cityDatas.getString(city.get(wheel
				.getCurrentItem())));
		Set<String> set = areaDatas.keySet();
		area.clear();
		for (Object obj : set) {
			area.add(String.valueOf(obj));
		}
		wheel_area.setViewAdapter(new AreaAdapter(this));
		wheel_area.setCurrentItem(0);
	}

	/**
	 * Adapter
	 */
	class ProvinceAdapter extends AbstractWheelTextAdapter {
		protected ProvinceAdapter(Context context) {
			super(context, R.layout.city_holo_layout,
					AbstractWheelTextAdapter.NO_RESOURCE);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public int getItemsCount() {
			return province.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return province[index];
		}
	}

	class CityAdapter extends AbstractWheelTextAdapter {
		protected CityAdapter(Context context) {
			super(context, R.layout.city_holo_layout,
					AbstractWheelTextAdapter.NO_RESOURCE);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public int getItemsCount() {
			return city.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return city.get(index);
		}
	}

	class AreaAdapter extends AbstractWheelTextAdapter {
		protected AreaAdapter(Context context) {
			super(context, R.layout.city_holo_layout,
					AbstractWheelTextAdapter.NO_RESOURCE);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public int getItemsCount() {
			return area.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return area.get(index);
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed before every click is handled, back included.
		WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.title_right_button:
			change();
			break;
		// Submits like the title-bar button, though findView hides this button.
		case R.id.button_workbench_changephone:
			change();
			break;
		case R.id.workbench_maplocation:
			// Request code 100; onActivityResult only reacts when the map also returns result code
			// 100.
			Intent intent= new Intent(CompanyChangeAdressActivity.this,CitySpaceMap.class);
			intent.putExtra("id", 100);
			startActivityForResult(intent,100);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == 100) {
			// The picked address is read from CitySpaceMap's static adressInfo rather than the
			// returned intent, with district, street and number joined without separators.
			detailedAddress.setText(CitySpaceMap.adressInfo.district
					+ CitySpaceMap.adressInfo.street
					+ CitySpaceMap.adressInfo.streetNumber);
		}
	}

	/**
	 * Checks in order: empty location, empty detail, then an unchanged address, which is only
	 * tested when an old address exists and its detail part is non-empty. Otherwise it posts
	 * "location_detail" with the chosen district's value from areaDatas, or null as the second
	 * argument when the area list is empty.
	 */
	public void change() {
		if (TextUtils.isEmpty(location.getText().toString().trim())) {
			ToastUtils.show(getApplicationContext(), R.string.workbench_provincecityareaisempty);
		} else if (TextUtils.isEmpty(detailedAddress.getText().toString()
				.trim())) {
			ToastUtils.show(this, R.string.workbench_addressisempty);
		} else if (addressParts != null
				&& addressParts[0].equals(location.getText().toString().trim())
				&& !TextUtils.isEmpty(addressParts[1])
				&& addressParts[1]
						.equals(detailedAddress.getText().toString().trim())) {
			ToastUtils.show(this, R.string.workbench_string99);
		} else {
			if (area.size() == 0) {
				new MyAsync()
						.execute(location.getText().toString().trim() + "_"
								+ detailedAddress.getText().toString().trim(),
								null);
			} else {
				new MyAsync().execute(
						location.getText().toString().trim() + "_"
								+ detailedAddress.getText().toString().trim(),
						areaDatas.getString(area.get(wheel_area
								.getCurrentItem())));
			}
		}
	}
	/**
	 * Runs the request off the main thread with two arguments, the joined address and the district
	 * value, showing a progress dialog meanwhile.
	 */
	class MyAsync extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog(); 
		}

		@Override
		protected String doInBackground(String... arg0) {
			return WorkBenchLogic.changeDeliversAddressRequest(arg0[0],arg0[1]);
		}

		@Override
		protected void onPostExecute(String str) {
			mDialogUtils.dismiss();
			// A false return means the response passed the generic check; only then is the body
			// parsed. Result code 202 flags the library info screen to refresh and closes this
			// one, and any other code shows the server's sResultMsgCN text.
			if (!WorkbenchUtiles.checkReturnCode(CompanyChangeAdressActivity.this, str)) {
				JSONObject json = JSON.parseObject(str);
				if (json.getIntValue("iResultCode") == 202) {
					ToastUtils.show(getApplication(), R.string.workbench_changeaddressok);
					LibraryInfoActivity.needToRefresh = true;
					finish();
				} else {
					ToastUtils.show(getApplication(), json.getString("sResultMsgCN"));
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// These begin calls pair with the end calls in onPause under the same string resource, so
		// both must change together.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng28));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng28));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}

/*
 * Edits the IN LIBRARY address, either by typing or by picking a place on the CitySpaceMap screen,
 * and posts it to the server. init copies the "location" extra into the field and the edit box. A
 * picked address only fills the box; it is sent once the user confirms through the button or the
 * editor action, which both call change. change rejects unchanged or empty text, sets url, and
 * starts MyAsync. On reply code 202 a toast is shown and the screen closes.
 */
package com.veltanix.workbench.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.more.CitySpaceMap;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新IN LIBRARY所在地
 *
 */
public class ChangeLibraryLocation extends Activity implements View.OnClickListener{
	/**
	 * Address passed in by the caller, the baseline change compares against; it stays null when
	 * the extra is missing.
	 */
	private String location;
	private EditText editTextLocation;
	private TomatoApplication mApp;
   
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_changelocation);
		findViewById(R.id.mainscreen).setOnClickListener(this);
		init();
	}
	
	private void init(){
		mApp = (TomatoApplication) getApplication();
		editTextLocation =  (EditText) findViewById(R.id.edittext_workbench_changelocation);
    			Intent intent =getIntent();
    				if(intent!=null ){
    					location = intent.getStringExtra("location");
    						editTextLocation.setText(intent.getStringExtra("location"));
    				}
		((TextView) findViewById(R.id.title_text)).setText("门店所在地");
		((ImageView) findViewById(R.id.title_left_button)).setOnClickListener(this);
		((ImageView) findViewById(R.id.title_right_image)).setVisibility(View.GONE);
		((Button)findViewById(R.id.button_workbench_changelocation)).setOnClickListener(this);
		((Button)findViewById(R.id.button_workbench_changelocation_icon)).setOnClickListener(this);
		//完成修改
		editTextLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false lets the editor's own action handling continue after change
				// runs.
				change();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this,findViewById(R.id.mainscreen));//关闭键盘
		switch(v.getId()){
		
			case R.id.title_left_button:
				finish();
			break;
			// Opens the map picker with request code 100 and extra "id" = 100; the result arrives
			// in onActivityResult.
			case R.id.button_workbench_changelocation_icon:
				Intent intent = new Intent(ChangeLibraryLocation.this, CitySpaceMap.class);
				intent.putExtra("id", 100);
				startActivityForResult(intent, 100);
			break;
			case R.id.button_workbench_changelocation:
					change();
			break;
		
		}
	}
	@Override
	protected void onActivityResult( int requestCode, int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 100; the returned "addr" only replaces the box text. If it equals the
		// original address, the next change shows workbench_string48 instead of posting.
		if(requestCode == 100 && resultCode == 100){
			editTextLocation.setText(data.getStringExtra("addr"));
		}
	};
	private String url;
	private void change(){
		// Trimmed text equal to the original, e.g. "Main St " against "Main St", is treated as
		// unchanged; all-blank text is rejected with workbench_string16.
		if(editTextLocation.getText().toString().trim().equals(location)){
			ToastUtils.show(getApplication(), R.string.workbench_string48);
		}else if(editTextLocation.getText().toString().trim().equals("")){
			
			ToastUtils.show(getApplication(), R.string.workbench_string16);
		}else{
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("SetName", "InLibraryAddress");
			map.put("SetValue", editTextLocation.getText().toString().trim());
			 // Set just before execute because doInBackground reads this field off the UI thread.
			 url ="https://api.workbench.example/InLibraryConsole/InLibraryInfo/SetInLibraryDetail/"+ mApp.getManagerId()+"/"+ mApp.getManagerKey()+"/"+mApp.getInLibraryId();
			new MyAsync().execute(map);
		}
	}
/**
 * This task has no onPreExecute, so no progress dialog is shown while it posts, and success leaves
 * LibraryInfoActivity.needToRefresh as it is.
 */
class MyAsync extends AsyncTask<Map<String, String>, Void, String> {
		@Override
		protected String doInBackground(Map<String, String>... params) {
			return HttpConnect.doPost(url, params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			// A true result from checkReturnCode ends handling before the reply is parsed as JSON.
			if (WorkbenchUtiles.checkReturnCode(ChangeLibraryLocation.this, result))
				return;
			JSONObject resultJson = JSON.parseObject(result);
			int iresultCode = resultJson.getIntValue("iResultCode");
			// Codes other than 202 leave the screen open with the entered address.
			if (iresultCode == 202) {
				ToastUtils.show(getApplication(), R.string.workbench_string36);
				finish();
			}
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same youmeng37 string on resume and pause, so the begin and end calls pair up.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng37));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng37));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	}

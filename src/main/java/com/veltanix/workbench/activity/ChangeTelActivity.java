/*
 * Edits the IN LIBRARY phone as a separate zone and number and posts the combined value with
 * SetName "InLibraryTel". findView splits the "tel" extra on "-" into the two boxes and keeps the
 * parts in tel as the baseline. The button and the editor action of either box call change. change
 * checks the number length and the zone length, then sends either the bare number or
 * "zone-number". MyAsync, with a progress dialog, posts it; a 202 reply marks LibraryInfoActivity
 * for refresh and finishes.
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
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.fragment.LibraryInfoActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改IN LIBRARY电话号码
 *
 */
public class ChangeTelActivity extends Activity implements View.OnClickListener,TextView.OnEditorActionListener{
	
	private EditText editTextTelZone;
	private EditText editTextTelPhone;
	/**
	 * Original zone and number; stays {null, null} when no non-empty extra arrives, so the
	 * unchanged check in change can never match.
	 */
	private String tel[] = new String[2];
	private TomatoApplication mApp;
    private DialogUtils mDialogUtils;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_changephone);
		findViewById(R.id.mainscreen).setOnClickListener(this);
		findView();
		// When BaseApp.LOGINFLAG is 2 the title bar and submit button are restyled through the
		// WorkbenchUtiles helpers.
		if( BaseApp.LOGINFLAG == 2){
			WorkbenchUtiles.changeToCompanyTitle(this, null);
			WorkbenchUtiles.changeToCompanyBlueButton(findViewById(R.id.button_workbench_changephone));
		}
	}
	
	
	private void findView(){
		mDialogUtils = new DialogUtils(this);
		editTextTelZone = (EditText) findViewById(R.id.edittext_workbench_changephone_zone);
		editTextTelPhone = (EditText) findViewById(R.id.edittext_workbench_changephone_phone);
		mApp = (TomatoApplication) getApplication();
		Intent intent =getIntent();
		// "010-12345678" splits into zone "010" and number "12345678"; a value with no "-" leaves
		// the zone empty and puts the whole value in the number box.
		if(intent!=null && !intent.getStringExtra("tel").equals("")){
				if( intent.getStringExtra("tel").contains("-")){
					tel = intent.getStringExtra("tel").split("-");
					editTextTelZone.setText(tel[0]);
					editTextTelPhone.setText(tel[1]);
				}else{
					tel[0]="";
					tel[1] = intent.getStringExtra("tel");
					editTextTelZone.setText(tel[0]);
					editTextTelPhone.setText(tel[1]);
				}
		}
		((TextView) findViewById(R.id.title_text)).setText("门店电话");
		((ImageView) findViewById(R.id.title_right_image)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.title_left_button)).setOnClickListener(this);
		((Button)findViewById(R.id.button_workbench_changephone)).setOnClickListener(this);
		// Both boxes share this activity's onEditorAction, so the action key in either one
		// submits.
		editTextTelZone.setOnEditorActionListener(this);
		editTextTelPhone.setOnEditorActionListener(this);
		
	}


	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this,findViewById(R.id.mainscreen));//关闭键盘
		switch(v.getId()){
		
			case R.id.title_left_button:
				finish();
			break;
			
			case R.id.button_workbench_changephone:
					change();
			break;
		
		}
		
		
	}
	
	
	
	public void change(){
		// Lengths of the trimmed text decide which branch runs; they count characters, not digits.
		int lengPhone = editTextTelPhone.getText().toString().trim().length();
		int lengZone = editTextTelZone.getText().toString().trim().length();
		// Counts as unchanged only if both zone and number equal their originals; changing just
		// one of them proceeds.
		if(editTextTelZone.getText().toString().trim().equals(tel[0]) && editTextTelPhone.getText().toString().trim().equals(tel[1])){
			ToastUtils.show(getApplication(), R.string.workbench_string49);
		}else if(editTextTelPhone.getText().toString().trim().equals("")){
			ToastUtils.show(getApplication(), R.string.workbench_string50);
		}else if(lengPhone==11 || lengPhone==7 || lengPhone==8 ){
			
			// Reached only for 7, 8 or 11 characters. An 11-character number with an empty zone is
			// sent alone, e.g. "12345678901" goes as SetValue "12345678901".
			if(lengPhone==11 && lengZone==0){//手机号码且区号为空
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("SetName", "InLibraryTel");
					map.put("SetValue", editTextTelPhone.getText().toString().trim());
					 url ="https://api.workbench.example/InLibraryConsole/InLibraryInfo/SetInLibraryDetail/"+ mApp.getManagerId()+"/"+ mApp.getManagerKey()+"/"+mApp.getInLibraryId();
					new MyAsync().execute(map);
					
			}else if(lengZone<3){
				
				// Any zone shorter than 3 characters is refused here: a 7- or 8-character number
				// with no zone, or an 11-character one with a 1–2 character zone.
				ToastUtils.show(getApplication(), R.string.workbench_string52);
				
			}else{
				
					// A zone of 3 or more characters is joined with "-", e.g. "010" and "12345678"
					// send "010-12345678", the form findView splits.
					Map<String, String> map = new HashMap<String, String>();
					map.put("SetName", "InLibraryTel");
					map.put("SetValue", editTextTelZone.getText().toString().trim()+"-"+editTextTelPhone.getText().toString().trim());
					 url ="https://api.workbench.example/InLibraryConsole/InLibraryInfo/SetInLibraryDetail/"+ mApp.getManagerId()+"/"+ mApp.getManagerKey()+"/"+mApp.getInLibraryId();
					new MyAsync().execute(map);
			}
			
			
			
			
			
			
		}else{
			
			// Other lengths, e.g. a 9-character number, are rejected with workbench_string51.
			ToastUtils.show(getApplication(), R.string.workbench_string51);
		}
		
	}
	
	
	

	/**
	 * Written by change just before execute and read by doInBackground on the worker thread.
	 */
	private String url;
	
	class MyAsync extends AsyncTask<Map<String, String>, Void, String> {

		

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		};
		@Override
		protected String doInBackground(Map<String, String>... params) {
			return HttpConnect.doPost(url, params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// If checkReturnCode returns true, the reply is not parsed.
			if (WorkbenchUtiles.checkReturnCode(ChangeTelActivity.this, result))
				return;
			JSONObject resultJson = JSON.parseObject(result);
			int iresultCode = resultJson.getIntValue("iResultCode");
			if (iresultCode == 202) {
				ToastUtils.show(getApplication(), R.string.workbench_changeok);
				// Only a 202 reply sets this shared static flag and closes the screen; other codes
				// keep the entered values.
				LibraryInfoActivity.needToRefresh = true;
				finish();

			}
			return;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
		change();
		// false leaves the event unconsumed, so the editor's default action handling still runs.
		return false;
	}


	@Override
	public void onResume() {
		super.onResume();
		// youmeng26 is passed on both resume and pause so each begin has a matching end.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng26));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng26));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}

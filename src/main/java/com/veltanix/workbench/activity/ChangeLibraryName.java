/*
 * Edits the IN LIBRARY name and saves it through the same SetInLibraryDetail request, with SetName
 * "InLibraryName". init fills the field and the edit box from the "name" extra. The submit button
 * and the keyboard action both call change, which refuses unchanged or blank input, then fills url
 * and runs MyAsync. A progress dialog covers the request, and a 202 reply marks
 * LibraryInfoActivity for refresh and closes the screen.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.fragment.LibraryInfoActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改IN LIBRARY名称
 *
 */
public class ChangeLibraryName extends Activity implements View.OnClickListener{
	/**
	 * Name as received from the caller; null when the extra is absent, in which case no input
	 * counts as unchanged.
	 */
	private String name;
	private EditText editTextName;
	private TomatoApplication mApp;
    private DialogUtils mDialogUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_changelibraryname);
		// Clicks on the root view only hide the keyboard, because onClick has no case for
		// mainscreen.
		findViewById(R.id.mainscreen).setOnClickListener(this);
		init();
		
	}
	

	
	private void init(){
		mDialogUtils = new DialogUtils(this);
		mApp = (TomatoApplication) getApplication();
		editTextName = (EditText) findViewById(R.id.edittext_workbench_changename);
		Intent intent =getIntent();
		if(intent!=null ){
				name = intent.getStringExtra("name");
					editTextName.setText(intent.getStringExtra("name"));
			}
		
		((TextView) findViewById(R.id.title_text)).setText("门店名称");
		((ImageView) findViewById(R.id.title_left_button)).setOnClickListener(this);
		((ImageView) findViewById(R.id.title_right_image)).setVisibility(View.GONE);
		((Button)findViewById(R.id.button_workbench_changename)).setOnClickListener(this);
		editTextName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				change();
				// Not consuming the action (false) keeps the editor's default behaviour after the
				// submit attempt.
				return false;
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this,findViewById(R.id.mainscreen));//关闭键盘
		switch(v.getId()){
		
			case R.id.title_left_button:
				WorkbenchUtiles.closeSoftKeyboard(this,findViewById(R.id.mainscreen));
				finish();
			break;
			
			case R.id.button_workbench_changename:
					change();
			break;
		
		}
		
		
	}
	
	private String url;

	
	
	
	
	private void change(){
		// Example: name "Shop" and text "Shop  " trims to "Shop" and shows workbench_string48;
		// only non-blank, different text reaches the request.
		if(editTextName.getText().toString().trim().equals(name)){
			ToastUtils.show(getApplication(), R.string.workbench_string48);
		}else if(editTextName.getText().toString().trim().equals("")){
			
			ToastUtils.show(getApplication(), R.string.workbench_string16);
		}else{
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("SetName", "InLibraryName");
			map.put("SetValue", editTextName.getText().toString().trim());
			 // The address embeds the manager id, manager key and library id from the application
			 // object; url is a field so the background task can read it.
			 url ="https://api.workbench.example/InLibraryConsole/InLibraryInfo/SetInLibraryDetail/"+ mApp.getManagerId()+"/"+ mApp.getManagerKey()+"/"+mApp.getInLibraryId();
			new MyAsync().execute(map);
		}
	}
	
	
	class MyAsync extends AsyncTask<Map<String, String>, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog opens before the POST and is dismissed first thing in onPostExecute.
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
			// Parsing happens only when checkReturnCode returns false.
			if (WorkbenchUtiles.checkReturnCode(ChangeLibraryName.this, result))
				return;
			JSONObject resultJson = JSON.parseObject(result);
			int iresultCode = resultJson.getIntValue("iResultCode");
			// On 202 a long toast appears, the shared static refresh flag is set and the activity
			// finishes; other codes leave the form open.
			if (iresultCode == 202) {
				Toast.makeText(getApplication(), R.string.workbench_string36, Toast.LENGTH_LONG).show();
				LibraryInfoActivity.needToRefresh = true;
				finish();
			}
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// youmeng38 is used for both the resume and the pause call so the pair matches.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng38));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng38));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	}

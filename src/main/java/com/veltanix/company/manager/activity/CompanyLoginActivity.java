/*
 * Handles the workbench administrator login: it checks the typed account and password, sends them
 * through WorkBenchLogic on a background task, and accepts the result only when the returned
 * ManagerType is 5 and the result code is 200. On success, the manager's name, ids and key go into
 * both the application object and the "login" preferences, then CompanyMainActivity opens and this
 * screen finishes. Back navigation chooses between the employee main screen and the employee
 * login, based on the employee state held by the application.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.company.employee.activity.QiyeMainActivity;
import com.veltanix.constants.Common;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * 管理员登录界面
 */
public class CompanyLoginActivity extends Activity implements View.OnClickListener {
	
	private DialogUtils mDialogUtils;
	private SharedPreferences loginSp;
	private TomatoApplication mApp;
	private EditText mName;
	private EditText mPwd;
	private Button mLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_login);
		
		findViewById(R.id.mainscreen).setOnClickListener(this);
		// Must be set before init, which pre-fills the account field from these preferences.
		loginSp = getSharedPreferences("login", MODE_PRIVATE);
		init();
		
		// Called after init, because mLogin is assigned only there.
		WorkbenchUtiles.changeToCompanyBlueButton(mLogin);
		
		WorkbenchUtiles.changeToCompanyTitle(this,null);
	}
	
	private void init() {
		
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.title_text)).setText("工作台登录");
		
		mName = (EditText)findViewById(R.id.name);
		mPwd = (EditText)findViewById(R.id.pwd);
		
		mName.setHint(R.string.workbench_manageraccount);
		
		WorkbenchUtiles.autoCloseEditTextHint(mName,R.string.workbench_manageraccount);
		WorkbenchUtiles.autoCloseEditTextHint(mPwd, R.string.pswd_hint);
		
		// Pre-fills the manager name saved by the last successful login, or leaves the field
		// empty.
		mName.setText(loginSp.getString("companyManagerName", ""));
		mPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action on the password field submits the form.
				login();
				return false;
			}
		});
		
		mLogin = (Button) findViewById(R.id.login);
		mLogin.setOnClickListener(this);
		
		mApp = (TomatoApplication) getApplication();
		mDialogUtils = new DialogUtils(this);
		mDialogUtils.setResId(R.string.login_tips);
	}
	
	@Override
	public void onClick(View v) {
		
		WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
		
		switch (v.getId()) {
		
		case R.id.title_left_button:
			onBackPressed();
			break;
			
		case R.id.login:
			login();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// The employee main screen opens only when the card id and user key are both non-empty and
		// the employee library id is not "0"; otherwise the employee login opens. CLEAR_TOP
		// removes any activities above an existing instance of the target.
		if(!(TextUtils.isEmpty(mApp.getCardId()))&&!(TextUtils.isEmpty(mApp.getUserKey()))&&!(mApp.getEmployeeLibId().equals("0"))){
			Common.backWorkBench = true;
			i.setClass(this, QiyeMainActivity.class);
		}else{
			Common.qiyeLoginFlag = true;
			i.setClass(this, EmployeeLogin.class);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng1));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng1));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	private void login() {

		// Both fields are trimmed before the empty check and before being sent, so whitespace-only
		// input is rejected.
		if(TextUtils.isEmpty(mName.getText().toString().trim())){
			ToastUtils.show(CompanyLoginActivity.this, R.string.account_null_tip);
		}else if(TextUtils.isEmpty(mPwd.getText().toString().trim())){
			ToastUtils.show(CompanyLoginActivity.this, R.string.pwd_null_tip);
		}else{
			new loginCompanyTask().execute(mName.getText().toString().trim(),mPwd.getText().toString().trim());
		}
	}

	class loginCompanyTask extends AsyncTask<String, Void,String>{

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			return WorkBenchLogic.loginWorkBench(params[0],params[1]);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			
			if(!(WorkbenchUtiles.checkReturnCode(CompanyLoginActivity.this, result))){
				JSONObject  json = JSON.parseObject(result);
				
				String content = json.getString("oResultContent");
				JSONObject contentJson = JSON.parseObject(content);
				//登录返回类型5为管理员
				int managerType = contentJson == null ? 0 : contentJson.getIntValue("ManagerType");
				if (managerType != 5) {
					ToastUtils.show(CompanyLoginActivity.this, R.string.workbench_string91);
				}else{
					// The type check runs before the result code, so a non-200 response that
					// carries ManagerType 5 produces neither a toast nor navigation.
					if(json.getIntValue("iResultCode") == 200){

						JSONObject result_f =  json.getJSONObject("oResultContent");  
						
						mApp.setManagerName(result_f.getString("ManagerName"));
						mApp.setManagerId(result_f.getIntValue("ManagerId"));
						mApp.setInLibraryId(result_f.getIntValue("InLibraryId"));
						mApp.setManagerKey(result_f.getString("ManagerKey"));
						BaseApp.sp.edit().putInt("gotoForum", 4).commit();
						
						// The same values are saved in the login preferences with loginflag 2, so
						// they outlive the process; commit writes them synchronously.
						SharedPreferences.Editor edit = loginSp.edit();
						edit.putString("companyManagerName", result_f.getString("ManagerName"));
						edit.putString("InLibraryName", result_f.getString("InLibraryName"));
						edit.putInt("managerId", result_f.getIntValue("ManagerId"));
						edit.putInt("inLibraryId", result_f.getIntValue("InLibraryId"));
						edit.putString("managerKey", result_f.getString("ManagerKey"));
						edit.putInt("loginflag", 2);
						edit.commit();
						
						// CLEAR_TOP removes activities above an existing CompanyMainActivity, and
						// finish takes this login screen off the back stack.
						CompanyLoginActivity.this.startActivity(new Intent(CompanyLoginActivity.this,CompanyMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						CompanyLoginActivity.this.finish();
					}
				}
			}
		}
	}
}

/*
 * Signs a workbench manager in. login checks the name and password fields, then WorkbenchLoginTask
 * sends the trimmed values through WorkBenchLogic.loginWorkBench off the main thread and handles
 * the JSON reply back on it. A successful reply is copied into the TomatoApplication instance and
 * into the private "login" preferences. The managerName key in those preferences prefills the name
 * field the next time the screen opens. Backing out goes to MainActivity with Common.backWorkBench
 * set, rather than just closing this screen.
 */
package com.veltanix.workbench.main;

import android.app.Activity;
import android.content.Context;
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
import com.veltanix.constants.Common;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	private EditText mName;
	private EditText mPwd;
	private DialogUtils mDialogUtils;
	private Button mLogin;
	/**
	 * Private "login" preferences: read in init to prefill the name, and written after a
	 * successful login.
	 */
	private SharedPreferences loginSp;
	private TomatoApplication mApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_login);
		findViewById(R.id.mainscreen).setOnClickListener(this);
		// Must be opened before init runs, because init reads the saved manager name from it.
		loginSp = getSharedPreferences("login", Context.MODE_PRIVATE);
		init();
	}

	private void init() {
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.in_lib_login);

		mName = (EditText)findViewById(R.id.name);
		Utils.handleEditTextFocusHint(mName, R.string.workbench_login_hint);
		mPwd = (EditText)findViewById(R.id.pwd);
		Utils.handleEditTextFocusHint(mPwd, R.string.pswd_hint);
		// Any editor action on the password field, such as the keyboard's done key, starts a login
		// attempt; returning false leaves the default action handling in place.
		mPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				login();
				return false;
			}
		});

		mLogin = (Button)findViewById(R.id.login);
		mLogin.setOnClickListener(this);

		mApp = (TomatoApplication) getApplication();
		mDialogUtils = new DialogUtils(this);
		mDialogUtils.setResId(R.string.login_tips);
		// Falls back to an empty string when no login has been saved yet.
		mName.setText(loginSp.getString("managerName", ""));
	}
	@Override
	public void onClick(View v) {
		// The keyboard is closed on every handled click, including the back button.
		WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
		switch(v.getId()){
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.login:
			login();
			break;
		}
	}
	
	/**
	 * Both fields are trimmed before the emptiness check and again before sending, so input of
	 * only spaces counts as empty and surrounding spaces never reach the server. The name is
	 * checked first, so when both are empty only the account tip appears.
	 */
	private void login(){
		if (TextUtils.isEmpty(mName.getText().toString().trim())) {
			ToastUtils.show(this, R.string.account_null_tip);
			return;
		}
		if (TextUtils.isEmpty(mPwd.getText().toString().trim())) {
			ToastUtils.show(this, R.string.pwd_null_tip);
			return;
		}
		new WorkbenchLoginTask().execute(mName.getText().toString().trim(),mPwd.getText().toString().trim());
	}
	@Override
	public void onBackPressed() {
		// The flag is set before MainActivity starts so that screen can see the user came back
		// from the workbench; CLEAR_TOP removes any activities above an existing MainActivity.
		Common.backWorkBench = true;
		startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
	
	//友盟
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng29));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	//友盟
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng29));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
public class WorkbenchLoginTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			return WorkBenchLogic.loginWorkBench(params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// When checkReturnCode reports true, the reply is not read further; otherwise it is
			// parsed as JSON.
			if (!WorkbenchUtiles.checkReturnCode(LoginActivity.this, result)) {
				JSONObject json = JSON.parseObject(result);
				//如果登录不是管理员账号，给个提示，不允许登录
				JSONObject jobj = JSON.parseObject(json.getString("oResultContent"));
				// A ManagerType of 5 stops here with a toast even when iResultCode is 200, so
				// nothing is stored. The null check covers a reply without oResultContent.
				if (jobj != null && jobj.getIntValue("ManagerType") == 5) {
					ToastUtils.show(LoginActivity.this, R.string.workbench_string90);
					return;
				}
				// Any code other than 200 ends silently, with the dialog already dismissed.
				if (json.getIntValue("iResultCode") == 200) {
					JSONObject content = json.getJSONObject("oResultContent");
					mApp.setManagerName(content.getString("ManagerName"));
					mApp.setManagerId(content.getIntValue("ManagerId"));
					mApp.setInLibraryId(content.getIntValue("InLibraryId"));
					
					mApp.setManagerKey(content.getString("ManagerKey"));
					// Written to the app-wide BaseApp preferences, which are separate from
					// loginSp.
					BaseApp.sp.edit().putInt("gotoForum", 2).commit();
					//记录用户登录信息
					SharedPreferences.Editor edit = loginSp.edit();
					edit.putString("managerName",content.getString("ManagerName"));
					edit.putInt("managerId",content.getIntValue("ManagerId"));
					edit.putInt("inLibraryId", content.getIntValue("InLibraryId"));
					edit.putString("managerKey", content.getString("ManagerKey"));
					edit.putString("InLibraryName", content.getString("InLibraryName"));
					edit.putInt("loginflag", 1);
					// commit writes synchronously, so every key, including loginflag 1, is stored
					// before HomeActivity starts.
					edit.commit();
					startActivity(new Intent(LoginActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			}
		}
		
	}
}

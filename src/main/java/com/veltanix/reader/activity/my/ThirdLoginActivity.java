/*
 * Completes a third-party sign-in by letting the user set a nickname and password for the account
 * named by the openid and token in the launching Intent. The confirm button, or the keyboard
 * action on the confirm-password field, checks the inputs and fills the shared parms map. A
 * background task then posts that map to the server, with the openid appended to the path. On
 * result code 200 the returned card id and user key go back to the caller through setResult and
 * the screen closes; otherwise a toast reports the failure.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginActivity extends Activity {
	public static final String TAG = "ThirdLoginActivity";

	private EditText userName;
	private EditText pwd;
	private EditText pwdSure;

	private Button login;
	private TextView cancel;
	private SharedPreferences loginSp;
	BaseApp mApp;

	private String openid;
	private String token;

	/**
	 * Filled on the UI thread and read by the background task; each submit overwrites the same
	 * four keys.
	 */
	Map<String, String> parms = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_login);
		// The starting Intent must carry extras, or the next line throws; openid and token stay
		// fixed for the life of the screen.
		Bundle bundle = getIntent().getExtras();
		openid = bundle.getString("openid");
		token = bundle.getString("token");
		mApp = (BaseApp) getApplication();
		loginSp = getSharedPreferences("login", Activity.MODE_PRIVATE);
		findView();
	}

	private void findView() {
		userName = (EditText) findViewById(R.id.third_login_name);
		pwd = (EditText) findViewById(R.id.third_login_pwd);
		pwdSure = (EditText) findViewById(R.id.third_login_pwd_sure);
		login = (Button) findViewById(R.id.third_login_sure);
		cancel = (TextView) findViewById(R.id.third_login_cancel);
		
		Utils.handleEditTextFocusHint(userName, R.string.set_username_hint);
		Utils.handleEditTextFocusHint(pwd, R.string.pswd_hint);
		Utils.handleEditTextFocusHint(pwdSure, R.string.re_enter);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCardIdAndKey();
			}
		});
		pwdSure.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 按软键盘回车，登录
				getCardIdAndKey();
				// Returning false leaves the action unconsumed, so the editor still runs its
				// default handling; any action id triggers a submit.
				return false;
			}
		});
	}

	private void getCardIdAndKey() {
		// Emptiness is checked on the raw text, so a field of only spaces passes here and later
		// trims to an empty string.
		if (!TextUtils.isEmpty(userName.getText())
				&& !TextUtils.isEmpty(pwd.getText())
				&& !TextUtils.isEmpty(pwdSure.getText())) {

			// Comparison is after trimming, so "abc " and "abc" match, and the trimmed value is
			// what gets sent.
			if (pwd.getText().toString().trim()
					.equals(pwdSure.getText().toString().trim())) {
				parms.put("Token", token);
				parms.put("Version", "1");
				parms.put("PassWord", pwd.getText().toString().trim());
				parms.put("NickName", userName.getText().toString().trim());
				// A new task is created per submit because an AsyncTask instance can execute only
				// once.
				new ThirdLoginTask().execute();
			} else {
				ToastUtils.show(ThirdLoginActivity.this,
						R.string.password_not_identical);
			}
		} else {
			ToastUtils.show(this, R.string.username_null_tip);
		}

	}

	class ThirdLoginTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doPost("https://api.reader.example/ThirdLogin/InstallPassWord/" + openid, parms);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The response carries the user key, so it is not written to the log
			Log.i(TAG, "ThirdLogin result received");
			// Covers both a null and an empty response.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ThirdLoginActivity.this, "设置失败，请检测网络连接情况");
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("iResultCode") == 200) {
						JSONObject oResultContent = json
								.getJSONObject("oResultContent");
						String mCardId = oResultContent.getString("CardId");
						String userKey = oResultContent.getString("UserKey");
						
						Intent intent = new Intent(ThirdLoginActivity.this, MyActivity.class);
						intent.putExtra("cardId", mCardId);
						intent.putExtra("userKey", userKey);
						// Code 0 is the value of Activity.RESULT_CANCELED, so success is carried
						// by the cardId and userKey extras.
						setResult(0, intent);
						finish();
					} else {
						// Any code other than 200 shows the server's own message.
						ToastUtils.show(ThirdLoginActivity.this,
								json.getString("sResultMsgCN"));
					}
				} catch (JSONException e) {
					// A malformed response only prints the stack trace, so the user sees no toast.
					e.printStackTrace();
				}
			}
		}
	}
	@Override  
	 public void onResume() {  
	     super.onResume();  
	     // These begin calls pair with the end calls in onPause, which use the same string
	     // resource.
	     WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng88));
	     WorkbenchUtiles.youMentTimeBegin(this);
	 }  
	@Override
	public void onPause() {  
	super.onPause();    
	WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng88));   
	WorkbenchUtiles.youMentTimeEnd(this);
	// 友盟数据上传结束   
	}  
}

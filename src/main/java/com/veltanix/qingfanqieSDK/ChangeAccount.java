/*
 * Lets the user sign in with a name and password. Tapping the login button runs LoginAsync, which
 * calls QfqSdkLogic.loginReader off the main thread while a non-cancelable progress dialog blocks
 * the screen. When the response has iResultCode 200, it parses the nested oResultContent, returns
 * cardID, userKey and the typed user name to the caller with result code 222, and finishes. Any
 * other outcome keeps the screen open and shows a toast.
 */
package com.veltanix.qingfanqieSDK;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

public class ChangeAccount extends Activity implements View.OnClickListener {
	@ViewInject(R.id.mainscreen)
	private View mainscreen;
	@ViewInject(R.id.thirdlogin_username)
	private EditText userName;
	@ViewInject(R.id.thirdlogin_password)
	private EditText passWord;
	@ViewInject(R.id.thirdlogin_login)
	private Button login;
	@ViewInject(R.id.title_text)
	private TextView titleText;
	
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thirdlogin2);
		ViewUtils.inject(this);
		init();
	}
	
	private void init() {
		titleText.setText("登陆账号");
		// The background view is registered only so that a tap on it reaches onClick, which hides
		// the soft keyboard; the switch has no case for it.
		mainscreen.setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		login.setOnClickListener(this);
		findViewById(R.id.title_left_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this, mainscreen);
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.thirdlogin_login:
			// Both fields are trimmed before sending, and empty fields are not checked here, so
			// they go out as empty strings.
			new LoginAsync().execute(userName.getText().toString()
					.trim(), passWord.getText().toString()
					.trim());
			break;
		}
	}
	
	class LoginAsync extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = QfqSdkLogic.loginReader(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(
						ChangeAccount.this.getApplication(),
						R.string.workbench_failrequest);
			} else {
				JSONObject obj = JSON.parseObject(result);
				if (obj.getIntValue("iResultCode") == 200) {
					// oResultContent is read as a string and parsed again, so it must hold JSON
					// text; the returned user name comes from the input field, not from the
					// response.
					JSONObject json = JSON.parseObject(obj.getString("oResultContent"));
					Intent intent = new Intent();
					intent.putExtra("cardID", json.getString("CardId"));
					intent.putExtra("userKey", json.getString("UserKey"));
					intent.putExtra("userName", userName.getText().toString().trim());
					setResult(222, intent);
					finish();
				} else {
					ToastUtils.show(
							ChangeAccount.this.getApplication(),
							obj.getString("sResultMsgCN"));
				}
			}
		}
	}
}

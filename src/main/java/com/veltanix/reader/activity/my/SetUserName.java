/*
 * Lets the user set a user name and sends it to the server with the card id and user key. The
 * button handler checks the trimmed input in three steps: not empty, accepted by
 * Common.checkUserName, and starting with an ASCII letter. Only when all three pass does
 * SetUserNameTask send the request. The int extra "type" picks the styling and the result intent:
 * 2 uses the employee colours and EmployeeInformation, any other value PersonInformation. On
 * success, either case returns result code 8 and finishes.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.company.employee.activity.EmployeeInformation;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetUserName extends Activity {

	public static final String TAG = "SetUserName";

	private ImageView cancel;
	private EditText set_username;
	private Button set_username_btn;

	private RelativeLayout rl_title_bar;
	private TextView real_title;

	private DialogUtils mDialogUtils;
	/**
	 * Set from the "type" extra in onCreate; 2 selects the employee variant, and other values keep
	 * the default.
	 */
	private int type = 0;
	BaseApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_user_name);

		mApp = (BaseApp) getApplication();
		// getExtras() is not null-checked, so the starting intent must carry extras. A missing
		// "type" key reads as 0.
		type = getIntent().getExtras().getInt("type");
		findView();
	}

	private void findView() {
		cancel = (ImageView) findViewById(R.id.set_username_cancle);
		set_username = (EditText) findViewById(R.id.set_username);
		set_username_btn = (Button) findViewById(R.id.set_username_btn);
		rl_title_bar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		real_title = (TextView) findViewById(R.id.real_title);

		// Only the colours and backgrounds change for type 2; the flow is the same.
		if (type == 2) {
			rl_title_bar.setBackgroundResource(R.color.qiye_title_bg);
			cancel.setBackgroundResource(R.drawable.employee_left_btn);
			real_title.setTextColor(Color.WHITE);
			set_username_btn
					.setBackgroundResource(R.drawable.employee_login_selsect);
		}

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.closeKeyboard(SetUserName.this);
				finish();
			}
		});

		set_username_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.closeKeyboard(SetUserName.this);
				String name = set_username.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					ToastUtils.show(SetUserName.this, "用户名不能为空");
					return;
				}
				if (!Common.checkUserName(name)) {
					ToastUtils.show(SetUserName.this, "用户名格式不正确");
					return;
				}
				// The first character is matched on its own against a one-letter class. For
				// example, "a12" passes, while "1ab" fails with the same toast as a checkUserName
				// failure.
				String txt = String.valueOf(name.charAt(0));

				// 用户名以字母开头
				Pattern p = Pattern.compile("[a-zA-Z]");
				Matcher m = p.matcher(txt);
				if (!m.matches()) {
					ToastUtils.show(SetUserName.this, "用户名格式不正确");
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("CardId", mApp.getCardId());
				params.put("UserKey", mApp.getUserKey());
				// The name is read and trimmed from the field again, which gives the same value as
				// name.
				params.put("UserName", set_username.getText().toString().trim());
				// The card id and user key travel both in the URL path and in the form parameters.
				new SetUserNameTask(
						"https://api.reader-service.example/Member/Midify/ModifyUserName/"
								+ mApp.getCardId() + "/" + mApp.getUserKey())
						.execute(params);
			}
		});

	}

	/**
	 * Sends the parameter map to the url given at construction with HttpUtils.request, then
	 * handles the reply on the UI thread.
	 */
	class SetUserNameTask extends
			AsyncTask<HashMap<String, String>, Void, String> {

		private String url;

		public SetUserNameTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils = new DialogUtils(SetUserName.this);
			mDialogUtils.setResId(R.string.please_wait);
			mDialogUtils.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String str = HttpUtils.request(url, params[0]);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			Log.i(TAG, "setName result = " + result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(SetUserName.this, "设置用户名失败，请重试");
				return;
			} else {
				JSONObject json = null;
				// Parse errors are caught, so a non-JSON reply gets the same retry toast as an
				// empty one.
				try {
					json = JSON.parseObject(result);
				} catch (RuntimeException e) {
					Log.w(TAG, "setName parse failed", e);
				}
				if (json == null) {
					ToastUtils.show(SetUserName.this, "设置用户名失败，请重试");
					return;
				}
				int iResultCode = json.getIntValue("iResultCode");
				// Codes 1001, 1002 and 3011 get fixed messages for a bad format, a name already in
				// use and an expired key. Any other failure shows the server's sResultMsgCN.
				if (iResultCode == 200) {
					ToastUtils.show(SetUserName.this, "设置成功");

					// The intent's target class is never started. It only travels back with result
					// code 8 to the caller, if that caller used startActivityForResult.
					if (type == 2) {
						Intent intent = new Intent(SetUserName.this,
								EmployeeInformation.class);
						setResult(8, intent);

					} else {
						Intent intent = new Intent(SetUserName.this,
								PersonInformation.class);
						setResult(8, intent);
					}
					finish();
				} else if (iResultCode == 1001) {
					ToastUtils.show(SetUserName.this, "用户名格式错误，请重新输入");
				} else if (iResultCode == 1002) {
					ToastUtils.show(SetUserName.this, "此用户名已被使用，请重新设置");
				} else if (iResultCode == 3011) {
					ToastUtils.show(SetUserName.this, "密钥超期，请重新登录");
				} else {
					ToastUtils.show(SetUserName.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}

}

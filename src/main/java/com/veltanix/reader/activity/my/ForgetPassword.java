/*
 * Lets a user recover a password either by email or by phone plus a verification code, and two
 * radio buttons switch which input panel is visible. Clicks on every control go through the single
 * onClick switch, which reads and trims the inputs into fields that the AsyncTasks use to build
 * their request paths. Each task shows a progress dialog, stored in the shared mDialogUtils field,
 * before its request and dismisses it when the response arrives. A successful email submission or
 * code check hands off to ChangePsw and closes this screen. The email path passes flag 1 with the
 * email domain, and the phone path passes flag 2 with the returned account values.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;
import com.veltanix.workbench.WorkbenchUtiles;

public class ForgetPassword extends Activity implements View.OnClickListener {
	public static final String TAG = "ForgetPassword";

	private ImageView title_left_button;
	
	private RadioButton phone_forget;
	private RadioButton email_forget;
	private LinearLayout forget_phone_lin;
	private LinearLayout forget_email_lin;
	
	private Button phone_submit_btn;
	private Button email_submit_btn;
	
	private EditText register_phone;
	private EditText auth_edit;
	private EditText register_email;
	private TextView get_auth_text;
	
	/**
	 * Set in onClick on the UI thread just before a task starts, then read by that task's
	 * doInBackground to build the request path.
	 */
	private String phone;
	private String captcha;
	private String email;
	/**
	 * Part of the address after the "@", passed on to ChangePsw after a successful email request.
	 */
	private String emailSuffix;
	private DialogUtils mDialogUtils;
	
	BaseApp mApp;
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_psw);
		mApp = (BaseApp) getApplication();
		findView();
	}
	
	private void findView() {
		register_phone = (EditText) findViewById(R.id.register_phone);
		auth_edit = (EditText) findViewById(R.id.auth_edit);
		register_email = (EditText) findViewById(R.id.register_email);
		get_auth_text = (TextView) findViewById(R.id.get_auth_text);
		phone_forget = (RadioButton) findViewById(R.id.phone_forget);
		email_forget = (RadioButton) findViewById(R.id.email_forget);
		forget_phone_lin = (LinearLayout) findViewById(R.id.forget_phone_lin);
		forget_email_lin = (LinearLayout) findViewById(R.id.forget_email_lin);
		title_left_button = (ImageView) findViewById(R.id.title_left_button);
		phone_submit_btn = (Button) findViewById(R.id.phone_submit_btn);
		email_submit_btn = (Button) findViewById(R.id.email_submit_btn);
		Utils.handleEditTextFocusHint(register_phone, R.string.register_phone_hint);
		Utils.handleEditTextFocusHint(auth_edit, R.string.auth_code_hint);
		Utils.handleEditTextFocusHint(register_email, R.string.register_email_hint);
		
		// Called once here so the visible panel matches whichever radio button the layout checks
		// initially.
		isChecked();
		
		time = new TimeCount(60000, 1000);     // 创建TimeCount类实例 
		
		title_left_button.setOnClickListener(this); 
		get_auth_text.setOnClickListener(this);
		phone_submit_btn.setOnClickListener(this);
		email_submit_btn.setOnClickListener(this);
		phone_forget.setOnClickListener(this);
		email_forget.setOnClickListener(this);
		
	}

	/**
	 * Shows the panel for the checked radio button. If neither is checked, both panels keep their
	 * current visibility.
	 */
	private void isChecked() {
		if (phone_forget.isChecked()) {
			forget_phone_lin.setVisibility(View.VISIBLE);
			forget_email_lin.setVisibility(View.GONE);
		} else if(email_forget.isChecked()) {
			forget_phone_lin.setVisibility(View.GONE);
			forget_email_lin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.phone_forget:
			isChecked();
			break;
		case R.id.email_forget:
			isChecked();
			break;
		case R.id.email_submit_btn:
			// The emptiness check runs on the raw text, before trimming.
			if (TextUtils.isEmpty(register_email.getText())) {
				ToastUtils.show(ForgetPassword.this , R.string.email_cant_empty);
				return;
			}
			email = register_email.getText().toString().trim();
			new FindByEmailTask().execute();
			break;
		case R.id.get_auth_text: 
			if (TextUtils.isEmpty(register_phone.getText())) {
				ToastUtils.show(ForgetPassword.this, R.string.phone_cant_empty);
				return;
			}
			// The countdown starts before the send request runs, so the link is locked for 60
			// seconds even when the send fails.
			time.start();		// 开始计时
			phone = register_phone.getText().toString().trim();
			new GetCaptchaTask().execute();
			break;
		case R.id.phone_submit_btn: 
			// Both the phone number and the code must be present before the code can be validated.
			if (TextUtils.isEmpty(register_phone.getText()) || TextUtils.isEmpty(auth_edit.getText())) {
				ToastUtils.show(ForgetPassword.this, R.string.vocalism_content_null_tips);
				return;
			}
			captcha = auth_edit.getText().toString().trim();
			phone = register_phone.getText().toString().trim();
			new ValidationCaptchaTask().execute();
			break;
		default:
			break;
		}
	}
	
	class FindByEmailTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(ForgetPassword.this);
			mDialogUtils.setResId(R.string.please_wait);
			mDialogUtils.show();
		}
		@Override
		protected String doInBackground(Void...params) {
			return HttpConnect.doGet("https://api.reader-service.example/FindByEmailbox/FindPassWordByMailBox/" + email);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			Log.i(TAG, "Forget Task result1 = " + result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ForgetPassword.this, R.string.email_find_pwd_fail);
			} else {
				JSONObject json = JSON.parseObject(result);
				final int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					ToastUtils.show(ForgetPassword.this, R.string.submit_success_login_email);
					emailSuffix = splitCoord(email)[1];
					Intent intent = new Intent(ForgetPassword.this, ChangePsw.class);
					// flag 1 identifies the email path to ChangePsw; the phone path below sends 2.
					intent.putExtra("flag", 1);
					intent.putExtra("tag", 1);
					intent.putExtra("emailSuffix", emailSuffix);
					startActivity(intent);
					finish();
				} else {
					ToastUtils.show(ForgetPassword.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
	
	class GetCaptchaTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(ForgetPassword.this);
			mDialogUtils.setResId(R.string.send_captcha);
			mDialogUtils.show();
		}
		@Override
		protected String doInBackground(Void...params) {
			return HttpConnect.doGet("https://api.reader-service.example/FindByMobilephone/FindPassWordByMobilephone/" + phone);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			Log.i(TAG, "Forget Task result2 = " + result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ForgetPassword.this, R.string.get_auth_code_fail);
			} else {
				JSONObject json = JSON.parseObject(result);
				final int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					ToastUtils.show(ForgetPassword.this, R.string.send_auth_code_success);
				} else {
					ToastUtils.show(ForgetPassword.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
	
	class ValidationCaptchaTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(ForgetPassword.this);
			mDialogUtils.setResId(R.string.validation_code);
			mDialogUtils.show();
		}
		@Override
		protected String doInBackground(Void...params) {
			return HttpConnect.doGet("https://api.reader-service.example/ValidationCaptcha/ValidationCaptcha/" + phone + "/" + captcha);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			// the response carries the user key, so only its size is logged
			Log.i(TAG, "Forget Task result3 length = " + (result == null ? 0 : result.length()));
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ForgetPassword.this, R.string.submit_fail_tips);
			} else {
				JSONObject json = JSON.parseObject(result);
				final int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					ToastUtils.show(ForgetPassword.this, R.string.submit_success_change_pwd);
					// On success, oResultContent carries the CardId, UserName and UserKey that
					// ChangePsw needs, so no login is required first.
					JSONObject obj = json.getJSONObject("oResultContent");
					final String cardId = obj.getString("CardId");
					final String userName = obj.getString("UserName");
					final String userKey = obj.getString("UserKey");
					Intent intent = new Intent(ForgetPassword.this, ChangePsw.class);
					intent.putExtra("flag", 2);
					intent.putExtra("tag", 1);
					intent.putExtra("cardId", cardId);
					intent.putExtra("userName", userName);
					intent.putExtra("userKey", userKey);
					startActivity(intent);
					finish();
				} else {
					ToastUtils.show(ForgetPassword.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Built once in findView with 60000 ms total and 1000 ms ticks. start() restarts it from
		 * the full 60 seconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			get_auth_text.setTextColor(getResources().getColor(R.drawable.text_style3));
			get_auth_text.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Repeated on every tick, so the link stays grey and unclickable for the whole
			// countdown.
			get_auth_text.setTextColor(getResources().getColor(R.color.deep_gray));
			get_auth_text.setClickable(false);
		}
	}
	
	/**
	 * Splits an address on every "@" with no limit; for a normal address, index 0 is the local
	 * part and index 1 is the domain.
	 */
	public static String[] splitCoord(String position) {
		String[] arr = position.split("@");
		return arr;
	}

	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng87));
		WorkbenchUtiles.youMentTimeBegin(ForgetPassword.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng87));
		WorkbenchUtiles.youMentTimeEnd(ForgetPassword.this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any further tick or finish callbacks, which would otherwise update
		// views after the activity is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
}

/*
 * Recovers a forgotten password either by phone with an SMS code or by email, the mode chosen by
 * two radio buttons that switch between two input panels. The phone path first runs GetCaptchaTask
 * to send a code and starts a 60-second timer that blocks the send button, then
 * ValidationCaptchaTask checks phone plus code. The email path runs FindByEmailTask. Text is
 * copied from the inputs into fields before each task starts, and each task reads those fields in
 * the background. A successful email or code check opens ChangePsw with different extras and
 * closes this screen.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.my.ChangePsw;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;

public class QiyeForgetPassword extends Activity implements View.OnClickListener{
	
	public static final String TAG = "QiyeForgetPassword";
	private LinearLayout forget_phone_lin;
	private LinearLayout forget_email_lin;
	private ImageView title_left_button;
	private TextView title;
	private RadioButton phone_forget;
	private RadioButton email_forget;
	private RelativeLayout title_rel;
	private Button phone_submit_btn;
	private Button email_submit_btn;
	/**
	 * Countdown for the send-code button; created once in onCreate and cancelled in onDestroy.
	 */
	private TimeCount time;
	private TextView get_auth_text;
	private EditText register_phone;
	private EditText auth_edit;
	private EditText register_email;
	
	/**
	 * Filled from the inputs in onClick just before a task starts; the tasks read these fields,
	 * not the views.
	 */
	private String phone;
	private String email;
	private String captcha;
	private String emailSuffix;
	
	BaseApp mApp;
	
	/**
	 * Replaced by each task in onPreExecute and dismissed in its onPostExecute.
	 */
	private DialogUtils mDialogUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_psw);
		mApp = (BaseApp)getApplication();
		
		// 60000 ms total with 1000 ms ticks, so the send button stays blocked for about one
		// minute.
		time = new TimeCount(60000, 1000);
		
		findView();
	}
	/**
	 * 初始化
	 */
	private void findView() {
		register_phone = (EditText)findViewById(R.id.register_phone);
		auth_edit = (EditText)findViewById(R.id.auth_edit);
		register_email = (EditText) findViewById(R.id.register_email);
		get_auth_text = (TextView)findViewById(R.id.get_auth_text);
		
		phone_forget = (RadioButton) findViewById(R.id.phone_forget);
		email_forget = (RadioButton) findViewById(R.id.email_forget);
		
		forget_phone_lin = (LinearLayout) findViewById(R.id.forget_phone_lin);
		forget_email_lin = (LinearLayout) findViewById(R.id.forget_email_lin);
		
		title_left_button = (ImageView) findViewById(R.id.title_left_button);
		
		phone_submit_btn = (Button) findViewById(R.id.phone_submit_btn);
		email_submit_btn = (Button) findViewById(R.id.email_submit_btn);

		title_rel = (RelativeLayout) findViewById(R.id.title_rel);
		title = (TextView) findViewById(R.id.title);

		title_rel.setBackgroundResource(R.color.qiye_title_bg);
		title.setTextColor(getResources().getColor(R.color.white));
		title_left_button.setBackgroundResource(R.drawable.employee_left_btn);
		
		phone_submit_btn.setBackgroundResource(R.drawable.employee_login_selsect);
		email_submit_btn.setBackgroundResource(R.drawable.employee_login_selsect);
		
		Utils.handleEditTextFocusHint(register_phone, R.string.register_phone_hint);
		Utils.handleEditTextFocusHint(auth_edit, R.string.auth_code_hint);
		Utils.handleEditTextFocusHint(register_email, R.string.register_email_hint);
		
		// Sets the starting panel from whichever radio button the layout leaves checked.
		isChecked();
		
		ColorStateList csl = getResources().getColorStateList(R.drawable.register_way_select);
		phone_forget.setTextColor(csl);
		email_forget.setTextColor(csl);
		
		title_left_button.setOnClickListener(this);
		get_auth_text.setOnClickListener(this);
		phone_submit_btn.setOnClickListener(this);
		email_submit_btn.setOnClickListener(this);
		phone_forget.setOnClickListener(this);
		email_forget.setOnClickListener(this);
		
	}
	
	/**
	 * Shows the panel for the checked mode; if neither button is checked, both panels keep their
	 * current visibility.
	 */
	private void isChecked() {
		if (phone_forget.isChecked()) {
			forget_phone_lin.setVisibility(View.VISIBLE);
			forget_email_lin.setVisibility(View.GONE);
			
		} else if (email_forget.isChecked()) {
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
			// The empty check uses the raw text; trimming happens only after it passes.
			if (TextUtils.isEmpty(register_email.getText())){
				ToastUtils.show(this, "注册邮箱不能为空");
			}else {
				email = register_email.getText().toString().trim();
				new FindByEmailTask().execute();
			}
			break;
		case R.id.get_auth_text:
			if (TextUtils.isEmpty(register_phone.getText())){
				ToastUtils.show(this, "注册手机号不能为空");
			}else {
				// The countdown starts before the request, so the button is blocked even if
				// sending the code then fails.
				time.start();
				phone = register_phone.getText().toString().trim();
				new GetCaptchaTask().execute();
			}
			break;
		case R.id.phone_submit_btn:
			// Both the phone number and the code are required; phone is read again here so an edit
			// after sending the code is used.
			if (TextUtils.isEmpty(register_phone.getText()) || TextUtils.isEmpty(auth_edit.getText())){
				ToastUtils.show(this, "内容不能为空");
			}else {
				captcha = auth_edit.getText().toString().trim();
				phone = register_phone.getText().toString().trim();
				new ValidationCaptchaTask().execute();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 获取验证码按钮倒计时
	 */
	class TimeCount extends CountDownTimer{
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			// When time runs out the button is made clickable again and its colour restored.
			get_auth_text.setTextColor(getResources().getColor(R.drawable.text_style3));
			get_auth_text.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Re-applied on every tick, keeping the button disabled and grey for the whole minute.
			get_auth_text.setClickable(false);
			get_auth_text.setTextColor(getResources().getColor(R.color.deep_gray));
		}
		
	}
	/**
	 * 找回密码发送验证码
	 *
	 */
	class GetCaptchaTask extends AsyncTask<Void, Void, String>{

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh progress dialog is shown for the duration of the request.
			mDialogUtils = new DialogUtils(QiyeForgetPassword.this);
			mDialogUtils.setResId(R.string.send_captcha);
			mDialogUtils.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.booksvc.example/FindByMobilephone/FindPassWordByMobilephone/" + phone);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			Log.i(TAG, "Forget Task result2 = " + result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(QiyeForgetPassword.this, "获取验证码失败，请检测网络");
			} else {
				JSONObject json = JSON.parseObject(result);
				int resultCode = json.getIntValue("iResultCode");
				if (resultCode == 200) {
					ToastUtils.show(QiyeForgetPassword.this, "验证码已发送");
							
				} else if (resultCode == 3001) {
					ToastUtils.show(QiyeForgetPassword.this, "该手机号未注册");
				} else {
					ToastUtils.show(QiyeForgetPassword.this, json.getString("sResultMsgCN"));
				}
			}
		}
		
	}
	/**
	 * 发送邮件
	 *
	 */
	class FindByEmailTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(QiyeForgetPassword.this);
			mDialogUtils.setResId(R.string.please_wait);
			mDialogUtils.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.booksvc.example/FindByEmailbox/FindPassWordByMailBox/" + email);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			Log.i(TAG, "Forget Task result1 = " + result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(QiyeForgetPassword.this,
						"通过邮箱获取密码失败，请检测网络");
			} else {
				JSONObject json = JSON.parseObject(result);
				int resultCode = json.getIntValue("iResultCode");
				if (resultCode == 200) {
					ToastUtils.show(QiyeForgetPassword.this,
					"提交成功，请登录邮箱找回密码");
					emailSuffix = splitCoord(email)[1];
					Intent intent = new Intent(QiyeForgetPassword.this, ChangePsw.class);
					// The email path sends flag 1 with only the suffix, while the phone path sends
					// flag 2 with account data.
					intent.putExtra("flag", 1);
					intent.putExtra("tag", 2);
					intent.putExtra("emailSuffix", emailSuffix);
					startActivity(intent);
					finish();
				} else {
					ToastUtils.show(QiyeForgetPassword.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
	/**
	 * 通过手机号和验证码找回密码
	 *
	 */
	class ValidationCaptchaTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(QiyeForgetPassword.this);
			mDialogUtils.setResId(R.string.validation_code);
			mDialogUtils.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.booksvc.example/ValidationCaptcha/ValidationCaptcha/"
					+ phone + "/" + captcha); 
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			// the response carries the user key, so it is not written to the log
			Log.i(TAG, "Forget Task result3 received");
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(QiyeForgetPassword.this, "提交失败，请检测网络");
			} else {
				JSONObject json = JSON.parseObject(result);
				int resultCode = json.getIntValue("iResultCode");
				if (resultCode == 200) {
					ToastUtils.show(QiyeForgetPassword.this, "提交成功，请更改密码");
					// On success the response content holds the card id, user name and user key,
					// which are forwarded so ChangePsw can act for that account.
					JSONObject obj = json.getJSONObject("oResultContent");
					String cardId = obj.getString("CardId");
					String userName = obj.getString("UserName");
					String userKey = obj.getString("UserKey");
					
					Intent intent = new Intent(QiyeForgetPassword.this, ChangePsw.class);
					intent.putExtra("flag", 2);
					intent.putExtra("tag", 2);
					intent.putExtra("cardId", cardId);
					intent.putExtra("userName", userName);
					intent.putExtra("userKey", userKey);
					startActivity(intent);
					finish();
				} else {
					ToastUtils.show(QiyeForgetPassword.this, json.getString("sResultMsgCN"));
				}
			}
		}
		
	}
	/**
	 * Splits on every at sign; "a@b" gives ["a", "b"], and a string with none gives a one-element
	 * array.
	 */
	private static String[] splitCoord(String position) {
		String[] arr = position.split("@");
		return arr;
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer run against this screen's views after it
		// is destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
}

/*
 * Lets a signed-in member either bind a phone number or replace the one already bound. The mode
 * comes from the launching intent's "flag" extra, where "1" means replace, and the colour scheme
 * comes from its "tag" extra, where 2 means the employee styling. Tapping the code link checks the
 * inputs, starts a 60-second TimeCount that keeps the link disabled, and runs GetAuthTask to ask
 * the server for an SMS code. Tapping submit checks the inputs again, packs card id, user key,
 * numbers and code into a map, and hands it to UpdatePhoneTask. On result code 200 that task sets
 * an activity result and closes the screen.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.company.employee.activity.EmployeeInformation;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.ToastUtils;

import java.util.HashMap;

public class PhoneUpdate extends Activity implements View.OnClickListener{
	public final String TAG = "PhoneUpdate";
	private TextView  phone_title;
	private ImageView  title_left_button;              //返回键
	private RelativeLayout old_rl;                                    //修改手机号view
	private EditText old_phone_edit;                       //原手机号
	private TextView phone_text;                            //添加手机号字样
	private EditText phone_edit;                              //输入手机号
	private EditText get_auth_edit;                        //输入验证码
	private TextView get_auth;                             //获得验证码
	private TextView phone_hint;
	private Button phone_btn;
	private TextView line_1;
	private RelativeLayout rl_title_bar;
	BaseApp mApp;
	/**
	 * Shared by onClick and onDestroy: it is started on each accepted code request and cancelled
	 * when the activity is destroyed.
	 */
	private TimeCount time;
	/**
	 * Raw "flag" extra, read again on every flag() call.
	 */
	String flag;
	/**
	 * The member's current number, filled only when flag is "1"; the typed old number must match
	 * it.
	 */
	private String mobilePhone;
	/**
	 * Bundle.getInt yields 0 when "tag" is absent, which keeps the default styling; 2 switches to
	 * the employee colours and makes EmployeeInformation the result target.
	 */
	private int tag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_binding);
		mApp = (BaseApp) getApplication();
		tag = getIntent().getExtras().getInt("tag");
		// 60000 ms in total with a 1000 ms interval, so onTick runs about once a second for one
		// minute.
		time = new TimeCount(60000, 1000);
		findView();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer change get_auth after the screen is gone.
		time.cancel();
		super.onDestroy();
	}
	
	private void findView() {
		phone_title = (TextView) findViewById(R.id.phone_title);
		title_left_button = (ImageView) findViewById(R.id.title_left_button);
		old_rl = (RelativeLayout) findViewById(R.id.old_rl);
		old_phone_edit = (EditText) findViewById(R.id.old_phone_edit);
		phone_text = (TextView) findViewById(R.id.phone_text);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		get_auth_edit = (EditText) findViewById(R.id.get_auth_edit);
		get_auth = (TextView) findViewById(R.id.get_auth);
		phone_hint = (TextView) findViewById(R.id.phone_hint);
		phone_btn = (Button) findViewById(R.id.phone_btn);
		line_1 = (TextView) findViewById(R.id.line_1);
		rl_title_bar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		// Tag 2 repaints the title bar, title text, back button and submit button in the employee
		// colours.
		if(tag == 2){
			phone_title.setTextColor(Color.WHITE);
			rl_title_bar.setBackgroundResource(R.color.qiye_title_bg);
			phone_btn.setBackgroundResource(R.drawable.employee_login_selsect);
			title_left_button.setBackgroundResource(R.drawable.employee_left_btn);
		}
		// In bind mode the old-number row and its divider are hidden and the labels are rewritten,
		// so only the new number and the code remain.
		if(!flag()) {
			old_rl.setVisibility(View.GONE);
			line_1.setVisibility(View.GONE);
			phone_hint.setText("验证码将发送到你的手机号");
			phone_text.setText("手机号");
			phone_btn.setText("提交");
			phone_title.setText("手机绑定");
		}
		get_auth.setOnClickListener(this);
		title_left_button.setOnClickListener(this);
		phone_btn.setOnClickListener(this);
	}

	/**
	 * 如果是修改手机号(true),如果是绑定手机号(false)
	 */
	private boolean flag() {
		// Reads the extras on every call, so in replace mode mobilePhone is refreshed as a side
		// effect each time a caller asks for the mode.
		Bundle mBundle = getIntent().getExtras();
		flag = mBundle.getString("flag");
		boolean a = false;
		// Only the exact string "1" selects replace mode; any other value means binding.
		if(flag.equals("1")) {
			a = true;
			mobilePhone = mBundle.getString("mobilePhone");//获取传递过来的手机号码
			Log.i(TAG, "mobilePhone = " + mobilePhone);
		}
		return a;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_left_button:
			Common.closeKeyboard(this);
			finish();
			break;
		case R.id.get_auth:
			Common.closeKeyboard(this);
			if(flag()) {
				// In replace mode the code is only requested when the typed old number, with
				// surrounding spaces trimmed, equals mobilePhone.
				if(!old_phone_edit.getText().toString().trim().equals(mobilePhone)) {
					ToastUtils.show(PhoneUpdate.this, R.string.old_phone_wrong);
					break;
				}
			}
			if(TextUtils.isEmpty(phone_edit.getText().toString().trim())) {
				ToastUtils.show(PhoneUpdate.this, R.string.phone_number_null_tip);
				break;
			}
			// Only the length is checked: any 11 characters pass, while 10 or 12 are refused.
			if (phone_edit.getText().toString().trim().length() != 11) {
				ToastUtils.show(PhoneUpdate.this, R.string.phone_number_wrong);
				break;
			}
			// The timer starts before the request is sent, so the link stays disabled for the
			// whole minute even if sending fails.
			time.start();
			new GetAuthTask().execute();
			break;
		case R.id.phone_btn:
			Common.closeKeyboard(this);
			HashMap<String,String> map2 = new HashMap<String, String>();
			if(flag()) {
				// Emptiness is tested on the raw text, so a field holding only spaces passes here.
				// It is then caught by the trimmed comparison and length checks below.
				if(TextUtils.isEmpty(old_phone_edit.getText())
						|| TextUtils.isEmpty(phone_edit.getText()) || TextUtils.isEmpty(get_auth_edit.getText())) {
					ToastUtils.show(PhoneUpdate.this, R.string.vocalism_content_null_tips);
					break;
				}
				
				if(!old_phone_edit.getText().toString().trim().equals(mobilePhone)) {
					ToastUtils.show(PhoneUpdate.this, R.string.old_phone_wrong);
					break;
				}
				
				if(phone_edit.getText().toString().trim().length() != 11) {
					ToastUtils.show(PhoneUpdate.this, R.string.phone_number_format_wrong);
					break;
				}
				
				// The code must be exactly 6 characters after trimming.
				if(get_auth_edit.getText().toString().trim().length() != 6) {
					ToastUtils.show(PhoneUpdate.this, R.string.auth_format_wrong);
					break;
				}
				map2.clear();
				map2.put("CardId", mApp.getCardId());
				map2.put("UserKey", mApp.getUserKey());
				map2.put("OriginalMobilephone", old_phone_edit.getText().toString().trim());
				map2.put("Mobilephone", phone_edit.getText().toString().trim());
				map2.put("Captcha", get_auth_edit.getText().toString().trim());
				// Card id and user key go both into the URL path and into the posted map.
				new UpdatePhoneTask("https://api.book-service.example/Member/Midify/ModifyMobilephone/" 
						+ mApp.getCardId() + "/" + mApp.getUserKey()).execute(map2);
			}
			else {
				// Bind mode skips every old-number check and sends no OriginalMobilephone entry.
				if(TextUtils.isEmpty(phone_edit.getText()) || TextUtils.isEmpty(get_auth_edit.getText())) {
					ToastUtils.show(PhoneUpdate.this, R.string.vocalism_content_null_tips);
					break;
				}
				if(phone_edit.getText().toString().trim().length() != 11) {
					ToastUtils.show(PhoneUpdate.this, R.string.phone_number_format_wrong);
					break;
				}
				
				if(get_auth_edit.getText().toString().trim().length() != 6) {
					ToastUtils.show(PhoneUpdate.this, R.string.auth_format_wrong);
					break;
				}
				map2.clear();
				map2.put("CardId", mApp.getCardId());
				map2.put("UserKey", mApp.getUserKey());
				map2.put("Mobilephone", phone_edit.getText().toString().trim());
				map2.put("Captcha", get_auth_edit.getText().toString().trim());
				new UpdatePhoneTask("https://api.book-service.example/Member/Midify/BindMobilephone/" 
						+ mApp.getCardId() + "/" + mApp.getUserKey()).execute(map2);
			}
			break;
		}		
	}
	
	/**
	 * 获取验证码的计时器
	 */
	class TimeCount extends CountDownTimer {//毫秒
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
        	// Once the minute is over, the link is recoloured and made clickable again.
        	get_auth.setTextColor(getResources().getColor(R.drawable.text_style3));
        	get_auth.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
        	// Each tick keeps the link grey and unclickable; no remaining time is shown.
        	get_auth.setTextColor(getResources().getColor(R.color.deep_gray));
        	get_auth.setClickable(false);
        }
    }
	
	/**
	 * 获取验证码异步链接
	 */
	class GetAuthTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result;
			// The SMS endpoint is picked by mode, and the trimmed new number is the last path
			// segment.
			if(flag()) {
				result = HttpConnect.doGet("https://api.book-service.example/Member/SMS/SendSMSFromModifyMobilephone/"
						+ mApp.getCardId() + "/" + mApp.getUserKey() + "/" + phone_edit.getText().toString().trim());
			}
			else {
				result = HttpConnect.doGet("https://api.book-service.example/Member/SMS/SendSMSFromBindMobilephone/"
						+ mApp.getCardId() + "/" + mApp.getUserKey() + "/" + phone_edit.getText().toString().trim());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "GetAuth result = " + result);
			// An empty or null reply is reported as a network failure.
			if(TextUtils.isEmpty(result)) {
				ToastUtils.show(PhoneUpdate.this, "发送验证码失败，请检测网络");
				return;
			}
			JSONObject jsonObject = JSONObject.parseObject(result);
			// fastjson's getIntValue gives 0 when the key is missing, so such a reply goes to the
			// else branch and shows sResultMsgCN.
			int num = jsonObject.getIntValue("iResultCode");
			if (num == 200) {
				ToastUtils.show(PhoneUpdate.this, R.string.send_auth_code_success);
			}
			else {
				String msg = jsonObject.getString("sResultMsgCN");
				ToastUtils.show(PhoneUpdate.this, msg);
			}
		}
	}
	
	/**
	 * 修改、绑定手机号码的异步请求
	 */
	class UpdatePhoneTask extends AsyncTask<HashMap<String, String>, Void, String> {
		/**
		 * Full endpoint, fixed at construction; the form map arrives later through execute.
		 */
		String url;
		
		public UpdatePhoneTask(String url){
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Only the first map passed to execute is sent.
			String result = HttpUtils.request(url, params[0]);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "real result = " + result);
			if(TextUtils.isEmpty(result)) {
				ToastUtils.show(PhoneUpdate.this, R.string.update_fail);
				return;
			}
			JSONObject jsonObject = JSONObject.parseObject(result);
			int num = jsonObject.getIntValue("iResultCode");
			Intent mIntent;
			// On success the result intent targets EmployeeInformation for tag 2 and
			// PersonInformation otherwise. Result code 5 marks a replaced number and 9 a newly
			// bound one.
			if(num == 200) {
				if(tag == 2){
					mIntent = new Intent(PhoneUpdate.this, EmployeeInformation.class);
				}
				else{
					mIntent = new Intent(PhoneUpdate.this, PersonInformation.class);
				}
				if(flag()) {
					setResult(5, mIntent);
				}
				else {
					setResult(9, mIntent);
				}
				finish();
			}
			else {
				// Any code other than 200 shows the server's message and leaves the screen open
				// for another try.
				String msg = jsonObject.getString("sResultMsgCN");
				ToastUtils.show(PhoneUpdate.this, msg);
			}
		}
	}
}

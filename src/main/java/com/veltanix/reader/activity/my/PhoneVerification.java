/*
 * Finishes phone-number registration using the card id, phone number and "type" extra from the
 * launching intent. It shows the number and starts a 60-second countdown on the resend button at
 * once. The resend button restarts the countdown and runs PhoneVerTask to request another SMS
 * code. The confirm button posts the phone number, typed code and Common.areaId through
 * PhoneActivationUserTask. Both tasks share one progress dialog field, created in onPreExecute and
 * dismissed in onPostExecute. On result code 200 the app is marked as registered and opens
 * EmployeeLogin when type is "1", or LoginActivity otherwise.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;

import java.util.HashMap;

/**
 * 手机注册功能
 */
public class PhoneVerification extends Activity implements View.OnClickListener
{
	public final String TAG = "PhoneVerification";
	private EditText verification_edits;
	private Button time_btn;
	private TextView phone_number_textview;
	private Button verfication_btn;
	private TimeCount time;
	private String phoneNumber;
	/**
	 * Reassigned by each task before it is shown, so it refers to the dialog of the task started
	 * last.
	 */
	private DialogUtils mDialogUtils;
	private String cardId;
	private Button phone_ver_back;
	private RelativeLayout title_rel;
	private TextView title;
	/**
	 * "1" selects the employee styling and the EmployeeLogin target.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_verification_layout);
		Bundle bundle = this.getIntent().getExtras();
		cardId = bundle.getString("CardId");
		phoneNumber = bundle.getString("Mobilephone");
		type = bundle.getString("type");
		 // 60000 ms with a 1000 ms tick, so the resend button counts down in whole seconds.
		 time = new TimeCount(60000, 1000);
		findView();
	}
	
	private void findView()
	{
		verification_edits = (EditText) findViewById(R.id.verification_edits);
		time_btn = (Button) findViewById(R.id.time_btn);
		phone_number_textview = (TextView) findViewById(R.id.phone_number_textview);
		verfication_btn = (Button) findViewById(R.id.verfication_btn);
		phone_ver_back = (Button) findViewById(R.id.phone_ver_back);
		title_rel = (RelativeLayout) findViewById(R.id.title_rel);
		title = (TextView) findViewById(R.id.title);
		phone_number_textview.setText(phoneNumber);
		if(type.equals("1"))
		{
			title_rel.setBackgroundResource(R.color.qiye_title_bg);
			phone_ver_back.setBackgroundResource(R.drawable.employee_left_btn);
			title.setTextColor(Color.WHITE);
			verfication_btn.setBackgroundResource(R.drawable.employee_login_selsect);
			time_btn.setBackgroundResource(R.drawable.employee_login_selsect);
		}
		
		// The countdown starts as soon as the screen opens without any request made here, so
		// resend stays locked for the first minute.
		time.start();
		time_btn.setOnClickListener(this);
		verfication_btn.setOnClickListener(this);
		phone_ver_back.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed()
	{
		// Closes the keyboard before finishing; the on-screen back button routes here too.
		Common.closeKeyboard(this);
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancelling stops onTick and onFinish from writing to time_btn after the screen is
		// destroyed.
		if (time != null)
		{
			time.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		HashMap<String, String> map = null;
		switch (v.getId())
		{
			case R.id.time_btn:
				// Resend restarts the countdown before sending, so the button is disabled again
				// right away.
				time.start();
				new PhoneVerTask().execute();
				break;
			case R.id.verfication_btn:
				// Only emptiness is checked; the code is trimmed when added to the map, but its
				// length is never checked.
				if(TextUtils.isEmpty(verification_edits.getText()))
				{
					ToastUtils.show(PhoneVerification.this,
							R.string.auth_code_not_null);
					break;
				}
				map = new HashMap<String, String>();
				map.put("UserName", phoneNumber);
				map.put("Captcha", verification_edits.getText().toString().trim());
				// Area id comes from the shared Common value, not from this screen.
				map.put("AreaId", Common.areaId);
				new PhoneActivationUserTask().execute(map);
				break;
			case R.id.phone_ver_back:
				onBackPressed();
				break;
		}
	}
	
	/**
	 * 验证手机号码是否正确
	 */
	class PhoneActivationUserTask extends AsyncTask<HashMap<String, String>, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shows the registering dialog while the activation post runs.
			mDialogUtils = new DialogUtils(PhoneVerification.this);
			mDialogUtils.setResId(R.string.registering);
			mDialogUtils.show();
		}
		@Override
		protected String doInBackground(HashMap<String, String>... params)
		{
			String registerResult = HttpConnect.doPost(
					"https://api.book-service.example/Register/ActivationUser",
					params[0]);
			return registerResult;
		}
		@Override
		protected void onPostExecute(String registerResult)
		{
			super.onPostExecute(registerResult);
			Log.i(TAG, "registerResult = " + registerResult);
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(registerResult))
			{
				ToastUtils.show(PhoneVerification.this, R.string.check_intent);
				return;
			}
			com.alibaba.fastjson.JSONObject jb = JSON.parseObject(registerResult);
			// getIntValue gives 0 when iResultCode is missing, which falls to the error branch.
			int result = jb.getIntValue("iResultCode");
			if (result == 200)
			{
				ToastUtils.show(PhoneVerification.this,
						R.string.verified_success_login);
				// Marks registration done before switching screens. Both branches pass type "1"
				// and the phone number to the login screen, then close this one.
				Common.isRegister = true;
				if(type.equals("1"))
				{
					// The employee path also sets the shared employee-login flag.
					Common.qiyeLoginFlag = true;
					Intent intent = new Intent(PhoneVerification.this,
							EmployeeLogin.class);
					intent.putExtra("type", "1");
					intent.putExtra("phoneNumber", phoneNumber);
					startActivity(intent);
					finish();
				}
				else
				{
					Intent intent = new Intent(PhoneVerification.this,
							LoginActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("phoneNumber", phoneNumber);
					startActivity(intent);
					finish();
				}
			} else
			{
				String msg = jb.getString("sResultMsgCN");
				ToastUtils.show(PhoneVerification.this, msg);
			}
		}
	}
	
	/**
	 * 发送验证码的异步逻辑
	 */
	class PhoneVerTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mDialogUtils = new DialogUtils(PhoneVerification.this);
			mDialogUtils.setResId(R.string.registering);
			mDialogUtils.show();
		}
		@Override
		protected String doInBackground(Void... params)
		{
			// The card id and phone number from the launching intent form the path.
			String result = HttpConnect.doGet("https://api.book-service.example/Register/SMS/SendVerifySMS/" + cardId + "/" + phoneNumber);
			return result;
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Log.i(TAG, "SendVerifySMS result = " + result);
			// The reply is only logged; the user is not told whether sending succeeded.
			mDialogUtils.dismiss();
		}
	}
	
	/**
	 * 计时器的类
	 */
	class TimeCount extends CountDownTimer
	{// 毫秒
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish()
		{// 计时完毕时触发
			time_btn.setText("重新验证");
			time_btn.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			time_btn.setClickable(false);
			// Integer division truncates, so 4999 ms left shows "4秒".
			time_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
}

/*
 * Registers a new account by phone number or by email. Two radio buttons switch which form is
 * visible. Each form's button runs local checks and then starts an AsyncTask that calls a server
 * check endpoint before posting the registration. The background step returns either a short local
 * code for a failed check or the raw response body, and onPostExecute turns that into a toast or,
 * when iResultCode is 200, opens the next screen. Both tasks share the mDialogUtils field as their
 * progress dialog, shown in onPreExecute and dismissed in onPostExecute.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements View.OnClickListener {
	public final String TAG = "RegisterActivity";
	BaseApp mApp;
	// 手机号码注册
	private RadioButton phone_register, email_register;
	private LinearLayout phone_register_lin, email_register_lin;
	private Button phone_register_btns;
	private CheckBox phone_cb;
	private EditText phone_number_edits, phone_password_edit,
			phone_password_again;
	// 邮箱注册控件
	private CheckBox email_checkbox;
	private Button email_register_btn;
	private EditText email_edit, use_name_edit, email_pass_word_edit,
			email_pass_word_again;
	private ImageView register_back_btn;
	/**
	 * Each task's onPreExecute replaces this with a new dialog, so it holds the dialog of the task
	 * started most recently.
	 */
	private DialogUtils mDialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		mApp = (BaseApp) getApplication();
		// findView looks up every widget in register_layout, so it must run after setContentView
		// or the lookups find nothing.
		findView();
	}

	private void findView() {
		register_back_btn = (ImageView) findViewById(R.id.title_left_button);

		phone_register = (RadioButton) findViewById(R.id.phone_register);
		email_register = (RadioButton) findViewById(R.id.email_register);
		phone_register_lin = (LinearLayout) findViewById(R.id.phone_lin);
		email_register_lin = (LinearLayout) findViewById(R.id.email_lin);

		phone_register_btns = (Button) findViewById(R.id.phone_register_btns);
		phone_cb = (CheckBox) findViewById(R.id.phone_checkbox);
		phone_number_edits = (EditText) findViewById(R.id.phone_number_edits);
		phone_password_edit = (EditText) findViewById(R.id.phone_password_edit);
		phone_password_again = (EditText) findViewById(R.id.phone_password_again);
		Utils.handleEditTextFocusHint(phone_number_edits, R.string.phone_hint);
		Utils.handleEditTextFocusHint(phone_password_edit, R.string.pwd_hint);
		Utils.handleEditTextFocusHint(phone_password_again, R.string.pwd_hint);

		email_register_btn = (Button) findViewById(R.id.email_register_btn);
		email_checkbox = (CheckBox) findViewById(R.id.email_checkbox);
		email_edit = (EditText) findViewById(R.id.email_edit);
		use_name_edit = (EditText) findViewById(R.id.use_name_edit);
		email_pass_word_edit = (EditText) findViewById(R.id.email_pass_word_edit);
		email_pass_word_again = (EditText) findViewById(R.id.email_pass_word_again);
		Utils.handleEditTextFocusHint(use_name_edit, R.string.username_hint);
		Utils.handleEditTextFocusHint(email_pass_word_edit, R.string.pwd_hint);
		Utils.handleEditTextFocusHint(email_pass_word_again, R.string.pwd_hint);

		// Runs before any listener is attached, so the visible form starts out matching whichever
		// radio button the layout checks; if neither is checked, both panels keep their layout
		// visibility.
		isChecked();
		email_register.setOnClickListener(this);
		phone_register.setOnClickListener(this);
		register_back_btn.setOnClickListener(this);
		phone_register_btns.setOnClickListener(this);
		email_register_btn.setOnClickListener(this);

		// Only a change in the checkbox toggles whether the phone button can be clicked, so the
		// button's starting clickable state comes from the layout.
		phone_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					phone_register_btns.setClickable(true);
				} else {
					phone_register_btns.setClickable(false);
				}
			}
		});

		email_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					email_register_btn.setClickable(true);
				} else {
					email_register_btn.setClickable(false);
				}

			}
		});
	}

	/**
	 * The phone radio is tested first; the email panel is shown only when the phone radio is not
	 * checked and the email radio is.
	 */
	private void isChecked() {
		if (phone_register.isChecked()) {
			phone_register_lin.setVisibility(View.VISIBLE);
			email_register_lin.setVisibility(View.GONE);
		} else if (email_register.isChecked()) {
			phone_register_lin.setVisibility(View.GONE);
			email_register_lin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure shows a toast: empty email, any empty
	 * name or password field, mail format, user name format, allowed password characters, spaces,
	 * then a leading letter. Whether the two passwords match is not checked here; the background
	 * task tests that and returns "6".
	 */
	private void emailRegister() {
		String email = email_edit.getText().toString().trim();
		String userName = use_name_edit.getText().toString().trim();
		String pwd = email_pass_word_edit.getText().toString().trim();
		String againPwd = email_pass_word_again.getText().toString().trim();

		if (TextUtils.isEmpty(email)) {
			ToastUtils.show(this, R.string.email_cant_empty);
		} else if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)
				|| TextUtils.isEmpty(againPwd)) {
			ToastUtils.show(this, R.string.username_null_tip);
		} else {
			if (!Common.checkMail(email)) {
				ToastUtils.show(this, "邮箱格式不正确");
			} else {
				if (!Common.checkUserName(userName)) {
					ToastUtils.show(this, "用户名格式不正确");
				}

				else {
					if (Common.checkPwd(pwd)) {

						// trim() has already removed leading and trailing spaces, so only inner
						// spaces are caught: "ab cd" sets isSpacing and is rejected, while " abcd
						// " became "abcd" and passes.
						char[] pwdChar = pwd.toCharArray();
						boolean isSpacing = false;
						for (int i = 0; i < pwdChar.length; i++) {
							if (' ' == pwdChar[i]) {
								isSpacing = true;
							}
						}

						if (isSpacing) {
							ToastUtils.show(this, "密码不能输入空格");
						} else {

							// The earlier isEmpty check guarantees userName has at least one
							// character, so charAt(0) cannot throw here.
							char first = userName.charAt(0);
							String txt = String.valueOf(first);
							Pattern p = Pattern.compile("[a-zA-Z]");

							Matcher m = p.matcher(txt);
							// Only the first character must be an ASCII letter: "a123" starts the
							// task, while "1abc" shows the must-start-with-a-letter toast.
							if (m.matches()) {
								// These keys form the POST body for the final registration call;
								// againPwd is passed to the task constructor for its comparison,
								// not sent.
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("UserName", userName);
								params.put("PassWord", pwd);
								params.put("Mailbox", email);
								params.put("AreaId", Common.areaId);
								new EmailRegisterTask(email, userName, pwd,
										againPwd).execute(params);
							}

							else {
								ToastUtils.show(this, "用户名以字母开头");
							}

						}
					} else {
						ToastUtils.show(this, "密码不能包含特殊字符");
					}
				}
			}
		}
	}

	/**
	 * Unlike the email form, this compares the two passwords before any network work, so a
	 * mismatch never starts the task.
	 */
	private void phoneRegister() {
		String phone = phone_number_edits.getText().toString().trim();
		String pwd = phone_password_edit.getText().toString().trim();
		String againPwd = phone_password_again.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, "手机号码不能为空");
		} else {
			if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(againPwd)) {
				ToastUtils.show(this, "密码不能为空");
			} else {

				if (!pwd.equals(againPwd)) {
					ToastUtils.show(this, "输入两次密码不相同");
				} else {
					if (Common.checkPwd(pwd)) {
						char[] pwdChar = pwd.toCharArray();
						boolean isSpacing = false;
						for (int i = 0; i < pwdChar.length; i++) {
							if (' ' == pwdChar[i]) {
								isSpacing = true;
							}
						}

						if (isSpacing) {
							ToastUtils.show(this, "密码不能输入空格");
						} else {

							// The repeated password is left out of the body; the server receives
							// only PassWord, Mobilephone and AreaId.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("PassWord", pwd);
							params.put("Mobilephone", phone);
							params.put("AreaId", Common.areaId);
							new PhoneRegisterTask(phone, pwd, againPwd)
									.execute(params);
						}
					} else {
						ToastUtils.show(this, "密码不能包含特殊字符");
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The two radio clicks only close the keyboard and re-run isChecked; the radio group state
		// itself changes visibility.
		switch (v.getId()) {
		case R.id.title_left_button:// 左侧按钮 返回
			Common.closeKeyboard(RegisterActivity.this);
			finish();
			break;
		case R.id.phone_register:// 选择手机
			Common.closeKeyboard(RegisterActivity.this);

			isChecked();
			break;
		case R.id.email_register:// 选择邮箱
			Common.closeKeyboard(RegisterActivity.this);
			isChecked();
			break;
		case R.id.phone_register_btns:// 手机注册按钮
			phoneRegister();
			break;
		case R.id.email_register_btn:// 邮箱注册按钮
			emailRegister();
			break;
		default:
			break;
		}
	}

	/**
	 * Two calls run in sequence on the background thread: a GET that checks the phone number,
	 * then, only if that check raises none of the three known failures, a POST of the params map.
	 */
	class PhoneRegisterTask extends AsyncTask<HashMap<String, String>, Void, String> {

		String phone, passWord, againPwd;

		public PhoneRegisterTask(String phone, String passWord, String againPwd) {

			this.phone = phone;
			this.passWord = passWord;
			this.againPwd = againPwd;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialogUtils = new DialogUtils(RegisterActivity.this);
			mDialogUtils.setResId(R.string.registering);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Stays null when the check response is empty, which onPostExecute reports as a
			// network failure.
			String registerResult = null;

			// 1.检查手机号
			String phoneUrl = "https://api.reader.example/Register/Check/CheckRegisterMobilephone/0/0/"
					+ Uri.encode(phone);
			// The phone number goes through Uri.encode before it is appended to the check URL as a
			// path segment.
			String checkPhone = HttpConnect.doGet(phoneUrl);

			if (!TextUtils.isEmpty(checkPhone)) {
				JSONObject phoneObj = JSON.parseObject(checkPhone);

				// Each known server failure code is mapped to the local string "1", "2" or "3",
				// which onPostExecute tests before any JSON parsing. Every other code, including
				// success, falls through to the POST.
				if (phoneObj.getIntValue("iResultCode") == 1008) {
					// 手机号格式错误
					registerResult = "1";
				} else if (phoneObj.getIntValue("iResultCode") == 1009) {
					// 手机号已注册
					registerResult = "2";
				} else if (phoneObj.getIntValue("iResultCode") == 1010) {
					// 手机号不匹配
					registerResult = "3";
				} else {

					// 2.注册
					registerResult = HttpConnect.doPost(
							"https://api.reader.example/Register/RegistrationByMobilephone",
							params[0]);

				}
			}

			// Returns a local code, the POST response body, or null.
			return registerResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.i(TAG, "registerResult = " + result);
			mDialogUtils.dismiss();
			// An empty or null result means either the check call or the POST returned nothing.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(RegisterActivity.this, "注册失败，请检测网络");
			} else {

				if (result.equals("1")) {
					ToastUtils.show(RegisterActivity.this,
							R.string.phone_number_format_wrong);

				} else if (result.equals("2")) {
					ToastUtils.show(RegisterActivity.this,
							R.string.phone_is_register);
				} else if (result.equals("3")) {
					ToastUtils.show(RegisterActivity.this, "手机不匹配");
				} else {

					// Parsing is wrapped because the POST body may not be JSON; a failed parse
					// leaves json null and shows the same network toast as an empty result.
					JSONObject json = null;
					try {
						json = JSON.parseObject(result);
					} catch (JSONException e) {
						Log.e(TAG, "parse register result failed", e);
					}

					if (json == null) {
						ToastUtils.show(RegisterActivity.this, "注册失败，请检测网络");
					} else if (json.getIntValue("iResultCode") == 200) {
						// On code 200 the CardId and Mobilephone from oResultContent are passed to
						// PhoneVerification with type "2", and finish() closes this screen so Back
						// does not return to the form.
						JSONObject obj = json.getJSONObject("oResultContent");

						ToastUtils.show(RegisterActivity.this, "注册成功，请验证");

						Intent intent = new Intent(RegisterActivity.this,
								PhoneVerification.class);
						intent.putExtra("type", "2");
						intent.putExtra("CardId", obj.getString("CardId"));
						intent.putExtra("Mobilephone",
								obj.getString("Mobilephone"));
						startActivity(intent);
						finish();

					} else {

						// Any other server code shows the server's sResultMsgCN text as it is.
						ToastUtils.show(RegisterActivity.this,
								json.getString("sResultMsgCN"));
					}
				}
			}

		}
	}

	/**
	 * Three stages run in order on the background thread: the mailbox check, the user name check,
	 * and then the password comparison before the POST. A failure at any stage returns its local
	 * code ("1" to "6") and skips the later stages.
	 */
	class EmailRegisterTask extends AsyncTask<HashMap<String, String>, Void, String> {

		String email, useName, passWord, againPwd;

		public EmailRegisterTask(String email, String useName, String passWord,
				String againPwd) {
			this.email = email;
			this.useName = useName;
			this.passWord = passWord;
			this.againPwd = againPwd;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialogUtils = new DialogUtils(RegisterActivity.this);
			mDialogUtils.setResId(R.string.registering);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String registerResult = null;

			// 1.检查邮箱
			String emailUrl = "https://api.reader.example/Register/Check/CheckRegisterMailBox/0/"
					+ email + "/0";
			// An empty mailbox check response leaves registerResult null, so the user name check
			// is never made.
			String checkMail = HttpConnect.doGet(emailUrl);

			if (!TextUtils.isEmpty(checkMail)) {
				JSONObject mailObj = JSON.parseObject(checkMail);

				if (mailObj.getIntValue("iResultCode") == 1011) {
					// 邮箱格式错误
					registerResult = "1";
				} else if (mailObj.getIntValue("iResultCode") == 1012) {
					// 邮箱已注册
					registerResult = "2";
				} else if (mailObj.getIntValue("iResultCode") == 1013) {
					// 邮箱不匹配
					registerResult = "3";
				} else {

					// 2.检查用户名
					String useUrl = "https://api.reader.example/Register/Check/CheckRegisterName/"
							+ useName + "/0/0";
					// Reached only when the mailbox check returned none of the codes 1011, 1012 or
					// 1013.
					String checkName = HttpConnect.doGet(useUrl);

					if (!TextUtils.isEmpty(checkName)) {
						JSONObject nameObj = JSON.parseObject(checkName);

						if (nameObj.getIntValue("iResultCode") == 1001) {
							// 用户名格式错误
							registerResult = "4";
						} else if (nameObj.getIntValue("iResultCode") == 1002) {
							// 用户名重复
							registerResult = "5";
						} else if (!passWord.equals(againPwd)) {
							// The password comparison runs only after both server checks pass, so
							// with an unused mailbox and name, "abc123" against "abc124" returns
							// "6" without posting.
							registerResult = "6";
						} else {

							// 3.注册
							registerResult = HttpConnect.doPost(
									"https://api.reader.example/Register/RegistrationByMailbox",
									params[0]);

						}
					}
				}
			}
			return registerResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.i(TAG, "registerResult = " + result);
			mDialogUtils.dismiss();
			// Covers an empty response at any of the three network steps.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(RegisterActivity.this, "注册失败，请重试");
			} else {

				if (result.equals("1")) {
					ToastUtils.show(RegisterActivity.this,
							R.string.email_format_wrong);

				} else if (result.equals("2")) {
					ToastUtils.show(RegisterActivity.this,
							R.string.email_is_register);
				} else if (result.equals("3")) {
					ToastUtils.show(RegisterActivity.this, "邮箱不匹配");
				} else if (result.equals("4")) {
					ToastUtils.show(RegisterActivity.this, "用户名格式错误");
				} else if (result.equals("5")) {
					ToastUtils.show(RegisterActivity.this, "用户名重复");
				} else if (result.equals("6")) {
					ToastUtils.show(RegisterActivity.this,
							R.string.password_not_identical);
				} else {

					// Any result that is not one of the local codes "1" to "6" is treated as the
					// JSON body of the registration POST.
					JSONObject json = JSON.parseObject(result);

					if (json.getIntValue("iResultCode") == 200) {
						JSONObject obj = json.getJSONObject("oResultContent");

						// On success the new CardId is stored on the application, the user key is
						// cleared, and Common.loginBackMy is set before MainActivity opens with
						// the returned UserName and Mailbox. This activity is not finished here.
						mApp.setCardId(obj.getString("CardId"));
						mApp.setUserKey(null);
						Common.loginBackMy = true;
						ToastUtils.show(RegisterActivity.this,
								R.string.email_register_success);

						// 注册成功进行登陆
						Intent intent = new Intent(RegisterActivity.this,
								MainActivity.class);
						intent.putExtra("UserName", obj.getString("UserName"));
						intent.putExtra("Mailbox", obj.getString("Mailbox"));
						startActivity(intent);
					} else {

						ToastUtils.show(RegisterActivity.this,
								json.getString("sResultMsgCN"));
					}
				}
			}

		}
	}

	@Override
	public void onResume() {
		// The duration-tracking calls here and in onPause use the same youmeng85 string, so each
		// resume is paired with the pause that follows it.
		super.onResume();
		// 统计时长
		/* youmeng */
		WorkbenchUtiles.youMentUploadIdBegin(
				getResources().getString(R.string.youmeng85));
		WorkbenchUtiles.youMentTimeBegin(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		/* youmeng */
		WorkbenchUtiles.youMentUploadIdEnd(
				getResources().getString(R.string.youmeng85));
		// Closes the timing interval opened in onResume with the same Activity reference.
		WorkbenchUtiles.youMentTimeEnd(this);
	};
}

/*
 * Runs the enterprise sign-up screen, which offers registration by phone or by email. It reads the
 * library id and name from the launching Intent and validates the chosen form locally, showing a
 * toast and stopping at the first failed check. A passing form is posted to the server from an
 * AsyncTask. On a result code of 200 the task stores the card id and library id in the application
 * object and opens the next screen: phone verification for phone sign-up, the enterprise main
 * screen for email sign-up. Radio buttons switch which form is visible, and each form's checkbox
 * enables or disables its submit button.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.my.PhoneVerification;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 企业版用户注册界面
 */

public class EmployeeRegister extends Activity implements View.OnClickListener {
	
	/**
	 * Tag for the log line that records each raw server response.
	 */
	public final String TAG = "EmployeeRegister";
	private RadioGroup choose_register, employee_choose_register;
	private ImageView register_back_btn;
	private RadioButton phone_register, email_register;
	private LinearLayout phone_register_lin, email_register_lin;
	private RelativeLayout title_rel;
	private TextView title;
	private Button phone_register_btns, email_register_btn;
	private CheckBox phone_cb, email_checkbox;
	private EditText phone_number_edits, phone_password_edit,
			phone_password_again, email_edit, use_name_edit,
			email_pass_word_edit, email_pass_word_again;
	/**
	 * Both come from the launching Intent ("libId" and "libName"); the id is sent as InLibaryId in
	 * both requests, while the name is only forwarded to the main screen after email sign-up.
	 */
	private String inLibaryId, libName;

	/**
	 * Progress dialog shared by both tasks: each task creates and shows it in onPreExecute, then
	 * dismisses it in onPostExecute.
	 */
	private DialogUtils mDialogUtils;
	BaseApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		// The cast throws ClassCastException unless the manifest's application class is BaseApp or
		// a subclass of it.
		mApp = (BaseApp) getApplication();
		inLibaryId = getIntent().getStringExtra("libId");
		libName = getIntent().getStringExtra("libName");

		findView();
	}

	private void findView() {
		choose_register = (RadioGroup) findViewById(R.id.choose_register);
		// The layout is shared with another registration screen, so the enterprise radio group is
		// shown and the other group is hidden.
		employee_choose_register = (RadioGroup) findViewById(R.id.employee_choose_register);
		employee_choose_register.setVisibility(View.VISIBLE);
		choose_register.setVisibility(View.GONE);
		register_back_btn = (ImageView) findViewById(R.id.title_left_button);
		phone_register = (RadioButton) findViewById(R.id.employee_phone_register);
		email_register = (RadioButton) findViewById(R.id.employee_email_register);
		phone_register_lin = (LinearLayout) findViewById(R.id.phone_lin);
		email_register_lin = (LinearLayout) findViewById(R.id.email_lin);
		title_rel = (RelativeLayout) findViewById(R.id.title_rel);
		title = (TextView) findViewById(R.id.title);
		phone_register_btns = (Button) findViewById(R.id.phone_register_btns);
		phone_cb = (CheckBox) findViewById(R.id.phone_checkbox);
		phone_number_edits = (EditText) findViewById(R.id.phone_number_edits);
		phone_password_edit = (EditText) findViewById(R.id.phone_password_edit);
		phone_password_again = (EditText) findViewById(R.id.phone_password_again);

		Utils.handleEditTextFocusHint(phone_number_edits, R.string.phone_hint);
		Utils.handleEditTextFocusHint(phone_password_edit, R.string.pwd_hint);
		Utils.handleEditTextFocusHint(phone_password_again, R.string.pwd_hint);
		// Enterprise styling: a title bar colour, a back icon and a fixed white title text.
		title_rel.setBackgroundResource(R.color.qiye_title_bg);
		register_back_btn.setBackgroundResource(R.drawable.employee_left_btn);
		title.setText("企业用户注册");
		title.setTextColor(getResources().getColor(R.color.white));

		email_register_btn = (Button) findViewById(R.id.email_register_btn);
		email_checkbox = (CheckBox) findViewById(R.id.email_checkbox);
		email_edit = (EditText) findViewById(R.id.email_edit);
		use_name_edit = (EditText) findViewById(R.id.use_name_edit);
		email_pass_word_edit = (EditText) findViewById(R.id.email_pass_word_edit);
		email_pass_word_again = (EditText) findViewById(R.id.email_pass_word_again);

		Utils.handleEditTextFocusHint(use_name_edit, R.string.username_hint);
		Utils.handleEditTextFocusHint(email_pass_word_edit, R.string.pwd_hint);
		Utils.handleEditTextFocusHint(email_pass_word_again, R.string.pwd_hint);
		email_register_btn.setBackgroundResource(R.drawable.activity);
		phone_register_btns.setBackgroundResource(R.drawable.activity);

		// Sets the initial form visibility from whichever radio button the layout checks by
		// default.
		isChecked();

		email_register.setOnClickListener(this);
		phone_register.setOnClickListener(this);
		register_back_btn.setOnClickListener(this);
		phone_register_btns.setOnClickListener(this);
		email_register_btn.setOnClickListener(this);
		// Fires only when the box changes state, so before the first toggle the button keeps the
		// look set just above. Unchecking makes the button unclickable and grey, and checking
		// restores it.
		phone_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					phone_register_btns.setClickable(true);
					phone_register_btns.setBackgroundResource(R.drawable.activity);
				} else {
					phone_register_btns.setClickable(false);
					phone_register_btns.setBackgroundResource(R.color.gray_text);
				}
			}
		});
		email_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					email_register_btn.setClickable(true);
					email_register_btn.setBackgroundResource(R.drawable.activity);
				} else {
					email_register_btn.setClickable(false);
					email_register_btn.setBackgroundResource(R.color.gray_text);
				}
			}
		});

	}

	/**
	 * Shows the form that matches the checked radio button; if neither button is checked,
	 * visibility is left as it was.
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

	/** 邮箱注册 */
	private void emailRegister() {
		// Every value is trimmed, so spaces at either end are dropped silently and the later space
		// check only catches spaces inside the text.
		String email = email_edit.getText().toString().trim();
		String userName = use_name_edit.getText().toString().trim();
		String pwd = email_pass_word_edit.getText().toString().trim();
		String againPwd = email_pass_word_again.getText().toString().trim();

		// Checks run in a fixed order: empty fields first, then format checks in Common, then
		// password match, inner spaces and the first letter of the user name.
		if (TextUtils.isEmpty(email)) {
			ToastUtils.show(this, "邮箱内容不能为空");

		} else if (TextUtils.isEmpty(userName)) {
			ToastUtils.show(this, "用户名不能为空");
		} else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(againPwd)) {
			ToastUtils.show(EmployeeRegister.this, "密码不能为空");

		} else {
			if (!Common.checkMail(email)) {

				ToastUtils.show(this, "邮箱格式不正确");

			} else if (!Common.checkUserName(userName)) {

				ToastUtils.show(this, "用户名格式不正确");
			} else {
				// A false result from Common.checkPwd is reported to the user as the password
				// containing special characters.
				if (Common.checkPwd(pwd)) {
					if (!pwd.equals(againPwd)) {
						ToastUtils.show(EmployeeRegister.this, "输入两次密码不相同");
						return;
					}

					// 密码不能输入空格
					char[] pwdChar = pwd.toCharArray();
					boolean isSpacing = false;

					// The loop does not stop early, but the flag only records whether any space
					// was seen.
					for (int i = 0; i < pwdChar.length; i++) {
						if (' ' == pwdChar[i]) {
							isSpacing = true;
						}
					}

					if (isSpacing) {
						ToastUtils
								.show(EmployeeRegister.this, "密码不能输入空格");
						return;
					}

					// 用户名以字母开头
					char first = userName.charAt(0);
					String txt = String.valueOf(first);
					// The pattern matches exactly one ASCII letter: a name starting "a" or "Z"
					// passes, while one starting with "1" or a Chinese character is rejected.
					Pattern p = Pattern.compile("[a-zA-Z]");
					Matcher m = p.matcher(txt);

					if (m.matches()) {

						// The map keys are the field names the server expects for email
						// registration.
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("Email", email);
						params.put("UserName", userName);
						params.put("PassWord", pwd);
						params.put("InLibaryId", inLibaryId);
						params.put("AreaId", Common.areaId);
						// execute runs doInBackground on a worker thread, and the result comes
						// back to onPostExecute on the UI thread.
						new EmailRegisterTask(email, userName, pwd, againPwd)
								.execute(params);
					} else {
						ToastUtils.show(EmployeeRegister.this, "用户名以字母开头");
					}
				} else {
					ToastUtils.show(EmployeeRegister.this, "密码不能包含特殊字符");
				}
			}
		}
	}

	/** 手机注册 */
	private void phoneRegister() {
		String phone = phone_number_edits.getText().toString().trim();
		String pwd = phone_password_edit.getText().toString().trim();
		String againPwd = phone_password_again.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, "手机号码不能为空");
		} else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(againPwd)) {
			ToastUtils.show(EmployeeRegister.this, "密码不能为空");

		} else {
			// Only the length is checked: exactly 11 characters are needed, whatever they are. A
			// 10-digit entry is rejected, and 11 letters would pass.
			if (phone.length() != 11) {
				ToastUtils.show(this, "手机格式不正确");

			} else if (pwd.length() < 6 || pwd.length() > 12) {
				ToastUtils.show(EmployeeRegister.this, "密码格式不正确");

			} else {

				if (pwd.equals(againPwd)) {
					// 密码不能输入空格
					char[] pwdChar = pwd.toCharArray();
					boolean isSpacing = false;

					for (int i = 0; i < pwdChar.length; i++) {
						if (' ' == pwdChar[i]) {
							isSpacing = true;
						}
					}

					if (isSpacing) {
						ToastUtils
								.show(EmployeeRegister.this, "密码不能输入空格");
						return;
					}
					// Phone registration sends no user name, only the password, number, library id
					// and area id.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("PassWord", pwd);
					params.put("Mobilephone", phone);
					params.put("InLibaryId", inLibaryId);
					params.put("AreaId", Common.areaId);
					new PhoneRegisterTask(phone, pwd, againPwd).execute(params);
				} else {
					ToastUtils.show(EmployeeRegister.this, "输入两次密码不相同");
				}

			}
		}
	}

    /**
     * Posts the phone form and, on success, moves the user to SMS verification.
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
            // A new dialog is created on each run and put in the activity field that onPostExecute
            // later dismisses.
            mDialogUtils = new DialogUtils(EmployeeRegister.this);
            mDialogUtils.setResId(R.string.registering);
            mDialogUtils.show();
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            // Only the first params map is sent. An empty response is handled as a failure in
            // onPostExecute.
            return HttpConnect.doPost("https://api.registration.example/QiYe/Register/RegisterByPhone", params[0]);
        }

        @Override
        protected void onPostExecute(String registerResult) {
            super.onPostExecute(registerResult);
            Log.i(TAG, "registerResult = " + registerResult);
            mDialogUtils.dismiss();
            // Both a null and an empty response lead to the same "failed, retry" toast.
            if (TextUtils.isEmpty(registerResult)) {
                ToastUtils.show(EmployeeRegister.this, "注册失败，请重试");
            } else {
                // Success depends only on iResultCode being 200; any other code shows the server's
                // sResultMsgCN text.
                JSONObject json = JSON.parseObject(registerResult);

                if (json.getIntValue("iResultCode") == 200) {
                    JSONObject obj = json.getJSONObject("oResultContent");
                    ToastUtils.show(EmployeeRegister.this, "注册成功，请验证");
                    // The card id and library id are stored on the application object before
                    // navigation, so later screens can read them without the Intent.
                    mApp.setCardId(obj.getString("CardId"));
                    mApp.setEmployeeLibId(obj.getString("InLibraryId"));
                    Intent intent = new Intent(EmployeeRegister.this,
                            PhoneVerification.class);
                    // Type "1" is passed so PhoneVerification can tell which flow opened it.
                    intent.putExtra("type", "1");
                    intent.putExtra("CardId", obj.getString("CardId"));
                    intent.putExtra("Mobilephone", obj.getString("Mobilephone"));
                    intent.putExtra("InLibraryId", obj.getString("InLibraryId"));
                    startActivity(intent);
                    // finish removes this screen, so pressing back from verification does not
                    // return to the form.
                    finish();

                } else {
                    ToastUtils.show(EmployeeRegister.this,
                            json.getString("sResultMsgCN"));
                }
            }
        }
    }

    /**
     * Posts the email form. On success it opens the enterprise main screen directly, because
     * verification happens through the email the server sends.
     */
    class EmailRegisterTask extends
            AsyncTask<HashMap<String, String>, Void, String> {
        String email, useName, passWord, againPwd;

        public EmailRegisterTask(String email, String useName,
                                 String passWord, String againPwd) {
            this.email = email;
            this.useName = useName;
            this.passWord = passWord;
            this.againPwd = againPwd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialogUtils = new DialogUtils(EmployeeRegister.this);
            mDialogUtils.setResId(R.string.registering);
            mDialogUtils.show();
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {

            return HttpConnect.doPost("https://api.registration.example/QiYe/Register/RegisterByEmail", params[0]);
        }

        @Override
        protected void onPostExecute(String registerResult) {
            super.onPostExecute(registerResult);
            Log.i(TAG, "registerResult = " + registerResult);
            mDialogUtils.dismiss();
            if (TextUtils.isEmpty(registerResult)) {

                // The empty-response message here asks the user to check the network, which
                // differs from the phone path.
                ToastUtils.show(EmployeeRegister.this, "注册失败，请检测网络");
            } else {
                JSONObject json = JSON.parseObject(registerResult);

                if (json.getIntValue("iResultCode") == 200) {

                    JSONObject obj = json.getJSONObject("oResultContent");

                    mApp.setCardId(obj.getString("CardId"));
                    // The user key is cleared, and the card id and library id are replaced with
                    // the new account's values.
                    mApp.setUserKey(null);
                    mApp.setEmployeeLibId(obj.getString("InLibraryId"));
                    // Common.isEmail is static state that other screens can read to know the
                    // current account was registered by email.
                    Common.isEmail = true;
                    ToastUtils.show(EmployeeRegister.this, "邮箱注册成功，已发送验证邮件至注册邮箱");
                    // Unlike the phone path, finish is not called, so this form stays on the back
                    // stack beneath the main screen.
                    Intent intent = new Intent(EmployeeRegister.this,
                            QiyeMainActivity.class);
                    intent.putExtra("UserName", obj.getString("UserName"));
                    intent.putExtra("Mailbox", obj.getString("Mailbox"));
                    // libName is passed through unchanged from the Intent that opened this screen.
                    intent.putExtra("libName", libName);
                    startActivity(intent);

                } else {
                    ToastUtils.show(EmployeeRegister.this,
                            json.getString("sResultMsgCN"));
                }
            }
        }
    }

	/**
	 * One handler serves the back button, both submit buttons and both radio buttons, and
	 * dispatches on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			// The keyboard is hidden before leaving, so it does not stay open over the previous
			// screen.
			Common.closeKeyboard(EmployeeRegister.this);
			finish();
			break;
		case R.id.phone_register_btns:
			phoneRegister();
			break;
		case R.id.email_register_btn:
			emailRegister();
			break;
		// Clicking a radio button re-runs the visibility switch. The keyboard is closed first
		// because the focused field may be about to be hidden.
		case R.id.employee_phone_register:
			Common.closeKeyboard(EmployeeRegister.this);
			isChecked();
			break;
		case R.id.employee_email_register:
			Common.closeKeyboard(EmployeeRegister.this);
			isChecked();
			break;
		}
	}

}

/*
 * Android login screen for enterprise employees. It sends the entered name and password through
 * LoginTask and, on a successful reply, stores the card id, user key and library id in BaseApp and
 * in the "login" SharedPreferences before opening QiyeMainActivity. The loginError counter is
 * shared by the password key action, onClick, LoginTask and ValidationCode. It decides whether a
 * submit sends credentials directly or first checks the captcha typed into auth_code_edit.
 * Common.qiyeLoginFlag switches the cancel and back buttons between simply finishing and a
 * double-press exit to WelcomeActivity.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.company.manager.activity.CompanyLoginActivity;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpUtils;
import com.veltanix.logic.ReaderAndEmployeeLogic;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.service.MessageService;
import com.veltanix.service.ImageViewService;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircularImage;

/*
 * 企业版的登录界面
 */
public class EmployeeLogin extends Activity implements View.OnClickListener {
	private Intent intent;
	private DialogUtils mDialogUtils;

	private ImageView cancel;
	private CircularImage login_head_img;
	private TextView title, forget_psw, login_register; // 忘记密码和注册
	private Button reader_login; // 用户登录
	private ImageView auth_code_img;
	private RelativeLayout auth_code_rl, layout_title; // 验证码等
	private LinearLayout other_login_rl, third_login_ll; // 其他登录方式和第三方登录方式
	private EditText reader_username, reader_login_pwd, auth_code_edit;
	private ImageView flow_time_img; // 走进流年
	private SharedPreferences loginSp;
	private BaseApp mApp;
	private String employeeLibId, employeeId, employeeKey, userName;
	private RelativeLayout goto_company;
	private final String TAG = "EmployeeLogin";
	private Button work_branch_login, read_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_login);
		mApp = (BaseApp) getApplication();
		// initDatas must run before findViews, because findViews reads loginSp to prefill the
		// saved employee name and head image.
		initDatas();
		findViews();
	}

	private void findViews() {
		mDialogUtils = new DialogUtils(this);
		cancel = (ImageView) this.findViewById(R.id.title_left_button);
		title = (TextView) this.findViewById(R.id.title_text);
		title.setTextColor(this.getResources().getColor(R.color.white));
		this.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		forget_psw = (TextView) this.findViewById(R.id.forget_psw);
		login_register = (TextView) this.findViewById(R.id.login_register);
		login_head_img = (CircularImage) this
				.findViewById(R.id.login_head_img);
		reader_username = (EditText) this.findViewById(R.id.reader_username);
		reader_login_pwd = (EditText) this.findViewById(R.id.reader_login_pwd);
		auth_code_edit = (EditText) this.findViewById(R.id.auth_code_edit);
		auth_code_img = (ImageView) this.findViewById(R.id.auth_code_img);
		reader_login = (Button) this.findViewById(R.id.reader_login);
		auth_code_rl = (RelativeLayout) this.findViewById(R.id.auth_code_rl);
		layout_title = (RelativeLayout) this.findViewById(R.id.layout_title_rl);
		other_login_rl = (LinearLayout) this.findViewById(R.id.other_login_rl);
		third_login_ll = (LinearLayout) this.findViewById(R.id.third_login_ll);
		goto_company = (RelativeLayout) this.findViewById(R.id.goto_company);
		flow_time_img = (ImageView) this.findViewById(R.id.flow_time_img);
		work_branch_login = (Button) this.findViewById(R.id.work_branch_login);
		read_login = (Button) this.findViewById(R.id.read_login);

		// 设置显示背景
		cancel.setBackgroundResource(R.drawable.employee_left_blue);
		reader_login.setBackgroundResource(R.drawable.employee_login_selsect);
		// When the flag is set there is no screen to cancel back to, so cancel is hidden and the
		// read_login button is offered instead.
		if (Common.qiyeLoginFlag) {
			cancel.setVisibility(View.INVISIBLE);
			read_login.setVisibility(View.VISIBLE);
		} else {
			cancel.setVisibility(View.VISIBLE);
			read_login.setVisibility(View.INVISIBLE);
		}
		// The captcha row stays hidden until LoginTask has counted two failures.
		auth_code_rl.setVisibility(View.INVISIBLE);
		other_login_rl.setVisibility(View.GONE);
		third_login_ll.setVisibility(View.GONE);
		goto_company.setVisibility(View.VISIBLE);
		Utils.handleEditTextFocusHint(reader_username,
				R.string.employee_login_hint);
		Utils.handleEditTextFocusHint(reader_login_pwd, R.string.pswd_hint);
		Utils.handleEditTextFocusHint(auth_code_edit, R.string.auth_code_hint);
		// 设置软键盘确定键
		reader_login_pwd
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Common.closeKeyboard(EmployeeLogin.this);
						// The keyboard done key follows the same rule as the login button.
						// userName is refreshed here because this path bypasses onClick, which
						// normally does it.
						if (loginError < 2) {
							userName = reader_username.getText().toString()
									.trim();
							login();
						} else {
							new ValidationCode().execute();
						}
						return true;
					}
				});
		// 设置监听器
		work_branch_login.setOnClickListener(this);
		read_login.setOnClickListener(this);
		reader_login.setOnClickListener(this);
		auth_code_img.setOnClickListener(this);
		forget_psw.setOnClickListener(this);
		login_register.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// After registration, the username is prefilled from the extras: "phoneNumber" when type
		// is "1", otherwise "UserName". The flag is then cleared so later openings fall back to
		// the saved name. This branch expects the launching intent to carry extras.
		if (Common.isRegister) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle.getString("type").equals("1")) {
				reader_username.setText(bundle.getString("phoneNumber"));
			} else {
				reader_username.setText(bundle.getString("UserName"));
			}
			Common.isRegister = false;
		} else {
			if (loginSp.getString("employeeName", null) != null) {
				reader_username.setText("");
				reader_username.append(loginSp.getString("employeeName", null));
			}
			if (loginSp.getString("employeeHead", null) != null) {
				// The URL is built before the emptiness check, but the image loads only when the
				// stored head path is non-empty.
				String headUrl = "http://www.reading-service.example/"
						+ loginSp.getString("employeeHead", null);
				if (!TextUtils.isEmpty(loginSp.getString("employeeHead", null))) {
					ImageLoader.getInstance().displayImage(headUrl,
							login_head_img);
				}

			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself hides the soft keyboard for each of the three
		// inputs and then pulls focus onto the title.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(reader_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(reader_login_pwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(auth_code_edit.getWindowToken(), 0);
		lostFocusable();
		return super.onTouchEvent(event);
	}

	private void lostFocusable() {
		// Making the title focusable in touch mode lets it take focus away from the edit texts.
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.requestFocusFromTouch();
	}

	private void initDatas() {
		loginSp = this.getSharedPreferences("login", MODE_PRIVATE);
	}

	private void login() {
		// userName must already be set by the caller. The emptiness check reads the raw field
		// text, while the password is trimmed before sending.
		if (loginError < 2) {
			if (!TextUtils.isEmpty(reader_username.getText())
					&& !TextUtils.isEmpty(reader_login_pwd.getText())) {
				// 登陆账号，密码
				new LoginTask("https://api.reading-service.example/Login/UserLoginCheck")
						.execute(ReaderAndEmployeeLogic.login(
								userName,
								reader_login_pwd.getText().toString().trim()));
			} else {
				ToastUtils.show(EmployeeLogin.this, R.string.username_null_tip);
			}
		}
	}

	// 控件点击事件
	@Override
	public void onClick(View v) {
		// This runs on every click, so login, setAuthCodeImg and ValidationCode all see the
		// current username text.
		userName = reader_username.getText().toString().trim();
		switch (v.getId()) {
		case R.id.title_left_button: // 取消
			Common.closeKeyboard(EmployeeLogin.this);
			// With qiyeLoginFlag set, cancel goes through onBackPressed and its double-press exit
			// instead of closing the screen.
			if (!Common.qiyeLoginFlag) {
				finish();
			} else {
				onBackPressed();
			}
			break;

		case R.id.auth_code_img: // 换一张验证码
			// The image type is passed straight to ImageViewService. Refreshes use 2, and
			// LoginTask's fallback failure branch uses 1.
			setAuthCodeImg(2);
			break;
		case R.id.reader_login: // 用户登录
			if (loginError < 2) {
				login();
			} else {
				new ValidationCode().execute();
			}
			break;
		case R.id.forget_psw:
			intent = new Intent(this, QiyeForgetPassword.class);
			startActivity(intent);
			break;
		case R.id.login_register:
			intent = new Intent(EmployeeLogin.this, ChooseLib.class);
			startActivity(intent);
			break;
		case R.id.work_branch_login:
			intent = new Intent(EmployeeLogin.this, CompanyLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.read_login:
			intent = new Intent(EmployeeLogin.this, MainActivity.class);
			// MainActivity is opened with an empty "sideData" extra.
			intent.putExtra("sideData", "");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
	 * first press always shows the toast.
	 */
	private long mExitTime;

	@Override
	public void onBackPressed() {
		if (!Common.qiyeLoginFlag) {
			finish();
		} else {
			// Example: a press at t shows the toast and stores t. A press at t+1500 is within 2000
			// ms, so it clears the stack back to WelcomeActivity with clostAllActivity set. A
			// press at t+2500 would show the toast again and reset the timer.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(EmployeeLogin.this,
						WelcomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				WelcomeActivity.clostAllActivity = true;
				startActivity(intent);
			}
		}
	}

	public void setAuthCodeImg(int type) {
		// The image bytes are fetched on the calling thread. Callers are onClick and
		// onPostExecute, both on the UI thread.
		byte[] data = ImageViewService.getImage(userName, type);
		try {
			// A null byte array fails on data.length here, and that failure is caught below like a
			// decode error, showing the failure toast.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			auth_code_img.setImageBitmap(bm);
		} catch (Exception e) {
			ToastUtils.show(this, "获取验证码失败");
		}
	}

	/**
	 * Counts login failures that lead to the captcha. At 2 or more, submits verify the captcha
	 * first. It resets to 0 on success and is set to 1 after a passed captcha, so one more failure
	 * brings the captcha back.
	 */
	int loginError = 0;

	/**
	 * 登录
	 * 
	 * @param url
	 *            登录地址
	 */
	class LoginTask extends AsyncTask<HashMap<String, String>, Void, String> {

		private String url;

		public LoginTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils.setResId(R.string.login_tips);
			mDialogUtils.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// params[0] is the request map built by ReaderAndEmployeeLogic.login. An empty result
			// is treated as a network failure below.
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			Log.i(TAG, "loginResult received");
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(EmployeeLogin.this, "登录失败，请检查网络");
			} else {
				try {
					JSONObject json = new JSONObject(result);
					int iResultCode = json.getInt("iResultCode");
					if (iResultCode == 200) { // 登录成功
						JSONObject oResultContent = json
								.getJSONObject("oResultContent");
						employeeLibId = oResultContent.getString("LibraryId");
						// A LibraryId of "0" marks a non-enterprise account. Nothing is stored and
						// loginError is left unchanged.
						if (employeeLibId.equals("0")) {
							ToastUtils.show(EmployeeLogin.this, "非企业馆用户");
						} else {
							employeeId = oResultContent.getString("CardId");
							employeeKey = oResultContent.getString("UserKey");
							// The credentials go both to the application object for this session
							// and to preferences. The untrimmed username text saved here is what
							// onCreate prefills next time.
							mApp.setCardId(employeeId);
							mApp.setUserKey(employeeKey);
							mApp.setEmployeeLibId(employeeLibId);
							// 将当前登陆CardId,UserKey,LibraryId保存
							loginSp.edit()
									.putString("cardId", employeeId)
									.putString("userKey", employeeKey)
									.putString("employeeLibId", employeeLibId)
									.putString("employeeName",
											reader_username.getText().toString())
									.commit();
							// 取消验证码
							auth_code_rl.setVisibility(View.GONE);
							// Clearing the counter makes the next submit skip the captcha check.
							loginError = 0;
							intentMy();
						}
					} else { // 登录失败
						// 3001, 3005 and the fallback branch count toward the captcha threshold,
						// and each shows the captcha row once it is reached.
						if (iResultCode == 3005 || iResultCode == 3001) {
							loginError++;
							ToastUtils.show(EmployeeLogin.this,
									iResultCode == 3005 ? R.string.login_pwd_error : R.string.not_find_user);
							if (loginError >= 2) {
								// 出现验证码
								setAuthCodeImg(2);
								auth_code_rl.setVisibility(View.VISIBLE);
							}
						} else if (iResultCode == 3007) {
							// Code 3007 opens QiyeMainActivity with the returned user and library
							// name but no user key, and sets Common.isEmail. This screen is not
							// finished and loginError is untouched. A LibraryId of 0 only shows a
							// toast.
							JSONObject oResultContent = json
									.getJSONObject("oResultContent");
							String UserName = oResultContent
									.getString("UserName");
							int LibraryId = oResultContent
									.getInt("LibraryId");
							String CardId = oResultContent.getString("CardId");
							String LibraryName = oResultContent
									.getString("LibraryName");
							if (LibraryId == 0) {
								// 非企业用户
								ToastUtils.show(EmployeeLogin.this, "非企业用户");
							} else {
								mApp.setCardId(CardId);
								mApp.setEmployeeLibId(String.valueOf(LibraryId));
								mApp.setUserKey(null);
								Common.isEmail = true;
								Intent intent = new Intent(
										EmployeeLogin.this,
										QiyeMainActivity.class);
								intent.putExtra("UserName", UserName);
								intent.putExtra("Mailbox", "");
								intent.putExtra("libName", LibraryName);
								startActivity(intent);
							}
						} else {
							// Any other code shows the server's Chinese message and counts as a
							// failure. Reaching 2 loads a captcha with type 1.
							loginError++;
							ToastUtils.show(EmployeeLogin.this,
									json.getString("sResultMsgCN"));
							if (loginError >= 2) {
								// 出现验证码
								setAuthCodeImg(1);
								auth_code_rl.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only logged: the dialog is already dismissed and no
					// toast is shown.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the typed captcha together with userName for checking. Only a 200 reply lets the
	 * stored credentials be submitted again.
	 */
	class ValidationCode extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.setResId(R.string.validation_code);
			mDialogUtils.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ReaderAndEmployeeLogic.loginVerifyCaptcha(userName,
					auth_code_edit.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			super.onPostExecute(result);
			// An empty reply is treated like a wrong code, and a fresh image is loaded so the old
			// one cannot be reused.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(EmployeeLogin.this, R.string.auth_code_error);
				setAuthCodeImg(2);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					int iResultCode = json.getInt("iResultCode");
					if (iResultCode == 200) {
						Log.i(TAG, "----1----");
						// Example: loginError is 2 and the captcha passes, so it becomes 1 and
						// login() proceeds because 1 < 2. If that login fails again, loginError
						// rises to 2 and the captcha row reappears.
						loginError = 1;
						login();
					} else {
						ToastUtils.show(EmployeeLogin.this,
								R.string.auth_code_error);
						setAuthCodeImg(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 跳转我的界面
	 * 
	 */
	private void intentMy() {
		// 重置消息未读数
		Common.unReadCount = 0;
		// 停止服务
		stopService(new Intent(this, MessageService.class));
		Common.closeKeyboard(this);
		// The unread count is reset and MessageService is stopped before this "gotoForum" value is
		// stored in the app-wide preferences.
		BaseApp.sp.edit().putInt("gotoForum", 3).commit();
		ToastUtils.show(this, R.string.login_success);
		// 跳转到首页
		intent = new Intent(EmployeeLogin.this, QiyeMainActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so back from QiyeMainActivity does not return here.
		finish();

	}
}

/*
 * Signs a reader in with a card name and password, or through QQ or Weibo third-party login. The
 * session ends up in the application object and the "login" preferences either way. Password login
 * runs LoginTask, and after two counted failures each attempt must first pass ValidationCode. That
 * task re-enables login() once the captcha is accepted. Third-party logins put an id in openId,
 * and GetTokenTask turns it into a token and then credentials. When that lookup asks for more
 * steps, ThirdLoginActivity takes over and its result returns here. Every success path ends in
 * intentMy, which routes back according to the "type" extra.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.logic.ReaderAndEmployeeLogic;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.scan.BorrowCartActivity;
import com.veltanix.reader.activity.side.BookDetail;
import com.veltanix.reader.activity.side.LibraryWindow;
import com.veltanix.reader.service.MessageService;
import com.veltanix.service.ImageViewService;
import com.veltanix.sina.AccessTokenKeeper;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.TencentUtil;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircularImage;

public class LoginActivity extends Activity implements View.OnClickListener {

	public final String TAG = "LoginActivity";
	private EditText reader_username, reader_login_pwd, auth_code_edit;
	private TextView forget_psw, login_register, title;
	private Button qq, sina, reader_login;
	private ImageView cancel, auth_code_img;
	private RelativeLayout auth_code_rl;
	private Intent intent;
	/**
	 * Static and recreated by initDatas on every onCreate, so it always refers to the most
	 * recently created activity's application context.
	 */
	public static QQAuth mQQAuth;
	private Tencent mTencent;
	private UserInfo mInfo;
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private SharedPreferences loginSp;
	private CircularImage login_head_img;
	/**
	 * Counts failed password attempts; below 2 login() runs directly, at 2 or more the captcha row
	 * is shown and every attempt goes through ValidationCode first.
	 */
	int loginError = 0;
	/**
	 * Snapshot of the trimmed username field, refreshed on each click or editor action before
	 * login(), ValidationCode or setAuthCodeImg read it.
	 */
	private String userName;
	/**
	 * Holds the QQ openid or the Weibo token string, and GetTokenTask appends it to both of its
	 * request paths.
	 */
	private String openId;
	private String token;
	private String mCardId;
	private String userKey;
	private BaseApp mApp;
	private DialogUtils mDialogUtils;
	/**
	 * Copied from the launching intent's "type" extra; intentMy compares it with "1" to "5" to
	 * decide where a successful login returns.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_login);
		mApp = (BaseApp) getApplication();
		type = getIntent().getStringExtra("type");
		// initDatas must run before findViews because findViews reads loginSp to prefill the
		// username and avatar.
		initDatas();
		findViews();
	}

	private void findViews() {
		mDialogUtils = new DialogUtils(this);
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		qq = (Button) findViewById(R.id.qq_btn);
		sina = (Button) findViewById(R.id.sina_btn);
		forget_psw = (TextView) findViewById(R.id.forget_psw);
		login_register = (TextView) findViewById(R.id.login_register);
		login_head_img = (CircularImage) findViewById(R.id.login_head_img);
		reader_username = (EditText) findViewById(R.id.reader_username);
		reader_login_pwd = (EditText) findViewById(R.id.reader_login_pwd);
		auth_code_edit = (EditText) findViewById(R.id.auth_code_edit);
		auth_code_img = (ImageView) findViewById(R.id.auth_code_img);
		reader_login = (Button) findViewById(R.id.reader_login);
		auth_code_rl = (RelativeLayout) findViewById(R.id.auth_code_rl);
		// The captcha row keeps its layout space but stays hidden until loginError reaches 2.
		auth_code_rl.setVisibility(View.INVISIBLE);
		Utils.handleEditTextFocusHint(reader_username, R.string.login_hint);
		Utils.handleEditTextFocusHint(reader_login_pwd, R.string.pswd_hint);
		Utils.handleEditTextFocusHint(auth_code_edit, R.string.auth_code_hint);
		reader_login_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consumes key-up events without acting, so a hardware Enter triggers one attempt
				// on key-down; IME actions arrive with a null event and pass through.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				Common.closeKeyboard(LoginActivity.this);
				// Mirrors the reader_login click branch so the keyboard action and the button
				// behave the same.
				if (loginError < 2) {
					userName = reader_username.getText().toString().trim();
					login();
				} else {
					new ValidationCode().execute();
				}
				return true;
			}
		});
		qq.setOnClickListener(this);
		sina.setOnClickListener(this);
		reader_login.setOnClickListener(this);
		auth_code_img.setOnClickListener(this);
		forget_psw.setOnClickListener(this);
		login_register.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// After registration the registered phone number is put in the field, and the flag is
		// cleared so the next visit uses the saved name instead.
		if (Common.isRegister) {
			Bundle bundle = this.getIntent().getExtras();
			reader_username.setText(bundle.getString("phoneNumber"));
			Common.isRegister = false;
		} else {
			if (loginSp.getString("name", null) != null) {
				// Clearing then appending leaves the cursor after the restored name.
				reader_username.setText("");
				reader_username.append(loginSp.getString("name", null));
			}
			// The saved "head" value is a relative path joined to the site root; an empty string
			// is skipped so no request is made for the bare root.
			if (loginSp.getString("head", null) != null) {
				String headUrl = "http://www.bookapp.example/" + loginSp.getString("head", null);
				if (!TextUtils.isEmpty(loginSp.getString("head", null))) {
					ImageLoader.getInstance().displayImage(headUrl, login_head_img);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 关闭软键盘
		imm.hideSoftInputFromWindow(reader_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(reader_login_pwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(auth_code_edit.getWindowToken(), 0);
		lostFocusable();
		return super.onTouchEvent(event);
	}

	private void lostFocusable() {
		// The title is made focusable in touch mode so requestFocusFromTouch can pull focus away
		// from whichever field held it.
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.requestFocusFromTouch();
	}

	private void initDatas() {
		Context ctxContext = getApplicationContext();
		mQQAuth = QQAuth.createInstance(Common.APP_ID, ctxContext);
		mTencent = Tencent.createInstance(Common.APP_ID, LoginActivity.this);
		// Builds the Weibo authorization with a redirect URL and the requested permission scopes;
		// the SsoHandler created on click uses this object.
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Mode 0 is Context.MODE_PRIVATE; this file stores name, head, cardId, userKey and
		// employeeLibId.
		loginSp = getSharedPreferences("login", 0);
	}

	private void login() {
		// The guard matters for ValidationCode, which sets loginError to 1 before calling here;
		// with the counter at 2 this method would do nothing.
		if (loginError < 2) {
			// Both fields must be non-empty, otherwise only a toast is shown and no request is
			// sent.
			if ((!TextUtils.isEmpty(reader_username.getText()))
					&& (!TextUtils.isEmpty(reader_login_pwd.getText()))) {
				new LoginTask("https://api.bookapp.example/Login/UserLoginCheck")
						.execute(ReaderAndEmployeeLogic.login(userName, reader_login_pwd.getText().toString()
								.trim()));
			} else {
				ToastUtils.show(this, R.string.username_null_tip);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including the captcha image tap, so setAuthCodeImg requests an
		// image for the name currently typed.
		userName = reader_username.getText().toString().trim();
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.auth_code_img:
			// Tapping the image fetches a fresh captcha with tag 2.
			setAuthCodeImg(2);
			break;
		case R.id.reader_login:
			if (loginError < 2) {
				login();
			} else {
				new ValidationCode().execute();
			}
			break;
		case R.id.forget_psw:
			intent = new Intent(LoginActivity.this, ForgetPassword.class);
			startActivity(intent);
			// Forgot-password finishes this screen, while register below keeps it on the back
			// stack.
			finish();
			break;
		case R.id.login_register:
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.qq_btn:
			// With no valid QQ session a login is started and, on completion, BaseUiListener
			// starts GetTokenTask before doComplete runs; with a valid session the QQ session is
			// logged out instead.
			if (!mQQAuth.isSessionValid()) {
				IUiListener listener = new BaseUiListener() {
					protected void doComplete(JSONObject values) {
						updateUserInfo();
					}
				};
				mTencent.loginWithOEM(this, "all", listener, "10000144", "10000144", "xxxx");
			} else {
				mQQAuth.logout(this);
				// After logout the session is invalid, so updateUserInfo does nothing here.
				updateUserInfo();
			}
			break;
		case R.id.sina_btn:
			// A new SsoHandler is created per tap; onActivityResult does not forward results to
			// it.
			mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Always returns to MainActivity with loginBackMy set instead of popping the back stack,
		// and this screen finishes.
		Common.closeKeyboard(LoginActivity.this);
		Common.loginBackMy = true;
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	private void updateUserInfo() {
		// Requests QQ profile data only while the session is valid; the response goes to mHandler
		// as message 0.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
					// The avatar is fetched on a plain thread, because network work is not allowed
					// on the main thread, and posted back as message 1 with a null bitmap if the
					// field could not be read.
					new Thread() {

						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							// Checks "figureurl" but reads "figureurl_qq_2"; a missing second key
							// leaves bitmap null.
							if (json.has("figureurl")) {
								Bitmap bitmap = null;
								try {
									bitmap = TencentUtil.getbitmap(json.getString("figureurl_qq_2"));
								} catch (JSONException e) {

								}
								Message msg = new Message();
								msg.obj = bitmap;
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}

					}.start();
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}

	/**
	 * Receives the two QQ profile messages on the main thread: what 0 carries the JSON response,
	 * what 1 the avatar bitmap.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				response.has("nickname");
			} else if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;

			}
		};
	};

	private void updateTokenView(boolean hasExisted) {
		// The Weibo access token string stands in for the openid; with hasExisted false, openId
		// equals the token exactly.
		String openid = mAccessToken.getToken();
		String date = "";
		if (hasExisted) {
			date = "\n";
		}
		openId = date + openid;
		new GetTokenTask().execute();

	}

	/**
	 * Posts the login form to the given URL off the main thread, with a progress dialog shown
	 * before and dismissed after.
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
			// Only the first map passed to execute is sent; ReaderAndEmployeeLogic.login builds it
			// from the name and trimmed password.
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			Log.i(TAG, "loginResult received");
			super.onPostExecute(result);
			// An empty or null response counts as a plain failure and does not raise loginError.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(LoginActivity.this, R.string.login_fail);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					int iResultCode = json.getInt("iResultCode");
					if (iResultCode == 200) {
						JSONObject oResultContent = json.getJSONObject("oResultContent");
						int libId = oResultContent.getInt("LibraryId");
						// Any non-zero LibraryId is rejected with a toast and nothing is stored.
						if(libId != 0){
							ToastUtils.show(LoginActivity.this, "非大众用户");
						}else{
							mCardId = oResultContent.getString("CardId");
							userKey = oResultContent.getString("UserKey");
							mApp.setCardId(mCardId);
							mApp.setUserKey(userKey);
							mApp.setEmployeeLibId("0");
							// Credentials go to both the application object and preferences, so
							// later launches can restore them; the raw username field text is
							// saved, untrimmed.
							loginSp.edit().putString("cardId", mCardId).putString("userKey", userKey)
									.putString("name", reader_username.getText().toString())
									.putString("employeeLibId", "0").commit();
							auth_code_rl.setVisibility(View.GONE);
							loginError = 0;
							intentMy();
						}
					} else if (iResultCode == 3005 || iResultCode == 3001) {
						loginError++;
						ToastUtils.show(LoginActivity.this, iResultCode == 3005 ? R.string.login_pwd_error : R.string.not_find_user);
						if (loginError >= 2) {
							setAuthCodeImg(2);
							auth_code_rl.setVisibility(View.VISIBLE);
						}
					} else if (iResultCode == 3007) {
						JSONObject oResultContent = json.getJSONObject("oResultContent");
						String UserName = oResultContent.getString("UserName");
						int LibraryId = oResultContent.getInt("LibraryId");
						String CardId = oResultContent.getString("CardId");
						if (LibraryId != 0) {
							ToastUtils.show(LoginActivity.this, "非大众用户");
						} else {
							mApp.setCardId(CardId);
							mApp.setUserKey(null);
							Common.loginBackMy = true;
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							intent.putExtra("UserName", UserName);
							intent.putExtra("Mailbox", "");
							startActivity(intent);
						}
					} else {
						// Any other code shows the server's Chinese message and also counts an
						// attempt, but reloads the captcha with tag 1.
						loginError++;
						ToastUtils.show(LoginActivity.this, json.getString("sResultMsgCN"));
						if (loginError >= 2) {
							setAuthCodeImg(1);
							auth_code_rl.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks the typed captcha for the current userName before any password attempt is allowed
	 * once loginError reaches 2.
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
			return ReaderAndEmployeeLogic.loginVerifyCaptcha(userName, auth_code_edit.getText().toString()
					.trim());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(LoginActivity.this, R.string.auth_code_error);
				// A failed check always loads a new image, since a captcha is normally single-use.
				setAuthCodeImg(2);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					int iResultCode = json.getInt("iResultCode");
					if (iResultCode == 200) {
						Log.i(TAG, "----1----");
						// Setting the counter to 1 lets login() pass its guard for exactly one
						// try; another failure brings it back to 2 and requires a new captcha.
						loginError = 1;
						login();
					} else {
						ToastUtils.show(LoginActivity.this, R.string.auth_code_error);
						setAuthCodeImg(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setAuthCodeImg(2);
				}
			}
		}
	}

	/**
	 * Shared QQ login callback: success takes the openid and starts the token exchange, while
	 * error and cancel only toast and dismiss the helper dialog.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// The third argument is passed as a duration flag; Toast treats values other than
			// LENGTH_SHORT as long.
			Toast.makeText(LoginActivity.this, "授权成功", 1000).show();
			JSONObject json = (JSONObject) response;
			try {
				openId = json.getString("openid");
				new GetTokenTask().execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			TencentUtil.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
			TencentUtil.dismissDialog();
		}

		@Override
		public void onCancel() {
			TencentUtil.toastMessage(LoginActivity.this, "取消登录");
			TencentUtil.dismissDialog();
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// An invalid parsed token may still carry an authorization "code", which is appended
			// to the failure toast.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// The token exchange starts before the token is saved with AccessTokenKeeper; both
				// only happen for a valid session.
				updateTokenView(false);
				AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
				Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {

		}
	}

	/**
	 * Turns openId into a site token, then posts that token to the password-install endpoint; the
	 * second response decides between completing the profile and logging in.
	 */
	class GetTokenTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Returns an empty string when the token lookup fails or a body cannot be parsed, so
			// onPostExecute does nothing.
			String s = "";
			try {
				String url = "https://api.bookapp.example/ThirdLogin/Token/" + openId;
				String result = HttpConnect.doGet(url);
				JSONObject json = new JSONObject(result);
				// The token is kept in a field because onPostExecute forwards it to
				// ThirdLoginActivity.
				if (json.getInt("iResultCode") == 200) {
					JSONObject oResultContent = json.getJSONObject("oResultContent");
					token = oResultContent.getString("Token");
				} else {
					return s;
				}
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("Token", token);
				parms.put("Version", "1");
				s = HttpConnect.doPost("https://api.bookapp.example/ThirdLogin/InstallPassWord/" + openId,
						parms);
			} catch (JSONException e) {
				e.printStackTrace();
				s = "";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject rsJson = new JSONObject(result);
					int iResultCode = rsJson.getInt("iResultCode");
					// Code 1016 opens ThirdLoginActivity with openid and token, expecting
					// credentials back through onActivityResult.
					if (iResultCode == 1016) {
						Intent it = new Intent(LoginActivity.this, ThirdLoginActivity.class);
						it.putExtra("openid", openId);
						it.putExtra("token", token);
						startActivityForResult(it, 0);
					} else if (iResultCode == 200) {
						JSONObject oResultContent = rsJson.getJSONObject("oResultContent");
						mCardId = oResultContent.getString("CardId");
						userKey = oResultContent.getString("UserKey");
						mApp.setCardId(mCardId);
						mApp.setUserKey(userKey);
						mApp.setEmployeeLibId("0");
						loginSp.edit().putString("cardId", mCardId).putString("userKey", userKey)
								.putString("employeeLibId", "0").commit();
						intentMy();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode; a result of 0 with extras is treated as
		// credentials from ThirdLoginActivity, while 0 with no data shows a failure toast.
		switch (resultCode) {
		case 0:
			if (data != null) {
				Bundle b = data.getExtras();
				mCardId = b.getString("cardId");
				userKey = b.getString("userKey");
				mApp.setCardId(mCardId);
				mApp.setUserKey(userKey);
				mApp.setEmployeeLibId("0");
				loginSp.edit().putString("cardId", mCardId).putString("userKey", userKey)
						.putString("employeeLibId", "0").commit();
				intentMy();
			} else {
				ToastUtils.show(this, "授权失败");
			}
			break;
		default:
			break;
		}
	}

	public void setAuthCodeImg(int tag) {
		// The tag is passed through to ImageViewService unchanged; password failures pass 2 and
		// other failures pass 1.
		byte[] data = ImageViewService.getImage(userName, tag);
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			auth_code_img.setImageBitmap(bitmap);
		} catch (Exception e) {
			ToastUtils.show(this, "获取验证码失败");
		}
	}

	/**
	 * Common success step: starts MessageService, sets the gotoForum flag to 1, hides the
	 * keyboard, then routes by type.
	 */
	private void intentMy() {
		startService(new Intent(LoginActivity.this, MessageService.class));// 启动消息服务
		BaseApp.sp.edit().putInt("gotoForum", 1).commit();
		Common.closeKeyboard(this);
		// Types 1 to 4 return a result to the caller and finish; type 5 opens MainActivity
		// directly; any other value navigates nowhere after the service starts.
		if (type.equals("1")) {
			ToastUtils.show(this, R.string.login_success);
			Common.loginBackMy = true;
			Intent it = new Intent(this, MainActivity.class);
			setResult(1, it);
			finish();
		} else if (type.equals("2")) {
			ToastUtils.show(this, R.string.login_success);
					Intent it = new Intent(this, BookDetail.class);
					setResult(1, it);
					finish();
		} else if (type.equals("3")) {
			Intent it = new Intent(this, BorrowCartActivity.class);
			setResult(1, it);
			finish();
		} else if (type.equals("4")) {
			Intent it = new Intent(this, LibraryWindow.class);
			// Type 4 alone returns result code 4 and sets FLAG_ACTIVITY_CLEAR_TOP on the returned
			// intent.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(4, it);
			finish();
		} else if (type.equals("5")) {
			ToastUtils.show(this, R.string.login_success);
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng49));

		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng49));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}

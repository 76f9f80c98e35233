/*
 * Robolectric tests drive the reader app's account screens end to end against a stub server:
 * password login with a captcha after repeated failures, first-time QQ and Weibo sign-in, phone
 * and email registration, password recovery, and the screens another app uses to borrow the
 * reader's account. Each test starts from a reset server store and reset Common fields, fills and
 * presses views through the type and click helpers, and checks toasts, the "login" shared
 * preferences and records in the store. The back helper replays how a caller receives a finished
 * activity's result, which the flows need before a caller refreshes. After every test the property
 * clean-up runs and the test fails if any API request went out in clear.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.constants.Common;
import com.veltanix.qingfanqieSDK.ChangeAccount;
import com.veltanix.qingfanqieSDK.ThirdLogin;
import com.veltanix.qingfanqieSDK.WebViewLogin;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.my.ForgetPassword;
import com.veltanix.reader.activity.my.LoginActivity;
import com.veltanix.reader.activity.my.RegisterActivity;
import com.veltanix.reader.activity.my.ThirdLoginActivity;
import com.veltanix.stubserver.Store;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;

/** Jobs D1–D6: the reader's login, QQ/Weibo sign-in, registration, recovery and signing another app in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAccountJobsTest {

	/**
	 * Fetched again after each reset, so lookups and edits only see the records of the running
	 * test.
	 */
	private Store store;

	@Before
	public void setUp() {
		// Reset comes before fetching the store, so the field never points at the previous test's
		// data.
		TestServer.reset();
		store = TestServer.store();
		// Common holds static fields that outlive a test in the same JVM, so each one the flows
		// read is put back to a known value.
		Common.isRegister = false;
		Common.loginBackMy = false;
		Common.areaId = "0";
		Common.cityName = null;
	}

	@After
	public void tearDown() {
		// d2 sets these before pressing the QQ button; clearing them keeps that account from
		// leaking into later tests.
		System.clearProperty("signin.openid");
		System.clearProperty("signin.token");
		// Compared with an empty list rather than checked for size, so a failure prints the
		// offending requests.
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	@Test
	public void d1_passwordLoginWithCaptchaFromMyTab() {
		// Seeded so that the welcome flow, followed through by Host.follow, lands on MainActivity
		// as asserted below.
		prefs(BaseApp.PREFS_NAME).edit().putString("FIRST_INTO", "1").putInt("gotoForum", 1).putBoolean("isLoca", false).commit();
		prefs("login").edit().putString("cityName", "北京市").putString("areaId", "2801").commit();
		Activity main = Host.follow(Host.start(WelcomeActivity.class, null));
		assertTrue(main instanceof MainActivity);
		click(main, R.id.main_my);
		click(main, R.id.login_textview);
		Activity login = Host.next(main);
		type(login, R.id.reader_username, "dushu01");
		// Two wrong passwords in a row; the second reply is what makes the captcha row visible.
		for (int i = 0; i < 2; i++) {
			type(login, R.id.reader_login_pwd, "wrong1");
			click(login, R.id.reader_login);
			assertEquals(login.getString(R.string.login_pwd_error), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, login.findViewById(R.id.auth_code_rl).getVisibility());
		// The code is taken from the newest captcha record for this user, since an earlier one may
		// have been replaced.
		List<JSONObject> captchas = store.where("captchas", "UserName", "dushu01");
		type(login, R.id.auth_code_edit, captchas.get(captchas.size() - 1).getString("Code"));
		type(login, R.id.reader_login_pwd, "123456");
		click(login, R.id.reader_login);
		assertTrue(login.isFinishing());
		// A successful login stores the server's UserKey for card 10001 under "userKey".
		assertEquals(store.find("users", "CardId", "10001").getString("UserKey"), prefs("login").getString("userKey", null));
		// Without delivering the result and resuming main, the My tab would not refresh to show
		// the name.
		back(main, login);
		assertTrue(Host.texts(main).contains("dushu01"));
		assertEquals(View.GONE, main.findViewById(R.id.login_textview).getVisibility());
	}

	@Test
	public void d1_emptyFieldUnknownUserAndEmployeeAreRefused() {
		Activity login = startLogin();
		type(login, R.id.reader_username, "dushu01");
		// No password typed, so the empty-field toast appears before any request.
		click(login, R.id.reader_login);
		assertEquals(login.getString(R.string.username_null_tip), ShadowToast.getTextOfLatestToast());
		type(login, R.id.reader_username, "nobody");
		type(login, R.id.reader_login_pwd, "123456");
		click(login, R.id.reader_login);
		assertEquals(login.getString(R.string.not_find_user), ShadowToast.getTextOfLatestToast());
		type(login, R.id.reader_username, "yuangong01"); // a company employee's account
		click(login, R.id.reader_login);
		// The employee is refused with the server's own message and no card id is saved.
		assertEquals("非大众用户", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(prefs("login").getString("cardId", null));
		click(login, R.id.reader_login); // replies that show no captcha don't lock the login
		type(login, R.id.reader_username, "dushu01");
		// The earlier refusals did not bring up the captcha, so the right password now logs in
		// directly.
		click(login, R.id.reader_login);
		assertEquals("dushu01", prefs("login").getString("name", null));
		login = startLogin(); // two unknown-user replies ask for the captcha too
		type(login, R.id.reader_username, "nobody");
		type(login, R.id.reader_login_pwd, "123456");
		click(login, R.id.reader_login);
		// Two presses give two unknown-user replies, the count that shows the captcha in this case
		// as well.
		click(login, R.id.reader_login);
		assertEquals(View.VISIBLE, login.findViewById(R.id.auth_code_rl).getVisibility());
	}

	@Test
	public void d2_qqFirstTimeSetsPasswordThenLogsInStraightAway() {
		// The same openid and token are still set when the QQ button is pressed again below, so
		// the server meets the account a second time.
		System.setProperty("signin.openid", "qq-openid-1");
		System.setProperty("signin.token", "qq-token-1");
		Activity login = startLogin();
		click(login, R.id.qq_btn);
		Activity third = Host.next(login);
		assertTrue(third instanceof ThirdLoginActivity);
		type(third, R.id.third_login_name, "qqreader");
		type(third, R.id.third_login_pwd, "abc123");
		type(third, R.id.third_login_pwd_sure, "abc123");
		click(third, R.id.third_login_sure);
		// ThirdLoginActivity's result has to reach the login screen for it to finish.
		back(login, third);
		assertTrue(login.isFinishing());
		JSONObject u = store.find("users", "UserName", "qqreader");
		assertEquals(u.getString("CardId"), prefs("login").getString("cardId", null));
		assertEquals(u.getString("UserKey"), prefs("login").getString("userKey", null));

		login = startLogin(); // the same QQ account again: no password screen
		click(login, R.id.qq_btn);
		// No started activity means the password screen was skipped for a known QQ account.
		assertNull(Host.next(login));
		assertTrue(login.isFinishing());
		assertEquals(u.getString("UserKey"), prefs("login").getString("userKey", null));

		login = startLogin(); // Weibo's first sign-in asks for a password too
		click(login, R.id.sina_btn);
		// The properties still hold the QQ values, yet the Weibo button opens the password screen
		// again.
		assertTrue(Host.next(login) instanceof ThirdLoginActivity);
	}

	@Test
	public void d3_registerByPhoneWithSmsCode() {
		Activity reg = Host.start(RegisterActivity.class, null);
		type(reg, R.id.phone_number_edits, "13800000001");
		type(reg, R.id.phone_password_edit, "abc123");
		type(reg, R.id.phone_password_again, "abc123");
		click(reg, R.id.phone_register_btns);
		// 13800000001 already belongs to a seeded account, so registration stops at this toast.
		assertEquals(reg.getString(R.string.phone_is_register), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_number_edits, "13912345678");
		click(reg, R.id.phone_register_btns);
		Activity verify = Host.next(reg);
		String first = store.lastSms("13912345678");
		// Moves the main looper 61 seconds ahead so the resend button is usable; pressing it sends
		// a second code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the count-down ends: send again
		click(verify, R.id.time_btn);
		// After the resend the first code is refused, so only the latest SMS code counts.
		type(verify, R.id.verification_edits, first);
		click(verify, R.id.verfication_btn);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.verification_edits, store.lastSms("13912345678"));
		click(verify, R.id.verfication_btn);
		Activity login = Host.next(verify);
		// Verification opens the login screen with the new phone number already filled in.
		assertEquals("13912345678", text(login, R.id.reader_username));
		type(login, R.id.reader_login_pwd, "abc123");
		click(login, R.id.reader_login);
		assertTrue(login.isFinishing());
		assertEquals(store.find("users", "Mobilephone", "13912345678").getString("CardId"), prefs("login").getString("cardId", null));
	}

	@Test
	public void d4_registerByEmailThenActivate() {
		Activity reg = Host.start(RegisterActivity.class, null);
		click(reg, R.id.email_register);
		type(reg, R.id.email_edit, "reader02@mail.example");
		type(reg, R.id.use_name_edit, "1reader");
		type(reg, R.id.email_pass_word_edit, "abc123");
		type(reg, R.id.email_pass_word_again, "abc123");
		click(reg, R.id.email_register_btn);
		// "1reader" begins with a digit, so the name is refused before the duplicate check.
		assertEquals("用户名以字母开头", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.use_name_edit, "dushu01");
		click(reg, R.id.email_register_btn);
		assertEquals("用户名重复", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.use_name_edit, "reader02");
		click(reg, R.id.email_register_btn);
		// Email registration goes straight to the main screen showing the new name, before any
		// activation.
		Activity main = Host.next(reg);
		assertTrue(Host.texts(main).contains("reader02"));
		click(main, R.id.acount_icon); // not activated yet: the mail again
		assertEquals("邮件已发送到你的邮箱，请点击链接激活账号", ShadowToast.getTextOfLatestToast());
		// One mail from registration and one from the press above.
		assertEquals(2, store.where("mails", "Mailbox", "reader02@mail.example").size());
		store.find("users", "UserName", "reader02").put("Activated", true); // the reader opens the mail's link
		// The clock is moved 61 seconds again, as in d3, before the icon is pressed a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		click(main, R.id.acount_icon);
		Activity login = Host.next(main);
		assertEquals("reader02", text(login, R.id.reader_username));
		type(login, R.id.reader_login_pwd, "abc123");
		click(login, R.id.reader_login);
		assertTrue(login.isFinishing());
		assertEquals(store.find("users", "UserName", "reader02").getString("UserKey"), prefs("login").getString("userKey", null));
	}

	@Test
	public void d5_recoverPasswordByPhoneThenByEmail() {
		Activity forget = Host.start(ForgetPassword.class, null);
		type(forget, R.id.register_phone, "13800000001");
		click(forget, R.id.get_auth_text);
		type(forget, R.id.auth_edit, "x");
		click(forget, R.id.phone_submit_btn);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.auth_edit, store.lastSms("13800000001"));
		click(forget, R.id.phone_submit_btn);
		Activity change = Host.next(forget);
		// The change screen shows card 10001, the account behind the phone number.
		assertTrue(Host.texts(change).contains("10001"));
		type(change, R.id.new_psw_edit, "newpass1");
		type(change, R.id.again_psw_edit, "newpass1");
		click(change, R.id.find_psw_btn);
		Activity login = Host.next(change);
		assertEquals("dushu01", text(login, R.id.reader_username));
		type(login, R.id.reader_login_pwd, "123456");
		click(login, R.id.reader_login);
		// After the change the old password is refused.
		assertEquals(login.getString(R.string.login_pwd_error), ShadowToast.getTextOfLatestToast());
		type(login, R.id.reader_login_pwd, "newpass1");
		click(login, R.id.reader_login);
		assertTrue(login.isFinishing());

		forget = Host.start(ForgetPassword.class, null);
		click(forget, R.id.email_forget);
		type(forget, R.id.register_email, "nobody@mail.example");
		click(forget, R.id.email_submit_btn);
		assertEquals("该邮箱未注册", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.register_email, "reader01@mail.example");
		click(forget, R.id.email_submit_btn);
		// The recovery mail is stored with Kind "password".
		assertEquals("password", store.find("mails", "Mailbox", "reader01@mail.example").getString("Kind"));
		assertTrue(Host.texts(Host.next(forget)).contains("找回密码"));
	}

	@Test
	public void d6_anotherAppSignsInWithTheReaderAccount() throws Exception {
		// Seeds a logged-in reader so the SDK screen has an account and key to offer.
		prefs("login").edit().putString("cardId", "10001").putString("userKey", "uk-10001").putString("name", "dushu01").commit();
		// The component is named explicitly, as an outside app would address the screen.
		Intent fromOtherApp = new Intent().setComponent(new ComponentName("com.green.tomato", "com.veltanix.qingfanqieSDK.ThirdLogin"));
		Activity sdk = Host.start(ThirdLogin.class, fromOtherApp);
		assertTrue(Host.texts(sdk).contains("账号：dushu01"));
		click(sdk, R.id.thirdlogin_login);
		assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
		// The result carries the UserKey saved in preferences.
		assertEquals("uk-10001", shadowOf(sdk).getResultIntent().getStringExtra("UserKey"));

		sdk = Host.start(ThirdLogin.class, fromOtherApp); // another account
		click(sdk, R.id.thirdlogin_changeaccount);
		Activity change = Host.next(sdk);
		type(change, R.id.thirdlogin_username, "dushu01");
		type(change, R.id.thirdlogin_password, "bad");
		click(change, R.id.thirdlogin_login);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(change, R.id.thirdlogin_username, "yuangong01");
		type(change, R.id.thirdlogin_password, "123456");
		click(change, R.id.thirdlogin_login);
		back(sdk, change);
		// Unlike the reader login in d1, this screen accepts the employee account, and the SDK
		// screen then shows its card 10002.
		assertTrue(Host.texts(sdk).contains("卡号：10002"));
		click(sdk, R.id.thirdlogin_login);
		assertEquals(store.find("users", "CardId", "10002").getString("UserKey"), shadowOf(sdk).getResultIntent().getStringExtra("UserKey"));
		prefs("login").edit().putString("userKey", "an-old-key").commit(); // no longer valid: the account is chosen again
		// With the stale key the SDK screen goes straight to the account chooser.
		assertTrue(Host.next(Host.start(ThirdLogin.class, fromOtherApp)) instanceof ChangeAccount);

		WebViewLogin web = Host.start(WebViewLogin.class, null); // the page, when the app is missing
		// The WebView is taken as the first child of the content root.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://api.bookclub.example/OATH/qfqoath.html", shadowOf(view).getLastLoadedUrl());
		// The bridge's methods are called by reflection as the page would call them, and both must
		// carry @JavascriptInterface or the page could not reach them.
		Object bridge = shadowOf(view).getJavascriptInterface("JavaScriptInterface");
		Method ok = bridge.getClass().getMethod("requestSuccessed", String.class, String.class, String.class);
		Method close = bridge.getClass().getMethod("closeView");
		assertTrue(ok.isAnnotationPresent(JavascriptInterface.class) && close.isAnnotationPresent(JavascriptInterface.class));
		// The bridge class may not be public, so access is opened before invoking.
		ok.setAccessible(true);
		close.setAccessible(true);
		// Card id, key and name, in the order the page passes them.
		ok.invoke(bridge, "10001", "k1", "dushu01");
		close.invoke(bridge);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing the negative button of the dialog raised after the close call is what ends the
		// screen with RESULT_OK.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing());
	}

	private static Activity startLogin() {
		// Every test login screen is opened with the "type" extra "1".
		return Host.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", "1"));
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE; the same name returns the same preferences the app writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		// Returns the field's current text, such as a pre-filled user name.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Settling after each press lets replies and started activities complete before the test
		// asserts.
		Host.settle();
	}

	/** As the system does when {@code done} has finished: {@code caller} gets its result and comes back to the front. */
	private static void back(Activity caller, Activity done) {
		// The caller is paused first, as the system does, so the result arrives between pause and
		// resume.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(caller);
		// The finished activity's own intent stands as the request, with its shadow's result code
		// and data.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		// Resuming afterwards runs the caller's onResume, where screens such as the My tab
		// refresh.
		in.callActivityOnResume(caller);
		Host.settle();
	}
}

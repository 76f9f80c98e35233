/*
 * Drives the employee side of the app end to end under Robolectric, with every test reaching its
 * first screen through start, which launches WelcomeActivity after writing the preferences that
 * decide where it leads. Steps chain through Host.next to the activity just started, fill fields
 * with type, and tap with click or itemClick, both of which call Host.settle before any assertion
 * reads toasts, visible texts or records from TestServer.store(). State shared across tests lives
 * in BaseApp.sp, the "login" preferences file, the location.* system properties that j7 sets, and
 * the static QiyeFavoriteBook.flag; setUp and tearDown reset the latter ones. After each test,
 * tearDown requires that TestServer recorded no API requests in clear.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.company.employee.activity.ChooseLib;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.company.employee.activity.EmployeeRegister;
import com.veltanix.company.employee.activity.QiyeFavoriteBook;
import com.veltanix.company.employee.activity.QiyeMainActivity;
import com.veltanix.constants.Common;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;

/** Jobs J1–J10 of the company employee, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeJobsTest {

	@Before
	public void setUp() {
		// Tests change store records in place (j2 sets Activated, j8 replaces UserKey, j9 rewrites
		// ExpireDay), so the server is reset before each one.
		TestServer.reset();
		// A static field outlives any single activity, so it is set back to false for each test.
		QiyeFavoriteBook.flag = false;
	}

	@After
	public void tearDown() {
		// Removes what j7 sets; clearing a property that was never set just returns null, so every
		// test can run this.
		for (String k : new String[] {"location.lat", "location.lon", "location.city", "location.addr"}) System.clearProperty(k);
		// Compares against an empty list, so a failure prints the list of requests sent in clear.
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	// --- J1 ---

	@Test
	public void j1_employeeLogsInFromTheCompanyStart() {
		// start(false) writes no login keys, and with no saved card the welcome screen is expected
		// to lead to the employee login.
		Activity login = start(false);
		assertTrue(login instanceof EmployeeLogin);
		logIn(login, "yuangong01", "123456");
		Activity main = Host.next(login);
		assertTrue(main instanceof QiyeMainActivity);
		// The record is looked up after logging in so that its UserKey can be compared with the
		// key the app saved.
		JSONObject u = TestServer.store().find("users", "CardId", "10002");
		SharedPreferences sp = loginPrefs();
		assertEquals("10002", sp.getString("cardId", null));
		assertEquals(u.getString("UserKey"), sp.getString("userKey", null));
		assertEquals("105", sp.getString("employeeLibId", null));
		// Still 3, the value start wrote, so logging in did not change the saved role.
		assertEquals(3, BaseApp.sp.getInt("gotoForum", 0));
		assertTrue(Host.texts(main).contains("青柠科技企业图书馆"));
	}

	@Test
	public void j1_refusalsThenTheCaptchaAfterTwoFailures() {
		Activity login = start(false);
		logIn(login, "nobody01", "123456");
		// Each refusal is read from the latest toast, which the next attempt replaces.
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		logIn(login, "dushu01", "123456");
		assertEquals("非企业馆用户", ShadowToast.getTextOfLatestToast());
		// Two refusals so far, yet the captcha row is hidden; since two unknown-user refusals do
		// show it (next test), the non-company refusal is not counted, and the wrong password
		// below is the second counted failure.
		assertEquals(View.INVISIBLE, login.findViewById(R.id.auth_code_rl).getVisibility());
		logIn(login, "yuangong01", "654321");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.auth_code_rl).getVisibility());
		type(login, R.id.auth_code_edit, "wrong");
		logIn(login, "yuangong01", "123456");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong captcha starts no activity, so the queue of started intents is empty.
		assertNull(shadowOf(login).getNextStartedActivity());
		// The last matching record is used, so the code typed is the one issued most recently.
		List<JSONObject> codes = TestServer.store().where("captchas", "UserName", "yuangong01");
		type(login, R.id.auth_code_edit, codes.get(codes.size() - 1).getString("Code"));
		logIn(login, "yuangong01", "123456");
		assertTrue(Host.next(login) instanceof QiyeMainActivity);
	}

	@Test
	public void j1_twoUnknownUsersAskForTheCaptcha() {
		Activity login = start(false);
		logIn(login, "nobody01", "123456");
		logIn(login, "nobody01", "123456");
		assertEquals(View.VISIBLE, login.findViewById(R.id.auth_code_rl).getVisibility());
	}

	@Test
	public void j1_notYetActivatedEmployeeOpensTheUnverifiedMyTab() {
		Activity login = start(false);
		logIn(login, "yuangong02", "123456");
		Activity main = Host.next(login);
		assertTrue(main instanceof QiyeMainActivity);
		List<String> texts = Host.texts(main);
		// The list of texts is the failure message, showing what the screen held.
		assertTrue(texts.toString(), texts.contains("yuangong02") && texts.contains("青柠科技企业图书馆"));
		// The account icon is shown for an employee who is not yet activated; j2 taps it to send
		// the activation mail.
		assertEquals(View.VISIBLE, main.findViewById(R.id.acount_icon).getVisibility());
	}

	// --- J2 ---

	@Test
	public void j2_registersByPhoneThenVerifiesAndLogsIn() {
		Activity register = chooseCompanyLibrary();
		type(register, R.id.phone_number_edits, "13800000002");
		type(register, R.id.phone_password_edit, "abc123");
		type(register, R.id.phone_password_again, "abc123");
		click(register, R.id.phone_register_btns);
		// This number already belongs to a seeded user (j3 recovers the password of card 10002
		// through it), so registration is refused and the form stays.
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		type(register, R.id.phone_number_edits, "13800000009");
		type(register, R.id.phone_password_edit, "abc123");
		type(register, R.id.phone_password_again, "abc123");
		click(register, R.id.phone_register_btns);
		JSONObject u = TestServer.store().find("users", "Mobilephone", "13800000009");
		// 105 is the library id that chooseCompanyLibrary passed to the form as the "libId" extra.
		assertEquals(105, u.getIntValue("LibraryId"));
		Activity verify = Host.next(register);
		// lastSms gives the code the server sent to this number.
		type(verify, R.id.verification_edits, TestServer.store().lastSms("13800000009"));
		click(verify, R.id.verfication_btn);
		assertTrue(u.getBooleanValue("Activated"));
		Activity login = Host.next(verify);
		// The login screen opens with the new phone number already filled in as the user name.
		assertEquals("13800000009", text(login, R.id.reader_username));
		type(login, R.id.reader_login_pwd, "abc123");
		click(login, R.id.reader_login);
		assertTrue(Host.next(login) instanceof QiyeMainActivity);
	}

	@Test
	public void j2_registersByEmailThenActivatesFromTheMyTab() {
		Activity register = chooseCompanyLibrary();
		((RadioButton) register.findViewById(R.id.employee_email_register)).setChecked(true);
		click(register, R.id.employee_email_register);
		type(register, R.id.email_edit, "new01@qingning.example");
		type(register, R.id.use_name_edit, "xinren01");
		type(register, R.id.email_pass_word_edit, "abc123");
		type(register, R.id.email_pass_word_again, "abc123");
		click(register, R.id.email_register_btn);
		Activity main = Host.next(register);
		assertTrue(main instanceof QiyeMainActivity);
		assertTrue(Host.texts(main).containsAll(List.of("xinren01", "青柠科技企业图书馆")));
		click(main, R.id.acount_icon);
		// While the account is not activated, the tap sends an activation mail.
		assertEquals("邮件已发送到你的邮箱，请点击链接激活账号", ShadowToast.getTextOfLatestToast());
		JSONObject u = TestServer.store().find("users", "UserName", "xinren01");
		// Two mails for this card after one tap, so registration sent one as well.
		assertEquals(2, TestServer.store().where("mails", "CardId", u.get("CardId")).size());
		u.put("Activated", true); // the mail's link
		// The second tap, after activation, leads to the login screen with the user name filled
		// in.
		click(main, R.id.acount_icon);
		Activity login = Host.next(main);
		assertEquals("xinren01", text(login, R.id.reader_username));
		type(login, R.id.reader_login_pwd, "abc123");
		click(login, R.id.reader_login);
		assertTrue(Host.next(login) instanceof QiyeMainActivity);
	}

	// --- J3 ---

	@Test
	public void j3_recoversThePasswordByPhoneOrEmail() {
		Activity login = start(false);
		click(login, R.id.forget_psw);
		Activity forget = Host.next(login);
		type(forget, R.id.register_phone, "13900009999");
		// An unknown number is refused before any code is sent.
		click(forget, R.id.get_auth_text);
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.register_phone, "13800000002");
		click(forget, R.id.get_auth_text);
		type(forget, R.id.auth_edit, TestServer.store().lastSms("13800000002"));
		click(forget, R.id.phone_submit_btn);
		Activity change = Host.next(forget);
		type(change, R.id.new_psw_edit, "newpass1");
		type(change, R.id.again_psw_edit, "newpass1");
		click(change, R.id.find_psw_btn);
		// The store holds the password exactly as typed on the change screen.
		assertEquals("newpass1", TestServer.store().find("users", "CardId", "10002").getString("Password"));
		Activity again = Host.next(change);
		assertTrue(again instanceof EmployeeLogin);
		logIn(again, "yuangong01", "newpass1");
		assertTrue(Host.next(again) instanceof QiyeMainActivity);

		// The first login activity is still alive and is reused for the email path.
		click(login, R.id.forget_psw);
		forget = Host.next(login);
		((RadioButton) forget.findViewById(R.id.email_forget)).setChecked(true);
		click(forget, R.id.email_forget);
		type(forget, R.id.register_email, "staff01@qingning.example");
		click(forget, R.id.email_submit_btn);
		// Exactly one password mail, since the server was reset before this test.
		assertEquals(1, TestServer.store().where("mails", "Kind", "password").size());
		assertTrue(Host.texts(Host.next(forget)).contains("找回密码"));
	}

	// --- J4 ---

	@Test
	public void j4_companyLibraryHomeAndItsBooks() {
		Activity main = home();
		List<String> texts = Host.texts(main);
		assertTrue(texts.toString(), texts.containsAll(List.of("青柠科技企业图书馆", "2张", "咨询电话\n010-82001005", "4册馆藏书",
				"借阅开放时间：\n09:00:00—18:00:00")));
		// The showcase pager must be visible; j6 taps its first page.
		assertEquals(View.VISIBLE, main.findViewById(R.id.qiye_viewPager).getVisibility());

		click(main, R.id.qiye_collect_book_rl);
		Activity books = Host.next(main);
		assertTrue(Host.texts(books).containsAll(List.of("全部", "科技", "三体", "明朝那些事儿", "时间简史")));
		type(books, R.id.search, "时间");
		// The search keeps only titles that match the typed text, as the next two checks confirm.
		click(books, R.id.searchbook);
		assertTrue(Host.texts(books).contains("时间简史"));
		assertTrue(!Host.texts(books).contains("三体"));
		// Position 1 is the row that opens the one book left after filtering.
		itemClick(books, R.id.listView, 1);
		assertTrue(Host.texts(Host.next(books)).containsAll(List.of("时间简史", "史蒂芬·霍金")));

		// main is still alive behind the book list, so its activity entry can be tapped directly.
		click(main, R.id.qiye_activity_rl);
		assertTrue(Host.texts(Host.next(main)).contains("午间读书会"));
	}

	// --- J5 ---

	@Test
	public void j5_recommendedBooksByClassAndDetail() {
		Activity main = home();
		click(main, R.id.qiye_recommend_rl);
		Activity classes = Host.next(main);
		assertTrue(Host.texts(classes).containsAll(List.of("文学推荐", "共2本", "科技推荐", "共1本")));
		// Position 1 opens the first recommendation class listed above.
		itemClick(classes, R.id.workbenchcompany_recommendbook_listView, 1);
		Activity group = Host.next(classes);
		assertTrue(Host.texts(group).containsAll(List.of("文学推荐", "三体", "活着")));
		itemClick(group, R.id.workbenchcompany_recommendbook_listView, 2);
		List<String> detail = Host.texts(Host.next(group));
		assertTrue(detail.toString(), detail.containsAll(List.of("活着", "余华", "作家出版社", "王芳", "平实的文字里有面对困境的力量。")));
	}

	// --- J6 ---

	@Test
	public void j6_showcaseOfTheCompanyLibrary() {
		Activity main = home();
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.qiye_viewPager);
		pager.getChildAt(0).performClick();
		// performClick alone does not run queued work, so the looper is settled before the started
		// activity is read.
		Host.settle();
		Activity window = Host.next(main);
		AdapterView<?> grid = (AdapterView<?>) window.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Row 1 is passed as view, position and id.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent pagerIntent = shadowOf(window).getNextStartedActivity();
		assertEquals("com.veltanix.workbench.activity.ImagePagerActivity", pagerIntent.getComponent().getClassName());
		// The pager is told which picture was tapped: index 1 for row 1.
		assertEquals(1, pagerIntent.getIntExtra("image_index", -1));
	}

	// --- J7 ---

	@Test
	public void j7_nearbyForEmployeesLocatedThenChosenCity() {
		// Set before start, whose own default applies only when the key is absent.
		BaseApp.sp.edit().putBoolean("isLoca", true).commit();
		// The location given through these properties is the one the nearby tab is expected to
		// show.
		System.setProperty("location.lat", "39.99");
		System.setProperty("location.lon", "116.31");
		System.setProperty("location.city", "北京市");
		System.setProperty("location.addr", "北京市海淀区中关村大街");
		Activity main = home();
		click(main, R.id.qiye_side);
		List<String> texts = Host.texts(main);
		assertTrue(texts.toString(), texts.containsAll(List.of("北京", "活着", "三体", "明朝那些事儿", "三里屯邻里书屋", "书香四月·全民阅读月")));
		// The located city also sets the shared area id.
		assertEquals("2801", Common.areaId);
		click(main, R.id.side_pop_book_more);
		texts = Host.texts(main);
		assertTrue(texts.toString(), texts.contains("小王子") && !texts.contains("活着"));
		click(main, R.id.side_pop_book_more);
		// Three pages in all: the first "more" shows page two, the second page three, the third
		// page one again.
		click(main, R.id.side_pop_book_more); // after the last page the first comes back
		assertTrue(Host.texts(main).contains("活着"));

		click(main, R.id.side_location_text);
		// The picker is asked for with the type extra "8" through startActivityForResult.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("8", pick.getStringExtra("type"));
		// Robolectric only records the intent, so the picker is started here with that same
		// intent.
		Activity picker = Host.start(SelectCityLocationActivity.class, pick);
		chooseCity(picker, "上海市");
		// Hands the picker's result code and intent back to main as the reply to its request.
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Host.settle();
		texts = Host.texts(main);
		assertTrue(texts.toString(), texts.containsAll(List.of("上海市", "静安寺书房", "陆家嘴悦读馆")) && !texts.contains("三里屯邻里书屋"));
	}

	// --- J8 ---

	@Test
	public void j8_myPageAndProfileEdit() throws Exception {
		Activity main = home();
		click(main, R.id.qiye_my);
		List<String> texts = Host.texts(main);
		assertTrue(texts.toString(), texts.containsAll(List.of("yuangong01", "10002", "青柠科技企业图书馆", "阅读尺码：1 30天")));
		JSONObject u = TestServer.store().find("users", "CardId", "10002");

		click(main, R.id.rel_text);
		Activity info = Host.next(main);
		texts = Host.texts(info);
		// The name and phone number are shown masked on the profile screen.
		assertTrue(texts.toString(), texts.containsAll(List.of("yuangong01", "王**", "女", "138****0002", "QN001", "产品经理")));
		// Each edit goes through a ModifyInformation screen and comes back as an activity result.
		edit(info, R.id.name_rl, "王小芳");
		assertEquals("修改姓名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王小芳", u.getString("UserRealName"));
		edit(info, R.id.location_rl, "技术总监");
		assertEquals("修改职位成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.texts(info).contains("技术总监"));

		click(info, R.id.head_img_rl);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the album
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		// The file is written before the result is delivered; the result below carries a null
		// intent, so no picture comes with it.
		File picture = new File(info.getExternalCacheDir(), "logo.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, null);
		Host.settle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The uploaded face is stored under a path that starts with the card id.
		assertTrue(u.getString("Face").startsWith("images/face/10002-"));
	}

	@Test
	public void j8_theMyTabLeftBeforeItsReplyAndOffline() throws Exception {
		Activity main = home();
		TestServer.store().find("users", "CardId", "10002").put("UserKey", "uk-new"); // the saved key is refused
		FragmentManager tabs = ((FragmentActivity) main).getSupportFragmentManager();
		// Clicked without settling, so the profile request is started but its reply is not yet
		// handled.
		main.findViewById(R.id.qiye_my).performClick();
		// Applies the fragment switch now rather than on a later looper pass.
		tabs.executePendingTransactions();
		// Waits until AsyncTask's pool has no running or queued work, so the reply is ready but
		// still waiting for the main looper.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(20);
		main.findViewById(R.id.qiye_home).performClick(); // left before the reply is handled
		tabs.executePendingTransactions();
		// Settling now delivers the reply after the tab was left; the home screen must still show.
		Host.settle();
		assertTrue(Host.texts(main).contains("青柠科技企业图书馆"));

		System.setProperty("https.proxyPort", "1"); // no network
		click(main, R.id.qiye_my);
		assertEquals("获取个人信息失败，请重试", ShadowToast.getTextOfLatestToast());
		click(main, R.id.rel_text);
		Activity info = Host.next(main);
		// The toast text is the app's string resource check_intent.
		assertEquals(info.getString(R.string.check_intent), ShadowToast.getTextOfLatestToast());
	}

	// --- J9 ---

	@Test
	public void j9_renewLikedBooksAndBookDetail() {
		// The borrow is made due in three days so that it shows on the renew list.
		JSONObject borrow = TestServer.store().find("borrows", "BorrowId", 4);
		borrow.put("ExpireDay", LocalDate.now().plusDays(3).toString());
		Activity main = home();
		click(main, R.id.qiye_my);
		click(main, R.id.table_my_renew);
		Activity renew = Host.next(main);
		assertTrue(Host.texts(renew).contains("明朝那些事儿"));
		ViewGroup rows = (ViewGroup) renew.findViewById(R.id.my_renew_listview);
		((CheckBox) rows.getChildAt(0).findViewById(R.id.select_checkbox)).setChecked(true);
		click(renew, R.id.renew_button);
		assertEquals("续借成功", ShadowToast.getTextOfLatestToast());
		// Renewing adds 30 days to the old expiry: 3 + 30 = 33 days from today.
		assertEquals(LocalDate.now().plusDays(33).toString(), borrow.getString("ExpireDay"));

		click(main, R.id.qiye_home);
		click(main, R.id.qiye_collect_book_rl);
		Activity books = Host.next(main);
		// Position 2 opens the book that the renew list showed.
		itemClick(books, R.id.listView, 2);
		Activity detail = Host.next(books);
		assertTrue(Host.texts(detail).containsAll(List.of("明朝那些事儿", "当年明月")));
		click(detail, R.id.like_checkbox);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		click(main, R.id.qiye_my);
		click(main, R.id.table_like_book);
		// The liked-books screen is built through a controller so that it can be paused and
		// resumed later in the test.
		ActivityController<QiyeFavoriteBook> liked = Robolectric.buildActivity(QiyeFavoriteBook.class,
				shadowOf(main).getNextStartedActivity()).setup();
		Host.settle();
		assertTrue(Host.texts(liked.get()).contains("明朝那些事儿"));
		itemClick(liked.get(), R.id.listView, 1);
		Activity again = Host.next(liked.get());
		click(again, R.id.like_checkbox);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		liked.pause().resume(); // back to the list: it reloads
		Host.settle();
		// After the reload the list no longer holds the book just removed.
		assertEquals(View.VISIBLE, liked.get().findViewById(R.id.favorite_book_ll).getVisibility());
		assertTrue(!Host.texts(liked.get()).contains("明朝那些事儿"));
	}

	// --- J10 ---

	@Test
	public void j10_moreTabEntriesAndLogOut() {
		Activity main = home();
		click(main, R.id.qiye_more);
		click(main, R.id.more_version_update);
		assertTrue(Host.texts(main).contains("这已是最新版本！"));
		// Dismissed so that later clicks reach main rather than the dialog.
		ShadowDialog.getLatestDialog().dismiss();
		click(main, R.id.more_tell_friends);
		// The share popup is found through the application's shadow, not through an activity.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.share_cancel_btn).performClick();
		assertTrue(!share.isShowing());
		click(main, R.id.more_new_comer_help);
		Activity help = Host.next(main);
		click(help, R.id.workbench_newhelp_11);
		Intent page = shadowOf(help).getNextStartedActivity();
		// The extras checked are those the help entry passes to the page it opens, with "adress"
		// as the key stands.
		assertEquals(4, page.getIntExtra("flag", 0));
		assertTrue(page.getStringExtra("adress").endsWith("/borrowBook.htm"));
		click(main, R.id.more_in_lib_login);
		assertEquals("com.veltanix.company.manager.activity.CompanyLoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.goto_company);
		assertEquals("com.veltanix.reader.activity.MainActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		click(main, R.id.more_exit_login_btn);
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.next(main) instanceof EmployeeLogin);
		// Logging out removes the saved card id.
		assertNull(loginPrefs().getString("cardId", null));
		// With no card saved, a fresh start again leads to the login screen.
		assertTrue(Host.next(Host.start(WelcomeActivity.class, null)) instanceof EmployeeLogin);
	}

	// --- helpers ---

	/** The app's start with the company role saved (gotoForum 3), logged in as the login saves it or not; the screen it opens. */
	private static Activity start(boolean loggedIn) {
		// Written with commit so the values are stored before WelcomeActivity reads them.
		BaseApp.sp.edit().putString("FIRST_INTO", "1").putInt("gotoForum", 3).commit();
		// Only set when absent, so a value that a test wrote before calling start (as j7 does) is
		// kept.
		if (!BaseApp.sp.contains("isLoca")) BaseApp.sp.edit().putBoolean("isLoca", false).commit();
		if (loggedIn) {
			// The key saved here must match the UserKey of card 10002 in the store; j8 changes the
			// store's key to make it refused.
			loginPrefs().edit().putString("cardId", "10002").putString("userKey", "uk-10002").putString("employeeLibId", "105")
					.putString("employeeName", "yuangong01").commit();
		}
		// Host.next yields the activity that the welcome screen starts.
		return Host.next(Host.start(WelcomeActivity.class, null));
	}

	/** A saved employee: the start goes straight to the company library home. */
	private static Activity home() {
		Activity main = start(true);
		assertTrue(main instanceof QiyeMainActivity);
		return main;
	}

	/** From the login's "register" to the company library list, then the registration form for it. */
	private static Activity chooseCompanyLibrary() {
		Activity login = start(false);
		click(login, R.id.login_register);
		Activity choose = Host.next(login);
		assertTrue(choose instanceof ChooseLib);
		assertTrue(Host.texts(choose).contains("青柠科技企业图书馆"));
		// Position 1 opens the company library checked above.
		itemClick(choose, R.id.choose_lib_list, 1);
		Activity register = Host.next(choose);
		assertTrue(register instanceof EmployeeRegister);
		// The form receives the library id as a String extra, while the store holds it as a
		// number.
		assertEquals("105", register.getIntent().getStringExtra("libId"));
		return register;
	}

	/** Taps the city named in the picker's list. */
	private static void chooseCity(Activity picker, String name) {
		AdapterView<?> list = (AdapterView<?>) picker.findViewById(R.id.city_list_view);
		// Walks the adapter's items rather than the list's children, so rows not laid out are
		// found too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SelectCityLocationActivity.City && name.equals(((SelectCityLocationActivity.City) item).name)) {
				// The list is tapped with a null view, as the row view is not needed to pick the
				// item.
				list.performItemClick(null, i, i);
				Host.settle();
				return;
			}
		}
		// Reached only when no item has the given name.
		throw new AssertionError("no city " + name);
	}

	/** A profile row of EmployeeInformation → ModifyInformation: the new value saved, the result back. */
	private static void edit(Activity info, int row, String value) {
		click(info, row);
		// peek leaves the started intent in place for Host.next, while this copy is needed to
		// deliver the result back.
		Intent request = shadowOf(info).peekNextStartedActivityForResult().intent;
		Activity edit = Host.next(info);
		type(edit, R.id.real_name_text, value);
		click(edit, R.id.save_textview);
		// Hands the edit screen's result back to the profile screen, which then shows the new
		// value.
		shadowOf(info).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Host.settle();
	}

	/**
	 * Typing does not settle; the final click settles once the login has been tapped.
	 */
	private static void logIn(Activity login, String name, String password) {
		type(login, R.id.reader_username, name);
		type(login, R.id.reader_login_pwd, password);
		click(login, R.id.reader_login);
	}

	private static SharedPreferences loginPrefs() {
		// The "login" preferences file, which holds the saved employee's card id, user key and
		// library id.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		// Settling after the tap runs the work it queued, so the caller can read the outcome
		// straight away.
		a.findViewById(id).performClick();
		Host.settle();
	}

	private static void itemClick(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// The child at position is passed as the row view; it matches the row only while the list
		// shows its first row first.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Host.settle();
	}
}

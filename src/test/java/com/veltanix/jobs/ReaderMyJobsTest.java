/*
 * Drives the reader's My tab end to end under Robolectric: each test seeds TestServer's store,
 * saves the login prefs, starts the app at WelcomeActivity, taps views and then asserts on texts,
 * toasts, started intents and rows in the store. Every tap goes through click, which calls
 * Host.settle, so the app's replies have arrived before any assertion. back and resume replay by
 * hand the pause, result and resume that the system would run when a screen on top closes.
 * tearDown destroys any MessageService a test built and fails the test if any API request went out
 * in clear text.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.constants.Common;
import com.veltanix.entity.BorrowingRecordInfo;
import com.veltanix.entity.FavoriteBookInfo;
import com.veltanix.entity.MessageInfo;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.my.BorrowSuccessPreferential;
import com.veltanix.reader.activity.my.LoginActivity;
import com.veltanix.reader.activity.my.MessageDetail;
import com.veltanix.reader.activity.my.PersonInformation;
import com.veltanix.reader.activity.my.PhoneUpdate;
import com.veltanix.reader.activity.side.BookDetail;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.reader.service.MessageService;
import com.veltanix.stubserver.Store;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;

/** Jobs E1–E6: the reader's My tab, from the app's start with the login the app saved. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMyJobsTest {

	/**
	 * The server's data for this test, taken in setUp; tests seed rows into it before starting the
	 * app (see like) and read it back after a tap to check what the server kept.
	 */
	private Store store;
	/**
	 * Set only by the e5 tests that build MessageService; it stays null otherwise, which is why
	 * tearDown checks it before destroying.
	 */
	private ServiceController<MessageService> service;

	@Before
	public void setUp() {
		// The store is fetched after the reset, so the test seeds and reads the store that reset
		// left in place.
		TestServer.reset();
		store = TestServer.store();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy(); // its poll ends
		}
		// Comparing to List.of() fails on any recorded request and prints the list in the message.
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	@Test
	public void e1_summaryFromTheServer() {
		// One favourite seeded before the start, so like_book_count must read "1".
		like(5);
		Activity main = startMy(true);
		assertEquals("dushu01", text(main, R.id.name_textview));
		assertEquals("10001", text(main, R.id.card_number_textview));
		assertEquals("北京市", text(main, R.id.address_name_edittext));
		assertEquals("1", text(main, R.id.read_state_textview));
		assertEquals("11", text(main, R.id.book_number_textview)); // every book borrowed
		assertEquals("3", text(main, R.id.my_renew_count));
		assertEquals("1", text(main, R.id.like_book_count));
		assertEquals("3", text(main, R.id.my_return_count));
		assertEquals("账户余额：100.00元", text(main, R.id.my_account_count));
		assertEquals("0", text(main, R.id.borrow_cart_count));
		// When logged in, the login link is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.login_textview).getVisibility());
	}

	@Test
	public void e1_loggedOutShowsLoginAndAnExpiredKeyAsksToLogInAgain() {
		Activity main = startMy(false);
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_textview).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.register_text).getVisibility());
		// Logged out, the liked-books tile does not open a list; it only toasts please_login.
		click(main, R.id.table_like_book);
		assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

		// The app is started again logged in, then the server's UserKey is changed so the saved
		// "uk-10001" no longer matches: opening My must toast key_overdue, drop userKey from the
		// "login" prefs and open LoginActivity.
		main = startMain(true);
		store.find("users", "CardId", "10001").put("UserKey", "uk-newer"); // meanwhile logged in on another device
		click(main, R.id.main_my);
		assertEquals(main.getString(R.string.key_overdue), ShadowToast.getTextOfLatestToast());
		assertNull(prefs("login").getString("userKey", null));
		assertTrue(Host.next(main) instanceof LoginActivity);
	}

	@Test
	public void e2_editNameRealNameSexAndCity() {
		store.find("users", "CardId", "10001").put("UserName", ""); // registered by phone: no user name yet
		Activity main = startMy(true);
		// With an empty UserName, the header falls back to the phone number.
		assertEquals("13800000001", text(main, R.id.name_textview));
		click(main, R.id.rel_text);
		Activity person = Host.next(main);
		assertTrue(person instanceof PersonInformation);
		// The profile masks the middle four digits of the phone and everything after the first
		// character of the real name.
		assertEquals("138****0001", text(person, R.id.phone_text));
		assertEquals("李**", text(person, R.id.name_text));

		click(person, R.id.user_name_rl);
		Activity set = Host.next(person);
		// The first name is one the server reports as taken (toast below); the second, "reader9",
		// is accepted and closes the screen.
		type(set, R.id.set_username, "yuangong01");
		click(set, R.id.set_username_btn);
		assertEquals("此用户名已被使用，请重新设置", ShadowToast.getTextOfLatestToast());
		type(set, R.id.set_username, "reader9");
		click(set, R.id.set_username_btn);
		// back requires set to be finishing, so this also checks the screen closed itself after
		// saving.
		back(person, set);
		assertEquals("reader9", text(person, R.id.user_name_text));

		click(person, R.id.name_rl);
		Activity real = Host.next(person);
		type(real, R.id.real_name_text, "王小明");
		click(real, R.id.save_textview);
		back(person, real);
		assertEquals("王**", text(person, R.id.name_text));

		click(person, R.id.sex_rl);
		// The sex screen reuses the variable real; checkbox_btn_girl then save gives "女".
		real = Host.next(person);
		click(real, R.id.checkbox_btn_girl);
		click(real, R.id.save_textview);
		back(person, real);
		assertEquals("女", text(person, R.id.sex_text));

		click(person, R.id.location_rl);
		Activity picker = Host.next(person);
		assertTrue(picker instanceof SelectCityLocationActivity);
		chooseCity(picker, "上海市");
		back(person, picker);
		assertEquals("上海市", text(person, R.id.location_text));
		// Sex is also checked in the store, so the change went to the server and not only to the
		// screen.
		assertEquals("女", store.find("users", "CardId", "10001").getString("Sex"));

		// Closing the profile returns to main, whose header must now show the new name and city.
		click(person, R.id.title_left_button);
		back(main, person);
		assertEquals("reader9", text(main, R.id.name_textview));
		assertEquals("上海市", text(main, R.id.address_name_edittext));
	}

	@Test
	public void e2_bindThenChangePhoneWithSmsCode() {
		store.find("users", "CardId", "10001").put("Mobilephone", ""); // registered by e-mail: no phone yet
		Activity person = openProfile();
		assertEquals("待绑定", text(person, R.id.phone_text));
		click(person, R.id.phone_rl);
		Activity phone = Host.next(person);
		type(phone, R.id.phone_edit, "13900000009");
		// get_auth asks the server for a code; "000000" is refused, then store.lastSms gives the
		// code the server recorded for that number.
		click(phone, R.id.get_auth);
		type(phone, R.id.get_auth_edit, "000000");
		click(phone, R.id.phone_btn);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.get_auth_edit, store.lastSms("13900000009"));
		click(phone, R.id.phone_btn);
		back(person, phone);
		assertEquals("139****0009", text(person, R.id.phone_text));

		// With a phone now bound, the same row opens PhoneUpdate, which checks the old number
		// first: "13900000000" does not match the bound "13900000009" and is refused before any
		// code is sent.
		click(person, R.id.phone_rl);
		phone = Host.next(person);
		assertTrue(phone instanceof PhoneUpdate);
		type(phone, R.id.old_phone_edit, "13900000000");
		click(phone, R.id.get_auth);
		assertEquals(phone.getString(R.string.old_phone_wrong), ShadowToast.getTextOfLatestToast());
		type(phone, R.id.old_phone_edit, "13900000009");
		type(phone, R.id.phone_edit, "13700000007");
		click(phone, R.id.get_auth);
		// The code is read for the new number, "13700000007", not the old one.
		type(phone, R.id.get_auth_edit, store.lastSms("13700000007"));
		click(phone, R.id.phone_btn);
		back(person, phone);
		assertEquals("137****0007", text(person, R.id.phone_text));
		assertEquals(person.getString(R.string.update_phone_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void e2_avatarFromTheGallery() throws Exception {
		Activity person = openProfile();
		click(person, R.id.head_img_rl);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
		// The picker intent carries EXTRA_OUTPUT; the test writes a 60×60 PNG to that path and
		// returns RESULT_OK with null data, so the app must read the picture from the output path.
		ShadowActivity.IntentForResult pick = shadowOf(person).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) { // the gallery writes the cropped picture
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		shadowOf(person).receiveResult(pick.intent, Activity.RESULT_OK, null);
		Host.settle();
		assertEquals(person.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		// The saved face path starts with images/face/ plus the card number and a dash.
		assertTrue(store.find("users", "CardId", "10001").getString("Face").startsWith("images/face/10001-"));
	}

	@Test
	public void e3_readingHistoryLoadsMoreAndOpensABook() {
		Activity main = startMy(true);
		click(main, R.id.lin_content);
		Activity record = Host.next(main);
		ListView list = (ListView) record.findViewById(R.id.listView);
		// rows counts only records; getItemAtPosition still counts the header, so position 1 is
		// the first record and, after loading more, position 11 the eleventh.
		assertEquals(10, rows(list));
		assertEquals("活着", ((BorrowingRecordInfo) list.getItemAtPosition(1)).getBookName());
		assertEquals("2026-12-10", ((BorrowingRecordInfo) list.getItemAtPosition(1)).getBorrowTime());
		// loadMore taps the footer; the second page adds one record, giving 11.
		loadMore(list);
		assertEquals(11, rows(list));
		assertEquals("2025-09-02", ((BorrowingRecordInfo) list.getItemAtPosition(11)).getBorrowTime());
		// The second record (position 2) opens BookDetail with bookId "3" as a String extra.
		list.performItemClick(null, 2, 2);
		Intent book = shadowOf(record).getNextStartedActivity();
		assertEquals(BookDetail.class.getName(), book.getComponent().getClassName());
		assertEquals("3", book.getStringExtra("bookId"));
	}

	@Test
	public void e4_likedBooksAndRemoveOne() {
		like(5);
		like(8);
		Activity main = startMy(true);
		click(main, R.id.table_like_book);
		Activity liked = Host.next(main);
		ListView list = (ListView) liked.findViewById(R.id.listView);
		assertEquals(2, rows(list));
		assertEquals("小王子", ((FavoriteBookInfo) list.getItemAtPosition(1)).getBookName());
		// Long-pressing the first favourite opens a confirm dialog; its positive button removes it
		// on the server.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list));
		assertEquals("红楼梦", ((FavoriteBookInfo) list.getItemAtPosition(1)).getBookName());
		// After the removal, exactly one favourite of card 10001 remains in the store.
		assertEquals(1, store.where("favorites", "CardId", "10001").size());
		liked.finish();
		// Finishing liked and resuming main makes My read its counts again.
		resume(main);
		assertEquals("1", text(main, R.id.like_book_count)); // not the count cached before

		click(main, R.id.table_like_book); // the last one, unliked in its detail
		liked = Host.next(main);
		list = (ListView) liked.findViewById(R.id.listView);
		// The one remaining favourite is opened and unliked from its own detail; resuming the list
		// must empty it and show favorite_book_ll.
		list.performItemClick(null, 1, 1);
		Activity detail = Host.next(liked);
		click(detail, R.id.like_checkbox);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		detail.finish();
		resume(liked);
		assertEquals(0, rows(list));
		assertEquals(View.VISIBLE, liked.findViewById(R.id.favorite_book_ll).getVisibility());
	}

	@Test
	public void e5_lettersListAndReadOne() {
		Activity main = startMy(true);
		// The mail icon opens the letters list.
		click(main, R.id.email_img);
		Activity box = Host.next(main);
		ListView list = (ListView) box.findViewById(R.id.listView);
		assertEquals(3, rows(list));
		MessageInfo first = (MessageInfo) list.getItemAtPosition(1);
		assertEquals("还书提醒", first.getMeTitle());
		// Statue "0" is unread; after the detail opens, the store's letter 3 must hold "1".
		assertEquals("0", first.getStatue());
		list.performItemClick(null, 1, 1);
		Activity detail = Host.next(box);
		assertTrue(detail instanceof MessageDetail);
		assertEquals("还书提醒", text(detail, R.id.message_title));
		assertEquals("《时间简史》已逾期，请尽快到中关村阅读空间归还。", text(detail, R.id.content_textview));
		assertEquals("1", store.find("letters", "ID", 3).getString("Statue"));
	}

	@Test
	public void e5_pushOpensTheLibraryOfferAndStopsOnLogOut() throws Exception {
		// A push of Type 6 for library 101 is queued for card 10001 before the app starts.
		JSONObject push = new JSONObject(); // the library confirmed the reader's borrow order
		push.put("ID", 1);
		push.put("CardId", "10001");
		push.put("Type", 6);
		push.put("InLibraryId", 101);
		push.put("Content", "借阅成功");
		store.add("pushes", push);
		Activity main = startMy(true);
		Application app = RuntimeEnvironment.getApplication();
		// The service is built with the exact intent the app started, and create() starts its
		// polling.
		service = Robolectric.buildService(MessageService.class, messageService()).create();
		// The poll runs on its own thread, so the test waits up to 10 s, checking every 20 ms, for
		// it to start an activity.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Activity offer = Host.next(main);
		assertTrue(offer instanceof BorrowSuccessPreferential);
		assertTrue(Host.texts(offer).contains("借满五本送书签"));
		// One unread push: Common.unReadCount is 1 and the mail icon switches to
		// new_message_email.
		assertEquals(1, Common.unReadCount);
		ImageView mail = (ImageView) main.findViewById(R.id.email_img);
		assertEquals(R.drawable.new_message_email, shadowOf(mail.getDrawable()).getCreatedFromResId());

		// Logging out from the More tab must stop MessageService.
		click(main, R.id.main_more);
		click(main, R.id.more_exit_login_btn);
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void e5_pushStopsPollingWhenTheKeyIsNoLongerValid() throws Exception {
		startMain(true);
		store.find("users", "CardId", "10001").put("UserKey", "uk-newer"); // meanwhile logged in on another device
		service = Robolectric.buildService(MessageService.class, messageService()).create();
		// mThread is private; reflection reads the poll thread so the test can wait up to 5 s for
		// it to end after the key stops matching.
		Field f = MessageService.class.getDeclaredField("mThread");
		f.setAccessible(true);
		Thread poll = (Thread) f.get(service.get());
		poll.join(5000);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(poll.isAlive());
	}

	@Test
	public void e5_offlineThePollWaitsBetweenTries() throws Exception {
		startMain(true);
		// Port 0 lets the system pick a free loopback port; the thread below accepts each
		// connection and closes it at once, counting tries.
		try (ServerSocket dead = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			AtomicInteger tries = new AtomicInteger();
			new Thread(() -> {
				while (true) {
					try (Socket s = dead.accept()) {
						tries.incrementAndGet(); // and dropped at once, as with no network
					} catch (IOException e) {
						// Closing dead at the end of the try makes accept throw, which ends this
						// thread.
						return;
					}
				}
			}).start();
			// Points https.proxyPort at the socket's port.
			System.setProperty("https.proxyPort", String.valueOf(dead.getLocalPort()));
			service = Robolectric.buildService(MessageService.class, messageService()).create();
			Thread.sleep(2000);
			// At most 4 connections in 2 s means that on average at least half a second passes
			// between tries; a retry loop with no wait would exceed it.
			assertTrue(tries.get() + " tries", tries.get() <= 4);
		}
	}

	@Test
	public void e6_depositRecordsRechargeAndRefundGuide() {
		Activity main = startMy(true);
		// account opens the menu and taps the deposit-records row; that row is no longer shown
		// afterwards, so the menu closed.
		View records = account(main, R.id.deposit_details_lin);
		Activity cash = Host.next(main);
		ListView list = (ListView) cash.findViewById(R.id.cash_detai_listview);
		assertEquals(1, rows(list));
		assertTrue(Host.texts(cash).containsAll(List.of("￥100.00", "充值成功")));
		assertFalse(records.isShown());

		account(main, R.id.prepaiddeposit_lin);
		Activity pay = Host.next(main);
		click(pay, R.id.prepaid_submit_btn);
		// An empty amount is refused with a toast before any page opens.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.prepaid_amount_edit, "50");
		click(pay, R.id.prepaid_submit_btn);
		// A valid amount shows the payment page in a popup WebView with the amount as ￥50.00.
		PopupWindow page = shadowOf(app()).getLatestPopupWindow();
		assertTrue(page.isShowing());
		WebView web = (WebView) page.getContentView().findViewById(R.id.store_detail);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("支付金额：￥50.00"));
		// The store now holds a second deposit (index 1), still unpaid.
		assertEquals("未支付", store.where("deposits", "CardId", "10001").get(1).getString("PayStates"));
		resume(main);
		// Resuming main re-reads the balance, which stays at 100.00 because nothing was paid.
		assertEquals("账户余额：100.00元", text(main, R.id.my_account_count)); // nothing was paid

		account(main, R.id.refund_guide_lin);
		Activity guide = Host.next(main);
		assertTrue(guide instanceof AllWebView);
		assertEquals("退款说明", text(guide, R.id.title_text));
		WebView view = (WebView) guide.findViewById(R.id.all_webview);
		// The refund guide loads a page whose URL ends with the path below.
		assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/App_Wap/public/return.htm"));
	}

	// --- helpers ---

	/** The launcher with the saved role (reader) and, when logged in, the login LoginActivity saves; then the My tab. */
	private static Activity startMy(boolean loggedIn) {
		Activity main = startMain(loggedIn);
		// main_my switches MainActivity to the My tab.
		click(main, R.id.main_my);
		return main;
	}

	private static Activity startMain(boolean loggedIn) {
		// commit writes synchronously, so these values are saved before WelcomeActivity starts.
		prefs(BaseApp.PREFS_NAME).edit().putString("FIRST_INTO", "1").putInt("gotoForum", 1).putBoolean("isLoca", false).commit();
		// City and area are saved on every start; the card, key, name and library keys are added
		// only when logged in, so a logged-out start has no userKey.
		SharedPreferences.Editor login = prefs("login").edit().putString("cityName", "北京市").putString("areaId", "2801");
		if (loggedIn) {
			login.putString("cardId", "10001").putString("userKey", "uk-10001").putString("name", "dushu01").putString("employeeLibId", "0");
		}
		login.commit();
		// Host.follow goes from WelcomeActivity through the screens it starts to the last one,
		// which must be MainActivity.
		Activity main = Host.follow(Host.start(WelcomeActivity.class, null));
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/** The message service the app started (after the start's login check), as the system gets it. */
	private static Intent messageService() {
		// Searches every service the app started; the first MessageService intent is returned, and
		// none at all fails the test.
		for (Intent i : shadowOf(app()).getAllStartedServices()) {
			if (MessageService.class.getName().equals(i.getComponent().getClassName())) return i;
		}
		throw new AssertionError("MessageService not started");
	}

	private static Activity openProfile() {
		Activity main = startMy(true);
		click(main, R.id.rel_text);
		return Host.next(main);
	}

	/** Opens the account menu of the My tab and taps one of its rows; returns the row. */
	private static View account(Activity main, int row) {
		click(main, R.id.table_my_account);
		// The latest popup is the account menu the click just opened.
		View v = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(row);
		v.performClick();
		Host.settle();
		return v;
	}

	/** A book the reader liked earlier. */
	private void like(int bookId) {
		JSONObject f = new JSONObject();
		f.put("CardId", "10001");
		f.put("BookId", bookId);
		// CollectTime is fixed text; the lists under test do not depend on it.
		f.put("CollectTime", "2026-12-01 10:00");
		store.add("favorites", f);
	}

	private static int rows(ListView list) {
		// Header and footer rows are removed, e.g. a count of 12 with one header and one footer
		// gives 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the list's "load more" footer. */
	private static void loadMore(ListView list) {
		// The footer is the adapter's last position; getView with a null convertView builds a
		// fresh footer, and its first child is tapped.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		Host.settle();
	}

	/** Taps the city named in the picker's list. */
	private static void chooseCity(Activity picker, String name) {
		AdapterView<?> list = (AdapterView<?>) picker.findViewById(R.id.city_list_view);
		// Only City items are compared, so other entries are skipped; no match fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SelectCityLocationActivity.City && name.equals(((SelectCityLocationActivity.City) item).name)) {
				list.performItemClick(null, i, i);
				Host.settle();
				return;
			}
		}
		throw new AssertionError("no city " + name);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return app().getSharedPreferences(name, 0);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	/** As the system does when {@code done} has finished: {@code caller} gets its result and comes back to the front. */
	private static void back(Activity caller, Activity done) {
		// done must have called finish; caller is paused, receives done's result with done's own
		// intent as the request, and is resumed.
		assertTrue(done.isFinishing());
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(caller);
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		in.callActivityOnResume(caller);
		Host.settle();
	}

	/** The activity comes back to the front (the screen over it closed). */
	private static void resume(Activity a) {
		// Pause then resume runs the activity's onResume again, which the tests use to make a
		// screen reload.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		Host.settle();
	}
}

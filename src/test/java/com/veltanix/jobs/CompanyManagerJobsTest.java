/*
 * Drives the company manager's jobs end to end under Robolectric: each test starts at
 * WelcomeActivity, works real screens against TestServer, and then checks the toasts, dialogs,
 * list rows, next started activity and the records in TestServer's store. setUp resets TestServer,
 * the app's static flags and its preferences so each test begins like a new process, and main()
 * saves a manager login so the start goes straight to CompanyMainActivity. After every click the
 * helpers call Host.settle before anything is read, and Host.next gives the activity the last
 * action started. tearDown clears the system properties the scanner and map tests set, and fails
 * the test if TestServer lists any request sent in clear text.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.company.manager.activity.BorrowBookInputId;
import com.veltanix.company.manager.activity.BorrowingRecords;
import com.veltanix.company.manager.activity.BorrowingRecordsDetail;
import com.veltanix.company.manager.activity.CompanyChangeAdressActivity;
import com.veltanix.company.manager.activity.CompanyChangeOpeningTimeActivity;
import com.veltanix.company.manager.activity.CompanyLibraryBooksActivity;
import com.veltanix.company.manager.activity.CompanyLoginActivity;
import com.veltanix.company.manager.activity.CompanyMainActivity;
import com.veltanix.company.manager.activity.LogoInfo;
import com.veltanix.company.manager.activity.NewHelpCatalog;
import com.veltanix.company.manager.activity.RecommendBookDetailActivity;
import com.veltanix.company.manager.activity.RecommendBookGroupList;
import com.veltanix.company.manager.activity.RecommendBookList;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.side.LibActivity;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.WorkbenchBookDetails;
import com.veltanix.workbench.fragment.ExchangeBookActivity;
import com.veltanix.workbench.fragment.MailBoxListFragment;
import com.veltanix.workbench.fragment.ShowWindowListActivity;
import com.veltanix.workbench.more.AboutInLib;
import com.veltanix.workbench.more.CitySpaceMap;
import com.veltanix.workbench.more.WorkChangePwd;
import com.veltanix.workbench.scan.BorrowBook;
import com.veltanix.workbench.scan.CirculateScan;
import com.veltanix.workbench.scan.ReturnBook;

import kankan.wheel.widget.WheelView;

/** Jobs K1–K8: the company manager, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scanner decodes real pixels
public class CompanyManagerJobsTest {

	/**
	 * Holds the barcode picture written by camera().
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void setUp() {
		TestServer.reset();
		// Called first so the application exists before BaseApp.sp is used below.
		RuntimeEnvironment.getApplication();
		// a fresh process: the app's statics as they start
		WorkBenchLogic.mApp = null;
		WorkbenchUtiles.RELOGIN = false;
		WorkbenchUtiles.NEEDTOREFRESH = false;
		CompanyMainActivity.haveUnreadMail = false;
		BaseApp.LOGINFLAG = 0;
		BaseApp.sp.edit().putString("FIRST_INTO", "1").putBoolean("isLoca", false).commit();
		// The "login" preferences get a city name and area id before any screen opens.
		login().edit().putString("cityName", "北京市").putString("areaId", "2801").commit();
		// Gives every media source a length of 200 ms with no preparation delay, so the scanner's
		// sound can play under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the scanner's beep
	}

	@After
	public void tearDown() {
		// These properties are set by camera() and the address steps of k7; clearing them keeps
		// one test's picture or location out of the next.
		for (String k : new String[] {"scan.image", "location.city", "location.addr"}) System.clearProperty(k);
		// Fails the test if TestServer recorded any API request sent in clear text.
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	@Test
	public void k1_managerLogsInFromTheEmployeeLoginAndTheHomeOpensEachTile() {
		// Starting at 3 shows that failed logins leave gotoForum alone and only the successful one
		// sets it to 4.
		BaseApp.sp.edit().putInt("gotoForum", 3).commit();
		// With no saved manager login the start ends on the employee login screen.
		Activity employee = Host.follow(Host.start(WelcomeActivity.class, null));
		assertTrue(String.valueOf(employee), employee instanceof EmployeeLogin);
		employee.findViewById(R.id.work_branch_login).performClick();
		CompanyLoginActivity login = (CompanyLoginActivity) Host.next(employee);

		// A wrong password and an account that is not a company manager each show the server's
		// message and stay on the login screen.
		signIn(login, "qiyeguanli01", "000000");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		signIn(login, "guanli01", "123456");
		assertEquals("该账号不是企业馆管理员账号", ShadowToast.getTextOfLatestToast());
		assertEquals(3, BaseApp.sp.getInt("gotoForum", 0));

		signIn(login, "qiyeguanli01", "123456");
		CompanyMainActivity main = (CompanyMainActivity) Host.next(login);
		assertEquals(4, BaseApp.sp.getInt("gotoForum", 0));
		// A successful login saves the manager id, library id and library name in the "login"
		// preferences.
		assertEquals(202, login().getInt("managerId", 0));
		assertEquals(105, login().getInt("inLibraryId", 0));
		assertEquals("青柠科技企业图书馆", login().getString("InLibraryName", null));
		List<String> texts = Host.texts(main);
		assertTrue(texts.toString(), texts.containsAll(List.of("青柠科技企业图书馆企业馆工作台", "青柠科技企业图书馆", "图书管理员qiyeguanli01，欢迎你", "2张")));
		assertTrue(CompanyMainActivity.haveUnreadMail); // the manager's one unread console message

		// Parallel arrays: tile i must open screens[i]; each click is read with Host.next from the
		// main screen, and a screen that finishes itself while opening fails the check.
		int[] tiles = {R.id.logo, R.id.cover, R.id.title_right_image, R.id.workbenchcompany_librarybook,
				R.id.workbenchcompany_companyactivity, R.id.workbenchcompany_applychangebook, R.id.workbenchcompany_recommendbook,
				R.id.workbenchcompany_borrowedrecord, R.id.workbenchcompany_newhelp, R.id.borrow_book, R.id.return_book};
		Class<?>[] screens = {LogoInfo.class, ShowWindowListActivity.class, MailBoxListFragment.class, CompanyLibraryBooksActivity.class,
				LibActivity.class, ExchangeBookActivity.class, RecommendBookList.class, BorrowingRecords.class, NewHelpCatalog.class,
				BorrowBookInputId.class, CirculateScan.class};
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			Activity screen = Host.next(main);
			assertEquals(screens[i], screen.getClass());
			assertFalse(screens[i].getName(), screen.isFinishing());
		}
	}

	@Test
	public void k2_lendsScannedBooksToAnEmployee() {
		CompanyMainActivity main = main();
		main.findViewById(R.id.borrow_book).performClick();
		Activity input = Host.next(main);
		// A card number that is not 9 digits, then a card that is not active: each shows its
		// message and no screen opens, which assertNoScan checks.
		assertNoScan(input, "10002");
		assertEquals("读者卡号应为9位数字", ShadowToast.getTextOfLatestToast());
		assertNoScan(input, "000010021");
		assertEquals("该读者账号尚未激活，不能借书", ShadowToast.getTextOfLatestToast());
		CirculateScan scan = (CirculateScan) enterCard(input, "000010002");
		assertEquals(4, scan.getIntent().getIntExtra("CanBorrowCount", 0)); // 5 at most, one book already lent

		// A copy that is already lent is refused; a free copy is accepted and the dialog reports 3
		// loans left (4 minus 1).
		type(scan, "105000002");
		assertEquals("该图书已借出", ShadowToast.getTextOfLatestToast());
		type(scan, "105000001");
		assertEquals("扫描成功，还可以借阅3本图书，下一步操作", dialogMessage());
		button(DialogInterface.BUTTON_POSITIVE); // continue scanning
		type(scan, "105000003");
		button(DialogInterface.BUTTON_NEGATIVE); // next step
		BorrowBook confirm = (BorrowBook) Host.next(scan);
		List<String> texts = Host.texts(confirm);
		// The confirm screen lists both scanned books, and the due date is today plus the 30 days
		// shown.
		assertTrue(texts.toString(), texts.containsAll(List.of("10002", "王芳**女", "青柠科技企业图书馆", "30天", "三体", "时间简史")));
		assertTrue(texts.toString(), texts.contains("到期日期：" + java.time.LocalDate.now().plusDays(30)));

		confirm.findViewById(R.id.borrow_confirm_btn).performClick();
		Host.settle();
		assertEquals("借书成功", ShadowToast.getTextOfLatestToast());
		List<String> held = new ArrayList<String>();
		// The borrows stored for card 10002, in order: the loan made before the test, then the two
		// new ones.
		for (JSONObject b : TestServer.store().where("borrows", "CardId", "10002")) held.add(b.getString("BookCode"));
		assertEquals(List.of("105000002", "105000001", "105000003"), held);
		// State 1 marks the copy as lent; k3 shows it back at 0 after a return.
		assertEquals(1, TestServer.store().find("copies", "BookCode", "105000003").getIntValue("State"));
	}

	@Test
	public void k3_takesBackAScannedBook() throws Exception {
		CompanyMainActivity main = main();
		main.findViewById(R.id.return_book).performClick();
		CirculateScan scan = (CirculateScan) Host.next(main);
		// Here the code reaches the scanner as a camera picture rather than typed, and the return
		// screen opens.
		ReturnBook detail = (ReturnBook) camera(scan, "105000002");
		System.clearProperty("scan.image"); // the book leaves the camera
		List<String> texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.containsAll(List.of("明朝那些事儿", "当年明月", "中国海关出版社", "10002", "王芳**女")));
		detail.findViewById(R.id.btn_return_ok).performClick();
		Host.settle();
		assertEquals("还书成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// The loan gets state 2 and its copy goes back to state 0.
		assertEquals(2, TestServer.store().find("borrows", "BorrowId", 4).getIntValue("State"));
		assertEquals(0, TestServer.store().find("copies", "BookCode", "105000002").getIntValue("State"));

		// A 7-digit code is refused before any lookup of the book; the copy just returned is then
		// reported as not lent.
		type(scan, "1050000");
		assertEquals("图书条码无效，应为9位", ShadowToast.getTextOfLatestToast());
		type(scan, "105000002");
		assertEquals("该图书未借出", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void k4_libraryBooksByClassAndSearchOpenTheCompanyBookDetail() {
		CompanyMainActivity main = main();
		main.findViewById(R.id.workbenchcompany_librarybook).performClick();
		CompanyLibraryBooksActivity books = (CompanyLibraryBooksActivity) Host.next(main);
		// The title is the library name followed by a fixed suffix.
		assertEquals("青柠科技企业图书馆企业馆藏书", text(books, R.id.title_text));
		ListView list = (ListView) books.findViewById(R.id.listView);
		assertEquals(List.of("三体", "明朝那些事儿", "时间简史", "十万个为什么"), names(list));
		ViewGroup tabs = (ViewGroup) books.findViewById(R.id.workbenchcompany_booktypescrollview);
		// The class tabs are found by their label; the 科技 class leaves one book.
		tab(tabs, "科技").performClick();
		Host.settle();
		assertEquals(List.of("时间简史"), names(list));

		// Back on all classes, a search by author leaves one book.
		tab(tabs, "全部").performClick();
		((EditText) books.findViewById(R.id.search)).setText("刘慈欣");
		books.findViewById(R.id.searchbook).performClick();
		Host.settle();
		assertEquals(List.of("三体"), names(list));

		// Positions count header rows, and position 1 opens the one book the search left.
		list.performItemClick(null, 1, 0);
		WorkbenchBookDetails detail = (WorkbenchBookDetails) Host.next(books);
		assertTrue(Host.texts(detail).containsAll(List.of("企业馆图书详情", "三体", "刘慈欣", "重庆出版社")));
	}

	@Test
	public void k5_recommendationsByClassDownToTheBookAndItsLink() {
		CompanyMainActivity main = main();
		main.findViewById(R.id.workbenchcompany_recommendbook).performClick();
		RecommendBookList groups = (RecommendBookList) Host.next(main);
		List<String> rows = rowTexts((ListView) groups.findViewById(R.id.workbenchcompany_recommendbook_listView));
		// rowTexts flattens each group row, so group names, their counts and their book titles all
		// land in one list.
		assertTrue(rows.toString(), rows.containsAll(List.of("文学推荐", "共2本", "三体", "活着", "科技推荐", "共1本", "时间简史")));

		((ListView) groups.findViewById(R.id.workbenchcompany_recommendbook_listView)).performItemClick(null, 1, 0);
		RecommendBookGroupList group = (RecommendBookGroupList) Host.next(groups);
		assertEquals("文学推荐", text(group, R.id.title_text));
		ListView list = (ListView) group.findViewById(R.id.workbenchcompany_recommendbook_listView);
		assertTrue(rowTexts(list).contains("推荐理由：平实的文字里有面对困境的力量。"));

		list.performItemClick(null, 1, 0);
		RecommendBookDetailActivity detail = (RecommendBookDetailActivity) Host.next(group);
		assertTrue(Host.texts(detail).containsAll(List.of("三体", "刘慈欣", "重庆出版社", "赵经理", "想象力与工程师思维的结合，适合技术团队共读。")));
		// The link starts AllWebView with the book's address in the "url" extra; the intent is
		// read from the shadow without opening the screen.
		detail.findViewById(R.id.link).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(AllWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.reader-service.example/book/3.html", web.getStringExtra("url"));
	}

	@Test
	public void k6_borrowingRecordsSearchAndOneEmployeesBooks() {
		CompanyMainActivity main = main();
		main.findViewById(R.id.workbenchcompany_borrowedrecord).performClick();
		BorrowingRecords records = (BorrowingRecords) Host.next(main);
		ListView list = (ListView) records.findViewById(R.id.listView);
		// One employee's row, flattened: login name with name, card, last borrowing and book
		// count.
		assertEquals(List.of("yuangong01王芳", "10002", "最后一次借书：2026-12-01", "1本"), rowTexts(list));

		search(records, "没有这个人");
		// A search with no match leaves a single row with the empty-list text.
		assertEquals(List.of("暂无记录"), rowTexts(list));
		search(records, "王芳");
		assertEquals("10002", rowTexts(list).get(1));

		list.performItemClick(null, 1, 0);
		BorrowingRecordsDetail detail = (BorrowingRecordsDetail) Host.next(records);
		assertEquals("(王芳)借阅记录详情", text(detail, R.id.title_text));
		ListView books = (ListView) detail.findViewById(R.id.listView);
		assertTrue(rowTexts(books).containsAll(List.of("明朝那些事儿", "当年明月", "所在馆：青柠科技企业图书馆企业馆", "借阅时间：2026-12-01")));
		books.performItemClick(null, 1, 0);
		assertTrue(Host.texts(Host.next(detail)).contains("明朝那些事儿"));
	}

	@Test
	public void k7_basicInfoEditsShowOnTheInfoPage() throws Exception {
		CompanyMainActivity main = main();
		main.findViewById(R.id.logo).performClick();
		LogoInfo info = (LogoInfo) Host.next(main);
		// The info page shows the phone with its area code, the address as the area path joined to
		// the detail with '_', and the opening hours as a range.
		assertEquals("010-82001005", text(info, R.id.store_tel));
		assertEquals("北京市-北京市-市辖区-海淀区_上地十街10号", text(info, R.id.adress));
		assertEquals("09:00 - 18:00", text(info, R.id.time));

		// logo: from the album
		info.findViewById(R.id.layout_logo).performClick();
		// Item 1 of the logo dialog takes the picture from the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A 40x40 PNG written under a .jpg name in the external Pictures folder, then a RESULT_OK
		// fed back as if the album had answered.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Pictures/logo.jpg"))) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK, new Intent());
		Host.settle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// After the upload the library's stored logo path lies under its own id, 105.
		assertTrue(TestServer.store().find("libraries", "InLibraryId", 105).getString("LibraryLogo").startsWith("/images/library/105/"));

		// phone
		info.findViewById(R.id.layout_store_tel).performClick();
		Activity tel = Host.next(info);
		((EditText) tel.findViewById(R.id.edittext_workbench_changephone_phone)).setText("82009999");
		tel.findViewById(R.id.button_workbench_changephone).performClick();
		Host.settle();
		assertTrue(tel.isFinishing());
		back(info);
		assertEquals("010-82009999", text(info, R.id.store_tel));

		// address: the area wheel, then the detail picked on the map
		info.findViewById(R.id.layout_adress).performClick();
		CompanyChangeAdressActivity address = (CompanyChangeAdressActivity) Host.next(info);
		assertEquals("上地十街10号", text(address, R.id.detailedaddress));
		WheelView areas = (WheelView) address.findViewById(R.id.wheel_area);
		// Turns the area wheel one item at a time until the shown area ends with the wanted
		// district.
		for (int i = 0; !text(address, R.id.area).endsWith("朝阳区"); i++) areas.setCurrentItem(i);
		// Set as the map's location just before the map opens; tearDown clears them.
		System.setProperty("location.city", "北京市");
		System.setProperty("location.addr", "北京市望京街5号");
		address.findViewById(R.id.workbench_maplocation).performClick();
		CitySpaceMap map = (CitySpaceMap) Host.next(address);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_UP at (20, 20) on the map view counts as a tap on the map.
		map.findViewById(R.id.city_space_mapview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 20, 0));
		Host.settle();
		map.findViewById(R.id.city_space_ok).performClick();
		// Robolectric does not pass a finished activity's result back by itself, so the map's
		// result code and intent are handed to the address screen here.
		shadowOf(address).receiveResult(new Intent(address, CitySpaceMap.class), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The picked address loses its city prefix: 北京市望京街5号 becomes 望京街5号.
		assertEquals("望京街5号", text(address, R.id.detailedaddress));
		address.findViewById(R.id.title_right_button).performClick();
		Host.settle();
		assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
		back(info);
		assertEquals("北京市-北京市-市辖区-朝阳区_望京街5号", text(info, R.id.adress));

		// address: only the area changes, the detail stays
		info.findViewById(R.id.layout_adress).performClick();
		address = (CompanyChangeAdressActivity) Host.next(info);
		areas = (WheelView) address.findViewById(R.id.wheel_area);
		// Only the district changes this time; the saved detail must stay as it was.
		for (int i = 0; !text(address, R.id.area).endsWith("海淀区"); i++) areas.setCurrentItem(i);
		address.findViewById(R.id.title_right_button).performClick();
		Host.settle();
		assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
		back(info);
		assertEquals("北京市-北京市-市辖区-海淀区_望京街5号", text(info, R.id.adress));

		// opening time
		info.findViewById(R.id.layout_time).performClick();
		CompanyChangeOpeningTimeActivity time = (CompanyChangeOpeningTimeActivity) Host.next(info);
		assertEquals("开放时间", text(time, R.id.title_text));
		time.findViewById(R.id.workbenchcompany_starttime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Only the start time changes; the end stays 18:00 and the page shows the hours
		// zero-padded.
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		time.findViewById(R.id.button_workbench_changephone).performClick();
		Host.settle();
		assertTrue(time.isFinishing());
		back(info);
		assertEquals("08:30 - 18:00", text(info, R.id.time));
	}

	@Test
	public void k8_helpPagesAndTheMoreTabChangePasswordUpdateShareLogOut() {
		CompanyMainActivity main = main();
		main.findViewById(R.id.workbenchcompany_newhelp).performClick();
		NewHelpCatalog help = (NewHelpCatalog) Host.next(main);
		assertEquals("企业馆工作台帮助", text(help, R.id.title_text));
		help.findViewById(R.id.workbench_newhelp_1).performClick();
		AboutInLib page = (AboutInLib) Host.next(help);
		assertEquals("管理员借书帮助", text(page, R.id.title_text));
		// The help page loads its fixed address into the WebView.
		assertEquals("http://www.library-app.example/App_Wap/qiye/borrowBook_Admin.htm",
				shadowOf((WebView) page.findViewById(R.id.about_in_lib_wv)).getLastLoadedUrl());

		main.findViewById(R.id.workbenchcompany_more).performClick();
		Host.settle();
		main.findViewById(R.id.version_update).performClick();
		Host.settle();
		// The version check shows workbench_string74, and its dialog is dismissed with the
		// negative button.
		assertTrue(Host.texts(main).contains(main.getString(R.string.workbench_string74)));
		button(DialogInterface.BUTTON_NEGATIVE);
		main.findViewById(R.id.tell_friends).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		// Choosing a share target closes the share popup.
		share.getContentView().findViewById(R.id.weixin_btn).performClick();
		assertFalse(share.isShowing());

		main.findViewById(R.id.change_pwd_btn).performClick();
		WorkChangePwd change = (WorkChangePwd) Host.next(main);
		((EditText) change.findViewById(R.id.old_pwd)).setText("123456");
		((EditText) change.findViewById(R.id.new_pwd)).setText("654321");
		((EditText) change.findViewById(R.id.pwd_one_more)).setText("654321");
		change.findViewById(R.id.change_btn).performClick();
		Host.settle();
		// The new password is written to the manager's stored record.
		assertEquals("654321", TestServer.store().find("managers", "ManagerId", 202).getString("Password"));
		// After the change the app goes to the login screen with the manager's name already filled
		// in, and the new password logs in.
		CompanyLoginActivity login = (CompanyLoginActivity) Host.follow(change);
		assertEquals("qiyeguanli01", text(login, R.id.name));
		signIn(login, "qiyeguanli01", "654321");
		main = (CompanyMainActivity) Host.next(login);

		main.findViewById(R.id.workbenchcompany_more).performClick();
		Host.settle();
		main.findViewById(R.id.exit_workbench_btn).performClick();
		assertTrue(Host.next(main) instanceof CompanyLoginActivity);
		// Logging out resets the saved manager key to "0", so the next start ends on the employee
		// login again.
		assertEquals("0", login().getString("managerKey", null));
		assertTrue(Host.follow(Host.start(WelcomeActivity.class, null)) instanceof EmployeeLogin);
	}

	@Test
	public void expiredKeySendsTheManagerBackToLogIn() {
		CompanyMainActivity main = main();
		// A new key on the server makes the app's saved "mk-202" out of date, as another login
		// would.
		TestServer.store().find("managers", "ManagerId", 202).put("ManagerKey", "mk-new"); // a login elsewhere
		main.findViewById(R.id.workbenchcompany_borrowedrecord).performClick();
		Activity screen = Host.follow(main);
		assertTrue(String.valueOf(screen), screen instanceof CompanyLoginActivity);
		// The expired key sends the manager to the login screen and resets the saved key to "0".
		assertEquals("0", login().getString("managerKey", null));
	}

	/** The company manager saved by an earlier login (as CompanyLoginActivity saves one): the start goes straight to the desk. */
	private static CompanyMainActivity main() {
		// The saved login with loginflag 2, together with gotoForum 4, leads the start to the
		// manager's desk, which the assertion checks.
		login().edit().putString("companyManagerName", "qiyeguanli01").putString("InLibraryName", "青柠科技企业图书馆")
				.putInt("managerId", 202).putInt("inLibraryId", 105).putString("managerKey", "mk-202").putInt("loginflag", 2).commit();
		BaseApp.sp.edit().putInt("gotoForum", 4).commit();
		Activity screen = Host.follow(Host.start(WelcomeActivity.class, null));
		assertTrue(String.valueOf(screen), screen instanceof CompanyMainActivity);
		return (CompanyMainActivity) screen;
	}

	private static SharedPreferences login() {
		// Mode 0 is MODE_PRIVATE, the preferences file the app's login screens use.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
	}

	private static void signIn(CompanyLoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.name)).setText(name);
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		Host.settle();
	}

	/** Types the employee's card number and submits; the screen that opens. */
	private static Activity enterCard(Activity input, String id) {
		((EditText) input.findViewById(R.id.workbench_inputcardid)).setText(id);
		input.findViewById(R.id.workbench_submit).performClick();
		Host.settle();
		// Returns the activity the submit started, or null when the screen refused the card.
		return Host.next(input);
	}

	private static void assertNoScan(Activity input, String id) {
		assertEquals(null, enterCard(input, id));
	}

	/** A code typed into the scanner, as the keyboard's done key sends it. */
	private static void type(Activity scan, String code) {
		EditText edit = (EditText) scan.findViewById(R.id.circulate_hand_edit);
		edit.setText(code);
		// The done action goes to the field's editor action listener, as the keyboard's done key
		// would send it.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Host.settle();
	}

	/** The camera sees a printed code: its surface comes up and frames arrive; the screen that opens. */
	private Activity camera(Activity scan, String text) throws Exception {
		// A CODE_128 picture of the text, 400x240, painted black and white pixel by pixel and
		// saved as a PNG whose path goes into scan.image.
		BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 240);
		Bitmap image = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) image.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		}
		File file = dir.newFile("code.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("scan.image", file.getPath());
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.circulate_preview_view);
		SurfaceHolder holder = preview.getHolder();
		// Calling surfaceCreated on each registered callback brings up the preview as a real
		// surface would.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
		// Settles for up to 20 seconds of wall time, stopping as soon as the scanner starts an
		// activity.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && shadowOf(scan).peekNextStartedActivity() == null;) Host.settle();
		return Host.next(scan);
	}

	private static String dialogMessage() {
		// The message of the latest alert dialog, as shown.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	private static void button(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		Host.settle();
	}

	private static void search(Activity screen, String keyword) {
		((EditText) screen.findViewById(R.id.search)).setText(keyword);
		screen.findViewById(R.id.searchbook).performClick();
		Host.settle();
	}

	/** The user is back on this activity (the one above it finished): it stops, restarts and resumes as the system does. */
	private static void back(Activity activity) {
		// Pause, stop, restart, start and resume, in the order the system uses when the user comes
		// back to a stopped activity.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnStop(activity);
		instrumentation.callActivityOnRestart(activity);
		instrumentation.callActivityOnStart(activity);
		instrumentation.callActivityOnResume(activity);
		Host.settle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View tab(ViewGroup tabs, String name) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View v = tabs.getChildAt(i);
			if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) return v;
		}
		// A missing label fails the test with the name that was looked for.
		throw new AssertionError("no tab " + name);
	}

	/** The book names of the list's data rows. */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Headers and footers are skipped; getView with no view to reuse builds each row, so rows
		// off the screen are read too.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.workbenchcompany_bookname)).getText().toString());
		}
		return out;
	}

	/** The shown texts of the list's data rows as its adapter makes them (rows off the screen too). */
	private static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Depth first; a view that is not visible is skipped together with its children, and empty
		// texts are left out.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}
}

/*
 * Runs the library manager's desk jobs from WelcomeActivity under Robolectric. These cover login
 * from the reader side, the dashboard's counts and tiles, library info edits, the collection, the
 * mailbox, the password change, feedback and logout. home() saves a manager into the login
 * preferences and sets gotoForum to 2 before each start, so the app opens the dashboard; the login
 * test starts without a saved manager. Screens are driven through Host and checked against
 * TestServer's store. Helpers replay a return to an activity, pull to refresh with touch events,
 * wait for AsyncTask work, and read list rows through their adapters. tearDown fails a test whose
 * requests went out in clear.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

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
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.company.manager.activity.CompanyChangeAdressActivity;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.side.LibrariesHaveThisBook;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.WorkbenchBookDetails;
import com.veltanix.workbench.fragment.CollectBookActivity;
import com.veltanix.workbench.fragment.ExchangeBookActivity;
import com.veltanix.workbench.fragment.InLibraryActivitiesActivity;
import com.veltanix.workbench.fragment.LibraryInfoActivity;
import com.veltanix.workbench.fragment.MailBoxDetailFragment;
import com.veltanix.workbench.fragment.MailBoxListFragment;
import com.veltanix.workbench.fragment.ShowWindowListActivity;
import com.veltanix.workbench.entity.MailBoxEntity;
import com.veltanix.workbench.main.HomeActivity;
import com.veltanix.workbench.main.LoginActivity;
import com.veltanix.workbench.more.AboutInLib;
import com.veltanix.workbench.more.CitySpaceMap;
import com.veltanix.workbench.more.WorkChangePwd;

import kankan.wheel.widget.WheelView;

/** Jobs H1–H6: the library manager's desk, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ManagerDeskJobsTest {

	@Before
	public void setUp() {
		// The store is reset and the statics set back before any screen starts, so each test sees
		// the same data and flags.
		TestServer.reset();
		// a fresh process: the app's statics as they start
		WorkbenchUtiles.RELOGIN = false;
		WorkbenchUtiles.NEEDTOREFRESH = false;
		HomeActivity.haveUnreadMail = false;
		LibraryInfoActivity.needToRefresh = false;
		BaseApp.sp.edit().putString("FIRST_INTO", "1").putBoolean("isLoca", false).commit();
		// City name and area id are seeded into the login preferences for the screens that read
		// them.
		login().edit().putString("cityName", "北京市").putString("areaId", "2801").commit();
	}

	@After
	public void tearDown() {
		// The map test sets these JVM-wide properties, so they are cleared to keep them out of the
		// next test.
		System.clearProperty("location.city");
		System.clearProperty("location.addr");
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	@Test
	public void h1_managerLogsInFromTheMoreTab() {
		// With gotoForum 1 and no saved manager, the start opens the reader side, where the More
		// tab offers the manager login.
		BaseApp.sp.edit().putInt("gotoForum", 1).commit();
		Activity main = Host.follow(Host.start(WelcomeActivity.class, null));
		main.findViewById(R.id.main_more).performClick();
		Host.settle();
		main.findViewById(R.id.more_in_lib_login).performClick();
		LoginActivity login = (LoginActivity) Host.next(main);

		login.findViewById(R.id.login).performClick();
		// The empty account is refused before any request is made.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		signIn(login, "guanli01", "000000");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A company manager's account is refused with workbench_string90, and gotoForum stays at
		// 1.
		signIn(login, "qiyeguanli01", "123456");
		assertEquals(login.getString(R.string.workbench_string90), ShadowToast.getTextOfLatestToast());
		assertEquals(1, BaseApp.sp.getInt("gotoForum", 0));

		// A library manager's login opens the dashboard, sets gotoForum to 2, and saves the id,
		// library, key and library name.
		signIn(login, "guanli01", "123456");
		HomeActivity home = (HomeActivity) Host.next(login);
		assertEquals(2, BaseApp.sp.getInt("gotoForum", 0));
		assertEquals(201, login().getInt("managerId", 0));
		assertEquals(101, login().getInt("inLibraryId", 0));
		// The saved key must match the one the store holds for manager 201.
		assertEquals(TestServer.store().find("managers", "ManagerId", 201).getString("ManagerKey"), login().getString("managerKey", null));
		assertEquals("三里屯邻里书屋", login().getString("InLibraryName", null));
		assertTrue(Host.texts(home).contains("三里屯邻里书屋"));
		assertTrue(Host.texts(home).contains("图书管理员guanli01，欢迎你"));
	}

	@Test
	public void h2_dashboardShowsCountsAndBadgeRefreshesAndOpensEachTile() {
		HomeActivity home = home();
		assertEquals("三里屯邻里书屋", text(home, R.id.wb_inlibrary_name));
		// The counts come from the store: 5 copies, 2 activities and 2 pictures; the unread mail
		// gives the new-message badge.
		assertEquals("5", text(home, R.id.collect_book_count));
		assertEquals("2", text(home, R.id.activity_count));
		assertEquals("2张", text(home, R.id.pic_count));
		assertEquals(R.drawable.new_message_bg, shadowOf(((ImageView) home.findViewById(R.id.title_right_image)).getDrawable()).getCreatedFromResId());

		// A sixth copy added to the store shows only after a pull on the refresh view.
		TestServer.store().add("copies", JSONObject.parseObject("{\"BookCode\":\"101000006\",\"BookId\":9,\"InLibraryId\":101,\"State\":0}"));
		pull(home.findViewById(R.id.refresh_view));
		assertEquals("6", text(home, R.id.collect_book_count));

		int[] tiles = {R.id.logo, R.id.layout_collect_book, R.id.layout_activity, R.id.cover, R.id.title_right_image,
				R.id.layout_help, R.id.layout_exchange_book};
		Class<?>[] screens = {LibraryInfoActivity.class, CollectBookActivity.class, InLibraryActivitiesActivity.class,
				ShowWindowListActivity.class, MailBoxListFragment.class, AboutInLib.class, ExchangeBookActivity.class};
		// getNextStartedActivity removes the intent it returns, so each tile is checked against
		// the intent its own click started.
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		// the dismissed help card stays dismissed at the next start
		home.findViewById(R.id.close).performClick();
		// Dismissal persists, so a fresh start also keeps the help card invisible.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.layout_help).getVisibility());
		HomeActivity again = (HomeActivity) Host.follow(Host.start(WelcomeActivity.class, null));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.layout_help).getVisibility());
	}

	@Test
	public void h3_libraryInfoEditsShowOnTheInfoPageAndTheDashboard() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.logo).performClick();
		LibraryInfoActivity info = (LibraryInfoActivity) Host.next(home);
		assertEquals("010-65001001", text(info, R.id.store_tel));

		// Each edit opens the row's screen, saves, and replays the return to the info page, which
		// must then show the new value.
		edit(info, R.id.layout_store_name, R.id.edittext_workbench_changename, "三里屯共享书屋", R.id.button_workbench_changename);
		assertEquals("三里屯共享书屋", text(info, R.id.store_name));
		// The number is entered without its prefix, and the page shows it with the same prefix as
		// before.
		edit(info, R.id.layout_store_tel, R.id.edittext_workbench_changephone_phone, "65009999", R.id.button_workbench_changephone);
		assertEquals("010-65009999", text(info, R.id.store_tel));
		edit(info, R.id.layout_store_brief, R.id.edittext_workbench_changeintro, "周末有科幻读书会。", R.id.button_workbench_changeintro);
		assertEquals("周末有科幻读书会。", text(info, R.id.store_brief));

		// logo: from the album
		info.findViewById(R.id.layout_logo).performClick();
		// Item 1 of the logo dialog picks from the album. A 40 by 40 PNG is written at the path,
		// then an OK result with an empty intent is delivered.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File picked = new File(Environment.getExternalStorageDirectory(), "Pictures/logo.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK, new Intent());
		// Scaling and sending the picture run on AsyncTask's pool, so settleTasks waits for that
		// work too.
		settleTasks();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(TestServer.store().find("libraries", "InLibraryId", 101).getString("LibraryLogo").startsWith("/images/library/101/"));

		// address: the area wheel, then the detail picked on the map
		info.findViewById(R.id.layout_store_location).performClick();
		CompanyChangeAdressActivity address = (CompanyChangeAdressActivity) Host.next(info);
		assertEquals("北京市-北京市-市辖区-朝阳区", text(address, R.id.area));
		WheelView areas = (WheelView) address.findViewById(R.id.wheel_area);
		// Steps the area wheel item by item until the area text ends with the wanted district.
		for (int i = 0; !text(address, R.id.area).endsWith("海淀区"); i++) areas.setCurrentItem(i);
		assertEquals("北京市北京市海淀区", text(address, R.id.area));
		// The map's city and address are supplied through system properties, which tearDown
		// clears.
		System.setProperty("location.city", "北京市");
		System.setProperty("location.addr", "北京市中关村大街27号");
		address.findViewById(R.id.workbench_maplocation).performClick();
		CitySpaceMap map = (CitySpaceMap) Host.next(address);
		View mapView = map.findViewById(R.id.city_space_mapview);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_UP on the map view acts as the tap that picks the spot.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 20, 0));
		Host.settle();
		map.findViewById(R.id.city_space_ok).performClick();
		// The map's result code and intent are handed back to the address screen by hand, as the
		// system does when an activity finishes.
		shadowOf(address).receiveResult(new Intent(address, CitySpaceMap.class), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The detail field keeps only the part of the address after the city.
		assertEquals("中关村大街27号", text(address, R.id.detailedaddress));
		address.findViewById(R.id.title_right_button).performClick();
		Host.settle();
		back(info);
		// The info page joins the area and the detail with an underscore, and the store's AreaId
		// becomes the chosen district's id.
		assertEquals("北京市-北京市-市辖区-海淀区_中关村大街27号", text(info, R.id.store_location));
		assertEquals(280106, TestServer.store().find("libraries", "InLibraryId", 101).getIntValue("AreaId"));

		// The dashboard shows the new name only after a pull refresh.
		pull(home.findViewById(R.id.refresh_view));
		assertEquals("三里屯共享书屋", text(home, R.id.wb_inlibrary_name));
	}

	@Test
	public void h4_collectionListSearchAndBookDetail() {
		HomeActivity home = home();
		home.findViewById(R.id.layout_collect_book).performClick();
		CollectBookActivity books = (CollectBookActivity) Host.next(home);
		assertEquals("三里屯邻里书屋的馆藏图书", text(books, R.id.title_text));
		ListView list = (ListView) books.findViewById(R.id.listView);
		// rows leaves out the header and footer, so 4 is the number of books.
		assertEquals(4, rows(list));
		assertEquals(List.of("活着", "三体", "明朝那些事儿", "小王子"), names(list, R.id.collect_book_name));

		books.findViewById(R.id.searchbook).performClick();
		// An empty search is refused with a toast.
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) books.findViewById(R.id.search)).setText("刘慈欣");
		books.findViewById(R.id.searchbook).performClick();
		Host.settle();
		// A search by author narrows the same ListView to one book.
		assertEquals(List.of("三体"), names(list, R.id.collect_book_name));

		// Position 1 counts the header row, so it opens the first data row.
		list.performItemClick(null, 1, 0);
		WorkbenchBookDetails detail = (WorkbenchBookDetails) Host.next(books);
		assertTrue(Host.texts(detail).containsAll(List.of("三体", "刘慈欣", "重庆出版社")));
		detail.findViewById(R.id.goto_borrow).performClick();
		LibrariesHaveThisBook holders = (LibrariesHaveThisBook) Host.next(detail);
		assertTrue(rowTexts((ListView) holders.findViewById(R.id.have_book_listvisw)).contains("三里屯邻里书屋"));
	}

	@Test
	public void h5_mailboxReadsAMessageAndTheBadgeDrops() {
		HomeActivity home = home();
		home.findViewById(R.id.title_right_image).performClick();
		MailBoxListFragment box = (MailBoxListFragment) Host.next(home);
		ListView list = (ListView) box.findViewById(R.id.listView);
		// Three messages for library 101; positions 1 and 2 are the unread ones.
		assertEquals(3, rows(list));
		for (int position = 1; position <= 2; position++) { // the two unread ones, newest first
			list.performItemClick(null, position, 0);
			MailBoxDetailFragment detail = (MailBoxDetailFragment) Host.next(box);
			assertEquals(position == 1 ? "读者建议书屋多采购一些科幻小说。" : "书香四月·全民阅读月已开始，请在书屋张贴活动海报。", text(detail, R.id.content));
		}
		// No unread message for library 101 remains once both have been opened.
		assertEquals(0, TestServer.store().where("consoleMessages", "IsReadState", "未读").stream().filter(m -> m.getIntValue("InLibraryId") == 101).count());
		back(home);
		// Resuming home swaps the badge to the plain mailbox drawable.
		assertEquals(R.drawable.mailbox, shadowOf(((ImageView) home.findViewById(R.id.title_right_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void mailboxNextPageKeepsItsPlaceWhenAMessageArrives() {
		// Messages 11 to 20 are added on top of the stored ones, and the first page shows 10 rows.
		for (int id = 11; id <= 20; id++) message(id);
		HomeActivity home = home();
		home.findViewById(R.id.title_right_image).performClick();
		MailBoxListFragment box = (MailBoxListFragment) Host.next(home);
		ListView list = (ListView) box.findViewById(R.id.listView);
		assertEquals(10, rows(list));
		// A message arrives after the first page has loaded.
		message(21);
		footer(list).performClick();
		Host.settle();
		// The next page brings the list to 13 rows, and message 11 must appear exactly once among
		// them. Adapter items 1 to 13 are the data rows after the header.
		assertEquals(13, rows(list));
		int elevens = 0;
		for (int i = 1; i <= 13; i++) elevens += "消息11".equals(((MailBoxEntity) list.getAdapter().getItem(i)).getMessageTitle()) ? 1 : 0;
		assertEquals(1, elevens);
	}

	@Test
	public void h6_changePasswordThenLogInAgainFeedbackAndLogOut() {
		HomeActivity home = home();
		home.findViewById(R.id.more).performClick();
		Host.settle();
		home.findViewById(R.id.change_pwd_btn).performClick();
		WorkChangePwd change = (WorkChangePwd) Host.next(home);
		((EditText) change.findViewById(R.id.old_pwd)).setText("123456");
		((EditText) change.findViewById(R.id.new_pwd)).setText("654321");
		((EditText) change.findViewById(R.id.pwd_one_more)).setText("654321");
		change.findViewById(R.id.change_btn).performClick();
		Host.settle();
		// The new password is stored for manager 201.
		assertEquals("654321", TestServer.store().find("managers", "ManagerId", 201).getString("Password"));
		// After the change, the login screen opens with the account name filled in.
		LoginActivity login = (LoginActivity) Host.follow(change);
		assertEquals("guanli01", text(login, R.id.name));
		signIn(login, "guanli01", "654321");
		home = (HomeActivity) Host.next(login);

		home.findViewById(R.id.more).performClick();
		Host.settle();
		home.findViewById(R.id.version_update).performClick();
		Host.settle();
		// With no newer version, the version check shows its notice on the dashboard.
		assertTrue(Host.texts(home).contains("当前已是最新版本"));
		home.findViewById(R.id.new_comer_help).performClick();
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutInLib.class.getName(), help.getComponent().getClassName());
		// The help entry opens AboutInLib with flag 2.
		assertEquals(2, help.getIntExtra("flag", 0));
		home.findViewById(R.id.feedback).performClick();
		Activity feedback = Host.next(home);
		((EditText) feedback.findViewById(R.id.opinion_edittext)).setText("希望能批量导入图书");
		((EditText) feedback.findViewById(R.id.personal_contact_eidt)).setText("13900000001");
		feedback.findViewById(R.id.fb_submit_btn).performClick();
		Host.settle();
		JSONObject sent = (JSONObject) TestServer.store().list("feedbacks").get(0);
		// The feedback's Id combines the library name and the manager's name.
		assertEquals("节点：三里屯邻里书屋,管理员：guanli01", sent.getString("Id"));

		home.findViewById(R.id.exit_workbench_btn).performClick();
		// Logging out opens the login screen and sets the saved key to the string "0".
		assertTrue(Host.next(home) instanceof LoginActivity);
		assertEquals("0", login().getString("managerKey", null));
		// the saved manager is gone: the start goes on as the reader side does
		assertTrue(Host.follow(Host.start(WelcomeActivity.class, null)) instanceof MainActivity);
	}

	/** A manager saved by an earlier login (as LoginActivity saves one): the start goes straight to the dashboard. */
	private HomeActivity home() {
		// Saved on every call, so a test can call home() again after a login or a logout.
		login().edit().putString("managerName", "guanli01").putInt("managerId", 201).putInt("inLibraryId", 101)
				.putString("managerKey", "mk-201").putString("InLibraryName", "三里屯邻里书屋").putInt("loginflag", 1).commit();
		BaseApp.sp.edit().putInt("gotoForum", 2).commit();
		// Follows the screens from WelcomeActivity; if the result isn't the dashboard, the failure
		// message names the screen reached.
		Activity screen = Host.follow(Host.start(WelcomeActivity.class, null));
		assertTrue(String.valueOf(screen), screen instanceof HomeActivity);
		return (HomeActivity) screen;
	}

	private static SharedPreferences login() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
	}

	private static void signIn(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.name)).setText(name);
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		// Settles so the login request and whatever it starts finish before the caller reads
		// toasts or screens.
		Host.settle();
	}

	/** Host.settle until the app's background tasks are done too: scaling and sending a picture can outlast its quiet spell. */
	private static void settleTasks() {
		// THREAD_POOL_EXECUTOR is a ThreadPoolExecutor on Android, so the cast holds. The loop
		// settles while tasks are active or queued, for at most 15 s.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		do {
			Host.settle();
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
	}

	/** Opens an info row's edit screen, types the new value, saves, and comes back to the info page. */
	private static void edit(LibraryInfoActivity info, int row, int field, String value, int save) {
		info.findViewById(row).performClick();
		// The edit screen must finish on save before the info page's return is replayed.
		Activity screen = Host.next(info);
		((EditText) screen.findViewById(field)).setText(value);
		screen.findViewById(save).performClick();
		Host.settle();
		assertTrue(screen.isFinishing());
		back(info);
	}

	/** The user is back on this activity (the one above it finished): it pauses and resumes as the system does. */
	private static void back(Activity activity) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Only pause and resume are replayed; the info page and home refresh on resume.
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		Host.settle();
	}

	/** Pulls the layout down past its header and lets go. */
	private static void pull(View layout) {
		long t = SystemClock.uptimeMillis();
		// All at x 100: down at y 10, a move to y 600 50 ms later, then up 50 ms after that.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		Host.settle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Data rows of a CustomListView (its header and footer rows left out). */
	private static int rows(ListView list) {
		// The adapter's count includes the header and footer rows, so both are subtracted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of the list's data rows as its adapter makes them (rows off the screen too). */
	private static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<String>();
		// Builds each row fresh with getView and collects its non-empty texts, so rows off screen
		// are included.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	/** The text of one view of each data row. */
	private static List<String> names(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** The list's "load more" footer text. */
	private static View footer(ListView list) {
		// The adapter's last item is the footer; its first child is the view clicked to load more.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		View more = ((ViewGroup) footer).getChildAt(0);
		assertNotNull(more);
		return more;
	}

	private static void message(int id) {
		// Each added message belongs to library 101, is already read, and is titled with its id.
		TestServer.store().add("consoleMessages", JSONObject.parseObject("{\"MessageTextId\":" + id
				+ ",\"InLibraryId\":101,\"MessageType\":\"系统消息\",\"MessageTitle\":\"消息" + id
				+ "\",\"MessageContent\":\"内容\",\"MessageImage\":\"\",\"SendId\":\"0\",\"PostDate\":\"2025-06-01 09:00\",\"IsReadState\":\"已读\"}"));
	}
}

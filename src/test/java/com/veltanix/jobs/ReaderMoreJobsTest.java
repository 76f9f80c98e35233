/*
 * Checks the reader's More tab and the screens that no other screen starts, each under Robolectric
 * against a stub server reset before every test. The More tab tests begin with startMore, which
 * saves the reader's prefs, follows the welcome screen to MainActivity and taps the More tab. The
 * other screens are launched directly with the extras their code reads, through start or
 * Host.start. Checks read toasts, dialogs, popups, web views and the stub's Store. Here click
 * settles once and does not wait for the view to appear, and each test ends by asserting that no
 * API request went out in clear.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.company.manager.activity.CompanyBookDetail;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.NavigationActivity;
import com.veltanix.reader.activity.more.PersonUserHelp;
import com.veltanix.reader.activity.my.EmailChangePassword;
import com.veltanix.reader.activity.scan.ScanResult;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.reader.service.MessageService;
import com.veltanix.stubserver.Store;
import com.veltanix.subway.activity.SelectSubway;
import com.veltanix.subway.activity.SubwayMainActivity;
import com.veltanix.subway.activity.SubwaySearchActivity;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;
import com.veltanix.workbench.activity.ChangeLibraryLocation;
import com.veltanix.workbench.main.BorrowBookActivity;
import com.veltanix.workbench.main.HomeActivity;
import com.veltanix.workbench.main.LoginActivity;
import com.veltanix.workbench.main.ReturnBookActivity;
import com.veltanix.workbench.main.UserHelpActivity;
import com.veltanix.workbench.more.AboutInLib;
import com.veltanix.workbench.more.FeedBackActivity;
import com.veltanix.workbench.more.OfficialUrl;
import com.veltanix.workbench.more.RecommendCityActivity;
import com.veltanix.workbench.more.ServiceClause;

/** Jobs G1–G2: the reader's More tab from the app's start, and the screens nothing starts, opened as their code expects. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMoreJobsTest {

	/**
	 * Taken after the reset. Tests read feedbacks, applies and libraries from it and change its
	 * apk entry.
	 */
	private Store store;

	@Before
	public void setUp() {
		TestServer.reset();
		store = TestServer.store();
		// Cleared so that the latest dialog seen by dialog() and by the share check comes from
		// this test.
		ShadowAlertDialog.reset();
	}

	@After
	public void tearDown() {
		// No API request may have gone out in clear during the test.
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	@Test
	public void g1_updateCheckAndClearCache() throws Exception {
		Activity main = startMore(false);
		assertFalse(main.findViewById(R.id.more_like_score).isClickable()); // no action behind it
		click(main, R.id.more_version_update);
		// While the stub's apk version is unchanged, the check reports that there is no new
		// version.
		assertEquals(main.getString(R.string.nonewver), shadowOf(dialog()).getMessage().toString());
		// Raising the stub's VersionCode to 2 makes the same tap offer an update instead.
		store.get("apk").put("VersionCode", 2);
		click(main, R.id.more_version_update);
		assertEquals(main.getString(R.string.soft_update_info), shadowOf(dialog()).getMessage().toString());

		File cached = new File(main.getCacheDir(), "page.tmp");
		// A 4096-byte file in the cache dir gives the clear something to delete.
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[4096]);
		}
		click(main, R.id.more_clear_cache);
		// The cache is cleared only after the confirm dialog's positive button is pressed.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(cached.exists());
		assertEquals(main.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void g1_feedbackRefusedEmptyThenStored() {
		Activity main = startMore(false);
		click(main, R.id.more_feedback);
		Activity fb = Host.next(main);
		assertTrue(fb instanceof FeedBackActivity);
		// An empty opinion is refused with a toast.
		click(fb, R.id.fb_submit_btn);
		assertEquals(fb.getString(R.string.workbench_string16), ShadowToast.getTextOfLatestToast());
		type(fb, R.id.opinion_edittext, "希望多些绘本");
		type(fb, R.id.personal_contact_eidt, "138");
		// A three-digit contact is refused, and nothing is stored.
		click(fb, R.id.fb_submit_btn);
		assertEquals(fb.getString(R.string.workbench_string94), ShadowToast.getTextOfLatestToast());
		assertTrue(store.list("feedbacks").isEmpty());
		// With an 11-digit contact the submit goes through and the screen finishes.
		type(fb, R.id.personal_contact_eidt, "13800000001");
		click(fb, R.id.fb_submit_btn);
		assertEquals(fb.getString(R.string.workbench_string12), ShadowToast.getTextOfLatestToast());
		assertTrue(fb.isFinishing());
		JSONObject f = store.list("feedbacks").getJSONObject(0);
		assertEquals("希望多些绘本", f.getString("FeedbackContent"));
		assertEquals("13800000001", f.getString("FeedbackerContact"));
		assertNull(f.get("Id")); // only the console's feedback names its library
	}

	@Test
	public void g1_aboutHelpAndShareTheApp() {
		Activity main = startMore(false);
		// Each row opens AboutInLib with its own title and a page whose url ends in /public/ plus
		// the page name plus .htm.
		String[][] pages = { { "关于IN LIBRARY", "about" }, { "新手帮助", "help" } };
		int[] rows = { R.id.more_about_in_library, R.id.more_new_comer_help };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			Activity page = Host.next(main);
			assertTrue(page instanceof AboutInLib);
			assertEquals(pages[i][0], text(page, R.id.title_text));
			String url = shadowOf((WebView) page.findViewById(R.id.about_in_lib_wv)).getLastLoadedUrl();
			assertTrue(url, url.endsWith("/public/" + pages[i][1] + ".htm"));
		}

		click(main, R.id.more_tell_friends);
		// The share sheet is a popup window, found through the application's shadow.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		View download = share.getContentView().findViewById(R.id.download_app);
		assertEquals(View.VISIBLE, download.getVisibility()); // sharing the app offers its download link
		// Tapping download closes the popup and shows a dialog in its place.
		download.performClick();
		Host.settle();
		assertFalse(share.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void g1_recommendACityToOpenALibrary() {
		// Logged in, because the stored apply carries the reader's id as UserId.
		Activity main = startMore(true);
		click(main, R.id.more_recommend_city);
		Activity rec = Host.next(main);
		assertTrue(rec instanceof RecommendCityActivity);
		// Opened from More, the nearest-subway row is hidden; opened from SelectSubway, it shows.
		assertEquals(View.GONE, rec.findViewById(R.id.nearestsubway).getVisibility());
		type(rec, R.id.store_name_edit, "西溪书屋");
		// A name alone is refused with a toast.
		click(rec, R.id.submit_btn);
		assertEquals(rec.getString(R.string.workbench_string55), ShadowToast.getTextOfLatestToast());

		// The city comes from SelectCityLocationActivity: chooseCity taps the entry, and back
		// hands its result to this screen, which fills in the city field.
		click(rec, R.id.city_rl);
		Activity picker = Host.next(rec);
		assertTrue(picker instanceof SelectCityLocationActivity);
		chooseCity(picker, "杭州市");
		back(rec, picker);
		assertEquals("杭州市", text(rec, R.id.city_name_edit));
		type(rec, R.id.specific_address_edit, "西湖区文三路90号");
		type(rec, R.id.linkman_name_edit, "王小明");
		type(rec, R.id.linkman_phone_edit, "13800000001");
		type(rec, R.id.email_edit, "reader@mail.example");
		((RadioButton) rec.findViewById(R.id.radio2)).setChecked(true);
		// With every field filled in and radio2 checked, the apply is stored with the chosen
		// city's area id 2201 and relation 2.
		click(rec, R.id.submit_btn);
		assertEquals(rec.getString(R.string.workbench_string37), ShadowToast.getTextOfLatestToast());
		assertTrue(rec.isFinishing());
		JSONObject a = store.list("applies").getJSONObject(0);
		assertEquals("西溪书屋", a.getString("InLibraryName"));
		assertEquals("2201", a.getString("AreaId"));
		assertEquals("杭州市", a.getString("InLibraryLocation"));
		assertEquals("2", a.getString("InLibrary_apply_relation"));
		assertEquals("10001", a.getString("UserId"));
	}

	@Test
	public void g1_switchSidesAndLogOut() {
		Activity main = startMore(true);
		click(main, R.id.goto_company);
		assertTrue(Host.next(main) instanceof EmployeeLogin);
		click(main, R.id.more_in_lib_login);
		assertTrue(Host.next(main) instanceof LoginActivity);

		assertEquals(View.VISIBLE, main.findViewById(R.id.more_exit_login_btn).getVisibility());
		// Logging out clears the saved card id and key, stops MessageService and starts
		// MainActivity again.
		click(main, R.id.more_exit_login_btn);
		assertEquals(main.getString(R.string.exit_login_success), ShadowToast.getTextOfLatestToast());
		SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
		assertNull(login.getString("cardId", null));
		assertNull(login.getString("userKey", null));
		assertEquals(MessageService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		Activity again = Host.next(main);
		assertTrue(again instanceof MainActivity);
		assertEquals(View.VISIBLE, again.findViewById(R.id.login_textview).getVisibility()); // the My tab, logged out
	}

	@Test
	public void g2_screensNothingStartsOpenOnTheirOwn() {
		Activity help = Host.start(PersonUserHelp.class, null);
		int[] personRows = { R.id.person_user_help_1, R.id.person_user_help_2, R.id.person_user_help_3 };
		int[] personTitles = { R.string.to_be_reader_title, R.string.free_borrow_book_title, R.string.free_return_book_title };
		// The row and title arrays pair up by index: each help row opens a page whose title is the
		// matching string.
		for (int i = 0; i < personRows.length; i++) {
			click(help, personRows[i]);
			assertEquals(help.getString(personTitles[i]), text(Host.next(help), R.id.title_text));
		}
		help = Host.start(UserHelpActivity.class, null);
		int[] rows = { R.id.user_help_1, R.id.user_help_2, R.id.user_help_3, R.id.user_help_4, R.id.user_help_5 };
		int[] titles = { R.string.b1, R.string.r1, R.string.c1, R.string.i1, R.string.m1 };
		for (int i = 0; i < rows.length; i++) {
			click(help, rows[i]);
			assertEquals(help.getString(titles[i]), text(Host.next(help), R.id.title_text));
		}
		// ScanResult shows its result extra just as it was given.
		assertEquals("ISBN 9787536692930", text(start(ScanResult.class, "result", "ISBN 9787536692930"), R.id.scan_result));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.service_clause_text),
				text(Host.start(ServiceClause.class, null), R.id.title_text));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.borrow_book_scan),
				text(Host.start(BorrowBookActivity.class, null), R.id.title_text));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.return_book_scan),
				text(Host.start(ReturnBookActivity.class, null), R.id.title_text));
		assertEquals("http://www.bookshelf.example", loaded(Host.start(OfficialUrl.class, null), R.id.official_wv));
		// For a known mail suffix, EmailChangePassword loads that webmail page; for an unknown
		// suffix, on the next line, it only shows a toast.
		assertEquals("http://mail.qq.com", loaded(start(EmailChangePassword.class, "emailSuffix", "qq.com"), R.id.webView));
		start(EmailChangePassword.class, "emailSuffix", "mail.example");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_support_this_email), ShadowToast.getTextOfLatestToast());

		// the older start screens: the guide saves the first run, the welcome goes to the reader's home
		Host.start(NavigationActivity.class, null);
		assertEquals("1", BaseApp.sp.getString("FIRST_INTO", null));
		// Location off and a saved city, the same as startMore saves, before the older welcome
		// screen is started.
		BaseApp.sp.edit().putBoolean("isLoca", false).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("cityName", "北京市").putString("areaId", "2801").commit();
		Activity old = Host.start(com.veltanix.reader.activity.WelcomeActivity.class, null);
		assertTrue(Host.next(old) instanceof MainActivity);
	}

	@Test
	public void g2_subwayStationSearchListsNearbyLibrariesAndKeepsItsHistory() {
		// 9 stations searched before, as the screen saved them (newest first, then the empty row that clears them)
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("subwaySearchHistory",
				"[\"站点9\",\"站点8\",\"站点7\",\"站点6\",\"站点5\",\"站点4\",\"站点3\",\"站点2\",\"站点1\",\"\"]").commit();
		Activity subway = Host.start(SubwayMainActivity.class, null);
		click(subway, R.id.title_subwayselectcity);
		PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(cities.isShowing());
		// The city popup on the subway screen lists 15 cities.
		assertEquals(15, ((ListView) cities.getContentView().findViewById(R.id.subway_citylistview)).getAdapter().getCount());
		click(subway, R.id.subway_search);
		Activity search = Host.next(subway);
		assertTrue(search instanceof SubwaySearchActivity);

		// Searching a station opens SelectSubway, titled with the station and listing the
		// libraries near it.
		Activity found = search(search, "科技园");
		assertTrue(found instanceof SelectSubway);
		assertEquals("科技园", text(found, R.id.title_text));
		assertTrue(Host.texts(found).toString(), Host.texts(found).contains("科技园地铁书站")); // WorkBenchLogic.getAroundLibrary's 5 km
		// A second search pushes the history past ten, newest first: 后海, then 科技园, then 站点9 down
		// to 站点2 at index 9, and 站点1 falls off.
		search(search, "后海");
		ListView history = (ListView) search.findViewById(R.id.subway_searchhistory);
		assertEquals(11, history.getAdapter().getCount()); // the 10 latest, then the row that clears them
		assertEquals("后海", history.getAdapter().getItem(0));
		assertEquals("站点2", history.getAdapter().getItem(9));
		assertEquals("清空历史记录", ((TextView) history.getAdapter().getView(10, null, history).findViewById(R.id.subway_searchtext)).getText().toString());
		// Position 10 is the row that clears the history; tapping it empties the list.
		history.performItemClick(null, 10, 10);
		assertEquals(0, history.getAdapter().getCount());

		// With flag 2 the screen shows its nothing-found state, and its apply button opens
		// RecommendCityActivity with the nearest-subway row visible.
		Activity none = start(SelectSubway.class, "flag", 2);
		assertEquals(none.getString(R.string.workbench_string101), text(none, R.id.subway_searchnull_text));
		click(none, R.id.subway_searchnull_apply);
		Activity apply = Host.next(none);
		assertTrue(apply instanceof RecommendCityActivity);
		assertEquals(View.VISIBLE, apply.findViewById(R.id.nearestsubway).getVisibility());
	}

	@Test
	public void g2_companyBookDetailAndTheManagersLibraryAddress() {
		// With bookId 3 the screen shows that stub book's name.
		Activity book = start(CompanyBookDetail.class, "bookId", "3");
		assertEquals("三体", text(book, R.id.book_detail_name));

		// gotoForum 2, together with a manager's library id and key, makes the welcome screen go
		// on to the workbench HomeActivity.
		BaseApp.sp.edit().putString("FIRST_INTO", "1").putInt("gotoForum", 2).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putInt("inLibraryId", 101)
				.putInt("managerId", 201).putString("managerKey", "mk-201").commit();
		assertTrue(Host.follow(Host.start(WelcomeActivity.class, null)) instanceof HomeActivity);
		String address = store.find("libraries", "InLibraryId", 101).getString("Address");
		// The screen starts with the library's current address taken from the store.
		Activity change = start(ChangeLibraryLocation.class, "location", address);
		// Submitting the unchanged address is refused with a toast.
		click(change, R.id.button_workbench_changelocation);
		assertEquals(change.getString(R.string.workbench_string48), ShadowToast.getTextOfLatestToast());
		type(change, R.id.edittext_workbench_changelocation, "工人体育场北路8号");
		click(change, R.id.button_workbench_changelocation);
		assertEquals(change.getString(R.string.workbench_string36), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// The stored address is the typed street with a city and district prefix in front of it.
		assertEquals("北京市朝阳区工人体育场北路8号", store.find("libraries", "InLibraryId", 101).getString("Address"));
	}

	/** The app's start with the reader's saved prefs (logged in as 10001 or not), then the More tab. */
	private static Activity startMore(boolean loggedIn) {
		// gotoForum 1 sends the welcome screen on to MainActivity; the city and area are saved
		// whether or not the reader is logged in.
		BaseApp.sp.edit().putString("FIRST_INTO", "1").putInt("gotoForum", 1).putBoolean("isLoca", false).commit();
		SharedPreferences.Editor login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
				.putString("cityName", "北京市").putString("areaId", "2801");
		if (loggedIn) {
			login.putString("cardId", "10001").putString("userKey", "uk-10001").putString("employeeLibId", "0");
		}
		login.commit();
		Activity main = Host.follow(Host.start(WelcomeActivity.class, null));
		assertTrue(main instanceof MainActivity);
		// The More tab's rows live in MainActivity itself, so the tests click them on main.
		click(main, R.id.main_more);
		return main;
	}

	private static Activity start(Class<? extends Activity> cls, String key, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Integer values go in as int extras and anything else is cast to String, so a value of
		// any other type throws ClassCastException.
		if (value instanceof Integer) {
			intent.putExtra(key, (Integer) value);
		} else {
			intent.putExtra(key, (String) value);
		}
		return Host.start(cls, intent);
	}

	/** Types a station and presses the keyboard's search key; the list it opened. */
	private static Activity search(Activity search, String station) {
		EditText edit = (EditText) search.findViewById(R.id.subway_search);
		edit.setText(station);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return Host.next(search);
	}

	private static AlertDialog dialog() {
		// Settles first so that a dialog raised by the last request is up, then asserts that it is
		// showing.
		Host.settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d.isShowing());
		return d;
	}

	private static String loaded(Activity a, int webView) {
		// The last url the shadow WebView was asked to load, not a page that was actually fetched.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	private static void chooseCity(Activity picker, String name) {
		AdapterView<?> list = (AdapterView<?>) picker.findViewById(R.id.city_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only City items are compared, so any other rows are skipped, and the first entry
			// with a matching name is tapped.
			if (item instanceof SelectCityLocationActivity.City && name.equals(((SelectCityLocationActivity.City) item).name)) {
				list.performItemClick(null, i, i);
				Host.settle();
				return;
			}
		}
		// A name the list does not offer fails the test.
		throw new AssertionError(name + " not offered");
	}

	/** As the system does when {@code done} has finished: {@code caller} gets its result. */
	private static void back(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		// Robolectric does not deliver activity results by itself, so the finished screen's result
		// code and intent are handed over here.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		Host.settle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		// Unlike the borrow tests' click, this does not wait for the view, so the view must
		// already exist.
		a.findViewById(id).performClick();
		Host.settle();
	}
}

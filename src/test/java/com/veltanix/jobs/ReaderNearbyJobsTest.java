/*
 * Drives the reader's nearby home, city picker, lists, search, book, library and activity screens
 * under Robolectric. The device's position comes from the location.* system properties that setUp
 * and locate set and tearDown clears. Screens are reached either from WelcomeActivity through
 * MainActivity or opened directly after nearBeijing sets the Common statics the start would leave.
 * The app's requests run on AsyncTask's thread pool, so start, next, click and settle drain that
 * pool before the test asserts. shows and hides check the visible texts, counting every adapter
 * row as if scrolled to. tearDown clears the properties, calls TestServer.start again and fails on
 * any clear-text API request.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.constants.Common;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.my.LoginActivity;
import com.veltanix.reader.activity.side.ActivityMap;
import com.veltanix.reader.activity.side.BookDetail;
import com.veltanix.reader.activity.side.InLibDetail;
import com.veltanix.reader.activity.side.LibActivity;
import com.veltanix.reader.activity.side.LibUpload;
import com.veltanix.reader.activity.side.LibrariesHaveThisBook;
import com.veltanix.reader.activity.side.LibraryCollect;
import com.veltanix.reader.activity.side.LibraryWindow;
import com.veltanix.reader.activity.side.PreferentialDetail;
import com.veltanix.reader.activity.side.SearchActivity;
import com.veltanix.reader.activity.side.SearchBookOrLibActivity;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.reader.activity.side.ShowActivityPic;
import com.veltanix.reader.activity.side.SideMap;
import com.veltanix.reader.activity.side.SideMoreList;
import com.veltanix.reader.activity.side.SingleActivity;
import com.veltanix.reader.activity.side.ThemeActivity;
import com.veltanix.reader.activity.side.ThemeActivityList;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;

/** Jobs B1–B9: the reader's nearby home and discovery, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNearbyJobsTest {

	/**
	 * The Robolectric application, shared with the app under test; prefs and BaseApp setters act
	 * on it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestServer.reset();
		// the device is in Beijing's Chaoyang district, near library 101
		locate("39.9300", "116.4500", "北京市朝阳区工体北路");
		// keyword is static, so it outlives each activity and is set back to 0 before every test.
		SearchActivity.keyword = 0;
		// Saved with commit so WelcomeActivity reads these on its start; isLoca is true here.
		app.getSharedPreferences(BaseApp.PREFS_NAME, 0).edit().putString("FIRST_INTO", "1")
				.putInt("gotoForum", 1).putBoolean("isLoca", true).commit();
	}

	@After
	public void tearDown() {
		// These properties are process-wide and would carry into the next test if left set.
		for (String p : new String[] {"location.lat", "location.lon", "location.city", "location.addr"}) {
			System.clearProperty(p);
		}
		// b8 shows TestServer.start is what lets requests through again after a proxy port of 1.
		TestServer.start();
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	@Test
	public void b1NearbyHomeShowsTheCityAndEachAdOpensItsTarget() throws Exception {
		MainActivity main = home();
		// the 3 books of the nearest library, the 3 nearest libraries, its 2 activities
		shows(main, "北京", "活着", "三体", "明朝那些事儿", "三里屯邻里书屋", "南锣鼓巷社区图书馆", "金融街咖啡书馆",
				"书香四月·全民阅读月", "周末亲子绘本会");
		hides(main, "中关村阅读空间");
		// the ads: a library, a single activity, a book, a theme activity
		ImageView[] ads = field(fragment(main), "mImageViews");
		Class<?>[] targets = {InLibDetail.class, SingleActivity.class, BookDetail.class, ThemeActivity.class};
		String[][] extras = {{"libId", "101"}, {"activityId", "2"}, {"bookId", "3"}, {"activityId", "1"}};
		for (int i = 0; i < 4; i++) {
			ads[i].performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(targets[i].getName(), opened.getComponent().getClassName());
			assertEquals(extras[i][1], opened.getStringExtra(extras[i][0]));
		}
		// locate again from elsewhere: the address and the nearest library change
		locate("39.9372", "116.4030", "北京市东城区南锣鼓巷");
		// New location properties take effect only when the refresh row is tapped; the shown
		// address drops the 市 that the located one has.
		click(main, R.id.positon_flush_rl);
		assertEquals("北京东城区南锣鼓巷", text(main, R.id.position_text));
		// getView(0) builds the first library row afresh to read its name.
		TextView firstLib = (TextView) ((AdapterView<?>) main.findViewById(R.id.lib_list)).getAdapter()
				.getView(0, null, null).findViewById(R.id.side_lib_name);
		assertEquals("南锣鼓巷社区图书馆", firstLib.getText().toString());
	}

	@Test
	public void b1ACityWithNoAdsShowsItsHome() {
		// With the ads list emptied, the home must still show its books and libraries.
		TestServer.store().list("ads").clear();
		shows(home(), "活着", "三里屯邻里书屋");
	}

	@Test
	public void b1OfflineTheHomeShowsTheSavedPage() {
		home(); // saves the page
		// No active network and proxy ports of 1: the restart below cannot reach the server and
		// must fall back to the page home() saved.
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		System.setProperty("http.proxyPort", "1"); // nothing answers
		System.setProperty("https.proxyPort", "1");
		MainActivity main = (MainActivity) follow(start(WelcomeActivity.class, null));
		assertEquals(View.VISIBLE, main.findViewById(R.id.not_connected).getVisibility());
		shows(main, "三里屯邻里书屋", "周末亲子绘本会");
	}

	@Test
	public void b2TheChosenCityReloadsTheHomeAndIsSavedForTheReader() throws Exception {
		login();
		MainActivity main = home();
		click(main, R.id.side_location_text);
		// The for-result intent is peeked before next consumes it; it is needed later as the
		// request when handing the picker's result back.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		SelectCityLocationActivity select = (SelectCityLocationActivity) next(main);
		assertEquals("1", select.getIntent().getStringExtra("type"));
		assertEquals("北京", text(select, R.id.loaction_now_textview));
		// hot cities, then every city under its letter
		shows(select, "热门城市", "广州市", "杭州市", "c", "重庆市", "成都市", "w", "武汉市");
		ListView cities = select.findViewById(R.id.city_list_view);
		// the letter bar jumps to the first city of C, after the 4 hot cities and 北京市
		View letters = select.findViewById(R.id.myletter_listview);
		long t = SystemClock.uptimeMillis();
		// y = height × 2.5 / 26 is the middle of the third of 26 equal slots, the letter C;
		// position 5 follows the 4 hot cities and 北京市.
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 2.5f / 26, 0));
		settle();
		assertEquals(5, cities.getFirstVisiblePosition());
		pickCity(cities, "上海市");
		assertTrue(select.isFinishing());
		// Logged in, the chosen city is saved on the server as the reader's LongResidence.
		assertEquals("上海市", TestServer.store().find("users", "CardId", "10001").getString("LongResidence"));
		// The result is handed back by hand, as the system would when the picker closes.
		shadowOf(main).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		settle();
		assertEquals("上海市", text(main, R.id.side_location_text));
		shows(main, "静安寺书房", "陆家嘴悦读馆", "静安读书分享会");
		hides(main, "三里屯邻里书屋");
		// Shanghai's ad opens its page
		((ImageView[]) field(fragment(main), "mImageViews"))[0].performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(AllWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.reader.example/help/about.html", web.getStringExtra("url"));
		// every city offered has its ad: Shenzhen's home shows
		click(main, R.id.side_location_text);
		asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		select = (SelectCityLocationActivity) next(main);
		// Shenzhen is picked the same way; its home must show its library.
		pickCity(select.findViewById(R.id.city_list_view), "深圳市");
		shadowOf(main).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		settle();
		shows(main, "科技园地铁书站");
	}

	@Test
	public void b2EachCallerGetsTheCityAsItReadsIt() {
		// My (3, 4) and the city recommendation: the result code each caller tests, the city in Common
		String[][] callers = {{"3", "5"}, {"4", "4"}, {"rec", "1"}};
		for (String[] caller : callers) {
			// recFlag is true only for "rec", the last run, so the final assertFalse shows the
			// picker clears it.
			Common.recFlag = caller[0].equals("rec");
			// areaId starts at "0" so the expected "201" can only come from the pick.
			Common.areaId = "0";
			Intent intent = new Intent(app, SelectCityLocationActivity.class).putExtra("type", caller[0]);
			SelectCityLocationActivity select = start(SelectCityLocationActivity.class, intent);
			ListView cities = select.findViewById(R.id.city_list_view);
			cities.performItemClick(null, 2, 2); // 广州市, a hot city
			settle();
			assertEquals(Integer.parseInt(caller[1]), shadowOf(select).getResultCode());
			if (caller[0].equals("rec")) {
				assertEquals("广州市", shadowOf(select).getResultIntent().getStringExtra("city"));
				assertEquals("201", shadowOf(select).getResultIntent().getStringExtra("id"));
			} else {
				assertEquals("201", Common.areaId);
			}
		}
		assertFalse(Common.recFlag);
	}

	@Test
	public void b2OfflineThePickerKeepsTheSavedCity() {
		nearBeijing();
		// nearBeijing left areaId "2801"; offline, tapping the located city must toast and keep
		// it, with the picker left open.
		System.setProperty("https.proxyPort", "1"); // no city list, and no area id for the located city
		SelectCityLocationActivity select = start(SelectCityLocationActivity.class,
				new Intent(app, SelectCityLocationActivity.class).putExtra("type", "1"));
		TextView search = select.findViewById(R.id.search_city_edittext);
		// Typing a letter then clearing the box runs the search filter both ways before the tap.
		search.setText("上");
		search.setText("");
		click(select, R.id.loaction_rl);
		assertEquals("定位城市失败，请选择列表中的城市", ShadowToast.getTextOfLatestToast());
		assertEquals("2801", Common.areaId);
		assertFalse(select.isFinishing());
	}

	@Test
	public void b2ALocatedCityNotServedAsksForOneThatLoadsTheHome() {
		System.setProperty("location.city", "拉萨市");
		// A located city the app does not serve makes the start toast and open the picker with
		// type "0".
		MainActivity main = (MainActivity) next(start(WelcomeActivity.class, null));
		assertEquals("非中国大陆地区，暂时无法使用定位服务", ShadowToast.getTextOfLatestToast());
		SelectCityLocationActivity select = (SelectCityLocationActivity) next(main);
		assertEquals("0", select.getIntent().getStringExtra("type"));
		pickCity(select.findViewById(R.id.city_list_view), "上海市");
		// The picker's own intent is the request here, as main started it.
		shadowOf(main).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		settle();
		shows(main, "上海市", "静安寺书房", "陆家嘴悦读馆");
	}

	@Test
	public void b3PopularListsFilterByDistrictAndShowOnTheMap() {
		MainActivity main = home();
		click(main, R.id.side_pop_lib_more);
		SideMoreList more = (SideMoreList) next(main);
		shows(more, "最受欢迎图书馆", "三里屯邻里书屋", "中关村阅读空间", "全城");
		// switch to books
		click(more, R.id.side_more_type_rl);
		// The type popup's book entry switches the list to books.
		popup().getContentView().findViewById(R.id.pop_book_select).performClick();
		settle();
		shows(more, "最受欢迎图书", "平凡的世界", "万历十五年");
		// only the Chaoyang district
		click(more, R.id.side_more_distance_rl);
		ListView areas = popup().getContentView().findViewById(R.id.area_listview);
		// Position 4 of the area list is 朝阳区, as the shown texts confirm.
		areas.performItemClick(null, 4, 4);
		settle();
		shows(more, "朝阳区", "活着", "三体", "明朝那些事儿", "小王子");
		hides(more, "平凡的世界");
		// the same books as pins
		click(more, R.id.more_list_map_button);
		SideMap map = (SideMap) next(more);
		assertEquals("最受欢迎图书", text(map, R.id.common_title_text));
		// The map shows one pin per book of the filtered list: 4.
		assertEquals(4, pins(map.findViewById(R.id.mapsView)));
		assertEquals("1-10个", text(map, R.id.book_num_text));
		// back to libraries: the same district
		click(more, R.id.side_more_type_rl);
		popup().getContentView().findViewById(R.id.pop_lib_select).performClick();
		settle();
		shows(more, "最受欢迎图书馆", "朝阳区", "三里屯邻里书屋");
		hides(more, "中关村阅读空间");
	}

	@Test
	public void b3ListsLoadTenMoreAtATime() {
		// Library 103 is cloned eight times with ids 200 to 207 and new names.
		JSONObject lib = TestServer.store().find("libraries", "InLibraryId", 103);
		for (int i = 0; i < 8; i++) { // 12 libraries in Beijing
			JSONObject copy = (JSONObject) lib.clone();
			copy.put("InLibraryId", 200 + i);
			copy.put("InLibraryName", "新开书屋" + i);
			TestServer.store().add("libraries", copy);
		}
		MainActivity main = home();
		click(main, R.id.side_pop_lib_more);
		SideMoreList more = (SideMoreList) next(main);
		ListView list = more.findViewById(R.id.listView);
		assertEquals(10, list.getAdapter().getCount() - 2); // header and footer rows
		// The footer's "查看更多" loads the last 2; with none left the footer text disappears.
		clickRow(list, "查看更多");
		assertEquals(12, list.getAdapter().getCount() - 2);
		hides(more, "查看更多");
	}

	@Test
	public void b3ClosingTheListReleasesItsLocationReceiver() {
		MainActivity main = home();
		click(main, R.id.side_pop_lib_more);
		// A controller is built from the intent MainActivity started, so the test can pause, stop
		// and destroy the screen.
		ActivityController<SideMoreList> more = Robolectric.buildActivity(SideMoreList.class,
				shadowOf(main).getNextStartedActivity()).setup();
		settle();
		click(more.get(), R.id.side_more_back_btn);
		more.pause().stop().destroy();
		// No receiver may remain for the action "SideMoreActvity", spelled as it stands, after the
		// screen is destroyed.
		assertEquals(List.of(), shadowOf(app).getReceiversForIntent(new Intent("SideMoreActvity")));
	}

	@Test
	public void b4SearchFindsBooksAndLibrariesByKeyword() {
		MainActivity main = home();
		click(main, R.id.search_btn);
		SearchActivity search = (SearchActivity) next(main);
		shows(search, "三体", "活着", "明朝");
		// a hot keyword searches books
		ListView hot = search.findViewById(R.id.search_listvisw);
		// The first hot keyword searches books and lists the libraries holding them.
		hot.performItemClick(null, 0, 0);
		settle();
		shows(search, "三体", "刘慈欣", "三里屯邻里书屋");
		// libraries by keyword; none for a book's name
		click(search, R.id.library_rb);
		shows(search, "无搜索结果");
		((TextView) search.findViewById(R.id.search_eidt)).setText("阅读空间");
		click(search, R.id.search_img);
		shows(search, "中关村阅读空间");
		hides(search, "陆家嘴悦读馆"); // in Shanghai
		// an empty keyword is refused
		((TextView) search.findViewById(R.id.search_eidt)).setText(" ");
		click(search, R.id.search_img);
		assertEquals("搜索不能为空", ShadowToast.getTextOfLatestToast());
		// the screen nothing starts, on its own
		SearchActivity.keyword = 0;
		// SearchBookOrLibActivity started directly, with keyword 0 and an "edit" extra, still
		// searches.
		Intent intent = new Intent(app, SearchBookOrLibActivity.class).putExtra("edit", "霍金");
		SearchBookOrLibActivity own = start(SearchBookOrLibActivity.class, intent);
		shows(own, "时间简史", "中关村阅读空间");
	}

	@Test
	public void b5BookDetailTogglesTheFavouriteAndRecommends() {
		login();
		MainActivity main = home();
		((AdapterView<?>) main.findViewById(R.id.book_list)).performItemClick(null, 0, 0);
		BookDetail book = (BookDetail) next(main);
		shows(book, "活着", "余华", "作家出版社", "文学", "讲述了福贵一生的苦难与坚韧。");
		// two other books of its class
		ListView rec = book.findViewById(R.id.book_introduce_listview);
		// Two other books of the same class are recommended.
		assertEquals(2, rec.getCount());
		click(book, R.id.like_checkbox);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A favourite row for book 1 appears on the first tap and is gone after the second.
		assertNotNull(TestServer.store().find("favorites", "BookId", 1));
		click(book, R.id.like_checkbox);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(TestServer.store().where("favorites", "CardId", "10001").isEmpty());
		// Douban's page of the book
		click(book, R.id.douban_text);
		Activity douban = next(book);
		assertTrue(douban instanceof AllWebView);
		assertEquals("https://book.douban.com/subject/1000101/", douban.getIntent().getStringExtra("url"));
		// libraries when the class has no other book: book 6 is the only history book around
		BookDetail history = start(BookDetail.class, new Intent(app, BookDetail.class).putExtra("bookId", "6"));
		shows(history, "中关村阅读空间", "金融街咖啡书馆");
		// and activities when neither is there: book 9 is held by one library around
		BookDetail science = start(BookDetail.class, new Intent(app, BookDetail.class).putExtra("bookId", "9"));
		assertEquals(2, ((ListView) science.findViewById(R.id.book_introduce_listview)).getCount());
		shows(science, "类型:主题活动");
	}

	@Test
	public void b5TheFavouriteAsksForALoginWhenLoggedOutOrTheKeyIsOld() {
		nearBeijing();
		// Area 901 gives no recommendation, so no_have_recommend shows.
		Common.areaId = "901"; // nothing to recommend with it in Shanghai
		Intent intent = new Intent(app, BookDetail.class).putExtra("bookId", "8");
		BookDetail book = start(BookDetail.class, intent);
		assertEquals(View.VISIBLE, book.findViewById(R.id.no_have_recommend).getVisibility());
		// Logged out, the favourite tap opens LoginActivity with type "2" instead of toasting.
		click(book, R.id.like_checkbox);
		Intent login = shadowOf(book).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("2", login.getStringExtra("type"));
		// logged in there, the favourite is added; the next tap removes it
		LoginActivity form = start(LoginActivity.class, login);
		((TextView) form.findViewById(R.id.reader_username)).setText("dushu01");
		((TextView) form.findViewById(R.id.reader_login_pwd)).setText("123456");
		click(form, R.id.reader_login);
		shadowOf(book).receiveResult(login, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		settle();
		assertNotNull(TestServer.store().find("favorites", "BookId", 8));
		click(book, R.id.like_checkbox);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		((BaseApp) app).setCardId("10001");
		((BaseApp) app).setUserKey("an-old-key");
		book = start(BookDetail.class, intent);
		click(book, R.id.like_checkbox);
		assertEquals("密钥超期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("2", shadowOf(book).getNextStartedActivity().getStringExtra("type"));
		assertTrue(TestServer.store().list("favorites").isEmpty());
	}

	@Test
	public void b6LibrariesHoldingABookAndTheirMap() {
		nearBeijing();
		BookDetail book = start(BookDetail.class, new Intent(app, BookDetail.class).putExtra("bookId", "3"));
		// goto_borrow lists libraries holding book 3; the company library must be left out.
		click(book, R.id.goto_borrow);
		LibrariesHaveThisBook have = (LibrariesHaveThisBook) next(book);
		shows(have, "三体", "三里屯邻里书屋", "中关村阅读空间");
		hides(have, "青柠科技企业图书馆"); // a company's
		click(have, R.id.have_book_map_button);
		ActivityMap map = (ActivityMap) next(have);
		assertEquals(2, pins(map.findViewById(R.id.tl_mapsView)));
		// refresh after library 104 got the book
		JSONObject copy = new JSONObject();
		copy.put("BookCode", "104000009");
		copy.put("BookId", 3);
		copy.put("InLibraryId", 104);
		copy.put("State", 0);
		TestServer.store().add("copies", copy);
		click(map, R.id.tl_map_flush_btn);
		assertEquals(3, pins(map.findViewById(R.id.tl_mapsView)));
		// Relocating the map toasts while it locates.
		click(map, R.id.tl_relocation_text);
		assertEquals("正在定位……", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void b7LibraryDetailOffersCollectionActivitiesAndShowcase() throws Exception {
		nearBeijing();
		InLibDetail lib = start(InLibDetail.class, new Intent(app, InLibDetail.class).putExtra("libId", "101"));
		shows(lib, "三里屯邻里书屋", "010-65001001", "北京市朝阳区三里屯路19号", "5册藏书",
				"2张", "借满五本送书签");
		((AdapterView<?>) lib.findViewById(R.id.lib_detail_listview)).performItemClick(null, 0, 0);
		PreferentialDetail offer = (PreferentialDetail) next(lib);
		shows(offer, "借满五本送书签", "本月在书屋累计借满五本书，即送手工书签一枚。");
		click(lib, R.id.lib_detail_collect_btn);
		LibraryCollect collect = (LibraryCollect) next(lib);
		shows(collect, "三里屯邻里书屋藏书", "文学", "历史", "少儿", "活着", "小王子");
		// collect_btn_2 filters the collection to one class.
		click(collect, R.id.collect_btn_2); // 历史
		shows(collect, "明朝那些事儿");
		hides(collect, "活着");
		click(lib, R.id.lib_detail_activity_btn);
		LibActivity acts = (LibActivity) next(lib);
		shows(acts, "书香四月·全民阅读月", "周末亲子绘本会");
		((ImageView[]) field(lib, "mImageViews"))[0].performClick();
		LibraryWindow window = (LibraryWindow) next(lib);
		assertEquals(2, ((AdapterView<?>) window.findViewById(R.id.gridView)).getCount());
		click(window, R.id.title_right_image); // the reader's photo upload, after a login
		assertEquals("4", shadowOf(window).getNextStartedActivity().getStringExtra("type"));
	}

	@Test
	public void b7AReaderUploadsAPhotoToTheShowcase() throws Exception {
		nearBeijing();
		((BaseApp) app).setCardId("10001");
		((BaseApp) app).setUserKey("uk-10001");
		ActivityController<LibUpload> c = Robolectric.buildActivity(LibUpload.class,
				new Intent(app, LibUpload.class).putExtra("libId", "101")).setup();
		settle();
		LibUpload upload = c.get();
		// Item 0 asks for the camera; the test writes a 40×30 PNG to its EXTRA_OUTPUT path and
		// returns RESULT_OK with null data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		// The controller cycles the screen as when it comes back from the camera app.
		c.pause().stop().restart().start().resume();
		settle();
		click(upload, R.id.title_right_button);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the upload screen closes a second after
		settle();
		assertTrue(upload.isFinishing());
		JSONObject shown = TestServer.store().find("showcases", "UploaderId", "10001");
		// The showcase Label is the photo's file name without ".jpg".
		assertEquals(photo.getName().replace(".jpg", ""), shown.getString("Label"));
		InLibDetail lib = start(InLibDetail.class, new Intent(app, InLibDetail.class).putExtra("libId", "101"));
		// The library's showcase count goes from 2 to 3.
		shows(lib, "3张");
	}

	@Test
	public void b8ThemeActivityItsPosterHostsAndMap() {
		nearBeijing();
		ThemeActivity theme = start(ThemeActivity.class,
				new Intent(app, ThemeActivity.class).putExtra("activityId", "1").putExtra("type", 1));
		shows(theme, "书香四月·全民阅读月", "2025-04-01 09:00至2099-12-31 21:00");
		click(theme, R.id.theme_img);
		ShowActivityPic pic = (ShowActivityPic) next(theme);
		assertEquals("http://www.reader.example/images/activity/1.jpg", pic.getIntent().getStringExtra("url"));
		assertEquals(1, ((ViewPager) pic.findViewById(R.id.activity_pager)).getAdapter().getCount());
		click(theme, R.id.see_library_rl);
		ThemeActivityList hosts = (ThemeActivityList) next(theme);
		shows(hosts, "书香四月·全民阅读月", "三里屯邻里书屋", "南锣鼓巷社区图书馆", "中关村阅读空间");
		// library 104 joins; pulling the list down shows it
		TestServer.store().find("activities", "ActivityId", 1).getJSONArray("InLibraryIds").add(104);
		pull(hosts.findViewById(R.id.theme_activity_listvisw));
		shows(hosts, "金融街咖啡书馆");
		// within 1000 m of the reader: only library 101, on the list and on the map
		click(hosts, R.id.theme_list_distance_rl);
		View window = popup().getContentView();
		((ListView) window.findViewById(R.id.area_listview)).performItemClick(null, 0, 0); // 身边
		((ListView) window.findViewById(R.id.distance_listview)).performItemClick(null, 0, 0); // 1000m
		settle();
		shows(hosts, "1000m", "三里屯邻里书屋");
		hides(hosts, "中关村阅读空间");
		click(hosts, R.id.theme_list_map_button);
		ActivityMap map = (ActivityMap) next(hosts);
		assertEquals(1, pins(map.findViewById(R.id.tl_mapsView)));
		// located again far away: no host within 1000 m
		locate("31.2304", "121.4737", "上海市黄浦区人民大道");
		click(hosts, R.id.theme_activity_positon);
		hides(hosts, "三里屯邻里书屋");
		// the next visit lists the whole city again
		click(theme, R.id.see_library_rl);
		shows(next(theme), "全城", "中关村阅读空间");
		// a single activity names its library
		SingleActivity single = start(SingleActivity.class,
				new Intent(app, SingleActivity.class).putExtra("activityId", "3").putExtra("type", 1));
		shows(single, "科幻沙龙：聊聊《三体》", "中关村阅读空间", "北京市海淀区中关村大街27号");
	}

	@Test
	public void b8TheHostsListLoadsTheNextPageAfterAFailedTry() {
		JSONObject lib = TestServer.store().find("libraries", "InLibraryId", 103);
		List<Object> hosts = TestServer.store().find("activities", "ActivityId", 1).getJSONArray("InLibraryIds");
		// Nine clones, ids 200 to 208, are added as libraries and as hosts of activity 1.
		for (int i = 0; i < 9; i++) { // 12 hosts in Beijing
			JSONObject copy = (JSONObject) lib.clone();
			copy.put("InLibraryId", 200 + i);
			copy.put("InLibraryName", "新开书屋" + i);
			TestServer.store().add("libraries", copy);
			hosts.add(200 + i);
		}
		nearBeijing();
		ThemeActivity theme = start(ThemeActivity.class,
				new Intent(app, ThemeActivity.class).putExtra("activityId", "1").putExtra("type", 1));
		click(theme, R.id.see_library_rl);
		ListView list = next(theme).findViewById(R.id.theme_activity_listvisw);
		assertEquals(10, list.getAdapter().getCount() - 2); // header and footer rows
		System.setProperty("https.proxyPort", "1"); // the first try finds no network
		clickRow(list, "查看更多");
		// After the failed try the list keeps its 10 rows, and the footer can be tapped again.
		assertEquals(10, list.getAdapter().getCount() - 2);
		TestServer.start();
		clickRow(list, "查看更多");
		assertEquals(12, list.getAdapter().getCount() - 2);
	}

	@Test
	public void b9SharingHandsTheShareToThePlatform() {
		nearBeijing();
		InLibDetail lib = start(InLibDetail.class, new Intent(app, InLibDetail.class).putExtra("libId", "101"));
		// The library's share popup hides download_app; tapping a platform closes it.
		click(lib, R.id.lib_detail_share);
		PopupWindow share = popup();
		assertTrue(share.isShowing());
		assertEquals(View.GONE, share.getContentView().findViewById(R.id.download_app).getVisibility());
		share.getContentView().findViewById(R.id.weixin_btn).performClick();
		settle();
		assertFalse(share.isShowing());
		SingleActivity single = start(SingleActivity.class,
				new Intent(app, SingleActivity.class).putExtra("activityId", "2").putExtra("type", 1));
		// For each of the four platforms, the single activity's popup closes after the tap.
		for (int platform : new int[] {R.id.weixinfriend_btn, R.id.sina_btn, R.id.qq_btn, R.id.message_btn}) {
			click(single, R.id.single_share_btn);
			share = popup();
			share.getContentView().findViewById(platform).performClick();
			settle();
			assertFalse(share.isShowing());
		}
	}

	// --- helpers ---

	/** The launcher with the reader's saved role, followed to the main screen. */
	private MainActivity home() {
		// Follows the start to its last screen, which must be exactly MainActivity.
		Activity screen = follow(start(WelcomeActivity.class, null));
		assertEquals(MainActivity.class, screen.getClass());
		return (MainActivity) screen;
	}

	/** The reader's login as LoginActivity keeps it. */
	private void login() {
		// Only card and key are saved, unlike startMain in the My tests.
		app.getSharedPreferences("login", 0).edit().putString("cardId", "10001").putString("userKey", "uk-10001").commit();
	}

	/** Where the start leaves a located reader in Beijing (screens opened directly). */
	private void nearBeijing() {
		// 39.93,116.45 matches the latitude and longitude setUp passes to locate.
		Common.areaId = "2801";
		Common.cityName = "北京";
		Common.userPosition = "39.93,116.45";
		Common.adressName = "北京朝阳区工体北路";
		BaseApp.isLocation = true;
	}

	private static void locate(String lat, String lon, String addr) {
		// City is always 北京市; only coordinates and address vary.
		System.setProperty("location.lat", lat);
		System.setProperty("location.lon", lon);
		System.setProperty("location.city", "北京市");
		System.setProperty("location.addr", addr);
	}

	/** Host.settle, and on until no request of the app is still on its way (Host.settle stops at 240 ms of quiet). */
	private static void settle() {
		// Host.settle alone can stop while requests are still running; drain waits on.
		Host.settle();
		drain();
	}

	private static void drain() {
		// The cast works because AsyncTask's THREAD_POOL_EXECUTOR is a ThreadPoolExecutor; the
		// loop ends when no task is running or queued, or after 20 s, without failing.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			Host.settle();
		}
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Drained so the screen's first requests have answered before it is returned.
		T a = Host.start(cls, intent);
		drain();
		return a;
	}

	private static Activity next(Activity from) {
		Activity a = Host.next(from);
		drain();
		return a;
	}

	private static Activity follow(Activity a) {
		// Each next(a) is the screen a started; the loop moves on until none is started and
		// returns the last.
		for (Activity n = next(a); n != null; n = next(a)) a = n;
		return a;
	}

	/** Taps the city in the list under the letters (after the 4 hot cities). */
	private static void pickCity(ListView cities, String name) {
		// Starting at 4 skips the hot cities; the first match is tapped, and with no match nothing
		// is tapped but settle still runs.
		for (int i = 4; i < cities.getCount(); i++) {
			if (((SelectCityLocationActivity.City) cities.getItemAtPosition(i)).name.equals(name)) {
				cities.performItemClick(null, i, i);
				break;
			}
		}
		settle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** Clicks the row (or the footer's text) of the list that shows text, scrolled to as the user would. */
	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built afresh with getView; the loop stops at the first row where a view
			// was clicked.
			if (click(list.getAdapter().getView(i, null, list), text)) break;
		}
		settle();
	}

	private static boolean click(View v, String text) {
		// Only a visible TextView with exactly this text is clicked; the search goes depth-first
		// and stops at the first match.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (click(g.getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private static void shows(Activity a, String... want) {
		List<String> texts = seen(a);
		for (String w : want) assertTrue(w + " not in " + texts, texts.contains(w));
	}

	private static void hides(Activity a, String... unwanted) {
		List<String> texts = seen(a);
		for (String w : unwanted) assertFalse(w + " in " + texts, texts.contains(w));
	}

	/** The shown texts, with every row of the lists as the user would scroll to it. */
	private static List<String> seen(Activity a) {
		// Host.texts gives the shown texts; rows adds every adapter row, so rows scrolled out of
		// view count too.
		List<String> texts = new ArrayList<String>(Host.texts(a));
		rows(a.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void rows(View v, List<String> texts) {
		// A hidden view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				// Rows the adapter returns still attached to a parent are skipped; a freshly built
				// row has none.
				if (row.getParent() == null) texts.addAll(texts(row));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) return out;
		// Empty TextViews add nothing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Pins on the map: the items of its item overlays. */
	private static int pins(MapView map) {
		int n = 0;
		// Only ItemizedOverlay items count as pins; other overlays are skipped.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedOverlay) n += ((ItemizedOverlay<?>) o).size();
		}
		return n;
	}

	/** Pulls a pull-to-refresh list down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The pull spans 400 dp in pixels, e.g. 400 px at density 1, in two steps 10 ms apart
		// before letting go.
		float x = 10, y = 10, h = 400 * list.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + h / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + h, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + h, 0));
		settle();
	}

	private static Fragment fragment(MainActivity main) {
		// The home fragment is the one in the home_content container.
		return main.getSupportFragmentManager().findFragmentById(R.id.home_content);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass
		// throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}

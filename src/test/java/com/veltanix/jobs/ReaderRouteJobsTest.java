/*
 * Runs the reader's library-map and route screens end to end under Robolectric, with the device
 * position, city and address fed in through system properties and the HTTP side answered by
 * TestServer. Each test walks from the welcome screen or a directly started activity and then
 * follows screen to screen with Host.next, settling queued work after each click. Assertions read
 * the visible texts of views and list rows, map overlays, the shown toast, records in the server's
 * store and the saved address-history file. setUp and tearDown reset the shared static state and
 * properties so that each test starts from the same located position.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.WelcomeActivity;
import com.veltanix.constants.Common;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.side.AddressChangeActivity;
import com.veltanix.reader.activity.side.DriveDetailActivity;
import com.veltanix.reader.activity.side.DriveSchemeActivity;
import com.veltanix.reader.activity.side.InLibDetail;
import com.veltanix.reader.activity.side.LibraryMapActivity;
import com.veltanix.reader.activity.side.SearchAddressActivity;
import com.veltanix.reader.activity.side.SingleActivity;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;
import com.veltanix.utils.BaiDuLocationUtils;
import com.windwolf.common.utils.FileUtils;

/** Jobs C1–C2: a library on the map and the route to it, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRouteJobsTest {

	@Before
	public void setUp() {
		// Clears the server between tests so that store lists such as wrongPositions start empty
		// and index 0 is this test's own report.
		TestServer.reset();
		// gp is static, so it is cleared here or a position left by an earlier test would carry
		// over into this one.
		BaiDuLocationUtils.gp = null;
		// the device is in Beijing's Dongcheng district; the nearest library is 南锣鼓巷社区图书馆 (103)
		locate("39.9288", "116.416");
		System.setProperty("location.city", "北京市");
		System.setProperty("location.addr", "北京市东城区东长安街1号");
		// commit() writes the preferences synchronously, so they are in place before the first
		// activity reads them.
		BaseApp.sp.edit().putString("FIRST_INTO", "1").putInt("gotoForum", 1).putBoolean("isLoca", true).commit();
	}

	@After
	public void tearDown() {
		// Clears every property that setUp and locate can set, so a later test class does not
		// inherit this position.
		for (String p : new String[] {"location.lat", "location.lon", "location.city", "location.addr"}) {
			System.clearProperty(p);
		}
		// Fails the test if TestServer.cleartext() reports any request at all after the test's
		// screens have run.
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	/** C1: the nearest library's address opens its pin on the map; "错误反馈" is stored by the server. */
	@Test
	public void c1TheLibraryOnTheMapAndAWrongPositionReport() {
		LibraryMapActivity map = nearestLibraryMap();
		assertEquals("南锣鼓巷社区图书馆", text(map, R.id.title_text));
		ItemizedOverlay<?> pin = (ItemizedOverlay<?>) mapView(map).getOverlays().get(0);
		// E6 values are degrees times a million: 39937200 is 39.9372 and 116403000 is 116.403, the
		// same point the report's Position begins with below.
		assertEquals(39937200, pin.getItem(0).getPoint().getLatitudeE6());
		assertEquals(116403000, pin.getItem(0).getPoint().getLongitudeE6());
		click(map, R.id.error_text);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject report = TestServer.store().list("wrongPositions").getJSONObject(0);
		assertEquals("103", report.getString("InLibraryId"));
		assertEquals("百度地图", report.getString("Map"));
		assertTrue(report.getString("Position").startsWith("39.9372,116.403"));

		// an activity's address opens its library's map too
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class).putExtra("activityId", "3").putExtra("type", 1);
		// SingleActivity is started on its own with activityId 3, not through the launcher path.
		SingleActivity single = Host.start(SingleActivity.class, intent);
		click(single, R.id.single_address);
		assertEquals("中关村阅读空间", text(Host.next(single), R.id.title_text));
	}

	/** C2: walk, drive and bus routes from here with their steps; then from a searched start, kept in the history. */
	@Test
	public void c2RoutesByWalkDriveAndBusFromHereOrAChosenStart() throws Exception {
		LibraryMapActivity map = nearestLibraryMap();
		// the start located the device: its position converted for Google maps is kept
		String[] google = BaseApp.sp.getString("googleCoode", "").split(",");
		// The kept value is the located point shifted by fixed offsets: 39.9288 - 0.006 = 39.9228
		// and 116.416 - 0.0065 = 116.4095, each allowed 0.0005 either way.
		assertEquals(39.9288 - 0.006, Double.parseDouble(google[0]), 0.0005);
		assertEquals(116.416 - 0.0065, Double.parseDouble(google[1]), 0.0005);
		click(map, R.id.go_there_text);
		DriveSchemeActivity route = (DriveSchemeActivity) Host.next(map);
		assertEquals("南锣鼓巷社区图书馆", text(route, R.id.position_text));
		assertTrue(((RadioButton) route.findViewById(R.id.walk_radio)).isChecked());
		// rows flattens every row into one list, so one route row gives four texts: its number,
		// description, time and distance.
		assertEquals(List.of("1", "从起点步行到终点", "约20分钟", "1.4公里"), rows(route));

		click(route, R.id.driver_radio);
		assertEquals(List.of("1", "从起点驾车到终点", "约3分钟", "1.4公里"), rows(route));
		DriveDetailActivity detail = openRow(route);
		assertEquals("驾车路线详情", text(detail, R.id.common_title_text));
		// The same 1449 m leg reads as 1.4 km in the summary row but keeps its full metres in the
		// detail step.
		assertEquals(List.of("1", "从起点驾车到终点，约1449米", "1.4公里"), rows(detail));
		assertTrue(mapView(detail).getOverlays().get(0) instanceof RouteOverlay);

		click(route, R.id.bus_radio);
		// The bus row shows the time as minutes:seconds and the distance to three decimals, 1.449
		// km, unlike the rounded walk and drive rows.
		assertEquals(List.of("1", "从起点乘公交到终点", "04:21", "1.449公里"), rows(route));
		detail = openRow(route);
		assertEquals("公交路线详情", text(detail, R.id.common_title_text));
		assertEquals(List.of("1", "从起点乘公交到终点"), rows(detail));
		assertTrue(mapView(detail).getOverlays().get(0) instanceof TransitOverlay);

		// another start: the reader searches a place (found at 中关村)
		click(route, R.id.my_position_text);
		AddressChangeActivity address = (AddressChangeActivity) Host.next(route);
		// The position is moved before the search, so the chosen place's point and the new bus
		// route come from these coordinates.
		locate("39.9834", "116.3162");
		((EditText) address.findViewById(R.id.search_eidt)).setText("中关村大街");
		Host.settle();
		ListView places = address.findViewById(R.id.search_position_listvisw);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		// Robolectric does not hand a finished activity's result back by itself, so the address
		// screen's result code and intent are passed to the route screen here.
		shadowOf(route).receiveResult(address.getIntent(), shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		Host.settle();
		assertEquals("中关村大街", text(route, R.id.my_position_text));
		// From the searched start the bus route grows from 1.449 km to 9.007 km.
		assertEquals(List.of("1", "从起点乘公交到终点", "27:01", "9.007公里"), rows(route));
		assertTrue(FileUtils.readFileToString(AddressChangeActivity.saveFile.getPath()).contains("\"name\":\"中关村大街\""));

		// the other address search (nothing starts it) answers the same way and adds to that history
		SearchAddressActivity search = Host.start(SearchAddressActivity.class, null);
		((EditText) search.findViewById(R.id.search_eidt)).setText("海淀图书城");
		Host.settle();
		places = search.findViewById(R.id.search_position_listvisw);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		// This screen returns the chosen name in the result intent's name extra.
		assertEquals("海淀图书城", shadowOf(search).getResultIntent().getStringExtra("name"));
		assertTrue(FileUtils.readFileToString(AddressChangeActivity.saveFile.getPath()).contains("\"name\":\"海淀图书城\""));
	}

	/** C2: with no fix yet the route screen locates itself (the city kept as the start keeps it), also when no city
	 * is found for the fix; "我的位置" without any fix shows the failure text. */
	@Test
	public void c2TheRouteScreenLocatesItselfWhenTheStartHasNoFix() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveSchemeActivity.class)
				.putExtra("libraryName", "三里屯邻里书屋").putExtra("libraryPosition", "39.9365,116.4551").putExtra("type", 1);
		// The first start still has location.city set; the second, started after it is cleared,
		// must still produce a walk route.
		assertEquals("从起点步行到终点", rows(Host.start(DriveSchemeActivity.class, intent)).get(1));
		assertEquals("北京", Common.cityName);
		System.clearProperty("location.city");
		DriveSchemeActivity route = Host.start(DriveSchemeActivity.class, intent);
		assertEquals("从起点步行到终点", rows(route).get(1));

		click(route, R.id.my_position_text);
		AddressChangeActivity address = (AddressChangeActivity) Host.next(route);
		// Closing the address screen without picking a place sends back the result that resets the
		// start to my position.
		click(address, R.id.close_my_distance_rl);
		shadowOf(route).receiveResult(address.getIntent(), shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		Host.settle();
		assertEquals("我的位置", text(route, R.id.my_position_text));
		assertEquals(View.VISIBLE, route.findViewById(R.id.location_fail_text).getVisibility());
		assertEquals(View.GONE, route.findViewById(R.id.road_listview).getVisibility());
	}

	/** From the launcher to the nearby page, the nearest library's detail, and its address. */
	private static LibraryMapActivity nearestLibraryMap() {
		// Host.follow goes past the welcome screen to the main screen, relying on the FIRST_INTO,
		// gotoForum and isLoca values written in setUp.
		MainActivity main = (MainActivity) Host.follow(Host.start(WelcomeActivity.class, null));
		((AdapterView<?>) main.findViewById(R.id.lib_list)).performItemClick(null, 0, 0);
		InLibDetail lib = (InLibDetail) Host.next(main);
		click(lib, R.id.lib_detail_distance_rl);
		return (LibraryMapActivity) Host.next(lib);
	}

	/**
	 * Sets the coordinates read as the device's fix; both are strings in degrees.
	 */
	private static void locate(String lat, String lon) {
		System.setProperty("location.lat", lat);
		System.setProperty("location.lon", lon);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Settles after every click, so the started activity, its requests and list updates are
		// done before the test reads them.
		Host.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static MapView mapView(Activity a) {
		return (MapView) a.findViewById(R.id.map_layout);
	}

	private static DriveDetailActivity openRow(DriveSchemeActivity route) {
		ListView list = route.findViewById(R.id.road_listview);
		// Clicks row 0 with a freshly built row view and id 0, which opens that route's detail
		// screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return (DriveDetailActivity) Host.next(route);
	}

	/** The shown texts of the screen's list rows, in order. */
	private static List<String> rows(Activity a) {
		// Detail screens keep their steps in a different list view than the route screen does.
		ListView list = a.findViewById(a instanceof DriveDetailActivity ? R.id.road_detail_listview : R.id.road_listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	private static void texts(View v, List<String> out) {
		// A hidden view ends the walk for its whole subtree, so texts inside a gone row part are
		// never collected.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped, so a row with a blank field adds fewer entries than it has text
		// views.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			// Children are walked depth first in layout order, which gives the list its order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}

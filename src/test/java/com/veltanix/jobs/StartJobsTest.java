/*
 * Robolectric tests for the app's start: the first-run guide, the location dialog and city picker,
 * routing a saved role to its main screen, the update offer, and the crash report. Each test
 * begins from setUp, which resets the test server's store and the app's static fields and sets the
 * location properties; tearDown clears them and fails if any API request went over plain HTTP.
 * Most tests start WelcomeActivity through startAs, then use Host.follow to walk every activity
 * the app starts until one waits for the user. dialog() and shown() find what is on screen after
 * the looper and background tasks settle.
 */
package com.veltanix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.NavigationActivity;
import com.veltanix.TomatoApplication;
import com.veltanix.WelcomeActivity;
import com.veltanix.company.employee.activity.QiyeMainActivity;
import com.veltanix.company.manager.activity.CompanyMainActivity;
import com.veltanix.handler.CrashHandler;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.my.LoginActivity;
import com.veltanix.reader.service.UpdateService;
import com.veltanix.support.Host;
import com.veltanix.support.TestServer;
import com.veltanix.workbench.main.HomeActivity;

/** Jobs A1–A3: the start, the update check and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * The "login" preferences (mode 0, private), where the role tests write the saved card,
	 * manager and employee keys.
	 */
	private SharedPreferences login;

	@Before
	public void setUp() {
		// Reset runs first so each test sees the seeded store and the static state the first test
		// found.
		TestServer.reset();
		login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
		// The first test expects the nearby page to show 北京, the city set here; tearDown clears
		// all four properties so no later test inherits them.
		System.setProperty("location.lat", "39.9288");
		System.setProperty("location.lon", "116.416");
		System.setProperty("location.city", "北京市");
		System.setProperty("location.addr", "北京市东城区东长安街1号");
	}

	@After
	public void tearDown() {
		for (String p : new String[] { "location.lat", "location.lon", "location.city", "location.addr" }) {
			System.clearProperty(p);
		}
		// List.of() equals any empty list, so this passes only when no cleartext request was
		// recorded since reset.
		assertEquals("API requests in clear", List.of(), TestServer.cleartext());
	}

	private static Activity startAs(int gotoForum) {
		// FIRST_INTO "1" skips the guide, and gotoForum picks the way in: 1 reader, 2
		// HomeActivity, 3 QiyeMainActivity, 4 CompanyMainActivity in the tests below. commit()
		// writes synchronously, before the activity reads the values.
		BaseApp.sp.edit().putString("FIRST_INTO", "1").putInt("gotoForum", gotoForum).commit();
		// A null intent makes Host.start build one for WelcomeActivity; follow returns the last
		// activity in the chain.
		return Host.follow(Host.start(WelcomeActivity.class, null));
	}

	private static AlertDialog dialog() {
		// Settling first lets a dialog that is shown from a background task or a delayed post
		// appear.
		Host.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** The shown view of that id (pages of a pager share ids). */
	private static View shown(View view, int id) {
		// A match is checked only on its own visibility, so a visible view inside a hidden parent
		// still matches; the search is depth-first and returns the first hit.
		if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing matches, so a caller that clicks the result fails with a
		// NullPointerException.
		return null;
	}

	/** A1: a new install shows the guide, then the reader's way in reaches the nearby page of the located city. */
	@Test
	public void newInstallGuideThenReaderReachesTheNearbyPage() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Host.settle();
		Activity guide = Host.next(welcome.get());
		assertTrue(guide instanceof NavigationActivity);
		((ViewPager) guide.findViewById(R.id.navigation_viewpager)).setCurrentItem(3);
		Host.settle();
		shown(guide.getWindow().getDecorView(), R.id.into_soft_btn).performClick();
		assertTrue(guide.isFinishing());
		// Pausing and resuming runs the welcome screen's resume path again, after the guide has
		// finished.
		welcome.pause().resume();
		assertEquals("1", BaseApp.sp.getString("FIRST_INTO", null));
		assertEquals(View.VISIBLE, welcome.get().findViewById(R.id.goto_company).getVisibility());

		welcome.get().findViewById(R.id.goto_mass).performClick();
		// Positive accepts location; the next test declines with the negative button.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity main = Host.follow(welcome.get());
		assertTrue(main.toString(), main instanceof MainActivity);
		List<String> texts = Host.texts(main);
		assertTrue(texts.toString(), texts.contains("北京"));
		assertTrue(texts.toString(), texts.contains("南锣鼓巷社区图书馆"));
		// The reader's way in stores gotoForum 1, the same value startAs(1) writes.
		assertEquals(1, BaseApp.sp.getInt("gotoForum", 0));
	}

	/** A1: a reader who declines location picks the city; a later city picker's back closes only that picker. */
	@Test
	public void declinedLocationThenTheCityIsPickedFromTheList() {
		BaseApp.sp.edit().putString("FIRST_INTO", "1").commit();
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Host.settle();
		welcome.get().findViewById(R.id.goto_mass).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity picker = Host.next(welcome.get());
		((ListView) picker.findViewById(R.id.city_list_view)).performItemClick(null, 2, 2); // 广州市, a hot city
		Activity main = Host.follow(picker);
		assertTrue(main.toString(), main instanceof MainActivity);
		assertTrue(Host.texts(main).contains("广州市"));
		main.findViewById(R.id.side_location_text).performClick();
		Activity later = Host.next(main);
		later.onBackPressed();
		assertTrue(later.isFinishing());
		// Back finishes only the later picker and starts nothing, so the main screen stays
		// underneath.
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	/** A1: a saved role goes straight to its main screen; a reader whose key the server refuses goes on logged out. */
	@Test
	public void savedRolesGoStraightToTheirMainScreens() {
		BaseApp.sp.edit().putString("cityName", "北京").putString("areaId", "2801").putString("userPosition", "39.9288,116.416")
				.putString("lat", "39.9288").putString("lon", "116.416").commit();
		// The same key pattern reaches a different screen depending on gotoForum: 2 leads to
		// HomeActivity, 4 to CompanyMainActivity.
		login.edit().putInt("inLibraryId", 101).putInt("managerId", 201).putString("managerKey", "mk-201").commit();
		assertTrue(startAs(2) instanceof HomeActivity);
		login.edit().putInt("inLibraryId", 105).putInt("managerId", 202).putString("managerKey", "mk-202").commit();
		assertTrue(startAs(4) instanceof CompanyMainActivity);

		// clear() removes the manager entries, so only the employee's card, key and library
		// remain.
		login.edit().clear().putString("cardId", "10002").putString("userKey", "uk-10002").putString("employeeLibId", "105").commit();
		assertTrue(startAs(3) instanceof QiyeMainActivity);

		login.edit().clear().putString("cardId", "10001").putString("userKey", "stale").commit();
		Activity reader = startAs(1);
		assertTrue(reader instanceof LoginActivity);
		assertEquals("登录超期或在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	/** A2: an older version offers the update; "later" is remembered, "now" downloads it, "by wifi" starts the service. */
	@Test
	public void olderVersionOffersTheUpdate() {
		// The store now offers version 2, and the test expects that to be newer than the installed
		// app.
		TestServer.store().get("apk").put("VersionCode", 2);
		Activity welcome = startAs(1);
		assertTrue(welcome instanceof WelcomeActivity);
		// Negative is "later", which saves laterUpdateTime.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(BaseApp.sp.getString("laterUpdateTime", null));
		assertTrue(Host.follow(welcome) instanceof MainActivity);
		// Clears the recorded dialog, so the next dialog() cannot return this one; while
		// laterUpdateTime is set, the start goes straight on with no offer.
		ShadowAlertDialog.reset();
		assertTrue(startAs(1) instanceof MainActivity);

		BaseApp.sp.edit().remove("laterUpdateTime").commit();
		welcome = startAs(1);
		click(dialog(), DialogInterface.BUTTON_NEUTRAL);
		// Neutral ("by wifi") starts UpdateService rather than an activity.
		Intent service = shadowOf(welcome).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

		welcome = startAs(1);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent install = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().toString().endsWith(".apk"));
	}

	/**
	 * Settling after the click lets the prefs write, the started service or the started activity
	 * land before the asserts.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		Host.settle();
	}

	/** A3: a crash is kept, and sent at the next start; the server stores it. */
	@Test
	public void crashIsKeptAndSentAtTheNextStart() throws Exception {
		// a device always has the system's handler, to which the app's hands the crash on after keeping it
		final Throwable[] system = new Throwable[1];
		// Saved here and restored in finally, so later tests in the JVM keep the old default
		// handler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// A one-element array lets the lambda record the throwable, since a lambda cannot
			// assign to a local variable.
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> system[0] = ex);
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			// After init the default handler is the app's, so calling it directly runs the crash
			// path on this thread without killing it.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("书架坏了"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNotNull(system[0]);
		assertEquals(0, TestServer.store().list("exceptions").size());
		((TomatoApplication) RuntimeEnvironment.getApplication()).onCreate();
		// Sending happens off the test thread, so this polls for up to 5 s, settling each round;
		// if nothing arrives, getJSONObject(0) fails.
		long end = System.currentTimeMillis() + 5000;
		while (TestServer.store().list("exceptions").isEmpty() && System.currentTimeMillis() < end) {
			Host.settle();
		}
		JSONObject report = TestServer.store().list("exceptions").getJSONObject(0);
		assertTrue(report.toString(), report.toString().contains("书架坏了"));
	}
}

/*
 * Runs app-wide rules under Robolectric against the real classes: the input checks, the distance
 * from the user and its text, pinyin initials, how a server reply code is handled, and the HTTP
 * cache behind HttpUtils.getHttp. setUp clears HttpCacheDBManager's static fields so the cache
 * database opens again on each test's application. The reply helper builds the JSON shape the
 * reply checks read, and the cache test routes plain HTTP through a local HttpServer set as the
 * proxy, so the example hosts in the URLs all reach it.
 */
package com.veltanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.sun.net.httpserver.HttpServer;
import com.veltanix.constants.Common;
import com.veltanix.database.HttpCacheDBManager;
import com.veltanix.http.HttpUtils;
import com.veltanix.support.TestServer;
import com.veltanix.utils.StringUtil;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.main.HomeActivity;

/** The shared rules the screens rest on, through the real classes. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// A new application for each test; the reply-code test casts it to BaseApp.
		app = RuntimeEnvironment.getApplication();
		// HttpCacheDBManager keeps its database in static fields: open it again on this test's app
		for (String name : new String[] {"mContext", "mDbManager", "mQfqDBHelper"}) {
			Field f = HttpCacheDBManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void passwordMailAndUserNameChecks() {
		// checkPwd accepts letters, digits and a space here, and rejects a '#', Chinese characters
		// and the empty string.
		assertTrue(Common.checkPwd("abc123"));
		assertTrue(Common.checkPwd("abc 123")); // the screens report spaces with their own message
		assertFalse(Common.checkPwd("abc#123"));
		assertFalse(Common.checkPwd("密码123"));
		assertFalse(Common.checkPwd(""));
		// WorkbenchUtiles has a rule of its own: an underscore or a '!' makes the same kind of
		// password fail.
		assertTrue(WorkbenchUtiles.checkPassword("Secret2024"));
		assertFalse(WorkbenchUtiles.checkPassword("Secret_2024!"));

		// A mail address needs exactly one '@' and a domain with a dot in it, going by these
		// cases.
		assertTrue(Common.checkMail("reader@example.com"));
		assertTrue(Common.checkMail("li.si-01@mail.example.cn"));
		assertFalse(Common.checkMail("reader@example"));
		assertFalse(Common.checkMail("reader.example.com"));
		assertFalse(Common.checkMail("reader@@example.com"));
		assertTrue(WorkbenchUtiles.checkEmail("manager@example.com"));
		assertFalse(WorkbenchUtiles.checkEmail("manager"));

		// Names of two characters pass and one character fails; 21 letters also fail; an
		// underscore is allowed and a '!' is not.
		assertTrue(Common.checkUserName("reader01"));
		assertTrue(Common.checkUserName("张三"));
		assertTrue(Common.checkUserName("li_si"));
		assertFalse(Common.checkUserName("a"));
		assertFalse(Common.checkUserName("name!"));
		assertFalse(Common.checkUserName("abcdefghijklmnopqrstu"));
	}

	@Test
	public void distanceFromTheUserAndItsText() {
		// The user's position is kept in static fields that DistanceOfTwoPoints measures from, so
		// it is set before the call.
		Common.lat = 39.915;
		Common.lon = 116.404;
		double toShanghai = Common.DistanceOfTwoPoints(31.2304, 121.4737);
		// The distance is in metres, here between 1060 and 1075 km; the message shows the value if
		// the check fails.
		assertTrue(String.valueOf(toShanghai), toShanghai > 1060000 && toShanghai < 1075000);
		assertEquals(0.0, Common.DistanceOfTwoPoints(39.915, 116.404), 0.001);

		// Below one kilometre the text is whole metres ("850.4" gives 850米); larger values are
		// kilometres with one decimal ("1234.5" gives 1.2公里); text that is not a number comes back
		// unchanged.
		assertEquals("850米", Common.distanceTransform("850.4"));
		assertEquals("1.2公里", Common.distanceTransform("1234.5"));
		assertEquals("1067.8公里", Common.distanceTransform("1067812.3"));
		assertEquals("未知", Common.distanceTransform("未知"));
	}

	@Test
	public void pinyinInitials() {
		assertEquals("bj", StringUtil.getSpells("北京"));
		assertEquals("sh", StringUtil.getSpells("上海"));
		// Letters and digits are kept as they are; only the Chinese character becomes its initial.
		assertEquals("A3s", StringUtil.getSpells("A3市"));
		assertTrue(StringUtil.isNull(" "));
		assertFalse(StringUtil.isNull("北京"));
	}

	@Test
	public void returnCodes() {
		// A plain activity, so toasts can be read without any screen of the app.
		Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
		// Codes 200, 201 and 202 count as success: the check returns false and nothing is shown.
		assertFalse(WorkbenchUtiles.checkReturnCode(reader, reply(200, "成功")));
		assertFalse(WorkbenchUtiles.checkReturnCode(reader, reply(201, "成功")));
		assertFalse(WorkbenchUtiles.checkReturnCode(reader, reply(202, "成功")));

		// An empty body or one that is not JSON shows the generic request_failed text, and the
		// check returns true.
		assertTrue(WorkbenchUtiles.checkReturnCode(reader, ""));
		assertEquals(app.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(WorkbenchUtiles.checkReturnCode(reader, "<html>bad gateway</html>"));
		assertEquals(app.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
		// Any other code shows the server's own message from sResultMsgCN.
		assertTrue(WorkbenchUtiles.checkReturnCode(reader, reply(404, "没有更多数据了")));
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertTrue(WorkbenchUtiles.checkReturnCode(reader, reply(3005, "密码错误")));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		// a reader's key expired: the session is dropped and the login opens
		BaseApp session = (BaseApp) app;
		session.setCardId("10001");
		session.setUserKey("k1");
		session.setEmployeeLibId("0");
		// Code 3011 with a reader logged in drops the card id and key and starts the reader login
		// with type "1".
		assertTrue(WorkbenchUtiles.checkReturnCode(reader, reply(3011, "登录已过期")));
		assertEquals(app.getString(R.string.key_overdue), ShadowToast.getTextOfLatestToast());
		assertNull(session.getCardId());
		assertNull(session.getUserKey());
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals("com.veltanix.reader.activity.my.LoginActivity", login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("type"));

		// a manager's key expired on a workbench screen: the saved manager login is cleared and the
		// workbench home opens, which goes on to the manager login
		SharedPreferences loginSp = app.getSharedPreferences("login", 0);
		loginSp.edit().putInt("managerId", 7).putString("managerKey", "mk").putInt("inLibraryId", 3).commit();
		// LOGINFLAG 1 and a workbench HomeActivity make checkReturnCode take the manager branch;
		// the activity is built without setup, so its onCreate never runs.
		BaseApp.LOGINFLAG = 1;
		WorkbenchUtiles.RELOGIN = false;
		Activity workbench = Robolectric.buildActivity(HomeActivity.class).get();
		assertTrue(WorkbenchUtiles.checkReturnCode(workbench, reply(3011, "登录已过期")));
		assertTrue(WorkbenchUtiles.RELOGIN);
		// The manager key is reset to "0" and the id to 0 rather than removed.
		assertEquals("0", loginSp.getString("managerKey", null));
		assertEquals(0, loginSp.getInt("managerId", -1));
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals("com.veltanix.workbench.main.HomeActivity", home.getComponent().getClassName());
		// RELOGIN is static and would otherwise stay true for the tests that follow.
		WorkbenchUtiles.RELOGIN = false;
	}

	@Test
	public void getHttpServesTheCacheUntilItExpiresWhateverTheHost() throws Exception {
		// Counts the requests that reach the server, which is how a cache hit is told from a miss.
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			int n = hits.incrementAndGet();
			// The failure code goes inside the JSON while the HTTP status stays 200, so whether a
			// reply is kept rests on iResultCode alone; the message carries the hit number, so a
			// cached body shows which request made it.
			int code = exchange.getRequestURI().getPath().startsWith("/Missing") ? 404 : 200;
			byte[] body = reply(code, "第" + n + "次").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String[] keys = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
		String[] saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			saved[i] = System.getProperty(keys[i]);
		}
		// Every plain HTTP request goes to the local server as its proxy, whatever the host; the
		// empty nonProxyHosts lets no host bypass it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		try {
			String first = HttpUtils.getHttp(app, "http://api.one.example/Area/GetTopCities/0", 600L);
			assertTrue(first, first.contains("第1次"));
			// the same path under another host comes from the cache
			assertEquals(first, HttpUtils.getHttp(app, "http://Api.two.example/Area/GetTopCities/0", 600L));
			// One hit: the second host, which also differs in case, was served by the cache, so
			// the key does not include the host.
			assertEquals(1, hits.get());

			// cleared under a third host, the next read goes to the server
			HttpUtils.clearCacheByKey(app, "http://api.three.example/Area/GetTopCities/0");
			// A keep time of -1 stores the reply as already expired.
			String second = HttpUtils.getHttp(app, "http://api.one.example/Area/GetTopCities/0", -1L);
			assertTrue(second, second.contains("第2次"));
			// kept -1 seconds: already expired, so it is not served again
			String third = HttpUtils.getHttp(app, "http://api.one.example/Area/GetTopCities/0", 600L);
			assertTrue(third, third.contains("第3次"));
			assertEquals(third, HttpUtils.getHttp(app, "http://api.one.example/Area/GetTopCities/0", 600L));
			// Three hits: the expired entry was fetched once more, and the fresh one was then
			// served from the cache.
			assertEquals(3, hits.get());

			// only successful answers are kept
			HttpUtils.getHttp(app, "http://api.one.example/Missing/1", 600L);
			HttpUtils.getHttp(app, "http://api.one.example/Missing/1", 600L);
			// Both 404 replies reached the server: 3 + 2 = 5, so neither was stored.
			assertEquals(5, hits.get());
		} finally {
			server.stop(0);
			// The proxy properties are restored even when an assertion fails, so they cannot leak
			// into other tests.
			for (int i = 0; i < keys.length; i++) {
				if (saved[i] == null) {
					System.clearProperty(keys[i]);
				} else {
					System.setProperty(keys[i], saved[i]);
				}
			}
		}
	}

	private static String reply(int code, String msg) {
		// The true argument keeps the keys in insertion order in the written JSON.
		JSONObject json = new JSONObject(true);
		json.put("iResultCode", code);
		json.put("sResultMsgCN", msg);
		json.put("oResultContent", null);
		return json.toJSONString();
	}
}

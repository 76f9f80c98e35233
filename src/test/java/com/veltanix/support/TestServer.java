package com.veltanix.support;

import com.veltanix.stubserver.Store;
import com.veltanix.stubserver.StubServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend for tests: started once (per class loader — each Robolectric sandbox has its own) on a
 * free loopback port, and made the JVM's HTTP and HTTPS proxy, so every URL the app names reaches it.
 * Call {@link #reset()} (or {@link #start()}) before a test: it also points the proxy properties back at this server.
 */
public final class TestServer {
	private static StubServer server;

	private TestServer() {}

	/** Starts the server the first time, and (each time) points the proxy properties at it. */
	public static synchronized StubServer start() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		String port = String.valueOf(server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	public static Store store() {
		return start().store();
	}

	/** The API requests that came in plain HTTP since the last {@link #reset()}: a job's @After expects none. */
	public static List<String> cleartext() {
		return start().cleartext();
	}

	/** Classes whose static state outlives a test in the shared Robolectric sandbox. */
	private static final String[] STATIC_STATE = { "com.veltanix.constants.Common", "com.veltanix.BaseApp",
			"com.veltanix.WelcomeActivity", "com.veltanix.database.HttpCacheDBManager",
			"com.veltanix.workbench.WorkbenchUtiles", "com.veltanix.workbench.main.HomeActivity",
			"com.veltanix.workbench.fragment.LibraryInfoActivity" };
	private static final Map<Field, Object> FIRST = new HashMap<>();

	/** The store back to the seed, and the app's static state back to how the first test found it. */
	public static void reset() {
		start().store().reset();
		start().cleartext().clear();
		try {
			for (String name : STATIC_STATE) {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
							&& !f.getName().equals("sp") && !f.getName().equals("mInstance")) {
						f.setAccessible(true);
						if (!FIRST.containsKey(f)) {
							FIRST.put(f, name.endsWith("HttpCacheDBManager") ? null : f.get(null));
						}
						f.set(null, FIRST.get(f));
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

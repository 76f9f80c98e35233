/* Stand-in for the app's backend (stubs/server): answers every path the app calls, whatever host the URL names.
 * One loopback port, port(), is the JVM's HTTP and HTTPS proxy (http.proxyHost/Port, https.proxyHost/Port).
 * A plain request goes to an inner HttpServer (the request line made ASCII first: the JDK client sends a
 * URL's Chinese as raw UTF-8, which com.sun.net.httpserver refuses; Android's client would %-encode it).
 * CONNECT is answered with TLS here, from the PKCS12 key store in system properties stub.keystore/stub.storepass
 * (without them CONNECT gets 502), and the request inside goes the same way to a second inner HttpServer, https.
 * Both route through the same Router.
 * Alone: java -cp <test classes and fastjson> com.veltanix.stubserver.StubServer [port]  (runs until killed). */
package com.veltanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public final class StubServer {
	private final Store store = new Store();
	private final Router router = new Router();
	// one handler thread for HTTP and HTTPS: requests never run at the same time
	private final ExecutorService handlers = Executors.newSingleThreadExecutor(StubServer::daemon);
	private final ExecutorService pipes = Executors.newCachedThreadPool(StubServer::daemon);
	private HttpServer http;
	private HttpServer https;
	private SSLContext tls;
	private ServerSocket front;
	private final List<String> cleartext = Collections.synchronizedList(new ArrayList<>());

	/** Every route group, once each. A new group: a class with {@code static void register(Router r, Store s)}, one line here. */
	private void routes() {
		StartRoutes.register(router, store);
		AccountRoutes.register(router, store); // before any /Member/Info/GetBriefUserInfo/{c}/{k}: its /{c}/0 (no key yet) is here
		ReaderSideRoutes.register(router, store);
		ManagerRoutes.register(router, store);
		EmployeeRoutes.register(router, store);
		CirculationRoutes.register(router, store);
		BorrowRoutes.register(router, store);
		ReaderMyRoutes.register(router, store);
		CompanyRoutes.register(router, store);
		MoreRoutes.register(router, store);
		RouteRoutes.register(router, store);
		CommonRoutes.register(router, store); // suffix routes (images, pages, .apk): after the patterns whatever the order
	}

	/** Starts the proxy on the loopback address at the given port (0 = a free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.routes();
		InetAddress lo = InetAddress.getLoopbackAddress();
		s.http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(s.handlers);
		s.http.start();
		String ks = System.getProperty("stub.keystore"), pass = System.getProperty("stub.storepass");
		if (ks != null && pass != null) {
			s.tls = tls(ks, pass.toCharArray());
			s.https = HttpServer.create(new InetSocketAddress(lo, 0), 0);
			s.https.createContext("/", s::handle);
			s.https.setExecutor(s.handlers);
			s.https.start();
		}
		s.front = new ServerSocket(port, 50, lo);
		s.pipes.execute(s::accept);
		return s;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stub server: http and https proxy on " + s.front.getInetAddress().getHostAddress() + ":" + s.port()
				+ (s.https == null ? " (no https: stub.keystore/stub.storepass unset)" : ""));
	}

	/** The proxy port, for http.proxyPort and https.proxyPort. */
	public int port() {
		return front.getLocalPort();
	}

	public Store store() {
		return store;
	}

	/** The API requests (hosts api.*) that came in plain HTTP, not through CONNECT; the caller may clear it. */
	public List<String> cleartext() {
		return cleartext;
	}

	public void stop() {
		close(front);
		http.stop(0);
		if (https != null) https.stop(0);
		handlers.shutdownNow();
		pipes.shutdownNow();
	}

	private void handle(HttpExchange ex) {
		Reply r;
		try {
			Req q = new Req(ex);
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			if (ex.getHttpContext().getServer() != https && host.toLowerCase().startsWith("api.")) cleartext.add(q.method + " " + host + q.path);
			Router.Handler h = router.find(q);
			if (h == null) {
				System.err.println("stub server: no route for " + q.method + " " + ex.getRequestURI());
				r = Reply.of(404, "stub server: no route for " + q.path).status(404);
			} else {
				r = h.handle(q);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			r = Reply.of(500, "stub server: " + t).status(500);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.getResponseHeaders().set("Connection", "close"); // see ascii()
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r.body);
			}
		} catch (IOException e) {
			System.err.println("stub server: answer not sent: " + e);
		} finally {
			ex.close();
		}
	}

	private static SSLContext tls(String file, char[] pass) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS"); // default provider: not "SunJSSE" (BUILD.md)
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (GeneralSecurityException e) {
			throw new IOException("stub server: key store " + file, e);
		}
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pipes.execute(() -> serve(c));
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Reads the request head up to the blank line, then pipes the connection to the inner server it names;
	 * after a CONNECT, the TLS is answered here and the head inside is read the same way.
	 */
	private void serve(Socket client) {
		Socket back = null;
		try {
			byte[] h = head(client.getInputStream());
			HttpServer inner = http;
			if (new String(h, 0, Math.min(8, h.length), ISO_8859_1).equals("CONNECT ")) {
				OutputStream out = client.getOutputStream();
				if (https == null) {
					out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(ISO_8859_1));
					close(client);
					return;
				}
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
				out.flush();
				SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(client, "localhost", client.getPort(), true);
				t.setUseClientMode(false);
				client = t;
				h = head(client.getInputStream());
				inner = https;
			}
			back = new Socket(InetAddress.getLoopbackAddress(), inner.getAddress().getPort());
			back.getOutputStream().write(ascii(h));
			Socket b = back, c = client;
			pipes.execute(() -> pipe(b, c));
			pipe(client, back);
		} catch (IOException e) {
			close(client);
			if (back != null) close(back);
		}
	}

	private static byte[] head(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int state = 0; // how much of CR LF CR LF has been seen
		while (state < 4) {
			int b = in.read();
			if (b < 0) throw new IOException("request head cut off");
			head.write(b);
			state = b == (state % 2 == 0 ? '\r' : '\n') ? state + 1 : b == '\r' ? 1 : 0;
		}
		return head.toByteArray();
	}

	/**
	 * The head with its request line's URI %-encoded where it isn't ASCII, and "Connection: close" so that
	 * each connection carries one request (only a connection's first request line passes through here).
	 */
	private static byte[] ascii(byte[] head) {
		int eol = 0;
		while (head[eol] != '\n') eol++;
		int sp1 = 0, sp2 = eol;
		while (sp1 < eol && head[sp1] != ' ') sp1++;
		while (sp2 > sp1 && head[sp2] != ' ') sp2--;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < head.length; i++) {
			int b = head[i] & 0xff;
			if (i > sp1 && i < sp2 && (b >= 0x80 || b == ' ' || "\"<>\\^`{|}".indexOf(b) >= 0)) {
				out.writeBytes(String.format("%%%02X", b).getBytes(ISO_8859_1));
			} else {
				out.write(b);
			}
			if (i == eol) out.writeBytes("Connection: close\r\n".getBytes(ISO_8859_1));
		}
		return out.toByteArray();
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException ignored) {
			// the other side closed
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
			// closing anyway
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}
}

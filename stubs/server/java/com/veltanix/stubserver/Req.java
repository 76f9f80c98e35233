/* Stand-in for the app's backend (stubs/server): one request as a route sees it — path, path variables,
 * query and form fields (url-encoded UTF-8 or multipart) and uploaded files. */
package com.veltanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Req {
	public record Part(String filename) {}

	public final String method, path;
	public final byte[] body;
	public final Map<String, String> vars = new HashMap<>();
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, Part> files = new LinkedHashMap<>();

	Req(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		String p = ex.getRequestURI().getPath();
		path = p == null || p.isEmpty() ? "/" : p;
		body = ex.getRequestBody().readAllBytes();
		form(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			multipart(type);
		} else if (body.length > 0 && body[0] != '{' && body[0] != '[') {
			form(new String(body, UTF_8));
		}
	}

	/** Path variable named in the route pattern, e.g. {@code {c}}. */
	public String v(String name) {
		return vars.get(name);
	}

	/** Query or form field. */
	public String p(String name) {
		return params.get(name);
	}

	public int intP(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private void form(String s) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), val = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) params.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(val, UTF_8));
		}
	}

	private void multipart(String type) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!m.find()) return;
		byte[] delim = ("--" + m.group(1)).getBytes(ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
		int i = indexOf(body, delim, 0);
		while (i >= 0) {
			int start = i + delim.length + 2; // past the boundary's CRLF
			int next = indexOf(body, delim, start), headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name != null && file == null) params.put(name, new String(data, UTF_8));
			else if (name != null) files.put(name, new Part(file));
			i = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}

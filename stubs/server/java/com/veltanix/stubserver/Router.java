/* Stand-in for the app's backend (stubs/server): finds the route for a path, whatever host the URL named. */
package com.veltanix.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Router {
	public interface Handler {
		Reply handle(Req q) throws Exception;
	}

	private record Route(String[] segs, Handler h) {}

	private final List<Route> routes = new ArrayList<>();
	private final Map<String, Handler> suffixes = new LinkedHashMap<>();

	/**
	 * A route for any method (the app mixes GET and POST). In the pattern "{name}" takes one segment,
	 * a last "*" takes the rest (also nothing); other segments match ignoring case; a trailing "/" is ignored.
	 * The first matching route wins.
	 */
	public void on(String pattern, Handler h) {
		routes.add(new Route(split(pattern), h));
	}

	/** A route for every path ending with ext (e.g. ".png"), tried after the patterns. */
	public void suffix(String ext, Handler h) {
		suffixes.put(ext.toLowerCase(), h);
	}

	Handler find(Req q) {
		String[] segs = split(q.path);
		for (Route r : routes) {
			if (match(r.segs, segs, q.vars)) return r.h;
		}
		String lower = q.path.toLowerCase();
		for (Map.Entry<String, Handler> e : suffixes.entrySet()) {
			if (lower.endsWith(e.getKey())) return e.getValue();
		}
		return null;
	}

	private static String[] split(String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p.isEmpty() ? new String[0] : p.split("/", -1);
	}

	private static boolean match(String[] pat, String[] segs, Map<String, String> vars) {
		Map<String, String> found = new HashMap<>();
		for (int i = 0; i < pat.length; i++) {
			if (pat[i].equals("*") && i == pat.length - 1) {
				found.put("*", String.join("/", Arrays.copyOfRange(segs, i, segs.length)));
				vars.putAll(found);
				return true;
			}
			if (i >= segs.length) return false;
			if (pat[i].startsWith("{") && pat[i].endsWith("}")) found.put(pat[i].substring(1, pat[i].length() - 1), segs[i]);
			else if (!pat[i].equalsIgnoreCase(segs[i])) return false;
		}
		if (pat.length != segs.length) return false;
		vars.putAll(found);
		return true;
	}
}

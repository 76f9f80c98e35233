/* Stand-in for the app's backend (stubs/server): the start path — update check, login check, city name to
 * AreaId, the nearby home page, crash reports. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

final class StartRoutes {
	private StartRoutes() {}

	static void register(Router r, Store s) {
		// WelcomeActivity, MoreActivity, WorkbenchMoreFragment...: 1015 = newest, 200 = DownLoadPath to fetch
		r.on("/APKVersionCode/APKVersionCode/{ver}", q -> {
			JSONObject apk = s.get("apk");
			int ver;
			try {
				ver = Integer.parseInt(q.v("ver").trim());
			} catch (NumberFormatException e) {
				ver = 0;
			}
			return ver >= apk.getIntValue("VersionCode") ? Reply.of(1015, "已是最新版本") : Reply.ok(apk);
		});
		r.on("/Login/CheckTermOfValidity/{c}/{k}", q -> s.user(q.v("c"), q.v("k")) == null ? Reply.expired() : Reply.ok(null));
		// oResultContent.AreaId is the city's id; the name may come with or without its 市
		r.on("/Area/GetAreaIdByCityName/{city}", q -> {
			String name = bare(q.v("city"));
			for (Object o : s.list("cities")) {
				JSONObject c = (JSONObject) o;
				if (bare(c.getString("AreaName")).equals(name)) {
					JSONObject out = new JSONObject(true);
					out.put("AreaId", c.get("AreaId"));
					out.put("AreaName", c.get("AreaName"));
					return Reply.ok(out);
				}
			}
			return Reply.of(1021, "该城市暂未开通服务");
		});
		// form AreaId (city or district) and, with location on, UserPosition "lat,lon"
		r.on("/SideHomePage/SideIndex/*", q -> side(s, q.intP("AreaId", 0), Items.pos(q.p("UserPosition"))));
		// CrashLogic's form is kept as it came (files by name), in list "exceptions"
		r.on("/Exception/ExceptionRecord/SubmitException/*", q -> {
			JSONObject e = new JSONObject(true);
			e.putAll(q.params);
			for (Map.Entry<String, Req.Part> f : q.files.entrySet()) e.put(f.getKey(), f.getValue().filename());
			if (e.isEmpty() && q.body.length > 0) e.put("Body", new String(q.body, UTF_8));
			s.add("exceptions", e);
			return Reply.ok(null);
		});
	}

	private static String bare(String city) {
		String c = city == null ? "" : city.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	/** Ads of the city, then the 3 nearest books, 3 libraries and 2 running activities of the area (company libraries left out). */
	private static Reply side(Store s, int area, double[] from) {
		List<JSONObject> libs = new ArrayList<>();
		for (Object o : s.list("libraries")) {
			JSONObject l = (JSONObject) o;
			if (!l.getBooleanValue("IsCompany") && Store.within(l.getIntValue("AreaId"), area)) libs.add(l);
		}
		libs.sort(Comparator.comparingDouble(l -> Items.metres(from, l)));
		List<JSONObject> ads = new ArrayList<>(), books = new ArrayList<>(), rows = new ArrayList<>(), acts = new ArrayList<>();
		for (Object o : s.list("ads")) {
			JSONObject a = (JSONObject) o;
			if (Store.within(area, a.getIntValue("AreaId"))) ads.add(a);
		}
		Set<String> seen = new HashSet<>();
		String now = Items.now();
		for (JSONObject l : libs) {
			Object id = l.get("InLibraryId");
			rows.add(Items.library(s, l, from));
			for (JSONObject c : s.where("copies", "InLibraryId", id)) {
				if (seen.add("b" + c.get("BookId"))) books.add(Items.book(s.find("books", "BookId", c.get("BookId")), l, from));
			}
			for (Object o : s.list("activities")) {
				JSONObject a = (JSONObject) o;
				if (a.getJSONArray("InLibraryIds").contains(id) && a.getString("EndTime").compareTo(now) >= 0
						&& seen.add("a" + a.get("ActivityId"))) acts.add(Items.activity(a, l, from));
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("AD", ads);
		out.put("Book", books.subList(0, Math.min(3, books.size())));
		out.put("Library", rows.subList(0, Math.min(3, rows.size())));
		out.put("Activity", acts.subList(0, Math.min(2, acts.size())));
		return Reply.ok(out);
	}
}

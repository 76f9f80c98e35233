/* Stand-in for the app's backend (stubs/server): the reader's library map — a report that a library's pin
 * stands in the wrong place. Its record:
 *  "wrongPositions" {InLibraryId, Map, Type, Position, Time}: the map the reader used ("百度地图"), the
 *                   segment the app sends after it (always "0") and the pin's "lat,lon" as the app shows it. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSONObject;

final class RouteRoutes {
	private RouteRoutes() {}

	static void register(Router r, Store s) {
		// LibraryMapActivity's "错误反馈": 200 stored, else the message is shown
		r.on("/LibraryPosition/SubmitWrongPosition/{id}/{map}/{type}/{pos}", q -> {
			if (s.find("libraries", "InLibraryId", q.v("id")) == null) return Reply.of(404, "没有找到该图书馆");
			JSONObject w = new JSONObject(true);
			w.put("InLibraryId", q.v("id"));
			w.put("Map", q.v("map"));
			w.put("Type", q.v("type"));
			w.put("Position", q.v("pos"));
			w.put("Time", Items.now());
			s.add("wrongPositions", w);
			return Reply.ok(null);
		});
	}
}

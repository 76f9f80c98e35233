/* Stand-in for the app's backend (stubs/server): the list rows the app parses (entity.InLibInfo, BookInfo,
 * SideActivityInfo), made from the store's records, with the distance in metres from the user's position. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;

final class Items {
	private Items() {}

	/** "lat,lon" (the app's UserPosition) or null. */
	static double[] pos(String userPosition) {
		try {
			String[] p = userPosition.split(",");
			return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Metres from the position to the record's Latitude/Longitude; MAX_VALUE without a position. */
	static double metres(double[] from, JSONObject o) {
		if (from == null) return Double.MAX_VALUE;
		double la1 = Math.toRadians(from[0]), la2 = Math.toRadians(o.getDoubleValue("Latitude"));
		double dLa = la2 - la1, dLo = Math.toRadians(o.getDoubleValue("Longitude") - from[1]);
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String distance(double[] from, JSONObject lib) {
		return from == null ? "" : String.valueOf(Math.round(metres(from, lib)));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static void place(JSONObject row, JSONObject lib, double[] from) {
		row.put("InLibraryId", lib.get("InLibraryId"));
		row.put("LibraryId", lib.get("InLibraryId"));
		row.put("InLibraryName", lib.get("InLibraryName"));
		row.put("LibraryName", lib.get("InLibraryName"));
		row.put("AreaTag", lib.get("AreaTag"));
		row.put("Latitude", lib.get("Latitude"));
		row.put("Longitude", lib.get("Longitude"));
		row.put("Position", lib.get("Latitude") + "," + lib.get("Longitude"));
		row.put("Distance", distance(from, lib));
	}

	static JSONObject library(Store s, JSONObject lib, double[] from) {
		JSONObject row = new JSONObject(true);
		place(row, lib, from);
		Object id = lib.get("InLibraryId");
		boolean held = false, today = false;
		String now = now();
		for (Object o : s.list("activities")) {
			JSONObject a = (JSONObject) o;
			if (a.getJSONArray("InLibraryIds").contains(id)) {
				held = true;
				today |= a.getString("StartTime").compareTo(now) <= 0 && a.getString("EndTime").compareTo(now) >= 0;
			}
		}
		boolean offers = false;
		for (JSONObject v : s.where("voices", "InLibraryId", id)) offers |= v.getBooleanValue("IsInLibraryPushedVoice");
		row.put("InLibraryLogo", lib.get("LibraryLogo"));
		row.put("LibraryLogo", lib.get("LibraryLogo"));
		row.put("Type", lib.get("Type"));
		row.put("AreaId", lib.get("AreaId"));
		row.put("Address", lib.get("Address"));
		row.put("TotalNumberOfBooks", String.valueOf(s.where("copies", "InLibraryId", id).size()));
		row.put("Subject", lib.getString("Subject"));
		row.put("Preferential", String.valueOf(offers));
		row.put("Activity", held);
		row.put("IsEventToday", String.valueOf(today));
		return row;
	}

	static JSONObject book(JSONObject book, JSONObject lib, double[] from) {
		JSONObject row = new JSONObject(true);
		for (String k : new String[] {"BookId", "BookName", "BookAuthor", "BookCover", "BookClass"}) row.put(k, book.get(k));
		place(row, lib, from);
		return row;
	}

	static JSONObject activity(JSONObject a, JSONObject lib, double[] from) {
		JSONObject row = new JSONObject(true);
		row.put("ActivityID", a.get("ActivityId"));
		row.put("ID", a.get("ActivityId"));
		for (String k : new String[] {"ActivityTitle", "ActivityType", "ActivityContent", "ActivityPoster", "StartTime", "EndTime"}) row.put(k, a.get(k));
		row.put("IsSingleActivity", String.valueOf(a.getBooleanValue("IsSingleActivity")));
		place(row, lib, from);
		row.put("InLibraryAddress", lib.get("Address"));
		return row;
	}
}

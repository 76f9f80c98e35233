/* Stand-in for the app's backend (stubs/server): the reader's nearby and discovery paths — cities and
 * districts, the most-loved lists, keyword search, book and library detail, favourites (list "favorites":
 * {CardId, BookId, CollectTime}), recommendations, a library's collection, activities and showcase, a
 * reader's showcase upload, activity detail. Company libraries are left out of what readers find. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves the reader's discovery requests from the shared Store's lists (cities, districts,
 * libraries, copies, books, activities, voices, favorites, showcases), with each route wrapping
 * its rows in a Reply envelope. Most lists start from libs: it drops libraries marked IsCompany or
 * outside the area, drops those beyond Distance when both a position and a positive distance are
 * given, and sorts the rest by distance. books then walks those libraries' copies and keeps each
 * book once, at the first library that holds it. Form routes page by PageIndex and PageSize,
 * defaulting to 1 and 10; path routes page by their segments, where a non-numeric value becomes 0
 * and a page size of 0 gives a 404. Routes that change the store first check the card and key,
 * answering 3011 through Reply.expired. The recommendation tries same-class books, then libraries
 * holding the book, then running activities, and stops at the first kind with at least two rows.
 */
final class ReaderSideRoutes {
	private ReaderSideRoutes() {}

	static void register(Router r, Store s) {
		// cities (AreaBean: AreaId, AreaName) for SelectCityLocationActivity, parsed by JsonParserSide
		r.on("/Area/GetTopCities/*", q -> Reply.ok(areas(s.where("cities", "IsTop", true))));
		r.on("/Area/GetAreaList/*", q -> Reply.ok(areas(s.list("cities"))));
		r.on("/Area/District/GetDistrictList/{area}", q -> {
			List<JSONObject> d = areas(s.where("districts", "ParentId", q.v("area")));
			return d.isEmpty() ? Reply.of(404, "该地区没有下级区域") : Reply.ok(d);
		});
		r.on("/Area/SaveLongResidence/{c}/{k}/{area}/{city}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			u.put("LongResidence", q.v("city"));
			u.put("AreaId", q.v("area"));
			return Reply.ok(null);
		});
		r.on("/KeyWord/KeyWordByType/*", q -> Reply.ok(s.list("keywords")));

		// form AreaId (city or district), UserPosition "lat,lon" and Distance (metres) on /1/, PageIndex, PageSize
		r.on("/MostLove/MostLibraryInfo/*", q -> {
			List<JSONObject> rows = new ArrayList<>();
			double[] from = Items.pos(q.p("UserPosition"));
			for (JSONObject l : libs(s, q.intP("AreaId", 0), from, q.intP("Distance", 0))) rows.add(Items.library(s, l, from));
			return page(rows, q);
		});
		r.on("/MostLove/MostBookInfo/*", q -> {
			double[] from = Items.pos(q.p("UserPosition"));
			return page(books(s, libs(s, q.intP("AreaId", 0), from, q.intP("Distance", 0)), from, null), q);
		});
		r.on("/MostLove/HeppingActivityInfo/*", q -> {
			double[] from = Items.pos(q.p("UserPosition"));
			List<JSONObject> rows = new ArrayList<>();
			Set<Object> seen = new LinkedHashSet<>();
			String now = Items.now();
			for (JSONObject l : libs(s, q.intP("AreaId", 0), from, q.intP("Distance", 0))) {
				for (JSONObject a : hosted(s, l)) {
					if (a.getString("EndTime").compareTo(now) >= 0 && seen.add(a.get("ActivityId"))) rows.add(activity(a, l, from));
				}
			}
			return page(rows, q);
		});
		// the libraries holding a theme activity (form AcitivityId, spelt so)
		r.on("/MostLove/GetInLibraryByHoldActivityInfo/*", q -> {
			JSONObject a = s.find("activities", "ActivityId", q.p("AcitivityId"));
			if (a == null) return Reply.of(404, "没有该活动");
			double[] from = Items.pos(q.p("UserPosition"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : libs(s, q.intP("AreaId", 0), from, q.intP("Distance", 0))) {
				if (a.getJSONArray("InLibraryIds").contains(l.get("InLibraryId"))) rows.add(Items.library(s, l, from));
			}
			return page(rows, q);
		});

		// keyword in the book's name or author / the library's name, address, area tag or type; pos "0" = unknown
		r.on("/Search/BooksSearchList/{kw}/{area}/{page}/{size}/{pos}", q -> {
			double[] from = Items.pos(q.v("pos"));
			String kw = q.v("kw").trim().toLowerCase();
			List<JSONObject> rows = books(s, libs(s, num(q.v("area")), from, 0), from, kw);
			return Reply.page(rows, num(q.v("page")), num(q.v("size")));
		});
		r.on("/Search/LibrarySearchList/{kw}/{area}/{page}/{size}/{pos}", q -> {
			double[] from = Items.pos(q.v("pos"));
			String kw = q.v("kw").trim().toLowerCase();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : libs(s, num(q.v("area")), from, 0)) {
				String text = l.getString("InLibraryName") + l.getString("Address") + l.getString("AreaTag") + l.getString("Type");
				if (text.toLowerCase().contains(kw)) rows.add(Items.library(s, l, from));
			}
			return Reply.page(rows, num(q.v("page")), num(q.v("size")));
		});
		r.on("/Search/GetBookInfoByBookId/{id}", q -> {
			JSONObject b = s.find("books", "BookId", q.v("id"));
			return b == null ? Reply.of(404, "没有找到该图书") : Reply.ok(b);
		});
		r.on("/Search/GetLibrarayInfoByLibraryId/{id}", q -> {
			JSONObject l = s.find("libraries", "InLibraryId", q.v("id"));
			return l == null ? Reply.of(404, "没有找到该图书馆") : Reply.ok(libraryInfo(s, l));
		});
		r.on("/LibraryVoice/GetVoiceByVoiceId/{id}", q -> {
			JSONObject v = s.find("voices", "VoiceId", q.v("id"));
			if (v == null) return Reply.of(404, "没有找到该优惠");
			JSONObject out = new JSONObject(true);
			out.putAll(v);
			if (!(v.get("Images") instanceof JSONArray)) {
				JSONObject img = new JSONObject(true);
				img.put("VoiceImage", v.get("VoiceImage"));
				out.put("Images", new JSONArray(List.of(img)));
			}
			return Reply.ok(out);
		});

		// favourites of the reader (cardId/userKey checked: 3011)
		r.on("/BookCollect/BookIsCollection/{c}/{k}/{id}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			JSONObject out = new JSONObject(true);
			out.put("State", favorite(s, u, q.v("id")) != null);
			return Reply.ok(out);
		});
		r.on("/BookCollect/CollectBookByBookId/{c}/{k}/{id}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			if (s.find("books", "BookId", q.v("id")) == null) return Reply.of(404, "没有找到该图书");
			if (favorite(s, u, q.v("id")) == null) {
				JSONObject f = new JSONObject(true);
				f.put("CardId", u.get("CardId"));
				f.put("BookId", Integer.valueOf(q.v("id")));
				f.put("CollectTime", Items.now());
				s.add("favorites", f);
			}
			return Reply.ok(null);
		});
		r.on("/BookCollect/DeleteBookByBookId/{c}/{k}/{id}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			s.list("favorites").remove(favorite(s, u, q.v("id")));
			return Reply.ok(null);
		});

		// {RecommendType, RecommendInfo}: 0 other books of the class in the area, else 1 the area's libraries
		// holding the book, else 2 the area's running activities; at least two, else 404
		r.on("/Recommend/Info/RecommendInfo/{id}/{cls}/{area}/*", q -> {
			JSONObject b = s.find("books", "BookId", q.v("id"));
			if (b == null) return Reply.of(404, "没有推荐内容");
			List<JSONObject> libs = libs(s, num(q.v("area")), null, 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : books(s, libs, null, null)) {
				if (!row.get("BookId").equals(b.get("BookId")) && b.getString("BookClass").equals(row.getString("BookClass"))) rows.add(row);
			}
			if (rows.size() >= 2) return recommend(0, rows);
			rows.clear();
			for (JSONObject l : libs) {
				if (s.where("copies", "InLibraryId", l.get("InLibraryId")).stream().anyMatch(c -> b.get("BookId").equals(c.get("BookId")))) {
					rows.add(Items.library(s, l, null));
				}
			}
			if (rows.size() >= 2) return recommend(1, rows);
			rows.clear();
			Set<Object> seen = new LinkedHashSet<>();
			for (JSONObject l : libs) {
				for (JSONObject a : hosted(s, l)) {
					if (a.getString("EndTime").compareTo(Items.now()) >= 0 && seen.add(a.get("ActivityId"))) {
						JSONObject row = new JSONObject(true);
						for (String k : new String[] {"ActivityId", "ActivityTitle", "ActivityType", "ActivityPoster", "IsSingleActivity"}) row.put(k, a.get(k));
						rows.add(row);
					}
				}
			}
			return rows.size() >= 2 ? recommend(2, rows) : Reply.of(404, "没有推荐内容");
		});
		r.on("/Library/WhatLibrariesHaveThisBook/{id}/{area}/{page}/{size}/{pos}", q -> {
			double[] from = Items.pos(q.v("pos"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : libs(s, num(q.v("area")), from, 0)) {
				for (JSONObject c : s.where("copies", "InLibraryId", l.get("InLibraryId"))) {
					if (c.getString("BookId").equals(q.v("id"))) {
						rows.add(Items.library(s, l, from));
						break;
					}
				}
			}
			return Reply.page(rows, num(q.v("page")), num(q.v("size")));
		});

		// one library: its book classes, books (class 0 = all), activities (1 = not ended, 0 = all), showcase
		r.on("/Library/LibraryBookClass/{id}/*", q -> {
			List<JSONObject> rows = new ArrayList<>();
			Set<Object> seen = new LinkedHashSet<>();
			for (JSONObject b : libraryBooks(s, q.v("id"))) {
				if (seen.add(b.get("BookClassId"))) {
					JSONObject row = new JSONObject(true);
					row.put("BookClass", b.getString("BookClassId"));
					row.put("BookClassText", b.get("BookClass"));
					rows.add(row);
				}
			}
			return rows.isEmpty() ? Reply.of(404, "该馆暂无藏书") : Reply.ok(rows);
		});
		r.on("/Library/LibraryBookList/{id}/{cls}/{page}/{size}", q -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject b : libraryBooks(s, q.v("id"))) {
				if (q.v("cls").equals("0") || q.v("cls").equals(b.getString("BookClassId"))) {
					JSONObject row = new JSONObject(true);
					for (String k : new String[] {"BookId", "BookName", "BookAuthor", "BookCover", "BookClass", "BookClassId"}) row.put(k, b.get(k));
					rows.add(row);
				}
			}
			return Reply.page(rows, num(q.v("page")), num(q.v("size")));
		});
		r.on("/LibraryActivity/LibraryActivityList/{id}/{type}/{page}/{size}", q -> {
			JSONObject l = s.find("libraries", "InLibraryId", q.v("id"));
			List<JSONObject> rows = new ArrayList<>();
			if (l != null) {
				for (JSONObject a : hosted(s, l)) {
					if (q.v("type").equals("0") || a.getString("EndTime").compareTo(Items.now()) >= 0) rows.add(activity(a, l, null));
				}
			}
			return Reply.page(rows, num(q.v("page")), num(q.v("size")));
		});
		r.on("/Library/LibraryWindowList/{id}/{x}/{page}/{size}", q -> Reply.page(showcase(s, q.v("id")), num(q.v("page")), num(q.v("size"))));

		// multipart: ImageTitle and the image; answers {ImageId}; shown in the showcase at once
		r.on("/ReaderUploadImg/UploadImg/{c}/{k}/{lib}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			if (s.find("libraries", "InLibraryId", q.v("lib")) == null) return Reply.of(404, "没有找到该图书馆");
			if (q.files.isEmpty()) return Reply.of(4008, "请选择要上传的图片");
			int id = 0;
			for (Object o : s.list("showcases")) id = Math.max(id, ((JSONObject) o).getIntValue("ShowcaseId"));
			JSONObject w = new JSONObject(true);
			w.put("ShowcaseId", ++id);
			w.put("InLibraryId", Integer.valueOf(q.v("lib")));
			w.put("ShowcasePicture", "/images/showcase/" + id + ".jpg");
			w.put("Label", q.p("ImageTitle"));
			w.put("Link", "");
			w.put("UploaderType", "2");
			w.put("UploaderId", u.get("CardId"));
			w.put("UploadTime", Items.now());
			w.put("State", "1");
			s.add("showcases", w);
			JSONObject out = new JSONObject(true);
			out.put("ImageId", id);
			return Reply.ok(out);
		});
		// form DeleteImageIds "1_2" removes the reader's own uploads; the end-of-upload call (ImageCount) changes nothing
		r.on("/ReaderUploadImg/DeleteImages/{c}/{k}/{lib}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			if (q.p("DeleteImageIds") != null) {
				List<String> ids = Arrays.asList(q.p("DeleteImageIds").split("_"));
				s.list("showcases").removeIf(o -> {
					JSONObject w = (JSONObject) o;
					return ids.contains(w.getString("ShowcaseId")) && "2".equals(w.getString("UploaderType"))
							&& u.getString("CardId").equals(w.getString("UploaderId"));
				});
			}
			return Reply.ok(null);
		});

		r.on("/ThemeOrSingleActivity/{kind}/{id}", q -> {
			JSONObject a = s.find("activities", "ActivityId", q.v("id"));
			if (a == null) return Reply.of(404, "没有找到该活动");
			JSONObject out = new JSONObject(true);
			for (String k : new String[] {"ActivityId", "ActivityTitle", "ActivityType", "ActivityContent", "ActivityPoster", "StartTime", "EndTime", "IsSingleActivity"}) out.put(k, a.get(k));
			List<String> names = new ArrayList<>();
			for (Object id : a.getJSONArray("InLibraryIds")) {
				JSONObject l = s.find("libraries", "InLibraryId", id);
				names.add(l.getString("InLibraryName"));
				if (!out.containsKey("InLibraryId")) {
					out.put("InLibraryId", l.get("InLibraryId"));
					out.put("Address", l.get("Address"));
					out.put("AreaId", l.get("AreaId"));
					out.put("Position", l.get("Latitude") + "," + l.get("Longitude"));
				}
			}
			out.put("InLibraryName", String.join("、", names));
			return Reply.ok(out);
		});
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static Reply page(List<JSONObject> rows, Req q) {
		return Reply.page(rows, q.intP("PageIndex", 1), q.intP("PageSize", 10));
	}

	private static List<JSONObject> areas(List<?> list) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : list) {
			JSONObject a = (JSONObject) o, row = new JSONObject(true);
			row.put("AreaId", a.get("AreaId"));
			row.put("AreaName", a.get("AreaName"));
			out.add(row);
		}
		return out;
	}

	/** Readers' libraries of the area, within metres of the position when both are given, nearest first. */
	private static List<JSONObject> libs(Store s, int area, double[] from, int metres) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : s.list("libraries")) {
			JSONObject l = (JSONObject) o;
			if (l.getBooleanValue("IsCompany") || !Store.within(l.getIntValue("AreaId"), area)) continue;
			if (from != null && metres > 0 && Items.metres(from, l) > metres) continue;
			out.add(l);
		}
		out.sort(Comparator.comparingDouble(l -> Items.metres(from, l)));
		return out;
	}

	/** Each book held by these libraries once, at the first (nearest) that holds it; kw (lower case) in name or author. */
	private static List<JSONObject> books(Store s, List<JSONObject> libs, double[] from, String kw) {
		List<JSONObject> rows = new ArrayList<>();
		Set<Object> seen = new LinkedHashSet<>();
		for (JSONObject l : libs) {
			for (JSONObject c : s.where("copies", "InLibraryId", l.get("InLibraryId"))) {
				JSONObject b = s.find("books", "BookId", c.get("BookId"));
				if (kw != null && !(b.getString("BookName") + " " + b.getString("BookAuthor")).toLowerCase().contains(kw)) continue;
				if (seen.add(b.get("BookId"))) rows.add(Items.book(b, l, from));
			}
		}
		return rows;
	}

	private static List<JSONObject> libraryBooks(Store s, String lib) {
		List<JSONObject> out = new ArrayList<>();
		Set<Object> seen = new LinkedHashSet<>();
		for (JSONObject c : s.where("copies", "InLibraryId", lib)) {
			if (seen.add(c.get("BookId"))) out.add(s.find("books", "BookId", c.get("BookId")));
		}
		return out;
	}

	private static List<JSONObject> hosted(Store s, JSONObject lib) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : s.list("activities")) {
			JSONObject a = (JSONObject) o;
			if (a.getJSONArray("InLibraryIds").contains(lib.get("InLibraryId"))) out.add(a);
		}
		return out;
	}

	/** An activity row (SideMoreActivityInfo) at this library, with its state. */
	private static JSONObject activity(JSONObject a, JSONObject lib, double[] from) {
		JSONObject row = Items.activity(a, lib, from);
		String now = Items.now();
		row.put("StatusText", a.getString("StartTime").compareTo(now) > 0 ? "未开始" : a.getString("EndTime").compareTo(now) < 0 ? "已结束" : "进行中");
		return row;
	}

	private static JSONObject favorite(Store s, JSONObject user, String bookId) {
		for (JSONObject f : s.where("favorites", "CardId", user.get("CardId"))) {
			if (f.getString("BookId").equals(bookId)) return f;
		}
		return null;
	}

	private static Reply recommend(int type, List<JSONObject> rows) {
		JSONObject out = new JSONObject(true);
		out.put("RecommendType", type);
		out.put("RecommendInfo", rows);
		return Reply.ok(out);
	}

	/** The showcase pictures shown to readers (State "1"), newest first. */
	private static List<JSONObject> showcase(Store s, String lib) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject w : s.where("showcases", "InLibraryId", lib)) {
			if ("1".equals(w.getString("State"))) out.add(w);
		}
		out.sort(Comparator.comparing((JSONObject w) -> w.getString("UploadTime")).reversed());
		return out;
	}

	/** GetLibrarayInfoByLibraryId (the code's spelling): info, showcase (Windows) and pushed offers (Preferential). */
	private static JSONObject libraryInfo(Store s, JSONObject l) {
		JSONObject out = new JSONObject(true);
		out.put("LibraryId", l.get("InLibraryId"));
		out.put("LibrarayName", l.get("InLibraryName"));
		for (String k : new String[] {"LibraryLogo", "StoresTel", "Address", "Type", "AreaTag", "AreaId", "Latitude", "Longitude", "OpenTime", "CloseTime"}) out.put(k, l.get(k));
		out.put("Introduction", l.get("InLibraryIntro"));
		out.put("Position", l.get("Latitude") + "," + l.get("Longitude"));
		out.put("TotalNumberOfBooks", String.valueOf(s.where("copies", "InLibraryId", l.get("InLibraryId")).size()));
		List<JSONObject> windows = showcase(s, l.getString("InLibraryId"));
		out.put("Windows", windows);
		out.put("TotalNumberOfWindow", String.valueOf(windows.size()));
		List<JSONObject> offers = new ArrayList<>();
		for (JSONObject v : s.where("voices", "InLibraryId", l.get("InLibraryId"))) {
			if (v.getBooleanValue("IsInLibraryPushedVoice")) offers.add(v);
		}
		out.put("Preferential", offers);
		return out;
	}
}

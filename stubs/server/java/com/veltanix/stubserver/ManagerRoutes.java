/* Stand-in for the app's backend (stubs/server): the manager's console — login (library and company managers
 * alike), password, the library's own info and its edits, its collection, and the console mailbox. Every call
 * {m}/{mk}/{lib} is checked by library(): the manager's current ManagerKey and their own library. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ManagerRoutes {
	private ManagerRoutes() {}

	static void register(Router r, Store s) {
		// workbench LoginActivity and CompanyLoginActivity: form UserName, Password, TermOfValIdity; both manager types pass here
		r.on("/InLibraryConsole/Manager/ManagerLogInCheck", q -> {
			JSONObject m = s.find("managers", "UserName", q.p("UserName"));
			if (m == null) return Reply.of(3001, "该用户不存在");
			if (!m.getString("Password").equals(q.p("Password"))) return Reply.of(3005, "密码错误");
			JSONObject out = new JSONObject(true);
			for (String k : new String[] {"ManagerId", "ManagerType", "InLibraryId"}) out.put(k, m.get(k));
			out.put("ManagerName", m.get("UserName")); // the login screens fill the account field with the saved ManagerName
			out.put("InLibraryName", s.find("libraries", "InLibraryId", m.get("InLibraryId")).get("InLibraryName"));
			out.put("ManagerKey", s.newKey(m, "ManagerKey"));
			return Reply.ok(out);
		});
		// WorkChangePwd: form OldPassord (sic), NewPassword
		r.on("/InLibraryConsole/Manager/ManagerChangePassword/{m}/{mk}", q -> {
			JSONObject m = s.manager(q.v("m"), q.v("mk"));
			if (m == null) return Reply.expired();
			if (!m.getString("Password").equals(q.p("OldPassord"))) return Reply.of(3005, "原密码错误");
			m.put("Password", q.p("NewPassword"));
			return Reply.of(202, "修改成功");
		});
		r.on("/InLibraryConsole/InLibraryInfo/GetInLibraryInfo/{m}/{mk}/{lib}", q -> {
			JSONObject lib = library(s, q);
			return lib == null ? Reply.expired() : Reply.ok(info(s, lib));
		});
		// one multipart image: the library's new logo
		r.on("/InLibraryConsole/InLibraryInfo/SetInLibraryLogo/{m}/{mk}/{lib}", q -> {
			JSONObject lib = library(s, q);
			if (lib == null) return Reply.expired();
			if (q.files.isEmpty()) return Reply.of(4008, "请选择图片");
			lib.put("LibraryLogo", "/images/library/" + lib.get("InLibraryId") + "/" + q.files.values().iterator().next().filename());
			return Reply.of(202, "上传成功");
		});
		// form SetName (InLibraryName, InLibraryTel, InLibraryIntro, InLibraryAddress "region_detail" with AreaId) and SetValue
		r.on("/InLibraryConsole/InLibraryInfo/SetInLibraryDetail/{m}/{mk}/{lib}", q -> {
			JSONObject lib = library(s, q);
			if (lib == null) return Reply.expired();
			String name = String.valueOf(q.p("SetName")), value = q.p("SetValue");
			if (value == null || value.trim().isEmpty()) return Reply.of(4008, "内容不能为空");
			switch (name) {
			case "InLibraryName" -> lib.put("InLibraryName", value);
			case "InLibraryTel" -> lib.put("StoresTel", value);
			case "InLibraryIntro" -> lib.put("InLibraryIntro", value);
			case "InLibraryOpenTime" -> { // CompanyChangeOpeningTimeActivity: "HH:mm-HH:mm"
				if (!value.matches("([01]\\d|2[0-3]):[0-5]\\d-([01]\\d|2[0-3]):[0-5]\\d")) return Reply.of(4008, "请选择开放时间");
				lib.put("OpenTime", value.substring(0, 5));
				lib.put("CloseTime", value.substring(6));
			}
			case "InLibraryAddress" -> {
				int area = q.p("AreaId") == null ? lib.getIntValue("AreaId") : q.intP("AreaId", 0);
				String[] names = names(s, area);
				if (names == null) return Reply.of(1021, "该地区暂未开通服务");
				lib.put("AreaId", area);
				lib.put("Address", (names[0].equals(names[1]) ? "" : names[0]) + names[1] + names[2] + value.substring(value.indexOf('_') + 1).trim());
			}
			default -> {
				return Reply.of(4008, "不能修改" + name);
			}
			}
			return Reply.of(202, "修改成功");
		});
		// the badge on the dashboard: oResultContent.Count
		r.on("/InLibraryConsole/ConsoleMessage/GetUnReadMessageCount/{m}/{mk}/{lib}", q -> {
			JSONObject lib = library(s, q);
			if (lib == null) return Reply.expired();
			int n = 0;
			for (JSONObject msg : s.where("consoleMessages", "InLibraryId", lib.get("InLibraryId"))) n += "未读".equals(msg.getString("IsReadState")) ? 1 : 0;
			JSONObject out = new JSONObject(true);
			out.put("Count", n);
			return Reply.ok(out);
		});
		// newest first; a LastMessageId above 0 pins the list to the messages up to it (the list as its first page saw it)
		r.on("/InLibraryConsole/ConsoleMessage/GetConsoleMessage/{m}/{mk}/{lib}/{page}/{size}/{last}", q -> {
			JSONObject lib = library(s, q);
			if (lib == null) return Reply.expired();
			int last = Integer.parseInt(q.v("last"));
			List<JSONObject> msgs = new ArrayList<>();
			for (JSONObject msg : s.where("consoleMessages", "InLibraryId", lib.get("InLibraryId"))) {
				if (last <= 0 || msg.getIntValue("MessageTextId") <= last) msgs.add(msg);
			}
			msgs.sort(Comparator.comparingInt((JSONObject msg) -> msg.getIntValue("MessageTextId")).reversed());
			return Reply.page(msgs, Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
		// Read/{id} marks it read; Delete/{id} (0: none) removes it
		r.on("/InLibraryConsole/ConsoleMessage/SetMessageState/{m}/{mk}/{lib}/Read/{read}/Delete/{del}", q -> {
			JSONObject lib = library(s, q);
			if (lib == null) return Reply.expired();
			for (JSONObject msg : s.where("consoleMessages", "InLibraryId", lib.get("InLibraryId"))) {
				if (msg.getString("MessageTextId").equals(q.v("read"))) msg.put("IsReadState", "已读");
				if (msg.getString("MessageTextId").equals(q.v("del"))) s.list("consoleMessages").remove(msg);
			}
			return Reply.of(202, "操作成功");
		});
		// the library's titles (one row per book, not per copy), by BookId
		r.on("/InLibraryConsole/Book/GetBookList/{m}/{mk}/{lib}/{page}/{size}", q -> {
			JSONObject lib = library(s, q);
			return lib == null ? Reply.expired() : Reply.page(books(s, lib, ""), Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
		// keyword in the name, author or ISBN
		r.on("/InLibraryConsole/Book/SearchBook/{m}/{mk}/{lib}/Search/{kw}/{page}/{size}", q -> {
			JSONObject lib = library(s, q);
			return lib == null ? Reply.expired() : Reply.page(books(s, lib, q.v("kw").trim()), Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
		// FeedBackActivity (reader and console): form FeedbackContent, FeedbackerContact, Id (the console's "节点：..."), kept in "feedbacks"
		r.on("/InLibraryExtra/Feedback", q -> {
			JSONObject f = new JSONObject(true);
			f.putAll(q.params);
			s.add("feedbacks", f);
			return Reply.of(201, "提交成功");
		});
	}

	/** The library of a console call {m}/{mk}/{lib}: the manager's own with a current ManagerKey, else null (answer {@link Reply#expired()}). */
	static JSONObject library(Store s, Req q) {
		JSONObject m = s.manager(q.v("m"), q.v("mk"));
		if (m == null || !m.getString("InLibraryId").equals(q.v("lib"))) return null;
		return s.find("libraries", "InLibraryId", q.v("lib"));
	}

	/**
	 * Province, city and district names of a district AreaId (p*10000+c*100+d) the seed knows, else null. For a
	 * municipality the province and the city have the same name.
	 */
	static String[] names(Store s, int area) {
		JSONObject d = s.find("districts", "AreaId", area), c = s.find("cities", "AreaId", area / 100), p = s.find("provinces", "AreaId", area / 10000);
		return d == null || c == null || p == null ? null : new String[] {p.getString("AreaName"), c.getString("AreaName"), d.getString("AreaName")};
	}

	/**
	 * The console's address: "province-city-市辖区-district_detail", the form CompanyChangeAdressActivity splits
	 * (pieces 0, 1 and 3 of the part before "_" set its wheels; the part after fills the detail field).
	 */
	static String address(Store s, JSONObject lib) {
		String[] n = names(s, lib.getIntValue("AreaId"));
		String a = lib.getString("Address");
		if (n == null) return "_" + a;
		for (String name : n) a = a.startsWith(name) ? a.substring(name.length()) : a;
		return n[0] + "-" + n[1] + "-市辖区-" + n[2] + "_" + a;
	}

	/** GetInLibraryInfo's content (workbench LibraryInfoEntity): the library with its counts. */
	private static JSONObject info(Store s, JSONObject lib) {
		Object id = lib.get("InLibraryId");
		JSONObject out = new JSONObject(true);
		out.put("InLibraryId", id);
		out.put("InLibraryName", lib.get("InLibraryName"));
		out.put("InLibraryLogo", lib.get("LibraryLogo"));
		out.put("WindowCount", s.where("showcases", "InLibraryId", id).size());
		out.put("InLibraryBooksCount", s.where("copies", "InLibraryId", id).size());
		int acts = 0;
		for (Object o : s.list("activities")) acts += ((JSONObject) o).getJSONArray("InLibraryIds").contains(id) ? 1 : 0;
		out.put("ActivityCount", acts);
		out.put("AreaTag", lib.get("AreaTag"));
		out.put("Address", address(s, lib));
		out.put("StoresTel", lib.get("StoresTel"));
		out.put("InLibraryIntro", lib.get("InLibraryIntro"));
		return out;
	}

	/** The library's books (workbench CollectBookEntity) whose name, author or ISBN holds the keyword ("" for all). */
	private static List<JSONObject> books(Store s, JSONObject lib, String kw) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : s.where("copies", "InLibraryId", lib.get("InLibraryId"))) {
			JSONObject b = s.find("books", "BookId", c.get("BookId"));
			boolean hit = (b.getString("BookName") + "\n" + b.getString("BookAuthor") + "\n" + b.getString("BookIsbn")).contains(kw);
			if (!hit || out.stream().anyMatch(o -> o.get("BookId").equals(b.get("BookId")))) continue;
			JSONObject row = new JSONObject(true);
			for (String k : new String[] {"BookId", "BookName", "BookAuthor", "BookCover", "BookClass"}) row.put(k, b.get(k));
			out.add(row);
		}
		out.sort(Comparator.comparingInt(o -> o.getIntValue("BookId")));
		return out;
	}
}

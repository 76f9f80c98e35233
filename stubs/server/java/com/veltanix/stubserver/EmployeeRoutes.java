/* Stand-in for the app's backend (stubs/server): the company employee's side — the company libraries to
 * register with, registration by phone or e-mail, the company library's home page, books and
 * recommendations, and the employee's nearby page. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

final class EmployeeRoutes {
	private static final Random RANDOM = new Random();

	private EmployeeRoutes() {}

	static void register(Router r, Store s) {
		// ChooseLib: company libraries whose name holds the keyword ("0" = all)
		r.on("/QiYe/Register/QiYeInLibraryList/{key}/{page}/{size}", q -> {
			String key = q.v("key").equals("0") ? "" : q.v("key");
			List<JSONObject> rows = new ArrayList<>();
			for (Object o : s.list("libraries")) {
				JSONObject l = (JSONObject) o;
				if (!l.getBooleanValue("IsCompany") || !l.getString("InLibraryName").contains(key)) continue;
				JSONObject row = new JSONObject(true);
				row.put("LibraryId", l.get("InLibraryId"));
				row.put("LibraryName", l.get("InLibraryName"));
				row.put("LibraryLogo", l.get("LibraryLogo"));
				row.put("TotalNumberOfBooks", String.valueOf(s.where("copies", "InLibraryId", l.get("InLibraryId")).size()));
				row.put("AreaTag", l.get("AreaTag"));
				row.put("Type", l.get("Type"));
				rows.add(row);
			}
			return Reply.page(rows, Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
		// EmployeeRegister by phone: a new, not yet activated employee of InLibaryId; the SMS code goes to list "sms"
		r.on("/QiYe/Register/RegisterByPhone", q -> {
			String phone = q.p("Mobilephone");
			if (company(s, q.p("InLibaryId")) == null) return Reply.of(404, "没有找到该企业馆");
			if (phone == null || !phone.matches("1\\d{10}")) return Reply.of(1008, "手机号格式不正确");
			if (s.find("users", "Mobilephone", phone) != null) return Reply.of(1009, "该手机号已注册");
			JSONObject u = employee(s, "", q.p("PassWord"), phone, "", q.p("InLibaryId"));
			JSONObject sms = new JSONObject(true);
			sms.put("Phone", phone);
			sms.put("Code", String.valueOf(100000 + RANDOM.nextInt(900000)));
			s.add("sms", sms);
			JSONObject out = new JSONObject(true);
			out.put("CardId", u.get("CardId"));
			out.put("Mobilephone", phone);
			out.put("InLibraryId", u.get("LibraryId"));
			return Reply.ok(out);
		});
		// EmployeeRegister by e-mail: a new employee who activates through the mail (list "mails")
		r.on("/QiYe/Register/RegisterByEmail", q -> {
			String mail = q.p("Email"), name = q.p("UserName");
			if (company(s, q.p("InLibaryId")) == null) return Reply.of(404, "没有找到该企业馆");
			if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Reply.of(1011, "邮箱格式不正确");
			if (s.find("users", "Mailbox", mail) != null) return Reply.of(1012, "该邮箱已注册");
			if (name == null || name.isEmpty()) return Reply.of(1001, "用户名格式不正确");
			if (s.find("users", "UserName", name) != null) return Reply.of(1002, "该用户名已存在");
			JSONObject u = employee(s, name, q.p("PassWord"), "", mail, q.p("InLibaryId"));
			JSONObject m = new JSONObject(true);
			m.put("Mailbox", mail);
			m.put("CardId", u.get("CardId"));
			m.put("Kind", "activate");
			m.put("Code", String.valueOf(100000 + RANDOM.nextInt(900000)));
			s.add("mails", m);
			JSONObject out = new JSONObject(true);
			out.put("CardId", u.get("CardId"));
			out.put("UserName", name);
			out.put("Mailbox", mail);
			out.put("InLibraryId", u.get("LibraryId"));
			return Reply.ok(out);
		});
		// QiyeFragment, LogoInfo: the company library's home page (form InLibraryId); opening hours as the
		// seconds of that time on 1970-01-01 in the server's zone, which the app formats back
		r.on("/QiYe/QiYeInLibrary/IndexPage", q -> {
			JSONObject l = company(s, q.p("InLibraryId"));
			if (l == null) return Reply.of(404, "没有找到该企业馆");
			Object id = l.get("InLibraryId");
			List<JSONObject> pics = new ArrayList<>();
			for (JSONObject c : s.where("showcases", "InLibraryId", id)) {
				if (!"1".equals(c.getString("State"))) continue;
				JSONObject p = new JSONObject(true);
				p.put("Url", c.get("ShowcasePicture"));
				pics.add(p);
			}
			JSONObject out = new JSONObject(true);
			out.put("InLibraryName", l.get("InLibraryName"));
			out.put("Phone", l.get("StoresTel"));
			out.put("Address", ManagerRoutes.address(s, l)); // LogoInfo hands it to CompanyChangeAdressActivity, which splits it
			out.put("BookAmount", String.valueOf(s.where("copies", "InLibraryId", id).size()));
			out.put("Logo", l.get("LibraryLogo"));
			out.put("OpenTime", seconds(l.getString("OpenTime")));
			out.put("CloseTime", seconds(l.getString("CloseTime")));
			out.put("ShowCaseCount", pics.size());
			out.put("ShowCaseUrl", pics);
			return Reply.ok(out);
		});
		// CompanyLibraryBooksActivity: the library's titles of one class (BookClassId or name, "0" = all) whose
		// name or author holds the keyword ("0" = any); {Count, Info} per page
		r.on("/QiYe/Book/LibraryBooksList/{lib}/{count}/{cls}/{kw}/{page}/{size}", q -> {
			String cls = q.v("cls"), kw = q.v("kw").equals("0") ? "" : q.v("kw");
			List<JSONObject> rows = new ArrayList<>();
			for (Object bookId : titles(s, q.v("lib"))) {
				JSONObject b = s.find("books", "BookId", bookId);
				if (!cls.equals("0") && !cls.equals(b.getString("BookClassId")) && !cls.equals(b.getString("BookClass"))) continue;
				if (!b.getString("BookName").contains(kw) && !b.getString("BookAuthor").contains(kw)) continue;
				JSONObject row = new JSONObject(true);
				for (String k : new String[] {"BookId", "BookCover", "BookName", "BookAuthor", "BookClass"}) row.put(k, b.get(k));
				rows.add(row);
			}
			int size = Integer.parseInt(q.v("size")), from = (Integer.parseInt(q.v("page")) - 1) * size;
			if (from < 0 || from >= rows.size()) return Reply.of(404, "没有更多数据了");
			JSONObject out = new JSONObject(true);
			out.put("Count", rows.size());
			out.put("Info", rows.subList(from, Math.min(from + size, rows.size())));
			return Reply.ok(out);
		});
		// QiyeRecBook, RecommendBookList: the library's recommendations by class, BookInfo (up to 3) as JSON text
		r.on("/QiYe/QiYeInLibrary/QiYeBook", q -> {
			List<JSONObject> groups = new ArrayList<>();
			for (JSONObject c : classes(s)) {
				List<JSONObject> recs = recommends(s, q.p("InLibraryId"), c.getString("BookClassId"));
				if (recs.isEmpty()) continue;
				JSONObject g = new JSONObject(true);
				g.put("BookClassId", c.getString("BookClassId"));
				g.put("BookClassName", c.get("BookClass"));
				g.put("Count", String.valueOf(recs.size()));
				g.put("BookInfo", JSON.toJSONString(recs.subList(0, Math.min(3, recs.size()))));
				groups.add(g);
			}
			return groups.isEmpty() ? Reply.of(404, "暂无推荐图书") : Reply.ok(groups);
		});
		r.on("/QiYe/QiYeInLibrary/QiYeBookByBookClassId", q -> {
			List<JSONObject> recs = recommends(s, q.p("InLibraryId"), q.p("BookClassId"));
			return recs.isEmpty() ? Reply.of(404, "暂无推荐图书") : Reply.ok(recs);
		});
		r.on("/QiYe/QiYeInLibrary/BookInfoById", q -> {
			for (JSONObject rec : recommends(s, q.p("InLibraryId"), null)) {
				if (rec.getString("RecommendId").equals(q.p("RecommendId"))) return Reply.ok(rec);
			}
			return Reply.of(404, "没有找到该推荐图书");
		});
		// QiyeSideFragment: the area's books, libraries and running activities (company libraries left out);
		// the static data file and the live page answer alike
		r.on("/Js/Data/QiYe/{file}", q -> q.v("file").startsWith("QiYe_") ? side(s, Integer.parseInt(q.v("file").substring(5))) : Reply.of(404, "没有该文件"));
		r.on("/QiYe/QiYeHomePageArea/QiYeHomePageDataByAareId/{area}", q -> side(s, Integer.parseInt(q.v("area"))));
	}

	/** The company library with this InLibraryId, or null. */
	private static JSONObject company(Store s, String id) {
		JSONObject l = s.find("libraries", "InLibraryId", id);
		return l != null && l.getBooleanValue("IsCompany") ? l : null;
	}

	/** A new employee in list "users", not yet activated, without a key. */
	private static JSONObject employee(Store s, String name, String pass, String phone, String mail, String libId) {
		int max = 10000;
		for (Object o : s.list("users")) max = Math.max(max, ((JSONObject) o).getIntValue("CardId"));
		JSONObject u = new JSONObject(true);
		u.put("CardId", String.valueOf(max + 1));
		u.put("UserName", name);
		u.put("Password", pass);
		u.put("Mobilephone", phone);
		u.put("Mailbox", mail);
		u.put("Activated", false);
		u.put("UserRealName", "");
		u.put("Sex", "");
		u.put("Face", "");
		u.put("Level", "1");
		u.put("LongResidence", "");
		u.put("LibraryId", Integer.parseInt(libId));
		u.put("JobNumber", "");
		u.put("Position", "");
		u.put("UserKey", "");
		s.add("users", u);
		return u;
	}

	/** "HH:mm" as the seconds of that time on 1970-01-01 in the server's zone, as text. */
	private static String seconds(String hhmm) {
		return String.valueOf(LocalDate.of(1970, 1, 1).atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	/** The BookIds that the library holds a copy of, in order. */
	private static Set<Object> titles(Store s, String libId) {
		Set<Object> ids = new LinkedHashSet<>();
		for (JSONObject c : s.where("copies", "InLibraryId", libId)) ids.add(c.get("BookId"));
		return ids;
	}

	private static List<JSONObject> classes(Store s) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : s.list("bookClasses")) out.add((JSONObject) o);
		return out;
	}

	/** The library's recommendations (of one class unless null) as the app reads them (RecommendBookDetail). */
	private static List<JSONObject> recommends(Store s, String libId, String classId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject rec : s.where("recommends", "InLibraryId", libId)) {
			if (classId != null && !classId.equals(rec.getString("BookClassId"))) continue;
			JSONObject b = s.find("books", "BookId", rec.get("BookId"));
			JSONObject row = new JSONObject(true);
			row.put("RecommendId", rec.getString("RecommendId"));
			row.put("BookName", b.get("BookName"));
			row.put("BookAuthor", b.get("BookAuthor"));
			row.put("Book_ImgPath", b.get("BookCover"));
			row.put("Book_Concern", b.get("BookPublishers"));
			row.put("RecommendPople", rec.get("RecommendPople"));
			row.put("BookLink", rec.get("BookLink"));
			row.put("RecommendReason", rec.get("RecommendReason"));
			out.add(row);
		}
		return out;
	}

	/** Every book, library and running activity of the area's libraries (company libraries left out). */
	private static Reply side(Store s, int area) {
		List<JSONObject> books = new ArrayList<>(), libs = new ArrayList<>(), acts = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		String now = Items.now();
		for (Object o : s.list("libraries")) {
			JSONObject l = (JSONObject) o;
			if (l.getBooleanValue("IsCompany") || !Store.within(l.getIntValue("AreaId"), area)) continue;
			Object id = l.get("InLibraryId");
			libs.add(Items.library(s, l, null));
			for (Object bookId : titles(s, String.valueOf(id))) {
				if (seen.add("b" + bookId)) books.add(Items.book(s.find("books", "BookId", bookId), l, null));
			}
			for (Object a : s.list("activities")) {
				JSONObject act = (JSONObject) a;
				if (act.getJSONArray("InLibraryIds").contains(id) && act.getString("EndTime").compareTo(now) >= 0
						&& seen.add("a" + act.get("ActivityId"))) acts.add(Items.activity(act, l, null));
			}
		}
		if (libs.isEmpty()) return Reply.of(404, "该地区暂无数据");
		JSONObject out = new JSONObject(true);
		out.put("Book", books);
		out.put("Library", libs);
		out.put("Activity", acts);
		return Reply.ok(out);
	}
}

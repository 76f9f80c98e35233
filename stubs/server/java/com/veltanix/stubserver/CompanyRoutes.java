/* Stand-in for the app's backend (stubs/server): the company manager's desk — lending to an employee and
 * taking books back (BorrowBookInputId, CirculateScan flags 4 and 3, scan.BorrowBook, scan.ReturnBook) and the
 * borrowing records (BorrowingRecords, BorrowingRecordsDetail). Every call is checked by ManagerRoutes.library().
 * The records are BorrowRoutes' "copies" and "borrows", the ones the employee's own screens show. An employee's
 * card number is typed as 9 digits: the CardId with leading zeros ("000010002" is CardId 10002). */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSONObject;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CompanyRoutes {
	private CompanyRoutes() {}

	static void register(Router r, Store s) {
		// BorrowBookInputId and BorrowBook: the employee about to borrow; UserState "1" = not activated
		r.on("/QiYe/Borrow/GetUserInfo/{m}/{mk}/{lib}/{id}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject u = employee(s, lib, q.v("id"));
			if (u == null) return Reply.of(3001, "该员工不存在");
			JSONObject out = new JSONObject(true);
			out.put("CardId", u.get("CardId"));
			out.put("Name", u.get("UserRealName"));
			out.put("Gender", u.get("Sex"));
			out.put("InLibraryName", lib.get("InLibraryName"));
			out.put("BorrowPeriod", lib.get("BorrowDays"));
			out.put("UserState", u.getBooleanValue("Activated") ? "0" : "1");
			out.put("CanBorrowCount", String.valueOf(BorrowRoutes.canBorrow(s, u.getString("CardId"), lib.getIntValue("InLibraryId"))));
			return Reply.ok(out);
		});
		// CirculateScan flag 4: a copy of this library on the shelf; ExpireDay is the due date if lent today
		r.on("/QiYe/Borrow/GetBookInfo/{m}/{mk}/{lib}/{code}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject copy = copy(s, lib, q.v("code"));
			if (copy == null) return Reply.of(404, "该图书不是本馆藏书");
			if (copy.getIntValue("State") != 0) return Reply.of(4014, "该图书已借出");
			JSONObject book = s.find("books", "BookId", copy.get("BookId"));
			JSONObject out = new JSONObject(true);
			out.put("BookCode", copy.get("BookCode"));
			for (String k : new String[] {"BookName", "BookAuthor", "BookClass", "BookCover"}) out.put(k, book.get(k));
			out.put("ExpireDay", LocalDate.now().plusDays(lib.getIntValue("BorrowDays")) + " 23:59:59");
			return Reply.ok(out);
		});
		// scan.BorrowBook: form BookCodes "code|code"; the copies are lent to the employee
		r.on("/QiYe/Borrow/ConfirmBorrow/{m}/{mk}/{lib}/{id}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject u = employee(s, lib, q.v("id"));
			if (u == null) return Reply.of(3001, "该员工不存在");
			if (!u.getBooleanValue("Activated")) return Reply.of(3007, "该读者账号尚未激活，不能借书");
			List<JSONObject> copies = new ArrayList<>();
			for (String code : String.valueOf(q.p("BookCodes")).split("\\|")) {
				JSONObject copy = copy(s, lib, code.trim());
				if (copy == null) return Reply.of(404, "该图书不是本馆藏书");
				if (copy.getIntValue("State") != 0 || copies.contains(copy)) return Reply.of(4014, "该图书已借出");
				copies.add(copy);
			}
			if (copies.size() > BorrowRoutes.canBorrow(s, u.getString("CardId"), lib.getIntValue("InLibraryId"))) {
				return Reply.of(4008, "已超过最大借阅量");
			}
			int id = 0;
			for (Object o : s.list("borrows")) id = Math.max(id, ((JSONObject) o).getIntValue("BorrowId"));
			LocalDate today = LocalDate.now();
			for (JSONObject copy : copies) {
				copy.put("State", 1);
				JSONObject b = new JSONObject(true);
				b.put("BorrowId", ++id);
				b.put("CardId", u.getString("CardId"));
				b.put("BookCode", copy.get("BookCode"));
				b.put("BookId", copy.get("BookId"));
				b.put("InLibraryId", lib.get("InLibraryId"));
				b.put("BorrowDate", today.toString());
				b.put("ExpireDay", today.plusDays(lib.getIntValue("BorrowDays")).toString());
				b.put("Renewed", false);
				b.put("State", 0);
				s.add("borrows", b);
			}
			return Reply.ok(null);
		});
		// CirculateScan flag 3: the lent copy and its borrower; BorrowExpires = days left (below 0: overdue)
		r.on("/QiYe/Borrow/GetReturnBookInfo/{m}/{mk}/{lib}/{code}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject b = lent(s, lib, q.v("code"));
			if (b == null) return Reply.of(404, "该图书未借出");
			JSONObject book = s.find("books", "BookId", b.get("BookId")), u = s.find("users", "CardId", b.get("CardId"));
			JSONObject out = new JSONObject(true);
			out.put("bookCover", book.get("BookCover"));
			for (String k : new String[] {"BookName", "BookAuthor", "BookClass"}) out.put(k, book.get(k));
			out.put("Publisher", book.get("BookPublishers"));
			out.put("CardId", b.get("CardId"));
			out.put("Name", u.get("UserRealName"));
			out.put("Gender", u.get("Sex"));
			out.put("BorrowExpires", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(b.getString("ExpireDay")))));
			return Reply.ok(out);
		});
		// scan.ReturnBook: form BookCodes; the employee's lent copies go back on the shelf
		r.on("/QiYe/Borrow/ConfirmReturnBook/{m}/{mk}/{lib}/{id}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			List<JSONObject> borrows = new ArrayList<>();
			for (String code : String.valueOf(q.p("BookCodes")).split("\\|")) {
				JSONObject b = lent(s, lib, code.trim());
				if (b == null || !b.getString("CardId").equals(q.v("id"))) return Reply.of(404, "该图书未借出");
				borrows.add(b);
			}
			for (JSONObject b : borrows) {
				b.put("State", 2);
				b.put("ReturnDate", LocalDate.now().toString());
				s.find("copies", "BookCode", b.get("BookCode")).put("State", 0);
			}
			return Reply.ok(null);
		});
		// BorrowingRecords: the library's employees who borrowed, latest borrower first; keyword ("0" = any) in
		// the user name, real name or card number
		r.on("/QiYe/Borrrow/GetQiYeBorrowLog/{m}/{mk}/{lib}/{page}/{size}/{kw}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			String kw = q.v("kw").equals("0") ? "" : q.v("kw").trim();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject u : s.where("users", "LibraryId", lib.get("InLibraryId"))) {
				List<JSONObject> log = log(s, lib, u);
				if (log.isEmpty() || !(u.getString("UserName") + "\n" + u.getString("UserRealName") + "\n" + u.getString("CardId")).contains(kw)) continue;
				JSONObject row = new JSONObject(true);
				row.put("CardId", u.get("CardId"));
				row.put("UserName", u.get("UserName"));
				row.put("RealName", u.get("UserRealName"));
				row.put("UserFace", "/" + u.getString("Face"));
				row.put("LastBorrowTime", log.get(0).get("BorrowDate"));
				row.put("BorrowCount", log.size());
				rows.add(row);
			}
			rows.sort(Comparator.comparing((JSONObject o) -> o.getString("LastBorrowTime")).reversed());
			return Reply.page(rows, Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
		// BorrowingRecordsDetail: one employee's borrows at the manager's library, newest first
		r.on("/QiYe/Borrrow/GetUserBorrowLog/{m}/{mk}/{c}/{page}/{size}", q -> {
			JSONObject m = s.manager(q.v("m"), q.v("mk"));
			if (m == null) return Reply.expired();
			JSONObject lib = s.find("libraries", "InLibraryId", m.get("InLibraryId"));
			JSONObject u = employee(s, lib, q.v("c"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject b : u == null ? List.<JSONObject>of() : log(s, lib, u)) {
				JSONObject book = s.find("books", "BookId", b.get("BookId"));
				JSONObject row = new JSONObject(true);
				for (String k : new String[] {"BookId", "BookCover", "BookName", "BookAuthor", "BookClass"}) row.put(k, book.get(k));
				row.put("InLibraryName", lib.get("InLibraryName"));
				row.put("BorrowTime", b.get("BorrowDate"));
				rows.add(row);
			}
			return Reply.page(rows, Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
	}

	/** The library's employee whose card number (digits, leading zeros allowed) is id, or null. */
	private static JSONObject employee(Store s, JSONObject lib, String id) {
		if (id == null || !id.matches("\\d{1,18}")) return null;
		for (JSONObject u : s.where("users", "LibraryId", lib.get("InLibraryId"))) {
			if (u.getLongValue("CardId") == Long.parseLong(id)) return u;
		}
		return null;
	}

	/** The library's copy with this BookCode, or null. */
	private static JSONObject copy(Store s, JSONObject lib, String code) {
		JSONObject c = s.find("copies", "BookCode", code);
		return c != null && c.getString("InLibraryId").equals(lib.getString("InLibraryId")) ? c : null;
	}

	/** The borrow (lent, or in a return application) of the library's copy with this BookCode, or null. */
	private static JSONObject lent(Store s, JSONObject lib, String code) {
		if (copy(s, lib, code) == null) return null;
		for (JSONObject b : s.where("borrows", "BookCode", code)) {
			if (b.getIntValue("State") != 2) return b;
		}
		return null;
	}

	/** The employee's borrows at the library, newest first. */
	private static List<JSONObject> log(Store s, JSONObject lib, JSONObject u) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject b : s.where("borrows", "CardId", u.get("CardId"))) {
			if (b.getString("InLibraryId").equals(lib.getString("InLibraryId"))) out.add(0, b);
		}
		out.sort(Comparator.comparing((JSONObject b) -> b.getString("BorrowDate")).reversed());
		return out;
	}
}

/* Stand-in for the app's backend (stubs/server): the reader's borrowing — a scanned copy or ISBN, borrow
 * orders, renewals, return applications and problem reports. The records, kept for the manager's side too:
 *  "copies"   {BookCode (9 digits), BookId, InLibraryId, State}: State 0 on the shelf, 1 in an order or lent.
 *  "orders"   {OrderId (28 characters), CardId, InLibraryId, InLibraryName, BorrowDays, CreateTime, State,
 *             Books [{BookCode, BookId}]}: State 0 waiting at the library, 1 confirmed (its books lent).
 *  "borrows"  {BorrowId, CardId, BookCode, BookId, InLibraryId, BorrowDate, ExpireDay ("yyyy-MM-dd"), Renewed,
 *             State}: State 0 lent, 1 in a return application, 2 returned.
 *  "returns"  {BookReturnApplyId (27 characters), CardId, UserRealName, ApplyTime, State, Books [{BorrowId,
 *             BookCode, BookId, InLibraryId}]}: State 0 applied, 1 accepted at a library, 2 done.
 *  "problems" {Problem, BookCode, InLibraryId, Picture, CreateTime}: reports of a book (3) or a library (0-3).
 * A reader holds at most MAX books (lent or ordered), and at most the library's CanBorrowCount of one library. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static java.nio.charset.StandardCharsets.UTF_8;

final class BorrowRoutes {
	static final int MAX = 5;
	/** Days before the due date from which a book counts as "WillBeExpired". */
	private static final int SOON = 7;
	private static final AtomicLong SEQ = new AtomicLong();

	private BorrowRoutes() {}

	static void register(Router r, Store s) {
		borrow(r, s);
		renew(r, s);
		returns(r, s);
		// ShootBookCover: multipart Problem 3, BookCode and the photo; LocationFeedBack: form InLibraryId, Problem 0-3
		r.on("/InLibraryExtra/HelpInLibrary", q -> {
			JSONObject p = new JSONObject(true);
			p.put("Problem", q.p("Problem"));
			p.put("BookCode", q.p("BookCode") == null ? "" : q.p("BookCode"));
			if (!p.getString("BookCode").isEmpty()) {
				JSONObject copy = s.find("copies", "BookCode", p.getString("BookCode"));
				if (copy == null) return Reply.of(404, "该图书不存在");
				p.put("InLibraryId", copy.get("InLibraryId"));
			} else if (s.find("libraries", "InLibraryId", q.p("InLibraryId")) == null) {
				return Reply.of(404, "该图书馆不存在");
			} else {
				p.put("InLibraryId", q.intP("InLibraryId", 0));
			}
			p.put("Picture", q.files.isEmpty() ? "" : q.files.values().iterator().next().filename());
			p.put("CreateTime", Items.now());
			s.add("problems", p);
			return Reply.of(201, "提交成功");
		});
	}

	private static void borrow(Router r, Store s) {
		// BorrowCartActivity: the copy joins the cart; {c} is the CardId or 0
		r.on("/Borrow/ScanTheBookCode/{code}/{c}", q -> {
			JSONObject copy = s.find("copies", "BookCode", q.v("code"));
			if (copy == null) return Reply.of(404, "该图书不存在");
			JSONObject book = s.find("books", "BookId", copy.get("BookId"));
			JSONObject lib = s.find("libraries", "InLibraryId", copy.get("InLibraryId"));
			JSONObject row = new JSONObject(true);
			row.put("BookId", book.get("BookId"));
			row.put("BookName", book.get("BookName"));
			row.put("BookCover", "http://www.reader.example" + book.getString("BookCover")); // fetched as it is
			row.put("BookPurview", book.get("BookPurview"));
			row.put("BookCode", copy.get("BookCode"));
			row.put("InLibraryId", lib.get("InLibraryId"));
			row.put("InLibraryName", lib.get("InLibraryName"));
			row.put("BorrowDays", lib.get("BorrowDays"));
			return Reply.ok(row);
		});
		// ScanActivity: the libraries of the area that hold the book, nearest first; sResultMsg is the book's name
		r.on("/Borrow/ScanTheISBN/{isbn}/{area}/{pos}", q -> {
			JSONObject book = s.find("books", "BookIsbn", q.v("isbn"));
			double[] from = Items.pos(q.v("pos"));
			List<JSONObject> libs = new ArrayList<>();
			for (Object o : s.list("libraries")) {
				JSONObject l = (JSONObject) o;
				if (book != null && !l.getBooleanValue("IsCompany") && Store.within(l.getIntValue("AreaId"), num(q.v("area")))
						&& !copies(s, l.get("InLibraryId"), book.get("BookId")).isEmpty()) libs.add(l);
			}
			if (libs.isEmpty()) return Reply.of(404, "附近没有图书馆藏有这本书");
			libs.sort(Comparator.comparingDouble(l -> Items.metres(from, l)));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : libs) rows.add(Items.library(s, l, from));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("iResultCode", 200);
			m.put("sResultMsgCN", "成功");
			m.put("sResultMsg", book.get("BookName"));
			m.put("oResultContent", rows);
			return Reply.bytes("application/json; charset=utf-8", JSON.toJSONString(m, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8));
		});
		r.on("/Borrow/Order/NumberOfCanBorrow/{c}/{k}/{lib}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			JSONObject out = new JSONObject(true);
			out.put("NumberOfCanBorrow", String.valueOf(canBorrow(s, q.v("c"), num(q.v("lib")))));
			return Reply.ok(out);
		});
		// form CardId, UserKey, BorrowCart [{BookId, BookName, BookCover, BookCode, InLibraryId, ...}]: one library's books
		r.on("/Borrow/CreateOrder", q -> {
			JSONObject u = s.user(q.p("CardId"), q.p("UserKey"));
			if (u == null) return Reply.expired();
			JSONArray cart = JSON.parseArray(q.p("BorrowCart"));
			if (cart == null || cart.isEmpty()) return Reply.of(400, "请选择你要借阅的图书");
			List<JSONObject> copies = new ArrayList<>();
			for (Object o : cart) {
				JSONObject copy = s.find("copies", "BookCode", ((JSONObject) o).getString("BookCode"));
				if (copy == null) return Reply.of(404, "该图书不存在");
				copies.add(copy);
			}
			Object libId = copies.get(0).get("InLibraryId");
			for (JSONObject c : copies) {
				if (!c.get("InLibraryId").equals(libId)) return Reply.of(4009, "只能选择同一个图书馆的图书");
			}
			JSONObject lib = s.find("libraries", "InLibraryId", libId);
			if (copies.size() > canBorrow(s, u.getString("CardId"), lib.getIntValue("InLibraryId"))) {
				return Reply.of(4008, "已超过最大借阅量");
			}
			List<JSONObject> refused = new ArrayList<>();
			for (JSONObject c : copies) {
				int code = c.getIntValue("State") != 0 ? 4014 // taken by another order or lent
						: lib.getBooleanValue("IsCompany") && lib.getIntValue("InLibraryId") != u.getIntValue("LibraryId") ? 4010 : 0;
				if (code == 0) continue;
				JSONObject book = s.find("books", "BookId", c.get("BookId"));
				JSONObject row = new JSONObject(true);
				row.put("BookId", book.get("BookId"));
				row.put("BookName", book.get("BookName"));
				row.put("BookCover", book.get("BookCover"));
				row.put("ResultCode", code);
				refused.add(row);
			}
			if (!refused.isEmpty()) return Reply.of(refused.get(0).getIntValue("ResultCode"), "部分图书不能借阅", refused);
			JSONObject order = new JSONObject(true);
			order.put("OrderId", id(28));
			order.put("CardId", u.getString("CardId"));
			order.put("InLibraryId", lib.get("InLibraryId"));
			order.put("InLibraryName", lib.get("InLibraryName"));
			order.put("BorrowDays", lib.get("BorrowDays"));
			order.put("CreateTime", Items.now());
			order.put("State", 0);
			JSONArray books = new JSONArray();
			for (JSONObject c : copies) {
				c.put("State", 1);
				JSONObject b = new JSONObject(true);
				b.put("BookCode", c.get("BookCode"));
				b.put("BookId", c.get("BookId"));
				books.add(b);
			}
			order.put("Books", books);
			s.add("orders", order);
			JSONObject out = new JSONObject(true);
			out.put("OrderId", order.get("OrderId"));
			return Reply.ok(out);
		});
		// MyOrder: the reader's orders, newest first
		r.on("/Borrow/Order/MyOrders/{c}/{k}/{x}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject o : s.where("orders", "CardId", q.v("c"))) {
				JSONObject row = new JSONObject(true);
				row.put("OrderId", o.get("OrderId"));
				row.put("CreateTime", o.get("CreateTime"));
				row.put("InLibraryId", o.get("InLibraryId"));
				row.put("InLibraryName", o.get("InLibraryName"));
				row.put("BookCover", book(s, o.getJSONArray("Books").getJSONObject(0)).get("BookCover"));
				row.put("TotalNumberOfBorrowBooks", o.getJSONArray("Books").size());
				rows.add(0, row);
			}
			return rows.isEmpty() ? Reply.of(404, "没有借阅单") : Reply.ok(rows);
		});
		r.on("/Borrow/Order/OrderInfo/{c}/{k}/{id}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			JSONObject o = order(s, q.v("c"), q.v("id"));
			if (o == null) return Reply.of(404, "该借阅单不存在");
			JSONObject out = new JSONObject(true);
			out.put("OrderId", o.get("OrderId"));
			out.put("CreateTime", o.get("CreateTime"));
			out.put("OrderStatusText", o.getIntValue("State") == 0 ? "待取书" : "已借出");
			out.put("InLibraryName", o.get("InLibraryName"));
			out.put("TotalNumberOfBorrowBooks", String.valueOf(o.getJSONArray("Books").size()));
			out.put("BookInfo", bookInfo(s, o.getJSONArray("Books")));
			return Reply.ok(out);
		});
		// a waiting order gives its copies back to the shelf
		r.on("/Borrow/Order/DeleteOrderByOrderId/{c}/{k}/{id}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			JSONObject o = order(s, q.v("c"), q.v("id"));
			if (o == null) return Reply.of(404, "该借阅单不存在");
			if (o.getIntValue("State") == 0) {
				for (Object b : o.getJSONArray("Books")) s.find("copies", "BookCode", ((JSONObject) b).get("BookCode")).put("State", 0);
			}
			s.list("orders").remove(o);
			return Reply.ok(null);
		});
	}

	private static void renew(Router r, Store s) {
		// MyRenew, QiyeRenew: the reader's lent books, by type WillBeExpired, Expired or All
		r.on("/Member/List/RenewBooksList/{c}/{k}/{type}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject b : s.where("borrows", "CardId", q.v("c"))) {
				long remain = remain(b);
				boolean in = "Expired".equals(q.v("type")) ? remain < 0 : "WillBeExpired".equals(q.v("type")) ? remain >= 0 && remain <= SOON : true;
				if (b.getIntValue("State") != 2 && in) rows.add(row(s, b));
			}
			return rows.isEmpty() ? Reply.of(404, "没有可续借的图书") : Reply.ok(rows);
		});
		// BorrowIdList "1,2": books of one library, each renewed once by the library's BorrowDays
		r.on("/Member/Renew/RenewBooks/{c}/{k}/{ids}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			String list = q.p("BorrowIdList") != null ? q.p("BorrowIdList") : q.v("ids");
			List<JSONObject> borrows = new ArrayList<>();
			for (String id : list.split(",")) {
				JSONObject b = s.find("borrows", "BorrowId", id.trim());
				if (b == null || !q.v("c").equals(b.getString("CardId")) || b.getIntValue("State") != 0) return Reply.of(404, "借阅记录不存在");
				if (b.getBooleanValue("Renewed")) return Reply.of(400, "每本书只能续借一次");
				if (!b.get("InLibraryId").equals(borrows.isEmpty() ? b.get("InLibraryId") : borrows.get(0).get("InLibraryId"))) {
					return Reply.of(400, "请选择同一个图书馆的图书");
				}
				borrows.add(b);
			}
			for (JSONObject b : borrows) {
				int days = s.find("libraries", "InLibraryId", b.get("InLibraryId")).getIntValue("BorrowDays");
				b.put("ExpireDay", LocalDate.parse(b.getString("ExpireDay")).plusDays(days).toString());
				b.put("Renewed", true);
			}
			return Reply.ok(null);
		});
	}

	private static void returns(Router r, Store s) {
		// ReturnBook (and MyActivity's count): the lent books not yet in a return application
		r.on("/BookReturn/List/BookReturnList/{c}/{k}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject b : s.where("borrows", "CardId", q.v("c"))) {
				if (b.getIntValue("State") == 0) rows.add(row(s, b));
			}
			return rows.isEmpty() ? Reply.of(404, "没有待还的图书") : Reply.ok(rows);
		});
		// form CardId, UserKey, BookInfo [{BookCode, BookId}]
		r.on("/BookReturn/Submit/CreateBookReturnApply", q -> {
			JSONObject u = s.user(q.p("CardId"), q.p("UserKey"));
			if (u == null) return Reply.expired();
			JSONArray info = JSON.parseArray(q.p("BookInfo"));
			if (info == null || info.isEmpty()) return Reply.of(400, "你还没选择要还的书");
			JSONArray books = new JSONArray();
			for (Object o : info) {
				JSONObject b = null;
				for (JSONObject x : s.where("borrows", "BookCode", ((JSONObject) o).getString("BookCode"))) {
					if (x.getString("CardId").equals(u.getString("CardId")) && x.getIntValue("State") == 0) b = x;
				}
				if (b == null) return Reply.of(404, "借阅记录不存在");
				JSONObject one = new JSONObject(true);
				for (String k : new String[] {"BorrowId", "BookCode", "BookId", "InLibraryId"}) one.put(k, b.get(k));
				books.add(one);
			}
			for (Object o : books) s.find("borrows", "BorrowId", ((JSONObject) o).get("BorrowId")).put("State", 1);
			JSONObject a = new JSONObject(true);
			a.put("BookReturnApplyId", id(27));
			a.put("CardId", u.getString("CardId"));
			a.put("UserRealName", u.get("UserRealName"));
			a.put("ApplyTime", Items.now());
			a.put("State", 0);
			a.put("Books", books);
			s.add("returns", a);
			return Reply.ok(apply(s, a));
		});
		// MyReturnOrder: {ApplyInfo, BookInfo} of each application, newest first ([] when none)
		r.on("/BookReturn/List/BookReturnApplyList/{c}/{k}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : s.where("returns", "CardId", q.v("c"))) rows.add(0, apply(s, a));
			return Reply.ok(rows);
		});
		// only an application not yet accepted; its books can be returned again
		r.on("/BookReturn/Submit/BookReturnApplyCancel/{c}/{k}/{id}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			JSONObject a = s.find("returns", "BookReturnApplyId", q.v("id"));
			if (a == null || !q.v("c").equals(a.getString("CardId"))) return Reply.of(404, "该还书单不存在");
			if (a.getIntValue("State") != 0) return Reply.of(400, "还书单已受理，不能删除");
			for (Object o : a.getJSONArray("Books")) s.find("borrows", "BorrowId", ((JSONObject) o).get("BorrowId")).put("State", 0);
			s.list("returns").remove(a);
			return Reply.ok(null);
		});
	}

	/** What the reader may still borrow: of MAX in all, and of the library's CanBorrowCount when lib is not 0. */
	static int canBorrow(Store s, String cardId, int lib) {
		int all = 0, here = 0;
		for (JSONObject b : s.where("borrows", "CardId", cardId)) {
			if (b.getIntValue("State") == 2) continue;
			all++;
			if (b.getIntValue("InLibraryId") == lib) here++;
		}
		for (JSONObject o : s.where("orders", "CardId", cardId)) {
			if (o.getIntValue("State") != 0) continue;
			all += o.getJSONArray("Books").size();
			if (o.getIntValue("InLibraryId") == lib) here += o.getJSONArray("Books").size();
		}
		int n = MAX - all;
		if (lib != 0) n = Math.min(n, s.find("libraries", "InLibraryId", lib).getIntValue("CanBorrowCount") - here);
		return Math.max(n, 0);
	}

	/** ApplyInfo {BookReturnApplyId, CardId, UserRealName, ApplyTime, StatusText} and BookInfo of a return application. */
	static JSONObject apply(Store s, JSONObject a) {
		JSONObject info = new JSONObject(true);
		for (String k : new String[] {"BookReturnApplyId", "CardId", "UserRealName", "ApplyTime"}) info.put(k, a.get(k));
		info.put("StatusText", new String[] {"待还书", "还书中", "已还书"}[a.getIntValue("State")]);
		JSONObject out = new JSONObject(true);
		out.put("ApplyInfo", info);
		out.put("BookInfo", bookInfo(s, a.getJSONArray("Books")));
		return out;
	}

	/** Rows {BookCode, BookId, BookName, BookAuthor, BookClass, BookCover, InLibraryId, InLibraryName} of items {BookCode, ...}. */
	static List<JSONObject> bookInfo(Store s, JSONArray items) {
		List<JSONObject> rows = new ArrayList<>();
		for (Object o : items) {
			JSONObject copy = s.find("copies", "BookCode", ((JSONObject) o).get("BookCode")), book = book(s, copy);
			JSONObject row = new JSONObject(true);
			row.put("BookCode", copy.get("BookCode"));
			for (String k : new String[] {"BookId", "BookName", "BookAuthor", "BookClass", "BookCover"}) row.put(k, book.get(k));
			row.put("InLibraryId", copy.get("InLibraryId"));
			row.put("InLibraryName", s.find("libraries", "InLibraryId", copy.get("InLibraryId")).get("InLibraryName"));
			rows.add(row);
		}
		return rows;
	}

	/** A borrow as MyRenewInfo reads it; BorrowTime is the due date. */
	private static JSONObject row(Store s, JSONObject b) {
		JSONObject book = book(s, b);
		long remain = remain(b);
		JSONObject row = new JSONObject(true);
		row.put("BookCode", b.get("BookCode"));
		row.put("BorrowId", b.get("BorrowId"));
		row.put("BookId", b.get("BookId"));
		row.put("BookName", book.get("BookName"));
		row.put("BookCover", book.get("BookCover"));
		row.put("BorrowTime", b.get("ExpireDay"));
		row.put("RemainDay", remain);
		row.put("LibararyId", b.get("InLibraryId"));
		row.put("LibraryName", s.find("libraries", "InLibraryId", b.get("InLibraryId")).get("InLibraryName"));
		row.put("BorrowState", b.getIntValue("State") == 1 ? "还书中" : remain < 0 ? "已逾期" : "借阅中");
		row.put("ShowRenew", b.getIntValue("State") == 0 && !b.getBooleanValue("Renewed"));
		return row;
	}

	private static JSONObject book(Store s, JSONObject withBookId) {
		return s.find("books", "BookId", withBookId.get("BookId"));
	}

	private static long remain(JSONObject borrow) {
		return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(borrow.getString("ExpireDay")));
	}

	private static List<JSONObject> copies(Store s, Object libId, Object bookId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : s.where("copies", "InLibraryId", libId)) {
			if (c.getString("BookId").equals(String.valueOf(bookId))) out.add(c);
		}
		return out;
	}

	private static JSONObject order(Store s, String cardId, String id) {
		JSONObject o = s.find("orders", "OrderId", id);
		return o != null && cardId.equals(o.getString("CardId")) ? o : null;
	}

	/** A new code of n digits: the time to the second, then a sequence number. */
	private static String id(int n) {
		String t = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		return t + String.format("%0" + (n - t.length()) + "d", SEQ.incrementAndGet());
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}

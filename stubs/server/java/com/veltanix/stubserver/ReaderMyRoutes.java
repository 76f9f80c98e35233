/* Stand-in for the app's backend (stubs/server): the reader's My tab — the summary, profile edits with the
 * avatar upload and the phone's SMS code, reading history, liked books, in-site letters, the message push
 * and the library's offer after a borrow or return, deposits. Its records:
 *  "letters"  {ID, CardId, MeTitle, MessageCt, PostDate, Statue}: Statue "0" unread, "1" read.
 *  "pushes"   {ID, CardId, Type, InLibraryId, Content}: what the back office pushes to the reader's running
 *             app (Type 6 a borrow confirmed, 7 a return done, at library InLibraryId); "connections" {CardId}
 *             are the readers whose app is connected to the push.
 *  "deposits" {CardId, PayCount, PayType, PayStates, PayTime, Paid}: only paid ones count in the balance;
 *             a recharge stays unpaid (the pay page is never paid here). */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static java.nio.charset.StandardCharsets.UTF_8;

final class ReaderMyRoutes {
	private static final Random RANDOM = new Random();
	/** /Member/Midify/{what}: the form field each edit sends and the account field it sets. */
	private static final Map<String, String[]> EDITS = Map.of(
			"ModifyUserName", new String[] {"UserName", "UserName"},
			"ModifyTheRealName", new String[] {"RealName", "UserRealName"},
			"ModifySex", new String[] {"Sex", "Sex"},
			"ModifyTheJobNumber", new String[] {"JobNumber", "JobNumber"},
			"ModifyThePosition", new String[] {"Position", "Position"},
			"ModifyPicture", new String[] {"PicturePath", "Face"});

	private ReaderMyRoutes() {}

	static void register(Router r, Store s) {
		profile(r, s);
		lists(r, s);
		messages(r, s);
		deposits(r, s);
	}

	private static void profile(Router r, Store s) {
		// MyActivity, QiyeMyFragment: counts of all books borrowed, books still renewable, liked books
		r.on("/Member/Info/GetBriefUserInfo/{c}/{k}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			JSONObject out = new JSONObject(true);
			for (String k : new String[] {"CardId", "UserName", "Mobilephone", "Face", "LongResidence", "Level"}) out.put(k, u.get(k));
			int borrowed = 0, renewable = 0;
			for (JSONObject b : s.where("borrows", "CardId", u.get("CardId"))) {
				borrowed++;
				if (b.getIntValue("State") == 0 && !b.getBooleanValue("Renewed")) renewable++;
			}
			out.put("BorrowCount", borrowed);
			out.put("RenewBooks", renewable);
			out.put("TotalNumberOfBooks", s.where("favorites", "CardId", u.get("CardId")).size());
			JSONObject lib = s.find("libraries", "InLibraryId", u.get("LibraryId"));
			out.put("BorrowDays", lib == null ? 30 : lib.getIntValue("BorrowDays"));
			out.put("LibraryName", lib == null ? "" : lib.get("InLibraryName"));
			return Reply.ok(out);
		});
		// PersonInformation, EmployeeInformation: the picture is kept; {filePath} is what ModifyPicture then sets
		r.on("/Upload/UploadPicture/{c}/{k}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			if (q.files.isEmpty()) return Reply.of(400, "请选择图片");
			JSONObject out = new JSONObject(true);
			out.put("filePath", "images/face/" + u.getString("CardId") + "-" + System.currentTimeMillis() + ".jpg");
			return Reply.ok(out);
		});
		// SetUserName, RealName, ModifyInformation, PersonInformation (form CardId, UserKey and the field)
		r.on("/Member/Midify/{what}/{c}/{k}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			if (q.v("what").equals("ModifyMobilephone") || q.v("what").equals("BindMobilephone")) return phone(s, u, q);
			String[] edit = EDITS.get(q.v("what"));
			if (edit == null) return Reply.of(404, "没有该操作");
			String value = q.p(edit[0]) == null ? "" : q.p(edit[0]).trim();
			if (value.isEmpty()) return Reply.of(400, "内容不能为空");
			if (edit[1].equals("UserName")) {
				if (!value.matches("[A-Za-z][\\u4e00-\\u9fa5A-Za-z0-9_]{1,19}")) return Reply.of(1001, "用户名格式不正确");
				if (s.find("users", "UserName", value) != null) return Reply.of(1002, "该用户名已存在");
			}
			u.put(edit[1], value);
			return Reply.ok(null);
		});
		// PhoneUpdate: a code to the new phone, for a change or a first binding
		for (String kind : new String[] {"SendSMSFromModifyMobilephone", "SendSMSFromBindMobilephone"}) {
			r.on("/Member/SMS/" + kind + "/{c}/{k}/{phone}", q -> {
				if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
				Reply bad = phoneError(s, q.v("phone"));
				if (bad != null) return bad;
				JSONObject m = new JSONObject(true);
				m.put("Phone", q.v("phone"));
				m.put("Code", String.format("%06d", RANDOM.nextInt(1000000)));
				s.add("sms", m);
				return Reply.ok(null);
			});
		}
	}

	/** ModifyMobilephone (form OriginalMobilephone too) or BindMobilephone: form Mobilephone and the Captcha sent to it. */
	private static Reply phone(Store s, JSONObject u, Req q) {
		boolean change = q.v("what").equals("ModifyMobilephone");
		String had = u.getString("Mobilephone") == null ? "" : u.getString("Mobilephone");
		if (change ? !had.equals(q.p("OriginalMobilephone")) : !had.isEmpty()) return Reply.of(1010, change ? "原手机号不正确" : "已绑定手机号");
		Reply bad = phoneError(s, q.p("Mobilephone"));
		if (bad != null) return bad;
		String sent = s.lastSms(q.p("Mobilephone"));
		if (sent == null || !sent.equals(q.p("Captcha"))) return Reply.of(3008, "验证码错误");
		u.put("Mobilephone", q.p("Mobilephone"));
		return Reply.ok(null);
	}

	/** 1008 not a mobile number, 1009 taken, else null. */
	private static Reply phoneError(Store s, String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) return Reply.of(1008, "手机号格式不正确");
		return s.find("users", "Mobilephone", phone) != null ? Reply.of(1009, "该手机号已被使用") : null;
	}

	private static void lists(Router r, Store s) {
		// BorrowingRecord: every book the reader borrowed, newest first; BorrowTime is the day it was lent
		r.on("/Member/List/BorrowedBooksList/{c}/{k}/{page}/{size}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			List<JSONObject> borrows = s.where("borrows", "CardId", q.v("c"));
			borrows.sort(Comparator.comparing((JSONObject b) -> b.getString("BorrowDate")).reversed());
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject b : borrows) {
				JSONObject row = book(s, b.get("BookId"));
				row.put("LibraryName", s.find("libraries", "InLibraryId", b.get("InLibraryId")).get("InLibraryName"));
				row.put("BorrowTime", b.get("BorrowDate"));
				rows.add(row);
			}
			return Reply.page(rows, num(q.v("page")), num(q.v("size")));
		});
		// FavoriteBook, QiyeFavoriteBook: the liked books ("favorites" of ReaderSideRoutes), last liked first
		r.on("/BookCollect/GetLikeBookByBookCollect/{c}/{k}/{page}/{size}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject f : s.where("favorites", "CardId", q.v("c"))) rows.add(0, book(s, f.get("BookId")));
			return Reply.page(rows, num(q.v("page")), num(q.v("size")));
		});
	}

	private static JSONObject book(Store s, Object bookId) {
		JSONObject b = s.find("books", "BookId", bookId), row = new JSONObject(true);
		for (String k : new String[] {"BookId", "BookCover", "BookName", "BookAuthor", "BookClass"}) row.put(k, b.get(k));
		return row;
	}

	private static void messages(Router r, Store s) {
		// EmailBox: the reader's letters, newest first
		r.on("/StandInsideLetter/GetAllLetter/{c}/{k}/{page}/{size}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : s.where("letters", "CardId", q.v("c"))) rows.add(0, letter(l, "Statue"));
			return Reply.page(rows, num(q.v("page")), num(q.v("size")));
		});
		r.on("/StandInsideLetter/GetOneLetter/{id}", q -> {
			JSONObject l = s.find("letters", "ID", q.v("id"));
			return l == null ? Reply.of(404, "该信件不存在") : Reply.ok(letter(l));
		});
		r.on("/StandInsideLetter/UpdateOneLetter/{c}/{k}/{id}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			JSONObject l = s.find("letters", "ID", q.v("id"));
			if (l == null || !q.v("c").equals(l.getString("CardId"))) return Reply.of(404, "该信件不存在");
			l.put("Statue", "1");
			return Reply.ok(null);
		});

		// MessageService: connect with the key, then poll (form privateToken = CardId, lastMessageId). The answer
		// is a bare array: the pushes after lastMessageId (Status 200), else [{Status 500}] (the poll timed out:
		// reconnect), or [{Status 3011}] when the reader's app isn't connected with a valid key.
		r.on("/Message/ConnectionMessage/{c}/{k}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			if (s.find("connections", "CardId", q.v("c")) == null) s.add("connections", new JSONObject(true).fluentPut("CardId", q.v("c")));
			return Reply.ok(null);
		});
		r.on("/Message/KillConnection/{c}/{k}", q -> {
			s.list("connections").removeAll(s.where("connections", "CardId", q.v("c")));
			return Reply.ok(null);
		});
		r.on("/Message/GetMessage", q -> {
			String card = q.p("privateToken");
			List<JSONObject> rows = new ArrayList<>();
			if (s.find("connections", "CardId", card) == null) {
				rows.add(new JSONObject(true).fluentPut("Status", 3011));
			} else {
				for (JSONObject p : s.where("pushes", "CardId", card)) {
					if (p.getIntValue("ID") <= q.intP("lastMessageId", 0)) continue;
					JSONObject row = new JSONObject(true);
					row.put("ID", p.getString("ID"));
					row.put("Status", 200);
					row.put("Type", p.get("Type"));
					row.put("Content", p.get("Content"));
					rows.add(row);
				}
				if (rows.isEmpty()) rows.add(new JSONObject(true).fluentPut("Status", 500));
			}
			return Reply.bytes("application/json; charset=utf-8", JSON.toJSONString(rows).getBytes(UTF_8));
		});
		// BorrowSuccessPreferential, ReturnBookSuccessPreferential: the pushed offer of the library of the last push
		r.on("/Borrow/Preferential/GetPreferentialByCardId/{c}/{k}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			List<JSONObject> pushes = s.where("pushes", "CardId", q.v("c"));
			if (!pushes.isEmpty()) {
				for (JSONObject v : s.where("voices", "InLibraryId", pushes.get(pushes.size() - 1).get("InLibraryId"))) {
					if (v.getBooleanValue("IsInLibraryPushedVoice")) {
						JSONObject out = new JSONObject(true);
						for (String k : new String[] {"VoiceId", "VoiceTitle", "VoiceContent", "VoiceImage"}) out.put(k, v.get(k));
						return Reply.ok(out);
					}
				}
			}
			return Reply.of(404, "没有优惠信息");
		});
	}

	private static JSONObject letter(JSONObject l, String... more) {
		JSONObject row = new JSONObject(true);
		for (String k : new String[] {"ID", "MeTitle", "MessageCt", "PostDate"}) row.put(k, l.getString(k));
		for (String k : more) row.put(k, l.getString(k));
		return row;
	}

	private static void deposits(Router r, Store s) {
		// MyActivity: the balance, e.g. "100.00"
		r.on("/UserDeposit/AllDeposit/{c}/{k}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			BigDecimal sum = BigDecimal.ZERO;
			for (JSONObject d : s.where("deposits", "CardId", q.v("c"))) {
				if (d.getBooleanValue("Paid")) sum = sum.add(new BigDecimal(d.getString("PayCount")));
			}
			return Reply.ok(sum.setScale(2).toPlainString());
		});
		// CashDetailFragmentActivity: the records, newest first
		r.on("/UserDeposit/BindRecharge/{c}/{k}/{page}/{size}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : s.where("deposits", "CardId", q.v("c"))) {
				JSONObject row = new JSONObject(true);
				for (String k : new String[] {"PayCount", "PayStates", "PayType", "PayTime"}) row.put(k, d.getString(k));
				rows.add(0, row);
			}
			return Reply.page(rows, num(q.v("page")), num(q.v("size")));
		});
		// PrepaiddepositActivity: form Amount; an unpaid record and the pay page as an HTML string
		r.on("/UserDeposit/Recharge/{c}/{k}", q -> {
			if (s.user(q.v("c"), q.v("k")) == null) return Reply.expired();
			BigDecimal amount;
			try {
				amount = new BigDecimal(q.p("Amount").trim()).setScale(2, java.math.RoundingMode.HALF_UP);
			} catch (RuntimeException e) {
				amount = BigDecimal.ZERO;
			}
			if (amount.signum() <= 0) return Reply.of(400, "充值金额不正确");
			JSONObject d = new JSONObject(true);
			d.put("CardId", q.v("c"));
			d.put("PayCount", amount.toPlainString());
			d.put("PayType", "预存押金");
			d.put("PayStates", "未支付");
			d.put("PayTime", Items.now());
			d.put("Paid", false);
			s.add("deposits", d);
			return Reply.ok("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body><h1>预存押金</h1>"
					+ "<p>借书卡号：" + q.v("c") + "</p><p>支付金额：￥" + amount.toPlainString() + "</p><p>订单状态：未支付</p></body></html>");
		});
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}

/* Stand-in for the app's backend (stubs/server): the library manager's circulation and content — borrow
 * orders confirmed and return applications accepted at the desk, activity applications, book exchanges,
 * showcase images and voices. Every call {m}/{mk}/{lib} is checked by ManagerRoutes.library(). The records
 * are the ones the reader side reads: "activities", "voices", "showcases" of the seed, and the orders,
 * borrows and return applications of BorrowRoutes. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CirculationRoutes {
	/** ApplyActivityFragment's type picker, numbered from 1. */
	private static final String[] TYPES = {"电影", "分享会", "展览", "演出"};

	private CirculationRoutes() {}

	static void register(Router r, Store s) {
		orders(r, s);
		returns(r, s);
		activities(r, s);
		exchanges(r, s);
		showcases(r, s);
		voices(r, s);
	}

	/* A reader's waiting order ("orders" State 0) of this library, confirmed at the desk: its books lent ("borrows"). */
	private static void orders(Router r, Store s) {
		// CirculateScan flag 1 and BorrowBook: the reader (name masked) and the books with the due date a confirmation now gives
		r.on("/InLibraryConsole/Order/GetOrderInfo/{m}/{mk}/{lib}/{code}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject o = s.find("orders", "OrderId", q.v("code"));
			Reply refused = refuse(o, lib);
			if (refused != null) return refused;
			JSONObject u = s.find("users", "CardId", o.get("CardId"));
			String name = u.getString("UserRealName");
			String due = LocalDate.now().plusDays(o.getIntValue("BorrowDays")).toString();
			List<JSONObject> books = BorrowRoutes.bookInfo(s, o.getJSONArray("Books"));
			for (JSONObject b : books) b.put("ExpiryDate", due);
			JSONObject out = new JSONObject(true);
			out.put("OrderId", o.get("OrderId"));
			out.put("CardId", o.get("CardId"));
			out.put("Name", name == null || name.isEmpty() ? "" : name.substring(0, 1));
			out.put("Gender", u.get("Sex"));
			out.put("OrderState", "待取书");
			out.put("InLibraryName", lib.get("InLibraryName"));
			out.put("BorrowPeriod", o.get("BorrowDays"));
			out.put("Books", books);
			return Reply.ok(out);
		});
		r.on("/InLibraryConsole/Order/ConfirmOrder/{m}/{mk}/{lib}/{code}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject o = s.find("orders", "OrderId", q.v("code"));
			Reply refused = refuse(o, lib);
			if (refused != null) return refused;
			o.put("State", 1);
			LocalDate today = LocalDate.now();
			for (Object x : o.getJSONArray("Books")) {
				JSONObject b = (JSONObject) x, borrow = new JSONObject(true);
				borrow.put("BorrowId", nextId(s, "borrows", "BorrowId"));
				borrow.put("CardId", o.get("CardId"));
				borrow.put("BookCode", b.get("BookCode"));
				borrow.put("BookId", b.get("BookId"));
				borrow.put("InLibraryId", o.get("InLibraryId"));
				borrow.put("BorrowDate", today.toString());
				borrow.put("ExpireDay", today.plusDays(o.getIntValue("BorrowDays")).toString());
				borrow.put("Renewed", false);
				borrow.put("State", 0);
				s.add("borrows", borrow);
			}
			return Reply.ok(null);
		});
	}

	/** Why the desk can't take this order, or null. */
	private static Reply refuse(JSONObject order, JSONObject lib) {
		if (order == null) return Reply.of(404, "该借阅单不存在");
		if (!order.getString("InLibraryId").equals(lib.getString("InLibraryId"))) return Reply.of(400, "该借阅单不是本馆的借阅单");
		if (order.getIntValue("State") != 0) return Reply.of(400, "该借阅单已借出");
		return null;
	}

	/*
	 * A reader's return application ("returns"), accepted at the desk of a library whose books it holds (State 1);
	 * the books checked there come back to the shelf; the application is done (State 2) when all its books are back.
	 */
	private static void returns(Router r, Store s) {
		// CirculateScan flag 2: {ApplyInfo, BookInfo} with this library's books of the application, RemainDay from the due date
		r.on("/BookReturn/Accepted/BookReturnApplyAccepted/{m}/{mk}/{lib}/{id}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject a = s.find("returns", "BookReturnApplyId", q.v("id"));
			if (a == null) return Reply.of(404, "该还书单不存在");
			if (a.getIntValue("State") == 2) return Reply.of(400, "该还书单已还书");
			JSONArray here = here(s, a, lib);
			if (here.isEmpty()) return Reply.of(400, "该还书单没有本馆的图书");
			a.put("State", 1);
			List<JSONObject> books = BorrowRoutes.bookInfo(s, here);
			for (int i = 0; i < books.size(); i++) {
				String due = s.find("borrows", "BorrowId", here.getJSONObject(i).get("BorrowId")).getString("ExpireDay");
				books.get(i).put("RemainDay", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(due)));
			}
			JSONObject out = BorrowRoutes.apply(s, a);
			out.put("BookInfo", books);
			return Reply.ok(out);
		});
		// ReturnBookOrder: form ManagerId, ManagerKey, LibraryId, BookReturnApplyId, BookInfo [{BookId, BookCode}] (the books checked)
		r.on("/BookReturn/Submit/BookReturnApplyConfirm", q -> {
			JSONObject m = s.manager(q.p("ManagerId"), q.p("ManagerKey"));
			if (m == null || !m.getString("InLibraryId").equals(q.p("LibraryId"))) return Reply.expired();
			JSONObject lib = s.find("libraries", "InLibraryId", m.get("InLibraryId"));
			JSONObject a = s.find("returns", "BookReturnApplyId", q.p("BookReturnApplyId"));
			if (a == null || a.getIntValue("State") != 1) return Reply.of(404, "该还书单不存在或未受理");
			JSONArray checked = JSON.parseArray(q.p("BookInfo"));
			if (checked == null || checked.isEmpty()) return Reply.of(400, "请扫描要归还的图书");
			List<JSONObject> borrows = new ArrayList<>();
			for (Object x : checked) {
				String code = ((JSONObject) x).getString("BookCode");
				JSONObject hit = null;
				for (Object y : here(s, a, lib)) hit = code != null && code.equals(((JSONObject) y).getString("BookCode")) ? (JSONObject) y : hit;
				if (hit == null) return Reply.of(400, "图书" + code + "不在该还书单中");
				borrows.add(s.find("borrows", "BorrowId", hit.get("BorrowId")));
			}
			for (JSONObject b : borrows) {
				b.put("State", 2);
				s.find("copies", "BookCode", b.get("BookCode")).put("State", 0);
			}
			boolean done = true;
			for (Object x : a.getJSONArray("Books")) done &= s.find("borrows", "BorrowId", ((JSONObject) x).get("BorrowId")).getIntValue("State") == 2;
			if (done) a.put("State", 2);
			return Reply.ok(null);
		});
	}

	/** The application's books of this library still out (the borrow not yet returned). */
	private static JSONArray here(Store s, JSONObject apply, JSONObject lib) {
		JSONArray out = new JSONArray();
		for (Object x : apply.getJSONArray("Books")) {
			JSONObject b = (JSONObject) x;
			if (b.getString("InLibraryId").equals(lib.getString("InLibraryId"))
					&& s.find("borrows", "BorrowId", b.get("BorrowId")).getIntValue("State") != 2) out.add(b);
		}
		return out;
	}

	/*
	 * A library applies for a running theme activity, or proposes a single one (kept in "activities" with no
	 * library yet, running 30 days from the proposal); either way a row {ActivityId, InLibraryId, ApplyTime}
	 * joins "activityApplies". The back office approves by adding the library to the activity's InLibraryIds:
	 * from then on the readers' pages show it and the application is no longer pending.
	 */
	private static void activities(Router r, Store s) {
		// ApplyActivityFragment: theme activities still running that the library hasn't joined; IsApplied "true" while one is pending
		r.on("/InLibraryConsole/Activity/GetCanApplyThemeActivityList/{m}/{mk}/{lib}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			Object id = lib.get("InLibraryId");
			List<JSONObject> rows = new ArrayList<>();
			for (Object o : s.list("activities")) {
				JSONObject a = (JSONObject) o;
				if (a.getBooleanValue("IsSingleActivity") || joined(a, id) || a.getString("EndTime").compareTo(Items.now()) < 0) continue;
				JSONObject row = activity(a);
				row.put("IsApplied", String.valueOf(apply(s, a, id) != null));
				rows.add(row);
			}
			return rows.isEmpty() ? Reply.of(404, "暂无可申请的主题活动") : Reply.ok(rows);
		});
		// WorkbenchThemeDetails: GET .../{id}
		r.on("/InLibraryConsole/Activity/ApplyThemeActivity/{m}/{mk}/{lib}/{id}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject a = s.find("activities", "ActivityId", q.v("id"));
			Object id = lib.get("InLibraryId");
			if (a == null || a.getBooleanValue("IsSingleActivity")) return Reply.of(404, "该主题活动不存在");
			if (joined(a, id)) return Reply.of(4008, "本馆已参加该活动");
			if (apply(s, a, id) != null) return Reply.of(4008, "已申请，请等待审核");
			addApply(s, a, id);
			return Reply.of(201, "申请成功");
		});
		// ApplyActivityFragment: form ActivityTitle, ActivityContent, ActivityType (1-4), ActivityProposerName, ActivityProposerContactNum
		r.on("/InLibraryConsole/Activity/ApplySingleActivity/{m}/{mk}/{lib}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			String title = q.p("ActivityTitle"), content = q.p("ActivityContent");
			if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) return Reply.of(4008, "请填写活动名称和内容");
			int type = q.intP("ActivityType", 0);
			JSONObject a = new JSONObject(true);
			a.put("ActivityId", nextId(s, "activities", "ActivityId"));
			a.put("IsSingleActivity", true);
			a.put("ActivityTitle", title.trim());
			a.put("ActivityType", type >= 1 && type <= TYPES.length ? TYPES[type - 1] : "其他");
			a.put("ActivityContent", content.trim());
			a.put("ActivityPoster", "/images/activity/" + a.get("ActivityId") + ".jpg");
			LocalDateTime now = LocalDateTime.now();
			DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
			a.put("StartTime", now.format(f));
			a.put("EndTime", now.plusDays(30).format(f));
			a.put("Contacter", q.p("ActivityProposerName"));
			a.put("ContacterPhoneNum", q.p("ActivityProposerContactNum"));
			a.put("InLibraryIds", new JSONArray());
			s.add("activities", a);
			addApply(s, a, lib.get("InLibraryId"));
			return Reply.of(201, "申请成功");
		});
		// VerifyActivityFragment: the library's pending applications, newest first
		r.on("/InLibraryConsole/Activity/GetApplyingActivityList/{m}/{mk}/{lib}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject ap : s.where("activityApplies", "InLibraryId", lib.get("InLibraryId"))) {
				JSONObject a = s.find("activities", "ActivityId", ap.get("ActivityId"));
				if (a == null || joined(a, lib.get("InLibraryId"))) continue;
				JSONObject row = activity(a);
				row.put("ApplyTime", ap.get("ApplyTime"));
				row.put("AuditState", "审核中");
				rows.add(0, row);
			}
			return rows.isEmpty() ? Reply.of(404, "暂无申请") : Reply.ok(rows);
		});
		// AllActivityFragment: the activities the library holds, latest start first
		r.on("/InLibraryConsole/Activity/GetActivityList/{m}/{mk}/{lib}/{page}/{size}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			String now = Items.now();
			for (Object o : s.list("activities")) {
				JSONObject a = (JSONObject) o;
				if (!joined(a, lib.get("InLibraryId"))) continue;
				JSONObject row = activity(a);
				row.put("ActivityState", a.getString("StartTime").compareTo(now) > 0 ? "未开始" : a.getString("EndTime").compareTo(now) < 0 ? "已结束" : "进行中");
				rows.add(row);
			}
			rows.sort(Comparator.comparing((JSONObject a) -> a.getString("StartTime")).reversed());
			return Reply.page(rows, Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
	}

	private static boolean joined(JSONObject activity, Object libId) {
		return activity.getJSONArray("InLibraryIds").contains(libId);
	}

	private static JSONObject apply(Store s, JSONObject activity, Object libId) {
		for (JSONObject ap : s.where("activityApplies", "ActivityId", activity.get("ActivityId"))) {
			if (String.valueOf(libId).equals(ap.getString("InLibraryId"))) return ap;
		}
		return null;
	}

	private static void addApply(Store s, JSONObject activity, Object libId) {
		JSONObject ap = new JSONObject(true);
		ap.put("ActivityId", activity.get("ActivityId"));
		ap.put("InLibraryId", libId);
		ap.put("ApplyTime", Items.now());
		s.add("activityApplies", ap);
	}

	/** A console row (workbench SingleAndThemeActivity); booleans as "true"/"false", as every reader of them compares. */
	private static JSONObject activity(JSONObject a) {
		JSONObject row = new JSONObject(true);
		for (String k : new String[] {"ActivityId", "ActivityTitle", "ActivityType", "ActivityContent", "ActivityPoster", "StartTime", "EndTime",
				"Contacter", "ContacterPhoneNum"}) row.put(k, a.get(k));
		row.put("IsSingleActivity", String.valueOf(a.getBooleanValue("IsSingleActivity")));
		row.put("CreateTime", a.getString("StartTime").replace('-', '.'));
		return row;
	}

	/* Book exchange applications in "exchanges" {ExchangeId, InLibraryId, ExchangeCount, ApplyTime, StatusText}. */
	private static void exchanges(Router r, Store s) {
		// ApplyExchangeFragment: 80 to 9999 books, as the form checks
		r.on("/InLibraryConsole/BookExchange/ApplyBookExchange/{m}/{mk}/{lib}/{count}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			int n;
			try {
				n = Integer.parseInt(q.v("count").trim());
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (n < 80 || n > 9999) return Reply.of(4008, "换书数量须在80到9999本之间");
			JSONObject e = new JSONObject(true);
			e.put("ExchangeId", nextId(s, "exchanges", "ExchangeId"));
			e.put("InLibraryId", lib.get("InLibraryId"));
			e.put("ExchangeCount", n);
			e.put("ApplyTime", Items.now());
			e.put("StatusText", "待处理");
			s.add("exchanges", e);
			return Reply.of(201, "申请成功");
		});
		// ExchangeRecordFragment: newest first
		r.on("/InLibraryConsole/BookExchange/GetBookExchangeList/{m}/{mk}/{lib}/{page}/{size}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			List<JSONObject> rows = s.where("exchanges", "InLibraryId", lib.get("InLibraryId"));
			rows.sort(Comparator.comparingInt((JSONObject e) -> e.getIntValue("ExchangeId")).reversed());
			return Reply.page(rows, Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
	}

	/* The library's showcase images in the seed's "showcases"; the readers' library page shows the same. */
	private static void showcases(Router r, Store s) {
		// ShowWindowListActivity: newest first
		r.on("/InLibraryConsole/Showcase/GetShowcaseImageList/{m}/{mk}/{lib}/{page}/{size}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			List<JSONObject> rows = s.where("showcases", "InLibraryId", lib.get("InLibraryId"));
			rows.sort(Comparator.comparingInt((JSONObject c) -> c.getIntValue("ShowcaseId")).reversed());
			return Reply.page(rows, Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
		// ShowWindowActivity: one multipart image with ImageTitle → ImageId; or, aborting, form DeleteImageIds "id_id_..."
		r.on("/InLibraryConsole/Showcase/UploadWindow/{m}/{mk}/{lib}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			if (q.p("DeleteImageIds") != null) {
				for (String id : q.p("DeleteImageIds").split("_")) deleteShowcase(s, lib, id);
				return Reply.of(202, "已删除");
			}
			if (q.files.isEmpty()) return Reply.of(4008, "请选择图片");
			JSONObject c = new JSONObject(true);
			c.put("ShowcaseId", nextId(s, "showcases", "ShowcaseId"));
			c.put("InLibraryId", lib.get("InLibraryId"));
			c.put("ShowcasePicture", "/images/showcase/" + c.get("ShowcaseId") + ".jpg");
			c.put("Label", q.p("ImageTitle") == null ? "" : q.p("ImageTitle"));
			c.put("Link", "");
			c.put("UploaderType", "1");
			c.put("UploaderId", Integer.parseInt(q.v("m")));
			c.put("UploadTime", Items.now());
			c.put("State", "1");
			s.add("showcases", c);
			JSONObject out = new JSONObject(true);
			out.put("ImageId", c.get("ShowcaseId"));
			return Reply.of(201, "上传成功", out);
		});
		// ImagePagerActivity (GET) and ShowWindowListAdapter (POST)
		r.on("/InLibraryConsole/Showcase/DeleteShowcaseImage/{m}/{mk}/{lib}/{id}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			return deleteShowcase(s, lib, q.v("id")) ? Reply.of(202, "删除成功") : Reply.of(404, "图片不存在");
		});
	}

	private static boolean deleteShowcase(Store s, JSONObject lib, String id) {
		JSONObject c = s.find("showcases", "ShowcaseId", id);
		if (c == null || !c.getString("InLibraryId").equals(lib.getString("InLibraryId"))) return false;
		return s.list("showcases").remove(c);
	}

	/*
	 * The library's voices in the seed's "voices" (IsInLibraryPushedVoice "true" on at most one of a library: the
	 * offer the readers see). Images: "Images" [{VoiceImage}], or the one VoiceImage of a seeded voice.
	 */
	private static void voices(Router r, Store s) {
		// CreateVocalismFragment, EditVocalismActivity: multipart VoiceTitle, VoiceContent and the first image → VoiceId, then
		// each further image with VoiceId; form DeleteVoiceId (upload aborted) or OldVoiceId (the voice an edit replaces) removes one
		r.on("/InLibraryConsole/Voice/UploadVoice/{m}/{mk}/{lib}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			String gone = q.p("DeleteVoiceId") != null ? q.p("DeleteVoiceId") : q.p("OldVoiceId");
			if (gone != null) return deleteVoice(s, lib, gone) ? Reply.of(202, "删除成功") : Reply.of(404, "该声音不存在");
			if (q.files.isEmpty()) return Reply.of(4008, "请选择图片");
			JSONObject v;
			if (q.p("VoiceId") != null) {
				v = voice(s, lib, q.p("VoiceId"));
				if (v == null) return Reply.of(404, "该声音不存在");
			} else {
				if (q.p("VoiceTitle") == null || q.p("VoiceTitle").trim().isEmpty()) return Reply.of(4008, "请填写标题");
				v = new JSONObject(true);
				v.put("VoiceId", nextId(s, "voices", "VoiceId"));
				v.put("InLibraryId", lib.get("InLibraryId"));
				v.put("ManagerID", Integer.parseInt(q.v("m")));
				v.put("VoiceTitle", q.p("VoiceTitle").trim());
				v.put("VoiceContent", q.p("VoiceContent"));
				v.put("CreatedTime", Items.now());
				v.put("IsInLibraryPushedVoice", "false");
				v.put("Images", new JSONArray());
				s.add("voices", v);
			}
			JSONArray images = images(v);
			JSONObject img = new JSONObject(true);
			img.put("VoiceImage", "/images/voice/" + v.get("VoiceId") + "_" + (images.size() + 1) + ".jpg");
			images.add(img);
			v.put("Images", images);
			v.put("VoiceMainImage", images.getJSONObject(0).get("VoiceImage"));
			v.put("VoiceImage", images.getJSONObject(0).get("VoiceImage"));
			JSONObject out = new JSONObject(true);
			out.put("VoiceId", v.get("VoiceId"));
			return Reply.of(201, "上传成功", out);
		});
		// VocalismListFragment: newest first
		r.on("/InLibraryConsole/Voice/GetVoiceList/{m}/{mk}/{lib}/{page}/{size}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject v : s.where("voices", "InLibraryId", lib.get("InLibraryId"))) {
				JSONObject row = new JSONObject(true);
				for (String k : new String[] {"VoiceId", "VoiceTitle", "VoiceContent", "VoiceMainImage", "VoiceImage", "CreatedTime"}) row.put(k, v.get(k));
				row.put("IsInLibraryPushedVoice", String.valueOf(v.getBooleanValue("IsInLibraryPushedVoice")));
				rows.add(row);
			}
			rows.sort(Comparator.comparingInt((JSONObject v) -> v.getIntValue("VoiceId")).reversed());
			return Reply.page(rows, Integer.parseInt(q.v("page")), Integer.parseInt(q.v("size")));
		});
		// VocalismDetailActivity, EditVocalismActivity
		r.on("/InLibraryConsole/Voice/GetVoiceByVoiceId/{m}/{mk}/{lib}/{id}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject v = voice(s, lib, q.v("id"));
			if (v == null) return Reply.of(404, "该声音不存在");
			JSONObject out = new JSONObject(true);
			for (String k : new String[] {"VoiceId", "VoiceTitle", "VoiceContent", "VoiceMainImage", "ManagerID"}) out.put(k, v.get(k));
			out.put("IsInLibraryPushedVoice", String.valueOf(v.getBooleanValue("IsInLibraryPushedVoice")));
			out.put("InLibrarayId", v.get("InLibraryId"));
			out.put("Images", images(v));
			return Reply.ok(out);
		});
		// the library's one pushed voice: this one, no other
		r.on("/InLibraryConsole/Voice/SetInLibraryPushedVoice/{m}/{mk}/{lib}/{id}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			JSONObject v = voice(s, lib, q.v("id"));
			if (v == null) return Reply.of(404, "该声音不存在");
			for (JSONObject o : s.where("voices", "InLibraryId", lib.get("InLibraryId"))) o.put("IsInLibraryPushedVoice", String.valueOf(o == v));
			return Reply.of(202, "推送成功");
		});
		r.on("/InLibraryConsole/Voice/DeleteVoice/{m}/{mk}/{lib}/{id}", q -> {
			JSONObject lib = ManagerRoutes.library(s, q);
			if (lib == null) return Reply.expired();
			return deleteVoice(s, lib, q.v("id")) ? Reply.of(202, "删除成功") : Reply.of(404, "该声音不存在");
		});
	}

	private static JSONObject voice(Store s, JSONObject lib, String id) {
		JSONObject v = s.find("voices", "VoiceId", id);
		return v != null && v.getString("InLibraryId").equals(lib.getString("InLibraryId")) ? v : null;
	}

	private static JSONArray images(JSONObject v) {
		JSONArray images = v.getJSONArray("Images");
		if (images != null) return images;
		images = new JSONArray();
		JSONObject img = new JSONObject(true);
		img.put("VoiceImage", v.get("VoiceImage"));
		images.add(img);
		return images;
	}

	private static boolean deleteVoice(Store s, JSONObject lib, String id) {
		JSONObject v = voice(s, lib, id);
		return v != null && s.list("voices").remove(v);
	}

	/** One more than the largest id of the list. */
	private static int nextId(Store s, String list, String field) {
		int max = 0;
		for (Object o : s.list(list)) max = Math.max(max, ((JSONObject) o).getIntValue(field));
		return max + 1;
	}
}

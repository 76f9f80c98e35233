/* Stand-in for the app's backend (stubs/server): reader and employee accounts — login with its key and
 * captcha, QQ/Weibo sign-in, registration by phone or e-mail, activation, password recovery, the profile.
 * Codes it sends go to lists "sms" ({Phone, Code}), "mails" ({Mailbox, CardId, Kind, Code}) and
 * "captchas" ({UserName, Code}), where a test reads them. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSONObject;
import java.util.List;
import java.util.Random;

final class AccountRoutes {
	private static final Random RANDOM = new Random();

	private AccountRoutes() {}

	static void register(Router r, Store s) {
		// LoginActivity, EmployeeLogin, ChangeAccount: UserName is the user name, phone or e-mail; a new key each time
		r.on("/Login/UserLoginCheck", q -> {
			String name = q.p("UserName");
			JSONObject u = null;
			for (String f : new String[] {"UserName", "Mobilephone", "Mailbox"}) {
				if (u == null && name != null && !name.isEmpty()) u = s.find("users", f, name);
			}
			if (u == null) return Reply.of(3001, "用户不存在");
			if (!u.getString("Password").equals(q.p("UserPass"))) return Reply.of(3005, "密码错误");
			JSONObject out = pick(u, "CardId", "UserName", "LibraryId");
			JSONObject lib = s.find("libraries", "InLibraryId", u.get("LibraryId"));
			out.put("LibraryName", lib == null ? "" : lib.get("InLibraryName"));
			if (!u.getBooleanValue("Activated")) return Reply.of(3007, "账号未激活", out);
			out.put("UserKey", s.newKey(u, "UserKey"));
			return Reply.ok(out);
		});
		// ImageViewService: the picture is a placeholder; its code is the user's last in "captchas"
		r.on("/Login/Captcha/GetCaptcha/{user}/{type}", q -> {
			JSONObject c = new JSONObject(true);
			c.put("UserName", q.v("user"));
			c.put("Code", code(4));
			s.add("captchas", c);
			return Reply.bytes("image/png", CommonRoutes.png(80, 30, 0xEEEEEE));
		});
		r.on("/Login/Captcha/VerifyCaptcha", q -> {
			List<JSONObject> l = s.where("captchas", "UserName", q.p("UserName"));
			return !l.isEmpty() && l.get(l.size() - 1).getString("Code").equals(q.p("Captcha")) ? Reply.ok(null) : Reply.of(3008, "验证码错误");
		});
		// LoginActivity (QQ, Weibo): a token for the sign-in's openid, then InstallPassWord with it: the linked
		// account's key, or 1016 until ThirdLoginActivity sends PassWord and NickName, which make the account
		r.on("/ThirdLogin/Token/{openId}", q -> {
			JSONObject t = s.find("thirdLogins", "OpenId", q.v("openId"));
			if (t == null) {
				t = new JSONObject(true);
				t.put("OpenId", q.v("openId"));
				s.add("thirdLogins", t);
			}
			return Reply.ok(new JSONObject(true).fluentPut("Token", s.newKey(t, "Token")));
		});
		r.on("/ThirdLogin/InstallPassWord/{openId}", q -> {
			JSONObject t = s.find("thirdLogins", "OpenId", q.v("openId"));
			if (t == null || !t.getString("Token").equals(q.p("Token"))) return Reply.expired();
			JSONObject u = t.containsKey("CardId") ? s.find("users", "CardId", t.get("CardId")) : null;
			if (u == null) {
				if (q.p("PassWord") == null) return Reply.of(1016, "首次登录，请设置密码");
				Reply bad = nameError(s, q.p("NickName"));
				if (bad != null) return bad;
				u = account(s, q.p("NickName"), q.p("PassWord"), "", "", true);
				t.put("CardId", u.get("CardId"));
			}
			return Reply.ok(pick(u, "CardId").fluentPut("UserKey", s.newKey(u, "UserKey")));
		});
		// RegisterActivity by phone: checks, then a new account not yet activated and an SMS code
		r.on("/Register/Check/CheckRegisterMobilephone/{c}/{k}/{phone}", q -> orOk(phoneError(s, q.v("phone"))));
		r.on("/Register/RegistrationByMobilephone", q -> {
			Reply bad = phoneError(s, q.p("Mobilephone"));
			if (bad != null) return bad;
			JSONObject u = account(s, "", q.p("PassWord"), q.p("Mobilephone"), "", false);
			sms(s, q.p("Mobilephone"));
			return Reply.ok(pick(u, "CardId", "Mobilephone"));
		});
		// PhoneVerification (reader and employee): send again; activate with the phone's last code
		r.on("/Register/SMS/SendVerifySMS/{c}/{phone}", q -> {
			JSONObject u = s.find("users", "CardId", q.v("c"));
			if (u == null || !q.v("phone").equals(u.getString("Mobilephone"))) return Reply.of(1010, "手机号不匹配");
			sms(s, q.v("phone"));
			return Reply.ok(null);
		});
		r.on("/Register/ActivationUser", q -> {
			JSONObject u = s.find("users", "Mobilephone", q.p("UserName"));
			if (u == null) return Reply.of(3001, "用户不存在");
			if (!smsOk(s, q.p("UserName"), q.p("Captcha"))) return Reply.of(3008, "验证码错误");
			u.put("Activated", true);
			return Reply.ok(null);
		});
		// RegisterActivity by e-mail: checks, then a new account that the mail's link activates
		r.on("/Register/Check/CheckRegisterMailBox/{c}/{mail}/{k}", q -> orOk(mailError(s, q.v("mail"))));
		r.on("/Register/Check/CheckRegisterName/{name}/{c}/{k}", q -> orOk(nameError(s, q.v("name"))));
		r.on("/Register/RegistrationByMailbox", q -> {
			Reply bad = mailError(s, q.p("Mailbox"));
			if (bad == null) bad = nameError(s, q.p("UserName"));
			if (bad != null) return bad;
			JSONObject u = account(s, q.p("UserName"), q.p("PassWord"), "", q.p("Mailbox"), false);
			mail(s, u, "activate");
			return Reply.ok(pick(u, "CardId", "UserName", "Mailbox"));
		});
		// MyActivity, QiyeMyFragment: the activation check of an account without a key (3007 until activated), and the mail again
		r.on("/Member/Info/GetBriefUserInfo/{c}/0", q -> {
			JSONObject u = s.find("users", "CardId", q.v("c"));
			if (u == null) return Reply.of(3001, "用户不存在");
			return u.getBooleanValue("Activated") ? Reply.ok(null) : Reply.of(3007, "账号未激活");
		});
		r.on("/Register/Mail/SendVerifyEmail/{c}/{user}", q -> {
			JSONObject u = s.find("users", "CardId", q.v("c"));
			if (u == null) return Reply.of(3001, "用户不存在");
			mail(s, u, "activate");
			return Reply.ok(null);
		});
		// ForgetPassword, QiyeForgetPassword: an SMS code that ValidationCaptcha trades for a key, or a mail
		r.on("/FindByMobilephone/FindPassWordByMobilephone/{phone}", q -> {
			if (s.find("users", "Mobilephone", q.v("phone")) == null) return Reply.of(3001, "该手机号未注册");
			sms(s, q.v("phone"));
			return Reply.ok(null);
		});
		r.on("/ValidationCaptcha/ValidationCaptcha/{phone}/{code}", q -> {
			JSONObject u = s.find("users", "Mobilephone", q.v("phone"));
			if (u == null) return Reply.of(3001, "该手机号未注册");
			if (!smsOk(s, q.v("phone"), q.v("code"))) return Reply.of(3008, "验证码错误");
			return Reply.ok(pick(u, "CardId", "UserName").fluentPut("UserKey", s.newKey(u, "UserKey")));
		});
		r.on("/FindByEmailbox/FindPassWordByMailBox/{mail}", q -> {
			JSONObject u = s.find("users", "Mailbox", q.v("mail"));
			if (u == null) return Reply.of(3001, "该邮箱未注册");
			mail(s, u, "password");
			return Reply.ok(null);
		});
		// ChangePsw: the new password (form PassWord) with the key ValidationCaptcha gave
		r.on("/ModifyPassWordToMobilephone/ModifyPassWordToMobilephone/{c}/{k}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.expired();
			u.put("Password", q.p("PassWord"));
			return Reply.ok(pick(u, "LibraryId"));
		});
		// qingfanqieSDK.ThirdLogin, PersonInformation, EmployeeInformation: the profile; a key no longer valid is
		// 5000, which ThirdLogin, the only caller that reads the code, answers with ChangeAccount
		r.on("/Member/Info/GetUserInfo/{c}/{k}", q -> {
			JSONObject u = s.user(q.v("c"), q.v("k"));
			if (u == null) return Reply.of(5000, "登录已过期，请重新授权");
			JSONObject out = pick(u, "CardId", "UserName", "UserRealName", "Sex", "LongResidence", "Mailbox", "Face", "Position", "JobNumber");
			out.put("MobilePhone", u.get("Mobilephone"));
			JSONObject lib = s.find("libraries", "InLibraryId", u.get("LibraryId"));
			out.put("LibraryName", lib == null ? "" : lib.get("InLibraryName"));
			return Reply.ok(out);
		});
	}

	/** 1008 not a mobile number, 1009 taken, else null. */
	private static Reply phoneError(Store s, String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) return Reply.of(1008, "手机号格式不正确");
		return s.find("users", "Mobilephone", phone) != null ? Reply.of(1009, "该手机号已注册") : null;
	}

	/** 1011 not an e-mail address, 1012 taken, else null. */
	private static Reply mailError(Store s, String mail) {
		if (mail == null || !mail.matches("[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+")) return Reply.of(1011, "邮箱格式不正确");
		return s.find("users", "Mailbox", mail) != null ? Reply.of(1012, "该邮箱已注册") : null;
	}

	/** 1001 unless a Latin letter then 1-19 letters, digits, _ or Chinese (as RegisterActivity checks), 1002 taken, else null. */
	private static Reply nameError(Store s, String name) {
		if (name == null || !name.matches("[A-Za-z][\\u4e00-\\u9fa5A-Za-z0-9_]{1,19}")) return Reply.of(1001, "用户名格式不正确");
		return s.find("users", "UserName", name) != null ? Reply.of(1002, "该用户名已存在") : null;
	}

	/** Whether code is the last one sent to the phone. */
	private static boolean smsOk(Store s, String phone, String code) {
		String sent = s.lastSms(phone);
		return sent != null && sent.equals(code);
	}

	private static Reply orOk(Reply bad) {
		return bad != null ? bad : Reply.ok(null);
	}

	/** A new reader in list "users", without a key. */
	private static JSONObject account(Store s, String name, String pass, String phone, String mail, boolean activated) {
		int max = 10000;
		for (Object o : s.list("users")) max = Math.max(max, ((JSONObject) o).getIntValue("CardId"));
		JSONObject u = new JSONObject(true);
		u.put("CardId", String.valueOf(max + 1));
		u.put("UserName", name);
		u.put("Password", pass);
		u.put("Mobilephone", phone);
		u.put("Mailbox", mail);
		u.put("Activated", activated);
		u.put("UserRealName", "");
		u.put("Sex", "");
		u.put("Face", "");
		u.put("Level", "1");
		u.put("LongResidence", "");
		u.put("LibraryId", 0);
		u.put("JobNumber", "");
		u.put("UserKey", "");
		s.add("users", u);
		return u;
	}

	private static void sms(Store s, String phone) {
		JSONObject m = new JSONObject(true);
		m.put("Phone", phone);
		m.put("Code", code(6));
		s.add("sms", m);
	}

	/** A mail to the account's Mailbox: kind "activate" (its link activates the account) or "password". */
	private static void mail(Store s, JSONObject u, String kind) {
		JSONObject m = new JSONObject(true);
		m.put("Mailbox", u.get("Mailbox"));
		m.put("CardId", u.get("CardId"));
		m.put("Kind", kind);
		m.put("Code", code(6));
		s.add("mails", m);
	}

	private static String code(int digits) {
		return String.format("%0" + digits + "d", RANDOM.nextInt((int) Math.pow(10, digits)));
	}

	private static JSONObject pick(JSONObject o, String... keys) {
		JSONObject out = new JSONObject(true);
		for (String k : keys) out.put(k, o.get(k));
		return out;
	}
}

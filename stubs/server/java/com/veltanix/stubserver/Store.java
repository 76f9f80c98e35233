/* Stand-in for the app's backend (stubs/server): its database — an in-memory copy of seed.json (class path
 * resource /seed.json) that routes read and change. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Store {
	private JSONObject data;

	public Store() {
		reset();
	}

	/** Back to the seed. */
	public synchronized void reset() {
		try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), UTF_8), Feature.OrderedField);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A top-level list by name ("libraries", "books", "copies", ...; "exceptions", "sms"...), created empty when absent. */
	public synchronized JSONArray list(String name) {
		JSONArray a = data.getJSONArray(name);
		if (a == null) data.put(name, a = new JSONArray());
		return a;
	}

	/** A top-level object by name ("apk"). */
	public synchronized JSONObject get(String name) {
		return data.getJSONObject(name);
	}

	public synchronized void add(String list, JSONObject item) {
		list(list).add(item);
	}

	/** The items of a list whose field equals value (compared as text). */
	public synchronized List<JSONObject> where(String list, String field, Object value) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : list(list)) {
			JSONObject j = (JSONObject) o;
			if (String.valueOf(value).equals(j.getString(field))) out.add(j);
		}
		return out;
	}

	/** The first of those, or null. */
	public synchronized JSONObject find(String list, String field, Object value) {
		List<JSONObject> l = where(list, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The reader or employee with this CardId and current UserKey, else null (answer {@link Reply#expired()}). */
	public synchronized JSONObject user(String cardId, String userKey) {
		JSONObject u = find("users", "CardId", cardId);
		return u != null && userKey != null && userKey.equals(u.getString("UserKey")) ? u : null;
	}

	/** The manager with this ManagerId and current ManagerKey, else null. */
	public synchronized JSONObject manager(String managerId, String managerKey) {
		JSONObject m = find("managers", "ManagerId", managerId);
		return m != null && managerKey != null && managerKey.equals(m.getString("ManagerKey")) ? m : null;
	}

	/** At login: a new key in the account's field ("UserKey" or "ManagerKey"); the old one stops working. */
	public synchronized String newKey(JSONObject account, String field) {
		String key = UUID.randomUUID().toString().replace("-", "");
		account.put(field, key);
		return key;
	}

	/** The last code that routes sent by SMS to the phone (items {"Phone","Code"} of list "sms"), or null. */
	public synchronized String lastSms(String phone) {
		List<JSONObject> l = where("sms", "Phone", phone);
		return l.isEmpty() ? null : l.get(l.size() - 1).getString("Code");
	}

	/** Whether area inner (district p*10000+c*100+d, city p*100+c or province p) lies in outer; outer 0 is everywhere. */
	public static boolean within(int inner, int outer) {
		return outer == 0 || inner == outer || inner / 100 == outer || inner / 10000 == outer;
	}
}

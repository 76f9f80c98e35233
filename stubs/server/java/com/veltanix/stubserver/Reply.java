/* Stand-in for the app's backend (stubs/server): an answer — the JSON envelope
 * {"iResultCode":..,"sResultMsgCN":..,"oResultContent":..} that every caller reads, or plain bytes. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Reply {
	final int status;
	final String type;
	final byte[] body;

	private Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** The envelope; content may be an object, an array, a string or null, as the caller reads it. */
	public static Reply of(int code, String msg, Object content) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("iResultCode", code);
		m.put("sResultMsgCN", msg);
		m.put("oResultContent", content);
		return new Reply(200, "application/json; charset=utf-8",
				JSON.toJSONString(m, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8));
	}

	public static Reply of(int code, String msg) {
		return of(code, msg, null);
	}

	public static Reply ok(Object content) {
		return of(200, "成功", content);
	}

	/** Wrong or old UserKey/ManagerKey. */
	public static Reply expired() {
		return of(3011, "登录已过期，请重新登录");
	}

	/** One page (PageIndex from 1) of a list; 404 when the page is empty. */
	public static Reply page(List<?> items, int pageIndex, int pageSize) {
		int from = Math.max(pageIndex - 1, 0) * pageSize;
		if (pageSize <= 0 || from >= items.size()) return of(404, "没有更多数据了");
		return ok(items.subList(from, Math.min(from + pageSize, items.size())));
	}

	public static Reply bytes(String type, byte[] body) {
		return new Reply(200, type, body);
	}

	/** The same answer with another HTTP status. */
	public Reply status(int status) {
		return new Reply(status, type, body);
	}
}

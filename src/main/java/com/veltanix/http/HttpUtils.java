/*
 * Sits on top of HttpConnect: form POST passes straight through, GET reads and fills a local
 * response cache kept by HttpCacheDBManager, and uploads build a multipart body in memory before
 * posting it. The cache is keyed by the URL's path and query. Writes and removals hold the class
 * lock so each delete-then-insert pair stays together. Only responses whose JSON iResultCode is
 * 200 are cached, and every failure returns "".
 */
package com.veltanix.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltanix.database.HttpCacheDBManager;
import com.veltanix.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * 接口请求：表单 POST、带本地缓存的 GET、图文（multipart）上传。失败时返回 ""。
 */
public class HttpUtils {

	/**
	 * Multipart boundary. Its text must not appear inside any field value or file content.
	 */
	private static final String BOUNDARY = "----GreenTomatoFormBoundary7MA4YWxk";
	private static final String LINE_END = "\r\n";

	/**
	 * 表单 POST
	 */
	public static String request(String url, Map<String, ?> params) {
		return HttpConnect.doPost(url, params);
	}

	/**
	 * GET，成功的响应（iResultCode 200）缓存 seconds 秒；缓存未过期时直接返回缓存
	 */
	public static String getHttp(Context context, String url, long seconds) {
		Context app = context.getApplicationContext();
		// The key leaves out the host, so the same path and query on another host hits the same
		// cache entry.
		String key = cacheKey(url);
		String cached = HttpCacheDBManager.getResultByKey(app, key);
		// Whatever non-empty string getResultByKey returns is used as-is, with no network call.
		if (!TextUtils.isEmpty(cached)) {
			return cached;
		}
		// On a cache miss, an empty result or any code other than 200 is still returned to the
		// caller, but it is not cached.
		String result = HttpConnect.doGet(url);
		if (isSuccess(result)) {
			// 缓存表没有主键，REPLACE 不会替换旧行：先删掉这个 key 的旧行，保证只留最新一条
			synchronized (HttpUtils.class) {
				HttpCacheDBManager.removeCacheByKey(app, key);
				HttpCacheDBManager.insert(app, key, result, seconds);
			}
		}
		return result;
	}

	/**
	 * 清除某个接口地址的缓存（数据改动后调用）
	 */
	public static void clearCacheByKey(Context context, String url) {
		synchronized (HttpUtils.class) {
			HttpCacheDBManager.removeCacheByKey(context.getApplicationContext(), cacheKey(url));
		}
	}

	/**
	 * 缓存的 key：接口地址的路径和参数，不含主机（同一个接口在不同文件里写了不同的主机名）
	 */
	static String cacheKey(String url) {
		try {
			// getFile gives the path plus the query, so a URL with path /a/b and query x=1 gives
			// "/a/b?x=1". A URL that cannot be parsed is used whole.
			return new URL(url).getFile();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	private static boolean isSuccess(String result) {
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		try {
			// getIntValue gives 0 for a missing field, so such responses count as failures.
			// Non-JSON input or a non-object reply throws, and that is caught.
			return JSON.parseObject(result).getIntValue("iResultCode") == 200;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * 图文上传（multipart/form-data）：params 为文字字段，files 为图片路径，
	 * 每个文件的字段名为 fileField（为空时用 "file"）加序号
	 */
	public static String submitImageText(String url, List<String> files, Map<String, String> params,
			String fileField) {
		// Each file's field name is field plus its index, so two files with an empty fileField are
		// sent as file0 and file1.
		String field = TextUtils.isEmpty(fileField) ? "file" : fileField;
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each text part is a boundary line, a disposition header with the key, a
					// UTF-8 text/plain type, a blank line, and then the value.
					String value = entry.getValue() == null ? "" : entry.getValue();
					write(out, "--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ value + LINE_END);
				}
			}
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					File file = new File(files.get(i));
					// The content type is guessed from the file name. An unknown extension falls
					// back to application/octet-stream.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					write(out, "--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + field + i + "\"; filename=\""
							+ file.getName() + "\"" + LINE_END
							+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END
							+ LINE_END);
					// A missing or unreadable file throws here, so the whole upload ends with ""
					// before any connection is opened.
					FileInputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4 * 1024];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					// The CRLF after the file bytes closes the part before the next boundary line.
					write(out, LINE_END);
				}
			}
			// The closing boundary ends with "--", which marks the end of the body.
			write(out, "--" + BOUNDARY + "--" + LINE_END);
			// The whole body, file bytes included, is held in memory so its length is known for
			// fixed-length streaming.
			byte[] body = out.toByteArray();
			conn = HttpConnect.open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			return HttpConnect.read(conn);
		} catch (Exception e) {
			LogUtils.i("upload " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}

/*
 * Makes synchronous HTTP requests through HttpURLConnection: text GET, URL-encoded form POST, and
 * binary GET. Each public method opens the connection through open, which sets timeouts and turns
 * off caching, reads the body through read or readBytes, and disconnects in finally. Errors are
 * logged and turned into "" for text or null for bytes, so callers cannot tell a network error
 * from a non-2xx answer. open and read are package-visible so HttpUtils can reuse them for
 * uploads.
 */
package com.veltanix.http;

import com.veltanix.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：GET 和表单 POST，UTF-8。返回响应内容，失败（网络错误或 HTTP 状态不是 2xx）时返回 ""。
 */
public class HttpConnect {

	/**
	 * Timeouts in milliseconds: 10 s to connect and 20 s of waiting on any read.
	 */
	static final int CONNECT_TIMEOUT = 10 * 1000;
	static final int READ_TIMEOUT = 20 * 1000;

	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (Exception e) {
			LogUtils.i("GET " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String doPost(String url, Map<String, ?> params) {
		HttpURLConnection conn = null;
		try {
			// The body is encoded before connecting so its exact byte length can be given to
			// fixed-length streaming. The connection then sends Content-Length instead of
			// buffering the body.
			byte[] body = encodeForm(params).getBytes("UTF-8");
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return read(conn);
		} catch (Exception e) {
			LogUtils.i("POST " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET 二进制内容（图片、验证码），失败时返回 null
	 */
	public static byte[] getBytes(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// getResponseCode sends the request. A non-2xx code returns null before any body is
			// read.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				LogUtils.i(url + " answered HTTP " + code);
				return null;
			}
			return readBytes(conn.getInputStream());
		} catch (Exception e) {
			LogUtils.i("GET " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/** 2xx 时返回响应内容（UTF-8），否则返回 "" */
	static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any status outside 200-299 is logged and gives "" instead of an error body.
		if (code < 200 || code >= 300) {
			LogUtils.i(conn.getURL() + " answered HTTP " + code);
			return "";
		}
		return new String(readBytes(conn.getInputStream()), "UTF-8");
	}

	static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4 * 1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The stream is closed even when a read fails. In that case the exception propagates
			// and the partial bytes are dropped.
			in.close();
		}
		return out.toByteArray();
	}

	private static String encodeForm(Map<String, ?> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// The separator goes before every pair except the first, and null values become
				// empty. For example, a=1 and b=null give "a=1&b=", in the map's iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				Object value = entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		}
		return sb.toString();
	}
}

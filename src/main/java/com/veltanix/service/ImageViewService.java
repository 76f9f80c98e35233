/*
 * Fetches image bytes over HTTP through HttpConnect.getBytes, each time on a new thread that the
 * calling thread waits for.
 */
package com.veltanix.service;

import com.veltanix.http.HttpConnect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 取网络图片的字节：登录验证码、借书车里保存的封面
 */
public class ImageViewService {

	/** 登录验证码图片：/Login/Captcha/GetCaptcha/{用户名}/{type} */
	private static final String CAPTCHA_IMAGE = "https://api.reading-service.example/Login/Captcha/GetCaptcha/";

	/**
	 * 取用户的登录验证码图片，type 为调用处的刷新原因（1 登录失败，2 换一张）；失败时返回 null。
	 * 调用处在界面线程调用，所以在子线程取、等它完成。
	 */
	public static byte[] getImage(String userName, int type) {
		try {
			// The name is URL-encoded as UTF-8, and a null user name becomes an empty path
			// segment.
			return fetch(CAPTCHA_IMAGE + URLEncoder.encode(userName == null ? "" : userName, "UTF-8") + "/" + type);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * 取图片的字节，失败时返回 null
	 */
	public static byte[] imageToByte(String url) {
		return fetch(url);
	}

	private static byte[] fetch(final String url) {
		// A one-element array lets the inner thread hand back its result.
		final byte[][] result = new byte[1][];
		Thread thread = new Thread() {
			@Override
			public void run() {
				result[0] = HttpConnect.getBytes(url);
			}
		};
		thread.start();
		try {
			// join blocks the caller until the request finishes, and it also makes the worker's
			// write to result visible here.
			thread.join();
		} catch (InterruptedException e) {
			// On interruption the flag is restored, and whatever result holds, possibly null, is
			// returned.
			Thread.currentThread().interrupt();
		}
		return result[0];
	}
}

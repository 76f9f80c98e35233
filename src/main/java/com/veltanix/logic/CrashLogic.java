/*
 * Posts one crash report and the app version as form fields to the crash upload address. The JSON
 * reply is reduced to accepted or not.
 */
package com.veltanix.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltanix.http.HttpUtils;
import com.veltanix.url.CrashHttpUrl;

import java.util.HashMap;
import java.util.Map;

/** 异常上报接口
 */
public class CrashLogic {

	/**
	 * 提交一份异常报告，服务器收下（200 或 201）时返回 true
	 */
	public static boolean upload(String sErrorMsg, String sVersion) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ErrorMsg", sErrorMsg);
		params.put("Version", sVersion);
		String response = HttpUtils.request(CrashHttpUrl.UPLOAD, params);
		// A failed request, a non-JSON reply or a missing iResultCode (read as 0) counts as not
		// accepted, so the caller keeps the report.
		if (TextUtils.isEmpty(response)) {
			return false;
		}
		try {
			int code = JSON.parseObject(response).getIntValue("iResultCode");
			return code == 200 || code == 201;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
